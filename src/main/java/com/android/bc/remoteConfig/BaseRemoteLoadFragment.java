/*
 * Base screen for remote-configuration pages. In initData it reads the selected global device and
 * channel, and the edit device and channel, from GlobalAppManager into fields that subclasses
 * share. It registers itself with a hosting BaseActivity for the go-to-alarm-live event in
 * setListener and unregisters in onDestroy. It also offers helpers for the channel selector, the
 * channel subtitle, resetting the edit channel, and a yes/no dialog whose buttons post
 * caller-supplied runnables onto mUIHandler. That dialog is dismissed when the activity is about
 * to switch to the alarm live player.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;

import java.util.ArrayList;

public abstract class BaseRemoteLoadFragment extends TempBaseLoadingFragment
        implements BaseActivity.GoToAlarmLiveListener {
    private static final String TAG = "BaseRemoteLoadFragment";

    /**
     * These four references are taken in initData. Subclasses may reassign them later, for example
     * after the user picks another channel.
     */
    protected Device mSelGlobalDevice;
    protected Channel mSelGlobalChannel;
    protected Device mEditDevice;
    protected Channel mEditChannel;

    /**
     * Kept in a field so onWillGoToPlayerForAlarmLive can dismiss whichever dialog is currently
     * open.
     */
    protected AlertDialog mSafeInfoDialog;

    @Override
    protected void initData() {
        super.initData();
        // Every helper below reads these fields, so initData must run before any of them is used.
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mEditDevice = GlobalAppManager.getInstance().getEditDevice();
        mEditChannel = GlobalAppManager.getInstance().getEditChannel();
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    @Override
    protected void setListener() {
        super.setListener();

        // A null activity also fails instanceof, so registration is skipped instead of throwing.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addGoToAlarmLiveListener(this);
        }
    }

    @Override
    public void onDestroy() {

        // Unregisters before super.onDestroy so the activity does not keep calling a fragment that
        // is being destroyed.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeGoToAlarmLiveListener(this);
        }

        super.onDestroy();
    }

    /**
     * Does nothing if the device is null, the selected channel is null or the sorted channel list
     * is empty. Otherwise it stores a clone of the first sorted channel as the global edit
     * channel.
     */
    protected void setFirstChannelAsEditChannel() {

        if (mSelGlobalDevice == null) {
            Log.e(
                    this.getClass().getName(),
                    "(setFirstChannelAsEditChannel) --- mSelGlobalDevice is null");
            return;
        }

        ArrayList<Channel> channels = mSelGlobalDevice.getAvailableChannelListSorted();
        if (mSelGlobalChannel == null || channels.size() <= 0) {
            return;
        }

        Channel firstChannel = channels.get(0);
        // This is a reference comparison. With sorted channels [A, B], a selection of B sets the
        // edit channel to a clone of A, while a selection of A changes nothing.
        if (mSelGlobalChannel != firstChannel) {
            Log.d(this.getClass().getName(), "setFirstChannelAsEditChannel: firstChannel = " + firstChannel.getChannelId());
            Channel cloneChannel = (Channel) firstChannel.clone();
            GlobalAppManager.getInstance().setEditChannel(cloneChannel);
        }
    }

    /**
     * The selector is only ever shown here, never hidden. It appears when the device has more than
     * one available channel; a null device leaves it untouched.
     */
    protected void showChannelSelectViewIfNeeded() {
        boolean isShowChannelSelectView = false;
        if (mSelGlobalDevice != null) {
            if (mSelGlobalDevice.getAvailableChannelCount() > 1) {
                isShowChannelSelectView = true;
            } else {
                isShowChannelSelectView = false;
            }
        }

        if (isShowChannelSelectView) {
            mBCNavigationBar.showChannelSelView();
        }
    }

    protected void refreshSelectChannelText() {
        // This expects mSelGlobalDevice to be non-null. Single-channel devices get no subtitle.
        if (mSelGlobalDevice.getAvailableChannelCount() > 1 && mSelGlobalChannel != null) {
            mBCNavigationBar.showSubTitle(mSelGlobalChannel.getChannelName());
        }
    }

    /**
     * The Yes button posts okClickRunnable and the No button posts cancelClickRunnable to
     * mUIHandler. Each runnable therefore runs after the click callback returns, not inside it.
     * The title comes from the subclass's getTitleTextRes.
     */
    protected void showInfoChangeDialog(
            final Runnable okClickRunnable, final Runnable cancelClickRunnable) {
        mSafeInfoDialog =
                new BCDialogBuilder(getActivity())
                        .setTitle(getTitleTextRes())
                        .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                        .setPositiveButton(
                                R.string.common_dialog_yes_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        mUIHandler.post(okClickRunnable);
                                    }
                                })
                        .setNegativeButton(
                                R.string.common_dialog_no_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        mUIHandler.post(cancelClickRunnable);
                                    }
                                })
                        .create();
        mSafeInfoDialog.show();
    }

    @Override
    public void onWillGoToPlayerForAlarmLive() {
        // The null check covers the case where the dialog was never shown.
        if (mSafeInfoDialog != null && mSafeInfoDialog.isShowing()) {
            mSafeInfoDialog.dismiss();
        }
    }
}
