/*
 * Shows the settings page for a camera bound to a base station. It connects to the current global
 * device and fetches the channel's OSD data to refresh its bound name. It offers rename, battery,
 * help and unbind actions. Device work is handed to glDevice.post as a Runnable. Each outcome,
 * whether an immediate nonzero return or a UIHandler callback, becomes one of five message codes
 * sent to ResultHandler, which updates the views. Because findViews fills the view fields in
 * onViewCreated, those fields must be set before startConnect or the handler touches them.
 */
package com.android.bc.remoteConfig;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ProgressDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelRemoteManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

public class BaseCameraInfoFragment extends BCFragment implements View.OnClickListener {
    private static final String TAG = "BaseCameraInfoFragment";

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * fragment. Background Runnables and SDK callbacks only send codes through it, so all view
     * changes happen in handleMessage on that thread.
     */
    private Handler h = new ResultHandler();

    /**
     * These are the msg.what codes read by ResultHandler. The two delete codes come only from
     * doRebind, and the three connect codes only from startConnect.
     */
    private static final int SUCCESS_DELETE = 0;
    private static final int FAIL_DELETE = 1;
    private static final int FAIL_CONNECT = 2;
    private static final int SUCCESS_CONNECT = 3;
    private static final int CONNECT_PASSWORD_ERROR = 4;

    private BCNavigationBar nav;
    private View btnUnbind;
    private RemoteItemLayout itemBattery;
    private RemoteItemLayout itemInfo;
    private RemoteItemLayout itemHelp;
    /**
     * Only doRebind creates this dialog. It stays null until the first unbind, which is why every
     * handler branch checks it before calling dismiss.
     */
    private ProgressDialog progressDialog;

