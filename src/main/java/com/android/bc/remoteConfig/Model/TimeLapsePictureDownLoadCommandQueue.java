/*
 * Serialises picture downloads so that one command runs at a time. A command is queued only when
 * it has a FileInfo, a cache path and a cache file that is missing or empty. It starts at once if
 * it is the only entry, and each of its outcomes calls doNext, which removes a finished head and
 * starts the new one. removeCommand and clearTheQueue leave the head in place because it may be
 * running and doNext expects to remove it.
 */
package com.android.bc.remoteConfig.Model;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.remoteConfig.aidl.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TimeLapsePictureDownLoadCommandQueue
{
    /**
     * Synchronized wrapper, so each single add, size, get or remove call is locked on its own.
     */
    private List<TimeLapsePictureDownLoadCommand> mCommandQueue;
    private static final String TAG = "TimeLapsePictureDownLoadCommandQueue";

    public TimeLapsePictureDownLoadCommandQueue()
    {
        this.mCommandQueue = Collections.synchronizedList(new LinkedList<TimeLapsePictureDownLoadCommand>());
    }

    /**
     * Returns a new, empty queue on each call, so callers share state only by keeping the returned
     * object.
     */
    public static TimeLapsePictureDownLoadCommandQueue getInstance()
    {
        return new TimeLapsePictureDownLoadCommandQueue();
    }

    /**
     * Drops a command whose cache file already holds data, e.g. a file with 5 available bytes
     * makes isFileEmpty false, and no callback fires. A missing file counts as empty and is
     * queued.
     */
    public void addCommandToTheQueue(TimeLapsePictureDownLoadCommand command)
    {
        if (command.getFileInfo() == null
                || TextUtils.isEmpty(command.getFileInfo().getPictureCacheFilePath(command.isThumbnail()))
                || !isFileEmpty(command.getFileInfo().getPictureCacheFilePath(command.isThumbnail())))
        {
            Log.d(TAG, "addCommandToTheQueue: failed "
                    + " seq =" + command.getHolderSeq());
            return;
        }

        mCommandQueue.add(command);

        Log.d(TAG, "addCommandToTheQueue: " + command.getFileInfo().getIdentity(command.isThumbnail())
                + " queue size = " + mCommandQueue.size());
        // Size one after the add means the queue was empty, so no running command will call doNext
        // to start this one.
        if (1 == mCommandQueue.size())
        {
            //queue is empty, no command is running
            runTheCommand(command);
        }
    }

    /**
     * Returns true for a missing file, for zero available bytes, or when opening or reading
     * throws; only available() > 0 yields false.
     */
    private static boolean isFileEmpty(String cacheFilePath)
    {
        boolean result = true;
        try
        {
            File file = new File(cacheFilePath);
            if (file.exists())
            {
                try (FileInputStream inputStream = new FileInputStream(file))
                {
                    long count = inputStream.available();
                    Log.d(TAG, "isFileEmpty: size = " + file);
                    if (count > 0){
                        result = false;
                    }
                }

            }
            else
            {
                Log.d(TAG, "isFileEmpty: ");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes each queued command after the head whose FileInfo equals the given one. Queued
     * commands have a non-null FileInfo because addCommandToTheQueue rejects null.
     */
    public void removeCommand(FileInfo fileInfo)
    {
        Iterator<TimeLapsePictureDownLoadCommand> iterator = mCommandQueue.iterator();
        if (iterator.hasNext())
        {
            iterator.next();
            //do not remove the head of the queue
        }
        while (iterator.hasNext())
        {
            TimeLapsePictureDownLoadCommand dataQueueCommand = iterator.next();
            if (dataQueueCommand.getFileInfo().equals(fileInfo))
            {
                iterator.remove();
                Log.d(TAG, "removeCommand: ");
            }
        }
    }

    /**
     * Same head-keeping rule as removeCommand: [A,B,C] becomes [A], and A's completion then leaves
     * the queue empty.
     */
    public void clearTheQueue()
    {
        Iterator<TimeLapsePictureDownLoadCommand> iterator = mCommandQueue.iterator();
        if (iterator.hasNext())
        {
            iterator.next();
        }

        while (iterator.hasNext())
        {
            iterator.next();
            iterator.remove();
        }
    }

    private void runTheCommand(TimeLapsePictureDownLoadCommand command)
    {
        command.downLoadImageAndShow(new M2PCallback<Object>()
        {
            @Override
            public void onSuccess(Object o)
            {
                Log.d(TAG, "onSuccess: do next");
                doNext();
            }

            @Override
            public void onFailed(int i)
            {
                Log.d(TAG, "onFailed: do next");
                doNext();
            }

            @Override
            public void onTimeout(int i)
            {
                Log.d(TAG, "onTimeout: do next");
                doNext();
            }
        });
    }

    /**
     * The head is removed only if it has finished. For example, an extra callback arriving after
     * the next command has started finds an unfinished head and does nothing.
     */
    private void doNext()
    {
        if (mCommandQueue.size() <= 0)
            return;
        if (!mCommandQueue.get(0).isFinish())
            return;
        mCommandQueue.remove(0);
        if (mCommandQueue.size() <= 0)
            return;
        Log.d(TAG, "doNext: ");
        runTheCommand(mCommandQueue.get(0));
    }

    public int getQueueSize()
    {
        return mCommandQueue.size();
    }
}
