import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts GameMidlet in the headless MicroEmulator, once a test JVM, and hands it input. */
final class Emulator {
    static final int LEFT_SOFT = 4098, RIGHT_SOFT = 27;
    private static boolean started;

    static synchronized void start() {
        if (started) return;
        started = true;
        Headless.main(new String[] { "--resizableDevice", "360", "480", "--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", "src/test/resources/test.jad", "GameMidlet" });
        waitFor("the main menu", () -> GameFlow.state == GameFlow.MAIN);
        ticks(2);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            sleep(2);
        }
    }

    /** Waits until the game loop has run n more ticks. */
    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            long last = GameMidlet.lastTickTime;
            waitFor("a tick", () -> GameMidlet.lastTickTime != last);
        }
    }

    /** A BlackBerry key, pressed and released, as the device hands it to GameScreen. */
    static void key(int character) {
        GameMidlet.gameCanvas.keyDown(character << 16, 0);
        GameMidlet.gameCanvas.keyUp(character << 16, 0);
        ticks(2);
    }

    static void tap(int x, int y) {
        GameMidlet.gameCanvas.pointerPressed(x, y);
        ticks(4);
        GameMidlet.gameCanvas.pointerReleased(x, y);
        ticks(3);
    }

    /**
     * The screen turns to width x height, as the device tells GameScreen, while the game loop
     * sleeps between two ticks: sizeChanged drops the screens' buffer before it builds it anew.
     */
    static void resize(int width, int height) {
        long tick = GameMidlet.tickMillis;
        GameMidlet.tickMillis = 1500;
        ticks(1);
        sleep(300);
        GameMidlet.gameCanvas.sizeChanged(width, height);
        GameMidlet.tickMillis = tick;
    }

    /** Back to the main menu from wherever the last test left the game. */
    static void home() {
        GameScreen.inHitMode = GameScreen.altMode = false;
        for (int i = 0; i < 40 && GameFlow.state != GameFlow.MAIN; i++)
            key(GameFlow.state == GameFlow.NAME ? LEFT_SOFT : RIGHT_SOFT);
        assertTrue(GameFlow.state == GameFlow.MAIN);
    }

    /** From the main menu, selects row n by keys: 'x' is down, 'd' is fire. */
    static void choose(int row) {
        for (int i = 0; i < 6; i++) key('e');
        for (int i = 0; i < row; i++) key('x');
        key('d');
    }

    /** A private static field of the game's code, such as a screen's layout or scroll position. */
    @SuppressWarnings("unchecked")
    static <T> T field(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The centre of row n of the menu on show, while its rows fit the panel. */
    static int menuRowY(MenuScreen menu, int row) {
        int rowHeight = Emulator.<Integer>field(MenuScreen.class, "rowHeight"), rows = menu.rowIds.length;
        int panelY = Emulator.<Integer>field(MenuScreen.class, "panelY");
        int panelHeight = Emulator.<Integer>field(MenuScreen.class, "panelHeight");
        return panelY + ((panelHeight - rowHeight * rows) >> 1) + (rowHeight >> 1) + row * rowHeight;
    }

    /** The saved score table "hs0" as name:score pairs. */
    static String savedScores() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("hs0", true);
        StringBuilder table = new StringBuilder();
        if (rs.getNumRecords() != 0) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            for (int n = in.read(); n > 0; n--) table.append(in.readUTF()).append(':').append(in.readInt()).append(' ');
        }
        rs.closeRecordStore();
        return table.toString().trim();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
