/*
 * Stand-in for the launcher's pressure-menu content provider. The real provider belongs to the
 * launcher, another app that is not here; this one keeps the rows in one in-memory SQLite table so
 * that LauncherPressureManager can run in the tests and the example. It is compiled with the tests
 * only, never into the library.
 */
package com.obtatec.amisystem.pressure.sensor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class PressureSensorProvider extends ContentProvider {
    private static final String TABLE = "PressureSensor";

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + TABLE + " (packageName TEXT, uniqueKey TEXT, titleName TEXT,"
            + " titleNameType TEXT, iconName TEXT, iconNameType TEXT, intentType TEXT, intent TEXT,"
            + " position TEXT, version TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDatabase.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDatabase.insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // SQLite refuses an update with no values; the manager leaves that case to the provider.
        if (values == null || values.size() == 0) {
            return 0;
        }
        return mDatabase.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabase.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
