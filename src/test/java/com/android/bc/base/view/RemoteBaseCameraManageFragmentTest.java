/*
 * Runs the Home Hub settings guide inside a Robolectric SupportCentreActivity and checks three
 * flows: the bound-camera list leading to the unbind page, the list emptying once the last camera
 * is unbound after a reconnect, and the re-login page that appears when the hub refuses its saved
 * password. Per-UID system properties describe each simulated hub and are set before openHub,
 * which this class shares with SetSambaFragmentTest along with waitFor. Each flow adds the guide
 * to the activity's container and idles the main looper so the transaction commits, and only then
 * navigates or reads views.
 */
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
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.SupportCentreActivity;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.remoteConfig.RemoteConfigLoadView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Home Hub settings guide, and its camera list leading to a camera's unbind page.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteBaseCameraManageFragmentTest {

    /**
     * Measures at exactly 720 by 1280 and then lays out, because a RecyclerView creates its child
     * rows only during layout; the activity is set up but never made visible, so without this
     * getChildAt(0) finds no row.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /**
     * Clears every property the tests set for both hub UIDs, including the type property that
     * openHub sets; system properties are process-wide, so a leftover bound or password value
     * would change the hub of a later test.
     */
    @After
    public void tearDown() {
        System.clearProperty("bc.sdk.device.type.TESTUID00000051");
        System.clearProperty("bc.sdk.device.bound.TESTUID00000051");
        System.clearProperty("bc.sdk.device.abilities.TESTUID00000051");
        System.clearProperty("bc.sdk.device.type.TESTUID00000052");
        System.clearProperty("bc.sdk.device.password.TESTUID00000052");
    }

    /** The hub's bound cameras are listed; tapping one opens its unbind page. */
    @Test
    public void listsBoundCamerasAndOpensUnbind() throws Exception {
        // the hub holds one bound camera (name, UID, bind state, index, count)
        System.setProperty("bc.sdk.device.bound.TESTUID00000051", "Garden,CAMUID000001,1,0,1");
        // The bound list is set before the hub is opened, so it is already in place when openHub
        // logs in and waits for the hub's abilities.
        openHub("TESTUID00000051");
        final SupportCentreActivity host = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        RemoteBaseSettingGuideFragment guide = new RemoteBaseSettingGuideFragment();
        BCFragment.addFragmentToContainer(host.getSupportFragmentManager(), R.id.support_center_container, guide);
        // Idling runs the pending fragment transaction, so the guide is attached before it is
        // asked to push its sub-fragment.
        shadowOf(Looper.getMainLooper()).idle();
        guide.goToSubFragment(new RemoteBaseCameraManageFragment());
        shadowOf(Looper.getMainLooper()).idle();

        final RecyclerView list = host.findViewById(R.id.remote_base_camera_manage_recycler_view);
        // The camera list arrives asynchronously; a count of exactly 1 matches the single bound
        // entry given above.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        layout(list);

        View row = list.getChildAt(0);
        TextView name = row.findViewById(R.id.base_carmera_list_item_tile);
        assertEquals("Garden", name.getText().toString());
        // The row's inner layout is clicked, then the looper is idled so the fragment transaction
        // it starts has committed before the top fragment is checked.
        row.findViewById(R.id.base_camera_list_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment top = host.getCurrentTopFragment();
        assertTrue(top instanceof RemoteBaseUnbindFragment);
    }

    /**
     * The hub reconnects (it logs in again and reloads its camera list) while its camera list is
     * shown: once the last camera is unbound, the list shows no camera row.
     */
    @Test
    public void unbindingTheLastCameraEmptiesTheList() throws Exception {
        System.setProperty("bc.sdk.device.bound.TESTUID00000051", "Garden,CAMUID000001,1,0,1");
        // a hub that sends its camera list after each login
        System.setProperty("bc.sdk.device.abilities.TESTUID00000051", "nasBindStatusInfo");
        final Device hub = openHub("TESTUID00000051");
        final SupportCentreActivity host = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        RemoteBaseSettingGuideFragment guide = new RemoteBaseSettingGuideFragment();
        BCFragment.addFragmentToContainer(host.getSupportFragmentManager(), R.id.support_center_container, guide);
        shadowOf(Looper.getMainLooper()).idle();
        guide.goToSubFragment(new RemoteBaseCameraManageFragment());
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = host.findViewById(R.id.remote_base_camera_manage_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Kept by reference: the list already holds one camera before the reconnect, so only
        // identity (!=) tells the reloaded bind info from the one already shown.
        final Object shown = hub.getBasebindInfo();
        // Closing and reopening the hub is the reconnect, a fresh login after which the camera
        // list is loaded again.
        hub.closeDevice();
        hub.openDevice();
        // Waits until a new bind info holding the single camera has replaced the old one, so the
        // unbind below acts on the reloaded list.
        waitFor(() -> hub.getBasebindInfo() != shown && hub.getBasebindInfo().getBindingList().size() == 1);
        layout(list);
        list.getChildAt(0).findViewById(R.id.base_camera_list_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The unbind completes asynchronously, so the test waits for the manage fragment to be on
        // top again instead of relying on one idle.
        host.findViewById(R.id.remote_base_unbind_button).performClick();
        waitFor(() -> host.getCurrentTopFragment() instanceof RemoteBaseCameraManageFragment);
        // With zero items the no-device layout must be visible; both that layout and the adapter
        // count are checked.
        assertEquals(View.VISIBLE, host.findViewById(R.id.remote_base_camera_manage_no_device_layout).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** A hub whose password was changed elsewhere asks for it; once re-logged in, its settings load. */
    @Test
    public void reLoginLoadsTheSettings() throws Exception {
        // Opened with the empty saved password that openHub sets, then closed, so the hub is saved
        // and chosen for editing while disconnected.
        Device hub = openHub("TESTUID00000052");
        hub.closeDevice();
        // The hub's password is set only after closing, so the guide's own login meets a password
        // other than the saved empty one.
        System.setProperty("bc.sdk.device.password.TESTUID00000052", "Hub12345");
        final SupportCentreActivity host = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        RemoteBaseSettingGuideFragment guide = new RemoteBaseSettingGuideFragment();
        BCFragment.addFragmentToContainer(host.getSupportFragmentManager(), R.id.support_center_container, guide);
        shadowOf(Looper.getMainLooper()).idle();
        final RemoteConfigLoadView load = guide.getView().findViewById(R.id.remote_base_loading_view);
        // Once that login is refused the loading view enters password-error mode; the method
        // reference serves as the waitFor condition.
        waitFor(load::isPasswordErrorMode);

        load.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the click put ReLoginFragment on top; any other top fragment makes it
        // throw ClassCastException.
        ReLoginFragment reLogin = (ReLoginFragment) host.getCurrentTopFragment();
        ((EditText) reLogin.getView().findViewById(R.id.edit_password_view).findViewById(R.id.edt_common)).setText("Hub12345");
        reLogin.getView().findViewById(R.id.btn_next).findViewById(R.id.bottom_button).performClick();

        final RecyclerView settings = guide.getView().findViewById(R.id.base_setting_recycler_view);
        // Any item in the settings list means the settings loaded after the re-login with the
        // matching password.
        waitFor(() -> settings.getAdapter().getItemCount() > 0);
    }
}
