/*
 * Shows a device's recording settings as a RecyclerView list and lets the user change them. On
 * entry, callGetDataOnEnterPage either reuses the Record already cached in the device's remote
 * manager or posts a get command on the device thread and waits for a UIHandler reply. Both paths
 * copy the overwrite and pre-record flags into local fields and then rebuild the list through
 * refreshDataAndItems. Tapping a toggle first flips the local flag and marks the row as
 * processing, then posts a set command; its callback either commits the value into the cached
 * Record or restores the flag from it. The duration and extension rows open sub-fragments instead.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.BaseCallbackDelegateBundle;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.record.Record;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class RecordSettingsFragment extends BaseRemoteLoadFragment {

    private static final String TAG = "RecordPageFragment";

    /**
     * Row tags used both when building rows in refreshDataAndItems and when dispatching in
     * onItemEvent, so a row only reacts if its tag matches one of these strings.
     */
    public static final String OVERWRITE_ITEM = "OVERWRITE_ITEM";
    public static final String PRE_RECORD_ITEM = "PRE_RECORD_ITEM";
    public static final String PACKAGE_DURATION_ITEM = "PACKAGE_DURATION_ITEM";
    public static final String RECORD_EXTENSION_ITEM = "RECORD_EXTENSION_ITEM";

    private RecyclerView mRecyclerView;
    private BCRemoteRecyclerAdapter mRecordAdapter;

    /**
     * True while a set command for that toggle is waiting for a reply; passed into the ToggleItem
     * so the row can show it is busy, and cleared on success or failure.
     */
    private boolean mIsSettingOverWrite;
    private boolean mIsSettingPreRecord;

    /**
     * Each delegate is created once and reused for later requests, so the same instance is the one
     * removeCallbacksOnDestroy unregisters.
     */
    private ICallbackDelegate mGetDataCallback;

    private BaseCallbackDelegateBundle mSetOverwriteCallback;
    private BaseCallbackDelegateBundle mSetPreRecordCallback;

    /**
     * Toggle values shown in the list. They are flipped before the set command is sent and only
     * written into the cached Record on success; on failure they are reloaded from the Record.
     */
    private boolean isPreRecord;
    private boolean isOverWrite;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_config_record_fragment;
    }

    @Override
    protected void findContainerChildViews() {
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.remote_record_list);
        mRecordAdapter = new BCRemoteRecyclerAdapter(new ArrayList<Viewable>());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mRecordAdapter);

        reportEvent("RemoteConfig    ", "enterRecordPage");

        mBCNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });
    }

    @Override
    public String getModuleName() {
        return "RemoteConfig    ";
    }

    @Override
    protected void setListener() {
        super.setListener();

        // For the toggle rows the switchValue argument is not read; the local flag is inverted
        // instead and then sent to the device.
        mRecordAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                switch (tag) {
                    case OVERWRITE_ITEM: {
                        isOverWrite = !isOverWrite;
                        reportEvent("remoteRecordOverwrite");
                        setOverwrite();
                        break;
                    }

                    case PRE_RECORD_ITEM: {

                        isPreRecord = !isPreRecord;
                        reportEvent("remoteRecordPreRecord");
                        setPreRecordCfg();
                        break;
                    }

                    case PACKAGE_DURATION_ITEM: {
                        RecordDurationFragment channelFragment = new RecordDurationFragment();
                        goToSubFragment(channelFragment);
                        break;
                    }

                    case RECORD_EXTENSION_ITEM: {
                        RecordPostFragment recordPostFragment = new RecordPostFragment();
                        goToSubFragment(recordPostFragment);
                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.recording_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Load modes used in this method: 0 while loading, 1 once data is shown, -1 when loading
        // failed.
        if (mSelGlobalDevice == null){
            Log.e(TAG,"(callGetDataOnEnterPage) ---" + " is null");
            return;
        }
        // A Record already cached by the device's remote manager is shown directly without asking
        // the device again.
        if (mSelGlobalDevice.getDeviceRemoteManager().getRecord() != null) {
            setLoadMode(1);
            updateToggleDataByDevice();
            refreshDataAndItems();
            return;
        }

        setLoadMode(0);

        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_ADVRECORD;
        // Runs on the device's own thread. The SDK get is only issued after
        // openDeviceAndRefreshUIBeforeGet reports the device as open; if it does not, nothing in
        // this method changes the load mode.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean isDeviceOpen = openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice);
                if (isDeviceOpen) {
                    int ret = mSelGlobalDevice.remoteGetRecordInfoFromSDK();
                    // A failure that produces no callback must end the load here, otherwise the
                    // page would stay in load mode 0.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        setLoadMode(-1);
                    } else {
                        if (mGetDataCallback == null) {
                            mGetDataCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    // The Record is read from the remote manager rather than from
                                    // callbackObj, so a success reply with no cached Record only
                                    // logs and leaves the load mode unchanged.
                                    if (mSelGlobalDevice.getDeviceRemoteManager().getRecord() == null) {
                                        Log.e(TAG, "(successCallback) ---mSelGlobalDevice.getDeviceRemoteManager().getRecord() is null");
                                    } else {
                                        updateToggleDataByDevice();
                                        refreshDataAndItems();
                                        setLoadMode(1);
                                    }
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    setLoadMode(-1);
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    setLoadMode(-1);
                                }
                            };
                        }
                        // Registers for the advanced-record get command; its reply calls one of
                        // the three methods above.
                        UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mGetDataCallback);
                    }
                }
            }
        });
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        // Rebuilds the rows whenever the page becomes visible again, for example after returning
        // from the duration or extension sub-fragment, so they reflect the current Record.
        if (!hidden){
            refreshDataAndItems();
        }
        return false;
    }

    @Override
    protected void onTitleRightButtonClick() {
        // Do nothing.
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unregisters each delegate this fragment may have added for the device; delegates that
        // were never created are still null here.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetDataCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetOverwriteCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSetPreRecordCallback);
    }

    @Override
    protected void refreshDataAndItems() {
        // When no Record is cached, nothing is rebuilt and the adapter keeps its last list.
        Record record = mSelGlobalDevice.getDeviceRemoteManager().getRecord();
        if (record == null) {
            Log.e(TAG, "(onTitleRightButtonClick) --- record is null");
            return;
        }

        // set values to the RecyclerViewAdapter.
        List<Viewable> dataList = new ArrayList<>();
        // Each row is shown only if the device reports support for it, so any combination of the
        // four rows can appear.
        boolean isShowOverwriteItem = mSelGlobalDevice.getIsSupportRecordOverWriteSDK();
        boolean isShowDurationItem = mSelGlobalDevice.getIsSupportRecordPackDurationSDK();
        boolean isShowPreRecordItem = mSelGlobalDevice.getIsSupportPreRecordSDK();
        boolean isShowRecordExtensionItem = mSelGlobalDevice.getIsSupportRecordExtensionSDK();

        // A BlankItem starts the first group. Example: with overwrite and duration supported, the
        // group is Blank, overwrite toggle, overwrite tip, duration row.
        if (isShowOverwriteItem || isShowDurationItem) {
            dataList.add(new BlankItem());
        }

        if (isShowOverwriteItem) {
            // The toggle shows the local isOverWrite rather than the Record value, so a change
            // that is still being sent already appears; mIsSettingOverWrite marks it as in
            // progress.
            ToggleItem mOverwriteItem = new ToggleItem(RecordSettingsFragment.OVERWRITE_ITEM, Utility.getResString(R.string.recording_page_overwrite),
                    isOverWrite, true, mIsSettingOverWrite);
            dataList.add(mOverwriteItem);
            GroupTitleItem groupTitleItem = new GroupTitleItem(Utility.getResString(R.string.record_page_overwright_tip));
            groupTitleItem.setGravity(Gravity.TOP);
            dataList.add(groupTitleItem);
        }

        if (isShowDurationItem) {
            // The value text is the Record's package duration, formatted by DeviceRemoteManager.
            dataList.add(new RemoteSubItem(true, RecordSettingsFragment.PACKAGE_DURATION_ITEM, Utility.getResString(R.string.recording_page_pack_duration)
                    , DeviceRemoteManager.getRecordDurString(record.getRecordDur())));
        }

        if (isShowPreRecordItem || isShowRecordExtensionItem) {
            // Starts the second group with a BlankItem unless the list already ends with one; an
            // empty list also gets one. Example: with only pre-record supported, the list becomes
            // Blank, pre-record toggle, its description.
            boolean hasDuration = dataList.size() > 0 && dataList.get(dataList.size() - 1) instanceof BlankItem;
            if (!hasDuration){
                dataList.add(new BlankItem());
            }
        }

        if (isShowPreRecordItem) {
            ToggleItem mPreRecordItem = new ToggleItem(RecordSettingsFragment.PRE_RECORD_ITEM, Utility.getResString(R.string.recording_page_pre_record),
                    isPreRecord, true, mIsSettingPreRecord);
            dataList.add(mPreRecordItem);
            GroupTitleItem groupTitleItem = new GroupTitleItem(Utility.getResString(R.string.recording_page_pre_record_description));
            groupTitleItem.setGravity(Gravity.TOP);
            dataList.add(groupTitleItem);
        }

        if (isShowRecordExtensionItem) {
            // Shows the Record's post-record value as text; tapping this row opens
            // RecordPostFragment through onItemEvent.
            dataList.add(new RemoteSubItem(true, RecordSettingsFragment.RECORD_EXTENSION_ITEM, Utility.getResString(R.string.recording_page_post_record)
                    , DeviceRemoteManager.getPostRecordString(getContext(), record.getPostRecord())));
            GroupTitleItem groupTitleItem = new GroupTitleItem(Utility.getResString(R.string.recording_page_extension_description));
            groupTitleItem.setGravity(Gravity.TOP);
            dataList.add(groupTitleItem);
        }

        // Replaces the adapter's contents with the newly built list.
        mRecordAdapter.loadData(dataList);
    }

    /**
     * Sends the current overwrite toggle value to the device.
     */
    private void setOverwrite() {
        if (mSelGlobalDevice == null) {
            Log.e(TAG, "(setRecordData) --- mSelGlobalDevice is null");
            return;
        }

        Record record = mSelGlobalDevice.getDeviceRemoteManager().getRecord();
        if (record == null) {
            Log.e(TAG, "(setRecordData) --- record is null");
            return;
        }

        // Marks the row as busy and redraws before posting, so the busy state is visible while the
        // device thread works.
        setOverwriteItemProcessing(true);
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // Failing to open the device takes the same rollback path as a rejected command.
                boolean isOpenSuccess = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice, false);
                if (!isOpenSuccess) {
                    onSetOverwriteFailed();
                    return;
                }

                // Stores a true flag under this shared-preference key before the command is sent.
                Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", true);

                // The last argument is a command index. The callback below only acts on replies
                // whose bundle carries CMD_INDEX_KEY 1, which keeps overwrite replies apart from
                // pre-record replies (index 2) that arrive for the same SET_ADVRECORD command.
                int ret = JniAPI.nativeRemoteSetRecordOverWriteOnly(mSelGlobalDevice.getDeviceHandle(), isOverWrite,
                        1);
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    onSetOverwriteFailed();
                } else {
                    if (mSetOverwriteCallback == null) {
                        mSetOverwriteCallback = new BaseCallbackDelegateBundle() {
                            @Override
                            public void successCallback(Object callbackObj, int ret, Bundle bundle) {
                                // Only a success reply writes the new value into the cached
                                // Record, which is the value a later rollback restores from.
                                if (bundle != null &&
                                        bundle.getInt("CMD_INDEX_KEY", -1) == 1) {
                                    if (mSelGlobalDevice.getDeviceRemoteManager().getRecord() == null) {
                                        Log.e(TAG, "(successCallback) ---mSelGlobalDevice.getDeviceRemoteManager().getRecord() is null");
                                    } else {
                                        mSelGlobalDevice.getDeviceRemoteManager().getRecord().setIsOverWrite(isOverWrite);
                                        setOverwriteItemProcessing(false);
                                    }
                                }

                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret, Bundle bundle) {
                                if (bundle != null && bundle.getInt("CMD_INDEX_KEY", -1)
                                        == 1) {
                                    onSetOverwriteFailed();
                                }
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret, Bundle bundle) {
                                // A timeout is handled the same way as a failure, including the
                                // index check.
                                failCallback(callbackObj, ret, bundle);
                            }
                        };
                    }
                    // Both toggles register on this same command, which is why each delegate
                    // checks the command index.
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_ADVRECORD, mSelGlobalDevice,
                            mSetOverwriteCallback, false, 8);
                }
            }
        });
    }

    /**
     * Posts to the UI thread because it is called from the device thread as well as from
     * callbacks. Example: the Record holds false and a tap sets isOverWrite to true; on failure it
     * is reset to false, the busy state is cleared and the failure message is shown.
     */
    private void onSetOverwriteFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isOverWrite = mSelGlobalDevice.getDeviceRemoteManager().getRecord().getIsOverWrite();
                setOverwriteItemProcessing(false);
                showFailed();
            }
        });
    }

    /**
     * Follows the same flow as setOverwrite, using the pre-record flag, its own delegate and
     * command index 2.
     */
    private void setPreRecordCfg() {
        if (mSelGlobalDevice == null) {
            Log.e(TAG, "(setRecordData) --- mSelGlobalDevice is null");
            return;
        }

        Record record = mSelGlobalDevice.getDeviceRemoteManager().getRecord();
        if (record == null) {
            Log.e(TAG, "(setRecordData) --- record is null");
            return;
        }

        setPreRecordItemProcessing(true);
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean isOpenSuccess = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice, false);
                if (!isOpenSuccess) {
                    onSetPreRecordFailed();
                    return;
                }

                Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", true);

                // Index 2 is the value that the callback below matches against CMD_INDEX_KEY.
                int ret = JniAPI.nativeRemoteSetPreRecordOnly(mSelGlobalDevice.getDeviceHandle(), isPreRecord,
                        2);
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    onSetPreRecordFailed();
                } else {
                    if (mSetPreRecordCallback == null) {
                        mSetPreRecordCallback = new BaseCallbackDelegateBundle() {
                            @Override
                            public void successCallback(Object callbackObj, int ret, Bundle bundle) {
                                // Ignores replies meant for the overwrite command (index 1) or
                                // replies without a bundle.
                                if (bundle != null && bundle.getInt("CMD_INDEX_KEY", -1) == 2) {
                                    if (mSelGlobalDevice.getDeviceRemoteManager().getRecord() == null) {
                                        Log.e(TAG, "(successCallback) ---mSelGlobalDevice.getDeviceRemoteManager().getRecord() is null");
                                    } else {
                                        mSelGlobalDevice.getDeviceRemoteManager().getRecord().setIsPreRecord(isPreRecord);
                                        setPreRecordItemProcessing(false);
                                    }

                                }

                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret, Bundle bundle) {
                                if (bundle != null && bundle.getInt("CMD_INDEX_KEY", -1)
                                        == 2) {
                                    onSetPreRecordFailed();
                                }
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret, Bundle bundle) {
                                failCallback(callbackObj, ret, bundle);
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_ADVRECORD, mSelGlobalDevice,
                            mSetPreRecordCallback, false, 8);
                }
            }
        });
    }

    /**
     * Reverts isPreRecord to the value stored in the cached Record, so the toggle shows the
     * device's last confirmed state again.
     */
    private void onSetPreRecordFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isPreRecord = mSelGlobalDevice.getDeviceRemoteManager().getRecord().getIsPreRecord();
                setPreRecordItemProcessing(false);
                showFailed();
            }
        });
    }

    /**
     * Every change to the busy state rebuilds the whole list, because the busy flag is only
     * applied when new ToggleItems are created.
     */
    private void setOverwriteItemProcessing(boolean isProcessing) {
        mIsSettingOverWrite = isProcessing;
        refreshDataAndItems();
    }

    private void setPreRecordItemProcessing(boolean isProcessing) {
        mIsSettingPreRecord = isProcessing;
        refreshDataAndItems();
    }

    /**
     * Needs a non-null cached Record; both callers check for it before calling.
     */
    private void updateToggleDataByDevice() {
        isOverWrite = mSelGlobalDevice.getDeviceRemoteManager().getRecord().getIsOverWrite();
        isPreRecord = mSelGlobalDevice.getDeviceRemoteManager().getRecord().getIsPreRecord();
    }
}
