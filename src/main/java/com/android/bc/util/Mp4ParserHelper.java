/*
 * Merges several video files into one output through a native call run on a background thread,
 * then reports the result to a callback. A lazily created singleton starts one AsyncTask per
 * request; the task pads the requested duration, converts it to a frame count, calls the native
 * merge, records an analytics event and invokes the callback unless the task was cancelled.
 */
package com.android.bc.util;

import android.os.AsyncTask;
import android.util.Log;

import com.android.bc.api.JniAPI;
import com.android.bc.global.GlobalApplication;

import java.util.ArrayList;

public class Mp4ParserHelper {

    private static final String PREFIX_AUDIO_HANDLER = "soun";
    private static final String PREFIX_VIDEO_HANDLER = "vide";
    private static final String TAG = "Mp4ParserHelper";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile Mp4ParserHelper instance;

    public static Mp4ParserHelper getInstance() {
        if (instance == null) {
            synchronized (Mp4ParserHelper.class) {
                if (instance == null) {
                    instance = new Mp4ParserHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Merge videos in the background, the callback is notified when the merge ends
     *
     * @param inputVideos input video
     * @param outputPath output video
     */
    public void mergeVideosInBackground(ArrayList<String> inputVideos, String outputPath, int durationSeconds, int frameRate, Mp4ParserHelperCallback callback) {
        // Each request gets its own task; AsyncTask.execute runs tasks one at a time on a shared
        // background thread, so concurrent merges wait in line.
        Mp4MergeAsyncTask asyncTask = new Mp4MergeAsyncTask(inputVideos, outputPath, durationSeconds, frameRate, callback);
        asyncTask.execute();
    }

    public static class Mp4MergeAsyncTask extends AsyncTask<Void, Void, Void> {

        String mOutputPath;
        int mDuration;
        Mp4ParserHelperCallback mCallback;
        ArrayList<String> mInputVideos;
        int frameRate;

        public Mp4MergeAsyncTask(ArrayList<String> inputVideos, String outputPath, int durationSeconds, int frameRate, Mp4ParserHelperCallback callback) {
            mCallback = callback;
            mInputVideos = inputVideos;
            mOutputPath = outputPath;
            //Pad the duration by one second per input video plus one extra second
            mDuration = durationSeconds + inputVideos.size() + 1;
            this.frameRate = frameRate;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String[] fileArray = new String[mInputVideos.size()];
            Log.d(TAG, "doInBackground: merge start duration = " + mDuration + " savePath = " + mOutputPath);
            // The last argument is a frame count: with durationSeconds 10 and three inputs
            // mDuration is 10 + 3 + 1 = 14, and at 25 frames per second 14 * 25 = 350 frames.
            boolean isSuccess = JniAPI.nativeMp4Merge(mInputVideos.toArray(fileArray), mInputVideos.size(), mOutputPath, frameRate, mDuration * frameRate);
            // The callback runs on the background thread, not the UI thread, and is skipped
            // entirely when the task was cancelled.
            if (mCallback != null && !isCancelled()) {
                if (isSuccess) {
                    GlobalApplication.getInstance().reportEvent("Timelapse", "videoMergeSuccess", null);
                    Log.d(TAG, "doInBackground: merge success");
                    mCallback.onMergeFinish();
                } else {
                    GlobalApplication.getInstance().reportEvent("Timelapse", "videoMergeFailed", null);
                    Log.d(TAG, "doInBackground: merge failed");
                    mCallback.onMergeFailed();
                }
            }
            // Dropped after one use so the task no longer holds the caller's callback.
            mCallback = null;
            return null;
        }
    }

    /**
     * Both methods are invoked from the AsyncTask's background thread.
     */
    public interface Mp4ParserHelperCallback {
        void onMergeFinish();
        void onMergeFailed();
    }
}
