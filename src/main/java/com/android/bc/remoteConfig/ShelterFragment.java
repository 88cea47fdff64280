/*
 * Edits a camera channel's privacy masks. The user draws rectangles in a RectView laid over a live
 * preview of the global channel, and the rectangle count is capped at 3 on battery devices and 4
 * otherwise. onFragmentVisible opens the device, starts live display and registers
 * channelObserver. The observer posts frame and status runnables to mUIHandler, and these feed the
 * player cell and show or hide the drawing overlay. onFragmentInVisible removes the observer.
 * Saving sends the drawn rectangles through the SET_COVER command. When the device already has
 * masks on first display, a dialog makes the user either clear them or leave.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerCell;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.GLImageSurfaceMeta;
import com.android.bc.bcsurface.GLSurfaceMeta;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.RectView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ShelterFragment extends BCFragment implements View.OnClickListener {

    private BCNavigationBar nav;

    private RectView rectV;
    private TextView imDeleteAll;
    private ImageView imDelete;
    private GifDrawable gifDrawable;

    private BCGLPlayer mISPPlayer;
    private BCPlayerCell mISPPlayerCell;

    /**
     * Set at the end of the first onFragmentVisible, so the existing-mask dialog can appear at
     * most once per fragment instance.
     */
    private boolean onFragmentVisibleInvoked;

    private Channel mGlobalChannel;
    /**
     * A single final instance, so the addObserver in openCurrentChannel and the deleteObserver in
     * closeCurrentChannel act on the same object.
     */
    private final DisplayChannelPreviewObserver channelObserver = new DisplayChannelPreviewObserver();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remote_config_shelter_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reportEvent("RemoteConfig", "remoteEnterPrivacyMask");
        nav = (BCNavigationBar) view.findViewById(R.id.nav);
        mGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        setNav();

        rectV = (RectView) view.findViewById(R.id.rect_v);
        // Battery devices get one fewer mask. The same number fills the description text and caps
        // how many rectangles RectView accepts.
        int count = mGlobalChannel.getDevice().isBatteryDevice() ? 3 : 4;

        TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);

        tvInfo.setText(String.format(Utility.getResString(R.string.remote_settings_privacy_mask_describe), count + ""));
        rectV.setMax(count);
        // Runs each time the rectangle count changes. Delete, delete-all and confirm are enabled
        // only when at least one rectangle exists, and the delete-all text colour switches between
        // enabled and disabled shades, with a separate pair of shades for night mode.
        rectV.setDelegate(new RectView.CountDelegate() {
            @Override
            public void onCountChange(int count) {
                imDelete.setEnabled(count > 0);
                imDeleteAll.setEnabled(count > 0);
                if (Utility.getIsNightMode()){
                    imDeleteAll.setTextColor(count > 0 ? 0xFFE1E1E1 : 0xFF424242);
                }else {
                    imDeleteAll.setTextColor(count > 0 ? 0xFF333333: 0xFFE1E1E1);
                }
                nav.setConfirmEnable(count > 0);
            }
        });
        imDelete = (ImageView) view.findViewById(R.id.im_delete);
        imDelete.setOnClickListener(this);
        imDeleteAll = (TextView) view.findViewById(R.id.im_delete_all);
        imDeleteAll.setOnClickListener(this);
        // Confirm is already disabled in setNav, so with no rectangles drawn nothing can be saved.
        imDelete.setEnabled(false);

        initPlayer();
        initGif();
    }

    private void initGif() {
        GifImageView gifImageView = (GifImageView) getView().findViewById(R.id.gifImageView);
        gifDrawable = (GifDrawable) gifImageView.getDrawable();
        gifDrawable.start();
    }

    private void initPlayer() {
        mISPPlayer = (BCGLPlayer) getView().findViewById(R.id.shelter_player);
        mISPPlayer.setScrollable(false);

        mISPPlayerCell = new BCPlayerCell();

        // The cell keeps a fixed width and height and gets no pinch delegate, and
        // setScrollable(false) is set on the player, so the video can't be moved under the drawn
        // rectangles. The frame is taken from the player's size at the time this runs.
        mISPPlayerCell.setResizeMask(GLSurfaceMeta.RESIZE_MASK_FIXED_WIDTH |
                GLSurfaceMeta.RESIZE_MASK_FIXED_HEIGHT);
        mISPPlayerCell.setFrame(0, 0, mISPPlayer.getWidth(), mISPPlayer.getHeight());
        mISPPlayerCell.setPinchDelegate(null);
        mISPPlayer.addSubMeta(mISPPlayerCell);

        // Tapping the cell's reconnect control runs the same open sequence as becoming visible.
        mISPPlayerCell.setReconnectClickListener(new GLImageSurfaceMeta.OnClickListener() {
            @Override
            public void onSingleTap() {
                openCurrentChannel();
            }

            @Override
            public void onDoubleTap() {

            }
        });
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Reopens the preview on every visibility change, because onFragmentInVisible detaches the
        // observer.
        openCurrentChannel();
        if (gifDrawable != null) {
            gifDrawable.start();
        }
        // Only on first display and only when the channel already reports a mask. The positive
        // button saves in clear mode through onSaveClick(true). Cancel, or a back press that
        // cancels the dialog, leaves the page. The dialog ignores touches outside it, so the user
        // must choose one of these paths.
        if (!onFragmentVisibleInvoked && checkHasShelter()) {
            AlertDialog dialog = new BCDialogBuilder(getContext(), true)
                    .setMessage(R.string.remote_settings_privacy_mask_reset_tips)
                    .setPositiveButton(R.string.remote_settings_privacy_mask_remove_and_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSaveClick(true);
                        }
                    }).setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backToLastFragment();
                        }
                    })
                    .setConfirmColor(Utility.getResColor(R.color.common_red_text))
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    backToLastFragment();
                }
            });
            dialog.show();
        }
        onFragmentVisibleInvoked = true;
    }

    /**
     * Returns true as soon as one shelter has a positive value in the upper 16 bits of both its
     * height and its width, after masking with 0xFFFF0000. For example, height 0x00020000 masks to
     * 0x00020000, which is above 0. Height 0x000000FF masks to 0, so that shelter doesn't count. A
     * null or empty list gives false.
     */
    private boolean checkHasShelter() {
        List<Channel.Shelter> sheltersList = mGlobalChannel.getShelters();
        if (sheltersList != null && sheltersList.size() > 0) {
            for (int i = 0; i < sheltersList.size(); i++) {
                Channel.Shelter shelter = sheltersList.get(i);
                if ((shelter.height & 0xFFFF0000) > 0 &&
                        (shelter.width & 0xFFFF0000) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openCurrentChannel() {
        // Registers the observer before opening, so status and frame changes caused by the open
        // reach the UI.
        mGlobalChannel.addObserver(channelObserver);
        mGlobalChannel.getDevice().openDeviceAsync();
        // The runnable runs on the device's own queue. Live display starts only if the device
        // state is open-succeeded at that moment. Otherwise nothing is started, and a later
        // reconnect tap retries. A failed startDisplayLive marks the preview as open-failed.
        mGlobalChannel.getDevice().post(new Runnable() {
            @Override
            public void run() {
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mGlobalChannel.getDevice().getDeviceState()) {
                    mGlobalChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
                    boolean startDisplayLiveRet = mGlobalChannel.startDisplayLive();
                    if (!startDisplayLiveRet) {
                        mGlobalChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                    }
                }
            }
        });
    }

    private void setNav() {
        nav.setTitle(R.string.remote_settings_privacy_mask_label);
        nav.setConfirmEnable(false);

        nav.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick(false);
            }
        });
    }

    /**
     * Sends the current rectangles to the device. fromClear is true when the call comes from the
     * clear-existing-masks dialogs. It picks the reported event, whether success leaves the page,
     * and how failure is reported.
     */
    private void onSaveClick(final boolean fromClear) {

        reportEvent("RemoteConfig", fromClear ? "remoteEditAgainClearAllPrivacyMask" : "remoteSavePrivacyMask");

        // The bar's left text is disabled while the command is pending. Every completion path
        // (onFail, success, fail and timeout) enables it again, except a normal save that succeeds
        // and leaves the page.
        nav.getLeftTv().setEnabled(false);
        // The shelters are read once here, so edits made while the command is in flight are not
        // part of this request.
        final int[] shelter = rectV.getShelter();
        nav.showProgress();
        mGlobalChannel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mGlobalChannel.remoteSetShelter(shelter);
            }

            // Called when the command can't be sent for the given device state. It takes the same
            // failure path as a rejected command.
            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int failCmd) {
                nav.getLeftTv().setEnabled(true);
                setFail(fromClear);
            }
        }, BC_CMD_E.E_BC_CMD_SET_COVER, this.mGlobalChannel, new ICallbackDelegate() {
            @Override
            public void successCallback(Object cmdObject, int cmd) {
                // A normal save succeeds by leaving the page. A clear stays on the page so the
                // user can draw new masks, so only the progress indicator is stopped.
                if (!fromClear) {
                    backToLastFragment();
                } else {
                    nav.stopProgress();
                    nav.getLeftTv().setEnabled(true);
                }
            }

            @Override
            public void failCallback(Object cmdObject, int cmd) {
                setFail(fromClear);
                nav.getLeftTv().setEnabled(true);
            }

            @Override
            public void timeoutCallback(Object cmdObject, int cmd) {
                setFail(fromClear);
                nav.getLeftTv().setEnabled(true);
            }
        });
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        closeCurrentChannel();

        if (gifDrawable != null) {
            gifDrawable.stop();
        }
    }

    /**
     * Only detaches the observer. The device and live stream are not closed here.
     */
    private void closeCurrentChannel() {
        mGlobalChannel.deleteObserver(channelObserver);
    }

    /**
     * Always stops the progress indicator. A failed clear offers a retry dialog that calls
     * onSaveClick(true) again, or a cancel that leaves the page. A failed normal save only shows a
     * toast and keeps the edits on screen.
     */
    private void setFail(boolean fromClear) {
        nav.stopProgress();
        if (fromClear) {
            BCDialogBuilder bcDialogBuilder = new BCDialogBuilder(getContext());
            bcDialogBuilder
                    .setMessage(R.string.remote_settings_privacy_mask_reset_failed_tips)
                    .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSaveClick(true);
                        }
                    }).setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    backToLastFragment();
                }
            }).show();
        } else {
            Utility.showToast(R.string.common_operate_failed);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Leaves directly when no rectangle is drawn. Otherwise the user is asked whether to save:
        // yes runs a normal save, cancel leaves without saving.
        if (!rectV.hasShelter()) {
            backToLastFragment();
        } else {
            BCDialogBuilder bcDialogBuilder = new BCDialogBuilder(getContext());
            bcDialogBuilder
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reportEvent("RemoteConfig", "dontSaveWhenClickCancelInPrivacyMask");
                            backToLastFragment();
                        }
                    }).setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportEvent("RemoteConfig", "saveSettingsWhenClickCancelInPrivacyMask");
                    onSaveClick(false);
                }
            }).show();
        }
        // Always returns true, so the back event is consumed here whichever branch ran.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_delete) {
            reportEvent("RemoteConfig", "remoteDeleteOnePrivacyMask");
            rectV.delete();
        } else if (v.getId() == R.id.im_delete_all) {
            reportEvent("RemoteConfig", "remoteClearAllPrivacyMask");
            rectV.deleteAll();
        }
    }

    /**
     * Applies a channel preview status to the player cell on the UI thread.
     */
    private class ISPStatusChangeRunnable implements Runnable {
        Channel mChannel;

        public ISPStatusChangeRunnable(Channel channel) {
            this.mChannel = channel;
        }

        @Override
        public void run() {
            if (mChannel == null) {
                return;
            }
            int channelId = mChannel.getChannelId();
            int deviceId = mChannel.getDeviceId();
            // Status changes for any channel other than the global edit channel, matched by device
            // id and channel id, are ignored.
            Channel mGlobalEditChannel = ShelterFragment.this.getGlobalEditChannel();
            if (deviceId != mGlobalEditChannel.getDeviceId() || channelId != mGlobalEditChannel.getChannelId()) {
                return;
            }
            int status = mChannel.getPreviewStatus();
            PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
            // Maps the channel status to a cell status. Opening, reconnecting and
            // waiting-for-stream all show the opening state and hide the drawing overlay. Only a
            // successful open shows it again. Video-lost and camera-unbind keep the overlay's
            // current visibility. None keeps CELL_STATUS.NONE, and any other value shows the cell
            // as closed.
            switch (status) {
                case Channel.PREVIEW_STATUS_NONE:
                    break;
                case Channel.PREVIEW_STATUS_OPENING:
                case Channel.PREVIEW_STATUS_RECONNECT:
                case Channel.PREVIEW_STATUS_WAITING_STREAM:
                    cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                    rectV.setVisibility(View.INVISIBLE);
                    break;
                case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                    cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                    rectV.setVisibility(View.VISIBLE);
                    break;
                case Channel.PREVIEW_STATUS_VIDEO_LOST:
                    cellStatus = PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                    break;
                case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                    cellStatus = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                    break;
                default:
                    cellStatus = PLAYER_DEF.CELL_STATUS.CLOSED;
                    break;
            }
            mISPPlayerCell.updateShowViewByStatus(cellStatus);
        }
    }

    /**
     * Pushes the latest preview frame to the player cell on the UI thread.
     */
    private class ISPFrameChangeRunnable implements Runnable {
        Channel mChannel;

        public ISPFrameChangeRunnable(Channel channel) {
            this.mChannel = channel;
        }

        @Override
        public void run() {
            if (mChannel == null) {
                return;
            }
            // The first frame that arrives while the status is waiting-for-stream promotes the
            // channel to open-success, so the stream counts as open once real video data exists.
            if (Channel.PREVIEW_STATUS_WAITING_STREAM == mChannel.getPreviewStatus()
                    && mChannel.getPreviewFrameData() != null) {
                mChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
            }
            mISPPlayerCell.setImageData(mChannel.getPreviewFrameData());
        }
    }

    /**
     * Only video-data and status callbacks are acted on. Each posts a new runnable to mUIHandler
     * instead of touching views inside the callback. Audio, record, stream-type, alarm and
     * floodlight changes are ignored.
     */
    private class DisplayChannelPreviewObserver extends ChannelPreviewObserver {

        @Override
        public void previewVideoDataChanged(Channel channel) {
            mUIHandler.post(new ISPFrameChangeRunnable(channel));
        }

        @Override
        public void previewAudioDataChanged(Channel channel) {

        }

        @Override
        public void previewStatusChanged(Channel channel) {
            mUIHandler.post(new ISPStatusChangeRunnable(channel));
        }

        @Override
        public void previewRecordStateChanged(Channel channel) {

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
}
