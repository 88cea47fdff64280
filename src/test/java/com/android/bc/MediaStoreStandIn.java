package com.android.bc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.bc.global.GlobalApplication;

import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's media store (the host's part, absent under Robolectric): holds the pictures and videos
 * that the media scanner found (scan; typed by their names' extensions, as the scanner does), lists
 * those under the app's folder, newest first, with the file path as _id and a video's length as the
 * scanner reads it from the file (an MP4's movie header); a delete removes the files whose _id is given.
 */
public class MediaStoreStandIn extends ContentProvider {

    private final Map<File, Integer> mFiles = new HashMap<>();
    private final Map<File, Long> mDurations = new HashMap<>();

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
            mDurations.put(file, type.startsWith("video/") ? durationMs(file) : 0L);
        }
    }

    /** An MP4's length in ms from its movie header (moov/mvhd: time scale and duration); 0 if none. */
    static long durationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            for (long at = 0, end = in.length(); at + 8 <= end; ) {
                in.seek(at);
                long size = in.readInt() & 0xFFFFFFFFL;
                int box = in.readInt();
                if (box == 0x6D6F6F76) { // moov: look inside it
                    end = at + size;
                    at += 8;
                } else if (box == 0x6D766864) { // mvhd: version, flags, times, time scale, duration
                    boolean wide = in.readInt() >>> 24 == 1;
                    in.skipBytes(wide ? 16 : 8);
                    long scale = in.readInt() & 0xFFFFFFFFL;
                    long duration = wide ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return scale == 0 ? 0 : duration * 1000 / scale;
                } else {
                    at += size == 1 ? in.readLong() : size == 0 ? end - at : size;
                }
            }
        } catch (IOException e) {
            // not a file the scanner can read: no length
        }
        return 0;
    }

    /** The length of the video the media player is handed (a file the scanner found, else read from the file), else otherwise. */
    public synchronized int durationOf(DataSource source, int otherwise) {
        for (Map.Entry<File, Long> video : mDurations.entrySet()) {
            if (video.getValue() > 0 && DataSource.toDataSource(video.getKey().getPath()).equals(source)) {
                return video.getValue().intValue();
            }
        }
        // a file the scanner never saw (e.g. the app's cache): the player reads its movie header as a phone's does
        long own = durationMs(new File(String.valueOf(Uri.parse(ReflectionHelpers.<String>getField(source, "dataSource")).getPath())));
        return own > 0 ? (int) own : otherwise;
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
                    mDurations.get(file), type});
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (String path : selectionArgs == null ? new ArrayList<String>() : Arrays.asList(selectionArgs)) {
            mDurations.remove(new File(path));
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
