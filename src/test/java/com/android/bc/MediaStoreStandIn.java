package com.android.bc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.bc.global.GlobalApplication;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's media store (the host's part, absent under Robolectric): holds the pictures and videos
 * that the media scanner found (scan; typed by their names' extensions, as the scanner does), lists
 * those under the app's folder, newest first, with the file path as _id; a delete removes the files
 * whose _id is given.
 */
public class MediaStoreStandIn extends ContentProvider {

    private final Map<File, Integer> mFiles = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The media scanner's part: the pictures and videos at file, or under it for a folder. */
    public synchronized void scan(File file) {
        File[] children = file.listFiles();
        String type = String.valueOf(URLConnection.guessContentTypeFromName(file.getName()));
        if (children != null) {
            for (File child : children) {
                scan(child);
            }
        } else if (type.startsWith("image/") || type.startsWith("video/")) {
            mFiles.put(file, type.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns._ID, "duration", MediaStore.Files.FileColumns.MEDIA_TYPE});
        List<File> found = new ArrayList<>();
        for (File file : mFiles.keySet()) {
            if (file.getPath().contains(GlobalApplication.getInstance().getAppSdcardPath())) {
                found.add(file);
            }
        }
        found.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : found) {
            // A third argument asks for one path only (AlbumUtil.getImageAndVideoByPath).
            if (selectionArgs != null && selectionArgs.length == 3 && !selectionArgs[2].equals(file.getPath())) {
                continue;
            }
            int type = mFiles.get(file);
            cursor.addRow(new Object[]{file.getPath(), file.getName(), file.lastModified() / 1000, file.getPath(),
                    type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? 1000 : 0, type});
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (String path : selectionArgs == null ? new ArrayList<String>() : Arrays.asList(selectionArgs)) {
            if (mFiles.remove(new File(path)) != null && new File(path).delete()) {
                count++;
            }
        }
        return count;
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
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
