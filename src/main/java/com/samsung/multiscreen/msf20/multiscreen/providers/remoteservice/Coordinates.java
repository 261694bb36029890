package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

/**
 * A touch position; it travels in events as its toString() text.
 */
public class Coordinates {

    private final int x;
    private final int y;

    public Coordinates(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return x + "," + y;
    }
}
