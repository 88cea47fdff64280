/*
 * Fetches time-lapse data from the device for the album page. getTimeLapseDateInfo asks for the
 * dates of the current task. addCommandToTheQueue lines up per-day photo searches, which run
 * strictly one at a time. Each queued day first opens a search over that whole day
 * (runTheCommand). On success it fetches the results (searchPhotoFile), then closes the search,
 * drops the day from the queue and starts the new head. The head of the list is the command in
 * flight. Every completion path removes it and starts the next one, and the caller's callback gets
 * the command's own seq back.
 */
package com.android.bc.remoteConfig.Model;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.TimeLapsePhotoAlbumContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * TimeLapsePhotoAlbumModel: This class is to let the presenter get the
 * source data for the page; the source data comes from the sdk
 */
public class TimeLapsePhotoAlbumModel implements TimeLapsePhotoAlbumContract.Model {
    private static final String TAG = "TimeLapsePhotoAlbumModel";
    /**
     * mDevice / mChannel: Save the currentDevice / channel
     */
    private Device mDevice;
    private Channel mChannel;

    /**
     * mCurrentTimeLapseTaskData: the current task
     */
    private TimeLapseTaskData mCurrentTimeLapseTaskData;
    /**
     * Kept in a field so that removeAllCallback can unregister this exact delegate. The
     * file-search delegates are anonymous and are removed by command type instead.
     */
    private ICallbackDelegate mGetTimeLapseDateSearchCallback;
    /**
     * mRemoteFileInfoCommandLinkedList: This list is TimeLapseFileCommand list,
     * it will run the command from FirstIn First Out
     */
    private List<TimeLapseFileCommand> mRemoteFileInfoCommandLinkedList;

    /**
     * This constructor is to init all the data
     */
    public TimeLapsePhotoAlbumModel() {

        // The task is captured once here. Every later enqueue and date search uses this snapshot,
        // even if the channel's current task changes afterwards.
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mCurrentTimeLapseTaskData = mChannel.getCurrentTimeLapseTask();
        // Completion callbacks may remove entries from a different thread than the one that
        // enqueues. The synchronized wrapper keeps single add, remove and get calls consistent.
        mRemoteFileInfoCommandLinkedList = Collections.synchronizedList(new LinkedList<TimeLapseFileCommand>());
    }

    /**
     * getTimeLapseDateInfo: Search the date info of the current task
     *
     * @param m2PCallback the callback
     */
    @Override
    public void getTimeLapseDateInfo(final M2PCallback<TimeLapseTaskData> m2PCallback) {
        // The delegate is replaced on every call, so only the latest request can later be
        // unregistered through the field.
        mGetTimeLapseDateSearchCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object sdkParam, int seq) {
                Log.d(TAG, "successCallback: getTimeLapseDateInfo");
                if (null != m2PCallback) {
                    // Hands back the channel's current task at reply time rather than the cached
                    // snapshot, so the caller sees whatever the channel holds once the reply
                    // arrives.
                    m2PCallback.onSuccess(mChannel.getCurrentTimeLapseTask());
                }
            }

            @Override
            public void failCallback(Object sdkParam, int seq) {
                Log.d(TAG, "failCallback: getTimeLapseDateInfo");
                if (null != m2PCallback) {
                    m2PCallback.onFailed(seq);
                }
            }

