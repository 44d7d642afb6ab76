/*
 * Static wrappers that send debug and error lines to Android's log under the caller's tag.
 */
package com.lanmerix.lib;

import android.util.Log;

public class ecLogUtil {
    public static void ecLogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void ecLogError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
