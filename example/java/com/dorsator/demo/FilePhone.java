package com.dorsator.demo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media store for the example and the tests, under Robolectric: files added here get
 * an id, and a query for a picked image's URI (the media store's, a media document's or a plain
 * content URI of this provider) answers its path in the "_data" column, as a picker's provider does.
 */
public class FilePhone extends ContentProvider {
    /** A plain content authority, answering content://AUTHORITY/<id>. */
    public static final String AUTHORITY = "com.dorsator.demo.files";

    private static final List<String> paths = new ArrayList<String>();

    /** Registers the providers with this run's content resolver (needed once per run or test). */
    public static void install() {
        Robolectric.buildContentProvider(FilePhone.class).create(MediaStore.AUTHORITY);
        Robolectric.buildContentProvider(FilePhone.class).create(AUTHORITY);
    }

    /** Adds the file to the media store; returns its media-store image URI. */
    public static synchronized String add(String path) {
        paths.add(path);
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(paths.size())).toString();
    }

    /** Writes a small image file with this name in the app's cache, installs the providers and adds it. */
    public static String makeImage(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3, 4});
        } finally {
            out.close();
        }
        install();
        return add(file.getPath());
    }

    /** The media-document URI of the same image, as the document picker answers. */
    public static String documentUri(String mediaUri) {
        return "content://com.android.providers.media.documents/document/image%3A" + Uri.parse(mediaUri).getLastPathSegment();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String id = "_id=?".equals(selection) ? selectionArgs[0] : uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        int i = id == null || !id.matches("\\d+") ? 0 : Integer.parseInt(id);
        if (i >= 1 && i <= paths.size()) {
            cursor.addRow(new Object[]{paths.get(i - 1)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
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
