/*
 * Keeps one lazily created instance that stores the context passed to attach and a flag that
 * resumed activities check. onCreate passes that stored context to the config, component and auth
 * managers, so attach must run before onCreate.
 */
package com.wh.authsdk;

import android.content.Context;

public class AuthApplication {

    private boolean vs;
    private static volatile AuthApplication mIns = null;

    protected void attachBaseContext(Context context) {
        mApplication = context;
    }

    private static Context mApplication;

    public static void attach(Context context) {
        getIns().attachBaseContext(context);
    }

    public static AuthApplication getIns() {
        synchronized (AuthApplication.class) {
            if(mIns == null) mIns = new AuthApplication();
        }

        return mIns;
    }

    /**
     * When set to true, resumed activities are still tracked, but no auth check is scheduled for
     * them.
     */
    public static void setVS(boolean vs) {
        getIns().vs = vs;
    }

    public boolean isVs() {
        return vs;
    }

    public void onCreate() {
        ConfigManager.get().init(mApplication);
        ComponentManager.get().init(mApplication);

        AuthSDK.getInstance().init(mApplication);
    }
}
