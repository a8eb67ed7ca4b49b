/*
 * Queries the helper app's provider, whose authority is the configured package name plus ".auth",
 * and saves the first row's flags. The third user id is saved on every call: the row's id, or null
 * when there is no row or provider, or when the query fails before the id is read. That includes a
 * missing ComponentManager context.
 */
package com.wh.authsdk;

import android.database.Cursor;
import android.net.Uri;

/**
 * Keeps the user that the helper app has stored (columns id, verified, adult) as the third user.
 */
public class ThirdAuthHelper {

    public static void prepare() {
        Uri uri = Uri.parse("content://" + ConfigManager.get().getThirdPackageName() + ".auth/user");
        String id = null;

        try {
            Cursor c = ComponentManager.get().getContext().getContentResolver().query(uri, null, null, null, null);
            if(c != null && c.moveToFirst()) {
                id = c.getString(c.getColumnIndexOrThrow("id"));
                // Only a stored 1 counts as true.
                AuthInfo.save(id, c.getInt(c.getColumnIndexOrThrow("verified")) == 1, c.getInt(c.getColumnIndexOrThrow("adult")) == 1);
            }
            if(c != null) c.close();
        } catch (Exception e) {
            Logger.print("ThirdAuthHelper", e);
        }

        ConfigManager.get().saveThirdUserId(id);
    }
}
