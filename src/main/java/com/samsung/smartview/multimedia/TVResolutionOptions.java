package com.samsung.smartview.multimedia;

/**
 * Resolution of photos sent to the TV: full HD or the TV's maximum.
 */
public enum TVResolutionOptions {
    FHD_RESOLUTION,
    TV_MAX_RESOLUTION
}
