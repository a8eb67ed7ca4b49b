/*
 * Fetches the stored user's info from /info, sent as uid by the default params, and saves the
 * returned id and flags through AuthInfo.save, whose object is the result.
 */
package com.wh.authsdk;

import android.content.Context;

import org.json.JSONObject;

// A user that the server doesn't know changes nothing.
public class SyncAuthInfoRequest extends AuthRequest {

    public SyncAuthInfoRequest(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "/info";
    }

    @Override
    protected Object parse(JSONObject data) throws Exception {
        if(data == null) return null;

        return AuthInfo.save(data.getString("id"), data.getBoolean("verified"), data.getBoolean("adult"));
    }
}
