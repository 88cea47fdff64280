/*
 * Shows the selected device's network status (IP, subnet mask, gateway, MAC, preferred and
 * alternate DNS) as a read-only list of items, using the loading flow of BaseRemoteLoadFragment.
 * On entering the page, getNetworkData copies data the device already holds into the edit device,
 * or else asks the device for it and waits for a callback registered with UIHandler. Both paths
 * end in refreshDataAndItems, which reads the edit device's copy into the six items. setLoadMode
 * switches between 0 before a request, 1 when data is shown and -1 on failure. The registered
 * callback is removed when the fragment is destroyed.
 */
package com.android.bc.remoteConfig;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;

public class NetworkFragment extends BaseRemoteLoadFragment {


    private static final String TAG = "NetworkFragment";

    private RemoteItemLayout mMaskItem;
    private RemoteItemLayout mIpItem;
    private RemoteItemLayout mGatewayItem;
    private RemoteItemLayout mMacItem;
    private RemoteItemLayout mDns1Item;
    private RemoteItemLayout mDns2Item;
    /**
     * Created lazily on the first request and then reused, so repeated requests register the same
     * delegate instead of a new one each time.
     */
    private ICallbackDelegate mGetDataCallback;


    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_network_state_fragment;
    }

    @Override
    protected void findContainerChildViews() {
        mMaskItem = (RemoteItemLayout) getView().findViewById(R.id.mask_item);
        mIpItem = (RemoteItemLayout) getView().findViewById(R.id.ip_item);
        mGatewayItem = (RemoteItemLayout) getView().findViewById(R.id.gateway_item);
        mMacItem = (RemoteItemLayout) getView().findViewById(R.id.mac_item);
        mDns1Item = (RemoteItemLayout) getView().findViewById(R.id.dns1_item);
        mDns2Item = (RemoteItemLayout) getView().findViewById(R.id.dns2_item);
        reportEvent("RemoteConfig    ","enterNetworkPage");

    }

    @Override
    protected int getTitleTextRes() {
        return R.string.network_status_page_titile;
    }

    @Override
    protected void callGetDataOnEnterPage() {
       getNetworkData();
    }


    /**
     * Reads each value from the global edit device rather than from mSelGlobalDevice, so it shows
     * the cloned copy that getNetworkData stored there.
     */
    @Override
    protected void refreshDataAndItems() {
        // This can be reached from a device callback after the fragment has been detached, and
        // getResources would then fail, so the method returns early.
        if(!isAdded())return;
        Device device = GlobalAppManager.getInstance().getEditDevice();

        mIpItem.setSysInfoModeWithParams(getResources().getString(R.string.network_status_page_ip_tip),
                device.getDeviceRemoteManager().getNetworkStateInfo().getIp());
        // The first item gets the top divider and the last gets the bottom one; the four items in
        // between use center.
        mIpItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_TOP);

        mMaskItem.setSysInfoModeWithParams(getResources().getString(R.string.network_status_page_subnet_mask_tip),
                device.getDeviceRemoteManager().getNetworkStateInfo().getMask());
        mMaskItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);

        mGatewayItem.setSysInfoModeWithParams(getResources().getString(R.string.network_status_page_gateway_tip),
                device.getDeviceRemoteManager().getNetworkStateInfo().getGateway());
        mGatewayItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);

        mMacItem.setSysInfoModeWithParams(getResources().getString(R.string.network_status_page_mac_addr_tip),
                device.getDeviceRemoteManager().getNetworkStateInfo().getMac());
        mMacItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);

        mDns1Item.setSysInfoModeWithParams(getResources().getString(R.string.network_status_page_preferred_dns_tip),
                device.getDeviceRemoteManager().getNetworkStateInfo().getDns1());
        mDns1Item.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);

        mDns2Item.setSysInfoModeWithParams(getResources().getString(R.string.network_status_page_alternate_dns_tip),
                device.getDeviceRemoteManager().getNetworkStateInfo().getDns2());
        mDns2Item.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_BOTTOM);
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unregisters the pending delegate so that a late response does not call
        // refreshDataAndItems or setLoadMode on a destroyed fragment.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice,mGetDataCallback);
    }

    /**
     * Data cached on the selected device is used without a device call, and it is cloned so that
     * edits to the edit device's copy never change the cached original.
     */
    private void getNetworkData() {
        NetworkStateInfo info =  mSelGlobalDevice.getDeviceRemoteManager().getNetworkStateInfo();
        if (info!= null){
           mEditDevice.getDeviceRemoteManager().setNetworkStateInfo((NetworkStateInfo) info.clone());
            setLoadMode(1);
            refreshDataAndItems();
        }else {
            setLoadMode(0);
            // The command key under which the delegate is registered, so UIHandler routes the
            // network-info reply for this device to it.
            final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_LOCAL;

            // The device open and the native call run on the device's own queue rather than on the
            // calling thread.
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    // When the device cannot be opened, nothing is requested and no callback is
                    // registered here.
                    if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                        int ret = mSelGlobalDevice.remoteGetNetworkInfoJni();
                        // The call returned a failure code for which no callback will come, so the
                        // page is marked as failed now.
                        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                            setLoadMode(-1);
                        } else {
                            if (mGetDataCallback == null) {
                                mGetDataCallback = new ICallbackDelegate() {
                                    @Override
                                    public void successCallback(Object callbackObj, int msgType) {
                                        // Clones the freshly received data from the selected
                                        // device into the edit device, as the cached path does,
                                        // and then refreshes the items.
                                        NetworkStateInfo info = (NetworkStateInfo) mSelGlobalDevice.getDeviceRemoteManager().getNetworkStateInfo().clone();
                                        mEditDevice.getDeviceRemoteManager().setNetworkStateInfo(info);
                                        refreshDataAndItems();
                                        setLoadMode(1);
                                    }

                                    @Override
                                    public void failCallback(Object callbackObj, int msgType) {
                                        setLoadMode(-1);
                                    }

                                    @Override
                                    public void timeoutCallback(Object callbackObj, int msgType) {
                                        setLoadMode(-1);
                                    }
                                };
                            }
                            UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mGetDataCallback);
                        }
                    }
                }
            });
        }
    }


}
