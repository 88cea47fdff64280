package com.android.bc.base.view;

import static com.android.bc.base.view.SetSambaFragmentTest.openHub;
import static com.android.bc.base.view.SetSambaFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.SupportCentreActivity;
import com.android.bc.component.BCFragment;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the Home Hub's pages set reads back from the camera stand-in when they are opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class HubReadBackTest {

    private static final String HUB = "95270000HUBREAD1";
    private static final String CAMERA = "95270000HUBCAM01";

    @After
    public void tearDown() {
        for (String what : new String[]{"type", "abilities", "bound"}) {
            System.clearProperty("bc.sdk.device." + what + "." + HUB);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The hub's settings page, from which the tests open its sub-pages. */
    private static RemoteBaseSettingGuideFragment guide(SupportCentreActivity host) {
        RemoteBaseSettingGuideFragment guide = new RemoteBaseSettingGuideFragment();
        BCFragment.addFragmentToContainer(host.getSupportFragmentManager(), R.id.support_center_container, guide);
        idle();
        return guide;
    }

    private static void back(Fragment page) {
        page.getView().findViewById(R.id.base_left_button_layout).performClick();
        idle();
    }

    /** Samba switched on reads back on when its page is opened again. */
    @Test
    public void sambaReadsBackAfterReopening() throws Exception {
        System.setProperty("bc.sdk.device.abilities." + HUB, "samba");
        final Device hub = openHub(HUB);
        SupportCentreActivity host = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        RemoteBaseSettingGuideFragment guide = guide(host);

        SetSambaFragment page = new SetSambaFragment();
        guide.goToSubFragment(page);
        idle();
        View load = page.getView().findViewById(R.id.load_data_view);
        waitFor(() -> load.getVisibility() == View.GONE);
        page.getView().findViewById(R.id.im_remote_toggle).performClick();
        waitFor(() -> hub.isSambaEnable);
        back(page);

        final SetSambaFragment again = new SetSambaFragment();
        guide.goToSubFragment(again);
        idle();
        // the page asks the hub again: its answer sets the switch (it turned it off before)
        View loadAgain = again.getView().findViewById(R.id.load_data_view);
        waitFor(() -> loadAgain.getVisibility() == View.GONE);
        assertTrue(((RemoteToggleView) again.getView().findViewById(R.id.enable_item)).getIsToggleOn());
    }

    /** The stream rows shown: each label with whether it is the chosen one, e.g. "Clear*,Balanced,Fluent". */
    private static String rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.sel_device_name)).getText())
                    .append(row.findViewById(R.id.sel_device_btn).getVisibility() == View.VISIBLE ? "*" : "");
        }
        return out.toString();
    }

    /** A hub camera's upload stream page lists its main, extend and sub stream and keeps the one chosen. */
    @Test
    public void uploadStreamTypeListsStreamsAndKeepsTheChosen() throws Exception {
        // the hub holds one bound camera (name, UID, bind state, index, count), which is also in the app's list
        System.setProperty("bc.sdk.device.bound." + HUB, "Garden," + CAMERA + ",1,0,1");
        final Device hub = openHub(HUB);
        final Device camera = new Device();
        camera.setDeviceUid(CAMERA);
        camera.setDeviceName("Garden");
        camera.setUserName("admin");
        camera.setPassword("");
        DeviceManager.getInstance().addDeviceToSdk(camera);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(camera);
        camera.openDevice();
        waitFor(() -> camera.getDeviceAbilityInfo().getIsEverHaveAbility());
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(hub);

        SupportCentreActivity host = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        guide(host).goToSubFragment(new RemoteBaseCameraManageFragment());
        idle();
        RecyclerView cameras = host.findViewById(R.id.remote_base_camera_manage_recycler_view);
        waitFor(() -> cameras.getAdapter().getItemCount() == 1);
        cameras.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        cameras.layout(0, 0, 720, 1280);
        cameras.getChildAt(0).findViewById(R.id.base_camera_list_layout).performClick();
        idle();
        final RemoteBaseUnbindFragment unbind = (RemoteBaseUnbindFragment) host.getCurrentTopFragment();

        unbind.getView().findViewById(R.id.remote_base_unbind_stream_type_item).performClick();
        idle();
        final Fragment page = host.getCurrentTopFragment();
        final RecyclerView list = page.getView().findViewById(R.id.remote_base_upload_stream_type_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // the sub stream until one is chosen
        assertEquals("Clear,Balanced,Fluent*", rows(list));

        // the main stream chosen: sent to the camera, marked when it answers
        list.getChildAt(0).performClick();
        waitFor(() -> "Clear*,Balanced,Fluent".equals(rows(list)));
        back(page);

        unbind.getView().findViewById(R.id.remote_base_unbind_stream_type_item).performClick();
        idle();
        final Fragment again = host.getCurrentTopFragment();
        final RecyclerView listAgain = again.getView().findViewById(R.id.remote_base_upload_stream_type_recycler_view);
        waitFor(() -> listAgain.getAdapter().getItemCount() == 3);
        assertEquals("Clear*,Balanced,Fluent", rows(listAgain));
    }
}
