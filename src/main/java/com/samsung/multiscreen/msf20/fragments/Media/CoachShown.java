package com.samsung.multiscreen.msf20.fragments.Media;

/**
 * Which coach screens (Eden home, Frame TV) have been shown in this run.
 */
public enum CoachShown {
    NO_COACH_SHOWN,
    EDEN_COACH,
    FRAME_COACH,
    BOTH_COACH
}
