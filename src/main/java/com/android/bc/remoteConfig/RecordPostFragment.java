/*
 * Lets the user pick the post-record time for the globally selected device and sends the choice to
 * it. iniData builds the options from one of three sources: a time list carried by the cached
 * Record, a fixed IPC list, or a fixed non-IPC list. It then highlights the row that matches the
 * stored value. A tap moves the highlight and posts a runnable that opens the device and sends the
 * combined record config. A delegate registered with UIHandler then either commits the new value
 * to the cached Record and goes back, or calls showFailed to rebuild the list. A volatile
 * destroyed flag stops that runnable and its callbacks from acting after onDestroy.
 */
package com.android.bc.remoteConfig;

import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.record.Record;

import java.util.ArrayList;

public class RecordPostFragment extends RemotePositionSelBaseFragment implements RemotePositionSelPage.IPositionPageDelegate {
    private static final String TAG = "RecordPostFragment";
    /**
     * Values shown on the page, indexed the same way as mStringList, so a tapped position maps
     * straight to the value to send.
     */
    private ArrayList<Integer> mItemTypes;
    /**
     * Delegate registered for the set-record command; replaced on each successful send and
     * unregistered in onDestroy.
     */
    private ICallbackDelegate mCallback;
    /**
     * Written by onDestroy and read inside the posted runnable and the UIHandler callbacks, hence
     * volatile so those readers see the update.
     */
    private volatile boolean mIsDestroyed;

    @Override
    public String getModuleName() {
        return "RemoteConfig    ";
    }

    @Override
    public void initViews() {
        super.initViews();
        mPage.setDelegate(this);
    }

    @Override
    public void iniData() {
        Device selDevice = getGlobalSelDevice();
        if (selDevice == null) {
            Log.e(TAG, "(findViews) --- selDevice is null");
            return;
        }

        if (mStringList == null) {
            Log.e(TAG, "(iniData) --- is null");
            return;
        }
        mPage.getNavigationBar().setTitle(R.string.recording_page_post_record);
        mStringList.clear();
        mItemTypes = new ArrayList<>();
        //when the RecordExtensionTimeList exists,use the data to display.
        Device currentDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // The support check uses GlobalAppManager's current device, while the time list is read
        // from the globally selected device's Record. If the Record or its list is null,
        // mItemTypes stays empty and the page shows no rows.
        if (currentDevice != null && currentDevice.getIsSupportRecRecordExtensionTimeListSDK()) {
            Record record = selDevice.getDeviceRemoteManager().getRecord();
            if (record != null) {
                int[] timeList = record.getTimeList();
                if (timeList != null) {
                    for (int time : timeList) {
                        int index = mItemTypes.size();
                        mItemTypes.add(index, time);
                    }
                }
            }
        } else if (selDevice.getIsIPCDevice()) {
            mItemTypes.add(0, 15);
            mItemTypes.add(1, 30);
            mItemTypes.add(2, 60);
        } else {
            mItemTypes.add(0, 60);
            mItemTypes.add(1, 120);
            mItemTypes.add(2, 300);
            mItemTypes.add(3, 600);
        }
        // When this returns, mStringList has already been cleared and mItemTypes filled, but the
        // page is not refreshed.
        if (null == selDevice.getDeviceRemoteManager() || null == selDevice.getDeviceRemoteManager().getRecord()) {
            Log.e(TAG, "(iniData) --- selDevice.getDeviceRemoteManager() or null == selDevice.getDeviceRemoteManager().getRecord()");
            return;
        }
        // If the stored value matches no option, mSelIndex keeps its previous value, so the
        // highlight may not reflect the device.
        for (int i = 0; i < mItemTypes.size(); i++) {
            mStringList.add(i, DeviceRemoteManager.getPostRecordString(getContext(), mItemTypes.get(i)));
            if (selDevice.getDeviceRemoteManager().getRecord().getPostRecord() == mItemTypes.get(i)) {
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
        // The highlight moves immediately; a failed send makes showFailed rebuild the list from
        // the unchanged Record, which moves it back.
        mPage.refreshSel(position);
        reportEvent("remoteRecordExtension");
        setRecordData(mItemTypes.get(position));
    }

    private void setRecordData(final int postRecord) {
        final Device selGlobalDevice = getGlobalSelDevice();
        if (selGlobalDevice == null) {
            Log.e(TAG, "(setRecordData) --- mSelGlobalDevice is null");
            return;
        }
        // Overwrite, duration and pre-record come from the cached Record so only the post-record
        // value differs in the combined call.
        final Record record = selGlobalDevice.getDeviceRemoteManager().getRecord();
        if (null == record) {
            Log.e(TAG, "(setRecordData) --- record is null");
            return;
        }
        setNavProgress(true);
        selGlobalDevice.post(new Runnable() {
            public void run() {
                boolean isOpenSuccess = selGlobalDevice.openDevice();
                if (!isOpenSuccess) {
                    showFailed();
                    return;
                }

                int ret = selGlobalDevice.remoteSetRecordGenConfigSDK(
                        record.getIsOverWrite(),
                        record.getRecordDur(),
                        postRecord,
                        record.getIsPreRecord());

                // This result means no callback will arrive, so the failure is shown right away.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    showFailed();
                } else {
                    // If onDestroy already ran and unregistered mCallback, registering a new
                    // delegate here would leave it attached to a dead fragment.
                    if (mIsDestroyed) {
                        return;
                    }
                    //removeCallback previous callback if exists.
                    if (mCallback != null) {
                        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_SET_ADVRECORD, mCallback);
                    }
                    mCallback = new ICallbackDelegate() {
                        public void successCallback(Object obj_, int event) {
                            // Each callback checks the flag again, because the response can arrive
                            // after the fragment is destroyed.
                            if (mIsDestroyed) {
                                return;
                            }
                            if (selGlobalDevice.getDeviceRemoteManager().getRecord() == null) {
                                Log.e(TAG, "(successCallback) ---mSelGlobalDevice.getDeviceRemoteManager().getRecord() is null");
                                return;
                            }

                            // The cache is updated only on confirmed success, keeping iniData
                            // consistent with what the device actually holds.
                            selGlobalDevice.getDeviceRemoteManager().getRecord().setPostRecord(postRecord);
                            setNavProgress(false);
                            backToLastFragment();
                        }

                        public void failCallback(Object obj_, int event) {
                            if (mIsDestroyed) {
                                return;
                            }
                            showFailed();
                        }

                        public void timeoutCallback(Object obj_, int event) {
                            if (mIsDestroyed) {
                                return;
                            }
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
                // Rerunning iniData re-highlights the stored post-record value, undoing the
                // optimistic highlight from listItemClick.
                iniData();
            }
        });
        super.showFailed();
    }

    @Override
    public void onDestroy() {
        // The flag is set before unregistering, so a runnable already in flight sees it and skips
        // registering a fresh delegate.
        mIsDestroyed = true;
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_SET_ADVRECORD, mCallback);
        super.onDestroy();
    }


}
