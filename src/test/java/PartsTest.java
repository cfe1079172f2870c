/*
 * Tests the helpers the screens rest on, one area at a time. The game loop stays stopped for the
 * whole class so flags set here remain as set. The areas are sprite animations, points and the
 * integer square root, settings lookup, key codes turned into a bit set of presses, text wrapping,
 * and image packs with the colour filter.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 15 and 16 and the rules the screens rest on: settings, key codes, text, packs. */
public class PartsTest {
    @BeforeClass
    public static void start() {
        Emulator.start();
        GameFlow.started = false; // the game loop stands still, so flags stay as set
    }

    @AfterClass
    public static void restart() {
        GameFlow.started = true;
    }

    /**
     * Reads one pixel through getRGB and drops the alpha byte, so comparisons ignore transparency.
     */
    private static int pixel(Image im, int x, int y) {
        int[] argb = new int[1];
        im.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0] & 0xFFFFFF;
    }

    @Test
    public void spriteAnimationsLoadDrawAdvanceAndMeasure() {
        // checkLoaded gives 2 before any animation is loaded and 0 after loadAnimation.
        assertEquals("nothing loaded yet", 2, Sprite.checkLoaded(0));
        Sprite.loadAnimation("ctrlp", 0);
        assertEquals(0, Sprite.checkLoaded(0));
        Sprite sprite = new Sprite(1);
        sprite.reset();
        assertEquals(2, sprite.getFrameCount());
        // Frame 0 of animation 1 gives {-12, 0, 24, 24}, and frame 5, past the two frames, gives
        // all zeros.
        assertArrayEquals(new int[] { -12, 0, 24, 24 }, Sprite.getBounds(1, 0));
        assertArrayEquals("out of range", new int[] { 0, 0, 0, 0 }, Sprite.getBounds(1, 5));

        Image screen = Image.createImage(100, 100);
        // Drawn at 50,50, piece "2" of ctrlp0.pack puts its top-left pixel at 40,60.
        sprite.draw(screen.getGraphics(), 50, 50);
        Image element = new ImagePack("ctrlp0.pack").getImage("2");
        assertEquals(pixel(element, 0, 0), pixel(screen, 40, 60));
        // Four nextFrame calls reach frame 1, and four more wrap back to 0 after the second frame.
        for (int i = 0; i < 4; i++) sprite.nextFrame();
        assertEquals("each frame lasts four calls", 1, sprite.frame);
        for (int i = 0; i < 4; i++) sprite.nextFrame();
        assertEquals("and wraps after the last", 0, sprite.frame);
    }

    @Test
    public void pointsCopyAddAndMeasure() {
        Point a = new Point(1, 1);
        Point b = a.copy().add(new Point(3, 4));
        assertEquals(1, a.x);
        assertEquals(5, b.y);
        // From (1,1) to (4,5) is 3 by 4, so the distance is 5, while (0,0) to (2,2) is about 2.83,
        // which gives 2.
        assertEquals(5, Point.distance(a, b));
        assertEquals("rounded down", 2, Point.distance(new Point(0, 0), new Point(2, 2)));
        assertEquals(0, Config.sqrt(0));
        // 46340 squared is 2147395600, within Integer.MAX_VALUE, while 46341 squared, 2147488281,
        // is past it.
        assertEquals(46340, Config.sqrt(Integer.MAX_VALUE));
    }

    @Test
    public void settingsComeFromSavedThenApplicationPropertyThenDefault() {
        // A value is looked up in the saved properties first, then in the application property,
        // where TICK is 20, then the default. A value that isn't a number gives the default.
        assertEquals("the application property", 20, Config.getInt("TICK", 60));
        Config.properties.put("TICK", "33");
        assertEquals("the saved value wins", 33, Config.getInt("TICK", 60));
        Config.properties.put("TICK", "fast");
        assertEquals("not a number", 60, Config.getInt("TICK", 60));
        Config.properties.remove("TICK");
        assertEquals(7, Config.getInt("Missing", 7));
        // TestMode is on by the application property, and a saved "0" reads as false.
        assertTrue(Config.getFlag("TestMode", false));
        Config.properties.put("TestMode", "0");
        assertFalse(Config.getFlag("TestMode", true));
        Config.properties.remove("TestMode");
        assertEquals("a missing text shows its key", "noSuchText", Config.getText("noSuchText"));
        // split keeps empty fields: two commas give an empty middle, and an empty string gives one
        // empty field.
        assertArrayEquals(new String[] { "a", "", "b" }, Config.split("a,,b", ','));
        assertArrayEquals(new String[] { "" }, Config.split("", ','));
    }

    @Test
    public void keyCodesBecomePresses() {
        // Key 0 and a release both map to nothing.
        Config.resetKeys();
        Config.setKey(0, true);
        Config.setKey('4', false);
        assertEquals("unmapped keys and releases press nothing", 0, Config.presses());
        Config.setKey('2', true);
        Config.setKey(6, true);
        Config.setKey(2, true);
        Config.setKey('6', true);
        Config.setKey(Config.keyFire, true);
        Config.setKey(Config.keyLeftSoft, true);
        Config.setKey(Config.keyRightSoft, true);
        Config.setKey('*', true);
        Config.setKey('#', true);
        // 511 is nine bits from 1 to 256, and clearing bits 1 and 256 clears up and skip while
        // down and next stay.
        assertEquals(511, Config.presses());
        Config.clearPresses(1 | 256);
        assertFalse(Config.upPressed || Config.keySkip);
        assertTrue(Config.downPressed && Config.keyNext);
        Config.resetKeys();
        // With testMode off, '*' sets no keyNext, and testMode is then turned back on for the
        // later checks.
        Config.testMode = false;
        Config.setKey('*', true);
        assertFalse("next only in test mode", Config.keyNext);
        Config.testMode = true;

        // A held menu key becomes a left soft press in pressHeldKeys.
        Config.setKey(Config.keyMenu, true);
        Config.pressHeldKeys();
        assertTrue("the menu key is the left soft key", Config.leftSoftPressed);
        Config.resetKeys();
        // resetInput turns a held fire key into a press and clears the held flag.
        Config.fireKey = true;
        Config.resetInput();
        assertTrue("a held key released before a tick still presses", Config.firePressed);
        assertFalse(Config.fireKey);
    }

    @Test
    public void textWrapsWithinItsWidth() {
        Font font = GameFlow.textFont;
        // Wrapped at 70 pixels, every line fits, '\n' starts a new line, and a word wider than the
        // line is cut.
        Vector lines = font.wrap("one two three four five six\nseven Extraordinarily", 70);
        assertTrue(lines.size() > 3);
        for (int i = 0; i < lines.size(); i++)
            assertTrue(lines.elementAt(i) + " fits", font.stringWidth((String) lines.elementAt(i)) <= 70);
        assertTrue("a line break starts a line", lines.contains("seven"));
        assertTrue("a word too long is cut", ((String) lines.lastElement()).length() < "Extraordinarily".length());
        // prepareText breaks 26 letters at 40 pixels into more than two '\n'-joined lines, and
        // joining them gives the input back, so no letter is lost or added.
        String[] cut = Config.split(font.prepareText("abcdefghijklmnopqrstuvwxyz", 40), '\n');
        assertTrue(cut.length > 2);
        assertEquals("abcdefghijklmnopqrstuvwxyz", String.join("", cut));
    }

    @Test
    public void packsGiveImagesInOrderAndShiftColours() {
        assertEquals("mnuSelL and mnuSelR are no numbered piece", 3, new ImagePack("menu.pack").getImages("mnuSel").length);
        assertEquals(6, new ImagePack("artefact.pack").getImages("arAni").length);
        // An unknown pack gives an empty array, loadImage gives null for a missing name, and
        // dataBin.pack's size entry is 4 bytes long.
        assertEquals(0, new ImagePack("none.pack").getImages("").length);
        assertNull(ImagePack.loadImage("none"));
        assertNotNull(ImagePack.loadImage("spl"));
        assertEquals(4, Config.readPackEntry("dataBin.pack", "size").length);

        int plain = pixel(new ImagePack("menu.pack").getImage("mnuTile"), 0, 0);
        // Shifts of 0, -100 and 250 leave red as it was, clamp green at 0 and clamp blue at 255.
        ImagePack.setColorFilter(0, -100, 250, false);
        int shifted = pixel(new ImagePack("menu.pack").getImage("mnuTile"), 0, 0);
        // The filter is reset before the asserts so a failure doesn't leave it on.
        ImagePack.setColorFilter(0, 0, 0, false);
        assertEquals(plain >> 16, shifted >> 16);
        assertEquals("clamped at 0", 0, (shifted >> 8) & 0xFF);
        assertTrue("clamped at 255, not wrapped", (shifted & 0xFF) > 200);
        assertEquals("the filter is off again", plain, pixel(new ImagePack("menu.pack").getImage("mnuTile"), 0, 0));
    }
}
