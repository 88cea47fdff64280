/*
 * Robolectric tests of the scene editor reached from MainActivity's scene header. Cameras are
 * opened through DeviceManager and GlobalAppManager before the activity starts. Clicks on the
 * header open EditModeFragment, which find locates by searching the fragment managers depth first.
 * Results are read back from the ModeInfoList kept in shared preferences. Device lists, the stored
 * scene list and every bc.sdk.device.* system property are process-wide, so setUp and tearDown
 * reset them. After each click, idle advances the main looper 600 ms so posted and delayed work
 * runs.
 */
package com.android.bc.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * A scene is created, edited and deleted from the scene header of the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class EditModeFragmentTest {

    /**
     * Kept so tearDown can pause, stop and destroy the activity; it stays null until startList
     * runs.
     */
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        clearDevices();
        // Saving an empty ModeInfoList overwrites whatever scenes an earlier test stored, so the
        // header starts with none.
        new ModeInfoList().saveObjectToSp();
        // Clears every property starting with bc.sdk.device., such as the per-UID abilities;
        // without this, one test's value would persist, because openCamera only sets abilities
        // that are absent.
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("bc.sdk.device."))
                .forEach(System::clearProperty);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        clearDevices();
        // Empties the stored scene list again after the activity is destroyed.
        new ModeInfoList().saveObjectToSp();
    }

    private static void clearDevices() {
        // Iterates over a copy because each removal changes the list; this pass removes each
        // device from both the database and GlobalAppManager.
        for (Device device : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
        }
        // A second pass removes devices that are only in DeviceManager, which the first pass does
        // not see.
        for (Device device : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(device.getDeviceId());
        }
    }

    /** A camera opened (logged in) through the SDK stand-in, as the scene pages need. */
    private static Device openCamera(String uid) {
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName("Garden");
        device.setUserName("admin");
        device.setPassword("");
        // the camera reports push on/off after the login
        if (System.getProperty("bc.sdk.device.abilities." + uid) == null) {
            // Only a default: twoCameraSceneIsSavedAndApplied sets recSchedule for its UIDs first,
            // and that value is kept.
            System.setProperty("bc.sdk.device.abilities." + uid, "devicePushEnable");
        }
        // Order used: registered with the SDK, then added to the database and the app's device
        // list, and only then opened.
        DeviceManager.getInstance().addDeviceToSdk(device);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        device.openDevice();
        // Polls until the device reports ability data after login, so the editor's rows are built
        // with it.
        RemoteTestSupport.waitFor(device::isHasAbilityData);
        return device;
    }

    private static void idle() {
        // Runs queued main-looper tasks and any delayed ones due within 600 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private MainActivity startList() {
        // setup() drives the activity through create, start and resume; visible() attaches its
        // window so views can be clicked and laid out.
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        return activity;
    }

    /**
     * Depth first: returns the first fragment of the given type, looking into child managers only
     * of added fragments, and null when none matches.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Skipping children of fragments that are not added avoids asking a detached fragment
            // for its child manager.
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static void save(EditModeFragment page) {
        // The confirm button saves; idle lets the save and the return to the list finish before
        // the stored scenes are read.
        page.getView().findViewById(R.id.confirm_text_button).performClick();
        idle();
    }

    /** Create: name, icon and a camera's push action are chosen; save stores the scene. */
    @Test
    public void createdSceneIsSaved() {
        openCamera("95270000SCENEC01");
        MainActivity activity = startList();
        // With no stored scene, the header's describe card opens the create page.
        activity.findViewById(R.id.mode_describe_layout).performClick();
        idle();
        EditModeFragment page = find(activity.getSupportFragmentManager(), EditModeFragment.class);
        assertNotNull("the create page did not open", page);
        View root = page.getView();
        ((EditText) root.findViewById(R.id.mode_name_tv)).setText("Away");
        // the icons open from the current icon's card and close once one is picked
        assertEquals(View.GONE, root.findViewById(R.id.select_mode_icon_layout).getVisibility());
        root.findViewById(R.id.select_mode_icon_button_layout).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.select_mode_icon_layout).getVisibility());
        root.findViewById(R.id.mode_pet_image).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.select_mode_icon_layout).getVisibility());
        RecyclerView channels = root.findViewById(R.id.edit_mode_recyclerView);
        // The list is measured and laid out at 720 x 2000 so the adapter binds rows; without it,
        // getChildAt(0) returns null.
        channels.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 720, 2000);
        View row = channels.getChildAt(0);
        // choosing the camera turns its push action on, a tap on push turns it to "off"
        row.findViewById(R.id.select_channel_button).performClick();
        row.findViewById(R.id.edit_mode_action1).performClick();
        save(page);

        ArrayList<ModeInfo> saved = ModeInfoList.getModeInfoListFromSp().getModeInfoList();
        assertEquals(1, saved.size());
        assertEquals("Away", saved.get(0).getModeName());
        // Picking mode_pet_image is expected to store icon index 7.
        assertEquals(7, saved.get(0).getImageResIndex());
        assertEquals(1, saved.get(0).getChannelModeInfoList().size());
        // Selecting the camera sets push on, then the tap on action1 flips it, so the stored push
        // state is ACTION_OFF.
        assertEquals(ChannelModeInfo.ACTION_OFF, saved.get(0).getChannelModeInfoList().get(0).getPushState());
    }

    /** The first visit shows the scene tips; their three Next buttons take the user through and away. */
    @Test
    public void firstVisitTipsPassOnNext() {
        // No camera is opened here; the tips appear on the first visit.
        MainActivity activity = startList();
        activity.findViewById(R.id.mode_describe_layout).performClick();
        idle();
        View tips = activity.findViewById(R.id.mode_tips_layout);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // the intro's card comes once the tips are laid out, and stays away after its Next
        RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.bottom_card_layout).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.next_step_button).performClick();
        idle();
        // The intro's Next hides the animation and leaves the step-one tip.
        assertEquals(View.GONE, activity.findViewById(R.id.mode_tips_animation_view).getVisibility());
        activity.findViewById(R.id.mode_tips_step_one_button).performClick();
        idle();
        // Step one's button moves the overlay to step two.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mode_tips_step_two_layout).getVisibility());
        // the select tip (the overlay's last child) is as wide as its text, not a column of letters
        View tip = ((android.view.ViewGroup) tips).getChildAt(3);
        TextView select = tip.findViewById(R.id.select_state_text_view);
        // Waits until the tip has text, a measured width and no pending layout, so the widths
        // compared below are final.
        RemoteTestSupport.waitFor(() -> select.length() > 0 && tip.getWidth() > 0 && !tip.isLayoutRequested());
        // The select text must be at least as wide as its one-line text plus padding; a tip
        // squeezed to a column of letters fails this.
        assertTrue(select.getWidth() >= select.getPaint().measureText(select.getText().toString())
                + select.getTotalPaddingLeft() + select.getTotalPaddingRight());
        activity.findViewById(R.id.mode_tips_step_two_button).performClick();
        idle();
        // Step two's button is the last Next and hides the whole tips overlay.
        assertEquals(View.GONE, tips.getVisibility());
    }

    /** A scene of two cameras is saved from the editor's list of both, and a tap applies it to both. */
    @Test
    public void twoCameraSceneIsSavedAndApplied() {
        // Set before openCamera, so these two UIDs report recSchedule instead of the default
        // devicePushEnable.
        System.setProperty("bc.sdk.device.abilities.95270000SCENE201", "recSchedule");
        System.setProperty("bc.sdk.device.abilities.95270000SCENE202", "recSchedule");
        openCamera("95270000SCENE201");
        openCamera("95270000SCENE202");
        MainActivity activity = startList();
        activity.findViewById(R.id.mode_describe_layout).performClick();
        idle();
        EditModeFragment page = find(activity.getSupportFragmentManager(), EditModeFragment.class);
        ((EditText) page.getView().findViewById(R.id.mode_name_tv)).setText("Away");
        RecyclerView channels = page.getView().findViewById(R.id.edit_mode_recyclerView);
        // both rows have room on the page
        assertEquals(2, channels.getChildCount());
        // Each row is selected, so the saved scene holds one channel entry per camera.
        channels.getChildAt(0).findViewById(R.id.select_channel_button).performClick();
        channels.getChildAt(1).findViewById(R.id.select_channel_button).performClick();
        save(page);
        assertEquals(2, ModeInfoList.getModeInfoListFromSp().getModeInfoList().get(0).getChannelModeInfoList().size());

        // A tap on the scene in the header applies it; the result text and list are filled once
        // both cameras have answered, hence the wait.
        activity.findViewById(R.id.mode_recycler_view_layout_layout).performClick();
        TextView result = activity.findViewById(R.id.mode_guide_detail_textView);
        RemoteTestSupport.waitFor(() -> result.getText().toString().equals("Scene \"Away\" applied."));
        assertEquals("Scene \"Away\" applied.", result.getText().toString());
        // One result row per camera in the scene.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.mode_guide_detail_recyclerView)).getAdapter().getItemCount());
    }

    /** With no camera the page says so; a name typed and kept on back is saved. */
    @Test
    public void sceneNamedWithoutCamerasIsSavedOnBack() {
        MainActivity activity = startList();
        activity.findViewById(R.id.mode_describe_layout).performClick();
        idle();
        EditModeFragment page = find(activity.getSupportFragmentManager(), EditModeFragment.class);
        // No camera is opened in this test, so the editor shows its no-device notice instead of a
        // channel list.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.no_device_tips_layout).getVisibility());
        ((EditText) page.getView().findViewById(R.id.mode_name_tv)).setText("Night");
        // Back with a typed name opens a dialog; its sure button saves the scene rather than
        // discarding it.
        page.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
        idle();
        assertEquals("Night", ModeInfoList.getModeInfoListFromSp().getModeInfoList().get(0).getModeName());
    }

    /**
     * Writes one scene named as given, with icon index 3, straight to shared preferences before
     * the activity reads it.
     */
    private static ModeInfoList storedScene(String name) {
        ModeInfoList list = new ModeInfoList();
        ModeInfo mode = ModeInfo.getCreateModeInfo();
        mode.setModeName(name);
        mode.setImageResIndex(3);
        list.getModeInfoList().add(mode);
        list.saveObjectToSp();
        return list;
    }

    /** The long-press menu of the first scene in the device list's header. */
    private static View sceneMenu(MainActivity activity) {
        // Laid out at 720 x 200 so the first scene's row exists; the long press opens a popup, and
        // its content view is the menu returned.
        RecyclerView modes = activity.findViewById(R.id.mode_recycler_view);
        modes.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        modes.layout(0, 0, 720, 200);
        modes.getChildAt(0).findViewById(R.id.mode_recycler_view_layout_layout).performLongClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Edit from the list's long-press menu: a new name is saved in place. */
    @Test
    public void editedSceneKeepsNewName() {
        openCamera("95270000SCENEE01");
        storedScene("Home");
        MainActivity activity = startList();
        sceneMenu(activity).findViewById(R.id.mode_edit_layout).performClick();
        idle();
        EditModeFragment page = find(activity.getSupportFragmentManager(), EditModeFragment.class);
        assertNotNull("the edit page did not open", page);
        ((TextView) page.getView().findViewById(R.id.mode_name_tv)).setText("Night");
        save(page);
        // no camera chosen: the notice's skip saves anyway
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        idle();

        ArrayList<ModeInfo> saved = ModeInfoList.getModeInfoListFromSp().getModeInfoList();
        assertEquals(1, saved.size());
        assertEquals("Night", saved.get(0).getModeName());
        // The edit changed only the name, so storedScene's icon index 3 is kept.
        assertEquals(3, saved.get(0).getImageResIndex());
    }

    /** Delete from the long-press menu, once confirmed, removes the scene. */
    @Test
    public void deletedSceneIsRemoved() {
        openCamera("95270000SCENED01");
        storedScene("Home");
        MainActivity activity = startList();
        // Delete first asks for confirmation; the sure button below performs it.
        sceneMenu(activity).findViewById(R.id.mode_delete_layout).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
        idle();
        assertEquals(0, ModeInfoList.getModeInfoListFromSp().getModeInfoList().size());
        // With no scene left, the header shows the describe card again, the same entry used to
        // create a scene.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mode_describe_layout).getVisibility());
    }
}
