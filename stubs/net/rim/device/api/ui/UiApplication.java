/*
 * Stand-in for the BlackBerry device API (net.rim.device.api), which no registry serves. It plays
 * the device's part in delivering key events: in the emulator's window every key typed reaches the
 * registered KeyListeners as keyDown/keyUp, the character in the key code's upper 16 bits (F1 is
 * the menu key 4098, Escape the escape key 27). The emulator still gets the same key as well.
 */
package net.rim.device.api.ui;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import net.rim.device.api.system.KeyListener;

public class UiApplication {
    private static final UiApplication application = new UiApplication();

    public static UiApplication getUiApplication() {
        return application;
    }

    public void addKeyListener(final KeyListener listener) {
        try {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
                public boolean dispatchKeyEvent(KeyEvent e) {
                    int key = e.getKeyCode() == KeyEvent.VK_F1 ? 4098
                            : e.getKeyCode() == KeyEvent.VK_ESCAPE ? 27
                            : e.getKeyChar() == KeyEvent.CHAR_UNDEFINED ? 0 : e.getKeyChar();
                    if (key != 0 && e.getID() == KeyEvent.KEY_PRESSED) listener.keyDown(key << 16, 0);
                    else if (key != 0 && e.getID() == KeyEvent.KEY_RELEASED) listener.keyUp(key << 16, 0);
                    return false;
                }
            });
        } catch (Throwable headless) {
            // Without a window no keys are typed.
        }
    }
}
