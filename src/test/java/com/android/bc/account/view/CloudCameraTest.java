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
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import localcloud.LocalCloudServer;

/**
 * Add a camera to the cloud plan, its upload stream, smart home on a supporting camera: a camera in the app
 * (through the SDK stand-in) and MainActivity's Cloud tab against the local cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCameraTest {

    private static final String UID = "95270000CLOUDCAM";
    private static final String ABILITIES = "bc.sdk.device.abilities." + UID;
    private static final String SMART_HOME = "bc.sdk.device.smarthome." + UID;

    private LocalCloudServer mCloud;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private ActivityController<ConfigCloudStreamActivity> mStreams;
    private Device mCamera;

    @Before
    public void setUp() throws Exception {
        BaseActivity.sAgreed = true;
        CloudTestSupport.removeDevices();
        mCloud = CloudTestSupport.start();
        mCamera = new Device();
        mCamera.setDeviceUid(UID);
        mCamera.setDeviceName("Porch");
        mCamera.setUserName("admin");
        mCamera.setPassword("porch-pass");
        // the camera reports the cloud at its login, and its smart-home features: Google Home and Alexa
        System.setProperty(ABILITIES, "cloud");
        System.setProperty(SMART_HOME, "0,2,googleHome,3,1;1,2,amazonAlexa,1,1");
        DeviceManager.getInstance().addDeviceToSdk(mCamera);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(mCamera);
        mCamera.openDevice();
        await(mCamera::isHasAbilityData);
    }

    @After
    public void tearDown() {
        if (mStreams != null) {
            mStreams.pause().stop().destroy();
        }
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        System.clearProperty(ABILITIES);
        System.clearProperty(SMART_HOME);
        CloudTestSupport.removeDevices();
        CloudTestSupport.stop(mCloud);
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

    /** The Cloud tab's home, once it shows the account's plan (its name), and the plan's detail tapped. */
    private void openPlan() {
        openCard(R.id.cloud_card);
        await(() -> CloudTestSupport.top(mActivity) instanceof CloudGuideFragment);
        TextView plan = CloudTestSupport.top(mActivity).getView().findViewById(R.id.tv_plan_name);
        await(() -> plan.length() > 0);
        CloudTestSupport.top(mActivity).getView().findViewById(R.id.im_detail).performClick();
        await(() -> CloudTestSupport.top(mActivity) instanceof BasicPlanFragment);
    }

    private static View row(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void addBoundCameraToThePlan() throws Exception {
        CloudTestSupport.signedIn(mCloud, "eva@example.com", "secret123", true);
        CloudTestSupport.bindCamera(mCloud, UID, "Porch");
        mCloud.setPlan("eva@example.com", 2, 1L << 30, 7, 3);
        // the app's record of binding it earlier
        mCamera.setIsBindToAccountDb(true);
        addOnPlanPage();
    }

    @Test
    public void addCameraToThePlanThroughItsBinding() throws Exception {
        // A camera not bound yet: the app hands it a code, which the camera redeems with the cloud
        CloudTestSupport.signedIn(mCloud, "kim@example.com", "secret123", true);
        mCloud.setPlan("kim@example.com", 2, 1L << 30, 7, 3);
        addOnPlanPage();
    }

    /** The plan page's Add, the camera's Add in the list it shows, and the cloud's plan holding the camera. */
    private void addOnPlanPage() {
        openPlan();
        CloudTestSupport.top(mActivity).getView().findViewById(R.id.AddDeviceLinearLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddCloudDeviceDialog);
        RecyclerView cameras = dialog.findViewById(R.id.rcy);
        await(() -> cameras.getAdapter().getItemCount() == 1);
        row(cameras, 0, R.id.tv_add).performClick();

        await(() -> CloudTestSupport.get(mCloud, "/users/@me/storage-subscription").getAsJsonObject()
                .getAsJsonArray("devices").toString().contains(UID));
    }

    @Test
    public void unboundCameraAddedToThePlanJoinsItWhenItRedeemsItsCode() throws Exception {
        // The camera not yet bound; the dialog asks for its code, the camera redeems it.
        CloudTestSupport.signedIn(mCloud, "ena@example.com", "secret123", true);
        mCloud.setPlan("ena@example.com", 2, 1L << 30, 7, 3);

        openPlan();
        CloudTestSupport.top(mActivity).getView().findViewById(R.id.AddDeviceLinearLayout).performClick();
        RecyclerView cameras = ShadowDialog.getLatestDialog().findViewById(R.id.rcy);
        await(() -> cameras.getAdapter().getItemCount() == 1);
        row(cameras, 0, R.id.tv_add).performClick();
        await(() -> mCloud.bindDeviceWithLastCode(UID, "Porch", "C1", "IPC")
                || CloudTestSupport.get(mCloud, "/devices/").toString().contains(UID));

        await(() -> CloudTestSupport.get(mCloud, "/users/@me/storage-subscription").getAsJsonObject()
                .getAsJsonArray("devices").toString().contains(UID));
    }

    /**
     * The plan's camera tapped on the plan page, its cloud settings loaded (the camera's
     * configuration: streams clear, balanced, fluent; clear chosen) and the stream
     * row tapped: the stream list it opens.
     */
    private RecyclerView openStreamList(String email) throws Exception {
        CloudTestSupport.signedIn(mCloud, email, "secret123", true);
        CloudTestSupport.bindCamera(mCloud, UID, "Porch");
        mCloud.setPlan(email, 2, 1L << 30, 7, 3);
        CloudTestSupport.addToPlan(mCloud, UID);
        openPlan();
        RecyclerView cameras = CloudTestSupport.top(mActivity).getView().findViewById(R.id.Basic_Plan_Card_LimitedCamera_RecyclerView);
        await(() -> cameras.getAdapter() != null && cameras.getAdapter().getItemCount() == 1);
        row(cameras, 0, R.id.RecyclerViewItems).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View stream = CloudTestSupport.top(mActivity).getView().findViewById(R.id.sil_choose_stream);
        // Loaded: the row shows the stream in use.
        await(() -> ((TextView) stream.findViewById(R.id.tv_end)).length() > 0);
        stream.performClick();

        Intent choose = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        mStreams = Robolectric.buildActivity(ConfigCloudStreamActivity.class, choose).setup();
        return mStreams.get().findViewById(R.id.rcy);
    }

    @Test
    public void chooseTheFluentUploadStream() throws Exception {
        RecyclerView list = openStreamList("ivy@example.com");
        assertEquals(ConfigCloudStreamActivity.FLUENT, ((TextView) row(list, 2, R.id.sel_device_name)).getText().toString());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        await(() -> mCamera.getDeviceRemoteManager().cloudConfigInfo.selectedStreamList[0] == 2);
        assertEquals(View.VISIBLE, row(list, 2, R.id.sel_device_btn).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0, R.id.sel_device_btn).getVisibility());

        // back on the camera's cloud page, which asks the camera again: it keeps fluent
        mStreams.pause().stop().destroy();
        mStreams = null;
        mController.pause().resume();
        TextView stream = CloudTestSupport.top(mActivity).getView().findViewById(R.id.sil_choose_stream).findViewById(R.id.tv_end);
        await(() -> ConfigCloudStreamActivity.FLUENT.equals(stream.getText().toString()));
    }

    @Test
    public void cloudKeepsTheStreamOfServerControlledCamera() throws Exception {
        // The camera lets the cloud choose its stream; the lab keeps clear from its model.
        System.setProperty(ABILITIES, "cloud,serverControlStreamType");
        mCloud.publishLabFeature("clear_stream", false, "C1");
        RecyclerView list = openStreamList("joe@example.com");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(ConfigCloudStreamActivity.FLUENT, ((TextView) row(list, 1, R.id.sel_device_name)).getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        await(() -> CloudTestSupport.get(mCloud, "/users/@me/storage-subscription").getAsJsonObject()
                .get("devicesList").getAsString().contains("\"type\":\"sub\""));
    }

    @Test
    public void enableSmartHomeOnSupportingCamera() throws Exception {
        CloudTestSupport.signedIn(mCloud, "uma@example.com", "secret123", true);

        openCard(R.id.smart_home_card);
        await(() -> CloudTestSupport.top(mActivity) instanceof SmartHomeFragment);
        View page = CloudTestSupport.top(mActivity).getView();
        // The account's cameras known (both parts show until then).
        await(() -> page.findViewById(R.id.check_more_layout).getVisibility() == View.GONE);
        // the camera binds with the code the app sends it, then turns signature login on
        row(page.findViewById(R.id.device_recyclerview), 0, R.id.smart_home_open_button).performClick();

        await(() -> {
            JsonObject features = CloudTestSupport.get(mCloud, "/devices/").getAsJsonObject().getAsJsonArray("devices")
                    .get(0).getAsJsonObject().getAsJsonObject("featureSet");
            return features.has("googleHome") && features.getAsJsonObject("googleHome").get("enabled").getAsLong() == 3;
        });
        // the row shows it enabled
        await(() -> mCamera.getIsSmartHomeOpen());
    }
}
