/*
 * Robolectric tests of MainActivity. Before each test, setUp builds a fresh activity, and tearDown
 * then takes it through pause, stop and destroy, so no test reuses another test's screen. Drawer
 * rows are reached through clickDrawerItem, which lays out the drawer's RecyclerView at a fixed
 * size so its rows exist as children, then matches each row's tag against a string resource id.
 * Most tests click a row or view and read the intent the activity started next through
 * nextStarted; others check the tab selection, the night mode, a stored preference and the
 * back-key flag.
 */
package com.android.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.component.BCTab;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The home screen and its drawer, and the first back press of exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellMainActivityTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // the screen is fully started before each test.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Ending the lifecycle here tears down each test's activity before the next one is built.
        mController.pause().stop().destroy();
    }

    private void clickDrawerItem(int labelRes) {
        RecyclerView list = mActivity.findViewById(R.id.nav_recycler_view);
        // The list has no size of its own in the test, so the RecyclerView creates no row views
        // until it is measured and laid out; 720 by 4000 pixels gives tall room for the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.ll_container);
            // Each row's tag holds its label's string resource id. Integer.valueOf boxes the id so
            // that equals compares it with the boxed tag, and a row with a null tag simply does
            // not match.
            if (Integer.valueOf(labelRes).equals(row.getTag())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no laid-out row carries the tag, and names the missing label in the
        // failure.
        throw new AssertionError("no drawer row " + mActivity.getString(labelRes));
    }

    private Intent nextStarted() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /** The bottom tabs switch from the device list to the Cloud tab. */
    @Test
    public void tabsSwitchToCloud() {
        BCTab tab = mActivity.findViewById(R.id.tab_main);
        assertNotNull(tab);
        // The device tab is the one selected when the home screen starts.
        assertEquals(BCTab.deviceType, tab.getCurrentSelectedType());
        tab.findViewById(R.id.tv_cloud).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BCTab.cloudType, tab.getCurrentSelectedType());
    }

    /** With no account, the account header opens sign-in. */
    @Test
    public void accountHeaderOpensSignIn() {
        mActivity.findViewById(R.id.rl_account_container).performClick();
        assertEquals(LoginAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The dark-mode row flips the night mode. */
    @Test
    public void darkModeRowFlipsNightMode() {
        // The default night mode is static and process-wide, so it is set to a known value before
        // the click and reset afterwards.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        mActivity.findViewById(R.id.ll_dark).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** The store row opens the shop page in WebViewActivity. */
    @Test
    public void storeRowOpensShopPage() {
        clickDrawerItem(R.string.sidebar_page_store_item);
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Only the start of the URL is checked, so any path after the shop host passes.
        assertTrue(intent.getStringExtra(WebViewActivity.WEB_URL_KEY).startsWith("https://store.example/"));
    }

    /** The capture-video row opens the Instagram page. */
    @Test
    public void captureRowOpensInstagram() {
        clickDrawerItem(R.string.capture_video);
        assertEquals("https://www.instagram.com/vendorcamhq",
                nextStarted().getStringExtra(WebViewActivity.WEB_URL_KEY));
    }

    /** The help row opens the support centre. */
    @Test
    public void helpRowOpensSupportCentre() {
        clickDrawerItem(R.string.common_view_help);
        Intent intent = nextStarted();
        assertEquals(SupportCentreActivity.class.getName(), intent.getComponent().getClassName());
        // The help row passes its own label to the support centre as the title extra.
        assertEquals(mActivity.getString(R.string.common_view_help),
                intent.getStringExtra(SupportCentreActivity.TITLE_NAME));
    }

    /** The About row opens AboutActivity. */
    @Test
    public void aboutRowOpensAbout() {
        clickDrawerItem(R.string.sidebar_page_about_item);
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The Settings row opens SettingsActivity and the home screen ends 800 ms later. */
    @Test
    public void settingsRowOpensSettingsAndFinishes() {
        clickDrawerItem(R.string.sidebar_page_settings_item);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Idling 900 ms covers the 800 ms delay before the home screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(mActivity.isFinishing());
    }

    /** Closing the slider advert hides it and remembers the choice. */
    @Test
    public void closingAdvertHidesIt() {
        mActivity.findViewById(R.id.close_add_btn).performClick();
        assertEquals(View.GONE, mActivity.findViewById(R.id.advertise_layout).getVisibility());
        // The choice is read back from the shared preference store through Utility, with false as
        // the default if nothing was stored.
        assertTrue((Boolean) Utility.getShareFileData(mActivity.getApplicationContext(),
                "SHARE_FILE_KEY_SLIDER_IS_CANCELED", false));
    }

    /** The first back on the device list only warns; a second one would exit the app. */
    @Test
    public void firstBackWarnsBeforeExit() {
        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // onKeyUp is called directly; true means the activity consumed the back key.
        assertTrue(mActivity.onKeyUp(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // mBackKeyPressed records the first press, and isFinishing being false shows that this
        // press did not exit.
        assertTrue(mActivity.mBackKeyPressed);
        assertFalse(mActivity.isFinishing());
    }
}
