/*
 * Runs the remote configuration home page for the currently selected device. The page has a header
 * bar that reports load and login state, a sectioned list whose rows open sub-fragments, and
 * restore and delete buttons. On entry the page takes the global current device, registers an
 * observer on it and opens it inside a Runnable handed to the device's post, then returns to the
 * UI thread to either flag the setup wizard or build the list. Restore sends a command and waits
 * for a UIHandler callback before resetting the stored credentials. The field mSelDevice is shared
 * by all these paths and is set to null once the device is deleted.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.view.AddDeviceToBaseDialog;
import com.android.bc.account.view.BaseManageCamerasFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.List;

/**
 * Fills in the hooks of TempBaseLoadingFragment, so the base class decides when views are found,
 * listeners are set and data is fetched.
 */
public class BaseRemoteHomeFragment extends TempBaseLoadingFragment
{
    private ListView mListView;

    private RemoteSectionListViewAdapter mAdapter;

    /**
     * Taken from mAdapter, so rows built through it land in that adapter's data, but they only
     * show after notifyDataSetChanged.
     */
    private RemoteSectionListViewAdapter.SectionListModelBuilder mSectionListModelBuilder;

    private RemoteLoadStateHeaderBar mHeaderView;

    private TextView mRestoreBtn;

    private TextView mDeleteBtn;

    private ScrollView mScrollView;

    /**
     * Non-null only while registered on mSelDevice, which keeps addDeviceObserver from registering
     * a second observer and lets removeDeviceObserver do nothing when none is registered.
     */
    private DeviceObserver mDeviceObserver;

    /**
     * Taken from GlobalAppManager on every entry or retry and set to null after a delete, so code
     * reached later through callbacks must cope with it being null.
     */
    private Device mSelDevice;

    /**
     * Created once by restoreDevice and reused on later restores; it is registered with UIHandler
     * against mSelDevice and removed in removeCallbacksOnDestroy.
     */
    private ICallbackDelegate mRestoreCallback;

    /**
     * Keys handed to the section list builder to tag each section or row.
     */
    public static final String DEVICE_DETAIL_SECTION = "DEVICE_DETAIL_SECTION";

    public static final String DEVICE_INFO_ITEM = "DEVICE_INFO_ITEM";

    public static final String CAMERA_ITEM = "CAMERA_ITEM";

    public static final String SHARE_ITEM = "SHARE_ITEM";

    public static final String NETWORK_ITEM = "NETWORK_ITEM";

    public static final String CONFIG_SECTION = "CONFIG_SECTION";

    public static final String CHANGE_PW_ITEM = "CHANGE_PW_ITEM";
    
    public static final String STORAGE_ITEM = "STORAGE_ITEM";
    
