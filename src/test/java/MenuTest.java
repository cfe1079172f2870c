/*
 * Exercises the main menu and the screens behind it, and each test starts from home. It covers
 * moving and selecting by keys and touch, the options for touch mode and pad layout read back from
 * storage, the help pages and their scrolling on a small screen, the About screen, and the score
 * table loaded from the record store.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 2, 3, 4, 5 and 7: the main menu and the screens it leads to. */
public class MenuTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    @Before
    public void home() {
        Emulator.home();
    }

    @Test
    public void mainMenuMovesByKeysAndTouchAndSelects() {
        Emulator.choose(0);
        assertTrue(GameFlow.state != GameFlow.MAIN);
        Emulator.home();
        // Three downs and one up from row 0 give row 2, and three more downs would reach 5 but
        // stop at 4.
        Emulator.key('x');
        Emulator.key('x');
        Emulator.key('x');
        Emulator.key('e');
        assertEquals(2, GameFlow.mainMenu.selectedRow);
        Emulator.key('x');
        Emulator.key('x');
        Emulator.key('x');
        assertEquals("no wrap at the end", 4, GameFlow.mainMenu.selectedRow);

        // menuRowY gives the y of row 4's bar, and a tap 30 pixels above it moves the selection
        // one row up without selecting.
        int bar = Emulator.menuRowY(GameFlow.mainMenu, 4);
        Emulator.tap(180, bar - 30);
        assertEquals("a touch above the bar scrolls up", 3, GameFlow.mainMenu.selectedRow);
        assertEquals("the bar that scrolled under the touch is not selected", GameFlow.MAIN, GameFlow.state);
        Emulator.tap(180, Emulator.menuRowY(GameFlow.mainMenu, 3) + 30);
        assertEquals("a touch below the bar scrolls down", 4, GameFlow.mainMenu.selectedRow);
        // The tap above moves to row 3 again, and a tap on row 3's bar then selects it.
        Emulator.tap(180, bar - 30);
        Emulator.tap(180, Emulator.menuRowY(GameFlow.mainMenu, 3));
        assertEquals("a touch on the bar selects", GameFlow.SCORE_MENU, GameFlow.state);
        // The right soft key goes back, and the left soft key selects the current row, still 3.
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(GameFlow.MAIN, GameFlow.state);
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals("the left soft key selects too", GameFlow.SCORE_MENU, GameFlow.state);
    }

    @Test
    public void optionsCycleApplyAndAreSaved() {
        Emulator.choose(1);
        assertEquals(GameFlow.OPTIONS, GameFlow.state);
        // Each fire on row 0 cycles the touch mode through hit mode, hit plus alt, neither, and
        // back to hit mode, the value saved as 1.
        Emulator.choose(0);
        assertTrue(GameScreen.inHitMode && !GameScreen.altMode);
        Emulator.key('d');
        assertTrue(GameScreen.inHitMode && GameScreen.altMode);
        Emulator.key('d');
        assertFalse(GameScreen.inHitMode || GameScreen.altMode);
        Emulator.key('d');
        // Row 1 cycles the pad layout: three fires reach 3, the fourth wraps to 0, and a fifth
        // leaves 1, which is saved.
        Emulator.key('x');
        for (int i = 0; i < 3; i++) Emulator.key('d');
        assertEquals(3, GameScreen.modeIndex);
        Emulator.key('d');
        assertEquals("four layouts, then the first again", 0, GameScreen.modeIndex);
        Emulator.key('d');

        // What the next start reads back.
        Config.properties.clear();
        Config.load();
        assertEquals(1, Config.getInt("touchMode", -1));
        assertEquals(1, Config.getInt("padLayout", -1));
        // A one-row menu whose row has id 10 and three choices keeps 1 and turns 7 into 0, and the
        // unknown id 99 reads as -1.
        MenuScreen options = new MenuScreen(new String[][] { { "a", "b", "c" } }, new int[] { 10 });
        assertEquals(1, options.setSelection(10, Config.getInt("touchMode", 0)));
        assertEquals("out of range falls back to 0", 0, options.setSelection(10, 7));
        assertEquals(-1, options.getSelection(99));

        Emulator.key('x');
        Emulator.key('d');
        assertEquals("the Back row", GameFlow.MAIN, GameFlow.state);
        // The cycle left hit mode on, so it is turned off for the tests that follow.
        GameScreen.inHitMode = false;
    }

    @Test
    public void helpPagesTurnByKeysAndTouchAndLeaveAtEitherEnd() {
        Emulator.choose(2);
        assertEquals(GameFlow.HELP_MENU, GameFlow.state);
        Emulator.choose(0);
        assertEquals(GameFlow.HELP, GameFlow.state);
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals("left on page 0 leaves", GameFlow.HELP_MENU, GameFlow.state);
        Emulator.choose(0);
        // The right soft key turns to page 1, whose animation is then loaded, so checkLoaded gives
        // 0.
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals("page 1 is the picture help", 0, Sprite.checkLoaded(0));
        Emulator.key('x');
        Emulator.key('e');
        // A touch on the right soft key's area turns the page.
        Emulator.tap(340, 470);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(GameFlow.HELP, GameFlow.state);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals("right on page 3 leaves", GameFlow.HELP_MENU, GameFlow.state);

        // On a small screen a page scrolls by keys and by drag.
        Emulator.resize(160, 160);
        try {
            Emulator.choose(0);
            Emulator.key('x');
            int step = GameFlow.textFont.getHeight();
            assertEquals(step, (int) Emulator.<Integer>field(MenuScreen.class, "scrollOffset"));
            Emulator.key('e');
            assertEquals(0, (int) Emulator.<Integer>field(MenuScreen.class, "scrollOffset"));
            // A 5-pixel drag up leaves scrollOffset at 5, so a drag scrolls by pixels, not by
            // lines.
            GameMidlet.gameCanvas.pointerPressed(100, 100);
            GameMidlet.gameCanvas.pointerDragged(100, 95);
            Emulator.ticks(2);
            GameMidlet.gameCanvas.pointerReleased(100, 95);
            Emulator.ticks(3);
            assertEquals("picture help scrolls by the pixel", 5, (int) Emulator.<Integer>field(MenuScreen.class, "scrollOffset"));
        } finally {
            Emulator.resize(360, 480);
        }
    }

    @Test
    public void aboutIsCentredTextWithASoftKeyBack() {
        Emulator.choose(2);
        Emulator.choose(1);
        assertEquals(GameFlow.ABOUT, GameFlow.state);
        Emulator.key('x');
        Emulator.key('d');
        assertEquals("fire does not leave", GameFlow.ABOUT, GameFlow.state);
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(GameFlow.HELP_MENU, GameFlow.state);
    }

    @Test
    public void scoreTableLoadsTheSavedEntries() throws Exception {
        Emulator.choose(3);
        Emulator.choose(0);
        assertEquals(GameFlow.SCORES, GameFlow.state);
        // addScore saves the table on show, so what it saves tells what was loaded.
        MenuScreen.addScore("ANNA", 7);
        assertEquals("ANNA:7 ---:0 ---:0 ---:0 ---:0 ---:0 ---:0 ---:0 ---:0 ---:0", Emulator.savedScores());
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(GameFlow.MAIN, GameFlow.state);
        Emulator.choose(3);
        Emulator.choose(0);
        // CAT:7 comes after the older ANNA:7, and DAN's 0 doesn't rise above BEN's 3 or into the
        // fourth row.
        MenuScreen.addScore("BEN", 3);
        MenuScreen.addScore("CAT", 7);
        MenuScreen.addScore("DAN", 0);
        assertTrue(Emulator.savedScores().startsWith("ANNA:7 CAT:7 BEN:3 ---:0 "));
        // Deleting hs0 empties the table for later runs.
        RecordStore.deleteRecordStore("hs0");
    }
}
