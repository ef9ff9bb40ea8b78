/*
 * Provides static wrappers over android.util.Log that all do nothing when isDebug is false. The
 * private constructor throws, so the class cannot be instantiated.
 */
package com.valrivio.mdvr.direct.video.preview.utils;

import android.util.Log;

public class LogManager {
    
    /**
     * Public and mutable, so any code can turn every LogManager call on or off at once.
     */
    public static boolean isDebug = true;

    private LogManager (){
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isDebug)
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, msg);
    }
}
