/*
 * Runs the app's main page: a navigation bar above a tab bar that swaps child pages (the device
 * list, a cloud page and a base guide page) inside the fr_contain container. onViewCreated creates
 * or recovers the device list as the first child and wires tab selections to changeFragment.
 * changeFragment hides whatever mCurrentFragment names and adds or shows the target.
 * onActivityCreated then builds the navigation bar and stores mNavigationBar and mMainLayout,
 * which the delayed tip runnables use when they place a one-time tip bubble under the bar.
 * onDrawerOpen removes that bubble and records in shared preferences that the tip was seen.
 */
package com.android.bc.deviceconfig;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.account.AccountManager;
import com.android.bc.account.view.BaseGuideFragment;
import com.android.bc.account.view.CloudFragment;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.album.AlbumUtil;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCTab;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.navigation.BCNavigationController;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;

import java.util.List;

/**
 * Implements the back-to-device-list listener so the activity can unwind this page's stack of
 * sub-pages to the bottom one.
 */
public class MainFragment extends BCFragment
        implements BaseActivity.OnBackToDeviceListPageListener {
    private static final String TAG = "MainFragment";
    private static final int REQUEST_CODE_LOGIN_CLOUD = 111;
    /**
     * Values held in mTipsType so onDrawerOpen knows which preference to clear; the default 0
     * matches neither, so no flag is written.
     */
    private static final int PRODUCT_REGISTRATION_TYPE = 1;
    private static final int ALBUM_TYPE = 2;

    private BCTab tab;
    /**
     * The child page currently shown; changeFragment hides it on the next switch and then points
     * it at the new target.
     */
    private BCFragment mCurrentFragment;
    private DeviceListFragment deviceListFragment;
    private BaseGuideFragment mBaseFragment;
    private CloudFragment cloudGuideFragment;
    private BCNavigationBar mNavigationBar;
    /**
     * One bubble view shared by the product-registration and album tips; null before a tip is
     * inflated and after onDrawerOpen removes it.
     */
    private View mProductRegPopUpView;
    private RelativeLayout mMainLayout;
    private int mTipsType;
    /**
     * Static so the value outlives this instance while the login activity is in front; set when
     * the login button is pressed and cleared by the next onFragmentVisible.
     */
    public static boolean mWentLogin = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_frangment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initNav reads getView(), which exists by this point because onViewCreated has already
        // run.
        initNav();
        // Paired with the removal in onDestroy, so the activity only calls back while this
        // fragment exists.
        BaseActivity.addOnBackToDeviceListPageListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The device list is always the first child and starts as mCurrentFragment. changeFragment
        // hides mCurrentFragment, so that field must be set before any tab switch.
        // The child fragment manager may already hold a restored device list; reuse it if so.
        deviceListFragment = null;
        List<Fragment> children = getChildFragmentManager().getFragments();
        if (children != null) {
            for (Fragment child : children) {
                if (child instanceof DeviceListFragment) {
                    deviceListFragment = (DeviceListFragment) child;
                }
            }
        }
        if (deviceListFragment == null) {
            deviceListFragment = new DeviceListFragment();
            addFragmentToContainer(getChildFragmentManager(), R.id.fr_contain, deviceListFragment);
        }
        mCurrentFragment = deviceListFragment;
        tab = view.findViewById(R.id.tab_main);
        // When the cloud feature is off for the current region, the cloud tab is hidden and no
        // switch listener is installed here.
        if (!BCNavigationController.showCloudNoLimitContry()) {
            tab.hideCloud();
        } else {
            tab.setListener(new BCTab.SelectSwitchListener() {
                @Override
                public void onSwitch(int type) {
                    switch (type) {
                        case BCTab.deviceType:
                            goDeviceListFragment();
                            break;
                        case BCTab.cloudType:
                            goCloudFragment();
                            break;
                        case BCTab.baseType:
                            goBaseFragment();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // Only starts the checks; any tip appears later, after a background thread and a 500 ms
        // delayed post.
        showAlbumTips();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity.removeOnBackToDeviceListPageListener(this);
    }

    /**
     * Shows the product-registration tip only while its preference flag is still unset (read with
     * a default of true) and the push adapter has the FCM type tested here. The global device list
     * must also contain a device with ability data. The loop breaks at the first such device, so
     * only one delayed post is queued. Any exception thrown here is caught and ignored, and the
     * tip is simply skipped.
     */
    private void showProductRegTips() {
        if (AppClient.getIsReolinkClient()) {
            try {
                SharedPreferences sharedPreferences = Utility.getBCSharedPreferences(GlobalApplication.getInstance().
                        getApplicationContext());
                boolean isNeedToShowProductRegTips = sharedPreferences.getBoolean("SHARE_IS_SHOW_PRODUCT_REGISTRATION",
                        true);
                if (isNeedToShowProductRegTips && PushManager.getPushAdapter().getType().equals("reo_fcm")) {
                    List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
                    for (int i = 0; i < deviceList.size(); i++) {
                        Device device = deviceList.get(i);
                        if (device.isHasAbilityData()) {

                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The 500 ms delay can outlast the fragment's attachment, and
                                    // inflating needs a context, so the post does nothing in that
                                    // case.
                                    if (getContext() == null) {
                                        Log.e(this.getClass().getName(), "(run inflate) --- getContext() is null");
                                        return;
                                    }
                                    mProductRegPopUpView = View.inflate(getContext(), R.layout.product_reg_pop_up, null);
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                                            (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.BELOW,mNavigationBar.getId());
                                    params.setMargins(Utility.dip2px(10),0,0,0);
                                    mMainLayout.addView(mProductRegPopUpView, params);

                                    // Tells onDrawerOpen to turn off the registration flag when
                                    // the bubble is dismissed.
                                    mTipsType = PRODUCT_REGISTRATION_TYPE;
                                }
                            }, 500);

                            break;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void showAlbumTips() {
        try {
            SharedPreferences sharedPreferences = Utility.getBCSharedPreferences(GlobalApplication.getInstance().
                    getApplicationContext());
            boolean isNeedToShowProductRegTips = sharedPreferences.getBoolean("SHARE_IS_SHOW_PRODUCT_REGISTRATION",
                    true);
            boolean isNeedToShowAlbumTips = sharedPreferences.getBoolean("SHARE_IS_SHOW_ALBUM_TIPS",
                    true);
            if (!PushManager.getPushAdapter().getType().equals("reo_fcm")) {
                isNeedToShowProductRegTips = false;
            }
            if (!isNeedToShowProductRegTips && isNeedToShowAlbumTips) {
                // The SD-card and media checks run off the UI thread; only the view work is posted
                // back through mUIHandler.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // No SD card, or no saved image or video, means the tip has nothing to
                        // point to, so the thread ends without posting.
                        if (!GlobalApplication.getInstance().getIsHaveSdCard(getContext())
                                || !AlbumUtil.checkIsHaveImageOrVideo(getContext())) {
                            return;
                        } else {
                            List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
                            for (int i = 0; i < deviceList.size(); i++) {
                                Device device = deviceList.get(i);
                                // Requires at least one device with ability data; break keeps it
                                // to a single delayed post.
                                if (device.isHasAbilityData()) {

                                    mUIHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getContext() == null) {
                                                Log.e(this.getClass().getName(), "(run inflate) --- getContext() is null");
                                                return;
                                            }
                                            // Reuses the bubble if it was already inflated and
                                            // replaces its text with the album description.
                                            if (mProductRegPopUpView == null) {
                                                mProductRegPopUpView = View.inflate(getContext(), R.layout.product_reg_pop_up, null);
                                            }
                                            TextView pop_up_tips = mProductRegPopUpView.findViewById(R.id.tips_tv);
                                            pop_up_tips.setText(R.string.my_album_describe);
                                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                                                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            params.addRule(RelativeLayout.BELOW, mNavigationBar.getId());
                                            params.setMargins(Utility.dip2px(10), 0, 0, 0);
                                            mMainLayout.addView(mProductRegPopUpView, params);

                                            // Tells onDrawerOpen to turn off the album flag when
                                            // the bubble is dismissed.
                                            mTipsType = ALBUM_TYPE;
                                        }
                                    }, 500);
                                    break;
                                }
                            }
                        }
                    }
                });
                thread.start();
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing this fragment does not change its children's own hidden state, so the
        // event is passed on to the page of the selected tab. This relies on tab having been set
        // in onViewCreated.
        if (tab.getCurrentSelectedType() == BCTab.cloudType) {
            if (null != cloudGuideFragment) {
                cloudGuideFragment.onHiddenChanged(hidden);
            }
        } else if (tab.getCurrentSelectedType() == BCTab.deviceType) {
            if (null != deviceListFragment) {
                deviceListFragment.onHiddenChanged(hidden);
            }
        } else if (tab.getCurrentSelectedType() == BCTab.baseType) {
            if (null != mBaseFragment) {
                mBaseFragment.onHiddenChanged(hidden);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void goCloudFragment() {
        if (null == cloudGuideFragment) {
            cloudGuideFragment = new CloudFragment();
        }

        //点击关闭所有的电池设备
        DeviceListFragment.closeBatteryDevicesExcept(null);

        // The direction flag is true only when getmCurrentSelectedType() returns more than 1: 2
        // gives true, while 0 or 1 gives false.
        changeFragment(mCurrentFragment, cloudGuideFragment, 1 >= tab.getmCurrentSelectedType() ? false : true);
    }

    private void goDeviceListFragment() {
        // Here the direction flag is true for any selected type above 0, so only 0 or lower gives
        // false.
        changeFragment(mCurrentFragment, deviceListFragment, tab.getmCurrentSelectedType() > 0
                ? true : false);
    }

    private void goBaseFragment() {
        // The Home Hub page shows the current device: the app's first hub, or none.
        List<Device> bases = DeviceManager.getInstance().getNasBaseList();
        GlobalAppManager.getInstance().setEditDevice(bases.isEmpty() ? null : bases.get(0));
        if (null == mBaseFragment) {
            mBaseFragment = new BaseGuideFragment();
        }
        changeFragment(mCurrentFragment, mBaseFragment, 1 >= tab.getmCurrentSelectedType() ? false : true);
    }


    /**
     * setCustomAnimations takes enter, exit, popEnter and popExit. The flag swaps which resource
     * is used for enter and popEnter, and both exit slots stay 0, meaning no exit animation.
     * srcFragment is always hidden rather than removed.
     */
    private void changeFragment(BCFragment srcFragment, BCFragment desFragment, boolean isLeftToRight) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isLeftToRight) {
            transaction.setCustomAnimations(R.anim.old_fragment_reenter_from_left, 0,
                    R.anim.new_fragment_enter_from_right, 0);
        } else {
            transaction.setCustomAnimations(R.anim.new_fragment_enter_from_right, 0,
                    R.anim.old_fragment_reenter_from_left, 0);
        }
        // Each target is added to the container on its first use and only shown after that, so
        // switching back keeps the page's existing instance and state.
        if (!desFragment.isAdded()) {
            transaction.hide(srcFragment).add(R.id.fr_contain, desFragment);
        } else {
            transaction.hide(srcFragment).show(desFragment);
        }
        transaction.commit();
        // Set straight after commit, which runs asynchronously, so the next switch hides this
        // target and not the page before it.
        mCurrentFragment = desFragment;
    }


    /**
     * Steps back one page first and then opens a fresh DeviceAddFragment; this order matters,
     * because reversing it would leave the new page as the one being stepped back from.
     */
    public void gotoDeviceAddFragment() {
        DeviceAddFragment deviceAddFragment = new DeviceAddFragment();
        backToLastFragment();
        goToSubFragment(deviceAddFragment);
    }

    private void initNav() {
        // Requires the view to exist, which is why this runs from onActivityCreated rather than
        // earlier.
        mNavigationBar = getView().findViewById(R.id.navigation_help);

        ImageView leftButton = mNavigationBar.getLeftButton();
        ViewGroup.LayoutParams layoutParams = leftButton.getLayoutParams();
        // Resizes the left menu button to a 25 dp square, converted to pixels by dip2px.
        layoutParams.width = Utility.dip2px(25);
        layoutParams.height = Utility.dip2px(25);
        mNavigationBar.setLeftButtonBackground(R.drawable.nav_menu_selector);
        mNavigationBar.getLeftButton().setOnClickListener(new NavLeftClickListener());

        mNavigationBar.setRightButtonBackground(R.drawable.nav_add_device_selector);
        mNavigationBar.getRightButton().setText(R.string.common_add);
        mNavigationBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap, closes battery devices, then opens the capture page as a sub-page.
                reportEvent("listAddDevice");

                //点击关闭所有的电池设备
                DeviceListFragment.closeBatteryDevicesExcept(null);

                goToSubFragment(new CaptureFragment());
            }
        });
        mNavigationBar.setDividerVisible(false);

        // Parent layout that the tip bubbles are added to, placed below the navigation bar.
        mMainLayout = getView().findViewById(R.id.main_layout);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        // Runs once after the login button was used: the flag is cleared, and a toast confirms
        // success if the user is now logged in.
        if (mWentLogin) {
            mWentLogin = false;

            if (AccountManager.getInstance().isLogin()) {
                Utility.showToast(R.string.login_success_and_edit_in_sidebar, Toast.LENGTH_LONG);
            }
        }

        // The login button appears only for a logged-out user on the client type checked here;
        // otherwise it is hidden.
        if (!AccountManager.getInstance().isLogin() && AppClient.getIsReolinkClient()) {
            mNavigationBar.AddLoginButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportEvent("DeviceList", "clickLoginAccountFromDeviceList");
                    mWentLogin = true;
                    startActivityForResult(new Intent(getContext(), LoginAccountActivity.class), 0);
                }
            });
        } else {
            mNavigationBar.HideLoginButton();
        }


        // Posted to the bar so the check runs after it is laid out. It casts the bar's background
        // to ColorDrawable, so that background must be a plain color.
        mNavigationBar.post(new Runnable() {
            @Override
            public void run() {
                View bg = mNavigationBar.findViewById(R.id.base_navigationbar);
                boolean isBlackOldNavBarBgColor = ((ColorDrawable) bg.getBackground()).getColor() != Color.WHITE;
                if (Utility.getIsNightMode()) {
                    //为黑暗模式但NavBar底色仍是白色
                    if (!isBlackOldNavBarBgColor) {
                        if (null != getActivity()) {
                            // Recreating the activity makes it reload resources for night mode;
                            // getActivity() is null once detached, so that case is skipped.
                            getActivity().recreate();
                        }
                    }
                }
            }
        });
    }

    /**
     * Dismisses a bubble that is attached to a parent and stores the matching flag as false so
     * that tip is not offered again. If no bubble is attached, nothing is written.
     */
    public void onDrawerOpen() {
        try {
            if (mProductRegPopUpView != null && mProductRegPopUpView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mProductRegPopUpView.getParent()).removeView(mProductRegPopUpView);
                // When detached, the bubble is already removed but no flag is saved, so the same
                // tip can appear again later.
                if (getContext() == null) {
                    Log.e(this.getClass().getName(), "(onDrawerOpen) --- getContext() is null");
                    return;
                }
                mProductRegPopUpView = null;
                SharedPreferences sharedPreferences = Utility.getBCSharedPreferences(GlobalApplication.getInstance().
                        getApplicationContext());
                SharedPreferences.Editor edit = sharedPreferences.edit();

                if (mTipsType == PRODUCT_REGISTRATION_TYPE) {
                    edit.putBoolean("SHARE_IS_SHOW_PRODUCT_REGISTRATION", false);
                } else if (mTipsType == ALBUM_TYPE) {
                    edit.putBoolean("SHARE_IS_SHOW_ALBUM_TIPS", false);
                }
                // apply writes the preference in the background; the in-memory value changes at
                // once.
                edit.apply();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackToDeviceListPage() {
        // Unwinds to the bottom fragment of this page's stack when the activity asks to return to
        // the device list.
        backToBottomFragment();
    }

    /**
     * Casts the host to MainActivity, so this fragment must be hosted by that activity for the
     * drawer to open.
     */
    private class NavLeftClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //点击关闭所有的电池设备
            DeviceListFragment.closeBatteryDevicesExcept(null);

            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.showDrawerLayout();

            reportEvent("listSidebar");
        }
    }
}
