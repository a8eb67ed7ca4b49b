/*
 * Builds a user's id and flags from, or writes them to, ConfigManager's preferences under the key
 * auth_info_ plus the id; save returns the values it wrote.
 */
package com.wh.authsdk;

import android.text.TextUtils;

// Kept in ConfigManager's preferences as bits: 1 verified, 2 adult.
public class AuthInfo {

    private final String mId;
    private final boolean mVerified;
    private final boolean mAdult;

    private AuthInfo(String id, boolean verified, boolean adult) {
        mId = id;
        mVerified = verified;
        mAdult = adult;
    }

    public static AuthInfo of(String id) {
        if(TextUtils.isEmpty(id)) return null;

        int bits = ConfigManager.get().mPrefs.getInt("auth_info_" + id, -1);
        // A saved value is always 0 to 3, so -1 comes back only for an id never saved; like an
        // empty id, that means no record, and the result is null.
        if(bits < 0) return null;

        // For example, bits 2 reads as adult but not verified, and 3 as both.
        return new AuthInfo(id, (bits & 1) != 0, (bits & 2) != 0);
    }

    static AuthInfo save(String id, boolean verified, boolean adult) {
        ConfigManager.get().mPrefs.edit().putInt("auth_info_" + id, (verified ? 1 : 0) | (adult ? 2 : 0)).apply();

        return new AuthInfo(id, verified, adult);
    }

    public String getId() {
        return mId;
    }

    public boolean isVerified() {
        return mVerified;
    }

    public boolean isAdult() {
        return mAdult;
    }
}
