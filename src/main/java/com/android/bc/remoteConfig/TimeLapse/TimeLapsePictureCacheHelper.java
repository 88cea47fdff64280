/*
 * Answers whether a picture file is present, and trims the time-lapse picture cache directory.
 * isHaveCache tests one path. deleteFileIfCacheOversize sums the sizes of the directory entries,
 * and when the sum is above 100 MB it deletes the least recently modified entries until the sum
 * fits.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.text.TextUtils;

import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The cache of downloaded time-lapse pictures (thumbnails and originals): whether a picture is
 * there, and trimming the cache, oldest files first, once it grows past its limit.
 */
public class TimeLapsePictureCacheHelper {

    /**
     * 100 MB.
     */
    private static final long MAX_CACHE_SIZE = 100L * 1024 * 1024;

    public static boolean isHaveCache(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A missing file, a directory or a zero-length file all count as no cache.
        return file.isFile() && file.length() > 0;
    }

    public static synchronized void deleteFileIfCacheOversize() {
        File dir = new File(GlobalAppManager.getInstance().getTimeLapsePictureCacheDir(GlobalApplication.getInstance()));
        File[] files = dir.listFiles();
        // listFiles gives null when the directory is missing or cannot be read, and then there is
        // nothing to trim.
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= MAX_CACHE_SIZE) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return Long.compare(o1.lastModified(), o2.lastModified());
            }
        });
        for (File file : files) {
            if (total <= MAX_CACHE_SIZE) {
                break;
            }
            long length = file.length();
            // The total drops only when a delete succeeds, so a file that will not delete is
            // skipped and the next-oldest one is tried. For example, 110 MB of 4 MB files goes
            // down to 98 MB after three deletes.
            if (file.delete()) {
                total -= length;
            }
        }
    }
}
