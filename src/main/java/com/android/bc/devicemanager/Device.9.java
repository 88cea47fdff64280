package com.android.bc.devicemanager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.TimeoutMonitor;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.remoteConfig.CollectPlaybackFileCountInformationHelper;
import com.android.bc.remoteConfig.Model.TimeLapseVideoPlayerModel;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds one device's channels, user list, online state and push settings, and receives the native
 * callbacks for it. Callbacks that walk mChannels take the read lock of mListChannelsLock while
 * they do.
 */
public class Device implements Parcelable, Cloneable, OnlineMonitored {
    private ICallbackDelegate mDeviceLoginCallback;

    private ArrayList<BCUser> mUserList;

    private DeviceObservable mObservable = new DeviceObservable(this);

    private DeviceOnlineInfo mOnlineInfo = new DeviceOnlineInfo();

    private ArrayList<Channel> mChannels = new ArrayList<>();
    private ReentrantReadWriteLock mListChannelsLock = new ReentrantReadWriteLock();

    // Requests a remote snapshot for the base-bound channels and for the IPC channel.
    private void IPCSnapInDeviceThread() {
        getDeviceHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getIsBaseStationDevice()) { // Save base camera snapshot
                    ArrayList<Channel> channelList = getBaseBindChannelList(false);
                    for (Channel channel : channelList) {
                        nativeRemoteSnap(channel);
                    }
                }

