/*
 * Content provider registered under the media authority whose queries return one DATA row per file
 * handed to holds, in the order given. Because query ignores projection, selection and sort order,
 * callers see exactly that list whatever they ask for, so the given order must already be newest
 * first. Every holds call builds and registers a fresh provider with its own list.
 */
package com.fm1031.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The host's part: the device's media store, whose image rows (DATA) are the given files, newest first. */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Insertion order here is the row order every query returns.
     */
    private final List<String> images = new ArrayList<>();

    /** Registers the store under the media authority, holding these files. */
    static void holds(File... files) {
        // The provider is created and attached to the authority before the paths are added; the
        // list is read on each query, so the later adds are still seen.
        MediaStoreProvider store = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
        for (File file : files) {
            store.images.add(file.getPath());
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // One column only, whatever projection was asked for.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String path : images) {
            cursor.addRow(new Object[]{path});
        }
        return cursor;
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
