/*
 * Stand-in for the BlackBerry device API (net.rim.device.api), which no registry serves. A key
 * code of this stand-in carries the key's character in its upper 16 bits (see UiApplication).
 */
package net.rim.device.api.ui;

public final class Keypad {
    private Keypad() {
    }

    /** The key's character from the key code a KeyListener gets. */
    public static int key(int keycode) {
        return keycode >>> 16;
    }
}
