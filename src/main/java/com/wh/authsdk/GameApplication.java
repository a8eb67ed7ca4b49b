/*
 * Passes the base context to AuthApplication.attach as soon as it is attached, then forwards
 * onCreate to AuthApplication.getIns() after the framework's own onCreate.
 */
package com.wh.authsdk;

import android.app.Application;
import android.content.Context;

/**
 * The Application that the manifest names.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AuthApplication.attach(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AuthApplication.getIns().onCreate();
    }
}
