/*
 * Keeps only session ids. Insert ignores the given values and takes the id from the uri's last
 * path segment, replacing any duplicate. Query and delete match that segment and ignore the
 * selection arguments, and update never changes a row.
 */
package com.aviary.android.feather.library.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the photo editor SDK's session store: one row per hi-res editing session, at
 * content://PACKAGE.FeatherContentProvider/sessions/SESSION_ID.
 */
public class FeatherContentProvider extends ContentProvider {

    private static final String TABLE = "sessions";
    private SQLiteOpenHelper helper;

    public static final class SessionsDbColumns {
        public static final String SESSION_ID = "session_id";

        public static Uri getContentUri(Context context, String sessionId) {
            return Uri.parse("content://" + context.getPackageName() + ".FeatherContentProvider/"
                    + TABLE + "/" + sessionId);
        }
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "feather_sessions.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + SessionsDbColumns.SESSION_ID + " TEXT PRIMARY KEY)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        row.put(SessionsDbColumns.SESSION_ID, uri.getLastPathSegment());
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, SessionsDbColumns.SESSION_ID + " = ?",
                new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, SessionsDbColumns.SESSION_ID + " = ?",
                new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
