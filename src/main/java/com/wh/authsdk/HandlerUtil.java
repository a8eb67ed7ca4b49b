/*
 * Posts a Runnable, now or after delayMillis, to the Handler's thread; the boolean that post
 * returns is dropped.
 */
package com.wh.authsdk;

import android.os.Handler;

public class HandlerUtil {

    public static void post(Handler handler, Runnable r) {
        handler.post(r);
    }

    public static void postDelayed(Handler handler, Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }
}
