/*
 * Logs any object at debug level; null prints as "null".
 */
package com.wh.authsdk;

import android.util.Log;

public class Logger {

    public static void print(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
