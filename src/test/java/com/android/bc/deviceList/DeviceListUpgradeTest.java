package com.android.bc.deviceList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.remoteConfig.CloudUpdateDeviceActivity;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import localcloud.LocalCloudServer;

/**
 * The device list offers a firmware upgrade when the cloud has a newer firmware for a camera
 * of the signed-in account's cloud plan.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListUpgradeTest {

    private static final String UID = "95270000UPGRADE1";
    private static final String IGNORED_KEY = "SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED";

    private LocalCloudServer mCloud;
    private Device mDevice;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        BaseActivity.sAgreed = true;
        CloudTestSupport.removeDevices();
        mCloud = CloudTestSupport.start();
        CloudTestSupport.signedIn(mCloud, "ugo@example.com", "Secret123", true);
        CloudTestSupport.bindCamera(mCloud, UID, "Porch");
        mCloud.setPlan("ugo@example.com", 2, 1L << 30, 7, 3);
        CloudTestSupport.addToPlan(mCloud, UID);
        mCloud.publishFirmware(UID, "v3.0.0.200_21010100", "Cloud recording", new byte[]{1, 2, 3, 4});

        // the camera as the list knows it after a login (model and firmware from the camera)
        mDevice = new Device();
        mDevice.setDeviceUid(UID);
        mDevice.setDeviceName("Porch");
        mDevice.setLoginType(1);
        mDevice.getDBDeviceInfo().setModel("E1");
        mDevice.getDBDeviceInfo().setFirmwareVersion("v2.0.0.100_20010100");
        DeviceManager.getInstance().addDeviceToSdk(mDevice);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(mDevice);

        // the Cloud tab's query of the account's cameras
        final boolean[] bound = new boolean[1];
        new BindDeviceListManager().queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> itemList) {
                bound[0] = true;
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
            }
        });
        CloudTestSupport.await(() -> bound[0]);

        // the list asks for the plan and marks its cameras
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        mActivity = mController.get();
        RemoteTestSupport.waitFor(Duration.ofMillis(100), () -> Boolean.TRUE.equals(mDevice.getDBDeviceInfo().getIsCloudServiceActive()));
        assertEquals("the plan's camera is not marked", Boolean.TRUE, mDevice.getDBDeviceInfo().getIsCloudServiceActive());
    }

    /** The list goes (and stops listening), the settings and the account are reset. */
    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        Utility.setShareFileData(GlobalApplication.getInstance(), IGNORED_KEY, false);
        BindDeviceListManager.clearCloudDeviceSp();
        CloudTestSupport.stop(mCloud);
        CloudTestSupport.removeDevices();
    }

    /** The dialog this list shows (lists of earlier tests may still listen). */
    private Dialog listDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != mActivity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == mActivity) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The Cloud tab's firmware check of the camera (CloudGuideFragment), answered by the cloud;
     * returns the dialog the list shows then.
     */
    private Dialog checkFirmware() throws InterruptedException {
        assertTrue(mDevice.getNewCloudFw());
        RemoteTestSupport.waitFor(Duration.ofMillis(200), () -> listDialog() != null);
        return listDialog();
    }

    /** A newer firmware in the cloud: the list asks, and "OK" opens the upgrade page. */
    @Test
    public void newerFirmwareOffersUpgrade() throws Exception {
        Dialog dialog = checkFirmware();
        assertNotNull("no upgrade offered", dialog);
        assertEquals(String.format(mActivity.getString(R.string.update_device_dialog_message), "Porch"),
                ((TextView) dialog.findViewById(R.id.message_tv)).getText().toString());
        dialog.findViewById(R.id.sure_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CloudUpdateDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UID, GlobalAppManager.getInstance().getEditDevice().getDeviceUid());
    }

    /** "Cancel" stays on the list and is kept, so the upgrade is not offered again. */
    @Test
    public void cancelledUpgradeIsKept() throws Exception {
        checkFirmware().findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertTrue(Utility.getShareFileData(GlobalApplication.getInstance(), IGNORED_KEY, false));
    }
}
