package com.android.bc.account.view;

import static com.android.bc.account.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.account.BasicPlan.BasicPlanFragment;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import localcloud.LocalCloudServer;

/**
 * A23 add a camera to the cloud plan, A24 its upload stream, A25 smart home on a supporting camera: a camera in the app
 * (through the SDK stand-in) and MainActivity's Cloud tab against the local cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCameraTest {

    private static final String UID = "95270000CLOUDCAM";

    private LocalCloudServer mCloud;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private Device mCamera;

    @Before
    public void setUp() throws Exception {
        BaseActivity.sAgreed = true;
        clearDevices();
        mCloud = CloudTestSupport.start();
        mCamera = new Device();
        mCamera.setDeviceUid(UID);
        mCamera.setDeviceName("Porch");
        mCamera.setUserName("admin");
        mCamera.setPassword("porch-pass");
        mCamera.setDeviceType("IPC");
        mCamera.setChannelCount(1);
        DeviceManager.getInstance().addDeviceToSdk(mCamera);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(mCamera);
        mCamera.openDevice();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        clearDevices();
        CloudTestSupport.stop(mCloud);
    }

    private static void clearDevices() {
        for (Device d : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(d.getDeviceId());
        }
        for (Device d : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(d.getDeviceId());
        }
    }

    /** The Cloud tab's card with this id tapped; the page on top. */
    private void openCard(int card) {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.findViewById(R.id.tv_cloud).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera's answer to a command it was sent: done. */
    private void cameraAccepts(BC_CMD_E cmd) {
        await(() -> UIHandler.getInstance().checkCallbackNumber(cmd) > 0);
        UIHandler.getInstance().postMessage(mCamera, cmd.getValue(), 0);
    }

    private static View row(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void addBoundCameraToThePlan() throws Exception {
        // A23
        CloudTestSupport.signedIn(mCloud, "eva@example.com", "secret123", true);
        CloudTestSupport.bindCamera(mCloud, UID, "Porch");
        mCloud.setPlan("eva@example.com", 2, 1L << 30, 7, 3);
        // What the camera reported at its login, and the app's record of binding it earlier.
        mCamera.getDBDeviceInfo().setIsSupportCloud(true);
        mCamera.setIsBindToAccountDb(true);

        openCard(R.id.cloud_card);
        await(() -> CloudTestSupport.top(mActivity) instanceof CloudGuideFragment);
        CloudTestSupport.top(mActivity).getView().findViewById(R.id.im_detail).performClick();
        await(() -> CloudTestSupport.top(mActivity) instanceof BasicPlanFragment);
        CloudTestSupport.top(mActivity).getView().findViewById(R.id.AddDeviceLinearLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddCloudDeviceDialog);
        RecyclerView cameras = dialog.findViewById(R.id.rcy);
        await(() -> cameras.getAdapter().getItemCount() == 1);
        row(cameras, 0, R.id.tv_add).performClick();
        cameraAccepts(BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG);

        await(() -> CloudTestSupport.get(mCloud, "/users/@me/storage-subscription").getAsJsonObject()
                .getAsJsonArray("devices").toString().contains(UID));
    }

    @Test
    public void chooseTheFluentUploadStream() throws Exception {
        // A24
        CloudTestSupport.signedIn(mCloud, "ivy@example.com", "secret123", true);
        CloudTestSupport.bindCamera(mCloud, UID, "Porch");
        mCloud.setPlan("ivy@example.com", 2, 1L << 30, 7, 3);
        CloudTestSupport.addToPlan(mCloud, UID);
        openCard(R.id.cloud_card);
        await(() -> CloudTestSupport.top(mActivity) instanceof CloudGuideFragment);
        CloudTestSupport.top(mActivity).getView().findViewById(R.id.im_detail).performClick();
        await(() -> CloudTestSupport.top(mActivity) instanceof BasicPlanFragment);
        RecyclerView cameras = CloudTestSupport.top(mActivity).getView().findViewById(R.id.Basic_Plan_Card_LimitedCamera_RecyclerView);
        await(() -> cameras.getAdapter() != null && cameras.getAdapter().getItemCount() == 1);
        row(cameras, 0, R.id.RecyclerViewItems).performClick();
        await(() -> CloudTestSupport.top(mActivity) instanceof CloudConfigUploadFragment);
        // The camera's cloud configuration: auto upload on, streams clear, balanced, fluent; clear chosen.
        await(() -> UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_GET_CLOUD_CFG) > 0);
        mCamera.cloudConfigCallback(BC_CMD_E.E_BC_CMD_GET_CLOUD_CFG.getValue(), 0, 1, 3, new int[]{0, 1, 2}, 1, new int[]{0});
        View stream = CloudTestSupport.top(mActivity).getView().findViewById(R.id.sil_choose_stream);
        await(() -> stream.getVisibility() == View.VISIBLE);
        stream.performClick();

        Intent choose = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        ConfigCloudStreamActivity streams = Robolectric.buildActivity(ConfigCloudStreamActivity.class, choose).setup().get();
        RecyclerView list = streams.findViewById(R.id.rcy);
        assertEquals(ConfigCloudStreamActivity.FLUENT, ((TextView) row(list, 2, R.id.sel_device_name)).getText().toString());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        cameraAccepts(BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG);

        await(() -> mCamera.getDeviceRemoteManager().cloudConfigInfo.selectedStreamList[0] == 2);
        assertEquals(View.VISIBLE, row(list, 2, R.id.sel_device_btn).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0, R.id.sel_device_btn).getVisibility());
    }

    @Test
    public void enableSmartHomeOnSupportingCamera() throws Exception {
        // A25
        CloudTestSupport.signedIn(mCloud, "uma@example.com", "secret123", true);
        // What the camera reports: smart home, with its Google Home and Alexa features.
        mCamera.getDBDeviceInfo().setIsSupportSmartHome(true);
        mCamera.getSmartHomeAbilityCallback(0, 2, "googleHome", 3, 1);
        mCamera.getSmartHomeAbilityCallback(1, 2, "amazonAlexa", 1, 1);

        openCard(R.id.smart_home_card);
        await(() -> CloudTestSupport.top(mActivity) instanceof SmartHomeFragment);
        View page = CloudTestSupport.top(mActivity).getView();
        await(() -> page.findViewById(R.id.device_list_layout).getVisibility() == View.VISIBLE);
        row(page.findViewById(R.id.device_recyclerview), 0, R.id.smart_home_open_button).performClick();

        // The camera binds itself with the code the app sent it, then turns signature login on.
        await(() -> UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_BIND_CLOUD) > 0);
        assertTrue(mCloud.bindDeviceWithLastCode(UID, "Porch", "C1", "IPC"));
        cameraAccepts(BC_CMD_E.E_BC_CMD_BIND_CLOUD);
        cameraAccepts(BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG);

        await(() -> {
            JsonObject features = CloudTestSupport.get(mCloud, "/devices/").getAsJsonObject().getAsJsonArray("devices")
                    .get(0).getAsJsonObject().getAsJsonObject("featureSet");
            return features.has("googleHome") && features.getAsJsonObject("googleHome").get("enabled").getAsLong() == 3;
        });
    }
}
