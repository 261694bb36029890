package com.samsung.multiscreen.msf20.multiscreen.gamepad.joystick;

/**
 * Receives the stick offset from the centre of a JoystickView.
 */
public interface JoystickMovedListener {
    /**
     * pan is the horizontal and tilt the vertical offset, each within -maxAxis..maxAxis.
     */
    void OnMoved(int pan, int tilt, int maxAxis);

    void OnReleased();
}
