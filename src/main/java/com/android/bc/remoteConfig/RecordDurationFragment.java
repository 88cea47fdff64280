/*
 * Lets the user pick the recording duration for the globally selected device from a fixed list of
 * options and sends the choice to it. iniData fills the page's string list and finds which row
 * matches the cached Record. A tap in listItemClick moves the highlight at once, then
 * setRecordData posts a runnable to the device that opens it and calls the combined record-config
 * setter. On success a delegate registered with UIHandler updates the cached Record and navigates
 * back. On failure showFailed reruns iniData, which puts the highlight back on the stored value.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.record.Record;

import java.util.ArrayList;

public class RecordDurationFragment extends RemotePositionSelBaseFragment implements RemotePositionSelPage.IPositionPageDelegate {
    private static final String TAG = "RecordDurationFragment";

    /**
     * Option values kept parallel to mStringList, so row i on the page stands for
     * mItemTypes.get(i), the value listItemClick sends to the device.
     */
    private ArrayList<Integer> mItemTypes;
    /**
     * Delegate currently registered with UIHandler for the set-record command; kept so a later
     * attempt or onDestroy can unregister it.
     */
    private ICallbackDelegate mCallback;

    @Override
    public String getModuleName() {
        return "RemoteConfig    ";
    }

    @Override
    public void initViews() {
        super.initViews();
        // Routes the page's row taps and navigation clicks back into this fragment.
        mPage.setDelegate(this);
    }

    @Override
    public void iniData() {
        if (mStringList == null) {
            Log.e(TAG, "(iniData) --- is null");
            return;
        }
        mPage.getNavigationBar().setTitle(R.string.recording_pack_duration_page_title);

        mStringList.clear();
        Device globalSelDevice = getGlobalSelDevice();

        // The option list is rebuilt on every call; the three values are both the labels' source
        // and what is sent to the device.
        mItemTypes = new ArrayList<>();
        mItemTypes.add(0, 30);
        mItemTypes.add(1, 45);
        mItemTypes.add(2, 60);
        // On this early return the string list has already been cleared, so the page keeps its old
        // rows and is not refreshed.
        if (null == globalSelDevice.getDeviceRemoteManager() || null == globalSelDevice.getDeviceRemoteManager().getRecord()) {
            Log.e(TAG, "(iniData) --- globalSelDevice.getDeviceRemoteManager() or null == globalSelDevice.getDeviceRemoteManager().getRecord()");
            return;
        }
        for (int i = 0; i < mItemTypes.size(); i++) {
            mStringList.add(i, DeviceRemoteManager.getRecordDurString(mItemTypes.get(i)));
            // Example: if the cached record reports 45, the loop sets mSelIndex to 1. If no option
            // matches, mSelIndex keeps whatever value it already held.
            if (globalSelDevice.getDeviceRemoteManager().getRecord().getRecordDur() == mItemTypes.get(i)) {
                mSelIndex = i;
            }
        }
        mPage.refreshListData(mStringList, mSelIndex);
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void listItemClick(View view, int position) {

        // The highlight moves before the device confirms anything; a failed set later rebuilds the
        // list from the unchanged Record, which moves it back.
        mPage.refreshSel(position);
        reportEvent("remoteRecordDuration");
        setRecordData(mItemTypes.get(position));
    }

    private void setRecordData(int recDur) {
        Log.d(this.getClass().getName(), "fortest (setRecordData) --- recDur = " + recDur);
        final Device selGlobalDevice = getGlobalSelDevice();
        if (selGlobalDevice == null) {
            Log.e(TAG, "(setRecordData) --- mSelGlobalDevice is null");
            return;
        }
        // The other three settings come from the cached Record, so the combined config call
        // changes only the duration.
        final Record record = selGlobalDevice.getDeviceRemoteManager().getRecord();
        if (null == record) {
            Log.e(TAG, "(setRecordData) --- record is null");
            return;
        }
        setNavProgress(true);
        selGlobalDevice.post(new Runnable() {
            public void run() {
                // Opening and the SDK call run inside the runnable posted to the device, not in
                // the tap handler itself.
                boolean isOpenSuccess = selGlobalDevice.openDevice();
                if (!isOpenSuccess) {
                    showFailed();
                    return;
                }

                int ret = selGlobalDevice.remoteSetRecordGenConfigSDK(
                        record.getIsOverWrite(),
                        recDur,
                        record.getPostRecord(),
                        record.getIsPreRecord());

                // A failure reported here means no callback will follow, so the failure is handled
                // now instead of waiting on UIHandler.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    showFailed();
                } else {
                    //removeCallback previous callback if exists.
                    if (mCallback != null) {
                        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_SET_ADVRECORD, mCallback);
                    }
                    // The cached Record is changed only when the device reports success, so
                    // iniData always reflects a value the device accepted.
                    mCallback = new ICallbackDelegate() {
                        public void successCallback(Object obj_, int event) {
                            if (selGlobalDevice.getDeviceRemoteManager().getRecord() == null) {
                                Log.e(TAG, "(successCallback) ---mSelGlobalDevice.getDeviceRemoteManager().getRecord() is null");
                                return;
                            }
                            selGlobalDevice.getDeviceRemoteManager().getRecord().setRecordDur(recDur);
                            setNavProgress(false);
                            backToLastFragment();
                        }

                        public void failCallback(Object obj_, int event) {
                            showFailed();
                        }

                        public void timeoutCallback(Object obj_, int event) {
                            showFailed();
                        }
                    };
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_ADVRECORD, selGlobalDevice, mCallback);
                }
            }
        });
    }

    @Override
    protected void showFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilding from the unchanged Record moves the highlight back to the stored
                // duration after a failed attempt.
                iniData();
            }
        });
        super.showFailed();
    }

    @Override
    public void onDestroy() {
        // Unregistering here keeps a late response from acting on a destroyed fragment.
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_SET_ADVRECORD, mCallback);
        super.onDestroy();
    }

}
