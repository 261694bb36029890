package com.samsung.multiscreen.msf20.fragments;

/**
 * A fragment that releases its views, adapters and listeners before MainActivity removes it.
 */
public interface ClearableFragment {

    void clearFragment();
}
