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
import com.android.bc.global.GlobalAppManager;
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

import localcloud.LocalCloudServer;

/**
 * A camera without the cloud, in the plan's "add a camera" list, offered "Update to Use
 * the Cloud": the upgrade page (CloudUpdateDeviceActivity) downloads the firmware the cloud
 * published for the cloud scene, hands it to the camera and, once the camera is back with the
 * cloud, is done; the camera then joins the plan.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudUpgradeToPlanTest {

    private static final String UID = "95270000CLOUDUP1";

    private LocalCloudServer mCloud;
    private ActivityController<MainActivity> mController;
    private ActivityController<CloudUpdateDeviceActivity> mUpgrade;
    private Dialog mList;

    @Before
    public void setUp() throws Exception {
        BaseActivity.sAgreed = true;
        CloudTestSupport.removeDevices();
        mCloud = CloudTestSupport.start();
        // an E1 camera without the cloud, whose version the app has read (as its Device Information does)
        RemoteTestSupport.give(UID, "model", "E1");
        Device camera = RemoteTestSupport.openDevice(UID);
        camera.post(camera::remoteGetSystemVersionJni);
        await(() -> "E1".equals(camera.getModel()));
    }

    @After
    public void tearDown() {
        if (mUpgrade != null) {
            mUpgrade.pause().stop().destroy();
        }
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        RemoteTestSupport.forget(UID);
        CloudTestSupport.removeDevices();
        CloudTestSupport.stop(mCloud);
    }

    /** The plan page's "Add device": the camera's row in the list it shows, once loaded. */
    private TextView cameraRow(MainActivity main) {
        CloudTestSupport.top(main).getView().findViewById(R.id.AddDeviceLinearLayout).performClick();
        mList = ShadowDialog.getLatestDialog();
        RecyclerView cameras = mList.findViewById(R.id.rcy);
        await(() -> cameras.getAdapter().getItemCount() == 1);
        cameras.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        cameras.layout(0, 0, 720, 1280);
        return cameras.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_add);
    }

    @Test
    public void cameraUpdatedForTheCloudJoinsThePlan() throws Exception {
        CloudTestSupport.signedIn(mCloud, "ana@example.com", "Secret123", true);
        mCloud.setPlan("ana@example.com", 2, 1L << 30, 7, 3);
        mCloud.publishFirmware(UID, "cloud", "v1.0.0.2", "Cloud recording", new byte[256]);

        // Cloud tab, the plan's detail, Add device: the camera is offered an update
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mController.get();
        RemoteTestSupport.idle();
        main.findViewById(R.id.tv_cloud).performClick();
        RemoteTestSupport.idle();
        main.findViewById(R.id.cloud_card).performClick();
        await(() -> CloudTestSupport.top(main) instanceof CloudGuideFragment);
        TextView plan = CloudTestSupport.top(main).getView().findViewById(R.id.tv_plan_name);
        await(() -> plan.length() > 0);
        CloudTestSupport.top(main).getView().findViewById(R.id.im_detail).performClick();
        await(() -> CloudTestSupport.top(main) instanceof BasicPlanFragment);
        TextView row = cameraRow(main);
        assertEquals(main.getString(R.string.common_view_upgrade_button), row.getText().toString());
        row.performClick();
        RemoteTestSupport.confirmLatestDialog();

        // the upgrade page: download, upload, the camera back with the cloud: done
        Intent next = shadowOf(main).getNextStartedActivity();
        mUpgrade = Robolectric.buildActivity(CloudUpdateDeviceActivity.class, next).setup();
        TextView state = mUpgrade.get().findViewById(R.id.current_state);
        String done = Utility.getResString(R.string.common_view_upgrade_complete);
        RemoteTestSupport.waitFor(Duration.ofMillis(200), () -> done.equals(state.getText().toString()));
        RemoteTestSupport.waitFor(Duration.ofMillis(500), () -> mUpgrade.get().isFinishing());
        assertTrue(GlobalAppManager.getInstance().getDeviceByUID(UID).getIsSupportCloud());

        // the list again: the camera is added to the plan
        mList.findViewById(R.id.im_cancel).performClick();
        await(() -> CloudTestSupport.top(main) instanceof BasicPlanFragment);
        TextView add = cameraRow(main);
        assertEquals(main.getString(R.string.common_add), add.getText().toString());
        add.performClick();
        await(() -> CloudTestSupport.get(mCloud, "/users/@me/storage-subscription").getAsJsonObject()
                .getAsJsonArray("devices").toString().contains(UID));
    }
}
