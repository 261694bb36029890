/*
 * Loads the native player library once, when the class is initialised, choosing a legacy build
 * below Ice Cream Sandwich (API 14). It exposes two synchronized static calls into that library:
 * one turns on native log buffering with a caller-given size, and the other pulls the buffered
 * entries back as UTF-8 strings. Callers must enable buffering before pulling. Both calls give
 * false or null when the library did not load.
 */
package com.pv.pvpcsplayer;

import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class PVPCSBufferLogger 
{
    private static final String TAG = "PVPCSBufferLogger";
    
    /**
     * Evaluated once, when the class is initialised. EnableLogBuffer and PullLogBuffer check this
     * flag, so a missing library makes them return false or null instead of throwing
     * UnsatisfiedLinkError.
     */
    private static final boolean mNativeLibLoaded = loadNativeLibrary();
    
    /**
     * Only UnsatisfiedLinkError is caught, so a missing or unlinkable .so leaves the flag false.
     * bLibLoaded is set true only after loadLibrary returns.
     */
    private static boolean loadNativeLibrary()
    {
        boolean    bLibLoaded = false;
        try 
        {
            PVLogger.d(TAG, "try to load libpvpcsplayer.so");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
            {
                System.loadLibrary("pvpcsplayer"); 
                PVLogger.d(TAG, "loaded libpvpcsplayer.so");
            }
            else 
            {
                System.loadLibrary("pvpcsplayer_legacy"); //Load specific legacy library.
                PVLogger.d(TAG, "loaded libpvpcsplayer_legacy.so");
            }
            bLibLoaded = true;
        } 
        catch (UnsatisfiedLinkError ule) 
        {
            PVLogger.w(TAG, "WARNING: Could not load the required native library for SDK " + android.os.Build.VERSION.SDK_INT +":" + ule);
            bLibLoaded = false;
        }
        return bLibLoaded;
    }
    
    /**
     * The int values, not the constants, are what the native setter receives. Each value matches
     * its declaration order.
     */
    private enum PVPCSLogModules 
    {
        NATIVE_MODULES     (0),
        WRAPPER_MODULES    (1),
        ALL_MODULES        (2);

        final int value;
        
        PVPCSLogModules(int val)
        {
            value = val;
        }
        
        public int getValue()
        {
            return value;
        }
    };
    
    private enum PVPCSLogCategory 
    {
        ERROR_LOGS        (0),
        INFO_LOGS         (1),
        DEBUG_LOGS        (2);

        final int value;
        
        PVPCSLogCategory(int val)
        {
            value = val;
        }
        
        public int getValue()
        {
            return value;
        }
    };
    
    private static native boolean nativesetlogbuffer(int logBufferSize, int logModuleType, int logCategoryType);
    private static native byte[][] nativegetlogbuffer();
    
    /**
     * Enable log buffering and set buffer size.
     *
     * @param logBufferSize the size of the log buffer
     */
    public static synchronized boolean EnableLogBuffer(int logBufferSize)
    {
        Log.v(TAG, "Enabling log buffer, logBufferSize=" + logBufferSize);       
        boolean bRet = false;
        
        if(!mNativeLibLoaded)
        {
            Log.e(TAG,"EnableLogBuffer(), Failed to load native PCS libs");
        }
        else if(logBufferSize <= 0)
        {
            Log.e(TAG,"EnableLogBuffer(), Invalid logging buffer size="+logBufferSize);
        }
        else
        {
            // Always requests every module at debug level, which passes 2 and 2. The boolean
            // result comes straight from native code.
            bRet = nativesetlogbuffer(logBufferSize, PVPCSLogModules.ALL_MODULES.getValue(), PVPCSLogCategory.DEBUG_LOGS.getValue());
        }
        return bRet;
    }
    
    /**
     * Get logging buffer from the native layer. EnableLogBuffer should be called before in order to retrieve logs.
     *
     */
    public static synchronized String[] PullLogBuffer()
    {
        Log.v(TAG, "PullLogBuffer(), IN");
        
        String[] retLogBufferArray = null;
        
        if(!mNativeLibLoaded)
        {
            Log.e(TAG,"PullLogBuffer(), Failed to load native PCS libs");
            return retLogBufferArray;
        }
        
        byte[][] nativeLogsArray = nativegetlogbuffer();
        Log.v(TAG,"Size of nativeLogsArray "+nativeLogsArray.length);
        
        // An empty native array gives null rather than an empty array. Callers therefore see null
        // both when the library is absent and when there are no logs.
        if(nativeLogsArray.length <= 0)
        {
            return retLogBufferArray;
        }

        // Each output slot keeps the index of its native entry, and pos advances once per entry on
        // every path.
        retLogBufferArray = new String[nativeLogsArray.length];
        int pos=0;
        for (byte[] barr : nativeLogsArray) 
        {
            Log.v(TAG,"Size of barr "+barr.length);
            // Zero-length entries become "" instead of being dropped, so positions stay aligned
            // with the native array.
            if(barr.length <=0)
            {
                retLogBufferArray[pos] = "";
                pos++;
                continue;
            }
            try
            {
                retLogBufferArray[pos] = new String (barr, "UTF-8");
            } 
            catch (UnsupportedEncodingException e) 
            { 
                // On a decode failure the error text itself fills the slot, so every slot holds a
                // string.
                Log.e (TAG, "PullLogBuffer UnsuppredEncodingException on pos "+pos+" "+e);
                retLogBufferArray[pos] = "PullLogBuffer UnsuppredEncodingException on pos "+pos+" "+e;
            }
            pos++;
        }
        
        return retLogBufferArray;
    }
    
}
