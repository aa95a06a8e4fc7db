/*
 * Stand-in for MMAPI's VideoControl, which MicroEmulator does not carry
 * (it has no video player): only the members the program calls, so that
 * the program compiles; no player hands one out.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height);

    void setVisible(boolean visible);
}
