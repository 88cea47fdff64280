package com.android.bc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.bc.global.GlobalApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's media store (the host's part, absent under Robolectric): lists the photos (.jpg) and
 * videos (.mp4) found under the app's folder, newest first, with the file path as _id; a delete
 * removes the files whose _id is given.
 */
public class MediaStoreStandIn extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private static List<File> files(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    files(child, out);
                } else if (child.getName().endsWith(".jpg") || child.getName().endsWith(".mp4")) {
                    out.add(child);
                }
            }
        }
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns._ID, "duration", MediaStore.Files.FileColumns.MEDIA_TYPE});
        List<File> found = files(new File(GlobalApplication.getInstance().getAppSdcardPath()), new ArrayList<>());
        found.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : found) {
            // A third argument asks for one path only (AlbumUtil.getImageAndVideoByPath).
            if (selectionArgs != null && selectionArgs.length == 3 && !selectionArgs[2].equals(file.getPath())) {
                continue;
            }
            boolean video = file.getName().endsWith(".mp4");
            cursor.addRow(new Object[]{file.getPath(), file.getName(), file.lastModified() / 1000, file.getPath(),
                    video ? 1000 : 0, video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE});
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (String path : selectionArgs == null ? new ArrayList<String>() : Arrays.asList(selectionArgs)) {
            if (new File(path).delete()) {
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
