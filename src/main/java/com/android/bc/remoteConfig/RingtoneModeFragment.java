/*
 * Remote-config screen that lets the user pick the default or a custom alarm siren for the
 * selected device. On entering, it sends a ringtone-config query and a ringtone-file-info query
 * from the device's thread, and a MultiTaskStateMonitor builds the list only once both succeed.
 * Tapping a choice updates mIsCustomByUser, redraws the list at once, then sends a set command; on
 * failure the choice is restored from the cached config. The custom-siren row opens a sub-fragment
 * whose change listener re-runs both queries.
 */
package com.android.bc.remoteConfig;

import android.view.View;
import android.widget.ListView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.Ringtone.RingtoneCfg;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RingtoneModeFragment extends BaseRemoteLoadFragment {
    private ListView mListView;
    private RemoteSectionListViewAdapter mAdapter;
    private RemoteSectionListViewAdapter.SectionListModelBuilder mAdapterBuilder;
    /**
     * True when the custom siren is chosen; it is read as iRingtoneSelect == 1 and written back as
     * 1 or 0.
     */
    private boolean mIsCustomByUser;
    /**
     * True when the device reports a ringtone file larger than zero bytes; it decides whether the
     * Custom choice row is shown.
     */
    private boolean mIsCameraHasCustomSirenFile;

    /**
     * Shared by the load and save flows; each calls init and registers its own command ids before
     * sending anything.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();

    /**
     * These three callbacks are created once on first use, reused afterwards, and removed from
     * UIHandler in removeCallbacksOnDestroy.
     */
    private ICallbackDelegate mGetRingtoneCfgCallback;
    private ICallbackDelegate mGetRingtoneFileInfoCallback;
    private ICallbackDelegate mSetRingtoneCfgCallback;

    private View.OnClickListener mDefaultOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The list is redrawn before the device confirms the change; if the save fails,
            // recoverData puts the old choice back.
            mIsCustomByUser = false;
            refreshDataAndItems();
            setRingtoneType();
            reportEvent("remoteSoundDefault");
        }
    };
    private View.OnClickListener mCustomOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mIsCustomByUser = true;
            refreshDataAndItems();
            setRingtoneType();
            reportEvent("remoteSoundCustom");
        }
    };
    private View.OnClickListener mEnterCustomClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SetupCustomAlarmFragment fragment = new SetupCustomAlarmFragment();
            // After the custom siren is changed in the sub-fragment, both queries run again, so
            // file presence and the current choice are refreshed.
            fragment.setOnCustomDataChangeListener(new SetupCustomAlarmFragment.OnCustomDataChangeListener() {
                @Override
                public void onCustomDataChange() {
                    callGetDataOnEnterPage();
                }
            });
            goToSubFragment(fragment);
            reportEvent("remoteSoundEditCustom");
        }
    };

    @Override
    protected boolean onFragmentHiddenChanged(boolean isHidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.ringtone_mode_layout;
    }

    @Override
    protected void findContainerChildViews() {
        mListView = (ListView) getView().findViewById(R.id.item_list);
        mAdapter = new RemoteSectionListViewAdapter(getContext());
        mAdapterBuilder = mAdapter.getSectionListModelBuilder();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.alarm_siren_settings_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        getRingtoneData();
    }

    @Override
    protected void refreshDataAndItems() {
        // The whole model is rebuilt on each call. Without a custom file: the Default row is
        // marked, and a custom-sound go-sub row follows. With a file and default chosen: the
        // Default and Custom rows, with no go-sub row. With a file and custom chosen: the Custom
        // row is marked, and a change-custom-sound go-sub row follows.
        mAdapterBuilder.initBuilder();
        mAdapterBuilder.buildSectionTitle("section", "");
        // The item_select drawable marks the chosen row; 0 gives the row no icon.
        mAdapterBuilder.buildSimpleItem("Default", (mIsCustomByUser ? 0 : R.drawable.item_select), Utility.getResString(R.string.alarm_siren_settings_page_default_sound), null, null, mDefaultOnclick);
        if (mIsCameraHasCustomSirenFile)
            mAdapterBuilder.buildSimpleItem("Custom", (mIsCustomByUser ? R.drawable.item_select : 0), Utility.getResString(R.string.alarm_siren_settings_page_custom_sound), null, null, mCustomOnclick);

        // The go-sub row appears when there is no file to choose yet, or when the custom siren is
        // the active choice.
        if (!mIsCameraHasCustomSirenFile || mIsCustomByUser) {
            mAdapterBuilder.buildSectionTitle("customSirenSection", "");

            String customSirenTitle;
            if (!mIsCameraHasCustomSirenFile) {
                customSirenTitle = Utility.getResString(R.string.alarm_siren_settings_page_custom_sound);
            } else {
                customSirenTitle = Utility.getResString(R.string.alarm_siren_settings_page_change_custom_sound);
            }
            mAdapterBuilder.buildGoSubItem("customSirenItem", 0, customSirenTitle, null, null, mEnterCustomClick);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetRingtoneFileInfoCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetRingtoneCfgCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetRingtoneCfgCallback);
    }

    @Override
    public void backToLastFragment() {
        // On leaving, the edit copy's audio-warning flag is reset from the global device, so edits
        // not saved to the global copy are dropped.
        mEditDevice.getRFDetector().setIsAudioWarning(mSelGlobalDevice.getRFDetector().getIsAudioWarning());
        super.backToLastFragment();
    }

    private void getRingtoneData() {
        // Load mode stays 0 until the monitor reports; it becomes 1 only when both tasks succeed
        // and -1 otherwise.
        setLoadMode(0);
        mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        final BC_CMD_E getRingtoneCfgCmd = BC_CMD_E.E_BC_CMD_GET_RINGTONE_CFG;
        final BC_CMD_E getRingtoneInfoCmd = BC_CMD_E.E_BC_CMD_GET_RINGTONE_FILE_INFO;

        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // When this returns false, neither query is sent and no monitor is set up here.
                if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                    // Both command ids are registered before either request goes out, so a failure
                    // marked right after a send is already tracked.
                    mMultiTaskStateMonitor.init();
                    List<Integer> cmdVals = new ArrayList<>();
                    cmdVals.add(getRingtoneCfgCmd.getValue());
                    cmdVals.add(getRingtoneInfoCmd.getValue());
                    mMultiTaskStateMonitor.setMonitorMulTasks(cmdVals, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                        @Override
                        public void onMultiTasksAllFinish(boolean isAllSuccessful, HashMap<Integer, Boolean> cmdResState) {
                            if (isAllSuccessful) {
                                refreshDataAndItems();
                                setLoadMode(1);
                            } else {
                                setLoadMode(-1);
                            }
                        }
                    });

                    int ret = mSelGlobalChannel.getRingtoneCfgJni();
                    // On such a return code no callback is registered, so the task is failed here;
                    // without this the monitor would keep waiting on it.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        mMultiTaskStateMonitor.taskFailed(getRingtoneCfgCmd.getValue());
                    } else {
                        // Reuse is harmless because the captured command locals always hold the
                        // same enum constants.
                        if (mGetRingtoneCfgCallback == null) {
                            mGetRingtoneCfgCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object obj, int cbIndex) {
                                    // Only the value 1 counts as custom; any other value means the
                                    // default siren.
                                    mIsCustomByUser = mSelGlobalChannel.getChannelRemoteManager().mRingtoneCfg.iRingtoneSelect == 1;
                                    mMultiTaskStateMonitor.taskSucceeded(getRingtoneCfgCmd.getValue());
                                }

                                @Override
                                public void failCallback(Object obj, int cbIndex) {
                                    mMultiTaskStateMonitor.taskFailed(getRingtoneCfgCmd.getValue());
                                }

                                @Override
                                public void timeoutCallback(Object obj, int cbIndex) {
                                    mMultiTaskStateMonitor.taskTimeout(getRingtoneCfgCmd.getValue());
                                }
                            };
                        }
                        // The callback is attached after the request is sent; the monitor's result
                        // decides what the page shows.
                        UIHandler.getInstance().addCallback(getRingtoneCfgCmd, mSelGlobalChannel, mGetRingtoneCfgCallback);
                    }

                    int ret2 = mSelGlobalChannel.getRingtoneFileInfoJni();
                    if (BC_RSP_CODE.isFailedNoCallback(ret2)) {
                        mMultiTaskStateMonitor.taskFailed(getRingtoneInfoCmd.getValue());
                    } else {
                        if (mGetRingtoneFileInfoCallback == null) {
                            mGetRingtoneFileInfoCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object obj, int cbIndex) {
                                    // A file size of 0 hides the Custom row and shows the set-up
                                    // row instead.
                                    mIsCameraHasCustomSirenFile = mSelGlobalChannel.getChannelRemoteManager().mRingtoneFileInfo.fileSize > 0;
                                    mMultiTaskStateMonitor.taskSucceeded(getRingtoneInfoCmd.getValue());
                                }

                                @Override
                                public void failCallback(Object obj, int cbIndex) {
                                    mMultiTaskStateMonitor.taskFailed(getRingtoneInfoCmd.getValue());
                                }

                                @Override
                                public void timeoutCallback(Object obj, int cbIndex) {
                                    mMultiTaskStateMonitor.taskTimeout(getRingtoneInfoCmd.getValue());
                                }
                            };
                        }
                        UIHandler.getInstance().addCallback(getRingtoneInfoCmd, mSelGlobalChannel, mGetRingtoneFileInfoCallback);
                    }
                }
            }
        });
    }

    @Override
    public String getModuleName() {
        return "RemoteConfig";
    }

    private void setRingtoneType() {
        // The progress indicator stays on until the monitor finishes the single set task, whether
        // it succeeds or fails.
        setNavProgress(true);
        mSelGlobalDevice.post(new Runnable() {
            @Override public void run() {
                // If the device cannot be opened, nothing is sent and the list goes back to the
                // cached choice.
                if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                    recoverData();
                } else {
                    mMultiTaskStateMonitor.init();
                    List<Integer> cmdVals = new ArrayList<>();
                    cmdVals.add(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());
                    mMultiTaskStateMonitor.setMonitorMulTasks(cmdVals, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                        @Override
                        public void onMultiTasksAllFinish(boolean isAllSuccessful, HashMap<Integer, Boolean> cmdResState) {
                            setNavProgress(false);
                            if (!isAllSuccessful) {
                                recoverData();
                                showFailed(R.string.common_setting_info_failed);
                            }
                        }
                    });
                    // The cached timeout is sent unchanged; only the select value changes, 1 for
                    // custom and 0 for default.
                    RingtoneCfg cfgData = mSelGlobalChannel.getChannelRemoteManager().mRingtoneCfg;
                    int ret = mSelGlobalChannel.setRingtoneCfgJni(cfgData.iTimeout, mIsCustomByUser ? 1 : 0);
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());
                    } else {
                        if (mSetRingtoneCfgCallback == null) {
                            mSetRingtoneCfgCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object obj, int cbIndex) {
                                    // The cache is updated only on success, so recoverData always
                                    // restores the last value the device accepted.
                                    mSelGlobalChannel.getChannelRemoteManager().mRingtoneCfg.iRingtoneSelect = mIsCustomByUser ? 1 : 0;
                                    mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());
                                }

                                @Override
                                public void failCallback(Object obj, int cbIndex) {
                                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());
                                }

                                @Override
                                public void timeoutCallback(Object obj, int cbIndex) {
                                    mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG.getValue());
                                }
                            };
                        }
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_RINGTONE_CFG, mSelGlobalChannel, mSetRingtoneCfgCallback);
                    }
                }
            }
        });
    }

    /**
     * recoverData is called from the device's thread, so the reset and redraw are moved onto the
     * UI thread.
     */
    private void recoverData(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsCustomByUser = mSelGlobalChannel.getChannelRemoteManager().mRingtoneCfg.iRingtoneSelect == 1;
                refreshDataAndItems();
            }
        });
    }

    private SetMuteCallback mSetMuteCallback;
    abstract class SetMuteCallback extends BaseSaveCallback {
        public boolean isMute;
    }

    private ICallbackDelegate mSetMuteMultiTaskCallback;

}
