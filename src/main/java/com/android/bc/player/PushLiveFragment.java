/*
 * Shows live video from the alarm channels of one device in a grid of at most 16 player cells,
 * with capture, record and open-in-full-player buttons. The device and channels come from the
 * DEVICE_ID and ALARM_CHANNELS_IDS arguments. initView resolves the device and channels, sizes the
 * grid and builds a BCPlayerController. That controller pulls frames, cell states and labels from
 * PlayerControllerDataSource and reports taps to PlayerControllerDelegate. Lifecycle hooks call
 * onForeground and onBackground, which add or remove the channel and device observers and open or
 * close streams through the device's post queue. Observer callbacks post Runnables through
 * mUIHandler, and these refresh the cell at the channel's index in mSelChannelList, so that list's
 * order is also the cell order.
 */
package com.android.bc.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.album.PictureViewerFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.bcplayer.BCPlayerDataSource;
import com.android.bc.bcplayer.IBCPlayerDelegate;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCToast;
import com.android.bc.database.DBManager;
import com.android.bc.deviceconfig.ShareVideoFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.SoundPlayManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * push notification
 */

public class PushLiveFragment extends BCFragment {
    /**
     * Bundle key for an int array of channel indexes; each index is resolved on the device with
     * getChannelAtIndexUnsorted, in the order given.
     */
    public static final String ALARM_CHANNELS_IDS = "ALARM_CHANNELS_IDS";
    /**
     * The observers are created once and reused, so onBackground removes exactly the same
     * instances that onForeground added.
     */
    private PreviewObserver mPreviewObserver = new PreviewObserver();
    private PlayerDeviceObserver mDeviceObserver = new PlayerDeviceObserver();

    private BCPlayerController mPlayerController;

    private TextView mChannelName;

    private ImageView mCaptureBtn;
    private ImageView mRecBtn;
    private BCLoadButton mMoreBtn;

    private ICallbackDelegate mRecordCallbackDelegate;

    private BCCaptureController mCaptureController;

    private Device mSelDevice = null;
    /**
     * Channels shown in the grid: cell i displays element i. Every index lookup from the player
     * controller goes through getChannelAtIndex on this list.
     */
    private List<Channel> mSelChannelList = new ArrayList<>();

    /**
     * Chosen in initView from the channel count; its count field tells the player controller how
     * many cells to draw.
     */
    private PLAYER_DEF.SCREEN_MODE mScreenMode = PLAYER_DEF.SCREEN_MODE.ONE;

