package com.wh.authsdk;

import android.content.Context;

/**
 * Comes up before AuthSDK and holds the application context for the parts that are given none.
 */
public class ComponentManager {

    private static volatile ComponentManager mInstance;

    public static ComponentManager get() {
        synchronized (ComponentManager.class) {
            if(mInstance == null) mInstance = new ComponentManager();
        }

        return mInstance;
    }

    private Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
