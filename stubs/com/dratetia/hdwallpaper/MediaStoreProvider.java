package com.dratetia.hdwallpaper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android media store, which Robolectric lacks: rows of (_id, _data) kept in memory. Tests
 * and runs register it under the authority "media"; the manifest never does. It answers the "_data=?" query
 * and takes inserts.
 */
public class MediaStoreProvider extends ContentProvider
{
    private final List<String> paths = new ArrayList<String>();

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder)
    {
        String[] columns = (projection != null) ? projection : new String[]{"_id", "_data"};
        MatrixCursor cursor = new MatrixCursor(columns);

        for (int i = 0; i < paths.size(); i++)
        {
            if ((selectionArgs == null) || paths.get(i).equals(selectionArgs[0]))
            {
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add("_id", i + 1);
                row.add("_data", paths.get(i));
            }
        }

        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values)
    {
        paths.add(values.getAsString("_data"));
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
