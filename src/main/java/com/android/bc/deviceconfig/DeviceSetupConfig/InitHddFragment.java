/*
 * Setup step that lets the user pick which disks or SD cards of the selected device to initialize,
 * then sends the init command and moves to the next page. init clones the device's HDD list into
 * mUiHddList, so toggling selections does not touch the device's entries. initHddList then
 * preselects entries flagged as needing format and shows a warning naming them. The next button
 * advances at once when nothing is selected; otherwise it asks for confirmation and runs initHdd.
 * initHdd opens the device, sends the selected disk numbers and storage types, and registers a
 * callback. On success the callback marks those entries formatted and mounted, writes a cloned
 * copy back to the device and advances. Each failure path clears the loading state and shows the
 * setup-failed screen.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCLoadButton;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Fragment of initial stage.
 */
public class InitHddFragment extends InitStepBaseFragment
{
    private ListView mListView;
    private BCLoadButton mNextBtn;
    private InitHddAdapter mHDDAdapter;

    private AlertDialog mAlertDialog;

    /**
     * This is the working copy whose isSel flags the adapter toggles. The device's own list only
     * changes after a successful init.
     */
    private ArrayList<HDDInfo> mUiHddList;

    /**
     * The callback is kept so it can be unregistered before a retry registers a new one, and again
     * in onDestroy.
     */
    private ICallbackDelegate mInitHDDCallback;

    private TextView mNotFormatTipText;

    private TextView mStepTv;

    @Override
    protected void init()
    {
        View v = getView();
        mListView = (ListView)v.findViewById(R.id.hdd_listview);
        // When any of these is missing, the method returns before the adapter, tip text and next
        // button are bound, so the page is left without them.
        if (null == mSelDevice || null == mSelDevice.getDeviceRemoteManager() || null == mSelDevice.getHDDList())
        {
            return;
        }

        //clone hdd list.
        mUiHddList = new ArrayList<>();
        ArrayList<HDDInfo> hdds = mSelDevice.getHDDList();
        if (null != hdds)
        {
            for (int i = 0; i < hdds.size(); i++)
            {
                // Cloning each entry keeps selection and format changes off the device's HDDInfo
                // objects until success writes a fresh copy back.
                HDDInfo deviceHDD = (HDDInfo)hdds.get(i).clone();
                mUiHddList.add(deviceHDD);
            }
        }

        // The adapter shares this list by reference, so its icon listeners change the same entries
        // that formatClicked and initHdd read.
        mHDDAdapter = new InitHddAdapter(getContext(), mUiHddList, mSelDevice.getIsIPCDevice());
        mListView.setAdapter(mHDDAdapter);
        mNotFormatTipText = (TextView)v.findViewById(R.id.tip);
        mStepTv = (TextView)v.findViewById(R.id.step_tv);
        mStepTv.setText(getCurrentStepString());

        mNextBtn = (BCLoadButton)v.findViewById(R.id.next_btn);

        // This must run after the adapter and mNotFormatTipText are assigned, because initHddList
        // uses both.
        initHddList();
        setListener();
    }

