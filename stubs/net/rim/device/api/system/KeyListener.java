/*
 * Stand-in for the BlackBerry device API (net.rim.device.api), which no registry serves: only
 * the callbacks GameScreen implements. The device hands key events to these.
 */
package net.rim.device.api.system;

public interface KeyListener {
    boolean keyChar(char key, int status, int time);

    boolean keyDown(int keycode, int time);

    boolean keyRepeat(int keycode, int time);

    boolean keyStatus(int keycode, int time);

    boolean keyUp(int keycode, int time);
}
