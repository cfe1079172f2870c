/*
 * Plays one run of the game in a fixed order, each test starting where the one before stopped. The
 * first Play shows help before the game, and test-mode keys step the pages. Leaving at page 34
 * asks for a name, and the typed names land in the saved score table. Later plays skip the help.
 * The last test loads and draws every page with the loop stopped, and fails on any error text.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Jobs 8 and 9: the game's pages in test mode, leaving it with a score, and name entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    @Test
    public void a_firstGameStartsWithHelpThenStepsPagesInTestMode() {
        Emulator.home();
        Emulator.choose(0);
        assertEquals(GameFlow.FIRST_HELP, GameFlow.state);
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals("no way back", GameFlow.FIRST_HELP, GameFlow.state);
        // Three right soft presses stay in FIRST_HELP and the fourth enters the game, so the first
        // help has four pages.
        for (int i = 0; i < 3; i++) Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(GameFlow.FIRST_HELP, GameFlow.state);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(GameFlow.GAME, GameFlow.state);
        assertEquals(0, Stage.page);
        assertEquals(2, Scene.phase);

        Emulator.key('a'); // '*': next page
        assertEquals(1, Stage.page);
        Emulator.key('q'); // '#': five pages on
        assertEquals(6, Stage.page);
        // From page 6, seven jumps of five would reach 41, but the page stops at 34, the last
        // page.
        for (int i = 0; i < 7; i++) Emulator.key('q');
        assertEquals("clamped at the last page", 34, Stage.page);
        // A few ticks of the running loop must not end the game on their own.
        Emulator.ticks(3);
        assertEquals(GameFlow.GAME, GameFlow.state);
    }

    @Test
    public void b_leavingWithAHighScoreAsksForANameAndSavesIt() throws Exception {
        // Leaving the game with a score of 34, above every empty row, asks for a name.
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(GameFlow.NAME, GameFlow.state);
        // Twelve presses are made so the name is empty before typing, which the assert checks.
        for (int i = 0; i < 12; i++) Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals("the right soft key clears", "", MenuScreen.enteredName);
        Emulator.key('t');
        Emulator.key('o');
        Emulator.key('m');
        assertEquals("TOM", MenuScreen.enteredName);
        // The trackball, through keyPressed: right moves the cursor past 'M', a click adds its letter.
        GameMidlet.gameCanvas.keyPressed(5);
        Emulator.ticks(2);
        GameMidlet.gameCanvas.keyPressed(-8);
        Emulator.ticks(2);
        assertEquals("TOMN", MenuScreen.enteredName);

        // A touch on a letter, here at its foot, moves the cursor there, which updateNameEntry
        // takes as fire.
        int[] cellA = Emulator.<int[][]>field(MenuScreen.class, "cells")[0];
        // cellA[1] and cellA[2] are used as the cell's left and top and cellA[3] as its height, so
        // the tap lands one pixel in from the left and one pixel above the foot.
        Emulator.tap(cellA[1] + 1, cellA[2] + cellA[3] - 1);
        assertEquals("TOMNA", MenuScreen.enteredName);

        // The left soft key confirms the name, and TOMNA:34 then heads the saved table ahead of
        // the empty '---:0' rows.
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(GameFlow.SCORES, GameFlow.state);
        assertTrue(Emulator.savedScores().startsWith("TOMNA:34 ---:0"));
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(GameFlow.MAIN, GameFlow.state);
    }

    @Test
    public void c_blackBerryPearlLetterKeysCycleTheirPair() throws Exception {
        // One '*' moves to page 1 before leaving, so this game scores 1, as the saved EO:1 shows.
        Emulator.choose(0);
        Emulator.key('a');
        Emulator.key(Emulator.LEFT_SOFT); // the menu key leaves too
        assertEquals(GameFlow.NAME, GameFlow.state);
        for (int i = 0; i < 12; i++) Emulator.key(Emulator.RIGHT_SOFT);
        // The Pearl flag is set only after clearing, so it affects just the typed letters, and it
        // is removed before the name is saved.
        Config.properties.put("BB_Pearl", "1");
        Emulator.key('e');
        Emulator.key('e');
        assertEquals("a second press within two seconds takes the pair's other letter", "R", MenuScreen.enteredName);
        Emulator.key('e');
        assertEquals("and a third the first again", "E", MenuScreen.enteredName);
        Emulator.key('o');
        assertEquals("another key's letter is added", "EO", MenuScreen.enteredName);
        Config.properties.remove("BB_Pearl");
        Emulator.key(Emulator.LEFT_SOFT);
        // EO:1 ranks under TOMNA:34 and above the empty rows.
        assertTrue(Emulator.savedScores().startsWith("TOMNA:34 EO:1 ---:0"));
    }

    @Test
    public void d_laterGamesGoStraightInAndALowScoreReturnsToTheMenu() {
        // The first help was already seen, so Play goes straight to GAME, and leaving at page 0
        // returns to MAIN without asking for a name.
        Emulator.home();
        Emulator.choose(0);
        assertEquals(GameFlow.GAME, GameFlow.state);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(GameFlow.MAIN, GameFlow.state);
    }

    @Test
    public void e_everyPageLoadsAndDrawsWithoutError() {
        GameFlow.started = false; // the game loop stands still
        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        System.setErr(new PrintStream(errors));
        try {
            // Each page gets 60 update and render calls on an off-screen 360 by 480 image.
            Image screen = Image.createImage(360, 480);
            for (int n = 0; n <= 34; n++) {
                Stage.loadPage(n);
                for (int tick = 0; tick < 60; tick++) {
                    Stage.update();
                    Stage.render(screen.getGraphics());
                }
            }
        } finally {
            System.setErr(err);
            GameFlow.started = true;
        }
        // Any text printed to System.err while the pages run fails the test.
        assertEquals("", errors.toString());
        // Page 34, the last one loaded, stays current afterwards.
        assertEquals(34, Stage.page);
    }
}
