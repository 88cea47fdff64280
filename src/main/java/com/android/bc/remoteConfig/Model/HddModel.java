/*
 * Reads and initializes the hard disks of the device that is globally selected when the model is
 * built. Commands go through the device's asynchronous queue, and results come back to
 * HddModelCallback listeners. getHddCfg reuses one delegate across calls, and that delegate
 * reports to whichever callback was stored last; initHdd builds a fresh delegate each time. Disk
 * selection lives in the HDDInfo objects of the device's HDD list: setHddFormattingIndex marks one
 * disk, and initHdd sends every marked disk, then on success clears the marks and writes back a
 * cloned list.
 */
package com.android.bc.remoteConfig.Model;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.HddContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;

import java.util.ArrayList;

public class HddModel implements HddContract.Model {
    private static final String TAG = "HddModel";

    /**
     * Device and channel are captured once in the constructor, so later changes to the global
     * selection do not change what this model talks to.
     */
    private final Device mSelGlobalDevice;
    private final Channel mSelGlobalChannel;

    /**
     * Built on the first getHddCfg call and kept for later calls, so removeCallback can unregister
     * it by this one reference.
     */
    private ICallbackDelegate mGetHddCallback;
    /**
     * The shared delegate reads this field when a response arrives, so each getHddCfg call
     * redirects results to its own caller.
     */
    private HddModelCallback<ArrayList<HDDInfo>> mGetHddModelCallback;

