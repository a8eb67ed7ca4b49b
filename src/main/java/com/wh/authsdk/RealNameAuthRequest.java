/*
 * Posts the entered name and ID number to /auth, and the answer goes through the inherited parse.
 */
package com.wh.authsdk;

import android.content.Context;

// The answer is the registered user's info, stored.
public class RealNameAuthRequest extends SyncAuthInfoRequest {

    private final String mName;
    private final String mIdCard;

    public RealNameAuthRequest(Context context, String name, String idCard) {
        super(context);

        mName = name;
        mIdCard = idCard;
    }

    @Override
    protected String getPath() {
        return "/auth";
    }

    @Override
    protected String getParams() throws Exception {
        // Replaces the default uid, so the stored user id is not sent with this call.
        return param("name", mName) + "&" + param("id_card", mIdCard);
    }
}
