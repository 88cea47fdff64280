/*
 * Runs cover-image fetches for remote playback files one at a time. addCommand skips duplicates,
 * inserts the file in compareTo order and, when nothing is loading, starts the head of the queue;
 * the fetch's owner then calls finishCommandAndStartNextCommand, which removes the file, remembers
 * it on success and starts the next head or clears the loading flag. getInstance must run first,
 * because it creates the lists through init and creates a shared four-thread pool used by
 * runOnCoverThread.
 */
package com.android.bc.util;

import android.util.Log;

import com.android.bc.devicemanager.RemoteFileInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper for current App's picture process control.
 *
 * 
 */

public class PlaybackCoverHelper {
    private static String TAG = "PlaybackCoverHelper";
    private static PlaybackCoverHelper mHelper = null;  //单例保证执行线程唯一
    private List<RemoteFileInfo> mRemoteFileInfoLinkedList;  //待获取封面的文件队列
    private List<RemoteFileInfo> mHadFinishedLinkedList;  //已获取封面的文件集合
    private static ExecutorService mThreadExecutor;
    /**
     * Set true when addCommand starts the head and false when the queue drains, is cleared or init
     * resets the helper; while true, addCommand only queues.
     */
    private volatile boolean isLoading; //是否正在加载


    /**
     * init is called right after construction because the lists stay null until init assigns them.
     */
    public static PlaybackCoverHelper getInstance() {
        if (mHelper == null) {
            synchronized (PlaybackCoverHelper.class) {
                if (mHelper == null) {
                    mHelper = new PlaybackCoverHelper();
                    init();
                }
                // The pool is static and created once, after the helper, so runOnCoverThread fails
                // if getInstance was never called.
                if (mThreadExecutor == null) {
                    mThreadExecutor = Executors.newFixedThreadPool(4);
                }
            }
        }
        return mHelper;
    }

    //添加指令，回调函数
    public synchronized void addCommand(RemoteFileInfo remoteFileInfo) {
        // Three checks prevent repeats: the same file already pending, already given a cover, or
        // another pending file with the same cache file name.
        if (mRemoteFileInfoLinkedList.contains(remoteFileInfo)) {  //判断RemoteFileInfo文件是否在待获取封面队列中
            Log.d(TAG, "addCommand: contained in mRemoteFileInfoLinkedList = " + remoteFileInfo.getFileName());
            return;
        }
        if (mHadFinishedLinkedList.contains(remoteFileInfo)) {  //判断RemoteFileInfo文件是否已获取过封面
            Log.d(TAG, "addCommand: contained in mHadFinishedLinkedList");
            return;
        }
        for (int i = 0; i < mRemoteFileInfoLinkedList.size(); i++) { //判断RemoteFileInfo文件的缓存文件名是否在待获取封面队列中
            if (mRemoteFileInfoLinkedList.get(i).getCacheFileName().equals(remoteFileInfo.getCacheFileName())) {
                return;
            }
        }
        Log.d(TAG, "addCommand: filename = " + remoteFileInfo.getFileName());
        // The new file may not land at the head; when no fetch is running, it is the head that
        // starts, whichever file that is.
        addCommandAccordingToTime(remoteFileInfo);
        if (!getIsLoading()) {
            setIsLoading(true);
            if (mRemoteFileInfoLinkedList.get(0) != null) {
                mRemoteFileInfoLinkedList.get(0).getPlaybackPreviewImages();
                Log.d(TAG, "addCommand getPlaybackPreviewImages: filename = " + remoteFileInfo.getFileName());
            }
        }
    }

    private boolean getIsLoading() {
        return this.isLoading;
    }

