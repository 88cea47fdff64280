/*
 * Builds the FTP upload page for the channel being edited. It loads that channel's FTP config and
 * upload task from the device, then lists a blank row, an upload entry and, when relevant, an FTP
 * settings entry. For an IPC device the upload entry is a switch: its change is shown at once,
 * then sent to the device, and the list is rebuilt from stored state if sending fails. For other
 * devices the upload entry opens a per-channel page. The settings row opens FTPSettingFragment
 * with a shared Bundle, and when this page becomes visible again that Bundle decides whether to
 * run an FTP connection test whose result appears in a TestFtpDialog.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.component.TestFtpDialog;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FTPHomeFragment extends TempBaseLoadingFragment

{
    /**
     * Tags that identify rows and route item events in the listener; FTP_UPLOAD marks the switch
     * or channel row, FTP_SETTING the settings row.
     */
    private static final String FTP_UPLOAD = "FTP_UPLOAD";
    private static final String FTP_SETTING = "FTP_SETTING";

    private Channel             mChannel;
    private BCNavigationBar     mNavFtpHome;
    private RecyclerView        mRecyclerView;
    private Device              mDevice;

    private BCRemoteRecyclerAdapter mRecyclerAdapter;

    private ICallbackDelegate   getConfigDelegate;
    private ICallbackDelegate   mGetTaskDelegate;
    /**
     * Last switch value reported by any item event; mSetTaskDelegate reads it to decide whether a
     * successful set should lead on to the settings page.
     */
    private boolean             mToggleValue;


    /**
     * Back always returns to the previous fragment and reports the event as consumed.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.ftp_config_fragment;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // mCallback is non-null only after goSetFragment, so this branch runs only when coming
        // back from the settings page.
        if (mCallback != null)
        {
            // The test runs only if the settings page marked input as finished and the device has
            // FTP config with test support; in every other case the list is just rebuilt from
            // current state.
            if (!mCallback.getBoolean(INPUT_FINISHED) || mDevice == null || mDevice.getFtpConfigBean() == null || !mDevice.getFtpConfigBean().bSupportTest ) {
                //返回按钮调用的
                toggleFtpFailed();
            }
            else {
                //完成按钮调用的
                testConfig();
            }

            // Cleared so later visibility changes neither rerun the test nor rebuild the list
            // again.
            mCallback = null;
        }
    }

    public static final String INPUT_FINISHED = "INPUT_FINISHED";
    /**
     * Bundle passed to FTPSettingFragment as its arguments and read back in onFragmentVisible;
     * goSetFragment sets INPUT_FINISHED to false in it.
     */
    private Bundle mCallback;
    private AlertDialog mTestDialog;
    private ICallbackDelegate mTestDelegate;

    @Override
    protected void findContainerChildViews() {
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.rcy_ftp_home);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no data; rows arrive through loadData once the task info has
        // been fetched.
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(null);
        //设置对item的监听
        mRecyclerAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String subitemTag, boolean mSwitchValue, Bundle mCallback) {
                // Stored for every event, including taps on the settings row, before the tag is
                // checked.
                mToggleValue = mSwitchValue;
                if (FTP_UPLOAD.equals(subitemTag)) {
                    if (mDevice.getIsIPCDevice()) //判断IPC通道还是DvrChannel通道
                    {
                        // Report the User Behavior.
                        reportEvent("RemoteConfig    ", mSwitchValue ? "remoteFtpUploadTurnOn" : "remoteFtpUploadTurnOff");

                        //IPC通道
                        toggleFtp(FTPHomeFragment.this.mChannel, mSwitchValue);
                    } else
                    {   //Dvr跳转
                        SetFtpChannelFragment setFtpChannelFragment = new SetFtpChannelFragment();
                        goToSubFragment(setFtpChannelFragment);
                    }
                } else if (FTP_SETTING.equals(subitemTag)) {
                    // Report the User Behavior.
                    reportEvent("RemoteConfig    ", "remoteFtpSetting");
                    goSetFragment();
                }
            }
        });
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * Called with the field channel. The list is changed before the device answers, and each
     * failure path undoes it through toggleFtpFailed, which rebuilds from the channel's stored
     * task state.
     */
    private void toggleFtp(final Channel mChannel, final boolean enable) {
        // 加加减减Ui
        if (enable){
            // On enable the settings row is appended at the end, which is where getListItems
            // places it when the task is enabled.
            mRecyclerAdapter.getData().add(new RemoteSubItem(true,FTP_SETTING,Utility.getResString(R.string.ftp_upload_settings_page_ftp_settings),""));
        }
        else {
            //直接UI移除
            mRecyclerAdapter.getData().remove(mRecyclerAdapter.getData().size() - 1);
        }
        mRecyclerAdapter.notifyDataSetChanged();

        // upload the device the new states
        if (mChannel.getFtpTaskInfoBean() != null) {
            // The set request runs on the device's post queue; if the device cannot be opened, the
            // list is restored through runOnUiThread.
            mDevice.post(new Runnable() {
                @Override
                public void run() {
                    if (openDeviceAndRefreshUIBeforeSet(mDevice)) {
                        // Keeps the existing time table and changes only the enable flag.
                        mChannel.remoteSetFtpTaskInfoJni(enable, mChannel.getFtpTaskInfoBean().getTimeTable());
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toggleFtpFailed();
                            }
                        });
                    }
                }
            });
            // Listens to every SET_FTPTASK result rather than one channel's;
            // removeCallbacksOnDestroy unregisters it.
            UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_SET_FTPTASK, mSetTaskDelegate);
        } else {
            // Without task info nothing is sent and the optimistic row change is undone.
            toggleFtpFailed();
        }
    }

    /**
     * A fresh Bundle each time, so an INPUT_FINISHED value from an earlier visit never carries
     * over.
     */
    private void goSetFragment() {
        mCallback = new Bundle();
        mCallback.putBoolean(INPUT_FINISHED, false);
        FTPSettingFragment ftpSettingFragment = new FTPSettingFragment();
        ftpSettingFragment.setArguments(mCallback);
        goToSubFragment(ftpSettingFragment);
    }

    /**
     * Rebuilds every row from the channel's stored state, discarding optimistic edits; also used
     * for a plain return from the settings page.
     */
    private void toggleFtpFailed() {
        mRecyclerAdapter.loadData(getListItems());
    }
    /**
     * Handles the device's answer to the enable or disable request.
     */
    ICallbackDelegate mSetTaskDelegate = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int param1) {
            // Only a successful enable leads anywhere further; a successful disable needs nothing
            // more.
            if (mToggleValue)
            {
                // Reads the config from the global current device, not from the field mDevice.
                Device mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
                FTPConifgBean  ftpConfigBean = mDevice.getFtpConfigBean();
                if (ftpConfigBean != null)
                {
                    // 服务器地址为空时进入FTP设置页
                    if (TextUtils.isEmpty(ftpConfigBean.server))
                    goSetFragment(); //跳转 Fragment
                }
            }
        }

        @Override
        public void failCallback(Object callbackObj, int param1) {
            toggleFtpFailed();
        }

        @Override
        public void timeoutCallback(Object callbackObj, int param1) {
            toggleFtpFailed();
        }
    };

    @Override
    protected int getTitleTextRes() {
        return R.string.ftp_upload_settings_page_upload_button;
    }

    @Override
    protected void onTitleRightButtonClick() {
        //这里不需要使用完成按钮
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // The edit channel comes from the global manager; mDevice, its device, is used by every
        // later device call on this page.
        mChannel = GlobalAppManager.getInstance().getEditChannel();
        mDevice = mChannel.getDevice();

        setLoadMode(0);//进入Loading状态

        // Built before the command so the same delegate goes to postAsync and can later be removed
        // by channel in removeCallbacksOnDestroy.
        mGetTaskDelegate = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int param1) {
                setLoadMode(1);

                mRecyclerAdapter.loadData(getListItems());
            }

            @Override
            public void failCallback(Object callbackObj, int param1) {
                setLoadMode(-1);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int param1) {
                setLoadMode(-1);
            }
        };


        mChannel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The config fetch is started first and its result is not returned; only the task
                // info request's return value goes back to postAsync, whose delegate answers
                // GET_FTPTASK for this channel.
                mDevice.getFtpConfig();
                return mChannel.remoteGetFtpTaskInfoJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int errorType) {
                setLoadMode(-1);
            }
        }, BC_CMD_E.E_BC_CMD_GET_FTPTASK, mChannel, mGetTaskDelegate);

    }
    /**
     * Shows a waiting dialog, then asks the device to test the FTP config. Pressing Skip sets
     * mTestDialog to null, and every result handler returns early on null, so a result that
     * arrives after Skip shows nothing.
     */
    private void testConfig() {
        BCDialogBuilder builder = new BCDialogBuilder(getActivity());
        mTestDialog = builder.setMessage(Utility.getResString(R.string.ftp_upload_settings_page_test_dialog_msg))
                .setPositiveButton(R.string.common_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mTestDialog = null;
                    }
                })
                .create();
        mTestDialog.show();

        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.testFtpConfig();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int errorType) {
                if (mTestDialog == null) {
                    return;
                }
                mTestDialog.dismiss();
                // A send failure is handled like a failed test: the dialog's button leads back to
                // the settings page.
                TestFtpDialog testFtpDialog = new TestFtpDialog(getActivity(), 1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goSetFragment();
                    }
                });
                testFtpDialog.show();
            }
        }, BC_CMD_E.E_BC_CMD_FTP_TEST, mTestDelegate = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int param1) {
                if (mTestDialog == null) {
                    return;
                }
                mTestDialog.dismiss();
                // The success dialog gets no click action.
                TestFtpDialog testFtpDialog = new TestFtpDialog(getActivity(), 0, null);
                testFtpDialog.show();
            }

            @Override
            public void failCallback(Object callbackObj, int param1) {
                if (mTestDialog == null) {
                    return;
                }
                mTestDialog.dismiss();
                TestFtpDialog testFtpDialog = new TestFtpDialog(getActivity(), 1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goSetFragment();
                    }
                });
                testFtpDialog.show();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int param1) {
                if (mTestDialog == null) {
                    return;
                }
                mTestDialog.dismiss();
                // Unlike a failure, a timeout offers a retry that runs the whole test again,
                // including a new waiting dialog.
                TestFtpDialog testFtpDialog = new TestFtpDialog(getActivity(), 1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        testConfig();
                    }
                });
                testFtpDialog.show();
            }
        });
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unregisters all three delegates and closes a pending test dialog; mTestDelegate is set
        // only once a test has been started, hence the null check.
        UIHandler.getInstance().removeCallback(mChannel, mGetTaskDelegate);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_SET_FTPTASK, mSetTaskDelegate);
        if (mTestDelegate != null) {
            UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_FTP_TEST, mTestDelegate);
        }
        if (mTestDialog != null) {
            mTestDialog.dismiss();
            mTestDialog = null;
        }
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    /**
     * Rows depend on device type. For example, an IPC channel with upload enabled gives blank,
     * switch (on), settings; with upload off it gives blank and switch only, which is why
     * toggleFtp can append or drop the last row.
     */
    private List<Viewable> getListItems() {
        List<Viewable> items = new ArrayList<>();

        items.add(new BlankItem());



        if (!mChannel.getDevice().getIsIPCDevice()) {
            final Device mDevice = mChannel.getDevice();
            List<Channel> channelList = mDevice.getChannelListSorted();
            boolean dvrHaveVideoLostFromSDK = false;
            // Stops at the first sorted channel whose getIsVideoLostFromSDK is false; the channel
            // row is added only if such a channel exists, so a device where every channel reports
            // true gets no upload row.
            for (int i = 0; i < channelList.size(); i++) {
                Channel mChannel = channelList.get(i);
                if (!mChannel.getIsVideoLostFromSDK()) {
                    dvrHaveVideoLostFromSDK = true;
                    break;
                }
            }
            if (dvrHaveVideoLostFromSDK)
                items.add(new RemoteSubItem(false, FTP_UPLOAD, Utility.getResString(R.string.ftp_upload_settings_page_channel_settings), ""));

        } else
        {
            // Needs the task info to be loaded; the switch starts at the stored enable state.
            items.add(new ToggleItem(FTP_UPLOAD, Utility.getResString(R.string.ftp_upload_settings_page_upload_button), mChannel.getFtpTaskInfoBean().getIsEnable(), false)); // 是否开启FTPUpload
        }

        // Non-IPC devices always get the settings row; IPC devices get it only while upload is
        // enabled.
        if (!mChannel.getDevice().getIsIPCDevice() || mChannel.getFtpTaskInfoBean().getIsEnable()) {
           items.add(new RemoteSubItem(true, FTP_SETTING, Utility.getResString(R.string.ftp_upload_settings_page_ftp_settings), ""));  //FTPsetting
        }
        return items;
    }
}
