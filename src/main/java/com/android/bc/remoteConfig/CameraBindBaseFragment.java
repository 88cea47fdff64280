/*
 * Shows the NAS bases the selected camera can bind to and lets the user bind to one or unbind from
 * it. callGetDataOnEnterPage runs on the device's queue: it opens the device, requests bind info
 * and registers a delegate for the reply, and on success refreshDataAndItems rebuilds the adapter
 * model. That rebuild also refills mBindInfoList in the same order, so a clicked adapter position
 * indexes both lists. Row clicks go to bindToBase or, after a confirm dialog, unbindBase; each
 * opens the device, sends the command and registers a delegate that reloads the page on success or
 * marks the row with an error tip otherwise.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera bind base screen.
 */
public class CameraBindBaseFragment extends BaseRemoteLoadFragment
{
    private RecyclerView mListView;
    private CameraBindBaseAdapter mCameraBindBaseAdapter;
    /**
     * Kept in a field and created once, then re-registered on every reload so the same delegate
     * handles each bind-info reply.
     */
    private ICallbackDelegate mGetBindInfoCallback;
    /**
     * Replaced on each unbind attempt after the previous one is removed; removeCallbacksOnDestroy
     * removes the latest one.
     */
    private ICallbackDelegate mUnbindCallback;
    /**
     * Replaced on each bind attempt after the previous one is removed; removeCallbacksOnDestroy
     * removes the latest one.
     */
    private ICallbackDelegate mBindCallback;

    /**
     * Login data for each adapter row, kept in the same order as mCameraBindBaseAdapter.mModel so
     * a click position picks the right base; cleared and refilled by refreshDataAndItems.
     */
    private List<BaseInfo> mBindInfoList = new ArrayList<>();

    /**
     * Arguments handed to nasBindJni and remoteUnBind for one row; for a bound base missing from
     * the base list, pw and userName are empty strings.
     */
    class BaseInfo
    {
        String uid;
        String pw;
        String deviceName;
        String userName;

        public BaseInfo(String uid, String pw, String deviceName, String userName)
        {
            this.uid = uid;
            this.pw = pw;
            this.deviceName = deviceName;
            this.userName = userName;
        }
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden)
    {
        // Returns false and does no other work when the fragment is hidden or shown.
        return false;
    }

    @Override
    protected int getContainerLayoutRes()
    {
        return R.layout.camera_bind_base_fragment;
    }

    @Override
    protected int getTitleTextRes()
    {
        return R.string.base_setting_page_title;
    }

