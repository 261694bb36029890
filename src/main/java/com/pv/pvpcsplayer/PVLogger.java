package com.pv.pvpcsplayer;

import android.util.Log;

/**
 * Logging of the PCS player classes.
 */
class PVLogger
{
    static void d(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    static void w(String tag, String msg)
    {
        Log.w(tag, msg);
    }
}
