/*
 * Each Cache is a short-lived builder: with() binds a Context, path() picks a folder, and every
 * operation opens or reuses that folder's DiskLruCache through the shared static map. Values sit
 * in entry slot 0. Every failure ends as false or null with a log line rather than an exception.
 */
package com.android.bc.global.cache;

import android.content.Context;
import android.util.Log;

import com.android.bc.global.cache.disklrucache.DiskLruCache;
import com.android.bc.global.cache.disklrucache.Util;
import com.android.bc.util.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Objects kept on disk by key (the playback search results and time-lapse tasks of
 * GlobalAppManager): Cache.with(context).path(folder).saveCache(key, object), getCache(key, type),
 * remove(key). Each folder is a DiskLruCache of Java-serialised objects, keyed by the MD5 of the
 * key.
 */
public class Cache {
    private static final String TAG = "Cache";
    /**
     * Size limit per folder: 50 * 1024 * 1024 = 52428800 bytes, passed to each DiskLruCache opened
     * here.
     */
    private static final long MAX_SIZE = 50 * 1024 * 1024;

    /**
     * Shared by all Cache objects, so one DiskLruCache is kept per folder path; access is guarded
     * by locking on the map itself.
     */
    private static final Map<String, DiskLruCache> sCaches = new HashMap<>();

    private final Context mContext;
    private String mPath;

    private Cache(Context context) {
        mContext = context;
    }

    public static Cache with(Context context) {
        return new Cache(context);
    }

    public Cache path(String path) {
        mPath = path;
        return this;
    }

    private DiskLruCache getDiskCache() throws IOException {
        // Without path(), the app's cache directory is used as the folder.
        String path = mPath != null ? mPath : mContext.getCacheDir().getPath();
        synchronized (sCaches) {
            DiskLruCache cache = sCaches.get(path);
            // A closed cache found in the map is replaced by a newly opened one. The open asks for
            // one value per entry, which is why only index 0 is ever read or written.
            if (cache == null || cache.isClosed()) {
                cache = DiskLruCache.open(new File(path), Util.getAppVersion(mContext), 1, MAX_SIZE);
                sCaches.put(path, cache);
            }
            return cache;
        }
    }

    private static String toDiskKey(String key) {
        return Utility.getMD5(key);
    }

    public boolean saveCache(String key, Serializable value) {
        if (key == null || value == null) {
            return false;
        }
        try {
            DiskLruCache cache = getDiskCache();
            DiskLruCache.Editor editor = cache.edit(toDiskKey(key));
            // edit returns null when the entry cannot be edited now, as while another edit of it
            // is open; the save then fails with false instead of waiting.
            if (editor == null) {
                return false;
            }
            try (OutputStream out = editor.newOutputStream(0);
                 ObjectOutputStream objectOut = new ObjectOutputStream(out)) {
                objectOut.writeObject(value);
            } catch (IOException e) {
                // A failed write aborts the edit so partial data is not kept, then rethrows to the
                // outer catch, which returns false.
                editor.abort();
                throw e;
            }
            editor.commit();
            // Flushing after commit writes the cache journal at once, so the entry is recorded
            // even if the process ends soon after.
            cache.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "(saveCache) --- " + e.getMessage());
            return false;
        }
    }

    public <T> T getCache(String key, Class<T> type) {
        if (key == null) {
            return null;
        }
        try {
            DiskLruCache.Snapshot snapshot = getDiskCache().get(toDiskKey(key));
            if (snapshot == null) {
                return null;
            }
            try (InputStream in = snapshot.getInputStream(0);
                 ObjectInputStream objectIn = new ObjectInputStream(in)) {
                Object value = objectIn.readObject();
                // A stored object of another type gives null rather than a ClassCastException; for
                // example, getCache(key, String.class) on a stored ArrayList returns null.
                return type.isInstance(value) ? type.cast(value) : null;
            }
        } catch (Exception e) {
            Log.e(TAG, "(getCache) --- " + e.getMessage());
            return null;
        }
    }

    public boolean remove(String key) {
        if (key == null) {
            return false;
        }
        try {
            // True only if an entry for the hashed key existed and was removed.
            return getDiskCache().remove(toDiskKey(key));
        } catch (IOException e) {
            Log.e(TAG, "(remove) --- " + e.getMessage());
            return false;
        }
    }
}
