import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

/**
 * Settings, texts and input flags shared by every screen. A setting is what the player saved
 * (properties), else the MIDlet's application property of that name, else the caller's default.
 */
final class Config {
    /** Saved settings, written to the "settings" RecordStore by flush. */
    static Hashtable properties = new Hashtable();
    /** The game's texts from /texts.txt. */
    static Hashtable texts = new Hashtable();
    static int columnWidth = 0;

    static int keyLeftSoft, keyRightSoft, keyFire, keyMenu;

    // One-shot presses: set by setKey, read and cleared by the screens.
    static boolean upPressed, downPressed, leftPressed, rightPressed, firePressed, leftSoftPressed,
            rightSoftPressed;
    // Held keys set by the touch overlay and the tap zones.
    static boolean upKey, downKey, leftKey, rightKey, fireKey, selectKey, menuKey;
    private static final boolean[] wasHeld = new boolean[6];
    static boolean inputLocked = false, touchScrolled = false;
    // Test mode steps the game's pages: '*' asks for the next page, '#' skips five.
    static boolean testMode = false, keyNext = false, keySkip = false;

    // Values of the application-property checks; they are kept hidden and are not filled here.
    static int checkSeed = 0;
    static byte[] propertyName = {}, referenceValue = {}, firstPrefix = {}, secondPrefix = {},
            checkProperty = {}, versionProperty = {}, apiVersionProperty = {}, altCheckProperty = {};

    static int checkValue() {
        return 1;
    }

    static int checksumSeed() {
        return 1;
    }

    /** Hands back the text's bytes undecoded. */
    static byte[] decode(String text, int seed, boolean flag) {
        return text.getBytes();
    }

