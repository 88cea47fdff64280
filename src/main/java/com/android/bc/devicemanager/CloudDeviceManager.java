/*
 * Keeps the local device list and the user's cloud account in step, in both directions.
 * syncDevicesFromCloud pulls the account's bound list and, for each "associated" entry unknown
 * locally, builds a Device, resolves its P2P type in addDevice, and registers it through onAdd
 * with the SDK, the database and the device list before asking the UI to refresh.
 * addLocalDeviceToCloud goes the other way: after an account refresh and a 5 second delay it
 * checks whether the device is already bound and, if not, realAddDevice fetches an auth code from
 * the server and sends it to the device. AddDeviceCallback then records the binding, and
 * enableSmartHome may follow.
 */
package com.android.bc.devicemanager;

import com.android.bc.URLRequest.account.DeviceAuthRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.SmartHomeAbilityBean;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.account.view.SetSmartHomeRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_P2P_TYPE_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.database.DBManager;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudDeviceManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final CloudDeviceManager sInstance = new CloudDeviceManager();
    //智能家居开关，关闭时绑定成功后不启用智能家居
    private static final boolean sSmartHomeEnabled = false;
    /**
     * Created on the first syncDevicesFromCloud call and reused after that; addLocalDeviceToCloud
     * does not share it and makes a new query manager each time.
     */
    private BindDeviceListManager deviceQueryManager;

    public static CloudDeviceManager getInstance() {
        return sInstance;
    }

    //====================================================================================================
    //  从云端拉取设备列表
    //====================================================================================================

    /**
     * 从云端拉取设备列表
     *
     * 云端已绑定但本地没有添加的，添加到本地，名称使用云端名称
     * 本地已存在且使用默认名称的，同步云端名称
     */
    public void syncDevicesFromCloud() {
        if (null == deviceQueryManager){
            deviceQueryManager = new BindDeviceListManager();
        }

        deviceQueryManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                for( final UserDeviceListItemInfo item : userDeviceList ){
                    String uid                     = item.uid;
                    // Only a status of exactly "associated" counts as bound; any other status,
                    // null included, means the entry can only rename a device that already exists
                    // locally, never create one.
                    boolean isAlreadyBoundToAccnt  = "associated".equals(item.status);

                    Device deviceInstance = GlobalAppManager.getInstance().getDeviceByUID(uid);

                    if ( null == deviceInstance &&  isAlreadyBoundToAccnt ){
                        //云端，有记录，本地无添加  则添加本地
                        Device device = new Device();
                        // The new device carries just the UID and the cloud title at this point;
                        // login and P2P type are filled in later by addDevice and onAdd.
                        device.setDeviceUid(uid);
                        device.setDeviceName(item.title);
                        addDevice(device);
                    }
                    else if (null != deviceInstance){
                        //本地已存在 更新名字
                        if (Device.getDefaultDeviceName().equals(deviceInstance.getDeviceName())){
                            // A name the user has changed is kept: the cloud title replaces it
                            // only while the device still has the default name, and the change is
                            // written to the database at once.
                            deviceInstance.setDeviceName(item.title);
                            DBManager.getInstance().updateDevice(deviceInstance.getDBDeviceInfo());
                        }

                    }
                }
            }

            // A failed query changes nothing locally and is not retried here.
            @Override
            public void onFailed(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * 更新设备P2P类型，再调用onAdd
     * @param device
     */
    private void addDevice(Device device) {
        //更新一些必要的属性
        //定义为final，在下面这个函数用到
        final int iUIDType = JniAPI.nativeGetDeviceUIDType(device.getDeviceUid());
        // The native UID type picks the path: a SONG UID first needs its profile info fetched, and
        // the device is added only when that request confirms, so on reject it is never added. Any
        // other type gets its song P2P type set to NONE and is added straight away.
        final BC_P2P_TYPE_E eUIDTYPE = BC_P2P_TYPE_E.getEnumByValue(iUIDType);

        device.post(new Runnable() {
            @Override
            public void run() {
                if(BC_P2P_TYPE_E.SONG == eUIDTYPE) {
                    GetProfileDeviceInfoRequest getProfileDeviceInfoRequest = new GetProfileDeviceInfoRequest( device,
                            new GetProfileDeviceInfoRequest.GetDeviceInfoRequestDelegate() {
                        @Override
                        public void onConfirm(ProfileDeviceInfoBean profileDeviceInfoBean) {
                            onAdd(device);
                        }

                        @Override
                        public void onReject(int i, String s) {
                        }
                    });
                    getProfileDeviceInfoRequest.sendRequestAsync();
                } else {
                    device.setSongP2PType(BC_SONG_P2P_TYPE_E.NONE);
                    onAdd(device);
                }
            }
        });
    }

    /**
     * Sets the default login (user "admin" and the device's default password), registers the
     * device with the SDK and then with the database and in-memory list, and only then posts the
     * device-list update so the UI reloads a list that already contains it.
     */
    private void onAdd(Device device){
        device.setUserName("admin");
        device.setPassword(device.getDefaultPassword());

        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);

        UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.E_BC_CMD_UPDATE_DEVICE_LIST.getValue());
    }


    //====================================================================================================
    //  本地添加的设备，将其绑定到账户
    //====================================================================================================

    /**
     * 本地添加的设备，将其绑定到账户
     */
    public static void addLocalDeviceToCloud(final Device device){
        // Nothing happens unless the account refresh succeeds and the account has cloud enabled; a
        // failed refresh leaves the device unbound with no retry.
        AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
            @Override
            public void onSuccess() {
                if (!AccountManager.getInstance().isCloudEnabled()) {
                    return;
                }

                // The check runs 5000 ms later through the device's own postDelayed; a device that
                // neither supports account binding nor can be upgraded to support the cloud is
                // skipped.
                device.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!(device.getIsSupportAccountBind() || device.getIsCanUpdateToSupportCloud()) ){
                            return;
                        }

                        //添加之前先查询 该设备是否已在云端绑定
                        //若有绑定记录，绑定则不做任何处理
                        //若无绑定记录，走realAddDevice()流程
                        new BindDeviceListManager().queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
                            @Override
                            public void onSuccess(List<UserDeviceListItemInfo> data) {
                                //云端无绑定
                                if( data.isEmpty() ){
                                    realAddDevice(device);
                                    return;
                                }

                                //有绑定
                                for( int index = 0; index<data.size(); index++ ){
                                    final UserDeviceListItemInfo cloudDeviceInfo = data.get(index);

                                    // Counts as already bound only when all three hold: same UID,
                                    // cloud status "associated", and the local record flagged as
                                    // cloud-bound. A matching UID whose local flag is false does
                                    // not stop the scan, so the bind is still sent.
                                    if ( cloudDeviceInfo.uid.equals(device.getDeviceUid())
                                            && "associated".equals(cloudDeviceInfo.status)
                                            && device.getDBDeviceInfo().getIsCloudBind()){
                                        //本地已绑定，同步云端名字到本地

                                        if (Device.getDefaultDeviceName().equals(device.getDeviceName())) {
                                            device.setDeviceName(cloudDeviceInfo.title);
                                            DBManager.getInstance().updateDevice(device.getDBDeviceInfo());
                                        }

                                        return;
                                    }

                                    // Reaching the last entry without a full match triggers the
                                    // bind. Example: three entries, none matching, calls
                                    // realAddDevice at index 2; a match at index 1 returns before
                                    // index 2 is looked at.
                                    if (index == data.size()-1){
                                        realAddDevice(device);
                                        return;
                                    }
                                }

                            }

                            // A failed query leaves the device unbound.
                            @Override
                            public void onFailed(int statusCode, String error) {

                            }
                        });
                    }
                },5000);
            }

            @Override
            public void onFail() {

            }
        });

    }

    /**
     * Asks the server for an auth code for this UID, reads the "code" field of the JSON reply, and
     * queues it to the device with the bind-cloud command; AddDeviceCallback handles the device's
     * answer. A reply that is not JSON or lacks "code" throws JSONException, which is only
     * printed, so nothing is sent; a rejected request also ends the flow.
     */
    private static void realAddDevice(final Device device){
        BaseRequest request = new DeviceAuthRequest(device.getDeviceUid(), new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String authCode) {
                try {
                    JSONObject jsonObject = new JSONObject(authCode);
                    final String code = jsonObject.getString("code");

                    device.postAsync(new Device.DeviceCommand() {
                                         @Override
                                         public int sendCommand() {
                                             return device.bindAccountJni(code);
                                         }

                                         @Override
                                         public void onFail(BC_DEVICE_STATE_E state, int cmd) {

                                         }
                                     }, BC_CMD_E.E_BC_CMD_BIND_CLOUD, new AddDeviceCallback(),
                            30);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReject(int code, String msg) {
            }
        }, true);

        request.sendRequestAsync();
    }



    /**
     * Devices without smart-home support return at once. If getUiValues returns null, the
     * signature-login flag is still saved to the database but no cloud request is made. The
     * cloud-open flag is set only after the server confirms; failure and timeout callbacks change
     * nothing.
     */
    private static void enableSmartHome(final Device device){
        //支持智能家居时启用签名登录，成功后写入DB并在云端开启智能家居
        if (device.getIsSupportSmartHome()) {
            device.postAsync(
                    new Device.DeviceCommand() {
                        @Override
                        public int sendCommand() {
                            return device.setSignatureLoginCfgJni(true);
                        }

                        @Override
                        public void onFail(BC_DEVICE_STATE_E err, int msgId) {

                        }
                    },
                    BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG,
                    new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object obj, int msgId) {
                            device.setIsSignatureOpenDb(true);
                            int[] values = SmartHomeAbilityBean.getUiValues(device);
                            if (null != values) {
                                new SetSmartHomeRequest(new BaseRequest.Delegate() {
                                    @Override
                                    public void onConfirm(String data) {
                                        device.setIsSmartHomeOpenOnCloud(true);
                                    }

                                    @Override
                                    public void onReject(int errorCode, String errorMsg) {

                                    }
                                }, device.getDeviceUid(), true, values).sendRequestAsync();
                            }
                        }

                        @Override
                        public void failCallback(Object obj, int msgId) {

                        }

                        @Override
                        public void timeoutCallback(Object obj, int msgId) {

                        }
                    }

            );
        }
    }


    //====================================================================================================
    //  callback
    //====================================================================================================
    private static class AddDeviceCallback implements ICallbackDelegate {

        /**
         * Flags are set only when the callback object is a Device; anything else is ignored. The
         * database flag and the shared-preference bind state are both written before smart home is
         * considered, and smart home runs only while sSmartHomeEnabled is true.
         */
        @Override
        public void successCallback(Object obj, int msgId) {

            if (obj instanceof Device) {
                //更新绑定状态
                Device device = (Device) obj;
                device.setIsBindToAccountDb(true);

                BindDeviceListManager.updateStateOfBindOnSp(device, true);

                // 启用Smarthome
                if (sSmartHomeEnabled){
                    enableSmartHome(device);
                }
            }
        }

        @Override
        public void failCallback(Object obj, int msgId) {

        }

        @Override
        public void timeoutCallback(Object obj, int msgId) {

        }
    }

}
