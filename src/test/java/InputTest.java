/*
 * Checks how key and touch input reach the menus. BlackBerry key-downs carry the character in the
 * upper 16 bits of the key code, and MIDP key codes are handed to keyPressed. The test also covers
 * plain touch drags that become steps and scrolling, tap zones, and the overlay regions of the
 * mode where both touch flags are on. Each test starts from the main menu with row 0 selected.
 * Most checks come after a few ticks, so the game loop has run on the input first.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 10 and 11: keys as the BlackBerry and MIDP hand them in, and the three touch modes. */
public class InputTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    @Before
    public void home() {
        // Six 'e' presses are more than the five main-menu rows, so the selection reaches row 0
        // from whatever row a test left.
        Emulator.home();
        Emulator.choose(0);
        Emulator.home();
        for (int i = 0; i < 6; i++) Emulator.key('e');
    }

    @Test
    public void blackBerryKeysMapByLayoutAndReportLetters() {
        // 's' in the upper 16 bits reads as the letter S, while '1' reports no letter, so
        // pressedChar returns to 0.
        GameMidlet.gameCanvas.keyDown('s' << 16, 0);
        assertEquals('S', MenuScreen.pressedChar);
        GameMidlet.gameCanvas.keyDown('1' << 16, 0);
        assertEquals(0, MenuScreen.pressedChar);
        // On the default layout 'x' moves down one row.
        Emulator.key('x');
        assertEquals(1, GameFlow.mainMenu.selectedRow);

        Config.properties.put("BB_Pearl", "true");
        try {
            // With BB_Pearl set, 'x' does nothing, 'b' moves down and 't' moves up.
            Emulator.key('x');
            assertEquals("x is no key of the Pearl layout", 1, GameFlow.mainMenu.selectedRow);
            Emulator.key('b');
            assertEquals(2, GameFlow.mainMenu.selectedRow);
            Emulator.key('t');
            assertEquals(1, GameFlow.mainMenu.selectedRow);
            Emulator.key('g');
            assertEquals("g is fire", GameFlow.OPTIONS, GameFlow.state);
        } finally {
            // The flag is removed in finally so a failed assert doesn't leave the Pearl layout for
            // later tests.
            Config.properties.remove("BB_Pearl");
        }
    }

    @Test
    public void midpKeysMoveAndFire() {
        // Two presses of 6 and one of 1 leave row 1, so 6 moves down and 1 moves up, while -3
        // changes nothing.
        GameMidlet.gameCanvas.keyPressed(6);
        Emulator.ticks(2);
        GameMidlet.gameCanvas.keyPressed(6);
        Emulator.ticks(2);
        GameMidlet.gameCanvas.keyPressed(1);
        Emulator.ticks(2);
        GameMidlet.gameCanvas.keyPressed(-3); // no key of mapRawKey's
        Emulator.ticks(2);
        assertEquals(1, GameFlow.mainMenu.selectedRow);
        GameMidlet.gameCanvas.keyPressed(-8);
        Emulator.ticks(2);
        assertEquals(GameFlow.OPTIONS, GameFlow.state);
    }

    @Test
    public void plainTouchDragsInStepsAndReleasesAFrameLate() {
        // Dragging 25 pixels up at a step of 10 gives 2 steps and drops the 5 left over. Dragging
        // from 275 down to 285 then gives -1, which shows the reference moved to where the steps
        // were taken and did not stay at the press at 300.
        GameMidlet.gameCanvas.pointerPressed(100, 300);
        GameMidlet.gameCanvas.pointerDragged(100, 275);
        assertEquals("dragging up gives positive steps", 2, GameScreen.takeDragStep(false, 10));
        assertEquals("the rest is dropped", 0, GameScreen.takeDragStep(false, 10));
        GameMidlet.gameCanvas.pointerDragged(100, 285);
        assertEquals(-1, GameScreen.takeDragStep(false, 10));
        // Release sets touchState to 2 and the loop clears it to 0 within three ticks, after which
        // no step is left.
        GameMidlet.gameCanvas.pointerReleased(100, 285);
        assertEquals(2, GameScreen.touchState);
        Emulator.ticks(3);
        assertEquals(0, GameScreen.touchState);
        assertEquals(0, GameScreen.takeDragStep(false, 10));
        GameMidlet.gameCanvas.pointerPressed(100, 300);
        // Dragging 25 pixels to the left at a step of 10 gives 2 across.
        GameMidlet.gameCanvas.pointerDragged(75, 302);
        assertEquals("across, dragging left gives positive steps", 2, GameScreen.takeDragStep(true, 10));
        GameMidlet.gameCanvas.pointerReleased(75, 302);
        Emulator.ticks(3);

        // A drag scrolls a list that is longer than its page.
        Emulator.resize(360, 160);
        try {
            Emulator.choose(3);
            Emulator.choose(0);
            assertEquals(GameFlow.SCORES, GameFlow.state);
            GameMidlet.gameCanvas.pointerPressed(100, 120);
            GameMidlet.gameCanvas.pointerDragged(100, 60);
            Emulator.ticks(2);
            assertTrue(Emulator.<Integer>field(MenuScreen.class, "scrollOffset") > 0);
            GameMidlet.gameCanvas.pointerReleased(100, 60);
            Emulator.ticks(3);
            // A touch at the top end of the scroll bar scrolls up.
            int before = Emulator.<Integer>field(MenuScreen.class, "scrollOffset");
            GameMidlet.gameCanvas.pointerPressed(355, 40);
            Emulator.ticks(2);
            GameMidlet.gameCanvas.pointerReleased(355, 40);
            Emulator.ticks(3);
            assertEquals(before - 1, (int) Emulator.<Integer>field(MenuScreen.class, "scrollOffset"));
        } finally {
            Emulator.resize(360, 480);
        }
    }

    @Test
    public void tapZonesFireMenuAndBack() {
        // 'x' selects Options so that a fire tap opens it.
        Emulator.key('x');
        // Hit mode without altMode is the tap-zone mode.
        GameScreen.inHitMode = true;
        Emulator.tap(350, 470);
        assertEquals("bottom right fires", GameFlow.OPTIONS, GameFlow.state);
        Emulator.tap(180, 200);
        assertEquals("elsewhere is back", GameFlow.MAIN, GameFlow.state);
        Emulator.tap(10, 470);
        assertEquals("bottom left is the menu key", GameFlow.OPTIONS, GameFlow.state);
    }

    @Test
    public void overlayRegionsPressOnceAndWakeAfterFifteenSeconds() {
        // Both flags on select the overlay, and modeIndex 2 picks the third pad layout. elapsedMs
        // 20000 is past the 15 seconds after which a touch first wakes the overlay.
        GameScreen.inHitMode = GameScreen.altMode = true;
        GameScreen.modeIndex = 2;
        GameScreen.elapsedMs = 20000;
        Emulator.tap(23, 183);
        assertEquals("the first touch after 15 s only shows the overlay", 0, GameFlow.mainMenu.selectedRow);
        Emulator.tap(23, 183);
        assertEquals("pad layout 3: the third region is down, as drawn", 1, GameFlow.mainMenu.selectedRow);
        // Press and release both come before a tick, yet the row still moves on the following
        // ticks.
        GameMidlet.gameCanvas.pointerPressed(23, 183);
        GameMidlet.gameCanvas.pointerReleased(23, 183);
        Emulator.ticks(2);
        assertEquals("a tap shorter than a tick counts", 2, GameFlow.mainMenu.selectedRow);
        // Held over three ticks with a small drag inside the region, it moves only one row.
        GameMidlet.gameCanvas.pointerPressed(23, 183);
        GameMidlet.gameCanvas.pointerDragged(25, 185);
        Emulator.ticks(3);
        GameMidlet.gameCanvas.pointerReleased(25, 185);
        Emulator.ticks(2);
        assertEquals("a held region presses once", 3, GameFlow.mainMenu.selectedRow);
        GameScreen.modeIndex = 0;
        // A press in the second region of layout 1 sets leftKey at once, before any tick.
        GameMidlet.gameCanvas.pointerPressed(23, 103);
        assertTrue("pad layout 1: the second region is left, as drawn", Config.leftKey);
        GameMidlet.gameCanvas.pointerReleased(23, 103);
        Emulator.ticks(2);
        // The select region's y is counted up from the bottom edge, and row 3, the score entry,
        // opens SCORE_MENU.
        Emulator.tap(337, 480 - 3 - 40 * 5);
        assertEquals("the select region selects", GameFlow.SCORE_MENU, GameFlow.state);
    }
}
