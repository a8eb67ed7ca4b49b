package com.wh.authsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps mActivityList free of duplicates, in creation or resume order. Its last entry is where
 * AuthSDK shows dialogs.
 */
class AuthSDK$LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    final AuthSDK sdk;

    AuthSDK$LifecycleCallbacks(AuthSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if(!sdk.mActivityList.contains(activity)) sdk.mActivityList.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dropping destroyed activities keeps dialogs off dead windows.
        sdk.mActivityList.remove(activity);

        DialogManager.get().onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(!sdk.mActivityList.contains(activity)) sdk.mActivityList.add(activity);

        if(AuthApplication.getIns().isVs()) return;

        sdk.onResume(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
