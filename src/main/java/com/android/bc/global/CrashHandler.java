/*
 * A lazily created singleton installs itself as the process-wide default handler in init and keeps
 * whatever handler was set before. When a thread dies from an uncaught exception, it first writes
 * the thread name and stack trace to a timestamped text file under the app's files directory. It
 * then passes the same thread and exception on, so the earlier handler still runs.
 */
package com.android.bc.global;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's handler of uncaught exceptions (GlobalApplication.initApplication): writes the crash's
 * stack trace to a file in the app's "crash" folder, then hands the crash to the handler that was
 * there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final String CRASH_FOLDER = "crash";

    private static CrashHandler sInstance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards repeated init calls; without this check the handler would store itself as the
        // previous handler and then keep calling itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        saveCrashInfo(thread, throwable);
        // With no earlier handler, the crash is only written to the file and nothing else is
        // called.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable throwable) {
        if (mContext == null) {
            return;
        }
        File folder = new File(mContext.getFilesDir(), CRASH_FOLDER);
        // Returns without writing if the folder is missing and cannot be created.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        // Names have one-second resolution, so two crashes in the same second share one file name,
        // and the later write replaces the earlier file.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(folder, "crash_" + time + ".txt")))) {
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (Exception e) {
            // Any failure while writing is logged and swallowed, so the previous handler is still
            // reached.
            Log.e(TAG, "(saveCrashInfo) --- " + e.getMessage());
        }
    }
}
