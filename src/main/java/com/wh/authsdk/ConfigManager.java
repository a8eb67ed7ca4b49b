/*
 * Singleton for the SDK's settings and for the ids of the current user and the helper app's user.
 * init must run first: it opens the auth_sdk preferences, which AuthInfo also uses through mPrefs,
 * and then loads the properties. If the properties file is missing, that is only logged; every
 * string getter then returns null and isThirdAuthEnabled returns false.
 */
package com.wh.authsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Settings come from assets/auth_config.properties; user ids and AuthInfo last in SharedPreferences.
 */
public class ConfigManager {

    private static volatile ConfigManager mInstance;

    /**
     * The lock is taken on every call, so exactly one instance is created even under concurrent
     * first calls.
     */
    public static ConfigManager get() {
        synchronized (ConfigManager.class) {
            if(mInstance == null) mInstance = new ConfigManager();
        }

        return mInstance;
    }

    /**
     * Package-private so that AuthInfo and the tests reach it directly; the tests change settings
     * by setting properties here.
     */
    final Properties mProps = new Properties();

    /**
     * Null until init, so a save or a get before init throws.
     */
    SharedPreferences mPrefs;

    public void init(Context context) {
        mPrefs = context.getSharedPreferences("auth_sdk", Context.MODE_PRIVATE);

        try {
            Reader reader = new InputStreamReader(context.getAssets().open("auth_config.properties"), "UTF-8");
            mProps.load(reader);
            reader.close();
        } catch (Exception e) {
            Logger.print("ConfigManager", e);
        }
    }

    public String getServerUrl() {
        return mProps.getProperty("server_url");
    }

    public boolean isThirdAuthEnabled() {
        // parseBoolean ignores case and gives false for a missing key or any text other than true.
        return Boolean.parseBoolean(mProps.getProperty("third_auth_enabled"));
    }

    public String getThirdPackageName() {
        return mProps.getProperty("third_package_name");
    }

    public String getAuthFlag() {
        return mProps.getProperty("auth_flag");
    }

    public String getTipMessage() {
        return mProps.getProperty("tip_message");
    }

    public String getAdultTip() {
        return mProps.getProperty("adult_tip");
    }

    public void saveUserId(String id) {
        // apply updates memory at once and disk later, so getUserId sees the new id straight away;
        // saving null removes the key.
        mPrefs.edit().putString("user_id", id).apply();
    }

    public String getUserId() {
        return mPrefs.getString("user_id", null);
    }

    void saveThirdUserId(String id) {
        mPrefs.edit().putString("third_user_id", id).apply();
    }

    public String getThirdUserId() {
        return mPrefs.getString("third_user_id", null);
    }
}