    public static final String UPGRADE_ITEM = "UPGRADE_ITEM";


    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden)
    {
        return false;
    }

    @Override
    protected int getContainerLayoutRes()
    {
        return R.layout.base_remote_home_layout;
    }

    /**
     * False keeps the container visible from the start, so the header can show the loading state
     * right away.
     */
    @Override
    protected boolean isHideContainerByDefault()
    {
        return false;
    }

    /**
     * Uses getView(), so this must run after the fragment's view exists; the adapter is created
     * here and its builder cached before any rows are built.
     */
    @Override
    protected void findContainerChildViews()
    {
        View containerView = getView();

        mListView = (ListView) containerView.findViewById(R.id.item_list);
        mRestoreBtn = (TextView) containerView.findViewById(R.id.restore_btn);
        mDeleteBtn = (TextView) containerView.findViewById(R.id.delete_btn);
        mAdapter = new RemoteSectionListViewAdapter(getContext());
        mSectionListModelBuilder = mAdapter.getSectionListModelBuilder();

        mHeaderView = (RemoteLoadStateHeaderBar) containerView.findViewById(R.id.page_header);
        mListView.setAdapter(mAdapter);

        mScrollView = (ScrollView) containerView.findViewById(R.id.scroll_view);
    }

    @Override
    protected int getTitleTextRes() 
    {
        return R.string.remote_config_page_title;
    }

    /**
     * Also serves as the retry handler from the header bar, so it has to work when called again on
     * an already populated page.
     */
    @Override
    protected void callGetDataOnEnterPage()
    {
        mSelDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Runs before the null check, but addDeviceObserver skips registration by itself when
        // there is no device.
        addDeviceObserver();
        if (mSelDevice == null)
        {
            Log.e(getClass().getName(), "(callGetDataOnEnterPage) --- mSelDevice is null");
            return;
        }

        // canot remote config when device has no Admin permission
        if (!mSelDevice.getHasAdminPermission())
        {
            refreshDataAndItems();
            setLoadMode(1);
            return;
        }

        // Empties the list and shows the loading header before the open starts, so stale rows from
        // an earlier load don't stay visible.
        clearItems();
        setLoadMode(0);
        mSelDevice.post(new Runnable()
        {

            @Override
            public void run()
            {
                // On failure this call has already set the header to the password or login error
                // mode, so nothing else is needed here.
                boolean openDeviceSuccess = openDeviceAndRefreshUIBeforeGet(mSelDevice);
                if (openDeviceSuccess)
                {
                    // The open can end after the user has left the page; touching views or the
                    // activity then would act on a detached fragment.
                    if (!isAdded())
                    {
                        Log.d(getClass().getName(), "run: already exit fragment");
                        return;
                    }

                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (mSelDevice.getIsShowSetupWizard())
                            {
                                // device still needs the setup wizard
                                mHeaderView.setMode(RemoteLoadStateHeaderBar.NOT_INIT_MODE);
                            }
                            else
                            {
                                setLoadMode(1);
                                refreshDataAndItems();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Can be called from the device's posted work, so the mode is stored and applied on the UI
     * thread; mCurrentPageMode keeps the last requested code.
     */
    @Override
    protected void setLoadMode(final int loadMode)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mCurrentPageMode = loadMode;
                switch (loadMode)
                {
                    // loading
                    case 0:
                        mHeaderView.setMode(RemoteLoadStateHeaderBar.LOADING_MODE);
                        break;
                    // loaded
                    case 1:
                        mHeaderView.setMode(RemoteLoadStateHeaderBar.LOAD_SUCCESS_MODE);
                        break;
                    // failed to open the device
                    case -2:
                        // Example: a device that supports QR codes and whose state is not
                        // OPEN_SUCCEED gets QR_DEVICE_LOGIN_FAILED_MODE, while a device without QR
                        // support falls through to LOGIN_FAILED_MODE.
                        boolean supportQR = (mSelDevice != null && mSelDevice.isSupportQRCode());
                        if (supportQR && mSelDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)
                        {
                            mHeaderView.setMode(RemoteLoadStateHeaderBar.QR_DEVICE_LOGIN_FAILED_MODE);
                            break;
                        }

                        mHeaderView.setMode(RemoteLoadStateHeaderBar.LOGIN_FAILED_MODE);
                        break;
                    // wrong password
                    case -3:
                        mHeaderView.setMode(RemoteLoadStateHeaderBar.PASSWORD_ERROR_MODE);
                        break;
                    case -1:
                        mHeaderView.setMode(RemoteLoadStateHeaderBar.GET_DATA_FAILED_MODE);
                        break;
                    // Any code other than 0, 1, -1, -2 or -3 leaves the header unchanged and only
                    // logs.
                    default:
                        Log.e(getClass().getName(), "(setLoadMode) --- error params");
                        break;
                }
            }
        });
    }

    /**
     * Registers at most one observer, and only once a device is known.
     */
    private void addDeviceObserver()
    {
        if (mDeviceObserver == null && mSelDevice != null)
        {
            mDeviceObserver = new DeviceObserver();
            mSelDevice.addObserver(mDeviceObserver);
        }
    }

    /**
     * Clears the field after deleting, so a later addDeviceObserver can register again.
     */
    private void removeDeviceObserver()
    {
        if (mSelDevice == null || mDeviceObserver == null)
        {
            return;
        }

        mSelDevice.deleteObserver(mDeviceObserver);
        mDeviceObserver = null;
    }

    /**
     * Returns true only when the state after openDevice is OPEN_SUCCEED; a null device returns
     * false without touching the header.
     */
    @Override
    protected boolean openDeviceAndRefreshUIBeforeGet(Device device)
    {
        boolean deviceOpenSuccess = false;
        if (device == null)
        {
            Log.e(getClass().getName(), "(openDeviceBeforeSendCmd) ---device is null");
        }
        else
        {
            device.openDevice();
            if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)
            {
                deviceOpenSuccess = true;
            }
            else if (isAdded())
            {
                BC_DEVICE_STATE_E openState = device.getDeviceState();
                if (openState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR)
                {
                    setLoadMode(-3);
                }
                else
                {
                    setLoadMode(-2);
                }
            }


        }

        return deviceOpenSuccess;
    }

    /**
     * Rebuilds the whole list from an empty builder, and the order of the build calls below is the
     * row order on screen.
     */
    @Override
    protected void refreshDataAndItems()
    {
        if (mSelDevice == null)
        {
            Log.e(getClass().getName(), "(refreshDataAndItems) --- mSelDevice is null");
            return;
        }

        // Resets the builder so repeated refreshes don't append duplicate rows.
        mSectionListModelBuilder.initBuilder();

        if (mSelDevice.getHasAdminPermission())
        {
            mSectionListModelBuilder.buildGoSubItem(
                DEVICE_INFO_ITEM,
                Utility.getResString(R.string.remote_config_page_device_info_item),
                null,
                null,
                mDeviceInfoClick);
        }

        // Sharing needs a UID, and mShareClick passes that UID to ShareFragment.
        if (!TextUtils.isEmpty(mSelDevice.getDeviceUid()))
        {
            mSectionListModelBuilder.buildGoSubItem(SHARE_ITEM,
                Utility.getResString(R.string.remote_config_page_basic_info_share_label),
                null,
                null,
                mShareClick);
        }

        mSectionListModelBuilder.buildGoSubItem(NETWORK_ITEM,
            Utility.getResString(R.string.remote_config_page_network_section_status_item_label),
            null,
            null,
            mNetworkClick);

        // Example: a base-station admin device with a UID and an SD card gets device info, share,
        // network and camera rows, then the section title, change password and storage rows, and
        // the restore button is shown.
        if (mSelDevice.getIsBaseStationDevice())
        {
            mSectionListModelBuilder.buildGoSubItem(CAMERA_ITEM,
                Utility.getResString(R.string.common_camera_manager),
                null,
                null,
                mDeviceManageClick);
        }


        // A section title with empty text and item height, used as a gap between the device rows
        // and the configuration rows.
        mSectionListModelBuilder.buildSectionTitle(
            CONFIG_SECTION,
            "",
            Utility.getResDimention(R.dimen.remote_config_item_height));

        mSectionListModelBuilder.buildGoSubItem(CHANGE_PW_ITEM,
            Utility.getResString(R.string.common_password_change_password_description),
            null,
            null,
            mPwClick);

        // Storage needs admin permission and either SD card or HDD support. A non-admin device
        // without a UID ends up with only the network and change password rows around the title.
        if (mSelDevice.getHasAdminPermission() && (mSelDevice.getIsSupportSDCard() || mSelDevice.getIsSupportHDD()))
        {
            mSectionListModelBuilder.buildGoSubItem(STORAGE_ITEM,
                Utility.getResString(R.string.remote_config_page_storage_section_title),
                null,
                null,
                mStorageClick); 
        }

        // Restore needs admin permission, so the button is hidden for other users; clearItems also
        // hides it.
        mRestoreBtn.setVisibility(mSelDevice.getHasAdminPermission() ? View.VISIBLE : View.GONE);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only ability changes are handled, and they are compared by object identity against
     * mSelDevice.
     */
    private class DeviceObserver extends com.android.bc.devicemanager.DeviceObserver
    {
        @Override
        public void deviceAbilityChanged(Device changedDevice)
        {
            // Ignores changes for any other device, since observers may be notified for events
            // beyond the page's device.
            if (changedDevice != mSelDevice)
            {
                return;
            }

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A lost admin permission rebuilds the reduced list. A pending setup wizard
                    // shows the wizard header and empties the list. Otherwise the full list is
                    // rebuilt.
                    if (!mSelDevice.getHasAdminPermission())
                    {
                        refreshDataAndItems();
                    }
                    else if (mSelDevice.getIsShowSetupWizard())
                    {
                        mHeaderView.setMode(RemoteLoadStateHeaderBar.NOT_INIT_MODE);
                        clearItems();
                    }
                    else
                    {
                        refreshDataAndItems();
                    }

                }
            });
        }

        @Override
        public void deviceLoginStateChanged(Device changedDevice)
        {

        }

        @Override
        public void deviceCameraStateChanged(Device changedDevice)
        {

        }
    }

    /**
     * Calls super first so the base class listeners stay in place, then wires the buttons and the
     * header.
     */
    @Override
    protected void setListener()
    {
        super.setListener();

        mRestoreBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showRestoreDialog();
            }
        });

        mDeleteBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mSelDevice == null)
                {
                    Log.e(getClass().getName(), "(onDeleteDeviceClick) --- mSelDevice is null");
                    return;
                }

                // Reads the global current device again rather than mSelDevice to decide the
                // dialog text.
                Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
                //在账号设备列表&开通智能家居
                List<String> cloudDeviceList = BindDeviceListManager.getCloudBoundDeviceList();
                // A device counts as account-bound only when its UID appears in the cloud bound
                // list; a null list means not bound.
                boolean isAccount = cloudDeviceList != null && cloudDeviceList.contains(device.getDeviceUid());

                boolean isSmartHome = isAccount && device.getIsSmartHomeOpen();
                boolean isCloud = isAccount && device.getDBDeviceInfo().getIsCloudServiceActive();
                int msgId = R.string.devices_page_delete_dialog_message;
                // Example: bound, smart home open and cloud inactive gives
                // delete_device_stop_smarthome; not bound always keeps the plain delete message.
                if (isSmartHome && isCloud)
                {
                    msgId = R.string.delete_device_stop_cloud_and_smarthome;
                }
                else if (isSmartHome)
                {
                    msgId = R.string.delete_device_stop_smarthome;
                }
                else if (isCloud)
                {
                    msgId = R.string.delete_device_stop_cloud;
                }
                new BCDialogBuilder(getActivity())
                        .setTitle(R.string.devices_page_delete_dialog_titile)
                        .setMessage(msgId)
                        .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                getProgressBar().show(R.string.devices_page_delete_removeing);

                                // Unregisters the restore callback and the observer while
                                // mSelDevice still points at the device, since both removals are
                                // skipped once it is null.
                                removeCallbacksOnDestroy();
                                GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(
                                    mSelDevice.getDeviceId());
                                // Cleared after removal so later callbacks that check for null
                                // bail out instead of touching the deleted device.
                                mSelDevice = null;
                                // Leaves the page only after the progress bar has been shown for
                                // its minimum time.
                                getProgressBar().hideAfterMinimumTime(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        backToLastFragment();
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.common_dialog_cancel_button, null)
                        .show();
            }
        });

        // The header calls back here for retry, re-login, setup wizard and battery Wi-Fi reset
        // actions, and asks for the page's device through getSelectedDevice.
        mHeaderView.setRemoteHeaderViewListener(new RemoteLoadStateHeaderBar.RemoteHeaderViewListener()
        {

            @Override
            public void onRetryClick(View v)
            {
                callGetDataOnEnterPage();
            }

            @Override
            public void onPasswordErrorClick(View v)
            {
                ReLoginFragment reLoginFragment = new ReLoginFragment();
                goToSubFragment(reLoginFragment);
            }

            @Override
            public void onGoSetupWizardClick(View v)
            {
                // Pops this page first, then launches the setup activity with the device in the
                // extra DEVICE_OBJ.
                backToLastFragment();
                Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
                intent.putExtra("DEVICE_OBJ", mSelDevice);
                startActivity(intent);
            }

            @Override
            public void onGoConfigBatteryDeviceWifiClick(View v)
            {
                goToSubFragment(new ResetDeviceFragment());
            }

            @Override
            public Device getSelectedDevice()
            {
                return mSelDevice;
            }
        });

        // Keeps the scroll view placed just below the header's bottom edge, stretched to screen
        // width and screen height, whenever the header moves.
        mHeaderView.setOnPositionChangeListener(new RemoteLoadStateHeaderBar.OnPositionChangeListener()
        {
            @Override
            public void onPositionChanged(int left, int top, int right, int bottom)
            {
                mScrollView.layout(0, bottom, GlobalApplication.getInstance().getScreenWidth(),
                    GlobalApplication.getInstance().getScreenHeight());
            }
        });
    }

    @Override
    protected void onTitleRightButtonClick()
    {

    }

    /**
     * Also called by the delete flow before mSelDevice is cleared, so both removals find the right
     * device.
     */
    @Override
    protected void removeCallbacksOnDestroy()
    {
        UIHandler.getInstance().removeCallback(mSelDevice, mRestoreCallback);
        removeDeviceObserver();
    }

    /**
     * Checks admin permission on the global device found by the edit device's id, while
     * restoreDevice later checks mSelDevice again.
     */
    public void showRestoreDialog()
    {
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        if (editDevice == null)
        {
            Log.e(getClass().getName(), "(showRestoreDialog) --- editDevice is null");
            return;
        }

        Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(editDevice.getDeviceId());
        if (device == null)
        {
            Log.e(getClass().getName(), "(showRestoreDialog) --- glDevice is null");
            return;
        }
        else if (!device.getHasAdminPermission())
        {
            showFailed(R.string.common_no_admin_permission_message);
            return;
        }

        BCDialogBuilder alertBuilder = new BCDialogBuilder(getContext());
        alertBuilder.setMessage(R.string.remote_config_page_system_section_restore_idialog_message);
        alertBuilder.setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                restoreDevice(BC_CMD_E.E_BC_CMD_RESTORE);
            }
        });
        alertBuilder.setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows the command's wait text, then opens the device and sends the restore inside a Runnable
     * handed to the device's post. The page closes either on an immediate failure code or when the
     * registered callback fires.
     */
    private void restoreDevice(final BC_CMD_E bcCmdE)
    {

        if (mSelDevice == null)
        {
            Log.e(getClass().getName(), "(initChannelViews) --- null == mSelDevice");
            return;
        }

        if (!mSelDevice.getHasAdminPermission())
        {
            showFailed(R.string.common_no_admin_permission_message);
            return;
        }

        getProgressBar().show(bcCmdE.getWaitString());
        mSelDevice.post(new Runnable()
        {

            @Override
            public void run()
            {
                // openDeviceAndRefreshUIBeforeSet is inherited; if it fails nothing here closes
                // the progress bar.
                boolean isSuccess = openDeviceAndRefreshUIBeforeSet(mSelDevice);
                if (isSuccess)
                {
                    int ret = mSelDevice.remoteRestoreDeviceJni();

                    // A code that isFailedNoCallback accepts means no callback will come, so the
                    // progress bar is hidden and the page closed right away.
                    if (BC_RSP_CODE.isFailedNoCallback(ret))
                    {
                        mUIHandler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                getProgressBar().hideAfterMinimumTime();
                                backToLastFragment();
                            }
                        });
                    }
                    else
                    {
                        // Built only on the first restore; later restores register the same
                        // instance again.
                        if (mRestoreCallback == null)
                        {
                            mRestoreCallback = new ICallbackDelegate()
                            {
                                @Override
                                public void successCallback(Object callbackObj, int ret)
                                {
                                    // Skips results for other devices or after the page's device
                                    // was cleared by a delete.
                                    if (callbackObj != mSelDevice || mSelDevice == null)
                                    {
                                        return;
                                    }

                                    // Waits 4000 ms on the device's postDelayed before closing the
                                    // device and switching it to user admin with the default
                                    // password.
                                    mSelDevice.postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            mSelDevice.closeDevice();
                                            mSelDevice.setUserName("admin");
                                            mSelDevice.setPassword(mSelDevice.getDefaultPassword());
                                            mUIHandler.post(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // store the default
                                                    // credentials after
                                                    // the restore
                                                    GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelDevice);
                                                    getProgressBar().hideAfterMinimumTime();
                                                    backToLastFragment();
                                                }
                                            });
                                        }
                                    }, 4000);
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret)
                                {
                                    if (callbackObj != mSelDevice)
                                    {
                                        return;
                                    }

                                    getProgressBar().hideAfterMinimumTime();
                                    backToLastFragment();
                                }

                                // A timeout is handled like success, so credentials are reset even
                                // when no reply arrived.
                                @Override
                                public void timeoutCallback(Object callbackObj, int ret)
                                {
                                    if (callbackObj != mSelDevice)
                                    {
                                        return;
                                    }
                                    successCallback(callbackObj, ret);
                                }
                            };
                        }
                        // Registered against this command and mSelDevice; the last two arguments
                        // are passed through as given.
                        UIHandler.getInstance().addCallback(bcCmdE, mSelDevice, mRestoreCallback, true, -1);
                    }
                }
            }
        });
    }

    /**
     * Row click handlers are created with the fragment and handed to the builder by
     * refreshDataAndItems, so the rows carry these same listener instances.
     */
    View.OnClickListener mDeviceInfoClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            goToSubFragment(new DeviceInfoFragment());

        }
    };
    View.OnClickListener mDeviceManageClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Reads mSelDevice at click time, not when the row was built.
            goToSubFragment(new BaseManageCamerasFragment(mSelDevice));
        }
    };

    View.OnClickListener mShareClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            ShareFragment shareFragment = new ShareFragment();

            Bundle bundle = new Bundle();
            // Passes the UID under the key UID_TO_SHARE; the share row only exists when this UID
            // is non-empty.
            bundle.putString("UID_TO_SHARE", mSelDevice.getDeviceUid());
            shareFragment.setArguments(bundle);

            goToSubFragment(shareFragment);
        }
    };
    View.OnClickListener mNetworkClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            NetworkFragment shareFragment = new NetworkFragment();
            goToSubFragment(shareFragment);
        }
    };
    View.OnClickListener mPwClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Final so the success listener can pop this same fragment before offering to bind
            // cameras.
            final ChangePwFragment changePasswordFragment = new ChangePwFragment();
            changePasswordFragment.setOnCreatePwSucceedListener(new ChangePwFragment.OnCreatePwSucceedListener()
            {
                @Override
                public void onPwCreateSucceed()
                {
                    changePasswordFragment.backToLastFragment();
                    showAddCamPopWindow();
                }
            });
            goToSubFragment(changePasswordFragment);
        }
    };
    View.OnClickListener mStorageClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            goToSubFragment(new HDDFragment());
        }
    };

    /**
     * Empties the list and hides restore, used while loading and while the device still needs
     * setup.
     */
    private void clearItems()
    {
        mSectionListModelBuilder.initBuilder();
        mAdapter.notifyDataSetChanged();
        mRestoreBtn.setVisibility(View.GONE);
    }

    /**
     * Offers to bind cameras to the base a few seconds after the password
     * was created.
     */
    private void showAddCamPopWindow()
    {
        // Runs 5000 ms later on mUIHandler, and the isAdded check drops the popup if the page has
        // been left by then.
        mUIHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!isAdded())
                {
                    return;
                }

                RemoteSaveDialog.onSaveClickedDelegate onClikedYesButton = new RemoteSaveDialog.onSaveClickedDelegate()
                {
                    @Override
                    public void onSaveCliked()
                    {
                        // Choosing the save button opens the dialog for adding cameras to the
                        // base.
                        new AddDeviceToBaseDialog(getContext()).show();
                    }
                };

                RemoteSaveDialog reBootPop = new RemoteSaveDialog(getContext(), null, onClikedYesButton);
                reBootPop.setMessageTv(R.string.remote_config_modify_password_page_bind_cameras);
                // Shows the popup before its save and cancel button texts are set.
                reBootPop.showOnWindow();
                reBootPop.setSaveButton(R.string.common_bind_ipc);
                reBootPop.setCancelButton(R.string.common_dialog_cancel_button);
            }
        }, 5000);
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView)
    {
        return null;
    }
}
