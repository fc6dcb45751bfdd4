/*
 * A content provider used only as a startup hook: when the system creates it, onCreate hands the
 * context to the native library. Every data operation returns null or zero, so it serves no data.
 */
package com.melteno.common.ndk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melteno.common.AppContext;

public class Initializer extends ContentProvider {
    public boolean onCreate() {
        final Context context = getContext();
        try {
            NativeLib.setContext(context);
        } catch (Throwable e) {
            AppContext.recordException(e);
        }
        return false;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
