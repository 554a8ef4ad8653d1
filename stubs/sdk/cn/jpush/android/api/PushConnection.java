/*
 * Stand-in for the component JPush's SDK starts itself with when the app's process starts: it
 * connects the JPushInterface stand-in once the app's main thread runs.
 */
package cn.jpush.android.api;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class PushConnection extends ContentProvider {

    @Override
    public boolean onCreate() {
        new Handler(Looper.getMainLooper()).post(() -> JPushInterface.connect(getContext()));
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