    public HddModel() {
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    /**
     * Get the hard disk information from the device
     * @param callback call back function for get operation.
     */
    @Override
    public void getHddCfg(HddModelCallback<ArrayList<HDDInfo>> callback) {
        Log.d(TAG, "getHddData: ");
        mGetHddModelCallback = callback;
        if (null == mGetHddCallback) {
            mGetHddCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object object, int contextId) {
                    if (null != mGetHddModelCallback) {
                        // Success reads the disks from the device's HDD list rather than from the
                        // response object.
                        mGetHddModelCallback.onSuccess(mSelGlobalDevice.getHDDList());
                    }
                    Log.d(TAG, "successCallback: getHddData");
                }

                @Override
                public void failCallback(Object object, int contextId) {
                    if (null != mGetHddModelCallback) {
                        mGetHddModelCallback.onFailed(contextId);
                    }
                    Log.d(TAG, "failCallback: getHddData");
                }

                @Override
                public void timeoutCallback(Object object, int contextId) {
                    if (null != mGetHddModelCallback) {
                        // A timeout is reported as an ordinary failure, with the context id as the
                        // error value.
                        mGetHddModelCallback.onFailed(contextId);
                    }
                    Log.d(TAG, "timeoutCallback: getHddData");
                }
            };
        }

        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteGetHddJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E stateE, int failValue) {
                // A failure to send the command goes to the callback passed to this call, not to
                // the stored field.
                if (null != callback) {
                    callback.onFailed(failValue);
                }
            }
        }, BC_CMD_E.E_BC_CMD_GET_HDD_CFG, mGetHddCallback);
    }

    @Override
    public void removeCallback() {
        // Init responses are unregistered by command value, because initHdd creates a new delegate
        // per call and keeps no reference to it.
        UIHandler.getInstance().removeCallbackToAll(mGetHddCallback);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_INIT_HDD);
    }


    /**
     * Initialize the hard disk
     *
     * @param hddModelCallback The callback of this method
     */
    @Override
    public void initHdd(HddModelCallback<Object> hddModelCallback) {

        ICallbackDelegate initHddCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object o, int i) {

                if (null == mSelGlobalDevice) {
                    Log.e(TAG, "(initChannelViews) --- null == mSelGlobalDevice || null == mSelGlobalDevice");
                } else {
                    ArrayList<HDDInfo> editHdds = mSelGlobalDevice.getHDDList();
                    //Set the hdd select value to status value after init
                    for (int j = 0; j < editHdds.size(); j++) {
                        // Disks that were selected for init are marked formatted and mounted, and
                        // the selection is cleared on every disk so a later init starts with
                        // nothing selected.
                        if (editHdds.get(j).getIsSel()) {
                            editHdds.get(j).setHDDFormat(true);
                            editHdds.get(j).setHDDMount(true);
                        }
                        editHdds.get(j).setIsSel(false);
                    }

                    //Cover the hdds list from edit to global
                    ArrayList<HDDInfo> globalHddList = new ArrayList<>();
                    for (HDDInfo editHdd : editHdds) {
                        // Each entry is replaced by its clone() in a new list, which is then set
                        // on the device.
                        globalHddList.add((HDDInfo) editHdd.clone());
                    }
                    mSelGlobalDevice.setHDDInfoList(globalHddList);
                    mSelGlobalDevice.setPlaybackHddState(0);

                    // Posts a message under the GET_HDD_CFG command value after the list is
                    // rewritten, so handlers of that command see the new disk states.
                    UIHandler.getInstance().postMessage(o, BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue(), 0);

                    if (null != hddModelCallback) {
                        // Success hands back the device itself rather than a disk list, which is
                        // why this callback is typed Object.
                        hddModelCallback.onSuccess(mSelGlobalDevice);
                    }
                }
            }

            @Override
            public void failCallback(Object o, int i) {
                if (null != hddModelCallback) {
                    hddModelCallback.onFailed(i);
                }
            }

            @Override
            public void timeoutCallback(Object o, int i) {
                if (null != hddModelCallback) {
                    hddModelCallback.onFailed(i);
                }
            }
        };

        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The selection is read when the command is actually sent, so marks made
                // beforehand (for example by setHddFormattingIndex) decide which disks are
                // initialized.
                ArrayList<HDDInfo> editHdds = mSelGlobalDevice.getHDDList();
                //Get the hdds which been selected in the edit page
                int selectedCount = 0;
                // First pass counts the selected disks so both arrays can be sized exactly. For
                // example, 3 disks with 0 and 2 selected give selectedCount = 2.
                for (int j = 0; j < editHdds.size(); j++) {
                    if (editHdds.get(j).getIsSel()) {
                        selectedCount++;
                    }
                }
                int[] initHdds = new int[selectedCount];
                int[] initHddsStorage = new int[selectedCount];
                // k starts at -1 and is incremented before each write, so selected disks fill
                // indices 0..selectedCount-1 in list order.
                int k = -1;
                for (int j = 0; j < editHdds.size(); j++) {
                    if (editHdds.get(j).getIsSel()) {
                        k++;
                        initHdds[k] = editHdds.get(j).getINumber();
                        initHddsStorage[k] = editHdds.get(j).getStorageType();
                    }
                }
                //Initialize hdd in the device
                return mSelGlobalDevice.remoteInitHddJni(initHdds, selectedCount, initHddsStorage);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E stateE, int failValue) {
                if (null != hddModelCallback) {
                    hddModelCallback.onFailed(failValue);
                }
            }
        }, BC_CMD_E.E_BC_CMD_INIT_HDD, initHddCallback);
    }

    /**
     * Remember the hdd being formatted and select only that hdd in the list.
     *
     * @param hddIndex The index of the hdd
     */
    @Override
    public void setHddFormattingIndex(int hddIndex) {
        // The formatting index is stored on the device even when it is out of range; only the
        // selection update below is guarded.
        mSelGlobalDevice.setGetHddFormattingIndex(hddIndex);
        ArrayList<HDDInfo> hdds = mSelGlobalDevice.getHDDList();
        if (null != hdds && hdds.size() > hddIndex && hddIndex >= 0) {
            for (int j = 0; j < hdds.size(); j++) {
                // Exactly one disk ends up selected: index 1 of 3 disks leaves false, true, false,
                // so initHdd would then initialize only that disk.
                hdds.get(j).setIsSel(j == hddIndex);
            }
        }
    }

    /**
     * Get the state of the init hdd command on the device.
     * It can be used to check whether the last init command is still working
     * before sending a new one.
     */
    @Override
    public void getGetHddCmdState(HddModelGetCmdStateCallback callback) {
        // Queued through the device's post so it runs in order with the device's other queued
        // work, and the callback fires from inside that runnable.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // Asks for the INIT_HDD command state on the selected channel's id, so the caller
                // can tell whether an earlier init is still in progress.
                int cmdState = mSelGlobalDevice.getRemoteConfigState(mSelGlobalChannel.getChannelId(),
                        BC_CMD_E.E_BC_CMD_INIT_HDD.getValue());
                if(null != callback) {
                    callback.onCmdStateCallback(cmdState);
                }
            }
        });
    }

    @Override
    public boolean getIsBaseDevice() {
        return mSelGlobalDevice.getIsBaseStationDevice();
    }

    /**
     * onFailed receives either the fail value from sending, or the context id from a fail or
     * timeout response.
     */
    public interface HddModelCallback<T> {
        void onSuccess(T hdds);

        void onFailed(int sdkError);
    }

    public interface HddModelGetCmdStateCallback {
        void onCmdStateCallback(int state);
    }
}
