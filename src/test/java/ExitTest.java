/*
 * Drives the exit path end to end: row 4 of the main menu reaches EXIT, a 'd' key-down prints the
 * configured URL, the MIDlet stops and its game thread ends, and a setting put beforehand survives
 * a clear and reload. A second value then shows that destroyApp(true) saves the settings too.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 6 and 13: Exit opens the URL and ends the MIDlet; ending and destroying save the settings. */
public class ExitTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    @Test
    public void exitOpensTheUrlEndsTheMidletAndSavesTheSettings() throws Exception {
        Emulator.choose(4);
        assertEquals(GameFlow.EXIT, GameFlow.state);
        Config.properties.put("kept", "1");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out goes to a buffer so the URL request can be read from the printed text, and
        // the finally restores it even if the wait gives up.
        System.setOut(new PrintStream(printed, true));
        try {
            GameMidlet.gameCanvas.keyDown('d' << 16, 0);
            Emulator.waitFor("the URL request", () -> printed.toString().contains(Config.getText("URL")));
        } finally {
            System.setOut(out);
        }
        Emulator.waitFor("the MIDlet to stop", () -> !GameMidlet.running);
        Emulator.waitFor("the end of the game thread", () -> Emulator.field(GameMidlet.class, "gameThread") == null);
        // Clearing the map before load makes the checked value come from storage, not from memory.
        Config.properties.clear();
        Config.load();
        assertEquals("1", Config.properties.get("kept"));

        Config.properties.put("kept", "2");
        GameMidlet.instance.destroyApp(true);
        Config.properties.clear();
        Config.load();
        assertEquals("2", Config.properties.get("kept"));
    }
}
