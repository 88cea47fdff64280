/*
 * Drives the crop panel for the current channel's live view. When visible it registers
 * ClipObserver on the player's shared ClipController, starts the controller and its crop action,
 * and loads a background snapshot. When hidden it stops and unregisters, forces the failed view
 * and hides the tip. Controller callbacks are posted to mUIHandler, which maps the clip state to a
 * VIEW_MODE and shows one of the loading, crop, not-supported or upgrade views. Crop edits from
 * LiveCropView go back to the controller: debounced by 500 ms while dragging and posted at once
 * when finished.
 */
package com.android.bc.player.consolefragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.DemonstrateDialog;
import com.android.bc.component.LiveCropView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.ClipController;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.UpgradeFragment;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.util.Utility;

public class ConsoleClipFragment extends ConsoleFragment implements LiveCropView.ICropViewDelegate {
    /**
     * DEFAULT is only the initial value; setViewMode is never given it, and an unknown controller
     * state maps to LOAD_FAILED.
     */
    enum VIEW_MODE {
        DEFAULT,
        LOADING,
        LOAD_SUCCEED,
        LOAD_FAILED,
        NOT_SUPPORT,
        UPGRADE
    }
    private final static String TAG = "ConsoleClipFragment";

    private DemonstrateDialog mTipDialog;
    private ClipObserver mClipObserver = new ClipObserver();
    private ClipController mClipController;
    private Handler mUIHandler;
    private VIEW_MODE mViewMode = VIEW_MODE.DEFAULT;
    private Runnable mCropInfoChangeRunnable;

    private View mNotSupportView;
    private View mUpgradeView;
    private LiveCropView mCropView;
    private LoadDataView mLoadDataView;
    private View mLoadDataLayout;
    private View mLoadSuccessLayout;
    private View mCancelButton;

    @Override
    int getLayoutID() {
        return R.layout.preview_crop_page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller is fetched here, so onActivityCreated must run before onFragmentVisible,
        // onFragmentInVisible or onDestroy use it.
        mClipController = getPlayerStateProvider().getClipController();
        findViews();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer again, covering destruction while the fragment is still visible.
        mClipController.deleteObserver(mClipObserver);
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        mClipController.stop();
        mClipController.deleteObserver(mClipObserver);
        mClipController.stopCropAction();

        // Leaving mViewMode at LOAD_FAILED rather than DEFAULT means the next LOADING state shows
        // its view at once, without the 1 s delay.
        setViewMode(VIEW_MODE.LOAD_FAILED);
        hideTip();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The observer is added before start, so state changes raised by starting can reach it.
        mClipController.addObserver(mClipObserver);
        mClipController.start();
        mClipController.startCropAction();
        updateBackground();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Landscape always hides the tip; portrait goes through showTip, which still requires
        // LOAD_SUCCEED and an unset shown flag.
        if (configuration.orientation == configuration.ORIENTATION_LANDSCAPE) {
            hideTip();
        } else {
            showTip();
        }
    }

    private void findViews() {
        View view = getView();
        // A Handler built with no arguments binds to the current thread's Looper; every view
        // update in this class goes through it.
        mUIHandler = new Handler();
        mNotSupportView = view.findViewById(R.id.clip_not_support_view);
        mUpgradeView = view.findViewById(R.id.clip_upgrade_view);
        mLoadDataLayout = view.findViewById(R.id.live_crop_load_layout);
        // The success layout and the crop view are the same view id, so LOAD_SUCCEED visibility
        // toggles the crop view itself.
        mLoadSuccessLayout = view.findViewById(R.id.live_crop_view);
        mCancelButton = view.findViewById(R.id.cancel_button);
        mCropView = (LiveCropView)view.findViewById(R.id.live_crop_view);
        mLoadDataView = (LoadDataView)view.findViewById(R.id.clip_load_view);
    }

