/* Stand-in for the third-party helper app's provider: it serves back the user inserted into it. */
package stub.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class HelperProvider extends ContentProvider {

    private ContentValues mUser;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "verified", "adult"});
        if(mUser != null) cursor.addRow(new Object[]{mUser.get("id"), mUser.get("verified"), mUser.get("adult")});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mUser = new ContentValues(values);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
