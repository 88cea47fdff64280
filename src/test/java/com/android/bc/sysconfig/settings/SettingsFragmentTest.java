/*
 * Runs SettingsActivity's SettingsFragment in Robolectric: the toggles, the scrolling list, dark
 * mode and its automatic range, the passcode flow, and the device order and storage pages. setUp
 * and tearDown both clear the local passcode, so each test starts without one and leaves none
 * behind. The helpers find views in whichever fragment CloudTestSupport reports on top, tap with a
 * pause, and rebuild the activity when a theme change recreates it. Tests that change shared
 * preferences, night mode or devices set them back at the end, because these outlive the activity.
 */
package com.android.bc.sysconfig.settings;

import static com.android.bc.account.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.SettingsActivity;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.EditLocalPasswordItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.passwordmanager.LocalPasswordManager;
import com.android.bc.remoteConfig.PickerTestSupport;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/**
 * App settings toggles, dark mode and its timer, the app passcode (set, change,
 * delete), device order and storage pages: SettingsActivity's SettingsFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private ActivityController<SettingsActivity> mController;
    private SettingsActivity mActivity;
    /**
     * The application singleton shared by every test; its settings persist from one test to the
     * next.
     */
    private final GlobalApplication mApp = GlobalApplication.getInstance();

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        // Cleared before the activity is built, so the passcode rows start in the not-set state.
        mApp.getLocalPasswordManager().setLocalPassword("");
        mApp.getLocalPasswordManager().setIsSetLocalPassword(false);
        mController = Robolectric.buildActivity(SettingsActivity.class).setup();
        mActivity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
        mApp.getLocalPasswordManager().setLocalPassword("");
        mApp.getLocalPasswordManager().setIsSetLocalPassword(false);
    }

    /**
     * Looks ids up in the top fragment's view, so the same helper keeps working after navigating
     * to a passcode page.
     */
    private View top(int id) {
        return CloudTestSupport.top(mActivity).getView().findViewById(id);
    }

    private void click(int id) throws InterruptedException {
        Thread.sleep(600); // Utility.isFastClick drops taps closer than its interval
        top(id).performClick();
        // Runs whatever the tap posted to the main thread before the test goes on to check it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a new activity and reassigns mActivity; tests call this after a theme change, once
     * the old activity no longer holds the page.
     */
    private void restart() {
        mController.pause().stop().destroy();
        mController = Robolectric.buildActivity(SettingsActivity.class).setup();
        mActivity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The passcode fields are EditLocalPasswordItem views, so the text is set directly on their
     * inner EditText.
     */
    private void typePass(int id, String text) {
        ((EditLocalPasswordItem) top(id)).getEditText().setText(text);
    }

    /**
     * Taps the navigation bar's right text, which submits the open passcode page.
     */
    private void save() {
        View nav = top(R.id.nav);
        ((BCNavigationBar) nav).getRightTv().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void togglesFlipTheAppSettings() throws Exception {
        // The starting values are recorded first, so a second round of taps can be checked to
        // restore them.
        boolean autoLive = mApp.getAutoLiveSet();
        boolean autoAdd = mApp.getIsDevicesAutoAdd();
        boolean hw = mApp.getIsHardwareDecodeOpen();
        boolean original = mApp.getIsOriginalRatioDisplay();
        int[] toggles = {R.id.settings_auto_live_set, R.id.settings_auto_add_set, R.id.settings_hw_decode_set,
                R.id.settings_stretch_video_set};
        for (int id : toggles) {
            // Taps go straight through performClick here, with no pause between them.
            top(id).performClick();
        }
        assertNotEquals(autoLive, mApp.getAutoLiveSet());
        // The auto-live row's selected state mirrors the stored value.
        assertEquals(mApp.getAutoLiveSet(), top(R.id.settings_auto_live_set).isSelected());
        assertNotEquals(autoAdd, mApp.getIsDevicesAutoAdd());
        assertNotEquals(hw, mApp.getIsHardwareDecodeOpen());
        assertNotEquals(original, mApp.getIsOriginalRatioDisplay());

        // And back: the settings outlive the test.
        for (int id : toggles) {
            // A second tap on each toggle brings back its starting value.
            top(id).performClick();
        }
        assertEquals(autoLive, mApp.getAutoLiveSet());
        assertEquals(autoAdd, mApp.getIsDevicesAutoAdd());
        assertEquals(hw, mApp.getIsHardwareDecodeOpen());
        assertEquals(original, mApp.getIsOriginalRatioDisplay());
    }

    @Test
    public void lastRowScrollsIntoReach() {
        // The page is longer than a phone's screen: its rows, Storage last, are in the scrolling list.
        android.view.ViewParent parent = top(R.id.storage_item).getParent();
        // Walks up from the Storage row until it reaches the scroll container or runs out of
        // parents; a null parent means the row is not inside it.
        while (parent != null && parent != top(R.id.scroll)) {
            parent = parent.getParent();
        }
        assertTrue(parent != null);
    }

    @Test
    public void darkModeAndItsTimer() throws Exception {
        // The starting state is read from the view, so the test works whichever way a previous run
        // left the timer.
        boolean auto = top(R.id.settings_night_mode_timer).isSelected();
        click(R.id.settings_night_mode_timer);
        // The default passed is the old state, so a missing key also fails the check.
        assertEquals(!auto, Utility.getShareFileData(mApp, "IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER", auto));

        // A theme change recreates the screen: on a new one, dark mode by hand.
        restart();
        boolean night = top(R.id.settings_night_mode).isSelected();
        click(R.id.settings_night_mode);
        assertEquals(!night, Utility.getShareFileData(mApp, "KEY_DEFAULT_NIGHT_MODE", night));
        // Night mode, its stored value and the timer flag are reset by hand, because the app
        // settings outlive the test.
        mApp.setNightMode(false);
        Utility.setShareFileData(mApp, "KEY_DEFAULT_NIGHT_MODE", false);
        Utility.setShareFileData(mApp, "IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER", false);
    }

    @Test
    public void autoDarkModeRangeIsChosenInThePickers() throws Exception {
        // The start and end of automatic dark mode, each chosen in the time picker
        Utility.setShareFileData(mApp, "IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER", true);
        restart();
        // The start is one hour before the current hour at minute 15 and the end is two hours
        // after, both wrapping at 24. At 23:xx, start = (23 + 23) % 24 = 22 and end = (23 + 2) %
        // 24 = 1, so the range crosses midnight and still contains the present time.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int start = (hour + 23) % 24;
        int end = (hour + 2) % 24;
        click(R.id.settings_night_mode_start);
        PickerTestSupport.pickTime(mActivity, start, 15);
        mActivity = mController.get();   // a theme change recreates the screen
        click(R.id.settings_night_mode_end);
        PickerTestSupport.pickTime(mActivity, end, 0);
        mActivity = mController.get();

        // Times are stored as hour * 100 + minute: in the example, 22:15 is stored as 2215 and
        // 01:00 as 100.
        assertEquals(start * 100 + 15, Utility.getShareFileData(mApp, "THEME_NIGHT_MODE_AUTO_TRIGGER_START", 0));
        assertEquals(end * 100, Utility.getShareFileData(mApp, "THEME_NIGHT_MODE_AUTO_TRIGGER_END", 0));
        // The present time lies inside the chosen range, so the app reports the range as active
        // and the default mode becomes night.
        assertTrue(mApp.isNightModeIfInRange());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        restart();
        // After a rebuild the start row shows the stored time with a two-digit hour, 22:15 in the
        // example.
        assertEquals(String.format(Locale.US, "%02d:15", start),
                ((TextView) top(R.id.settings_night_mode_start).findViewById(R.id.tv_end)).getText().toString());
        // Turns the timer off, stores a 2200 to 600 range and turns night mode off, since these
        // values outlive the test.
        Utility.setShareFileData(mApp, "IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER", false);
        Utility.setShareFileData(mApp, "THEME_NIGHT_MODE_AUTO_TRIGGER_START", 2200);
        Utility.setShareFileData(mApp, "THEME_NIGHT_MODE_AUTO_TRIGGER_END", 600);
        mApp.setNightMode(false);
    }

    @Test
    public void passcodeSetChangeAndDelete() throws Exception {
        LocalPasswordManager passwords = mApp.getLocalPasswordManager();
        click(R.id.settings_local_password_set);
        await(() -> CloudTestSupport.top(mActivity) instanceof LocalPasswordSetFragment);
        // The confirmation is mismatched on purpose first: the tip shows and no passcode gets set.
        typePass(R.id.edt_password, "1234");
        typePass(R.id.edt_password_confirm, "1243");
        save();
        assertEquals(View.VISIBLE, top(R.id.container_tip).getVisibility());
        assertFalse(passwords.getIsSetPassword());
        // Only the confirmation is retyped; the first field still holds 1234.
        typePass(R.id.edt_password_confirm, "1234");
        save();
        await(() -> CloudTestSupport.top(mActivity) instanceof SettingsFragment);
        assertTrue(passwords.getIsSetPassword());
        // The manager stores the MD5 of the passcode, not the digits themselves.
        assertEquals(Utility.getMD5("1234"), passwords.getLocalPassword());

        // Changing the passcode takes the current one and the new one twice.
        click(R.id.settings_local_password_modify);
        await(() -> CloudTestSupport.top(mActivity) instanceof LocalPasswordModifyFragment);
        typePass(R.id.edt_password, "1234");
        typePass(R.id.edt_new_password, "98765");
        typePass(R.id.edt_new_password_confirm, "98765");
        save();
        await(() -> CloudTestSupport.top(mActivity) instanceof SettingsFragment);
        assertEquals(Utility.getMD5("98765"), passwords.getLocalPassword());

        // With a passcode set, the same row now opens the delete page instead of the set page.
        click(R.id.settings_local_password_set);
        await(() -> CloudTestSupport.top(mActivity) instanceof LocalPasswordDeleteFragment);
        // A passcode that is no longer current is refused, so the flag stays set.
        typePass(R.id.edt_password, "1234");
        save();
        assertTrue(passwords.getIsSetPassword());
        typePass(R.id.edt_password, "98765");
        save();
        await(() -> CloudTestSupport.top(mActivity) instanceof SettingsFragment);
        assertFalse(passwords.getIsSetPassword());
    }

    @Test
    public void deviceOrderAndStoragePagesOpen() throws Exception {
        click(R.id.reorder_item);
        await(() -> CloudTestSupport.top(mActivity) instanceof ReorderDevicesFragment);
        mActivity.onBackPressed();
        await(() -> CloudTestSupport.top(mActivity) instanceof SettingsFragment);
        click(R.id.storage_item);
        await(() -> CloudTestSupport.top(mActivity) instanceof StorageFragment);
    }

    /** A device dragged onto the blank row below the list stays where it was. */
    @Test
    public void deviceDraggedOntoTheBlankRowStaysInPlace() throws Exception {
        // openCamera adds one device, which finally removes so later tests see no device.
        Device camera = RemoteTestSupport.openCamera();
        try {
            click(R.id.reorder_item);
            await(() -> CloudTestSupport.top(mActivity) instanceof ReorderDevicesFragment);
            RecyclerView list = (RecyclerView) top(R.id.rcy);
            // Child 0 is the camera's row and child 1 is the blank row below it.
            View row = list.getChildAt(0), blank = list.getChildAt(1);
            // The drag starts at the centre of the row, and its target is the last pixel inside
            // the blank row.
            float x = row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
            float to = blank.getY() + blank.getHeight() - 1;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)); // a long press picks the row up
            // Ten moves, each a tenth of the distance, with 20 ms of looper time between them so
            // the drag follows a gradual path; for y 50 and target 199, the first move goes to
            // 64.9.
            for (int i = 1; i <= 10; i++) {
                // Every event of the gesture reuses t as its down time.
                list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
            shadowOf(Looper.getMainLooper()).idle();
            // The camera is still first in the device list after the drop.
            assertEquals(camera, DeviceManager.getInstance().getDeviceList().get(0));
        } finally {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(camera.getDeviceId());
        }
    }
}
