package com.samsung.smartview;

/**
 * Answer of the extra-button probe: whether the TV offers the extra remote buttons.
 */
public interface IExtraButtonSupport {

    void extraButtonSupport(boolean isSupported);
}
