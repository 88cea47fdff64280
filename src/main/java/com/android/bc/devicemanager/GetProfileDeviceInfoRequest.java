/*
 * Fetches one device's profile with an HTTP GET and applies it to that Device. The URL is built
 * from the device UID, and the JSON reply is parsed with Gson into ProfileDeviceInfoBean. The
 * parsed fields are copied onto the device, which is then saved through GlobalAppManager before
 * the caller's delegate gets the bean. Server error codes and any exception while applying the
 * reply are mapped onto the three public error constants before reaching the delegate's onReject.
 */
package com.android.bc.devicemanager;

import android.util.Log;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Get devices info.
 *
 */
public class GetProfileDeviceInfoRequest extends GetRequest {

    private static final String TAG = "GetProfileDeviceInfoRequest";

    /**
     * These are the codes handed to GetDeviceInfoRequestDelegate.onReject; they are this class's
     * own values, and getDelegate translates server codes into them.
     */
    public static final int INVALID_UID_ERROR = 0;
    public static final int NOT_REGISTER_UID_ERROR = 1;
    public static final int NETWORK_ERROR = 2;

    private Device mDevice = null;
    private GetDeviceInfoRequestDelegate mDelegate = null;
    public interface GetDeviceInfoRequestDelegate{
        void onConfirm(ProfileDeviceInfoBean profileDeviceInfoBean);
        void onReject(int errCode, String msg);
    }

    public GetProfileDeviceInfoRequest(Device device, GetDeviceInfoRequestDelegate delegate) {
        // Both references are kept for the callbacks that getDelegate builds later.
        this.mDevice = device;
        this.mDelegate = delegate;
        Log.d(TAG,"GetProfileDeviceInfoRequest: new one  device uid"+device.getDeviceUid());
    }

    @Override
    protected Map<String,String> getParamsMap() {
        // No query parameters are given, because the UID travels in the URL path instead.
        return null;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }

    @Override
    protected String getUrl() {
        String uid="";
        if (mDevice!=null){
            // The UID is upper-cased before it goes into the path; with no device the segment
            // stays empty.
            uid = mDevice.getDeviceUid().toUpperCase();
        }
        // For UID abc123 the path ends in /devices/ABC123/profile.
        String urlStr = String.format("%s/devices/%s/profile", "https://apis.vendor.example/v1.0", uid);
        return urlStr;
    }

    @Override
    protected BaseRequest.Delegate getDelegate() {
        return new BaseRequest.Delegate() {
            @Override
            public void onConfirm(final String json) {
                // Any exception from parsing or from a missing nested object such as qrScan is
                // printed and reported to the delegate as NETWORK_ERROR.
                try {
                    Log.d(TAG, "onConfirm: json = "+json);
                    Gson gson = new Gson();
                    final ProfileDeviceInfoBean profileDeviceInfoBean = gson.fromJson(json, ProfileDeviceInfoBean.class);

                    // The device is updated and saved before the delegate is called, so listeners
                    // see the new values already in place.
                    if( mDevice != null ) {
                        BC_SONG_P2P_TYPE_E p2pType = BC_SONG_P2P_TYPE_E.initEnumByName(profileDeviceInfoBean.getType());
                        mDevice.setSongP2PType(p2pType);
                        // QR setup support needs a qrScan mode of exactly 1, and any battery type
                        // above zero marks a battery device.
                        mDevice.getDBDeviceInfo().setIsSupportQRCode(profileDeviceInfoBean.getQrScan().getMode() == 1);
                        mDevice.getDBDeviceInfo().setIsBatteryDevice(profileDeviceInfoBean.getBatteryType() > 0);
                        mDevice.getDBDeviceInfo().setModel(profileDeviceInfoBean.getModel());
                        // The raw JSON is stored as well as the parsed fields.
                        mDevice.setProfileDeviceInfoDB(json);

                        boolean isSupportWire = false;
                        if (profileDeviceInfoBean.hwFeatures != null) {
                            // Wired support needs hwFeatures to be present with ethInterface equal
                            // to 2; in every other case the flag is set to false.
                            isSupportWire = isSupportWire || profileDeviceInfoBean.hwFeatures.ethInterface == 2;
                        }
                        mDevice.setSupportWire(isSupportWire);

                        // Only a base-type p2p reply changes the device type; other types leave
                        // the stored type as it was.
                        if (BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE == p2pType) {
                            Log.d(getClass().getName(), "fortest (songDeviceInfoCallback) --- is base uid");
                            mDevice.setDeviceType(BC_DEVICE_TYPE_E.E_BC_DEVICE_TYPE_BASE.getName());
                        }
                        GlobalAppManager.getInstance().updateDeviceInDB(mDevice);
                    }

                    if( mDelegate != null ) {
                        mDelegate.onConfirm(profileDeviceInfoBean);
                    }
                } catch (Exception e) {
                    // If a later step throws, setters that already ran stay applied to the device,
                    // but the database save and the delegate's onConfirm are skipped.
                    e.printStackTrace();
                    if( mDelegate != null ) {
                        mDelegate.onReject( NETWORK_ERROR, e.getMessage() );
                    }
                }
            }

            @Override
            public void onReject(int errCode, String msg) {
                Log.d(TAG, "GetProfileDeviceInfoRequest onReject: code = "+errCode+"msg = "+msg);
                if( mDelegate != null ) {

                        // Server code 1 becomes INVALID_UID_ERROR and 28672 becomes
                        // NOT_REGISTER_UID_ERROR, both with an empty message; any other code
                        // becomes NETWORK_ERROR and keeps the server message.
                        if( 1 == errCode ) {
                            mDelegate.onReject(INVALID_UID_ERROR, "");
                        }
                        else if( 28672 == errCode ) {
                            mDelegate.onReject( NOT_REGISTER_UID_ERROR, "");
                        }
                        else {
                            mDelegate.onReject( NETWORK_ERROR, msg );
                        }

                }
            }
        };
    }
}