    @Override
    protected void findContainerChildViews()
    {
        // Needs the fragment's view to exist already, since getView() is dereferenced directly.
        mListView = (RecyclerView)getView().findViewById(R.id.recycle_view);
        mCameraBindBaseAdapter = new CameraBindBaseAdapter(getContext());
        // Rows are laid out vertically in adapter order, not reversed.
        mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mCameraBindBaseAdapter);
    }

    @Override
    protected void setListener()
    {
        super.setListener();

        mCameraBindBaseAdapter.setOnBindUnbindClickListener(new CameraBindBaseAdapter.OnBindUnbindClickListener()
        {
            @Override
            public void onBindUnbindClick(final int position, CameraBindBaseAdapter.ItemData itemData,int buttonOperationMode)
            {
                // Modes come from refreshDataAndItems: 0 for a base with free slots while the
                // camera is unbound, 1 for the base the camera is bound to, and 2 for greyed rows,
                // which fall through both branches and do nothing.
                if (buttonOperationMode == 0)
                {
                    bindToBase(position);
                }
                else if (buttonOperationMode == 1)
                {
                    onUnbindClick(position);
                }
            }
        });
    }

    private void onUnbindClick(final int position)
    {
        // Unbinding needs a confirmation; the cancel button has no listener, so it only closes the
        // dialog.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.camera_manager_page_tip)
                .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        unbindBase(position);
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                .create();
        dialog.show();
    }

    //unbind from base
    private void unbindBase(final int position)
    {
        // An out-of-range position or no selected device returns at once, without showing progress
        // or an error tip.
        if (mBindInfoList != null  && mBindInfoList.size() > position && position >= 0 && mSelGlobalDevice != null)
        {
            setNavProgress(true);

            // Read before the async open, so the command uses the row as it was when confirmed,
            // even if a reload later refills the list.
            final BaseInfo baseInfo = mBindInfoList.get(position);

            mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback()
            {
                @Override
                public void onSuccess()
                {
                    // Posted to the device's own queue so the blocking remoteUnBind call runs off
                    // the UI thread.
                    mSelGlobalDevice.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            int ret = mSelGlobalDevice.remoteUnBind(0, baseInfo.deviceName,
                                    baseInfo.uid, baseInfo.pw, baseInfo.userName);
                            // A result that fails with no callback means no reply will arrive, so
                            // the row error is shown right away on the UI thread; any other result
                            // is finished by the delegate registered below.
                            if(BC_RSP_CODE.isFailedNoCallback(ret))
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        onUnbindError(position);
                                    }
                                });
                            }
                            else
                            {
                                // Removing the old delegate first keeps earlier unbind attempts
                                // from leaving a stale delegate registered for this device.
                                UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUnbindCallback);
                                mUnbindCallback = new ICallbackDelegate()
                                {
                                    @Override
                                    public void successCallback(Object callbackObj, int ret)
                                    {
                                        setNavProgress(false);
                                        // The page reloads instead of editing the row, so every
                                        // row is rebuilt from the device's fresh bind info.
                                        callGetDataOnEnterPage();
                                    }

                                    @Override
                                    public void failCallback(Object callbackObj, int ret)
                                    {
                                        onUnbindError(position);
                                    }

                                    @Override
                                    public void timeoutCallback(Object callbackObj, int ret)
                                    {
                                        onUnbindError(position);
                                    }
                                };
                                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_NAS_UNBIND, mSelGlobalDevice, mUnbindCallback);
                            }
                        }
                    });
                }

                @Override
                public void onError(int reason)
                {
                    // A failed open and a wrong password both end as the same unbind-failed tip on
                    // the clicked row.
                    onUnbindError(position);
                }

                @Override
                public void onWrongPassword()
                {
                    onUnbindError(position);
                }
            });
        }
    }

    /**
     * Clears the progress indicator and puts the unbind-failed text on the row at pos; the tip
     * stays until the next refresh resets operationErrorTip to an empty string.
     */
    private void onUnbindError(final int pos)
    {
        Log.d(getClass().getName(), "fortest (onUnbindError) --- pos = " + pos + " mCameraBindBaseAdapter.mModel" + mCameraBindBaseAdapter.mModel.size());
        setNavProgress(false);
        final List<CameraBindBaseAdapter.ItemData> model = mCameraBindBaseAdapter.mModel;
        //set tip
        if (model != null && pos >= 0 && pos < model.size())
        {
            CameraBindBaseAdapter.ItemData itemData = model.get(pos);
            itemData.operationErrorTip = Utility.getResString(R.string.common_unbind_failed);
        }
        //refresh
        mCameraBindBaseAdapter.notifyDataSetChanged();
    }

    /**
     * Same as onUnbindError but with the bind-failed text; refreshDataAndItems clears the tip on
     * reload.
     */
    private void onBindError(final int pos)
    {
        setNavProgress(false);
        final List<CameraBindBaseAdapter.ItemData> model = mCameraBindBaseAdapter.mModel;
        //set tip
        if (model != null && pos >= 0 && pos < model.size())
        {
            CameraBindBaseAdapter.ItemData itemData = model.get(pos);
            itemData.operationErrorTip = Utility.getResString(R.string.common_bind_ipc_failed);
        }
        //refresh
        mCameraBindBaseAdapter.notifyDataSetChanged();
    }

    //bind to base
    private void bindToBase(final int position)
    {
        // Same guard as unbindBase: a bad position or no selected device does nothing.
        if (mBindInfoList != null && mBindInfoList.size() > position && position >= 0 && mSelGlobalDevice != null)
        {
            setNavProgress(true);

            final BaseInfo baseInfo = mBindInfoList.get(position);

            mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback()
            {
                @Override
                public void onSuccess()
                {
                    mSelGlobalDevice.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The argument order here is name, uid, user, password, while
                            // remoteUnBind takes name, uid, password, user.
                            int ret = mSelGlobalDevice.nasBindJni(baseInfo.deviceName,baseInfo.uid, baseInfo.userName, baseInfo.pw);
                            Log.d(getClass().getName(), "fortest (run) nasBindJni --- ret = " + ret);
                            // Immediate failure shows the bind-failed tip on the UI thread;
                            // otherwise the E_BC_CMD_NAS_BIND reply drives the delegate below.
                            if(BC_RSP_CODE.isFailedNoCallback(ret))
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        onBindError(position);
                                    }
                                });
                            }
                            else
                            {
                                // The previous bind delegate is removed before a new one is
                                // assigned, so at most the latest is tracked in the field.
                                UIHandler.getInstance().removeCallback(mSelGlobalDevice, mBindCallback);
                                mBindCallback = new ICallbackDelegate()
                                {
                                    @Override
                                    public void successCallback(Object callbackObj, int ret)
                                    {
                                        setNavProgress(false);
                                        // On success the page reloads, which turns the bound
                                        // base's row into an unbind row and greys the others.
                                        callGetDataOnEnterPage();
                                    }

                                    @Override
                                    public void failCallback(Object callbackObj, int ret)
                                    {
                                        Log.d(getClass().getName(), "fortest (failCallback) --- ret = " + ret);
                                        onBindError(position);
                                    }

                                    @Override
                                    public void timeoutCallback(Object callbackObj, int ret)
                                    {
                                        Log.d(getClass().getName(), "fortest (timeoutCallback) --- ret = " + ret);
                                        onBindError(position);
                                    }
                                };
                                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_NAS_BIND, mSelGlobalDevice, mBindCallback);
                            }
                        }
                    });
                }

                @Override
                public void onError(int reason)
                {
                    // A failed open or wrong password is shown as a bind failure on the clicked
                    // row.
                    onBindError(position);
                }

                @Override
                public void onWrongPassword()
                {
                    onBindError(position);
                }
            });
        }
    }

    @Override
    protected void callGetDataOnEnterPage()
    {
        // Load modes used here: 0 while loading, 1 after a successful reply, -1 on failure.
        setLoadMode(0);

        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                // If opening fails, this method sends no request and registers no delegate.
                boolean isSuccess = openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice);
                if (isSuccess)
                {
                    int ret = mSelGlobalDevice.remoteGetBaseBindInfo();

                    // No reply will come for a failed-no-callback result, so the failure state is
                    // set straight away.
                    if (BC_RSP_CODE.isFailedNoCallback(ret))
                    {
                        onFailed();
                    }
                    else
                    {
                        if (mGetBindInfoCallback == null)
                        {
                            mGetBindInfoCallback = new ICallbackDelegate()
                            {
                                @Override
                                public void successCallback(Object callbackObj, int ret)
                                {
                                    setLoadMode(1);

                                    refreshDataAndItems();
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret)
                                {
                                    onFailed();
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret)
                                {
                                    onFailed();
                                }
                            };
                        }

                        // Registered after the request is sent, on every load, for the bind-info
                        // reply of this device.
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, mSelGlobalDevice, mGetBindInfoCallback);
                    }
                }
            }
        });
    }

    private void onFailed()
    {
        // Posted to the UI thread because onFailed is reached from the device queue as well as
        // from delegates.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setLoadMode(-1);
            }
        });
    }

    /**
     * Rebuilds the rows from the base list and the selected device's bind info. There are two
     * layouts: when the camera is unbound, each base gets a bind or "full" row; when it is bound,
     * only the bound base gets an unbind row and the rest are greyed.
     */
    @Override
    protected void refreshDataAndItems()
    {
        //get base list
        List<Device> deviceList =  DeviceManager.getInstance().getNasBaseList();

        //preparation data
        List<CameraBindBaseAdapter.ItemData> model  = new ArrayList<>();

        // Only the first entry of the binding list is used; an empty or missing list leaves this
        // empty, which selects the unbound layout.
        String bindingBaseUid = "";
        if (mSelGlobalDevice.getBasebindInfo() != null &&
                mSelGlobalDevice.getBasebindInfo().getBindingList() != null &&
                mSelGlobalDevice.getBasebindInfo().getBindingList().size() > 0)
        {
            bindingBaseUid = mSelGlobalDevice.getBasebindInfo().getBindingList().get(0).getcUID();
        }
        Log.d(getClass().getName(), "fortest (refreshDataAndItems) --- bindingBaseUid = " + bindingBaseUid);

        // Cleared here and refilled row by row below, keeping it the same length and order as
        // model.
        mBindInfoList.clear();

        if (TextUtils.isEmpty(bindingBaseUid))//un bind
        {
            for(Device device : deviceList)
            {
                CameraBindBaseAdapter.ItemData itemData = mCameraBindBaseAdapter.new ItemData();
                itemData.baseName = device.getDeviceName();

                //calculates storage
                long capacity = 0;
                long freeSpace = 0;
                int bindingCount = 0;
                // Disk totals are only summed when the base has a binding list; otherwise capacity
                // and free space stay 0.
                if (device.getBasebindInfo() != null
                        && device.getBasebindInfo().getBindingList() != null)
                {
                    bindingCount = device.getBasebindInfo().getBindingList().size();
                    if (device.getHDDList() != null
                            && device.getHDDList().size() > 0)
                    {
                        for (HDDInfo hddInfo : device.getHDDList())
                        {
                            capacity += hddInfo.getHDDCapacity();
                            freeSpace += hddInfo.getHDDFreeSpace();
                        }
                    }
                }
                // A base is full when its bound cameras reach its channel count, e.g. 4 bound of 4
                // channels gives mode 2 with the limit tip, while 3 of 4 gives mode 0 with storage
                // shown; a channel count of 0 always counts as full.
                if (bindingCount >= device.getChannelCount())//full
                {
                    itemData.buttonOperationMode = 2;//gray_tv, invisible storage
                    itemData.isShowStorage = false;
                    itemData.grayTvTip = Utility.getResString(R.string.base_setting_page_add_up_to_limit);
                }
                else //add
                {
                    itemData.buttonOperationMode = 0;
                    itemData.isShowStorage = true;
                    itemData.grayTvTip = "";
                }
                itemData.bindCameraNum = bindingCount;
                itemData.totalCameraNum = device.getChannelCount();

                // Values are in KB and used space is clamped at zero, e.g. capacity 1000 and free
                // 1200 gives 0 rather than -200.
                long usedSpace = capacity - freeSpace;//KB
                if (usedSpace < 0 )
                {
                    usedSpace = 0;
                }
                itemData.usedSpaceK = usedSpace;
                itemData.capacityK = capacity;

                itemData.operationErrorTip = "";
                model.add(itemData);

                // Added in the same pass as model.add so that index i in both lists is the same
                // base.
                mBindInfoList.add(new BaseInfo(
                                device.getDeviceUid(),
                                device.getPassword(),
                                device.getDeviceName(),
                                device.getUserName()
                        )
                );
            }
        }
        else //bind
        {
            boolean isBindToBaseFromDeviceList = false;
            for(Device device : deviceList)
            {
                CameraBindBaseAdapter.ItemData itemData = mCameraBindBaseAdapter.new ItemData();

                int bindingCount = 0;
                if (device.getBasebindInfo() != null
                        && device.getBasebindInfo().getBindingList() != null)
                {
                    bindingCount = device.getBasebindInfo().getBindingList().size();
                }

                // The bound base is matched to a list entry by comparing UIDs exactly.
                if (bindingBaseUid.equals(device.getDeviceUid()))//bind to base(from list)
                {
                    isBindToBaseFromDeviceList = true;

                    itemData.buttonOperationMode = 1;//un bind
                    itemData.baseName = device.getDeviceName();

                    //calculates storage
                    long capacity = 0;
                    long freeSpace = 0;
                    if (device.getBasebindInfo() != null && device.getBasebindInfo().getBindingList() != null
                            && device.getHDDList() != null  && device.getHDDList().size() > 0)
                    {
                        for (HDDInfo hddInfo : device.getHDDList())
                        {
                            capacity += hddInfo.getHDDCapacity();
                            freeSpace += hddInfo.getHDDFreeSpace();
                        }
                    }
                    itemData.bindCameraNum = bindingCount;
                    itemData.totalCameraNum = device.getChannelCount();

                    long usedSpace = capacity - freeSpace;//KB
                    if (usedSpace < 0 )
                    {
                        usedSpace = 0;
                    }
                    itemData.usedSpaceK = usedSpace;
                    itemData.capacityK = capacity;

                    itemData.operationErrorTip = "";
                    itemData.grayTvTip = "";
                    itemData.isShowStorage = true;
                }
                else //other base in device list
                {
                    // While the camera is bound, every other base is greyed out with no storage;
                    // its tip offers to add one base only if it still has free channels, otherwise
                    // it shows the limit text.
                    itemData.buttonOperationMode = 2;//gray_tv, without storage
                    itemData.baseName = device.getDeviceName();
                    itemData.bindCameraNum = 0;
                    itemData.totalCameraNum = 0;
                    itemData.usedSpaceK = 0;
                    itemData.capacityK = 1;
                    itemData.operationErrorTip = "";
                    itemData.grayTvTip = (bindingCount < device.getChannelCount()) ?
                            Utility.getResString(R.string.base_setting_page_add_one_base) :
                            Utility.getResString(R.string.base_setting_page_add_up_to_limit);
                    itemData.isShowStorage = false;
                }
                model.add(itemData);

                // Added even for greyed rows so that indices stay aligned with model.
                mBindInfoList.add(new BaseInfo(
                        device.getDeviceUid(),
                        device.getPassword(),
                        device.getDeviceName(),
                        device.getUserName()));
            }

            // The bound base is not in the base list, so a placeholder row with the default name
            // and an unbind button is added, letting the user still unbind it.
            if (!isBindToBaseFromDeviceList)//the base in device list has been deleted
            {
                CameraBindBaseAdapter.ItemData itemData = mCameraBindBaseAdapter.new ItemData();
                itemData.buttonOperationMode = 1;//un bind
                itemData.baseName = Utility.getResString(R.string.common_default_device_name);

                itemData.bindCameraNum = 0;
                itemData.totalCameraNum = 0;
                itemData.usedSpaceK = 0;
                itemData.capacityK = 1;

                itemData.operationErrorTip = "";
                itemData.grayTvTip = "";
                itemData.isShowStorage = false;
                model.add(itemData);

                mSelGlobalDevice.getBasebindInfo().getBindingList().get(0);
                //first
                if (mSelGlobalDevice.getBasebindInfo() != null &&
                        mSelGlobalDevice.getBasebindInfo().getBindingList() != null &&
                        mSelGlobalDevice.getBasebindInfo().getBindingList().size() > 0)
                {
                    BaseBindInfo baseBindInfo = mSelGlobalDevice.getBasebindInfo().getBindingList().get(0);
                    mBindInfoList.add(new BaseInfo(
                            baseBindInfo.getcUID(),
                            "",
                            baseBindInfo.getcDevName(),
                            ""));
                }
            }
        }
        // The model is replaced as a whole rather than edited in place, then the whole list is
        // redrawn.
        mCameraBindBaseAdapter.mModel = model;
        mCameraBindBaseAdapter.notifyDataSetChanged();
    }

    @Override
    protected void removeCallbacksOnDestroy()
    {
        // Removes all three delegates for this device, so no reply can reach the fragment after it
        // is destroyed.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetBindInfoCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mUnbindCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mBindCallback);
    }

    @Override
    protected void onTitleRightButtonClick()
    {

    }
}
