/*
 * Helpers of the disk cache: reading the app version code that versions a cache, emptying a folder
 * tree, and closing streams while ignoring failures.
 */
package com.android.bc.global.cache.disklrucache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.Closeable;
import java.io.File;

/**
 * Helpers of the disk cache.
 */
public final class Util {
    private Util() {
    }

    /** The app's version code, which versions its disk caches; 1 when it can't be read. */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Empties dir depth first, so each subfolder is emptied before its own delete, because
     * File.delete fails on a folder that is not empty; dir itself is kept, delete failures are
     * ignored, and a null listing (dir missing or not a folder) does nothing.
     */
    static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    /**
     * Null is skipped and any exception from close is swallowed, so a caller can close a partly
     * filled array of streams after a failure.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
