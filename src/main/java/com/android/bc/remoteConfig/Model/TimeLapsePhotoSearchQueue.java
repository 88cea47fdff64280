/*
 * Queues per-index photo searches for the current time-lapse calendar on a channel and runs them
 * one at a time. addCommand enqueues an index whose file entry has no identity yet, and starts it
 * when the queue was empty. Each command posts an async device search, and every outcome calls
 * doNext, which drops the head and starts the next queued index that still lacks an identity.
 * updateVisibleIndex keeps only the running head and re-enqueues the visible range, so searches
 * follow what the list shows.
 */
package com.android.bc.remoteConfig.Model;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class TimeLapsePhotoSearchQueue
{
    private static final String TAG = "TimeLapsePhotoSearchQueue";
    /**
     * File entries read by checkIsNeverSearch; an entry counts as searched once it has a non-empty
     * identity.
     */
    private ArrayList<FileInfo>                         mFileInfoList;
    /**
     * Pending searches in FIFO order; the head is the command in flight, so a size of one right
     * after an add means nothing was running.
     */
    private LinkedList<TimeLapsePhotoSearchQueueCommand> getFileInfoCommandList = new LinkedList<>();
    private int         mTotalSize;
    private Channel     mChannel;


    public TimeLapsePhotoSearchQueue(TimeLapseTaskData.CalenderInfo calenderInfo, Channel channel)
    {
        this.mFileInfoList = calenderInfo.getFileInfoList();
        this.mTotalSize = calenderInfo.getFileTotalSize();
        this.mChannel = channel;
    }

    /**
     * Enqueues a search unless fromIndex is negative, already has an identity, or is already
     * queued. For example, with an empty queue addCommand(3, cb) makes the size 1 and runs at
     * once, while a later addCommand(4, cb) waits behind it.
     */
    public void addCommand(int fromIndex, M2PCallback<Object> m2PCallback)
    {
        Log.d(TAG, "addCommand: index = " + fromIndex);

        if (fromIndex < 0 || !checkIsNeverSearch(fromIndex))
            return;

        // A second request for an index already in the queue is dropped, and its callback is never
        // invoked.
        for (TimeLapsePhotoSearchQueueCommand queuedCommand : getFileInfoCommandList)
        {
            if (queuedCommand.mFromIndex == fromIndex)
                return;
        }

        synchronized (this)
        {
            getFileInfoCommandList.add(new TimeLapsePhotoSearchQueueCommand(fromIndex, mChannel, m2PCallback));
            // Size one means the queue was empty, so no running command will call doNext; the new
            // command has to be started here.
            if (1 == getFileInfoCommandList.size())
            {
                //queue is empty, no command is running
                Log.d(TAG, "addCommand: not file and search index = " + fromIndex);

                getFileInfoCommandList.getFirst().runCommand();
            }
        }
    }

    /**
     * Called from every outcome of the running command. It removes the finished head, then starts
     * the new head or recurses to drop it. For example, [3,4,5] with 4 already filled runs 3, then
     * drops 4 and starts 5.
     */
    private void doNext()
    {
        if (getFileInfoCommandList.size() > 0)
        {
            synchronized (this)
            {
                getFileInfoCommandList.removeFirst();
            }
        }

        if (getFileInfoCommandList.size() > 0)
        {
            int fromIndex = getFileInfoCommandList.getFirst().mFromIndex;
            // Re-checked because the entry for this index may have gained an identity while the
            // command waited.
            if (checkIsNeverSearch(fromIndex))
            {
                getFileInfoCommandList.getFirst().runCommand();
                Log.d("hzq", "doNext: getFileInfoCommandList.size = " + getFileInfoCommandList.size() + " fromIndex = " + getFileInfoCommandList.getFirst().mFromIndex);

            }
            else
            {
                Log.d(TAG, "doNext: do next");
                doNext();
            }
        }
        else
        {
            Log.d(TAG, "doNext: search finish close");
        }
    }

    /**
     * True when the index is past the end of the list, the entry is null, or its identity is
     * empty, so indexes beyond the loaded list still count as not searched and get queued.
     */
    private boolean checkIsNeverSearch(int fromIndex)
    {
        return fromIndex >= mFileInfoList.size()
                || mFileInfoList.get(fromIndex) == null
                || TextUtils.isEmpty(mFileInfoList.get(fromIndex).getIdentity());

    }

    /**
     * Keeps the head because it may be in flight, and its completion's doNext removes whatever is
     * first; dropping it would make that call remove a newer command. Then it queues
     * firstVisibleItem..lastVisibleItem inclusive, e.g. 10..12 gives three addCommand calls, each
     * filtered as usual.
     */
    public void updateVisibleIndex(int firstVisibleItem, int lastVisibleItem, M2PCallback<Object> m2PCallback)
    {
        Iterator<TimeLapsePhotoSearchQueueCommand> iterator = getFileInfoCommandList.iterator();
        if (iterator.hasNext())
        {
            iterator.next();
        }
        synchronized (this)
        {
            while (iterator.hasNext())
            {
                iterator.next();
                iterator.remove();
            }
        }
        for (int index = firstVisibleItem; index <= lastVisibleItem; index++)
        {
            addCommand(index, m2PCallback);
        }
    }

    public LinkedList<TimeLapsePhotoSearchQueueCommand> getCommandList()
    {
        return getFileInfoCommandList;
    }

    /**
     * Only the total size is refreshed; the file list from construction is kept.
     */
    public void updateInfo(TimeLapseTaskData.CalenderInfo saveCalenderInfo)
    {
        mTotalSize = saveCalenderInfo.getFileTotalSize();
    }

    /**
     * One search request; as an inner class its callbacks can call the enclosing queue's doNext.
     */
    public class TimeLapsePhotoSearchQueueCommand
    {
        private static final String TAG = "TimeLapsePhotoSearchQueueCommand";
        private int mFromIndex;
        private Channel mChannel;
        private M2PCallback<Object> mCallback;

        public TimeLapsePhotoSearchQueueCommand(int fromIndex, Channel channel, M2PCallback<Object> m2PCallback)
        {
            this.mFromIndex = fromIndex;
            this.mChannel = channel;
            this.mCallback = m2PCallback;
        }

        /**
         * Every path, whether post failure, success, fail or timeout, calls doNext before the
         * caller's callback, so the queue advances even when mCallback is null.
         */
        public void runCommand()
        {
            mChannel.postAsync(new Device.DeviceCommand()
            {
                @Override
                public int sendCommand()
                {
                    // The calendar index is looked up when the command is sent, not when it was
                    // queued; indexOf gives -1 if the current calendar info is not in the task's
                    // list.
                    int calenderIndex = mChannel.getTimeLapseData().getCurrentTimeLapseTask().getCalenderInfoList().indexOf(mChannel.getTimeLapseData().getCurrentCalenderInfo());
                    return mChannel.TimeLapsePhotoFileSearch(mChannel.getTimeLapseData().getCurrentTimeLapseTask().getId(), mChannel.getTimeLapseData().getSearchHandle(), mFromIndex, calenderIndex);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E bc_device_state_e, int rep)
                {
                    Log.d(TAG, "getPhotoFileInfo onfail: ");
                    doNext();
                }
            }, BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE, new ICallbackDelegate()
            {
                @Override
                public void successCallback(final Object object, int rep)
                {
                    Log.d(TAG, "getPhotoFileInfo successCallback: hzq mFromIndex = " + mFromIndex);
                    doNext();
                    if (mCallback != null)
                        mCallback.onSuccess(object);
                }

                @Override
                public void failCallback(Object object, int rep)
                {
                    Log.d(TAG, "getPhotoFileInfo failCallback: ");
                    doNext();
                    if (mCallback != null)
                        mCallback.onFailed(rep);
                }

                @Override
                public void timeoutCallback(Object object, int rep)
                {
                    Log.d(TAG, "getPhotoFileInfo timeoutCallback: ");
                    doNext();
                    if (mCallback != null)
                        mCallback.onTimeout(rep);
                }
            });

        }
    }
}
