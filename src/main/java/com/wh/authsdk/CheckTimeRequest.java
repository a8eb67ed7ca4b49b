/*
 * Asks /time for the stored user's remaining play time and wraps data.remain in a RemainTime; a
 * missing data or remain throws in parse, which execute reports as the network error.
 */
package com.wh.authsdk;

import android.content.Context;

import org.json.JSONObject;

public class CheckTimeRequest extends AuthRequest {

    public CheckTimeRequest(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "/time";
    }

    @Override
    protected Object parse(JSONObject data) throws Exception {
        return new RemainTime(data.getLong("remain"));
    }
}
