package com.android.bc.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.database.DBManager;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.bc.greendao.DBDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetProfileDeviceInfoRequestTest {

    private final List<Object> answers = new ArrayList<>();

    private final GetProfileDeviceInfoRequest.GetDeviceInfoRequestDelegate delegate =
            new GetProfileDeviceInfoRequest.GetDeviceInfoRequestDelegate() {
                @Override
                public void onConfirm(ProfileDeviceInfoBean profileDeviceInfoBean) {
                    answers.add(profileDeviceInfoBean);
                }

                @Override
                public void onReject(int errCode, String msg) {
                    answers.add(errCode);
                }
            };

    private static Device newDevice(String uid) {
        Device device = new Device();
        device.setDBDeviceInfo(new DBDeviceInfo());
        device.setDeviceUid(uid);
        return device;
    }

    /** A profile answer sets the device's type, model and setup abilities and saves them. */
    @Test
    public void profileIsAppliedToDeviceAndSaved() {
        Device device = newDevice("TESTUID00000021");
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        String json = "{\"type\":\"BASE\",\"model\":\"Hub One\",\"batteryType\":1,"
                + "\"qrScan\":{\"mode\":1},\"hwFeatures\":{\"ethInterface\":2}}";

        new GetProfileDeviceInfoRequest(device, delegate).getDelegate().onConfirm(json);

        assertEquals(1, answers.size());
        assertEquals(BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE, device.getSongP2PType());
        assertTrue(device.isBatteryDevice());
        assertTrue(device.isSupportWireAndScanQr());
        DBDeviceInfo saved = DBManager.getInstance().getDeviceInfoById(device.getDeviceId());
        assertEquals("Hub One", saved.getModel());
        assertEquals(BC_DEVICE_TYPE_E.E_BC_DEVICE_TYPE_BASE.getName(), saved.getDeviceType());
    }

    /** Server codes map onto the request's own error codes. */
    @Test
    public void serverErrorsMapToRequestErrors() {
        GetProfileDeviceInfoRequest request = new GetProfileDeviceInfoRequest(newDevice("TESTUID00000022"), delegate);

        request.getDelegate().onReject(1, "invalid");
        request.getDelegate().onReject(28672, "not registered");
        request.getDelegate().onReject(500, "down");

        assertEquals(GetProfileDeviceInfoRequest.INVALID_UID_ERROR, answers.get(0));
        assertEquals(GetProfileDeviceInfoRequest.NOT_REGISTER_UID_ERROR, answers.get(1));
        assertEquals(GetProfileDeviceInfoRequest.NETWORK_ERROR, answers.get(2));
    }
}