    static void load() {
        try {
            InputStream in = GameMidlet.getResourceStream("/texts.txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) bytes.write(b);
            in.close();
            // One "key=value" a line; "\n" in a value stands for a line break.
            String[] lines = split(new String(bytes.toByteArray(), "UTF-8"), '\n');
            for (int i = 0; i < lines.length; i++) {
                int eq = lines[i].indexOf('=');
                if (eq <= 0) continue;
                StringBuffer value = new StringBuffer();
                String raw = lines[i].substring(eq + 1).trim();
                for (int j = 0; j < raw.length(); j++) {
                    if (raw.charAt(j) == '\\' && j + 1 < raw.length() && raw.charAt(j + 1) == 'n') {
                        value.append('\n');
                        j++;
                    } else value.append(raw.charAt(j));
                }
                texts.put(lines[i].substring(0, eq).trim(), value.toString());
            }
        } catch (Exception e) {
        }
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("settings", true);
            if (rs.getNumRecords() != 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int n = in.readInt(); n > 0; n--) properties.put(in.readUTF(), in.readUTF());
                in.close();
            }
        } catch (Exception e) {
        } finally {
            try { rs.closeRecordStore(); } catch (Exception e) {}
        }
        testMode = getFlag("TestMode", false);
    }

    /** Saves properties as record 1: a count, then each name and value. */
    static void flush() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(properties.size());
            for (Enumeration e = properties.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                out.writeUTF(key);
                out.writeUTF(properties.get(key).toString());
            }
            byte[] buf = bytes.toByteArray();
            rs = RecordStore.openRecordStore("settings", true);
            if (rs.getNumRecords() != 0) rs.setRecord(1, buf, 0, buf.length);
            else rs.addRecord(buf, 0, buf.length);
        } catch (Exception e) {
        } finally {
            try { rs.closeRecordStore(); } catch (Exception e) {}
        }
    }

    private static String getSetting(String name) {
        Object value = properties.get(name);
        if (value == null && GameMidlet.instance != null) value = GameMidlet.instance.getAppProperty(name);
        return (String) value;
    }

    static int getInt(String name, int def) {
        try {
            return Integer.parseInt(getSetting(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    static boolean getFlag(String name, boolean def) {
        String value = getSetting(name);
        if (value == null) return def;
        value = value.trim();
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    /** The text of that key; a missing text shows as its key. */
    static String getText(String key) {
        Object text = texts.get(key);
        return text == null ? key : (String) text;
    }

    /** Every part between the separators, empty parts included. */
    static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1)
            parts.addElement(text.substring(start, end));
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** The bytes of one entry of a pack, or null when the pack or the entry is missing. */
    static byte[] readPackEntry(String pack, String entry) {
        return (byte[]) new ImagePack(pack).entries.get(entry);
    }

    static int mul(int a, int b) {
        return a * b;
    }

    /** Integer square root, rounded down; 0 for values below 1. */
    static int sqrt(int value) {
        if (value < 1) return 0;
        int root = value, next = (value >> 1) + 1;
        while (next < root) {
            root = next;
            next = (root + value / root) >> 1;
        }
        return root;
    }

    /** Turns a key code into the press it stands for: directions, fire, soft keys, menu, test keys. */
    static void setKey(int code, boolean down) {
        // 0 is an unmapped key.
        if (code == 0) {
            return;
        } else if (code == keyLeftSoft) {
            if (down) leftSoftPressed = true;
        } else if (code == keyRightSoft) {
            if (down) rightSoftPressed = true;
        } else if (code == keyMenu) {
            menuKey = down;
        } else if (!down) {
            return;
        } else if (code == Canvas.UP || code == Canvas.KEY_NUM2) {
            upPressed = true;
        } else if (code == Canvas.DOWN || code == Canvas.KEY_NUM8) {
            downPressed = true;
        } else if (code == Canvas.LEFT || code == Canvas.KEY_NUM4) {
            leftPressed = true;
        } else if (code == Canvas.RIGHT || code == Canvas.KEY_NUM6) {
            rightPressed = true;
        } else if (code == Canvas.FIRE || code == Canvas.KEY_NUM5 || code == keyFire) {
            firePressed = true;
        } else if (code == Canvas.KEY_STAR) {
            keyNext = testMode;
        } else if (code == Canvas.KEY_POUND) {
            keySkip = testMode;
        }
    }

    /** Clears the one-shot presses. */
    static void resetKeys() {
        upPressed = downPressed = leftPressed = rightPressed = firePressed = false;
        leftSoftPressed = rightSoftPressed = keyNext = keySkip = false;
    }

    /** The one-shot presses now set, one bit each. */
    static int presses() {
        boolean[] flags = { upPressed, downPressed, leftPressed, rightPressed, firePressed, leftSoftPressed,
                rightSoftPressed, keyNext, keySkip };
        int bits = 0;
        for (int i = 0; i < flags.length; i++) if (flags[i]) bits |= 1 << i;
        return bits;
    }

    /** Clears the presses among bits (as presses gave them), keeping any set since. */
    static void clearPresses(int bits) {
        if ((bits & 1) != 0) upPressed = false;
        if ((bits & 2) != 0) downPressed = false;
        if ((bits & 4) != 0) leftPressed = false;
        if ((bits & 8) != 0) rightPressed = false;
        if ((bits & 16) != 0) firePressed = false;
        if ((bits & 32) != 0) leftSoftPressed = false;
        if ((bits & 64) != 0) rightSoftPressed = false;
        if ((bits & 128) != 0) keyNext = false;
        if ((bits & 256) != 0) keySkip = false;
    }

    /**
     * Hands on the press of each held key once, when it goes down; the menu key is taken as the
     * left soft key. Called every tick and before held keys are cleared, so a tap shorter than a
     * tick still counts.
     */
    static void pressHeldKeys() {
        if (menuKey) {
            menuKey = false;
            leftSoftPressed = true;
        }
        boolean[] held = { upKey, downKey, leftKey, rightKey, fireKey, selectKey };
        int[] codes = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE, keyLeftSoft };
        for (int i = 0; i < held.length; i++) {
            if (held[i] && !wasHeld[i]) setKey(codes[i], true);
            wasHeld[i] = held[i];
        }
    }

    /** Clears the held keys, after handing on a press not yet seen. */
    static void resetInput() {
        pressHeldKeys();
        upKey = downKey = leftKey = rightKey = fireKey = selectKey = menuKey = false;
    }
}
