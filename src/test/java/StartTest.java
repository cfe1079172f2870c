/*
 * Checks the state after start: timings, test mode and texts from the application properties, the
 * 360 by 480 screen, screen settings and resizes that rebuild it, held keys dropped on hide and
 * pause, and the licence checks.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 1, 12, 13 and 14: start, screen size, lifecycle and the application-property checks. */
public class StartTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    @Test
    public void startsWithSettingsAndTextsAndEndsInTheMainMenu() {
        assertTrue(GameFlow.started);
        assertEquals(300, GameMidlet.splashMillis);
        assertEquals(20, GameMidlet.tickMillis);
        assertTrue(Config.testMode);
        assertEquals("Play", Config.getText("mnuPlay"));
        assertEquals(360, GameScreen.screenWidth);
        assertEquals(480, GameScreen.screenHeight);
        // The column width is a third of the screen width, 120.
        assertEquals(360 / 3, Config.columnWidth);
    }

    @Test
    public void screenSettingsAndSizeChangeRebuildTheScreen() {
        // addScreenWidth adds to the measured width, 360 - 40 = 320, while ScreenHeight sets the
        // height outright.
        Config.properties.put("addScreenWidth", "-40");
        Config.properties.put("ScreenHeight", "400");
        GameMidlet.gameCanvas.initScreen();
        assertEquals(320, GameScreen.screenWidth);
        assertEquals(400, GameScreen.screenHeight);
        Config.properties.remove("addScreenWidth");
        Config.properties.remove("ScreenHeight");

        // A resize rebuilds the back buffer at the new size and resets the scroll row set to 2
        // here.
        GameFlow.mainMenu.scrollRow = 2;
        Emulator.resize(300, 240);
        assertEquals(300, MenuScreen.backBuffer.getWidth());
        assertEquals(240, MenuScreen.backBuffer.getHeight());
        assertEquals(0, GameFlow.mainMenu.scrollRow);
        Emulator.resize(360, 480);
        GameScreen.inHitMode = GameScreen.altMode = true;
        // A press 2 pixels above 480 - 3 - 40 sets fireKey at once, so the region follows the
        // restored height.
        GameMidlet.gameCanvas.pointerPressed(337, 480 - 3 - 40 - 2);
        assertTrue("the fire region hangs from the new bottom edge", Config.fireKey);
        GameMidlet.gameCanvas.pointerReleased(337, 480 - 3 - 40 - 2);
        Emulator.home();
    }

    @Test
    public void hidingAndPausingClearHeldKeys() {
        Config.upKey = true;
        GameMidlet.gameCanvas.hideNotify();
        assertFalse(Config.upKey);
        Config.menuKey = true;
        GameMidlet.instance.pauseApp();
        assertFalse(Config.menuKey);
        // Two ticks after the pause the state is still MAIN.
        Emulator.ticks(2);
        assertEquals(GameFlow.MAIN, GameFlow.state);
    }

    @Test
    public void licenceChecksRefuse() {
        // verifyLicense gives a positive value and computeChecksum equals checksumSeed, and
        // neither settings nor texts hold an empty key.
        assertTrue(MenuScreen.verifyLicense() > 0);
        assertEquals(Config.checksumSeed(), Stage.computeChecksum());
        assertFalse(Config.properties.containsKey(""));
        assertFalse(Config.texts.containsKey(""));
    }
}