    /**
     * The tip strip shows the connecting or failure status. Its retry button is made visible only
     * after a failed connect or a password error.
     */
    private View mTipContainer;
    private ImageView mTipImg;
    private TextView mTvTip;
    private View mRetryBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_camera_info_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because initViewData and setListener dereference the fields it
        // assigns.
        findViews();
        initViewData();
        setListener();
    }

    private void setListener() {
        itemBattery.setOnClickListener(this);
        itemInfo.setOnClickListener(this);
        itemHelp.setOnClickListener(this);
        nav.getLeftButton().setOnClickListener(this);
        btnUnbind.setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
    }

    private void initViewData() {
        // The info row starts read-only, showing the edit channel's name. Only SUCCESS_CONNECT,
        // for a device with admin permission, turns it into a clickable row.
        itemInfo.setSysInfoModeWithParams(R.drawable.basic_device_ipc,
                Utility.getResString(R.string.device_camera_settings_page_camera_name_item_label),
                GlobalAppManager.getInstance().getEditChannel().getName());
        itemBattery.setHasSubModeWithParams(R.drawable.basic_device_battery,
                Utility.getResString(R.string.device_camera_settings_page_battery_item_label),
                null, null);
        itemHelp.setHasSubModeWithParams(R.drawable.basic_device_help,
                Utility.getResString(R.string.device_camera_settings_page_help_item_label),
                null, null);
        // The battery and help rows are shown only when the current channel is a battery camera.
        boolean isBatteryCamera = GlobalAppManager.getInstance().getCurrentGlobalChannel().isBatteryCamera();
        itemBattery.setVisibility(isBatteryCamera ? View.VISIBLE : View.GONE);
        itemHelp.setVisibility(isBatteryCamera ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFragmentVisible() {
        // Every time the fragment becomes visible, it reconnects and refreshes the bound name. The
        // retry button also comes back through here.
        startConnect();
    }

    private void startConnect() {
        final Device glDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        final Channel globalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();

        // These steps put the UI into the connecting state before any device work starts: the info
        // row is disabled, retry is hidden, the strip turns gray and the progress icon spins until
        // the handler clears it.
        itemInfo.setClickable(false);
        mRetryBtn.setVisibility(View.GONE);
        mTipContainer.setVisibility(View.VISIBLE);
        mTipContainer.setBackgroundColor(Utility.getResColor(R.color.gray_silvery));
        mTipImg.setImageResource(R.drawable.progress_1);
        mTvTip.setText(R.string.devices_page_device_status_logining);
        startAnimation(mTipImg);

        glDevice.post(new Runnable() {
            @Override
            public void run() {
                // The device is opened and its state is read once. There are three outcomes: open
                // succeeded, password error, or any other state, which counts as a connect
                // failure.
                glDevice.openDevice();
                BC_DEVICE_STATE_E state = glDevice.getDeviceState();
                if (state.equals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)) {
                    // A nonzero return sends FAIL_CONNECT at once, and no callback is registered.
                    // On zero, the result arrives later through the UIHandler callback registered
                    // below for E_BC_CMD_GET_OSD.
                    int ret = globalChannel.remoteGetOSDJni();
                    if (ret != 0) {
                        h.sendEmptyMessage(FAIL_CONNECT);
                    } else {
                        // A new ChannelRemoteManager is attached to the channel. The success
                        // callback then reads the OSD channel name through
                        // getChannelRemoteManager().
                        globalChannel.setChannelRemoteManager(new ChannelRemoteManager());
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_OSD, globalChannel, new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object caller, int responseID) {
                                // The caller identity check ignores results of the same command
                                // that belong to other channels.
                                if (caller == globalChannel) {
                                    // The OSD channel name is stored as the base binding name, and
                                    // the device is saved to the database before success is
                                    // signalled.
                                    globalChannel.setBaseBindingChannelName(globalChannel.getChannelRemoteManager().getOSDData().getChannelName());
                                    GlobalAppManager.getInstance().updateDeviceInDB(glDevice);
                                    h.sendEmptyMessage(SUCCESS_CONNECT);
                                }
                            }

                            @Override
                            public void failCallback(Object caller, int responseID) {
                                if (caller == globalChannel) {
                                    h.sendEmptyMessage(FAIL_CONNECT);
                                }
                            }

                            @Override
                            public void timeoutCallback(Object caller, int responseID) {
                                // A timeout is only logged here. It is then handled exactly like a
                                // failure.
                                Log.d(TAG, "timeoutCallback: ");
                                if (caller == globalChannel) {
                                    h.sendEmptyMessage(FAIL_CONNECT);
                                }
                            }
                        });
                    }

                } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR.equals(state)) {
                    // Wrong credentials get their own code, so the handler shows a password
                    // message instead of the generic connection failure.
                    h.sendEmptyMessage(CONNECT_PASSWORD_ERROR);
                } else {
                    h.sendEmptyMessage(FAIL_CONNECT);
                }
            }
        });

    }

    private void findViews() {
        // getView() already returns the inflated layout here, because this method is only called
        // from onViewCreated.
        nav = (BCNavigationBar) getView().findViewById(R.id.nav);
        nav.getRightButton().setVisibility(View.GONE);
        nav.setTitle(Utility.getResString(R.string.device_camera_settings_page_title));
        itemBattery = (RemoteItemLayout) getView().findViewById(R.id.item_battery);
        itemInfo = (RemoteItemLayout) getView().findViewById(R.id.item_camera_info);
        itemHelp = (RemoteItemLayout) getView().findViewById(R.id.item_help);
        btnUnbind = getView().findViewById(R.id.btn_unbind);
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        // The unbind button is shown only when the device grants admin permission.
        btnUnbind.setVisibility(device.getHasAdminPermission() ? View.VISIBLE : View.GONE);
        mTipContainer = getView().findViewById(R.id.container_tip);
        mTvTip = (TextView) getView().findViewById(R.id.tv_tip);
        mTipImg = (ImageView) getView().findViewById(R.id.img_mode);
        mRetryBtn = getView().findViewById(R.id.retry_btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_left_button:
                backToBottomFragment();
                break;
            case R.id.retry_btn:
                // Retry runs the same connect flow as becoming visible.
                onFragmentVisible();
                break;
            case R.id.item_camera_info:
                Channel globalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
                // Admin permission is checked again at click time. A non-admin gets a toast
                // instead of the rename page.
                boolean hasAdmin = globalChannel.getDevice().getHasAdminPermission();
                if (!hasAdmin) {
                    Utility.showToast(R.string.common_no_admin_permission_message);
                } else {
                    goToSubFragment(new EditCameraNameFragment());
                }
                break;
            case R.id.btn_unbind:
                showBindDialog();
                break;
        }
    }

    private void showBindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.device_camera_settings_page_unbind_dialog_title);
        String template = Utility.getResString(R.string.device_camera_settings_page_unbind_dialog_message);
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        Device device = channel.getDevice();
        // The format template receives the channel name as its first argument and the device name
        // as its second.
        String message = String.format(template, channel.getName(), device.getName());
        builder.setMessage(message);
        // The cancel button has a null listener, so it only closes the dialog.
        builder.setNegativeButton(Utility.getResString(R.string.common_dialog_cancel_button), null);
        builder.setPositiveButton(Utility.getResString(R.string.common_dialog_ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doRebind();
            }
        });
        builder.show();
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed by returning true, and it goes to the last fragment. The
        // navigation bar's left button instead calls backToBottomFragment.
        backToLastFragment();
        return true;
    }

    private void doRebind() {
        final Channel glChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        final Device glDevice = glChannel.getDevice();

        // The progress dialog stays up until the handler receives SUCCESS_DELETE or FAIL_DELETE.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
        progressDialog.setText(Utility.getResString(R.string.device_camera_settings_page_unbinding));
        glDevice.post(new Runnable() {
            @Override
            public void run() {
                glDevice.openDevice();
                BC_DEVICE_STATE_E state = glDevice.getDeviceState();
                if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    // The native call asks the base to delete this channel, identified by its
                    // channel id and base binding UID. A nonzero return fails at once, and the
                    // early return skips registering the callback.
                    int ret = JniAPI.nativeDeleteChannelOfBase(glDevice, glDevice.getDeviceHandle(),
                            glChannel.getChannelId(),
                            glChannel.getBaseBindingChannelUID());
                    if (ret != 0) {
                        h.sendEmptyMessage(FAIL_DELETE);
                        return;
                    }
                    // Unlike the connect flow, this callback is keyed on the device. Its methods
                    // never compare the caller, so any result delivered for this command to this
                    // delegate ends the wait.
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_BASE_DELETE_ONLINE_DEVICE,
                            glDevice, new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object caller, int responseID) {
                            h.sendEmptyMessage(SUCCESS_DELETE);
                        }

                        @Override
                        public void failCallback(Object caller, int responseID) {
                            h.sendEmptyMessage(FAIL_DELETE);
                        }

                        @Override
                        public void timeoutCallback(Object caller, int responseID) {
                            h.sendEmptyMessage(FAIL_DELETE);

                        }
                    });
                } else if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
                    // A password error and every other non-open state are all reported as
                    // FAIL_DELETE, so the user sees the same toast.
                    h.sendEmptyMessage(FAIL_DELETE);
                } else {
                    h.sendEmptyMessage(FAIL_DELETE);
                }
            }
        });
    }

    /**
     * Turns each message code into view changes on the handler's thread. Delete results dismiss
     * the progress dialog and either leave the page or show a toast. Connect results stop the
     * spinner and either show the failure strip with retry or hide it and set the info row's mode.
     */
    private class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS_DELETE:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A successful unbind leaves this page after the dialog is closed.
                    backToLastFragment();
                    break;
                case FAIL_DELETE:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Utility.showToast(Utility.getResString(R.string.device_camera_settings_page_unbind_failed));
                    break;
                case FAIL_CONNECT:
                    // A failed connect turns the strip to the no-network color, shows retry and
                    // stops the spinning icon.
                    mTipContainer.setBackgroundColor(Utility.getResColor(R.color.no_network_color));
                    mRetryBtn.setVisibility(View.VISIBLE);
                    mTipImg.clearAnimation();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The message depends on getIsVideoLostFromSDK. If it is false, the no-Wi-Fi
                    // connection-failed text is shown; if it is true, the generic
                    // failed-to-get-info text is shown.
                    if (!GlobalAppManager.getInstance().getCurrentGlobalChannel().getIsVideoLostFromSDK()) {
                        mTvTip.setText(R.string.device_list_login_page_connection_failed_no_wifi);
                    } else {
                        mTvTip.setText(R.string.common_failed_to_get_info);
                    }
                    mTipImg.setImageResource(R.drawable.warning_image);
                    // The info row is put back in read-only mode with the edit channel's current
                    // name, so a failed retry never leaves it editable.
                    itemInfo.setSysInfoModeWithParams(R.drawable.basic_device_ipc,
                            Utility.getResString(R.string.device_camera_settings_page_camera_name_item_label),
                            GlobalAppManager.getInstance().getEditChannel().getName());
                    itemInfo.setClickable(false);

                    break;
                case SUCCESS_CONNECT:
                    // On success the whole tip strip is hidden. The info row becomes editable only
                    // for a device with admin permission.
                    mTipContainer.setVisibility(View.GONE);
                    mTipImg.clearAnimation();
                    itemInfo.setVisibility(View.VISIBLE);
                    Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
                    if (device.getHasAdminPermission()) {
                        itemInfo.setHasSubModeWithParams(R.drawable.basic_device_ipc,
                                Utility.getResString(R.string.device_camera_settings_page_camera_name_item_label),
                                null,
                                GlobalAppManager.getInstance().getEditChannel().getName());
                        itemInfo.setClickable(true);
                    } else {

                        itemInfo.setSysInfoModeWithParams(R.drawable.basic_device_ipc,
                                Utility.getResString(R.string.device_camera_settings_page_camera_name_item_label),
                                GlobalAppManager.getInstance().getEditChannel().getName());
                        itemInfo.setClickable(false);
                    }
                    break;
                case CONNECT_PASSWORD_ERROR:
                    // This is the same failure presentation as FAIL_CONNECT, but it always shows
                    // the username-or-password error text.
                    mTipContainer.setBackgroundColor(Utility.getResColor(R.color.no_network_color));
                    mRetryBtn.setVisibility(View.VISIBLE);
                    mTipImg.clearAnimation();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    mTvTip.setText(R.string.common_login_passowrd_or_usernam_error);
                    mTipImg.setImageResource(R.drawable.warning_image);
                    itemInfo.setSysInfoModeWithParams(R.drawable.basic_device_ipc,
                            Utility.getResString(R.string.device_camera_settings_page_camera_name_item_label),
                            GlobalAppManager.getInstance().getEditChannel().getName());
                    itemInfo.setClickable(false);
                    break;
            }
        }
    }

    /**
     * Spins the view one full turn per second around its own center, at a linear rate. It repeats
     * without end until the handler calls clearAnimation.
     */
    private void startAnimation(View view) {

        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
    }


}
