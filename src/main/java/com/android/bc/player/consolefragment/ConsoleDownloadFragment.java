/*
 * Lets the user pick a time range inside one recorded remote file, preview it, and save that range
 * as a local mp4 through the device's native download calls, then share or view the result. The
 * init data fetcher must be set before the activity is created: the playback controller is built
 * from it, and initData reads the file, channel and start time from it. Picker events update
 * mStartTime and mEndTime and tell the controller to seek, while the controller sends frames,
 * audio and status back through the UIDelegate methods. The start button runs a chain of checks
 * and then startDownload, which posts the native work to the device. After that, UIHandler
 * callbacks drive progress, completion and failure by updating mDownloadUIMode, the button style
 * and the views.
 */
package com.android.bc.player.consolefragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.album.PictureViewerFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerCell;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.GLImageSurfaceMeta;
import com.android.bc.bcsurface.GLSurfaceMeta;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.DownLoadPicker;
import com.android.bc.component.ProgressButton;
import com.android.bc.component.TimeSeeker;
import com.android.bc.deviceconfig.ShareVideoFragment;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.playback.DownloadPlaybackController;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.download.DownloadProgress;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the controller's UI delegate, so preview frames, audio, playback status and file
 * lists arrive through the overrides in the UI-related section. It is registered in setListener
 * and unregistered in onDestroy.
 */
public class ConsoleDownloadFragment extends BCFragment implements DownloadPlaybackController.UIDelegate {
    private static final String TAG = "ConsoleDownloadFragment";

    /**
     * These modes are stored in mDownloadUIMode. NOT_DOWNLOAD is set on entry and after cancel,
     * GETTING_DOWNLOAD_INFO once the native start call is accepted, DOWNLOADING on the first
     * progress callback, DOWNLOAD_FINISH when current size reaches total, and DOWNLOAD_FAILED on
     * any failure path.
     */
    public static final int NOT_DOWNLOAD = 0;
    public static final int GETTING_DOWNLOAD_INFO = 1;
    public static final int DOWNLOADING = 2;
    public static final int DOWNLOAD_FINISH = 3;
    public static final int DOWNLOAD_FAILED = 4;

    /**
     * Kept as a field so onDownloadFinished and onFragmentInVisible can dismiss the cancel
     * confirmation if it is still showing.
     */
    private Dialog mCancelDialog;

    private View mSuccessContainer;
    private TextView mTvMsg;
    private TextView mTvUnderBtn;
    private TextView mTvSuccess;
    private TextView mTvStreamType;

    private BCNavigationBar mNavigationBar;
    private Channel mChannel;
    private DownLoadPicker mDownLoadPicker;
    private BCGLPlayer mVideoPlayer;
    private BCAudioPlayer mAudioPlayer;
    private Handler mHandler;
    /**
     * Read together with button style 1 by onFragmentInVisible, the alarm listener and
     * mDeviceStateCallback, to decide whether an event interrupts a running download.
     */
    private int mDownloadUIMode;

    /**
     * The single file this page downloads from; both the start-button checks and startDownload
     * stop early when it is null.
     */
    private RemoteFileInfo mFile;
    /**
     * Set by updateFiles; while it is null, onTimeRangeSelected rejects every range and dateToText
     * cannot run.
     */
    private Calendar mSelectedDate;
    /**
     * Start and end begin as the current instant and are replaced by the picker's selection;
     * startDownload and the overlap check use them as the requested range.
     */
    private Calendar mStartTime = Calendar.getInstance();
    private Calendar mEndTime = Calendar.getInstance();
    /**
     * The preview position, seeded from the fetcher and moved by setPickerPlaytime and
     * onResetPlayTime.
     */
    private Calendar mCurrentTime;
    private ProgressButton mStartDownloadButton;
    /**
     * Both delegates are created on the first startDownload and reused by later attempts, which
     * first remove the old registration; onDestroy removes them.
     */
    private ICallbackDelegate mStartDownloadDelegate;
    private ICallbackDelegate mDownloadProgressUpdateDelegate;
    private OnDownloadTimeListener mOnDownloadTimeListener;
    private BCPlayerCell mPlayerCell;