    private void initViews() {
        mCropView.setDelegate(this);
        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry requests the crop info first and then the crop stream.
                mClipController.cropGetAction();
                mClipController.startCropStreamAction();
            }
        });

        View upgradeButton = getView().findViewById(R.id.clip_upgrade_button);
        if(upgradeButton != null) {
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns silently if there is no host fragment, channel or device. Otherwise
                    // it prepares the remote managers, stores a clone of the device as the edit
                    // device and the live channel as the edit channel, and then opens
                    // UpgradeFragment.
                    BCFragment fragment = getPlayerStateProvider().getFragment();
                    if (fragment == null) {
                        return;
                    }
                    Channel channel = getPlayerChannelProvider().getCurrentChannel();
                    if (channel == null) {
                        return;
                    }
                    Device device = channel.getDevice();
                    if (device == null) {
                        return;
                    }
                    device.initRemoteManagerOfDeviceAndChannels();
                    Device editDevice = (Device)device.clone();
                    GlobalAppManager.getInstance().setEditDevice(editDevice);
                    GlobalAppManager.getInstance().setEditChannel(channel);
                    UpgradeFragment upgradeFragment = new UpgradeFragment();
                    fragment.goToSubFragment(upgradeFragment);
                }
            });
        }
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayerStateProvider().gotoLive();
            }
        });
    }

    /* ICropViewDelegate START*/
    @Override
    public boolean canChangeCropSize() {
        boolean result = false;
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel != null) {
            CropInfo cropInfo = channel.getCropInfo();
            if (cropInfo != null) {
                // Tests the lowest bit of iVersion: 3 & 1 = 1 gives true, and 2 & 1 = 0 gives
                // false. A missing channel or missing crop info also gives false.
                if (1 == (cropInfo.iVersion & 1)) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void cropInfoDidChanged(final int width, final int height, final int cropLeft, final int cropTop, final int cropWidth, final int cropHeight) {
        // Cancels any pending drag update so stale values cannot land after the final ones. The
        // final update is posted at once and is not kept in the field.
        if (mCropInfoChangeRunnable != null) {
            mUIHandler.removeCallbacks(mCropInfoChangeRunnable);
            mCropInfoChangeRunnable = null;
        }
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mClipController.setCropInfo(width, height, cropLeft, cropTop, cropWidth, cropHeight);
            }
        });
    }

    @Override
    public void cropInfoChanging(final int width, final int height, final int cropLeft, final int cropTop, final int cropWidth, final int cropHeight) {
        if (mCropInfoChangeRunnable != null) {
            mUIHandler.removeCallbacks(mCropInfoChangeRunnable);
            mCropInfoChangeRunnable = null;
        }
        // Each call replaces the pending runnable, so only the last change before 500 ms of quiet
        // is sent. Events at 0, 100 and 200 ms give a single setCropInfo at about 700 ms, carrying
        // the 200 ms values.
        mCropInfoChangeRunnable = new Runnable() {
            @Override
            public void run() {
                mClipController.setCropInfo(width, height, cropLeft, cropTop, cropWidth, cropHeight);
            }
        };
        mUIHandler.postDelayed(mCropInfoChangeRunnable, 500);
    }

    /* ICropViewDelegate END*/

    private void setBackgroundBitmap(Bitmap bitmap) {
        mCropView.setBackgroundBitmap(bitmap);
    }

    /**
     * The last two arguments are minimum crop sizes; onClipInfoChanged passes the sub-stream width
     * and height there.
     */
    public void setCropInfo(int width, int height, int cropLeft, int cropTop, int cropWidth, int cropHeight, int minCropWidth, int minCropHeight) {
        mCropView.setCropInfo(width, height, cropLeft, cropTop, cropWidth, cropHeight, minCropWidth, minCropHeight);
    }

    private void showTip() {
        if (!getPlayerStateProvider().getIsInLandscape()) {
            if (VIEW_MODE.LOAD_SUCCEED == mViewMode) {
                // The flag defaults to false, so the tip dialog appears on every eligible call
                // until the stored flag becomes true.
                boolean isTipShown = Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_CLIP_TIP_SHOWN", false);
                if (!isTipShown) {
                    mTipDialog = new DemonstrateDialog(getContext(), 1);
                    mTipDialog.show();
                } else {
                    mTipDialog = null;
                }
            }
        }
    }

    private void hideTip() {
        if (mTipDialog != null) {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
    }

    private void updateBackground() {

        // Returns quietly if there is no channel, the snapshot path is empty or the decode yields
        // null. Path lookup and decoding run through device.post, and only setting the bitmap goes
        // back through mUIHandler.
        final Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null) {
            return;
        }
        Device device = channel.getDevice();
        device.post(new Runnable() {
            @Override
            public void run() {
                final String filePath = mClipController.getCropSnapPathForChannel(channel);
                if (filePath == null || filePath.isEmpty()) {
                    return;
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap != null) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setBackgroundBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    private void setViewMode(VIEW_MODE viewMode) {

        if (VIEW_MODE.NOT_SUPPORT == viewMode) {
            // NOT_SUPPORT switches the player back to live but still falls through to update the
            // views below.
            getPlayerStateProvider().gotoLive();
        }

        if (VIEW_MODE.LOADING == viewMode) {
            mLoadDataLayout.setVisibility(View.VISIBLE);
            // On the first load from DEFAULT the loading view waits 1 s and appears only if the
            // mode is still LOADING, so a load that finishes within that second never shows it.
            // From any other mode it appears at once.
            if (mViewMode == VIEW_MODE.DEFAULT) {
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mViewMode == VIEW_MODE.LOADING) {
                            mLoadDataView.setVisibility(View.VISIBLE);
                            mLoadDataView.setLoading(R.string.live_page_toolbar_clip_accessing_info);
                        }
                    }
                }, 1000);
            } else {
                mLoadDataView.setVisibility(View.VISIBLE);
                mLoadDataView.setLoading(R.string.live_page_toolbar_clip_accessing_info);
            }

        }
        else if (VIEW_MODE.LOAD_FAILED == viewMode) {
            mLoadDataLayout.setVisibility(View.VISIBLE);
            mLoadDataView.setVisibility(View.VISIBLE);
            mLoadDataView.setLoadFailedState(R.string.live_page_toolbar_clip_access_info_failed);
        }
        else {
            mLoadDataLayout.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the crop view's layout space while it is hidden.
        mLoadSuccessLayout.setVisibility(VIEW_MODE.LOAD_SUCCEED == viewMode ? View.VISIBLE : View.INVISIBLE);
        mNotSupportView.setVisibility(VIEW_MODE.NOT_SUPPORT == viewMode ? View.VISIBLE : View.GONE);
        mUpgradeView.setVisibility(VIEW_MODE.UPGRADE == viewMode ? View.VISIBLE : View.GONE);
        // The upgrade button is shown only when a channel and device exist and the device supports
        // auto update.
        if(VIEW_MODE.UPGRADE == viewMode) {
            View upgradeButton = getView().findViewById(R.id.clip_upgrade_button);
            if(upgradeButton != null) {
                Channel channel = getPlayerChannelProvider().getCurrentChannel();
                if(channel == null) {
                    upgradeButton.setVisibility(View.GONE);
                } else {
                    Device device = channel.getDevice();
                    if(device == null) {
                        upgradeButton.setVisibility(View.GONE);
                    } else {
                        if(device.getIsSupportAutoUpdate()) {
                            upgradeButton.setVisibility(View.VISIBLE);
                        } else {
                            upgradeButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // Updated after the views, so the DEFAULT check above compares against the previous mode.
        // showTip runs afterwards because it reads mViewMode.
        mViewMode = viewMode;

        if(VIEW_MODE.LOAD_SUCCEED == viewMode) {
            showTip();
        }
    }

    private class ClipObserver extends ClipController.ClipObserver {
        @Override
        public void onClipStateChanged() {

            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The state is read when the runnable runs, not when the callback fired, so
                    // several quick changes may result in only the latest state being shown.
                    ClipController.CLIP_STATE state = mClipController.getClipState();
                    switch (state) {
                        case LOADING:
                            setViewMode(VIEW_MODE.LOADING);
                            break;
                        case LOAD_SUCCEED:
                            setViewMode(VIEW_MODE.LOAD_SUCCEED);
                            break;
                        case LOAD_FAILED:
                            setViewMode(VIEW_MODE.LOAD_FAILED);
                            break;
                        case UPGRADE:
                            setViewMode(VIEW_MODE.UPGRADE);
                            break;
                        case NOT_SUPPORT:
                            setViewMode(VIEW_MODE.NOT_SUPPORT);
                            break;
                        default:
                            setViewMode(VIEW_MODE.LOAD_FAILED);
                            break;
                    }
                }
            });
        }

        @Override
        public void onClipInfoChanged() {
            // Reads the crop info on the calling thread, then posts it. The main-stream size is
            // the full frame and the sub-stream size is the minimum crop.
            Channel channel = getPlayerChannelProvider().getCurrentChannel();
            if (channel == null) {
                return;
            }
            final CropInfo cropInfo = channel.getCropInfo();
            if (cropInfo == null) {
                Log.e(TAG, "(successCallback) --- crop info error");
                return;
            }
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    setCropInfo(cropInfo.mainStreamWidth, cropInfo.mainStreamHeight, cropInfo.topLeftX, cropInfo.topLeftY, cropInfo.cropWidth, cropInfo.cropHeight, cropInfo.subStreamWidth, cropInfo.subStreamHeight);
                }
            });
        }

        @Override
        public void onClipBackgroundChanged() {
            // Reloads the snapshot bitmap through the same path used when the fragment becomes
            // visible.
            updateBackground();
        }
    }
}