                if (getIsIPCDevice()) { // Save IPC camera snapshot
                    // An IPC device is treated as having a single channel at unsorted index 0.
                    // Returning here skips only the IPC snapshot, because base-station snapshots
                    // were already requested above.
                    Channel theOnlyChannel = getChannelAtIndexUnsorted(0);
                    if (theOnlyChannel == null) {
                        Log.e("Device", "(IPCSnapInDeviceThread) --- theOnlyChannel is null");
                        return;
                    }

                    nativeRemoteSnap(theOnlyChannel);
                }
            }
        });
    }

    private void nativeRemoteSnap(Channel channel) {
        post(new Runnable() {
            @Override
            public void run() {
                String channelSnapTempPath = channel.getChannelLastFrameTempPath();
                String channelSnapPath = channel.getChannelLiveSnapPath();
                File tempFile = new File(channelSnapTempPath);
                File file = new File(channelSnapPath);
                Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(channelSnapPath);
                File ImageLoaderFile = ImageLoader.getInstance().getDiskCache().get("file://" + channelSnapPath);
                if (!tempFile.exists() && !file.exists() && null == bitmap && !ImageLoaderFile.exists()) {
                    JniAPI.nativeRemoteSnap(getDeviceHandle(), mChannels.indexOf(channel), channelSnapTempPath);
                }
            }
        });
    }

    /**
     * Each report array is indexed by unsorted channel index, and any nonzero entry counts as an
     * alarm. peopleDetectReports and vehicleDetectReports must be non-null and at least
     * getChannelCount() long, because only alarmReports is checked for null.
     */
    public void deviceAlarmReportCallback(int cmd, int respondCode, int[] alarmReports, int[] peopleDetectReports, int[] vehicleDetectReports) {
        Log.d("Device", "deviceAlarmReportCallback: ");
        if (alarmReports == null) {
            Log.e("Device", "(deviceAlarmReportCallback) --- alarmReports is null");
            return;
        }

        for (int i = 0; i < getChannelCount(); i++) {
            Channel movingChannel = getChannelAtIndexUnsorted(i);
            if (movingChannel == null) {
                Log.e("Device", "(deviceAlarmReportCallback) movingChannel--- is null");
                continue;
            }

            boolean haveAlarm = false;
            boolean havePeopleAlarm = false;
            if (alarmReports[i] != 0) {
                haveAlarm = true;

            }
            if (peopleDetectReports[i] != 0) {
                havePeopleAlarm = true;

            }
            boolean haveVehicleAlarm = vehicleDetectReports[i] != 0;

            movingChannel.setIsSomethingMovingInLive(haveAlarm, havePeopleAlarm, haveVehicleAlarm);
        }
    }

    public void floodlightReportCallback(int cmd, int respondCode, int channelIndex, int lit) {
        Log.d("Device", "floodlightReportCallback: device name = " + getDeviceName() + " channelIndex = " + channelIndex + " lit = " + lit);
        Channel channel = getChannelAtIndexUnsorted(channelIndex);
        if (channel == null) {
            Log.e("Device", "(deviceAlarmReportCallback) movingChannel--- is null");
            return;
        }

        // Only lit == 1 means the light is on; every other value is passed as off.
        channel.onFloodlightReport(lit == 1);
    }

    /**
     * Called once per user. userIndex 0 clears the list to start a new round, and the call where
     * userIndex == userNum - 1 ends it. With userNum 3, calls arrive with 0, 1 and 2, and the
     * result is posted after 2. A user whose bytes fail to decode is left out, but the round still
     * completes.
     */
    public void deviceGetUserInfoItemCallback(int cmd, int respondCode, int userIndex, int userNum, byte[] userName, byte[] password, byte[] localRight, byte[] oldIpcRight, byte[] userIp, byte[] macAddr, int magicNum, int priority, int loginState, int uerSetState, int bootPwd) {
        if (mUserList == null) {
            this.setUserList(new ArrayList<BCUser>());
        }

        ArrayList<BCUser> userList = mUserList;
        if (userIndex == 0) {
            userList.clear();
        }

        try {
            String userNameTmp = new String(userName, "utf8");
            String passwordTmp = new String(password, "utf8");
            String localRightTmp = new String(localRight, "utf8");
            String oldIpcRightTmp = new String(oldIpcRight, "utf8");
            String userIpTmp = new String(userIp, "utf8");
            String macAddrTmp = new String(macAddr, "utf8");

            BCUser bcUser = new BCUser();
            bcUser.setUserName(userNameTmp);
            bcUser.setPassword(passwordTmp);
            bcUser.setLocalRight(localRightTmp);
            bcUser.setOldIpcRight(oldIpcRightTmp);
            bcUser.setMagicNum(magicNum);
            bcUser.setUserIp(userIpTmp);
            bcUser.setMacAddr(macAddrTmp);
            bcUser.setPriority(priority);
            bcUser.setUerSetState(uerSetState);
            bcUser.setBootPwd(bootPwd);

            userList.add(bcUser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (userIndex == userNum - 1) {
            UIHandler.getInstance().postMessage(this, cmd, respondCode);

            // With default credentials, every user except the super admin is removed, but only
            // when more than one user is listed.
            if (isDeviceUsernamePasswordDefault()) {
                if (mUserList != null && mUserList.size() > 1) {
                    removeAllUsersExceptSuperAdmin();
                }
            }
        }
    }

    /**
     * Builds parallel arrays with one entry per non-super-admin user, in list order. It runs on
     * the device handler and reads mUserList at that time, not when the task was posted. If every
     * user is a super admin, setUserCfgJni is still called, with empty arrays.
     */
    private void removeAllUsersExceptSuperAdmin() {
        getDeviceHandler().post(new Runnable() {
            @Override
            public void run() {
                List<String> usernameList = new ArrayList<>();
                List<String> pwList = new ArrayList<>();
                List<Integer> operationList = new ArrayList<>(); // 2 = delete user
                List<Integer> userLevelList = new ArrayList<>(); // the level of user
                ArrayList<BCUser> userList = mUserList;

                for (int i = 0; i < userList.size(); i++) {
                    BCUser user = userList.get(i);

                    if (!user.getIsSuperAdmin()) {
                        usernameList.add(userList.get(i).getUserName());
                        pwList.add(userList.get(i).getPassword());
                        userLevelList.add(userList.get(i).getPriority());
                        operationList.add(2);
                    }
                }
                String[] usernameArray = new String[usernameList.size()];
                final String[] usernameArray1 = usernameList.toArray(usernameArray);

                String[] pwArray = new String[pwList.size()];
                final String[] pwArray1 = pwList.toArray(pwArray);

                int[] operationArray = new int[usernameArray1.length];
                int[] userLevelArray = new int[usernameArray1.length];

                for (int i = 0; i < usernameArray1.length; i++) {
                    operationArray[i] = operationList.get(i);
                    userLevelArray[i] = userLevelList.get(i);
                }

                setUserCfgJni(usernameArray1, pwArray1, operationArray, userLevelArray);
            }
        });
    }

    public void pushOpenCallback(int cmd, int respondCode, int registerHandle, byte[] uid, byte[] uidKey, byte[] server) {
        // The push token is stored whatever respondCode says.
        getDBDeviceInfo().setFCMPushToken(PushManager.getPushAdapter().getToken(GlobalApplication.getInstance()));
        if (0 == respondCode) {
            setIsPushOn(true);
            setPushHandle(registerHandle);

            try {
                if (uid != null && uidKey != null) {
                    String stringUID = new String(uid, "utf8");
                    String stringUIDkey = new String(uidKey, "utf8");
                    // server is decoded before UID and key are stored. If it fails, the catch
                    // leaves both unset, and the check below then rewrites respondCode.
                    String stringServer = new String(server, "utf8");
                    setPushUID(stringUID);
                    setPushUIDKey(stringUIDkey);
                    if (!TextUtils.isEmpty(stringServer)) {
                        setPushServer(String.format("https://%s", stringServer));
                    } else if (getIsHttpPushType()) {
                        setPushServer(AppClient.getHTTPPushServerIp());
                    } else if (this.getPushType() == 0) {
                        setPushServer("push.camera-vendor.example");
                    }
                } else {
                    Log.e("Device", "(pushOpenCallback) --- error uid or error uidkey");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A success without both UID and key is posted as 19 instead of 0.
            if ((getPushUID() == null) || (getPushUIDKey()) == null) {
                respondCode = 19;
            }
        } else {
            Log.e("Device", "(pushOpenCallback) --- failed, respond code: " + respondCode);
        }

        // The device is saved in every case, but the UI hears about it only when push is
        // supported.
        GlobalAppManager.getInstance().updateDeviceInDB(this);
        if (getIsSupportPush()) {
            UIHandler.getInstance().postMessage(this, cmd, respondCode);
        }
    }

    public void commonNotifyCallback(int cmd, int respondCode, int cmdIndex) {
        if (BC_CMD_E.E_BC_CMD_SET_SYS.getValue() == cmd) {
        }

        // Cancels the pending timeout for this command before the answer is posted. The bundle
        // carries cmdIndex under "CMD_INDEX_KEY".
        removeCMDTimeoutCallback(cmd);
        Bundle bundle = new Bundle();
        bundle.putInt("CMD_INDEX_KEY", cmdIndex);
        UIHandler.getInstance().postMessage(this, cmd, respondCode, bundle);
    }

    public void loginInfoChangeCallback(int cmd, int respondCode, boolean useP2P, String cIp, int port, String cUID) {
        Log.d("Device", "(loginInfoChangeCallback) --- useP2P = " + useP2P + "; cIp = " + cIp + "; port = " + port + "; cUID =" + cUID);

        // IP is compared exactly, UID ignoring case, and port as a decimal string (9000 matches
        // "9000"). A null stored value counts as changed.
        boolean isIpChanged = (getDeviceIp() != null && getDeviceIp().equals(cIp)) ? false : true;
        boolean isUIDChanged = (getDeviceUid() != null && getDeviceUid().equalsIgnoreCase(cUID)) ? false : true;
        boolean isPortChanged = (getDevicePort() != null && getDevicePort().equals("" + port)) ? false : true;

        if (isIpChanged) {
            Log.d("Device", "(loginInfoChangeCallback) --- isIpChanged");
            setDeviceIp(cIp);
        }
        if (isUIDChanged) {
            Log.d("Device", "(loginInfoChangeCallback) --- isUIDChanged");
            setDeviceUid(cUID);
        }

        if (isPortChanged) {
            Log.d("Device", "(loginInfoChangeCallback) --- isPortChanged");
            setDevicePort("" + port);
        }

        // A single persist is posted, however many fields changed.
        if (isIpChanged || isUIDChanged || isPortChanged) {
            Log.d("Device", "(loginInfoChangeCallback) --- modifyDeviceInDBAndSDK");
            post(new Runnable() {
                @Override
                public void run() {
                    GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(Device.this);
                }
            });
        }
    }

    /**
     * Handles connection, logout and reconnect by updating online state and channels, then
     * notifying. Camera-state and encode-profile commands have their own branches.
     */
    public void deviceStateCallback(int cmd, int state) {
        if (BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE.getValue() == cmd ||
                BC_CMD_E.E_BC_CMD_LOGOUT.getValue() == cmd ||
                BC_CMD_E.E_BC_CMD_RECONNECT.getValue() == cmd) {

            if (BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE.getValue() == cmd) {
                Log.d(getClass().getName(), "fortest11 (deviceStateCallback) --- state " + state);

                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED.getValue() == state) {
                    int count = getDeviceChannelCountFromSDK();
                    // A count of 0 or less from the SDK is ignored. The DB is written only for a
                    // device already known to GlobalAppManager.
                    if (count > 0 && getChannelCount() != count) {
                        setChannelCount(count);
                        if (GlobalAppManager.getInstance().isDeviceExist(this)) {
                            GlobalAppManager.getInstance().updateDeviceInDB(this);
                        }
                    }

                    post(new Runnable() {
                        @Override
                        public void run() {
                            for (Channel channel : mChannels) {
                                if (channel.getIsHasCamera()) {
                                    channel.remoteGetOSDJni();
                                }
                            }
                        }
                    });

                    mOnlineInfo.mIsOnline = true;
                    mOnlineInfo.mLastOpenMillis = System.currentTimeMillis();

                    if (isBatteryDevice()) {
                        TimeoutMonitor.getInstance().startMonitor(this);
                    }

                    TimeLapseVideoPlayerModel.continueDownloadTimeLapseVideo(getDeviceId());
                } else {
                    // Every state other than open success marks the device offline.
                    mOnlineInfo.mIsOnline = false;
                    if (isBatteryDevice()) {
                        TimeoutMonitor.getInstance().cancelMonitor(this);
                    }
                }
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED.getValue() == state ||
                        BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT.getValue() == state ||
                        BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSING.getValue() == state ||
                        BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED.getValue() == state) {
                    // Failure and close states tell every channel the device is gone, under the
                    // read lock.
                    mListChannelsLock.readLock().lock();
                    for (Channel channel : mChannels) {
                        channel.onDeviceNotConnected();
                    }
                    mListChannelsLock.readLock().unlock();
                }

                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR.getValue() == state) {
                    makeSurePushOff();
                }

                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED.getValue() == state) {
                    try {
                        // Exceptions are swallowed so that the observer notice and the UI post
                        // below still run.
                        CollectPlaybackFileCountInformationHelper helper = new CollectPlaybackFileCountInformationHelper(Utility.getApplicationContext());
                        // just collect recordings for first channel
                        Channel firstChannel = this.getChannelAtIndexSorted(0);
                        helper.collectInformation(Calendar.getInstance(), firstChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (BC_CMD_E.E_BC_CMD_CONNECTION_STATE_CHANGE.getValue() == cmd) {
                // Observers hear only about connection state changes, but the UI gets code 0 for
                // all three commands.
                mObservable.deviceLoginStateChanged();
            }

            UIHandler.getInstance().postMessage(this, cmd, 0);

        } else if (BC_CMD_E.E_BC_CMD_CAMERA_STATE.getValue() == cmd) {
            // The read lock stays held across the DB update, so the channel list cannot change
            // while the device is saved.
            mListChannelsLock.readLock().lock();
            boolean isVideoLossChange = false;
            for (Channel channel : mChannels) {
                boolean isVideoLossBefore = channel.getIsVideoLossDb();
                if (isVideoLossBefore != channel.getIsVideoLostFromSDK()) {
                    // The DB copy of video loss is synced from the SDK, and the device is saved
                    // once if any channel changed.
                    channel.setIsVideoLossDb(channel.getIsVideoLostFromSDK());
                    Log.d(getClass().getName(), "fortest (deviceStateCallback) --- channel.getDBChannelInfo().setIsVideoLoss");
                    isVideoLossChange = true;
                }
                if (!channel.getIsHasCamera()) {
                    // A channel without a camera gets -10 when it is on a base station and not
                    // base-bound, and -9 otherwise. A channel with a camera still at -9 moves to
                    // -7.
                    channel.setPreviewStatus(
                            getIsBaseStationDevice() ?
                                    (channel.getIsBaseBindingChannel() ? -9 : -10) :
                                    -9
                    );

                } else if (-9 == channel.getPreviewStatus()) {
                    channel.setPreviewStatus(-7);
                }

                channel.reloadSupportExtenStream();
            }

            if (isVideoLossChange) {
                GlobalAppManager.getInstance().updateDeviceInDB(this);
            }
            mListChannelsLock.readLock().unlock();
            mObservable.deviceCameraStateChanged();
        } else if (BC_CMD_E.E_BC_CMD_GET_ENC_PROFILE.getValue() == cmd) {
            innerResetDeviceIFrameInfos();
        } else {
            Log.e("Device", "(deviceStateCallback) --- to do:" + cmd);
        }
    }

    private void makeSurePushOff() {
        // Push is checked again on the device handler, because it may turn off before the task
        // runs.
        if (getIsPushOn()) {
            getDeviceHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getIsPushOn()) {
                        if (getPushType() == 0) {
                            // Type 0 removal needs a non-empty UID and key and a handle other than
                            // -1. Otherwise nothing is sent.
                            if (getPushUID() != null
                                    && !getPushUID().isEmpty()
                                    && -1 != getPushHandle()
                                    && getPushUIDKey() != null
                                    && !getPushUIDKey().isEmpty()) {
                                UDPRemovePushFromServer(true);
                            }
                        } else {
                            if (getIsHttpPushType()) {
                                HTTPRemovePushTokenFromServer(true);
                            } else {
                                Log.e("Device", "(makeSurePushOff) --- error device push type");
                            }
                        }
                    }
                }
            });
        }
    }

    public void deviceReconnectCallback(int cmd, int respondCode) {
        UIHandler.getInstance().postMessage(this, cmd, respondCode);
    }

    /**
     * The delegate is created and registered for E_BC_CMD_LOGIN only once per device. Later calls
     * only post the result.
     */
    public void deviceLoginCallback(int cmd, int result) {
        if (mDeviceLoginCallback == null) {
            mDeviceLoginCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    // The delegate sees login results for any object, so the work runs only when
                    // the result belongs to this device.
                    if (callbackObj != null && callbackObj instanceof Device && callbackObj.equals(Device.this)) {
                        int count = getDeviceChannelCountFromSDK();
                        Log.d("Device", "deviceLoginCallback: getDeviceChannelCountFromSDK = " + count + " uid = " + getDeviceUid());
                        // Post-login requests are sent only when the SDK reports at least one
                        // channel.
                        if (count > 0) {
                            if (getChannelCount() != count) {
                                setChannelCount(count);
                                if (GlobalAppManager.getInstance().getDeviceList().contains(Device.this)) {
                                    GlobalAppManager.getInstance().updateDeviceInDB(Device.this);
                                }
                            }

                            mListChannelsLock.readLock().lock();
                            for (int i = 0; i < mChannels.size(); i++) {
                                Channel channel = mChannels.get(i);
                                channel.getEncodeTableFromSDK();
                            }
                            mListChannelsLock.readLock().unlock();

                            startAlarmReportInDeviceThread();

                            requestDeviceName();

                            requestBatteryInfoOnLogin();

                            // I-frame info is reset here only for non-base-station devices. Others
                            // get it through E_BC_CMD_GET_ENC_PROFILE in deviceStateCallback.
                            if (!getIsBaseStationDevice()) {
                                innerResetDeviceIFrameInfos();
                            }

                            syncPushSecretKeyWithBoardEnd();

                            JniAPI.nativeGetDeviceUIDInfos(getDeviceHandle());

                            openCloudUploadAfterLoginDevice();
                        }
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    if (callbackObj != null && callbackObj instanceof Device && !callbackObj.equals(this)) {

                    }
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    if (callbackObj != null && callbackObj instanceof Device && !callbackObj.equals(this)) {

                    }
                }
            };

            UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_LOGIN, mDeviceLoginCallback);
        }

        UIHandler.getInstance().postMessage(this, cmd, result);
    }
}