            @Override
            public void timeoutCallback(Object sdkParam, int seq) {
                Log.d(TAG, "timeoutCallback: getTimeLapseDateInfo");
                if (null != m2PCallback) {
                    m2PCallback.onTimeout(seq);
                }
            }
        };
        // The request uses the task id, the property string and a video flag taken from the cached
        // task. onFail covers a command that could not be sent; the delegate covers replies from
        // the device.
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.timeLapseDateSearch(mCurrentTimeLapseTaskData.getId(),
                        mCurrentTimeLapseTaskData.getProperty(),
                        mCurrentTimeLapseTaskData.getType() == TimeLapseTaskData.VIDEO_TYPE);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E result, int seq) {
                Log.d(TAG, "onFail: getTimeLapseDateInfo");
                if (null != m2PCallback) {
                    m2PCallback.onFailed(seq);
                }
            }
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_DATE_SEARCH, mGetTimeLapseDateSearchCallback);

    }

    /**
     * getTimeLapseTaskData: Use for get the current task
     *
     * @return the current task
     */
    @Override
    public TimeLapseTaskData getTimeLapseTaskData() {
        // Reads the channel directly, so the result may differ from the snapshot taken in the
        // constructor.
        return mChannel.getCurrentTimeLapseTask();
    }

    /**
     * addCommandToTheQueue: Add the command and start the command FIFO(First
     * Input First Output)
     *
     * @param calendar
     * @param seq
     * @param m2PCallback
     */
    @Override
    public synchronized void addCommandToTheQueue(Calendar calendar, int seq, M2PCallback<Integer> m2PCallback) {
        // Type, id and property are copied from the cached task when the command is queued, so
        // each command keeps the values it was created with.
        boolean isVideo = mCurrentTimeLapseTaskData.getType() == TimeLapseTaskData.VIDEO_TYPE;
        String id = mCurrentTimeLapseTaskData.getId();
        String property = mCurrentTimeLapseTaskData.getProperty();

        TimeLapseFileCommand item = new TimeLapseFileCommand(isVideo, id, property, calendar, seq, m2PCallback);
        mRemoteFileInfoCommandLinkedList.add(item);

        // The command starts at once only if it is now the only entry, meaning nothing is running.
        // Example: with one day in flight the size becomes 2, so the new day waits. When the first
        // day finishes, its handler removes it and calls runTheCommand on the new head.
        if (1 == mRemoteFileInfoCommandLinkedList.size()) {
            runTheCommand(item);
        }
    }

    @Override
    public void removeAllCallback() {
        // The date-search delegate is removed by its stored reference. The open, once and MP4
        // search replies are removed by command type, because their delegates are not kept.
        UIHandler.getInstance().removeCallbackToAll(mGetTimeLapseDateSearchCallback);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_TIMELAPSE_MP4_SEARCH);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE);
    }

    /**
     * stopSearchFileInfNecessary: remove the queued commands of the given date
     * 
     * @param calendar
     */
    @Override
    public synchronized void stopSearchFileInfNecessary(Calendar calendar) {
        // Matches are gathered first and removed afterwards, because removing entries while the
        // for-each loop runs over the list would break the iteration.
        ArrayList<TimeLapseFileCommand> loadListWhichIsNotNecessaryTobeLoaded = new ArrayList<>();
        for (TimeLapseFileCommand item : mRemoteFileInfoCommandLinkedList) {
            // Calendar.equals needs the same millisecond time and the same calendar settings, so a
            // Calendar for the same day at another time does not match.
            // The head is in flight and is removed only by its own callbacks.
            if (item != mRemoteFileInfoCommandLinkedList.get(0) && item.getDate().equals(calendar)) {
                loadListWhichIsNotNecessaryTobeLoaded.add(item);
            }
        }
        // Only waiting commands are dropped, so the day in flight still finishes and starts the
        // next one.
        mRemoteFileInfoCommandLinkedList.removeAll(loadListWhichIsNotNecessaryTobeLoaded);
    }

    @Override
    public void setCurrentCalenderInfo(TimeLapseTaskData.CalenderInfo calenderInfo) {
        // Stored in the channel's shared data rather than in this model. The one-day detail model
        // reads the picked day back from there.
        mChannel.getTimeLapseData().setCurrentCalenderInfo(calenderInfo);
    }

    /**
     * closeSearch: close search
     */
    @Override
    public void closeSearch() {
        // Closes the search whose handle is held in the channel's shared time-lapse data. This is
        // the same handle that searchPhotoFile queries.
        mChannel.closeTimeLapsePhotoFileSearch(mChannel.getTimeLapseData().getSearchHandle());
    }

    /**
     * runTheCommand: run the command. A day corresponds to 2 commands:
     * 1.OpenSearch 2.GetFileInfo (sent if the open succeeds)
     *
     * @param timeLapseFileCommand command
     */
    private synchronized void runTheCommand(final TimeLapseFileCommand timeLapseFileCommand) {
        Log.d(TAG, "runTheCommand: id = " + timeLapseFileCommand.getIdentity() + " date = "
                + timeLapseFileCommand.getDate().getTime().toString());

        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Only the year, month and day of the stored Calendar are used. Its time of day is
                // replaced by the fixed range below.
                Calendar calendar = timeLapseFileCommand.mDate;

                int fromYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so March (value 2) is sent as 3.
                int fromMonth = calendar.get(Calendar.MONTH) + 1;
                int fromDay = calendar.get(Calendar.DATE);
                // The range runs from 00:00:00 to 23:59:59 on the same date, covering the whole
                // day.
                int fromHour = 0;
                int fromMinute = 0;
                int fromSecond = 0;

                int toYear = calendar.get(Calendar.YEAR);
                int toMonth = calendar.get(Calendar.MONTH) + 1;
                int toDay = calendar.get(Calendar.DATE);
                int toHour = 23;
                int toMinute = 59;
                int toSecond = 59;

                // The caller's seq is passed along with the open, so that a reply can be matched
                // to this day's request.
                return mChannel.openTimeLapsePhotoFileSearch(timeLapseFileCommand.mIdentity, fromYear, fromMonth,
                        fromDay, fromHour, fromMinute, fromSecond, toYear, toMonth, toDay, toHour, toMinute, toSecond,
                        timeLapseFileCommand.mSeq);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E result, int seq) {
                Log.d(TAG, "onFail: search open");
                // The open could not be sent. The day is dropped and the new head, if there is
                // one, is started so the queue keeps moving.
                mRemoteFileInfoCommandLinkedList.remove(timeLapseFileCommand);
                if (mRemoteFileInfoCommandLinkedList != null && mRemoteFileInfoCommandLinkedList.size() > 0) {
                    runTheCommand(mRemoteFileInfoCommandLinkedList.get(0));
                }
            }
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN, new ICallbackDelegate() {
            @Override
            public void successCallback(Object sdkParam, int seq) {
                Log.d(TAG, "successCallback: search open");
                // The second step runs only after the open succeeds. The command stays at the head
                // until searchPhotoFile finishes it.
                searchPhotoFile(timeLapseFileCommand);
            }

            @Override
            public void failCallback(Object sdkParam, int seq) {
                // A failed or timed-out open also drops the day and moves on to the next one.
                mRemoteFileInfoCommandLinkedList.remove(timeLapseFileCommand);
                if (mRemoteFileInfoCommandLinkedList != null && mRemoteFileInfoCommandLinkedList.size() > 0) {
                    runTheCommand(mRemoteFileInfoCommandLinkedList.get(0));
                }
                Log.d(TAG, "failCallback: search open");
            }

            @Override
            public void timeoutCallback(Object sdkParam, int seq) {
                mRemoteFileInfoCommandLinkedList.remove(timeLapseFileCommand);
                if (mRemoteFileInfoCommandLinkedList != null && mRemoteFileInfoCommandLinkedList.size() > 0) {
                    runTheCommand(mRemoteFileInfoCommandLinkedList.get(0));
                }
                Log.d(TAG, "timeoutCallback: search file");
            }
        });

    }

    /**
     * searchPhotoFile: send E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE for the opened
     * search, then close the search and run the next queued command
     *
     * @param timeLapseFileCommand
     */
    private void searchPhotoFile(final TimeLapseFileCommand timeLapseFileCommand) {
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Queries the search with the handle held in the channel's data, page argument 0
                // and the command's seq.
                return mChannel.TimeLapsePhotoFileSearch(timeLapseFileCommand.getIdentity(),
                        mChannel.getTimeLapseData().getSearchHandle(), 0, timeLapseFileCommand.mSeq);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E result, int seq) {
                Log.d(TAG, "getPhotoFileInfo onfail: ");
                // On each path, the search is closed, the day removed and the next one started,
                // all before the caller is told. So the next open is posted only after this day's
                // search has been closed.
                mChannel.closeTimeLapsePhotoFileSearch(mChannel.getTimeLapseData().getSearchHandle());
                mRemoteFileInfoCommandLinkedList.remove(timeLapseFileCommand);
                if (mRemoteFileInfoCommandLinkedList != null && mRemoteFileInfoCommandLinkedList.size() > 0) {
                    runTheCommand(mRemoteFileInfoCommandLinkedList.get(0));
                }
                if (timeLapseFileCommand.getCallback() != null) {
                    timeLapseFileCommand.getCallback().onFailed(seq);
                }

            }
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_ONCE, new ICallbackDelegate() {
            @Override
            public void successCallback(Object sdkParam, int seq) {
                Log.d(TAG, "getPhotoFileInfo successCallback: ");
                // Acts only when the reply carries data; the close, dequeue and notification below
                // all depend on this check.
                if (sdkParam != null) {
                    mChannel.closeTimeLapsePhotoFileSearch(mChannel.getTimeLapseData().getSearchHandle());
                    mRemoteFileInfoCommandLinkedList.remove(timeLapseFileCommand);
                    if (mRemoteFileInfoCommandLinkedList != null && mRemoteFileInfoCommandLinkedList.size() > 0) {
                        runTheCommand(mRemoteFileInfoCommandLinkedList.get(0));
                    }
                    if (timeLapseFileCommand.getCallback() != null) {
                        // Reports the command's own seq rather than the reply's seq, so the caller
                        // can tell which queued day finished.
                        timeLapseFileCommand.getCallback().onSuccess(timeLapseFileCommand.getSeq());
                    }

                }
            }

            @Override
            public void failCallback(Object sdkParam, int seq) {
                Log.d(TAG, "getPhotoFileInfo failCallback: ");
                mChannel.closeTimeLapsePhotoFileSearch(mChannel.getTimeLapseData().getSearchHandle());
                mRemoteFileInfoCommandLinkedList.remove(timeLapseFileCommand);
                if (mRemoteFileInfoCommandLinkedList != null && mRemoteFileInfoCommandLinkedList.size() > 0) {
                    runTheCommand(mRemoteFileInfoCommandLinkedList.get(0));
                }
                if (timeLapseFileCommand.getCallback() != null) {
                    timeLapseFileCommand.getCallback().onFailed(seq);
                }

            }

            @Override
            public void timeoutCallback(Object sdkParam, int seq) {
                Log.d(TAG, "getPhotoFileInfo timeoutCallback: ");
                mChannel.closeTimeLapsePhotoFileSearch(mChannel.getTimeLapseData().getSearchHandle());
                mRemoteFileInfoCommandLinkedList.remove(timeLapseFileCommand);
                if (mRemoteFileInfoCommandLinkedList != null && mRemoteFileInfoCommandLinkedList.size() > 0) {
                    runTheCommand(mRemoteFileInfoCommandLinkedList.get(0));
                }
                if (timeLapseFileCommand.getCallback() != null) {
                    timeLapseFileCommand.getCallback().onTimeout(seq);
                }

            }
        });
    }

    /**
     * the photo file command
     */
    public static class TimeLapseFileCommand {
        /**
         * The fields hold one queued day: the task's type, id and property, the Calendar of the
         * day, the caller's seq and the callback. runTheCommand reads mDate, mIdentity and mSeq
         * directly.
         */
        private boolean mIsVideo;
        private String mIdentity;
        private String mProperties;
        private Calendar mDate;
        private int mSeq;
        private M2PCallback<Integer> mCallback;

        public TimeLapseFileCommand(boolean isVideo, String identity, String properties, Calendar date, int seq,
                M2PCallback<Integer> m2PCallback) {
            mIsVideo = isVideo;
            mIdentity = identity;
            mProperties = properties;
            mDate = date;
            mSeq = seq;
            this.mCallback = m2PCallback;
        }

        public M2PCallback<Integer> getCallback() {
            return mCallback;
        }

        public boolean isVideo() {
            return mIsVideo;
        }

        public void setIsVideo(boolean isVideo) {
            this.mIsVideo = isVideo;
        }

        public String getIdentity() {
            return mIdentity;
        }

        public void setIdentity(String identity) {
            this.mIdentity = identity;
        }

        public String getProperties() {
            return mProperties;
        }

        public void setProperties(String properties) {
            this.mProperties = properties;
        }

        public Calendar getDate() {
            return mDate;
        }

        public void setDate(Calendar date) {
            this.mDate = date;
        }

        public int getSeq() {
            return mSeq;
        }

        public void setSeq(int seq) {
            mSeq = seq;
        }
    }
}