    private void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
        Log.d(TAG, "setIsLoading: " + isLoading);
    }

    /**
     * @param info RemoteFileInfo Info
     *             按时间顺序插入待获取封面队列中对应的位置
     */
    private void addCommandAccordingToTime(RemoteFileInfo info) {
        // Inserts before the first element that compares greater, so equal files keep arrival
        // order; queue [A(1), B(3)] with new C(2) becomes [A, C, B].
        if (mRemoteFileInfoLinkedList != null) {
            for (int i = 0; i < mRemoteFileInfoLinkedList.size(); i++) {
                if (info.compareTo(mRemoteFileInfoLinkedList.get(i)) < 0) {
                    mRemoteFileInfoLinkedList.add(i, info);
                    return;
                }
            }
            mRemoteFileInfoLinkedList.add(info);
        }
    }

    /**
     * 结束当前指令，执行下一条指令
     *
     * @param isSuccess 是否获取到封面
     */
    public void finishCommandAndStartNextCommand(RemoteFileInfo remoteFileInfo, boolean isSuccess) {
        // A failed file is removed but not remembered, so a later addCommand can queue it again; a
        // successful one is kept in the finished list and skipped from then on.
        if (mRemoteFileInfoLinkedList != null) {
            if (mRemoteFileInfoLinkedList.contains(remoteFileInfo)) {
                boolean ret = mRemoteFileInfoLinkedList.remove(remoteFileInfo);
                Log.d(TAG, "finishCommandAndStartNextCommand: ret = " + ret);
            }
            if (isSuccess) {
                if (!mHadFinishedLinkedList.contains(remoteFileInfo)) {
                    mHadFinishedLinkedList.add(remoteFileInfo);
                }
            }
            if (mRemoteFileInfoLinkedList.size() > 0) {   //若待获取封面队列中有数据
                mRemoteFileInfoLinkedList.get(0).getPlaybackPreviewImages();
            } else if (mRemoteFileInfoLinkedList.size() == 0) {  //若待获取封面队列无数据
                setIsLoading(false);
            }
        }
    }

    /**
     * 从待获取封面队列中移除尚未开始的RemoteFileInfo
     *
     * @param remoteFileInfo RemoteFileInfo's Info
     */
    public void removeCommandWhichNotHappened(RemoteFileInfo remoteFileInfo) {
        // The head is excluded because its fetch is already running; it leaves the queue through
        // finishCommandAndStartNextCommand.
        if (mRemoteFileInfoLinkedList != null && !mRemoteFileInfoLinkedList.isEmpty() && !mRemoteFileInfoLinkedList.get(0).equals(remoteFileInfo) && mRemoteFileInfoLinkedList.contains(remoteFileInfo)) {   //待获取封面队列中存在该remoteFileInfo且不在队首
            boolean ret = mRemoteFileInfoLinkedList.remove(remoteFileInfo);
            Log.d(TAG, "removeCommandWhichNotHappened: mRemoteFileInfoLinkedList ret = " + ret);
        }
    }

    //清空回调和集合
    public void clearTheQueue() {
        // Callbacks are detached before the lists are emptied, since clearing loses the references
        // needed to detach them.
        removeAllCallback();
        if (mRemoteFileInfoLinkedList != null && mRemoteFileInfoLinkedList.size() > 0) {
            mRemoteFileInfoLinkedList.clear();
        }
        if (mHadFinishedLinkedList != null && mHadFinishedLinkedList.size() > 0) {
            mHadFinishedLinkedList.clear();
        }
        setIsLoading(false);
    }

    /**
     * Resets an existing helper: detaches callbacks from the old queue, then replaces both lists
     * with new synchronized lists and clears the loading flag. On the first call from getInstance
     * the lists are null, so no callbacks are touched.
     */
    public static void init() {
        if (mHelper != null) {
            mHelper.setIsLoading(false);
            mHelper.removeAllCallback();
            mHelper.mRemoteFileInfoLinkedList = Collections.synchronizedList(new LinkedList<RemoteFileInfo>());
            mHelper.mHadFinishedLinkedList = Collections.synchronizedList(new LinkedList<RemoteFileInfo>());
        }
    }

    //删除集合中的所有回调
    public void removeAllCallback() {
        // Only pending files have their callbacks removed; finished files are not touched.
        if (mRemoteFileInfoLinkedList != null) {
            for (RemoteFileInfo info : mRemoteFileInfoLinkedList) {
                info.removeCoverCallback();
            }
        }

    }

    //执行线程
    public void runOnCoverThread(Runnable runnable) {
        // Runs on the shared four-thread pool, so up to four submitted tasks run at once while
        // further ones wait.
        mThreadExecutor.execute(runnable);
    }

}
