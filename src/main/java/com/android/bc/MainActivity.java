/*
 * Hosts the device list screen: a DrawerLayout whose side menu is built by a
 * BCNavigationController, and a MainFragment in main_config_container that further screens are
 * pushed onto. onCreate finds views, registers a home-key receiver, adds the MainFragment and
 * subscribes to slider advertise updates, and onDestroy removes the receiver and callbacks.
 * Results from other activities are routed in onActivityResult to reopen the drawer, open the
 * device add or camera config screens, or start the player. The back key closes the drawer first
 * and then needs two presses within two seconds to exit.
 */
package com.android.bc;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.android.bc.album.AlbumFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.deviceconfig.ConfigCameraFragment;
import com.android.bc.deviceconfig.DeviceAddFragment;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.BaseStateChangeCallback;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.navigation.BCNavigationController;
import com.android.bc.player.BCPlayerFragment;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity{

    private static final String TAG = "MainActivity";

    /**
     * 0x64 is 100, 0x65 is 101 and 0x66 is 102; of these request and result codes, only
     * FROM_DEVICE_LIST_FRAGMENT is checked in this class.
     */
    public static final int DEFAULT_ACTIVITY_REQUEST_CODE = 0x01;

    public static final int FROM_DEVICE_LIST_FRAGMENT = 0x64;

    public static final int GO_TO_SEE_PUSH_RESULT_CODE = 0x65;

    public static final int FROM_PLAYER_ACTIVITY = 0x66;

    /**
     * One-shot request read in onCreate: when it is true, the drawer opens right after creation
     * and the flag is reset to false.
     */
    public static boolean pendingShowDrawer = false;

    /**
     * Set to true on every onCreate and never reset in this class.
     */
    public static boolean launched = false;

    public static final String MSG_KEY_OLD_TOKEN = "MSG_KEY_OLD_TOKEN";
    public static final String MSG_KEY_NEW_TOKEN = "MSG_KEY_NEW_TOKEN";

    /** Listeners list to notify if need to go to alarm  live view fragment  **/
    private List<GoToAlarmLiveListener> mGoToAlarmLiveListenerList;

    private DrawerLayout mDrawerLayout;

    /**
     * Builds the side menu; loadData runs at startup and again each time slider advertise data
     * arrives.
     */
    private BCNavigationController mNavigation;

    // The fragments.
    private MainFragment mMainFragment;

    /**
     * this flag is for {@link #onConfigurationChanged(Configuration)}
     */
    private boolean mIsNeedToConfigurationChanged = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launched = true;

        setContentView(R.layout.main_activity);

        // initialize the UI.
        findViews();
        initFragments();
        setListener();

        ImmersiveEffectUtil.adjustNightMode(getWindow());
        // Recorded so that onStart can detect a day/night switch that happened after creation.
        mNightModeOnCreate = Utility.getIsNightMode();
        if (pendingShowDrawer) {
            pendingShowDrawer = false;
            showDrawerLayout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String gotoFragment = "";
        Bundle b = null;
        if (data != null) {
            b = data.getExtras();
            if (b != null) {
                gotoFragment = b.getString("TO_FRAGMENT");
            }
        }

        // Returning from the login, cloud or account screens reopens the drawer.
        if (requestCode == BCNavigationController.REQUEST_CODE_LOGIN
                || requestCode == BCNavigationController.REQUEST_CODE_CLOUD
                || requestCode == BCNavigationController.REQUEST_CODE_ACCOUNT) {
            showDrawerLayout();

        } else if (BCNavigationController.REQUEST_CODE_LOGIN_CLOUD == requestCode) {

            // After a cloud login, the drawer reopens only when the result is not LOG_IN_SUCCESS
            // (1001 + 7 = 1008).
            if (resultCode != LOG_IN_SUCCESS) {
                showDrawerLayout();
            }
        } else if (requestCode == FROM_DEVICE_LIST_FRAGMENT) {
            // TO_FRAGMENT may be absent, which leaves gotoFragment null.
            if (gotoFragment != null) {
                if (gotoFragment.equals(DeviceAddFragment.class.getName())) {

                    // A new blank Device is set as the edit target before the add screen opens, so
                    // the add flow works on a fresh object.
                    Device device = new Device();
                    GlobalAppManager.getInstance().setEditDevice(device);
                    mMainFragment.gotoDeviceAddFragment();

                } else if (gotoFragment.equals(ConfigCameraFragment.class.getName())) {
                    ConfigCameraFragment f = new ConfigCameraFragment();
                    Bundle b2 = new Bundle();
                    b2.putBoolean("IS_FROM_CAPTURE_ACTIVITY_KEY", true);
                    f.setArguments(b2);
                    mMainFragment.goToSubFragment(f);

                }
            }
        } else if (BCPlayerFragment.class.getName().equals(gotoFragment)) {
            // Reached for any other request code. gotoFragment can only equal the player class
            // name when extras existed, so b is non-null here. The player is started only if the
            // extra really holds a Device.
            Object obj = b.get(Device.class.getName());
            if (obj instanceof Device) {
                Device device = (Device) b.get(Device.class.getName());
                gotoPlayerActivity(device);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in findViews and the callbacks kept by the shared UIHandler are
        // released here, before super.onDestroy.
        unregisterReceiver(mHomeKeyReceiver);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_GET_AP_MODE_INFO);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE);
        UIHandler.getInstance().removeCallbackToAll(mRequestSliderAdvertiseListener);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fullscreen follows orientation only while this flag is set: landscape hides the status
        // bar and portrait forces it visible. goToAlbumFragment turns the flag off, and
        // setIsNeedToConfigurationChanged can turn it back on.
        if (mIsNeedToConfigurationChanged) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // Land
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else { // Port
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }
    /**
     * Receives ACTION_CLOSE_SYSTEM_DIALOGS broadcasts and checks whether their reason extra is
     * homekey.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);

                if (reason != null && reason.equals(SYSTEM_HOME_KEY)) {
                }
            }
        }
    }

    /**
     * Does not call super, so no instance state is saved.
     *
     * @param outState The Bundle of retains all down the life span.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Besides looking up views, creates the listener list and handler and registers the home-key
     * receiver that onDestroy unregisters.
     */
    protected void findViews() {
        mGoToAlarmLiveListenerList = new ArrayList<>();

        mUIHandler = new Handler();
        mContainer = findViewById(R.id.main_config_container);

        mHomeKeyReceiver = new HomeKeyEventBroadCastReceiver();
        registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new MyDrawerListener());
        // The navigation controller gets the drawer and loads its data immediately.
        mNavigation = new BCNavigationController(this, mDrawerLayout);
        mNavigation.loadData();
    }

    private class MyDrawerListener implements DrawerLayout.DrawerListener{

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Moves the content by the drawer's visible width. For example, a 300 px drawer at
            // slideOffset 0.5 shifts the container 150 px.
            float offset = drawerView.getWidth()*slideOffset;
            mContainer.setTranslationX(offset);

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            reportEvent("DeviceList", "whenDrawerOpened");
            if (mMainFragment != null) {
                mMainFragment.onDrawerOpen();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // After closing, requests a fresh layout of the whole window and returns the content
            // to its resting position.
            getWindow().getDecorView().requestLayout();
            mContainer.setTranslationX(0);

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    }

    @Override
    protected void onStart() {
        // If night mode differs from the value captured in onCreate, the activity is recreated
        // with a day/night change animation. The rest of onStart still runs for this instance.
        boolean nightMode = Utility.getIsNightMode();
        if (mNightModeOnCreate != nightMode) {
            getWindow().setWindowAnimations(R.style.DayNightChangeAnimationStyle);
            recreate();
        }
        mNavigation.onStart();
        super.onStart();
    }

    protected void initFragments() {
        // Only the framework fragment manager is null-checked, but the MainFragment is added
        // through the support manager; each onCreate creates a new MainFragment.
        android.app.FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // create the MainFragment for first start.
            mMainFragment = new MainFragment();
            BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.main_config_container, mMainFragment);
        }
    }

    /**
     * Exactly one flag is passed: fromConfigWifi when needAddWhenFail is true, otherwise
     * REMOVE_DEVICE_WHEN_FAIL.
     */
    public void showReloginAfterAdd(boolean needAddWhenFail) {
        ReLoginFragment f = new ReLoginFragment();
        if (needAddWhenFail) {
            Bundle b = new Bundle();
            b.putBoolean("fromConfigWifi", true);
            f.setArguments(b);
        } else {
            Bundle b = new Bundle();
            b.putBoolean("REMOVE_DEVICE_WHEN_FAIL", true);
            f.setArguments(b);
        }

        mMainFragment.goToSubFragment(f);
    }

    public void gotoSettingsActivity() {
        // Settings opens with no transition animation, and the delayed finish posted below keeps
        // this activity alive for another 800 ms.
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish this activity after a short delay
        UIHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 800);
    }


    public void gotoAboutActivity() {
        Intent intent = new Intent(this, com.android.bc.AboutActivity.class);
        startActivity(intent);
    }

    public void showDrawerLayout() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    public void closeDrawerLayout() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Always returns true, so the press counts as handled. For example, a press at 0 s shows the
     * exit toast and one at 1.5 s exits the app. A press at 2.5 s only shows the toast again,
     * because the timer cleared the flag at 2 s.
     */
    @Override
    protected boolean onBottomPageBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            if (!mBackKeyPressed) {
                // it is the first time key back pressed
                BCToast.showToast(this, R.string.exit_dialog_tip);
                mBackKeyPressed = true;
                // after 2 sec, change back key pressed state
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        mBackKeyPressed = false;
                        return;
                    }
                }, 2000);

            } else {
                GlobalApplication.getInstance().exit();
            }
        }
        return true;
    }

    public void enableOpenDrawerGesture() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED blocks swipe opening and also closes the drawer if it is open;
     * enableOpenDrawerGesture undoes it.
     */
    public void disableOpenDrawerGesture() {
        boolean opened = mDrawerLayout.isDrawerOpen(Gravity.START);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setIsNeedToConfigurationChanged(boolean mIsNeedToConfigurationChanged) {
        this.mIsNeedToConfigurationChanged = mIsNeedToConfigurationChanged;
    }

    public void goToAlbumFragment() {
        reportEvent("LocalSettings", "sidebarAlbum");
        // Orientation-driven fullscreen stays off after the album opens until
        // setIsNeedToConfigurationChanged(true) is called.
        mIsNeedToConfigurationChanged = false;
        mMainFragment.goToSubFragment(new AlbumFragment());
    }

    /**
     * MainActivity set listener
     */
    private void setListener() {
        // Reloads the side menu each time SLIDER_ADVERTISE_GET_SUCCESS fires. If mNavigation is
        // null, it logs an error and returns early.
        mRequestSliderAdvertiseListener = new BaseStateChangeCallback() {
            @Override
            public void onStateChange(Object callbackObj) {
                if (mNavigation == null) {
                    Log.e(this.getClass().getName(), "(onStateChange) --- mNavigation is null");
                    return;
                }
                Log.d(this.getClass().getName(), "fortest (onStateChange) --- mRequestSliderAdvertiseListener");
                mNavigation.loadData();
            }
        };
        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.SLIDER_ADVERTISE_GET_SUCCESS, mRequestSliderAdvertiseListener);
    }

    private Handler mUIHandler;
    /**
     * The fragment container, moved sideways while the drawer slides.
     */
    private View mContainer;
    private HomeKeyEventBroadCastReceiver mHomeKeyReceiver;

    /**
     * Compared with the result code of a cloud login request.
     */
    public static final int LOG_IN_SUCCESS = 1001 + 7;

    private boolean mIsUpdateAlreadyChecked = false;
    private boolean mNightModeOnCreate;

    /**
     * Kept in a field so that onDestroy can remove the same callback object from UIHandler.
     */
    private BaseStateChangeCallback mRequestSliderAdvertiseListener;


}