    /**
     * Set by onForeground and cleared by onBackground. The delayed open in onForeground checks it,
     * so a fragment that leaves the foreground within 600 ms opens nothing.
     */
    private boolean mIsForeground = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must run before setListeners, because setListeners attaches click listeners to
        // the button fields that initView looks up.
        initView();
        setListeners();
    }

    /**
     * Stops every stream and unregisters the observers. With no device, nothing was registered, so
     * the method only clears the flag.
     */
    protected void onBackground() {
        mIsForeground = false;
        if (mSelDevice == null) {
            return;
        }
        // The close is queued through the device before the observers are removed; the channel
        // list itself is kept for the next onForeground.
        closeCurrentChannel();
        mSelDevice.deleteObserver(mDeviceObserver);
        for (Channel channel : mSelChannelList) {
            channel.deleteObserver(mPreviewObserver);
        }
    }

    public List<Channel> getChannels() {
        return mSelChannelList;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible only counts while the fragment is resumed; a hidden fragment that is
        // not resumed waits for onResume to come to the foreground.
        if (!hidden && isResumed()) {
            onForeground();
        }
        if (hidden) {
            onBackground();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The foreground step is skipped while this fragment or its parent is hidden, so a hidden
        // fragment opens no streams. onHiddenChanged handles the later show.
        if (!isHidden()
                && (getParentFragment() == null
                || !getParentFragment().isHidden())) {
            onForeground();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same visibility test as onResume, so only a fragment that came to the
        // foreground on resume is sent to the background here.
        if (!isHidden()
                && (getParentFragment() == null
                || !getParentFragment().isHidden())) {
            onBackground();
        }
    }

    protected void onForeground() {
        Log.d(getClass().getName(), "fortest (onForeground) --- ");
        // With no device, no observer is registered and mIsForeground stays false.
        if (mSelDevice == null) {
            return;
        }
        mIsForeground = true;
        // Observers are registered before any stream opens, so status and frame changes caused by
        // the open reach the cells.
        mSelDevice.addObserver(mDeviceObserver);
        for (Channel channel : mSelChannelList) {
            channel.addObserver(mPreviewObserver);
        }

        // open the channels after a short delay
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again when the task runs: an onBackground within the 600 ms clears the
                // flag, and this open is then skipped.
                if (mIsForeground) {
                    openAllChannel();
                }
            }
        }, 600);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The grid container, channel name label and buttons come from this layout; initView reads
        // them after onActivityCreated.
        return inflater.inflate(R.layout.push_live_fragment, container, false);
    }

    protected void initView() {
        final View view = getView();
        //init every data
        if (getArguments() != null) {
            // A missing or negative DEVICE_ID leaves mSelDevice null, and then no channels are
            // added and the grid starts in ONE mode.
            int deviceID = getArguments().getInt("DEVICE_ID", -1);
            if (deviceID >= 0) {
                mSelDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceID);
            }
            int[] channelIDs = getArguments().getIntArray(ALARM_CHANNELS_IDS);
            if (mSelDevice != null && channelIDs != null) {
                // IDs are taken in order until the first one that is not below the device's
                // channel count; that ID and all IDs after it are dropped. Example: a device with
                // 4 channels and IDs {1, 3, 5, 2} keeps channels 1 and 3; channel 2 is lost
                // because it comes after 5.
                for (int i = 0; i < channelIDs.length; i++) {
                    int channelID = channelIDs[i];
                    if (channelID < mSelDevice.getChannelCount()){
                        mSelChannelList.add(mSelDevice.getChannelAtIndexUnsorted(channelID));
                    }
                    else {
                        break;
                    }
                }
            }



            if (mSelChannelList == null) {
                Log.d(getClass().getName(), "fortest (initView) --- null == mSelChannelList");
                mSelChannelList = new ArrayList<>();
            }
            // Keeps at most 16 channels, the size of the largest grid, by trimming from the end.
            // Example: 18 selected channels leave the first 16, in argument order.
            if (mSelChannelList != null && mSelChannelList.size() > 16) {
                while (mSelChannelList.size() > 16) {
                    mSelChannelList.remove(mSelChannelList.size() - 1);
                }
            }
        }

        // Picks the smallest grid that holds every channel: 0 or 1 channel gives ONE, 2 to 4 give
        // FOUR, 5 to 9 give NINE, and 10 to 16 give SIXTEEN. Example: 6 channels give NINE, which
        // leaves three empty cells.
        int channelSize = mSelChannelList.size();
        // init player cell screen mode
        if (channelSize > 9) {
            mScreenMode = PLAYER_DEF.SCREEN_MODE.SIXTEEN;
        } else if (channelSize > 4) {
            mScreenMode = PLAYER_DEF.SCREEN_MODE.NINE;
        } else if (channelSize > 1) {
            mScreenMode = PLAYER_DEF.SCREEN_MODE.FOUR;
        } else {
            mScreenMode = PLAYER_DEF.SCREEN_MODE.ONE;
        }
        final View playerContainer = view.findViewById(R.id.player_cells_container);
        ViewTreeObserver observer = view.getViewTreeObserver();
        // Once the container has a measured width, it gets a 16:9 height, and the listener then
        // removes itself; passes with width 0 are ignored and it waits. Example: width 1080 gives
        // height 1080 * 9 / 16 = 607 with integer division.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = playerContainer.getMeasuredWidth();
                if(width > 0) {
                    int height = (width * 9 / 16);
                    ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
                    params.height = height;
                    playerContainer.setLayoutParams(params);
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // The screen mode must be set before reloadPlayerViews so the views are built for the
        // right cell count. updateAllCells then pulls every cell's state from the data source.
        mPlayerController = new BCPlayerController(view,new PlayerControllerDataSource(),new PlayerControllerDelegate());
        mPlayerController.setPlayerDelegate(new PlayerControllerDelegate());
        mPlayerController.setScreenMode(mScreenMode);
        mPlayerController.reloadPlayerViews();
        mPlayerController.updateAllCells();

        // These fields must be set before setListeners runs, or its setOnClickListener calls would
        // hit null.
        mCaptureBtn = (ImageView) view.findViewById(R.id.capture_btn);
        mRecBtn = (ImageView) view.findViewById(R.id.rec_btn);
        mMoreBtn = (BCLoadButton) view.findViewById(R.id.more_btn);
        mChannelName = (TextView) view.findViewById(R.id.channel_name);


        // The name label starts on the first channel. No old channel is passed, so no recording is
        // stopped.
        if (mSelChannelList != null && mSelChannelList.size() != 0) {
            onSelChannelChanged(null, mSelChannelList.get(0));
        }
    }

    /**
     * Runs when the selected cell moves. A live recording on the channel being left is stopped,
     * and the name label follows the new channel. Either argument may be null, for example when an
     * empty cell is involved.
     */
    private void onSelChannelChanged(Channel oldChan, Channel newChannel) {

        if (oldChan != null) {
            if (oldChan.getIsLiveRecord()) {
                stopRecordAction(oldChan);
            }
        }

        if (newChannel != null){
            mChannelName.setText(newChannel.getChannelName());
        }
    }


    private void setListeners() {


        // The cancel button closes the screen through onBackPressed, which finishes the host
        // activity.
        View moreBtn = getView().findViewById(R.id.cancel_btn);

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        mCaptureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnCaptureClicked();
            }
        });

        mRecBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordClick();
            }
        });

        // The delegate is built once and kept in a field, so removeCallbacks in onDestroy
        // unregisters the same instance that is registered below.
        if (mRecordCallbackDelegate == null) {
            mRecordCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int arg) {
                    // callbackObj is taken as the recorded file's path string. If a cell is
                    // selected, the path is stored in the database under that channel's device
                    // model name; then the record popup shows it and the file system is told about
                    // the new file.
                    Channel channel = getCurrentChannel();
                    if (channel != null) {
                        DBManager.getInstance().addFileInfoByTypeAndPath(channel.getDevice()
                                .getModelNameForWebUrl(), (String)callbackObj);
                    }

                    // The popup sits 10 dp from the left edge and 250 dp above the bottom of the
                    // screen; a capture uses the same position.
                    showCaptureOrRecordPopup(Utility.dip2px(10), GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(250), true, (String) callbackObj);

                    Utility.notifyFileSysUpdate(getContext(), (String)callbackObj);
                }

                @Override
                public void failCallback(Object callbackObj, int arg) {

                }

                @Override
                public void timeoutCallback(Object callbackObj, int arg) {

                }
            };
        }
        // Registered on the shared UIHandler for record-info commands; it stays active until
        // onDestroy removes it.
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_RECORD_INFO, mRecordCallbackDelegate);

        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the selected channel to the host's full player and finishes this activity.
                // A host that is not a BaseActivity only gets a log entry, and the screen stays
                // open.
                FragmentActivity activity = getActivity();

                if (activity != null && activity instanceof BaseActivity) {

                    ((BaseActivity) activity).gotoPlayerActivity(getCurrentChannel());
                    activity.finish();

                } else {
                    Log.e(getClass().getName(), "(onClick) --- activity is null");
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // backToLastFragment finishes the activity before the base class handles the back press.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void backToLastFragment() {

        // Only battery-powered devices are closed when leaving; other devices are left open.
        if (mSelDevice != null && mSelDevice.isBatteryDevice()) {
            mSelDevice.closeDeviceAsync();
        }
        FragmentActivity mFragmentActivity = getActivity();
        if (mFragmentActivity != null) {
            mFragmentActivity.finish();
        }


    }

    private void removeCallbacks() {
        // Must pass the same delegate instance that setListeners registered for
        // E_BC_CMD_RECORD_INFO.
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_RECORD_INFO, mRecordCallbackDelegate);
    }

    @Override
    public void onDestroy() {
        // Unregisters the record callback before the base class tears down, pairing the
        // registration made in setListeners.
        removeCallbacks();
        super.onDestroy();
    }


    /**
     * Works like openAllChannel, except that channels already open or opening are left alone, so
     * repeated calls do not restart healthy streams. It needs a non-null mSelDevice.
     */
    public void makeSureChannelsOpen() {
        mSelDevice.openDeviceAsync();
        mSelDevice.post(new Runnable() {
            @Override
            public void run() {
                // The state check is posted through the device after the open request. If the
                // device is not open at that point, no channel is touched.
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mSelDevice.getDeviceState()){
                    for(Channel channel :mSelChannelList){
                        // Channels without a camera get no stream. A base channel shows VIDEO_LOST
                        // when bound and CAMERA_UNBIND when not; any other channel shows
                        // VIDEO_LOST.
                        if (!channel.getIsHasCamera()) {
                            if (channel.getIsBaseChannel()) {
                                channel.setPreviewStatus(channel.getIsBaseBindingChannel() ? Channel.PREVIEW_STATUS_VIDEO_LOST : Channel.PREVIEW_STATUS_CAMERA_UNBIND);
                            } else {
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_VIDEO_LOST);
                            }
                            continue;
                        }

                        // skip channels that are already playing or requesting a stream
                        int channelPreStatus = channel.getPreviewStatus();
                        if (channelPreStatus == Channel.PREVIEW_STATUS_OPEN_SUCCESS
                                ||channelPreStatus == Channel.PREVIEW_STATUS_OPENING) {
                            continue;
                        }

                        // stopLive is skipped only for the failed, reconnect, timed-out and closed
                        // states; a channel in any other state is stopped before startLive.
                        if (channelPreStatus != Channel.PREVIEW_STATUS_OPEN_FAILED
                                && channelPreStatus != Channel.PREVIEW_STATUS_RECONNECT
                                && channelPreStatus != Channel.PREVIEW_STATUS_OPEN_TIME_OUT
                                && channelPreStatus != Channel.PREVIEW_STATUS_CLOSE) {
                            channel.stopLive();
                        }

                        // OPENING is set before startLive, so the cell shows the opening label
                        // during the call. A false return sets OPEN_FAILED, which lets the user
                        // tap the cell to reconnect.
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
                        boolean startDisplayLiveRet = channel.startLive();
                        if (!startDisplayLiveRet) {
                            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                        }
                        Log.d(getClass().getName(), "(run) --- startDisplayLiveRet " + startDisplayLiveRet);
                    }
                }
            }
        });
    }

    /**
     * Returns null for an index at or past the end of the list, such as an empty cell in a grid
     * larger than the channel count. Example: index 5 with 5 channels gives null.
     */
    private Channel getChannelAtIndex(int index) {
        Channel channel = null;
        if (mSelChannelList == null) {
            Log.e(getClass().getName(), "(getYUVDataAtIndex) --- mSelDevice is null");
        } else if (index < mSelChannelList.size()){
            channel =  mSelChannelList.get(index);
        }

        return channel;
    }

    /**
     * Restarts every camera channel in the list, including ones already open. It is called from
     * the delayed foreground open, on a device camera change and on a successful login.
     */
    private void openAllChannel() {
        mSelDevice.openDeviceAsync();
        mSelDevice.post(new Runnable() {
            @Override
            public void run() {
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mSelDevice.getDeviceState()){
                    for(Channel channel :mSelChannelList){
                        if (!channel.getIsHasCamera()) {
                            if (channel.getIsBaseChannel()) {
                                channel.setPreviewStatus(channel.getIsBaseBindingChannel() ? Channel.PREVIEW_STATUS_VIDEO_LOST : Channel.PREVIEW_STATUS_CAMERA_UNBIND);
                            } else {
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_VIDEO_LOST);
                            }
                            continue;
                        }

                        int channelPreStatus = channel.getPreviewStatus();
                        // Follows the same stop-before-start rule as makeSureChannelsOpen, but
                        // without its skip for OPEN_SUCCESS or OPENING, so those streams are
                        // stopped and opened again.
                        if (channelPreStatus != Channel.PREVIEW_STATUS_OPEN_FAILED
                                && channelPreStatus != Channel.PREVIEW_STATUS_RECONNECT
                                && channelPreStatus != Channel.PREVIEW_STATUS_OPEN_TIME_OUT
                                && channelPreStatus != Channel.PREVIEW_STATUS_CLOSE) {
                            channel.stopLive();
                        }

                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
                        boolean startDisplayLiveRet = channel.startLive();
                        if (!startDisplayLiveRet) {
                            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                        }
                        Log.d(getClass().getName(), "(run) --- startDisplayLiveRet " + startDisplayLiveRet);
                    }
                }
            }
        });
    }

    /**
     * Marks each camera channel CLOSE, so its cell shows the closed state and can be tapped to
     * reconnect. Channels without a camera get the same VIDEO_LOST or CAMERA_UNBIND status used
     * when opening. stopLive is called on every channel either way.
     */
    private void closeCurrentChannel() {
        mSelDevice.post(new Runnable() {
            @Override
            public void run() {
                for(Channel channel : mSelChannelList){
                    if (!channel.getIsHasCamera()) {
                        if (channel.getIsBaseChannel()) {
                            channel.setPreviewStatus(channel.getIsBaseBindingChannel() ? Channel.PREVIEW_STATUS_VIDEO_LOST : Channel.PREVIEW_STATUS_CAMERA_UNBIND);
                        } else {
                            channel.setPreviewStatus(Channel.PREVIEW_STATUS_VIDEO_LOST);
                        }
                    } else {
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_CLOSE);
                    }
                    Log.d(getClass().getName(), "fortest413 (closeCurrentChannel) ---" + "channel.stopLive() ");
                    channel.stopLive();
                }
            }
        });
    }

    /**
     * Toggles recording for the selected cell's channel; when the selected cell is empty, nothing
     * happens.
     */
    private void onRecordClick() {
        Channel channel = getCurrentChannel();
        if (channel != null) {
            if (channel.getIsLiveRecord()) {
                stopRecordAction(getCurrentChannel());
            } else {
                startRecordAction();
            }
        }
    }

    /**
     * Saves the selected channel's current live frame as a JPEG. It proceeds only for a camera
     * channel that is open and already has frame data; otherwise the click does nothing, not even
     * a toast.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public void onBtnCaptureClicked() {
        Context context = getContext();
        if (context == null) {
            Log.e(getClass().getName(), "(onBtnCaptureClicked) --- error context !!!");
            return;
        }

        Channel channel = getCurrentChannel();
        if ((channel != null)
                && channel.getIsHasCamera()
                && Channel.PREVIEW_STATUS_OPEN_SUCCESS == channel.getPreviewStatus()
                && channel.getPreviewFrameData() != null) {
            String snapFolderPath = GlobalApplication.getInstance().
                    getAppUserCaptureFolder();


            Boolean isCaptureSuc = false;

            // The write-storage permission is checked first. Without it the user is told that
            // storage is unavailable, and nothing is written.
            boolean hasPer = PermissionUtils.requestPermission(getActivity(), PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, null);
            if (!hasPer) {
                BCToast.showToast(context, R.string.common_capture_sdcard_unavailable);
                return;
            }

            // Colons, slashes and backslashes in the device name become underscores; the channel
            // name only has slashes replaced. Example: device "Cam:1/A" with channel "Door" on a
            // non-IPC device gives folder + "Cam_1_A_Door_live_" + current millis + ".jpg". An IPC
            // device leaves out the channel part.
            String filterName = channel.getDevice().getDeviceName();
            filterName = filterName.replace(":","_");
            filterName = filterName.replace("/","_");
            filterName = filterName.replace("\\","_");
            String fileName;
            if(!channel.getDevice().getIsIPCDevice())
                fileName = snapFolderPath
                        + filterName
                        + "_" + String.valueOf(channel.getChannelName()).replace("/", "_").replace("\\", "_")
                        + "_live_"  + System.currentTimeMillis()  + ".jpg";
            else
                fileName = snapFolderPath
                        + filterName
                        + "_live_" + System.currentTimeMillis() + ".jpg";

            // If no storage is present, no frame is read, isCaptureSuc stays false and the
            // capture-failed toast is shown.
            if (GlobalApplication.getInstance().getIsHaveSdCard(getContext())) {
                Utility.ensureDirectoryExist(snapFolderPath);
                File file = new File(fileName);

                // is Nullable
                Bitmap bitmap = null;
                // Running out of memory while the bitmap is built shows its own toast. bitmap then
                // stays null, so the capture-failed toast follows as well.
                try {
                    bitmap = channel.getLiveCaptureBitmap();
                } catch (OutOfMemoryError e) {
                    String msg = context.getResources().getString(R.string.app_out_of_memory_error);
                    BCToast.showToast(context, msg);
                }

                if (bitmap != null) {
                    try {

                        FileOutputStream fos = new FileOutputStream(file);
                        // Quality 100 is the highest JPEG setting. Success is the value compress
                        // returns; an open or write error counts as failure.
                        boolean isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        isCaptureSuc = isCompressed;

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        isCaptureSuc = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        isCaptureSuc = false;
                    } finally {
                        // The bitmap is recycled on every path, because it is used only to write
                        // this file.
                        bitmap.recycle();
                    }
                }
            }

            if (!isCaptureSuc) {
                BCToast.showToast(context, R.string.common_capture_failed);
            } else {
                // On success, a shutter sound plays, the file system is told about the new file,
                // and the popup offers the path for sharing.
                SoundPlayManager.getInstance().playCaptureSound();
                Utility.notifyFileSysUpdate(getContext(), fileName);

                showCaptureOrRecordPopup(Utility.dip2px(10), GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(250), false, fileName);
            }
        }
    }

    private void startRecordAction() {
        Context context = getContext();
        if (context == null) {
            Log.e(getClass().getName(), "(startRecordAction) --- error context !!!");
            return;
        }


        //check sdcard
        boolean hasPer = PermissionUtils.requestPermission(getActivity(), PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, null);
        if (!hasPer) {
            BCToast.showToast(context, R.string.common_capture_sdcard_unavailable);
        } else if (!GlobalApplication.getInstance().getIsHaveSdCard(getActivity())) {
            BCToast.showToast(context, R.string.common_capture_sdcard_unavailable);
        } else {

            // The record folder is created before the start request. Only a channel whose live
            // stream is open can start recording, and a false return from startLiveRecord shows a
            // failure toast.
            Utility.ensureDirectoryExist(GlobalApplication.getInstance().getAppRecordFolder());
            Channel channel = getCurrentChannel();
            if (channel != null && channel.isLiveOpen()) {
                if (!channel.startLiveRecord()) {
                    String showString = context.getResources().getString(R.string.live_page_record_start_failed);
                    BCToast.showToast(context, showString);
                }
            }
        }
    }

    /**
     * Stops recording on the given channel, which need not be the selected one, since
     * onSelChannelChanged passes the channel just left. The preview-record flag is cleared before
     * the stop call.
     */
    private void stopRecordAction(Channel channel) {
        Context context = getContext();
        if (context == null) {
            Log.e(getClass().getName(), "(startRecordAction) --- error context !!!");
            return;
        }

        if (channel != null) {
            channel.setIsPreviewRecord(false);
            channel.stopLiveRecord();
            Log.d(getClass().getName(), "fortest (stopRecordAction) --- channel = " + channel.getChannelId());
        }
    }

    private Channel getCurrentChannel() {
        // The selected cell index maps directly onto mSelChannelList, so selecting an empty cell
        // yields null.
        int currentSelectIndex = mPlayerController.getSelectedCellIndex();
        return getChannelAtIndex(currentSelectIndex);
    }

    /**
     * Shows the capture or record popup with the selected channel's current frame as its
     * thumbnail. Nothing is shown unless that channel is OPEN_SUCCESS and its frame produces a
     * bitmap.
     */
    private void showCaptureOrRecordPopup(final float capturePopupX, final float capturePopupY, boolean isRecord, String shareURL) {
        Channel channel = getCurrentChannel();



        if (channel != null) {
            YUVFrameData yuvFrameData = null;
            if (Channel.PREVIEW_STATUS_OPEN_SUCCESS == channel.getPreviewStatus()) {
                yuvFrameData = channel.getPreviewFrameData();
            }
            if (yuvFrameData != null) {

                Bitmap bitmap = yuvFrameData.getBitmap();
                if (bitmap != null) {
                    // The capture controller and its callbacks are made on first use and kept for
                    // later popups.
                    if (mCaptureController == null) {
                        mCaptureController = new BCCaptureController(getActivity(), mPlayerController);
                        mCaptureController.setCallback(new BCCaptureController.CaptureClickCallback() {
                            @Override
                            public void onShareToWebClick(String path) {
                                PushLiveFragment.this.reportEvent("Live", "liveRecordShareOurWebsite");
                                // A low-resolution file only gets a toast. Otherwise
                                // ShareVideoFragment opens with the path, usage "share" and the
                                // device model name, and the last child of the root view is then
                                // removed.
                                if (!Utility.isHighQuality(path)) {
                                    Utility.showToast(R.string.capture_video_share_to_web_function_low_resolution,Toast.LENGTH_LONG);
                                } else {
                                    ShareVideoFragment shareVideoFragment = new ShareVideoFragment();
                                    Bundle args = new Bundle();
                                    args.putString("SHARE_PATH", path);
                                    args.putString("usage", "share");
                                    args.putString("model",getCurrentChannel().getDevice().getModelNameForWebUrl());
                                    shareVideoFragment.setArguments(args);
                                    goToSubFragment(shareVideoFragment);
                                    ViewGroup parent = (ViewGroup)getView();
                                    View decorView = parent.getChildAt(parent.getChildCount() - 1);
                                    parent.removeView(decorView);
                                }
                            }

                            @Override
                            public void onShareToOthers(String path,boolean mIsRecord) {
                                PushLiveFragment.this.reportEvent("Live", "liveRecordShareOtherApp");
                                // The last child of the fragment's root view is removed before the
                                // share chooser opens.
                                ViewGroup parent = (ViewGroup)getView();
                                View decorView = parent.getChildAt(parent.getChildCount() - 1);
                                parent.removeView(decorView);

                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.setType(mIsRecord?"video/*":"image/*");
                                Uri shareUri;
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {

                                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    shareUri = FileProvider.getUriForFile(getActivity(),"com.mcu.unidensolo.fileProvider", new File(path));
                                }else{
                                    shareUri = Uri.fromFile(new File(path));
                                }

                                share.putExtra(Intent.EXTRA_STREAM, shareUri);
                                getActivity().startActivity(Intent.createChooser(share, "Share to"));

                            }

                            @Override
                            public void goToAlbumFragment(String path) {
                                goToSubFragment(PictureViewerFragment.newInstance(path));
                            }
                        });
                    }
                    // isRecord selects the record popup, which gets the recorded file path;
                    // otherwise the capture popup gets the image path.
                    if(isRecord)
                        mCaptureController.showRecordPopup(new BitmapDrawable(bitmap), (ViewGroup) getView(), capturePopupX, capturePopupY, shareURL, true, true);
                    else
                        mCaptureController.showCapturePopup(new BitmapDrawable(bitmap), (ViewGroup) getView(), capturePopupX, capturePopupY, shareURL);
                }
            }
        }
    }

    private void updateRecordBtn() {
        Channel selChannel = getCurrentChannel();

        if (selChannel != null) {
            Log.d(getClass().getName(), "fortest (updateRecordBtn) --- selChannel.getIsLiveRecord() = " + selChannel.getIsLiveRecord());
            // The record button shows as selected while the selected channel is recording.
            mRecBtn.setSelected(selChannel.getIsLiveRecord());

        }
    }

    /**
     * Retries one cell's stream after a tap. Only channels that are failed, timed out or closed
     * qualify, and nothing happens while the device reports a password error.
     */
    private void clickToReconnect(final int index) {
        final Channel channel = getChannelAtIndex(index);
        // only reconnect channels that failed or were closed
        if (channel != null
                && (Channel.PREVIEW_STATUS_OPEN_FAILED == channel.getPreviewStatus()
                || Channel.PREVIEW_STATUS_OPEN_TIME_OUT == channel.getPreviewStatus()
                || Channel.PREVIEW_STATUS_CLOSE == channel.getPreviewStatus())) {
            final Device device = channel.getDevice();
            if (device != null
                    && BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR != device.getDeviceState()) {
                // OPENING is set at once, so the cell shows progress while the device opens. In
                // the posted task, every path that does not start the stream sets OPEN_FAILED, so
                // the cell can be tapped again.
                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
                device.openDeviceAsync();
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been removed before the posted task runs; in that
                        // case nothing is started.
                        if (!isAdded()) {
                            return;
                        }
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                            if (channel.startDisplayLive()) {
                                // A stream started by a reconnect is muted.
                                channel.setLiveMute(true);
                            } else {
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                            }
                        } else {
                            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs through mUIHandler after a status change and redraws only the cell at the channel's
     * index in the list. Channels not in the list are ignored.
     */
    private class PreviewStatusChangeRunnable implements Runnable {
        Channel mChannel;

        public PreviewStatusChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {

            if (mChannel == null) {
                Log.e(getClass().getName(), "(run) --- channel is null");
                return;
            }

            if (mSelChannelList == null) {
                Log.e(getClass().getName(), "(run) --- mSelChannelList is null");
                return;
            }
            int index = mSelChannelList.indexOf(mChannel);
            if(-1 != index)
                mPlayerController.updateCellStatus(index);

        }
    }

    private class PreviewVideoChangeRunnable implements Runnable {
        Channel mChannel;

        public PreviewVideoChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {

            if (mChannel == null) {
                Log.e(getClass().getName(), "(run) --- bundle or mChannel is null");
                return;
            }
            if (mSelDevice == null) {
                Log.e(getClass().getName(), "(run) --- mSelDevice is null");
                return;
            }

            if (mSelChannelList == null) {
                return;
            }

            int index = mSelChannelList.indexOf(mChannel);
            if(-1 != index) {
                // first frame arrived while loading the stream
                if (Channel.PREVIEW_STATUS_WAITING_STREAM == mChannel.getPreviewStatus()) {
                    // The status moves to OPEN_SUCCESS only once frame data exists, and that
                    // status is what enables capture and the popup thumbnail for this channel.
                    if (mChannel.getPreviewFrameData() != null) {
                        mChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                    }
                }

                // The cell image is refreshed on every frame change of a listed channel, whatever
                // its status.
                mPlayerController.updateCellImageData(index);
             }


        }
    }


    /**
     * Any camera change on a non-null device reopens every listed channel through openAllChannel.
     */
    private class DeviceCameraStateChangeRunnable implements Runnable {
        Device callbackDevice;
        DeviceCameraStateChangeRunnable(Device device) {
            callbackDevice = device;
        }

        @Override
        public void run() {
            if (callbackDevice == null) {
                Log.e(getClass().getName(), "(run) --- device is null");
                return;
            }
            openAllChannel();
        }
    }

    /**
     * Channel callbacks are not handled in place; each one that matters posts a Runnable through
     * mUIHandler, so cell updates run through that handler. Audio, stream type, alarm and
     * floodlight changes are ignored.
     */
    private class PreviewObserver extends ChannelPreviewObserver {
        @Override
        public void previewVideoDataChanged(Channel channel) {
            mUIHandler.post(new PreviewVideoChangeRunnable(channel));
        }

        @Override
        public void previewAudioDataChanged(Channel channel) {

        }

        @Override
        public void previewStatusChanged(Channel channel) {
            mUIHandler.post(new PreviewStatusChangeRunnable(channel));
        }

        @Override
        public void previewRecordStateChanged(Channel channel) {
            mUIHandler.post(new PreviewRecordChangeRunnable(channel));
        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {


        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {
        }

        @Override
        public void previewFloodlightReportChanged(Channel channel) {
        }
    }

    /**
     * Only login-state and camera-state changes are acted on, and each is handled by posting a
     * Runnable through mUIHandler.
     */
    private class PlayerDeviceObserver extends DeviceObserver {
        @Override
        public void deviceAbilityChanged(Device device) {

        }

        @Override
        public void deviceLoginStateChanged(Device device) {
            mUIHandler.post(new DeviceLoginStateChangeRunnable(device));
        }

        @Override
        public void deviceCameraStateChanged(Device device) {
            mUIHandler.post(new DeviceCameraStateChangeRunnable(device));
        }

    }

    private class DeviceLoginStateChangeRunnable implements Runnable {
        Device callbackDevice;
        DeviceLoginStateChangeRunnable(Device device) {
            callbackDevice = device;
        }

        @Override
        public void run() {
            if (callbackDevice == null) {
                Log.e(getClass().getName(), "(run) --- device is null");
                return;
            }

            // Reacts only to the shown device. A successful open reopens all channels, a device
            // still opening is left alone, and any other state closes the channels.
            if (callbackDevice == mSelDevice){
                BC_DEVICE_STATE_E deviceState = callbackDevice.getDeviceState();
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceState) {
                    openAllChannel();
                } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING != deviceState) {
                    closeCurrentChannel();
                }
            }
        }
    }

    /**
     * Answers the player controller's per-cell queries by looking up the channel at that index.
     * Cells past the end of the channel list get null frame data, NONE state and an empty label.
     */
    private class PlayerControllerDataSource extends BCPlayerDataSource {

        @Override
        public int getCellsCount() {
            // The cell count follows the screen mode, not the channel count; a NINE grid with 6
            // channels has 3 empty cells.
            return mScreenMode.count;
        }

        @Override
        public String getSnapPathAtIndex(int index) {
            return null;
        }

        @Override
        public YUVFrameData getYUVDataAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            if (channel == null) {
                Log.e(getClass().getName(), "(getYUVDataAtIndex) --- channelchannel is null" + index);
                return null;
            }
            return channel.getPreviewFrameData();
        }

        @Override
        public PLAYER_DEF.CELL_STATUS getCellStateAtIndex(int index) {
            // A device password error takes priority over every channel status.
            PLAYER_DEF.CELL_STATUS result = PLAYER_DEF.CELL_STATUS.NONE;
            Channel channel = getChannelAtIndex(index);
            Device device = channel != null ? channel.getDevice() : null;
            BC_DEVICE_STATE_E deviceState = device != null ? device.getDeviceState() : BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceState) {
                result = PLAYER_DEF.CELL_STATUS.PASSWORD_ERROR;
                return result;
            }
            if (channel == null){
                result = PLAYER_DEF.CELL_STATUS.NONE;
                return result;
            }

            // WAITING_STREAM, RECONNECT and OPENING all show as OPENING, and NONE leaves the
            // result NONE. Any other status, such as OPEN_FAILED or OPEN_TIME_OUT, becomes
            // LOGIN_FAILED when the device open failed or timed out, and OPEN_FAILED otherwise.
            switch (channel.getPreviewStatus()) {

                case Channel.PREVIEW_STATUS_VIDEO_LOST:{
                    result = PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                    return result;
                }
                case Channel.PREVIEW_STATUS_CAMERA_UNBIND:{
                    result = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                    return result;
                }
                case Channel.PREVIEW_STATUS_WAITING_STREAM:
                case Channel.PREVIEW_STATUS_RECONNECT:
                case Channel.PREVIEW_STATUS_OPENING:{
                    result = PLAYER_DEF.CELL_STATUS.OPENING;
                    return result;
                }
                case Channel.PREVIEW_STATUS_OPEN_SUCCESS:{
                    result = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                    return result;
                }
                case Channel.PREVIEW_STATUS_CLOSE:{
                    result = PLAYER_DEF.CELL_STATUS.CLOSED;
                    return result;
                }
                case Channel.PREVIEW_STATUS_NONE:
                    break;
                default:{
                    if(channel != null && device != null && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceState ||
                            BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceState)){
                        result = PLAYER_DEF.CELL_STATUS.LOGIN_FAILED;
                    }else{
                        result = PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                    }
                    return result;
                }
            }

            return result;
        }

        @Override
        public String getCellStateStringAtIndex(int index) {
            String result;
            Channel channel = getChannelAtIndex(index);
            Device device = channel != null ? channel.getDevice() : null;
            BC_DEVICE_STATE_E deviceState = device != null ? device.getDeviceState() : BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
            // Battery devices get the password-only error text; other devices get the
            // user-name-and-password text.
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceState) {
                if (device == null) {
                    result = Utility.getResString(R.string.live_player_cell_login_username_password_error);
                }
                else {
                    result = device.isBatteryDevice() ?
                            Utility.getResString(R.string.common_login_passowrd_error)
                            : Utility.getResString(R.string.live_player_cell_login_username_password_error);
                }
                return result;
            }

            // A missing channel is treated as CLOSE, which gives an empty label.
            int status = Channel.PREVIEW_STATUS_CLOSE;
            if(channel != null)
                status = channel.getPreviewStatus();

            switch (status) {

                case Channel.PREVIEW_STATUS_VIDEO_LOST:{
                    result = Utility.getResString(R.string.live_player_cell_camera_lost);

                    break;
                }
                case Channel.PREVIEW_STATUS_CAMERA_UNBIND:{
                    result = Utility.getResString(R.string.live_player_cell_camera_untied);

                    break;
                }
                case Channel.PREVIEW_STATUS_CLOSE:{
                    result = "";

                    break;

                }
                case Channel.PREVIEW_STATUS_RECONNECT:{
                    result = Utility.getResString(R.string.live_player_cell_login);

                    break;
                }
                case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                case Channel.PREVIEW_STATUS_NONE:{

                    result = "";
                    break;
                }

                case Channel.PREVIEW_STATUS_WAITING_STREAM:{
                    result = Utility.getResString(R.string.live_player_cell_loading_stream);
                    break;
                }

                case Channel.PREVIEW_STATUS_OPENING:{
                    // While the device itself is still logging in, an opening channel shows the
                    // login text instead of the opening text.
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == deviceState)
                        result = Utility.getResString(R.string.live_player_cell_login);
                    else
                        result = Utility.getResString(R.string.live_player_cell_opening);
                    break;
                }
                default:{
                    // Uses the same split as getCellStateAtIndex: a failed or timed-out device
                    // open reads as a login failure, and anything else as an open failure.
                    if (channel != null && device != null && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceState
                            || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceState)) {
                        result = Utility.getResString(R.string.live_player_cell_login_failed);
                    }else{
                        result = Utility.getResString(R.string.live_player_cell_open_failed);
                    }
                    break;
                }
            }
            return result;
        }

        @Override
        public boolean getIsShowStateString() {
            return true;
        }

        @Override
        public boolean getIsShowSelectionBolder() {
            return true;
        }

        @Override
        public boolean getIsShowRecordAtIndex(int index) {
            // The record marker and its timer follow the channel's own recording flag and start
            // time; empty cells report no recording and 0.
            Channel channel = getChannelAtIndex(index);
            return channel == null ? false : channel.getIsLiveRecord();
        }
        @Override
        public long getRecordMillisAtIndex(int index) {
            Channel channel = getChannelAtIndex(index);
            return channel == null ? 0 : channel.getPreviewRecordStartMillis();
        }
        @Override
        public boolean getIsShowAlarmAtIndex(int index) {
            return false;
        }

        @Override
        public boolean getIsShowTalkAtIndex(int index) {
            return false;
        }

        @Override
        public boolean getIsShowLowBatteryAtIndex(int index) {
            return false;
        }
    }
    /**
     * Only single taps and reconnect clicks do anything. Zoom and paging callbacks are empty, and
     * electronic zoom is always refused.
     */
    private class PlayerControllerDelegate implements IBCPlayerDelegate{

        @Override
        public void playerLayoutDidChange() {

        }

        @Override
        public void reconnectViewClick(int index) {
            clickToReconnect(index);
        }

        @Override
        public void playerCellDidSingleClick(int index) {
            Channel channel = getChannelAtIndex(index);
            if (channel != null) {

                // The old index is read before selectCellAtIndex changes it. A tap on another cell
                // runs onSelChannelChanged, which stops recording on the channel being left; a tap
                // on the already selected cell tries a reconnect. Taps on empty cells are ignored.
                int currentSelectIndex = mPlayerController.getSelectedCellIndex();
                mPlayerController.selectCellAtIndex(index);

                if (currentSelectIndex != index) {
                    Channel newChannel = getChannelAtIndex(index);
                    Channel oldChannel = getChannelAtIndex(currentSelectIndex);
                    onSelChannelChanged(oldChannel, newChannel);
                } else {
                    clickToReconnect(index);
                }
            }
        }

        @Override
        public void playerCellDidDoubleClick(int index) {

        }

        @Override
        public void playerCellOnStartElectronicZoomIn() {

        }

        @Override
        public void onPlayerScrollDown() {

        }

        @Override
        public void onPageChanged(int oldIndex, int newIndex) {

        }

        @Override
        public void onPageScroll() {

        }

        //return if can zoom in
        @Override
        public boolean acceptElectronicZoomIn() {
            return false;
        }

        @Override
        public void scrollLayoutZoomIn() {

        }

        @Override
        public void scrollLayoutZoomOut() {

        }
        @Override
        public void onHddHelpButtonClick() {

        }
    }

    private class PreviewRecordChangeRunnable implements Runnable {
        Channel mChannel;
        public PreviewRecordChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {

            // After a record-state change on a listed channel, redraws that cell's record marker
            // and syncs the record button with the selected channel, which may be a different one.
            if (mChannel != null && mSelChannelList != null) {
                int index = mSelChannelList.indexOf(mChannel);
                if (-1 != index) {
                    mPlayerController.updateCellRecordStatus(index);
                    updateRecordBtn();

                }
            } else {
                Log.e(getClass().getName(), "(run) --- channel is null");
            }
        }
    }

}