    private void setListener()
    {
        mNextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                formatClicked();
            }
        });
    }

    private void formatClicked()
    {
        if (null != mSelDevice)
        {
            boolean isAnySelected = false;
            for (int i = 0; i < mUiHddList.size(); i++)
            {
                if (mUiHddList.get(i).getIsSel())
                {
                    isAnySelected = true;
                    break;
                }
            }

            // With nothing selected there is nothing to initialize, so the dialog and the command
            // are skipped entirely.
            if (!isAnySelected)
            {
                goNextPage();
                return;
            }

            String initMakeSure;
            // IPC devices get the SD card wording in the confirmation. Other devices get the HDD
            // wording.
            if (mSelDevice.getIsIPCDevice())
            {
                initMakeSure = getContext().getResources().getString(R.string.hdd_config_page_make_sure_init_sd_card);
            }
            else
            {
                initMakeSure = getContext().getResources().getString(R.string.hdd_config_page_make_sure_init_hdd);
            }

            mAlertDialog = new BCDialogBuilder(getContext())
                    .setTitle(R.string.hdd_config_page_init_button)
                    .setMessage(initMakeSure)
                    .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The command enum is passed through so the response callback can be
                            // registered for the same command.
                            initHdd(BC_CMD_E.E_BC_CMD_INIT_HDD);
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener()
                    {

                        // Cancelling sends nothing and leaves the current selection as it was.
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    })
                    .show();
        }
        else
        {
            Log.e(getClass().getName(), "(onClick) --- mSelDevice is null");
        }
    }

    private void initHdd(final BC_CMD_E bcCmdE)
    {
        if (null == mSelDevice)
        {
            Log.e(getClass().getName(), "(initChannelViews) --- null == mEditDevice || null == mSelGlobalDevice");
            return;
        }

        // Loading and touch blocking start before the work is posted. They stay on until a success
        // or failure path calls setLoading(false).
        setLoading(true);
        mSelDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                mSelDevice.openDevice();
                // If the device does not reach the open-succeeded state, no init command is sent.
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != mSelDevice.getDeviceState())
                {
                    onInitFailed();
                    return;
                }

                //If not sel, do not need to init
                int selSize = 0;
                // The first pass only counts selected entries, so both arrays can be sized
                // exactly. The second pass fills them in list order. For example, entries with
                // numbers 0, 1 and 2 where only 0 and 2 are selected give selSize 2 and initHdds
                // {0, 2}, with matching storage types in initHddsStorage.
                for (int i = 0; i < mUiHddList.size(); i++)
                {
                    if (mUiHddList.get(i).getIsSel())
                    {
                        selSize++;
                    }
                }

                int[] initHdds = new int[selSize];
                int[] initHddsStorage = new int[selSize];
                int selectIndex = -1;
                for (int i = 0; i < mUiHddList.size(); i++)
                {
                    if (mUiHddList.get(i).getIsSel())
                    {
                        selectIndex++;
                        initHdds[selectIndex] = mUiHddList.get(i).getINumber();
                        initHddsStorage[selectIndex] = mUiHddList.get(i).getStorageType();
                    }
                }

                int ret = mSelDevice.remoteInitHddJni(initHdds, selSize, initHddsStorage);
                // Only an immediate failure is caught here. Otherwise the real outcome arrives
                // later through the callback registered below.
                if (BC_RSP_CODE.isFailedNoCallback(ret))
                {
                    onInitFailed();
                }
                else
                {
                    if (null != mInitHDDCallback)
                    {
                        // Any earlier callback is removed first, so only one handler reacts to
                        // this device's response.
                        UIHandler.getInstance().removeCallback(mSelDevice, mInitHDDCallback);
                    }

                    mInitHDDCallback = new ICallbackDelegate()
                    {
                        @Override
                        public void successCallback(Object callbackObj, int ret)
                        {
                            if (null == mSelDevice)
                            {
                                Log.e(getClass().getName(), "(initChannelViews) --- null == mEditDevice || null == mSelGlobalDevice");
                                return;
                            }

                            // Entries that were sent are marked formatted and mounted. Every entry
                            // has its selection cleared, so the list starts unselected if shown
                            // again.
                            for (int i = 0; i < mUiHddList.size(); i++)
                            {
                                if (mUiHddList.get(i).getIsSel())
                                {
                                    mUiHddList.get(i).setHDDFormat(true);
                                    mUiHddList.get(i).setHDDMount(true);
                                }
                                mUiHddList.get(i).setIsSel(false);
                            }

                            //update hddlist.
                            ArrayList<HDDInfo> globalHddList = new ArrayList<HDDInfo>();
                            // Cloning again keeps the device's new list and this page's list from
                            // sharing HDDInfo objects.
                            for (HDDInfo hddInfo : mUiHddList)
                            {
                                globalHddList.add((HDDInfo)hddInfo.clone());
                            }

                            mSelDevice.setHDDInfoList(globalHddList);

                            //clear playbackhdd state.
                            mSelDevice.setPlaybackHddState(0);
                            setLoading(false);

                            goNextPage();
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret)
                        {
                            Log.d(getClass().getName(), "fortest (failCallback) --- ");
                            onInitFailed();
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret)
                        {
                            Log.d(getClass().getName(), "fortest (timeoutCallback) --- ");
                            onInitFailed();
                        }
                    };

                    // The callback is registered only after the command call returns without an
                    // immediate failure.
                    UIHandler.getInstance().addCallback(bcCmdE, mSelDevice, mInitHDDCallback, true, 50);
                }
            }
        });
    }

    /**
     * The UI changes are wrapped in runOnUiThread because this is called from the posted runnable
     * as well as from the response callbacks.
     */
    private void onInitFailed()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setLoading(false);
                showSetupFailed();
            }
        });
    }

    private void setLoading(boolean isLoading)
    {
        if (isLoading)
        {
            mNextBtn.showLoading();
            // Blocking touch events stops further taps, such as a second next press, while a
            // request is in progress.
            setIsBlockTouchEvent(true);
        }
        else
        {
            mNextBtn.stopLoading();
            setIsBlockTouchEvent(false);
        }
    }

    private void initHddList()
    {
        if (null != mSelDevice && null != mSelDevice.getDeviceRemoteManager() && null != mSelDevice.getHDDList())
        {

            // Entries flagged as needing format start selected, so by default the next button
            // initializes them.
            for (HDDInfo hddInfo : mUiHddList)
            {
                if (hddInfo.getIsShouldFormat())
                {
                    hddInfo.setIsSel(true);
                }
            }

            // The warning text is built from the device's list. Its format flags match the cloned
            // UI entries, and its labels are only read.
            ArrayList<HDDInfo> hdds = mSelDevice.getHDDList();

            // With an empty list the tip view keeps whatever visibility the layout gives it.
            if (hdds.size() > 0)
            {
                String notFormatHDDSName = "";
                String notFormatTip;
                ArrayList<String> notFormatHDDNameList = new ArrayList<String>();
                for (int i = 0; i < hdds.size(); i++)
                {
                    if (hdds.get(i).getIsShouldFormat())
                    {
                        notFormatHDDNameList.add(hdds.get(i).getHDDLabel());
                    }
                }

                if (notFormatHDDNameList.size() == 0)
                {
                    mNotFormatTipText.setVisibility(View.INVISIBLE);
                }
                else
                {
                    // IPC devices get a fixed SD card warning with no names. Other devices get the
                    // names joined. Labels A and B give "[HDD(A)], [HDD(B)]" with the plural
                    // message, and a single A gives "[HDD(A)]" with the singular one.
                    if (mSelDevice.getIsIPCDevice())
                    {
                        notFormatTip = String.format(Utility.getResString(R.string.hdd_config_page_sdcard_not_formatted_warning));
                    }
                    else
                    {
                        for (int i = 0; i < notFormatHDDNameList.size(); i++)
                        {
                            if (i > 0)
                            {
                                notFormatHDDSName += ", [HDD(" + notFormatHDDNameList.get(i) + ")]";
                            }
                            else
                            {
                                notFormatHDDSName += "[HDD(" + notFormatHDDNameList.get(i) + ")]";
                            }
                        }

                        if (notFormatHDDNameList.size() > 1)
                        {
                            notFormatTip = String.format(Utility.getResString(R.string.hdd_config_page_two_or_more_devices_not_formatted_warning), notFormatHDDSName);
                        }
                        else
                        {
                            notFormatTip = String.format(Utility.getResString(R.string.hdd_config_page_not_formatted_warning), notFormatHDDSName);
                        }
                    }

                    mNotFormatTipText.setVisibility(View.VISIBLE);
                    mNotFormatTipText.setText(notFormatTip);
                }
            }
        }

        // The adapter is notified after preselection, so rows show the selected icons straight
        // away.
        mHDDAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getContainerLayoutRes()
    {
        return R.layout.init_hdd_page_layout;
    }

    @Override
    public void onDestroy()
    {
        // The pending callback is removed so a late response does not run against a destroyed
        // fragment.
        UIHandler.getInstance().removeCallback(mSelDevice, mInitHDDCallback);
        super.onDestroy();
    }
}