    private DownloadPlaybackController mDownloadPlaybackController;
    /**
     * Supplied by setDownloadInitDataFetcher and handed to the controller in onActivityCreated.
     */
    private DownloadPlaybackController.DownloadInitDataFetcher mDownloadInitDataFetcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.playback_download_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The controller must exist before setListener registers this delegate and before initData
        // calls onDownloadCreated; the fetcher passed here must already be set.
        mDownloadPlaybackController = new DownloadPlaybackController(getContext(), mDownloadInitDataFetcher);
        // Views and mPlayerCell are created here, so this has to run before setListener attaches
        // listeners to them.
        findView(getView());
        setListener();
        initData();
    }

    @Override
    public void onDestroy() {
        // Detaches this fragment from the controller and UIHandler so no preview or download
        // callback reaches a destroyed fragment.
        mDownloadPlaybackController.unRegisterUIDelegate(this);
        removeCallback(mStartDownloadDelegate);
        removeCallback(mDownloadProgressUpdateDelegate);
        super.onDestroy();
    }

    /**
     * Has to be called before onActivityCreated, because the controller is built from this fetcher
     * and initData reads from it without a null check.
     */
    public void setDownloadInitDataFetcher(DownloadPlaybackController.DownloadInitDataFetcher downloadInitDataFetcher) {
        mDownloadInitDataFetcher = downloadInitDataFetcher;
    }

    private void findView(View v) {
        // Created on the main thread, so onStartDownloadFailed can post its UI changes here when
        // it is called from the device's runnable.
        mHandler = new Handler();
        initNavigation();
        mStartDownloadButton = (ProgressButton) v.findViewById(R.id.start_download_button);
        mDownLoadPicker = (DownLoadPicker) v.findViewById(R.id.download_picker);
        mVideoPlayer = (BCGLPlayer) v.findViewById(R.id.download_player);
        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        // Sizes the preview at 16:9 of the screen width with integer division; for example, a
        // width of 1080 gives 1080 * 9 / 16 = 607.
        int height = (screenWidth * 9 / 16);
        mVideoPlayer.getLayoutParams().height = height;
        mVideoPlayer.setZOrderOnTop(true);
        mVideoPlayer.setScrollable(false);

        mPlayerCell = new BCPlayerCell();
        mPlayerCell.setResizeMask(GLSurfaceMeta.RESIZE_MASK_FIXED_WIDTH | GLSurfaceMeta.RESIZE_MASK_FIXED_HEIGHT);
        mPlayerCell.setFrame(0, 0, mVideoPlayer.getWidth(), mVideoPlayer.getHeight());
        mPlayerCell.setPinchDelegate(null);

        // Adding the cell to the player makes the frames pushed in onFrameChanged render inside
        // the preview surface.
        mVideoPlayer.addSubMeta(mPlayerCell);


        mTvMsg = (TextView) v.findViewById(R.id.tv_msg);

        mSuccessContainer = v.findViewById(R.id.rl_container_download_success);
        mTvSuccess = (TextView) v.findViewById(R.id.tv_download_path);
        mTvUnderBtn = (TextView) v.findViewById(R.id.tv_btn_style);

        // Shares the downloaded file, whose path is set in startDownload, through the system
        // chooser after checking that it still exists on disk.
        v.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("Playback", "downloadShareOtherApps");
                File file = new File(dstFileName);
                if (!file.exists()) {
                    Utility.showToast(R.string.common_file_not_exist);
                    return;
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");
                Uri uri;
                // From Android N onward, file URIs cannot be passed to other apps, so a
                // FileProvider content URI is used together with grant flags that let the receiver
                // open it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(getActivity(), "com.mcu.unidensolo.fileProvider", new File(dstFileName));
                } else {
                    uri = Uri.fromFile(new File(dstFileName));
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                getActivity().startActivity(Intent.createChooser(intent, "Share to"));
            }
        });

        // The web-share card is shown only when the app name matches one value, compared without
        // case.
        v.findViewById(R.id.card_share_web).setVisibility(AppClient.getAppName().equalsIgnoreCase("reolink") ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.btn_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("Playback", "downloadShareWebsite");
                File file = new File(dstFileName);
                if (!file.exists()) {
                    Utility.showToast(R.string.common_file_not_exist);
                    return;
                }

                // Web sharing stops here with a long toast when Utility.isHighQuality rejects the
                // file's resolution.
                if (!Utility.isHighQuality(dstFileName)) {
                    Utility.showToast(R.string.capture_video_share_to_web_function_low_resolution, Toast.LENGTH_LONG);
                    return;
                }

                ShareVideoFragment f = new ShareVideoFragment();
                Bundle b = new Bundle();
                // ShareVideoFragment reads these argument keys: the local file path, the device
                // model for the web URL, and the usage mode.
                b.putString("SHARE_PATH", dstFileName);
                b.putString("model", mChannel.getDevice().getModelNameForWebUrl());
                b.putString("usage", "share");
                f.setArguments(b);
                goToSubFragment(f);
            }
        });

        mTvStreamType = (TextView) v.findViewById(R.id.tv_stream_type);

        v.findViewById(R.id.tv_see_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the downloaded file at dstFileName in the album viewer.
                goToSubFragment(PictureViewerFragment.newInstance(dstFileName));
            }
        });
    }

    private void initNavigation() {
        // Uses getView() instead of the view passed to findView; both are the same here because
        // findView runs after onCreateView has returned the layout.
        mNavigationBar = (BCNavigationBar) getView().findViewById(R.id.download_nav);
        mNavigationBar.setTitle(R.string.remote_playback_menu_download_title);
        mNavigationBar.hideSaveButton();
        mNavigationBar.getLeftButton().setImageResource(R.drawable.cancle_console);
    }

    private void initData() {
        TextView tvShareCapture = (TextView) getView().findViewById(R.id.tv_capture_share);
        // The share description depends on the capture-sales flag and is formatted with the app
        // name.
        int resOrigin = GlobalApplication.getInstance().isCaptureSalesOn() ?
                R.string.capture_video_share_description : R.string.capture_video_share_description_no_gift;
        tvShareCapture.setText(String.format(Utility.getResString(resOrigin), AppClient.getAppName()));

        // get last time and set the player data
        mCurrentTime = mDownloadInitDataFetcher.getSelectTimeOnEnterDownload();
        mFile = mDownloadInitDataFetcher.getFile();
        mChannel = mDownloadInitDataFetcher.getSelectChannel();

        mDownloadUIMode = NOT_DOWNLOAD;

        // init picker
        mDownLoadPicker.setColorCapture(new TimeSeekFileColorCapture());
        mAudioPlayer = new BCAudioPlayer();
        // set sound play
        if (mDownloadInitDataFetcher.getIsPlayerSoundOn()) {
            mAudioPlayer.startPlay();
        } else {
            mAudioPlayer.stopPlay();
        }

        // The picker gets a list holding only mFile, or an empty list when it is null; updateFiles
        // still records the selected date either way.
        List<RemoteFileInfo> remoteFileInfoList = new ArrayList<>();
        if (mFile != null) {
            remoteFileInfoList.add(mFile);
            mNavigationBar.showSubTitle(mFile.getFileName());
        }
        updateFiles(remoteFileInfoList, mDownloadInitDataFetcher.getCurrentDate());

        Log.d(this.getClass().getName(), "fortest (initData) --- mCurrentTime = " + mCurrentTime.toString());
        // The picker receives a clone, so its edits to the start time do not change mCurrentTime.
        mDownLoadPicker.setTimeOnPickStart((Calendar) mCurrentTime.clone(), false);
        updateCurrentTime(mCurrentTime);
        // The controller is told the page exists only after the picker and preview time have been
        // seeded.
        mDownloadPlaybackController.onDownloadCreated();

        // Uses the same rule as startDownload, substream when stream selection is 0 and the device
        // supports substream playback, so the label names the stream the download will use.
        boolean useSubStream = mChannel.getPlaybackStreamSel() == 0 && mChannel.getDevice().getIsSupportSubStreamPlayback();
        String text = useSubStream ? Utility.getResString(R.string.common_clarity_stream_fluent) : Utility.getResString(R.string.common_clarity_stream_clear);
        String label = String.format("(%s)", text);
        mTvStreamType.setText(label);
    }

    private void setListener() {
        mDownloadPlaybackController.registerUIDelegate(this);
        mStartDownloadButton.setListener(new ProgressButton.EventListener() {
            @Override
            public void onClick(int style) {
                // already downloading
                if (style == 1) {
                    return;
                }

                // Checks run in this order: channel, storage permission, storage presence,
                // download folder, file, range overlap, free space, and network type. Each failure
                // ends the click, either silently or with a toast.
                if (null == mChannel) {
                    Log.e(TAG, "(startDownload) --- currentChannel is null");
                    return;
                }

                // A false result ends this click with the storage-unavailable toast, so the user
                // has to tap again once permission is granted.
                boolean isGranted = PermissionUtils.requestPermission(getActivity(), PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, null);
                if (!isGranted) {
                    BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                    return;
                }

                if (!GlobalApplication.getInstance().getIsHaveSdCard(getContext())) {
                    BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                    return;
                }

                Utility.ensureDirectoryExist(GlobalApplication.getInstance().getDownloadFolder());

                if (null == mFile) {
                    Log.e(getClass().getName(), "(onClick) --- mFile is null");
                    return;
                }

                // The ranges overlap when the file starts before the range ends and ends after it
                // starts. For example, a file from 10:00 to 10:05 and a range from 10:05 to 10:10
                // fail the second test, because the ends only touch, so the no-file toast is
                // shown.
                boolean isNoFileInRange = !(mFile.getFileStartTime().compareTo(mEndTime) < 0
                        && mFile.getFileEndTime().compareTo(mStartTime) > 0);
                if (isNoFileInRange) {
                    BCToast.showToast(getContext(), R.string.remote_playback_download_no_file_dialog_message);
                    return;
                }

                // at least 50MB of free space is required
                if (detectSDCardCapacity(50L * 1024 * 1024) && !detectNetWorkIsIn3G4G()) {
                    startDownload();
                }
            }
        });

        mDownLoadPicker.setOnStatusChangeListener(new DownLoadPicker.OnStatusChangeListener() {
            @Override
            public void onBeginSelectTimeRange() {
                // The start of a drag tells the controller, through the listener below, that
                // seeking has begun.
                if (mOnDownloadTimeListener != null) {
                    mOnDownloadTimeListener.onTimeStartChanging();
                }
            }

            @Override
            public void onSelectingTimeRange(Calendar startTime, Calendar endTime) {
                // ignore
            }

            @Override
            public void onTimeRangeSelected(Calendar startTime, Calendar endTime) {
                // Rejects a missing, empty or reversed range, for example an end equal to the
                // start, and any range chosen before updateFiles has set a selected date.
                if (null == startTime || null == endTime || endTime.compareTo(startTime) <= 0 || null == mSelectedDate) {
                    return;
                }
                mStartTime = startTime;
                mEndTime = endTime;
                // Moves the preview indicator to the start of the newly chosen range.
                setPickerPlaytime(startTime);
                if (mOnDownloadTimeListener != null) {
                    mOnDownloadTimeListener.onTimeRangeChanged(startTime, endTime);
                }
            }

            @Override
            public void onResetPlayTime(Calendar currentPlayTime) {
                if (mOnDownloadTimeListener != null) {
                    // The reset time becomes the new preview position before the controller seeks
                    // to it.
                    mCurrentTime = currentPlayTime;
                    mOnDownloadTimeListener.onCurrentPlaybackTimeChanged(currentPlayTime);
                }
            }
        });

        // Forwards picker events to the controller: both a finished range and a reset play time
        // trigger a seek, and the start of a drag marks seeking in progress.
        setOnDownloadTimeListener(new OnDownloadTimeListener() {
            @Override
            public void onTimeRangeChanged(Calendar startTime, Calendar endTime) {
                ConsoleDownloadFragment.this.mDownloadPlaybackController.onDownloadSeekFinished(startTime);
            }

            @Override
            public void onCurrentPlaybackTimeChanged(Calendar currentPlaybackTime) {
                ConsoleDownloadFragment.this.mDownloadPlaybackController.onDownloadSeekFinished(currentPlaybackTime);
            }

            @Override
            public void onTimeStartChanging() {
                ConsoleDownloadFragment.this.mDownloadPlaybackController.onSeekStateChanged(true);
            }
        });

        mPlayerCell.setReconnectClickListener(new GLImageSurfaceMeta.OnClickListener() {
            @Override
            public void onSingleTap() {
                // Tapping the cell's reconnect view reopens preview playback from the beginning;
                // double taps do nothing.
                mDownloadPlaybackController.openPlaybackFromBeginning();
            }

            @Override
            public void onDoubleTap() {
            }
        });

        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the button is in style 1 (downloading), back asks for confirmation first.
                // onDownloadFinished replaces this listener after a successful download.
                if (mStartDownloadButton.getStyle() == 1) {
                    mCancelDialog = getDialogForCancel();
                    mCancelDialog.show();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    private Dialog getDialogForCancel() {
        BCDialogBuilder builder = new BCDialogBuilder(getActivity());
        builder.setMessage(R.string.remote_playback_download_cancel_dialog_msg).setTitle(R.string.remote_playback_download_cancel_dialog_title)
                .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onDownloadCanceled(mChannel);
                        backToLastFragment();
                    }
                }).setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * @return 当前网络环境是否为3G4G
     */
    private boolean detectNetWorkIsIn3G4G() {
        boolean is3G4G = false;
        BC_NET_TYPE netType = Utility.getNetworkType(getContext());
        if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == netType) {
            // 在3G4G网络 弹出确认框，确认用户下载
            new BCDialogBuilder(getContext())
                    .setTitle(Utility.getResString(R.string.remote_playback_download_network_dialog_title))
                    .setMessage(Utility.getResString(R.string.remote_playback_download_network_dialog_message))
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_no_button, null)
                    .show();

            is3G4G = true;
        }
        return is3G4G;
    }

    /**
     * 检测SD卡存储空间容量是否足够
     *
     * @param needCapacity 需要的空间大小（字节）
     * @return 空间是否足够
     */
    private boolean detectSDCardCapacity(long needCapacity) {
        boolean isCapacityEnough = true;

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();
                long availableByteSize = blockSize * availCount;
                Log.d(TAG, "(detectSDCardCapacity) ---availableByteSize =  " + availableByteSize);
                if (needCapacity >= availableByteSize) {
                    isCapacityEnough = false;
                }

            } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
                isCapacityEnough = false;

            }

            // The dialog is shown here, so the caller only has to skip the download when false is
            // returned.
            if (!isCapacityEnough) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle(Utility.getResString(R.string.remote_playback_download_memory_dialog_title))
                        .setMessage(Utility.getResString(R.string.remote_playback_download_memory_dialog_message))
                        .setPositiveButton(R.string.common_dialog_ok_button, null);
                AlertDialog capacityNotEnoughDialog = builder.create();
                capacityNotEnoughDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isCapacityEnough = true;
        }
        return isCapacityEnough;
    }

    /**
     * Full local path of the current download. It is written inside the runnable that
     * startDownload posts, and read by the share and viewer handlers and by the progress callback.
     */
    private String dstFileName;

    /**
     * Reached from the start button or from the cellular confirmation dialog. It validates state
     * and prepares folders on the calling thread, resets the button, then posts the device work,
     * the native start and the callback registration to the device's queue.
     */
    private void startDownload() {
        if (mStartTime == null || mEndTime == null || mFile == null) {
            return;
        }

        if (null == mChannel) {
            Log.e(TAG, "(startDownload) --- channel is null");
            return;
        }
        final Device device = mChannel.getDevice();
        if (null == device) {
            Log.e(TAG, "(startDownload) --- device is null");
            return;
        }

        Boolean isExist1, isExist2;
        isExist1 = Utility.ensureDirectoryExist(GlobalApplication.getInstance().getDownloadTempPath());
        isExist2 = Utility.ensureDirectoryExist(GlobalApplication.getInstance().getDownloadFolder());
        // check if the disk is full or busy
        if (!isExist1 || !isExist2) {
            onStartDownloadFailed(mChannel, false);
            return;
        }

        // The progress and label reset happen before posting, so the button reacts at once while
        // the device work is queued.
        mStartDownloadButton.setProgress(0);
        mTvUnderBtn.setText(R.string.remote_playback_download_dialog_downloading);
        device.post(new Runnable() {
            @Override
            public void run() {
                // The device is opened first; if it is not in the open-succeeded state afterwards,
                // the failure is reported without a stop, because no download was requested.
                device.openDevice();

                if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    onStartDownloadFailed(mChannel, false);
                    return;
                }

                // Preview playback on the channel is marked closed and closed before the download
                // request is made.
                mChannel.setPlaybackStatus(Channel.PLAYBACK_STATUS_CLOSE);
                mChannel.closePlayBack();

                boolean useSubStream = mChannel.getPlaybackStreamSel() == 0 && device.getIsSupportSubStreamPlayback();

                // Keep the start at least 5s (substream) or 3s (mainstream) before the file end, but not before the file start
                Calendar endTimeOfFile = mFile.getFileEndTime();
                Calendar startTime = mStartTime;
                if (useSubStream) {
                    if (endTimeOfFile.getTimeInMillis() - mStartTime.getTimeInMillis() < (5 * 1000) && mFile != null) {
                        Calendar adjStartTime = mFile.getFileStartTime();
                        startTime = (Calendar) endTimeOfFile.clone();
                        startTime.add(Calendar.SECOND, -5);

                        startTime = startTime.compareTo(adjStartTime) > 0 ? startTime : adjStartTime;
                    }
                } else if (endTimeOfFile.getTimeInMillis() - mStartTime.getTimeInMillis() < (3 * 1000) && mFile != null) {
                    Calendar adjStartTime = mFile.getFileStartTime();
                    startTime = (Calendar) endTimeOfFile.clone();
                    startTime.add(Calendar.SECOND, -3);

                    startTime = startTime.compareTo(adjStartTime) > 0 ? startTime : adjStartTime;
                }

                // Channel name is appended only for devices that are not IPC; for IPC devices this
                // part is empty.
                String channelName = device.getIsIPCDevice() ? "" : "_" + device.getChannelAtIndexUnsorted(mChannel.getChannelId()).getChannelName();
                // The name follows the pattern device name, optional channel, adjusted start,
                // requested end, and device UID, with both times as yyyyMMddHHmmss and an .mp4
                // suffix.
                String dstFullFileName = device.getDeviceName() + channelName
                        + "_" + getCalendarString(startTime)
                        + "_" + getCalendarString(mEndTime)
                        + "_" + device.getDeviceUid()
                        + ".mp4";
                // Colons and both slash types become underscores, so separators in device or
                // channel names cannot add directories or invalid characters to the path.
                dstFullFileName = dstFullFileName.replace(":", "_")
                        .replace("/", "_")
                        .replace("\\", "_");
                dstFileName = GlobalApplication.getInstance().getDownloadFolder() + dstFullFileName;
                // A busy reply is treated like OK: the mode moves to GETTING_DOWNLOAD_INFO and
                // connection-state changes are watched. Any other code counts as a failed start,
                // and the download is stopped and the file removed.
                int statusCode = device.startDownloadJni(startTime, mEndTime, dstFileName, useSubStream, mChannel.getChannelId());
                //检测驱动返回错误码
                if (statusCode == BC_RSP_CODE.E_BC_SDK_BUSY.getValue() || statusCode == BC_RSP_CODE.E_BC_RSP_OK.getValue()) {
                    mDownloadUIMode = GETTING_DOWNLOAD_INFO;
                    UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE, mDeviceStateCallback);
                } else {
                    onStartDownloadFailed(mChannel, true);
                    return;
                }

                // Created once and reused; on later attempts the previous registration is removed
                // first, so the same delegate is not listed twice.
                if (null == mStartDownloadDelegate) {
                    mStartDownloadDelegate = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object object, int result) {
                            Log.d(TAG, "(successCallback) --- mStartDownloadDelegate");
                            //nothing to do here...
                        }

                        @Override
                        public void failCallback(Object object, int result) {
                            Log.d(this.getClass().getName(), "fortest (failCallback) --- mStartDownloadDelegate");
                            // Fail and timeout reports apply only when they come from the same
                            // Device instance as the selected channel's device.
                            if (object == null || !(object instanceof Device)) return;
                            Device callbackDevice = (Device) object;
                            if (mChannel != null && callbackDevice == mChannel.getDevice()) {
                                onStartDownloadFailed(mChannel, true);
                            } else {
                                Log.e(TAG, "(successCallback) --- not the same device  selectedDevice : " + mChannel.getDeviceId() + ";  callbackDevice : " + callbackDevice.getDeviceId());
                            }
                        }

                        @Override
                        public void timeoutCallback(Object object, int result) {
                            Log.d(this.getClass().getName(), "fortest (timeoutCallback) --- mStartDownloadDelegate");
                            if (object == null || !(object instanceof Device)) return;
                            Device callbackDevice = (Device) object;
                            if (mChannel != null && callbackDevice == mChannel.getDevice()) {
                                onStartDownloadFailed(mChannel, true);
                            } else {
                                Log.e(TAG, "(successCallback) --- not the same device  selectedDevice : " + mChannel.getDeviceId() + ";  callbackDevice : " + callbackDevice.getDeviceId());
                            }
                        }
                    };
                } else {
                    removeCallback(mStartDownloadDelegate);
                }
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT, device, mStartDownloadDelegate, false, -1);

                if (null == mDownloadProgressUpdateDelegate) {
                    mDownloadProgressUpdateDelegate = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object object, int result) {
                            // Progress callbacks from other devices are logged and ignored; the
                            // selected device is compared by reference.
                            if (object == null || !(object instanceof Device)) return;
                            Device callbackDevice = (Device) object;
                            if (mChannel != null && callbackDevice == mChannel.getDevice()) {
                                DownloadProgress progress = callbackDevice.getDownloadProgress();
                                if (null == progress) {
                                    Log.e(TAG, "(successCallback) --- downloadProgress is null");
                                    return;
                                }
                                // The first progress report after the start moves the mode to
                                // DOWNLOADING and shows the keep-page-open tip.
                                if (mDownloadUIMode != DOWNLOADING) {
                                    onDownloadProcessStarted(mChannel);
                                }

                                // The percentage stays 0 until a positive total is known. For
                                // example, current 750 of total 3000 gives 750 * 100 / 3000 = 25.
                                int percent = 0;
                                if (progress.totalSize > 0 && progress.currentSize >= 0) {
                                    percent = (int) (progress.currentSize * 100 / progress.totalSize);
                                }
                                mStartDownloadButton.setProgress(percent);

                                // Completion means current has reached a non-zero total. The file
                                // system is notified before the finished state is shown.
                                if (progress.totalSize > 0 && progress.currentSize == progress.totalSize) {
                                    Utility.notifyFileSysUpdate(getContext(), dstFileName);
                                    onDownloadFinished(mChannel);
                                }
                            } else {
                                Log.e(TAG, "(successCallback) --- not the same device  selectedDevice : " + mChannel.getDeviceId() + ";  callbackDevice : " + callbackDevice.getDeviceId());
                            }
                        }

                        @Override
                        public void failCallback(Object object, int result) {
                            Log.d(this.getClass().getName(), "fortest (failCallback) --- mDownloadProgressUpdateDelegate");
                            if (object == null || !(object instanceof Device)) return;
                            Device callbackDevice = (Device) object;
                            if (mChannel != null && callbackDevice == mChannel.getDevice()) {
                                onFailedWhenDownloading(mChannel);
                            } else {
                                Log.e(TAG, "(failCallback) --- not the same device  selectedDevice : " + mChannel.getDeviceId() + ";  callbackDevice : " + callbackDevice.getDeviceId());
                            }
                        }

                        @Override
                        public void timeoutCallback(Object object, int result) {
                            Log.d(this.getClass().getName(), "fortest (timeoutCallback) --- mDownloadProgressUpdateDelegate");
                            if (object == null || !(object instanceof Device)) return;
                            Device callbackDevice = (Device) object;
                            if (mChannel != null && callbackDevice == mChannel.getDevice()) {
                                onFailedWhenDownloading(mChannel);
                            } else {
                                Log.e(TAG, "(timeoutCallback) --- not the same device  selectedDevice : " + mChannel.getDeviceId() + ";  callbackDevice : " + callbackDevice.getDeviceId());
                            }
                        }
                    };
                } else {
                    removeCallback(mDownloadProgressUpdateDelegate);
                }
                // Progress updates for this device come through this registration until a failure,
                // cancel or destroy removes it.
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT_PROGRESS, device, mDownloadProgressUpdateDelegate, false, -1);

            }
        });



    }

    /**
     * Formats as yyyyMMddHHmmss, and returns an empty string for null. The fallback path joins the
     * fields without zero padding, so March gives 3, not 03.
     */
    private String getCalendarString(Calendar calendar) {
        String dateTime = "";
        if (null != calendar) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                dateTime = format.format(calendar.getTime());
            } catch (Exception e) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int date = calendar.get(Calendar.DATE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);

                dateTime = "" + year + month + date + hour + minute + second;
            }
        }

        return dateTime;
    }

    private void removeCallback(ICallbackDelegate spCountDelegate) {
        // Removes the given delegate from UIHandler for every command it was registered under.
        UIHandler.getInstance().removeCallbackToAll(spCountDelegate);
    }

    /**
     * download progress started
     */
    private void onDownloadProcessStarted(Channel currentChannel) {
        // Called from the progress callback; the mode change stops later progress reports from
        // running this again.
        mDownloadUIMode = DOWNLOADING;

        mTvMsg.setText(R.string.remote_playback_download_dialog_alert_tip);
        mStartDownloadButton.setProgress(0);
    }

    /**
     * download failed to start
     */
    private void onStartDownloadFailed(Channel currentChannel, boolean isShouldStopDownload) {
        mDownloadUIMode = DOWNLOAD_FAILED;

        if (isShouldStopDownload) {
            stopDownloadAndRemoveFile(currentChannel.getDevice());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mStartDownloadButton.setStyle(2);
                mTvUnderBtn.setText(R.string.remote_playback_download_dialog_download_failed);
            }
        });
    }

    private void stopDownloadAndRemoveFile(final Device device) {
        if (null != device) {
            // Stopping runs on the device queue; the path returned by the stop call is the partial
            // file, which is deleted when it is non-empty, and errors during removal are ignored.
            device.post(new Runnable() {
                @Override
                public void run() {
                    String path = device.stopDownloadJni();
                    try {
                        if (path != null && !TextUtils.isEmpty(path)) {
                            Boolean removeFile = Utility.removeFile(path);
                            Log.d(TAG, "(run) --- removeFile file = " + path + ";  ret : " + removeFile);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * download finished
     */
    private void onDownloadFinished(final Channel currentChannel) {
        // The native session is stopped on the device queue and the cancel dialog is closed, since
        // nothing is left to cancel.
        mDownloadUIMode = DOWNLOAD_FINISH;

        currentChannel.getDevice().post(new Runnable() {
            @Override
            public void run() {
                currentChannel.getDevice().stopDownloadJni();
            }
        });

        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            mCancelDialog.dismiss();
        }

        // The success panel shows the app's visible path plus the download folder name; from now
        // on back returns to the bottom fragment instead of the previous one.
        String path = Utility.getResString(R.string.remote_playback_download_dialog_downloaded_save_path_android) + "\n" + AppClient.getShowingPath() + "download/";
        mSuccessContainer.setVisibility(View.VISIBLE);
        mTvSuccess.setText(path);
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToBottomFragment();
            }
        });

    }

    private void onDownloadCanceled(Channel currentChannel) {
        // Unlike a failure, cancel does not change the button style, because the caller leaves the
        // page right after.
        mDownloadUIMode = NOT_DOWNLOAD;

        stopDownloadAndRemoveFile(currentChannel.getDevice());
        // Removes the callbacks registered for both download commands, so no late progress or
        // failure report arrives after cancel.
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT_PROGRESS);
    }

    /**
     * when download failed with error
     *
     * @param currentChannel
     */
    private void onFailedWhenDownloading(Channel currentChannel) {
        // Called from the progress fail or timeout reports, from hiding the page, and from a lost
        // device connection; it stops the download, deletes the partial file, and shows the failed
        // style 2 with its label.
        mDownloadUIMode = DOWNLOAD_FAILED;

        stopDownloadAndRemoveFile(currentChannel.getDevice());

        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_DOWNLOAD_CUT_PROGRESS);

        mStartDownloadButton.setStyle(2);
        mTvUnderBtn.setText(R.string.remote_playback_download_dialog_download_failed);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        // 设置屏幕参数
        Activity a = getActivity();
        if (a != null) {
            // The page is locked to portrait while it is visible, and the alarm-live listener is
            // registered so an alarm jump can cancel the download.
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            if (a instanceof BaseActivity) {
                BaseActivity ba = (BaseActivity) a;
                ba.addGoToAlarmLiveListener(mOnGoToAlarmLiveListener);
            }
        }

        mDownloadPlaybackController.onDownloadShow();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();

        // 设置屏幕参数
        final Activity a = getActivity();
        if (a != null) {
            // Free rotation is restored after a 500 ms delay rather than at once.
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }, 500);

            if (a instanceof BaseActivity) {
                BaseActivity ba = (BaseActivity) a;
                ba.removeGoToAlarmLiveListener(mOnGoToAlarmLiveListener);
            }
        }

        if (null == mChannel) {
            Log.e(TAG, "(onDownloadPageHide) --- currentChannel is null");
            return;
        }

        // 3. 处理下载逻辑
        if (mStartDownloadButton.getStyle() == 1
                && (mDownloadUIMode == DOWNLOADING || mDownloadUIMode == GETTING_DOWNLOAD_INFO)) {
            // 3.1 如果正在下载过程中，直接隐藏下载页面时，认为是失败
            onFailedWhenDownloading(mChannel);
        }

        // A stop is posted even when no download is running, so any native session for this device
        // is ended while the page is hidden.
        if (mChannel.getDevice() != null) {
            mChannel.getDevice().post(new Runnable() {
                @Override
                public void run() {
                    mChannel.getDevice().stopDownloadJni();
                }
            });
        }

        UIHandler.getInstance().removeCallbackToAll(mDeviceStateCallback);

        mDownloadPlaybackController.onDownloadHide();

        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            mCancelDialog.dismiss();
        }
    }

    /**
     * On a jump to an alarm's live view, a running download is cancelled rather than failed, the
     * device is told to stop, and the page goes back.
     */
    private BaseActivity.GoToAlarmLiveListener mOnGoToAlarmLiveListener = new BaseActivity.GoToAlarmLiveListener() {
        @Override
        public void onWillGoToPlayerForAlarmLive() {

            if (null == mChannel) {
                Log.e(TAG, "(onDownloadPageHide) --- currentChannel is null");
                return;
            }

            // 3. 处理下载逻辑
            if (mStartDownloadButton.getStyle() == 1
                    && (mDownloadUIMode == DOWNLOADING || mDownloadUIMode == GETTING_DOWNLOAD_INFO)) {
                // 3.1 如果正在下载过程中，直接离开下载页面时，取消下载
                onDownloadCanceled(mChannel);
            }

            final Device device = mChannel.getDevice();
            if (device != null) {
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        device.stopDownloadJni();
                    }
                });
            }

            UIHandler.getInstance().removeCallbackToAll(mDeviceStateCallback);

            backToLastFragment();
        }
    };

    /**
     * Registered for connection-state changes once a download start is accepted. It reacts only to
     * the selected device, compared with equals. Any state other than open-succeeded fails a
     * running download and posts a stop to the device.
     */
    private ICallbackDelegate mDeviceStateCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object object, int result) {
            if (null == object
                    || !(object instanceof Device)
                    || null == mChannel
                    || null == mChannel.getDevice()) {
                return;
            }
            final Device callbackDevice = (Device) object;
            if (!mChannel.getDevice().equals(callbackDevice)) {
                return;
            }

            BC_DEVICE_STATE_E deviceState = callbackDevice.getDeviceState();
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != deviceState) {

                // must get event when download, show download failed
                if (mStartDownloadButton.getStyle() == 1
                        && (mDownloadUIMode == DOWNLOADING || mDownloadUIMode == GETTING_DOWNLOAD_INFO)) {

                    onFailedWhenDownloading(mChannel);
                }

                callbackDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        mChannel.getDevice().stopDownloadJni();
                    }
                });
            }
        }

        @Override
        public void failCallback(Object object, int result) {

        }

        @Override
        public void timeoutCallback(Object object, int result) {

        }
    };

    @Override
    public boolean onBackPressed() {
        // Goes back to the previous fragment first, then returns whatever the base class decides.
        backToLastFragment();
        return super.onBackPressed();
    }

    /**************************************************************************************************/
    /********************************** UI related *************************************/
    /**************************************************************************************************/

    public void setPickerPlaytime(Calendar time) {
        // Stores the time and moves the picker's play indicator; used for preview time updates and
        // for the start of a newly selected range.
        mCurrentTime = time;
        mDownLoadPicker.setCurrentPlayTime(time);
    }

    @Override
    public Calendar getCurrentTime() {
        return mCurrentTime;
    }

    @Override
    public void updateFiles(List<RemoteFileInfo> fileList, Calendar selectedDate) {
        // A null list is ignored. A null date is still stored and blocks range selection later,
        // and the picker is filled only once a channel is known.
        if (fileList == null) {
            Log.e(TAG, "(onUpdateCurrentTime) --- null == fileList || null == selectedDate");
            return;
        }

        mSelectedDate = selectedDate;

        if (null == mChannel) {
            return;
        }

        mDownLoadPicker.setFilesInfo(fileList, selectedDate);
    }

    @Override
    public void updateCurrentTime(Calendar currentTime) {
        setPickerPlaytime(currentTime);
    }

    @Override
    public void onFrameChanged(YUVFrameData frameData) {
        mPlayerCell.setImageData(frameData);
    }

    @Override
    public void onAudioDataChanged(BCAudioData audioData) {
        mAudioPlayer.pushAudioData(audioData);
    }

    /**
     * Maps channel playback status to the cell's display state; -1 maps to NONE, as the inline
     * note says.
     */
    @Override
    public void onPlaybackStatusChanged(int status) {
        PLAYER_DEF.CELL_STATUS cellStatus;
        switch (status) {
            case -1:
                // it is no need to update UI when command busy
                cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
                break;
            case Channel.PLAYBACK_STATUS_OPENING:
            case Channel.PLAYBACK_STATUS_WAITING_STREAM:
                cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                break;
            case Channel.PLAYBACK_STATUS_CAMERA_UNBNID:
                cellStatus = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                break;
            case Channel.PLAYBACK_STATUS_OPEN_SUCCESS:
                cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                break;
            case Channel.PLAYBACK_STATUS_CLOSE:
            // Default and CLOSE start as OPEN_FAILED. A device whose open failed or timed out
            // shows LOGIN_FAILED, which wins over CLOSED. For example, CLOSE with an OPEN_TIME_OUT
            // device shows LOGIN_FAILED, while CLOSE with an open device shows CLOSED.
            default:
                cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                Device mDevice = mChannel.getDevice();
                if (null != mDevice) {
                    BC_DEVICE_STATE_E deviceState = mDevice.getDeviceState();
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceState
                            || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceState) {
                        cellStatus = PLAYER_DEF.CELL_STATUS.LOGIN_FAILED;
                        break;
                    }
                }
                if (Channel.PLAYBACK_STATUS_CLOSE == status) {
                    cellStatus = PLAYER_DEF.CELL_STATUS.CLOSED;
                    break;
                }
                break;
        }
        mPlayerCell.updateShowViewByStatus(cellStatus);
    }

    public void setOnDownloadTimeListener(OnDownloadTimeListener l) {
        mOnDownloadTimeListener = l;
    }

    /**
     * The only implementation installed is the one in setListener, which forwards each event to
     * the playback controller.
     */
    interface OnDownloadTimeListener {

        /**
         * when download time range changed
         *
         * @param startTime
         * @param endTime
         */
        void onTimeRangeChanged(Calendar startTime, Calendar endTime);

        void onCurrentPlaybackTimeChanged(Calendar currentPlaybackTime);

        void onTimeStartChanging();
    }

    /**
     * check if calendar is Valid
     */
    @Override
    public boolean isInSelectedTimeRange(Calendar calendar) {
        boolean isValid = false;
        if (null == calendar) {
            Log.e(TAG, "(isInSelectedTimeRange) --- calendar is null");
            return isValid;
        }

        if (null == mStartTime || null == mEndTime) {
            Log.e(TAG, "(isInSelectedTimeRange) --- null == mStartTime || null == mEndTime");
            return isValid;
        }

        if (calendar.compareTo(mStartTime) >= 0 && calendar.compareTo(mEndTime) <= 0) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public RemoteFileInfo getDownloadFile() {
        return mFile;
    }

    @Override
    public Calendar getSelectedStartTime() {
        return mStartTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    /**
     * Builds "HH:mm:ss - HH:mm:ss" and marks each end whose day of month differs from
     * mSelectedDate with a next-day or last-day label, depending on whether it falls after or
     * before that date. For example, a range from 23:59:50 to 00:00:10 of the following day gets
     * the next-day label only on the end time.
     */
    private String dateToText(Calendar start, Calendar end) {
        String s = "";
        String e = "";
        if (start.get(Calendar.DAY_OF_MONTH) != mSelectedDate.get(Calendar.DAY_OF_MONTH)) {
            if (start.compareTo(mSelectedDate) > 0) {
                s = "(" + Utility.getResString(R.string.remote_playback_menu_download_button_next_day) + ")";
            } else {
                s = "(" + Utility.getResString(R.string.remote_playback_menu_download_button_last_day) + ")";
            }
        }
        if (end.get(Calendar.DAY_OF_MONTH) != mSelectedDate.get(Calendar.DAY_OF_MONTH)) {
            if (end.compareTo(mSelectedDate) > 0) {
                e = "(" + Utility.getResString(R.string.remote_playback_menu_download_button_next_day) + ")";
            } else {
                e = "(" + Utility.getResString(R.string.remote_playback_menu_download_button_last_day) + ")";
            }
        }
        String dateText = String.format("%02d", start.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.format("%02d", start.get(Calendar.MINUTE)) + ":" +
                String.format("%02d", start.get(Calendar.SECOND)) + s + " - " +
                String.format("%02d", end.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.format("%02d", end.get(Calendar.MINUTE)) + ":" +
                String.format("%02d", end.get(Calendar.SECOND)) + e;
        return dateText;
    }

    /**
     * Colors every file with the same dark alarm-type color, whatever the file's type.
     */
    public static class TimeSeekFileColorCapture implements TimeSeeker.ColorCapture {
        @Override
        public int getColorByFile(RemoteFileInfo fileInfoItem) {
            return Utility.getResColor(R.color.playback_alarm_type_file_dark);
        }
    }
}
