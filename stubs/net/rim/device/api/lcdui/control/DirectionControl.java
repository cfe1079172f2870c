/*
 * Stand-in for the BlackBerry device API (net.rim.device.api), which no registry serves. The
 * emulator offers no such control, so GameScreen's request for it fails and is skipped, as on a
 * device without it.
 */
package net.rim.device.api.lcdui.control;

import javax.microedition.media.Control;

public interface DirectionControl extends Control {
    void setAcceptableScreenDirections(int directions);
}
