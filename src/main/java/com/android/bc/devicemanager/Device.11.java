package com.android.bc.devicemanager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.URLRequest.account.DeviceAuthRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.SmartHomeAbilityBean;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Model.TimeLapseDownloadInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.sdkdata.remoteConfig.cloud.CloudAccountInfo;
import com.android.bc.sdkdata.remoteConfig.cloud.CloudConfigInfo;
import com.android.bc.util.Utility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Device implements Parcelable, Cloneable, OnlineMonitored {

    private SmartHomeAbilityBean smartHomeAbilityBean;

    public interface DeviceCommand {
        int sendCommand();

        void onFail(BC_DEVICE_STATE_E commandState, int additionMsg);
    }

    private ArrayList<Channel> mChannels = new ArrayList<>();
    private HashMap<Integer, ChannelRecordFileDayInfo> mRecordFileDayInfo = new HashMap<>();
    private String mApDeviceSSID = "";
    private CloudAccountInfo mCloudAccountInfo;

    public MobileNetworkInfo mMobileNetworkInfo;

    private DeviceRemoteManager mDeviceRemoteManager;

    private int mPlaybackHddState = 0;
    private TimeLapseDownloadInfo mTimeLapseDownloadInfo;

    public void dstStateCallback(int cmd, int rspCode, int enable, int dstOffset, int startMon, int startWeek,
                                 int startWday, int startHour, int startMin, int startSec, int endMon, int endWeek,
                                 int endWday, int endHour, int endMin, int endSec, int version) {
        // Without a remote manager the DST values are dropped and no UI message is posted.
        if (getDeviceRemoteManager() == null) {
            Log.e("Device", "(dstStateCallback) --- getDeviceRemoteManager() is null");
        } else {
            Log.d(getClass().getName(), "fortest (dstStateCallback) --- dstOffset = " + dstOffset);
            if (getDeviceRemoteManager().getGeneralDSTData() == null) {
                getDeviceRemoteManager().setGeneralDSTData(new BCDSTData());
            }
            // Any nonzero value means enabled.
            getDeviceRemoteManager().getGeneralDSTData().mEnable = enable == 0 ? false : true;
            getDeviceRemoteManager().getGeneralDSTData().mOffset = dstOffset;
            getDeviceRemoteManager().getGeneralDSTData().mStartMonth = startMon;
            getDeviceRemoteManager().getGeneralDSTData().mStartWeek = startWeek;
            getDeviceRemoteManager().getGeneralDSTData().mStartHour = startHour;
            getDeviceRemoteManager().getGeneralDSTData().mStartMinute = startMin;
            getDeviceRemoteManager().getGeneralDSTData().mStartSecond = startSec;
            getDeviceRemoteManager().getGeneralDSTData().mEndMonth = endMon;
            getDeviceRemoteManager().getGeneralDSTData().mEndWeek = endWeek;
            getDeviceRemoteManager().getGeneralDSTData().mEndHour = endHour;
            getDeviceRemoteManager().getGeneralDSTData().mEndMinute = endMin;
            getDeviceRemoteManager().getGeneralDSTData().mEndSecond = endSec;
            getDeviceRemoteManager().getGeneralDSTData().mVersion = version;
            getDeviceRemoteManager().getGeneralDSTData().mStartWeekDay = startWday;
            getDeviceRemoteManager().getGeneralDSTData().mEndWeekDay = endWday;
            // Called after every field has been written, so it runs on a complete record.
            getDeviceRemoteManager().getGeneralDSTData().makeDstDataAvailable();
            UIHandler.getInstance().postMessage(this, cmd, rspCode);
        }
    }

    public void getHddCfgCallback(int cmd, int rspCode, int iNumber, int iCapacityG, int iCapacityM, boolean bFormat,
                                  boolean bMount, int iRemainSizeG, int iRemainSizeM, int size, int callbackIndex,
                                  boolean bHaveUnformat, int storageType) {
        Log.d("Device", "getHddCfgCallback:  " + getDeviceName() + " hddSize = " + size);

        // 1: no disk, 2: all disks need formatting, 0: playback available
        if (size == 0) {
            mPlaybackHddState = 1;
        } else if (bHaveUnformat) {
            mPlaybackHddState = 2;
        } else {
            mPlaybackHddState = 0;
        }

        if (getHDDList() == null) {
            setHDDInfoList(new ArrayList<>());
        }
        // The disks arrive one call each, with callbackIndex from 0 to size-1. Clearing on index 0
        // makes each round replace the previous list instead of appending to it.
        if (callbackIndex == 0) {
            getHDDList().clear();
        }

        // With no disk there is a single call and nothing is added, so post straight away.
        if (size == 0) {
            UIHandler.getInstance().postMessage(this, cmd, rspCode);
        } else {
            HDDInfo deviceHDD = new HDDInfo();
            String szLabel;
            // Numbers above 100 are labelled eSATA; smaller numbers are used as the label
            // directly.
            if (iNumber > 100) {
                szLabel = "eSATA";
            } else {
                szLabel = String.valueOf(iNumber);
            }
            // A capacityM of -1 counts as one more GB
            if(iCapacityM == -1 && iCapacityG > 0){
                iCapacityG += 1;
            }
            // Free space never exceeds the capacity
            if (iRemainSizeG > iCapacityG) {
                iRemainSizeG = iCapacityG;
                iRemainSizeM = iCapacityM;
            } else if (iRemainSizeG == iCapacityG) {
                if (iRemainSizeM > iCapacityM) {
                    iRemainSizeG = iCapacityG;
                    iRemainSizeM = iCapacityM;
                }
            }
            // G counts 1024*1024 units and M counts 1024 units. For example, 2 G and 512 M gives
            // 2*1048576 + 512*1024 = 2621440. The 1024L turns the product into a long before the
            // second multiply.
            long freespace = iRemainSizeG * 1024 * 1024L + iRemainSizeM * 1024;
            long capacity = iCapacityG * 1024 * 1024L + iCapacityM * 1024;
            deviceHDD.setHDDLabel(szLabel);
            deviceHDD.setHDDCapacity(capacity);
            deviceHDD.setHDDFormat(bFormat);
            deviceHDD.setHDDMount(bMount);
            deviceHDD.setHDDFreeSpace(freespace);
            deviceHDD.setINumber(iNumber);
            deviceHDD.setStorageType(storageType);
            getHDDList().add(deviceHDD);

            // Post only after the last disk, so the UI reads the complete list once.
            if (callbackIndex == size - 1) {
                UIHandler.getInstance().postMessage(this, cmd, rspCode);
            }
        }
    }

    public void getRecordFileDaysCallback(int cmd, int rspCode, int channel, int startYear, int startMonth,
                                          int startDay, int endYear, int endMonth, int endDay, int[] fileTypeArray) {
        Calendar startTime = Calendar.getInstance();
        // Calendar months are 0-based, while the callback's months are 1-based. Only the date is
        // set, so the time of day stays at the current time.
        startTime.set(startYear, startMonth - 1, startDay);
        if (startTime == null) {
            Log.e("Device", "(run) --- startCalendar is null");
        } else {
            Calendar endTime = Calendar.getInstance();
            endTime.set(endYear, endMonth - 1, endDay);
            if (endTime == null) {
                Log.e("Device", "(run) --- endCalendar is null");
            } else if (mRecordFileDayInfo == null) {
                Log.e("Device", "(run) ---mRecordFileDayInfo is null");
            } else if (fileTypeArray == null) {
                Log.e("Device", "(run) --- is null");
            } else {
                // Only the day-of-month fields are subtracted, so the span must lie within one
                // month. For example, the 3rd to the 30th gives 28. A range whose end day is
                // earlier than its start day gives zero or less, and then nothing is stored or
                // posted.
                int daySize = endTime.get(Calendar.DATE) - startTime.get(Calendar.DATE) + 1;
                if (daySize > 0) {
                    ArrayList<Integer> fileTypes = new ArrayList<Integer>();
                    // Stores at most daySize entries, and fewer if the array is shorter.
                    for (int i = 0; i < daySize && i < fileTypeArray.length; ++i) {
                        fileTypes.add(fileTypeArray[i]);
                    }

                    if (mRecordFileDayInfo.get(channel) == null) {// no entry for this channel yet
                        ChannelRecordFileDayInfo recordFileDayInfo = new ChannelRecordFileDayInfo();
                        recordFileDayInfo.setEndTime(endTime);
                        recordFileDayInfo.setStartTime(startTime);
                        recordFileDayInfo.setRecordFileTypes(fileTypes);
                        mRecordFileDayInfo.put(channel, recordFileDayInfo);
                    } else {
                        // only update the types if the start day is unchanged
                        ChannelRecordFileDayInfo recordFileDayInfo = mRecordFileDayInfo.get(channel);
                        // Returning here also skips the UI message.
                        if (!Utility.isSameDay(recordFileDayInfo.getStartTime(), startTime)) {
                            Log.d("Device", "(getRecordFileDaysCallback) --- current month " + "change FileTypes");
                            return;
                        }
                        recordFileDayInfo.setRecordFileTypes(fileTypes);
                    }

                    UIHandler.getInstance().postMessage(this, cmd, rspCode);
                }
            }
        }
    }

    /**
     * The name is decoded as UTF-8. If decoding fails, the previous SSID is kept.
     */
    public void getApModeInfoCallback(int cmd, int rspCode, int needAP, byte[] name) {
        if (name != null) {
            try {
                mApDeviceSSID = new String(name, "utf8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The message is posted only when AP mode is needed.
        if (needAP != 0) {
            UIHandler.getInstance().postMessage(this, cmd, rspCode);
        }
    }

    /**
     * Only the first channel in unsorted order carries the battery state, and no UI message is
     * posted.
     */
    public void reportDeviceExceptionCallback(int cmd, int rspCode, int exceptionCode) {
        Log.d("Device", "(reportDeviceExceptionCallback) --- iExceptionCode = " + exceptionCode);

        ArrayList<Channel> channelList = getChannelListUnsorted();
        if (channelList.size() > 0) {
            // Consider the else case as battery power supply normal
            channelList.get(0).updateIsBatteryAbnormal(exceptionCode != 0);
        }
    }

    /**
     * Called once per channel, with callbackIndex from 0 to callbackSize-1.
     */
    public void autoReportChargeInfoCallback(int cmd, int rspCode, int channelIndex, int voltage, int current,
                                             int temperature, int batteryPower, int iLowPowerFlag, int chargeStatus,
                                             int powerAdapterStatus, int batteryType, int exceptionCode, int callbackIndex, int callbackSize) {
        Log.d(getClass().getName(), "fortest (autoReportChargeInfoCallback) --- channelId = " + channelIndex
                + ";  iBatteryPercent = " + batteryPower + ";  " + "eChargeStatus = " + chargeStatus);
        Channel channelAtIndex = getChannelAtIndexUnsorted(channelIndex);
        if (channelAtIndex == null) {
            Log.e(getClass().getName(), "(autoReportChargeInfoCallback) --- channelAtIndex is null");
        } else {
            channelAtIndex.updateBatteryChargeSDKInfo(voltage, current, temperature, batteryPower,
                    iLowPowerFlag, chargeStatus, powerAdapterStatus, batteryType, exceptionCode);

            // The per-channel battery change is posted on every call, always with response code 0.
            UIHandler.getInstance().postMessage(channelAtIndex, BC_CMD_E.BATTERY_INFO_CHANGE.getValue(), 0);

            // The device is saved to the DB and the device message posted only on the last call.
            // If that call names an unknown channel, both are skipped.
            if (callbackIndex == callbackSize - 1) {
                GlobalAppManager.getInstance().updateDeviceInDB(this);
                UIHandler.getInstance().postMessage(this, cmd, rspCode);
            }
        }

    }

    public void getMobileNetworkCallback(int cmd, int rspCode, int iSignalIntensity, int iSignalLevel,
                                         int mode, int iMobileOperator) {
        // Created on first report, and later reports overwrite it in place.
        if (mMobileNetworkInfo == null) {
            mMobileNetworkInfo = new MobileNetworkInfo();
        }
        mMobileNetworkInfo.iSignalIntensity = iSignalIntensity;
        mMobileNetworkInfo.iSignalLevel = iSignalLevel;
        mMobileNetworkInfo.eMode = MobileNetworkInfo.BC_3G4G_MODE_E.getEnumByValue(mode);
        mMobileNetworkInfo.iMobileOperator = iMobileOperator;
        UIHandler.getInstance().postMessage(this, cmd, rspCode);
    }

    public void autoReportMobileNetworkCallback(int cmd, int rspCode, int iSignalIntensity, int iSignalLevel,
                                                int mode, int iMobileOperator) {
        // Same update as getMobileNetworkCallback, for unsolicited reports.
        if (mMobileNetworkInfo == null) {
            mMobileNetworkInfo = new MobileNetworkInfo();
        }
        Log.d(getClass().getName(), "fortest (autoReportMobileNetworkCallback) --- eMode = " + mode
                + ";  device = " + getDeviceUid());
        mMobileNetworkInfo.iSignalIntensity = iSignalIntensity;
        mMobileNetworkInfo.iSignalLevel = iSignalLevel;
        mMobileNetworkInfo.eMode = MobileNetworkInfo.BC_3G4G_MODE_E.getEnumByValue(mode);
        mMobileNetworkInfo.iMobileOperator = iMobileOperator;
        UIHandler.getInstance().postMessage(this, cmd, rspCode);
    }

    public CloudAccountInfo getCloudAccountInfo() {
        return mCloudAccountInfo;
    }

    /**
     * The bind state is persisted before it is read back below, so the check sees the value just
     * received.
     */
    public void cloudAccountCallback(int cmd, int rspCode, boolean isAssociated) {
        if (mCloudAccountInfo == null) {
            mCloudAccountInfo = new CloudAccountInfo();
        }
        mCloudAccountInfo.isBinded = isAssociated;
        setIsBindToAccountDb(isAssociated);
        // Reconcile only when the device reports itself unbound but the cloud state for this uid
        // says bound.
        if (!getIsBindToAccountDb()
                && BindDeviceListManager.getBindStateOnCloud(getDeviceUid())) {
            bindDeviceOnStateOfBindDifferentBetweenLocalAndServer();
        }
        UIHandler.getInstance().postMessage(this, cmd, rspCode);
    }

    /**
     * Binds the device when the cloud lists it as bound but the local record does not
     */
    private void bindDeviceOnStateOfBindDifferentBetweenLocalAndServer() {
        // Acts only on the first entry whose uid matches and that is associated. The break ends
        // the loop even when the conditions below stop the request.
        new BindDeviceListManager().queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> data) {
                if (data == null || data.size() == 0) {
                    return;
                }
                for (UserDeviceListItemInfo itemInfo : data) {
                    if (getDeviceUid().equalsIgnoreCase(itemInfo.uid)
                            && itemInfo.getIsAssociated()) {
                        // Rechecked here because the local state may have changed while the query
                        // was running.
                        if (!getIsBindToAccountDb() && getIsSupportAccountBind()
                                && !isDeviceUsernamePasswordDefault()) {
                            Log.d("Device", "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer onSuccess: bind ");
                            DeviceAuthRequest deviceAuthRequest = new DeviceAuthRequest(getDeviceUid(), new BaseRequest.Delegate() {

                                @Override
                                public void onConfirm(String response) {
                                    try {
                                        ICallbackDelegate mBindDeviceCallback = new ICallbackDelegate() {
                                            @Override
                                            public void successCallback(Object obj, int msgType) {
                                                // Marks the device bound both in the DB and through
                                                // updateStateOfBindOnSp. Signature login is turned
                                                // on only for smart-home devices whose smart-home
                                                // state is not open on the cloud.
                                                if (obj instanceof Device) {
                                                    Log.d(getClass().getName(),
                                                            "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer (successCallback) ---mBindDeviceCallback ");
                                                    Device device = (Device) obj;
                                                    device.setIsBindToAccountDb(true);
                                                    BindDeviceListManager.updateStateOfBindOnSp(device, true);
                                                    if (device.getIsSupportSmartHome()
                                                            && !getIsSmartHomeOpenOnCloud()) {
                                                        device.setSignatureLoginCfgJni(true);
                                                        Log.d("Device", "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer onSuccess: open signature login ");
                                                    }
                                                }
                                            }

                                            @Override
                                            public void failCallback(Object obj, int msgType) {
                                                Log.d("Device", "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer onSuccess: open signature login  ret = " + msgType);
                                            }

                                            @Override
                                            public void timeoutCallback(Object obj, int msgType) {
                                                Log.d("Device", "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer onSuccess: open signature login ret " + msgType);
                                            }
                                        };
                                        // A response without "code" throws a JSONException, which
                                        // is caught, so no bind command is sent.
                                        JSONObject jsonObject = new JSONObject(response);
                                        String code = jsonObject.getString("code");
                                        Log.d(getClass().getName(),
                                                "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer (onConfirm)" +
                                                        " DeviceAuthRequest--- code = " + code);
                                        postAsync(new DeviceCommand() {
                                            @Override
                                            public int sendCommand() {
                                                Log.d("Device", "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer onSuccess: bind device ");
                                                return bindAccountJni(code);
                                            }

                                            @Override
                                            public void onFail(BC_DEVICE_STATE_E retState, int errorCode) {

                                            }
                                        }, BC_CMD_E.E_BC_CMD_BIND_CLOUD, mBindDeviceCallback, 30);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onReject(int code, String msg) {

                                }
                            });
                            deviceAuthRequest.sendRequestAsync();
                            Log.d("Device", "bindDeviceOnStateOfBindDiffentBetweenLocalAndServer onSuccess: get token ");
                        }
                        break;
                    }

                }
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }

    /**
     * Unlike dstStateCallback, a missing remote manager is created here. The arrays are stored as
     * passed, and their sizes are kept in separate fields.
     */
    public void cloudConfigCallback(int cmd, int respondCode, int autoUpload, int streamAbilitySize,
                                    int[] streamAbilityArray, int selectedSize, int[] selectedStreamArray) {
        if (mDeviceRemoteManager == null) {
            mDeviceRemoteManager = new DeviceRemoteManager();
        }
        if (mDeviceRemoteManager.cloudConfigInfo == null) {
            mDeviceRemoteManager.cloudConfigInfo = new CloudConfigInfo();
        }
        mDeviceRemoteManager.cloudConfigInfo.isAutoUpload = autoUpload != 0;
        mDeviceRemoteManager.cloudConfigInfo.streamAbilitySize = streamAbilitySize;
        mDeviceRemoteManager.cloudConfigInfo.streamAbilityList = streamAbilityArray;
        mDeviceRemoteManager.cloudConfigInfo.selectedStreamSize = selectedSize;
        mDeviceRemoteManager.cloudConfigInfo.selectedStreamList = selectedStreamArray;
        UIHandler.getInstance().postMessage(this, cmd, respondCode);


    }

    public void getSignatureStateCallback(int cmd, int rspCode, boolean isOpen) {
        Log.d(getClass().getName(), "fortest (getSmartHomeStateCallback) --- ");
        setIsSignatureOpenDb(isOpen);
        UIHandler.getInstance().postMessage(this, cmd, rspCode);
    }

    /**
     * The success flag is stored as the new open state.
     */
    public void setSignatureStateCallback(int cmd, int rspCode, boolean isSuccess) {
        Log.d(getClass().getName(), "fortest (setSmartHomeStateCallback) --- ");
        setIsSignatureOpenDb(isSuccess);
        UIHandler.getInstance().postMessage(this, cmd, rspCode);
    }

    public void timeLapseDownloadProgressCallback(int cmd, int rspCode, boolean isFinish, String fileIdentity,
                                                  long currentSize, long totalSize) {
        // Progress counts only for the download currently tracked. TextUtils.equals also treats
        // two nulls as a match.
        if (mTimeLapseDownloadInfo != null
                && TextUtils.equals(fileIdentity, mTimeLapseDownloadInfo.getFileIdentity())) {
            mTimeLapseDownloadInfo.setCurrentDownloadSize(currentSize);
            mTimeLapseDownloadInfo.setFileSize(totalSize);
            Log.d("Device", "timeLapseDownloadProgressCallback: postMessage");
            UIHandler.getInstance().postMessage(this, cmd, rspCode);
        }
    }

    /**
     * Only battery devices that are not downloading a time-lapse are closed. Any channel with live
     * view open keeps the device open.
     */
    public void timeWithoutInterationReportCallback(int msgType, int rspCode, int timeSecond) {
        if (isBatteryDevice() && !getTimelapseIsDownloading()) {
            for (Channel channel : mChannels) {
                if (channel.isLiveOpen()) {
                    return;
                }
            }

            // close an idle battery device after 120 seconds without interaction
            if (120L < timeSecond) {
                closeDeviceAsync();
            }
        }
    }

    /**
     * Items arrive one call each. Index 0 starts a new bean of length nLen, and every later index
     * must report the same nLen and fall within range. Otherwise the call is dropped.
     */
    public void getSmartHomeAbilityCallback(int nIndex, int nLen, String name, int abilityValue, int version) {

        Log.d(getClass().getName(), "fortest (getSmartHomeAbilityCallback) " +
                "Java_com_android_bc_api_JniAPI_nativeGetSmarthomeAbility--- " + "name = " + abilityValue + "; name=" + name);
        if (nIndex == 0) {
            if (nLen <= 0) {
                Log.e("Device", "(getSmartHomeAbilityCallback) --- invalid nLen = " + nLen);
                return;
            }
            smartHomeAbilityBean = new SmartHomeAbilityBean(nLen);
        }

        if (smartHomeAbilityBean == null || smartHomeAbilityBean.smartHomeItems == null
                || nLen != smartHomeAbilityBean.smartHomeItems.length
                || nIndex < 0 || nIndex >= smartHomeAbilityBean.smartHomeItems.length) {
            Log.e("Device", "(getSmartHomeAbilityCallback) --- invalid nIndex = " + nIndex + "; nLen = " + nLen);
            return;
        }

        smartHomeAbilityBean.smartHomeItems[nIndex].cName = name;
        smartHomeAbilityBean.smartHomeItems[nIndex].uiValue = abilityValue;

        // The last item completes the bean. If its JSON differs from the stored features, it goes
        // to fixSmartHomeState; if it is the same, it is stored again as is.
        if (nIndex == nLen - 1) {
            smartHomeAbilityBean.iSize = nLen;
            smartHomeAbilityBean.iVersion = version;

            String json = smartHomeAbilityBean.beanToJson();
            if (json != null) {
                if (!json.equals(getSmartHomeFeatures())) {
                    fixSmartHomeState(json);
                } else {
                    mDBDeviceInfo.setSmartHomeFeatures(json);
                }
            }
        }
    }

}
