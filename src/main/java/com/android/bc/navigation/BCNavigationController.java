/*
 * Builds and drives the app's navigation drawer for the main activity: a RecyclerView menu, an
 * account row and a web-view advertisement slot. The constructor wires every view, then builds the
 * menu as two parallel lists of string-resource ids and drawable ids, and routes each row's click
 * through one shared listener keyed by that string id. loadData and onStart must be called by the
 * host later to refresh the account row, rebuild the menu and decide whether the advertisement may
 * load. The advertisement's settings live in shared-preference keys written by loadData and read
 * back by loadWebViewIfAllowed and getLoadUrl. Several click paths cast the host to MainActivity,
 * so the host must be one.
 */
package com.android.bc.navigation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.RegisterProductActivity;
import com.android.bc.SupportCentreActivity;
import com.android.bc.WebViewActivity;
import com.android.bc.account.AccountManager;
import com.android.bc.account.view.AccountCenterActivity;
import com.android.bc.account.view.AccountDetailFragment;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceList.ProductRegisterFragment;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.RequestDataOnLaunchManager;
import com.android.bc.global.SliderAdvertiseBean;
import com.android.bc.info.AppClient;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The context passed in must be a MainActivity at runtime, because the dark-mode toggle and every
 * menu click cast mContext to it and would throw ClassCastException for any other BaseActivity.
 */
public class BCNavigationController {
    private static final String TAG = "BCNavigationController";
    private ImageView mCloseAddBtn;
    private ViewGroup mAdvertiseLayout;
    private WebView mAdvertiseWebView;
    /**
     * Cleared just before each load and set by the error callbacks. It keeps onPageFinished, which
     * still fires after a failed load, from showing the advertisement slot.
     */
    private boolean mIsLoadError;
    private View mAccountBtn;
    private TextView mTvAccountName;
    /**
     * mDatas and mImageDatas are index-aligned: position i holds the label resource id and the
     * icon resource id of the same row. The label id also serves as the row's identity, set as the
     * view tag and matched in mListener.
     */
    private ArrayList<Integer> mDatas;
    private ArrayList<Integer> mImageDatas;
    /**
     * Adapter positions, not resource ids, whose rows show the edit icon; they are recorded as
     * mDatas.size() - 1 at the moment the row is appended.
     */
    private List<Integer> mShowEditItems;
    private BaseActivity mContext;
    private View mRootView;
    private View.OnClickListener mListener;
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;

    /**
     * Public so other classes can match result codes against them. Of these, only
     * REQUEST_CODE_LOGIN and REQUEST_CODE_ACCOUNT are passed to startActivityForResult in this
     * class, by the account row.
     */
    public static final int REQUEST_CODE_LOGIN = 1130;
    public static final int REQUEST_CODE_LOGIN_CLOUD = 1131;
    public static final int REQUEST_CODE_CLOUD = 1132;
    public static final int REQUEST_CODE_ACCOUNT = 1133;
    public static final int REQUEST_CODE_SCAN_GALLERY = 1135;

    private static final String APP_CACHE_DIRNAME = "/webcache";

    /**
     * Handles navigation and load failures for the advertisement view. Each failure callback only
     * reacts when the failing address equals getLoadUrl(), so errors from sub-resources of the
     * page are ignored.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("----------------------shouldOverrideUrlLoading url: " + url);
            // Any link followed inside the advertisement opens in a separate WebViewActivity with
            // an empty title, and returning true stops the small slot itself from navigating away.
            if (null != url) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("WebViewActivity_URL_KEY", url);
                intent.putExtra("WebViewActivity_TITLE_KEY", "");
                mContext.startActivity(intent);

                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Shows the slot only when the main advertisement page, not an embedded frame, has
            // finished and no error was recorded for this load attempt.
            if (getLoadUrl().equals(url) && !mIsLoadError) {
                mAdvertiseLayout.setVisibility(View.VISIBLE);
                Log.d(getClass().getName(), "fortest (onPageFinished) --- ");
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (getLoadUrl().equals(failingUrl)) {
                Log.d(getClass().getName(), "fortest (onReceivedError) --- errorCode = " + errorCode);
                mAdvertiseLayout.setVisibility(View.GONE);
                mIsLoadError = true;
                // Falls back once to cache-only mode and reloads, so a previously cached copy can
                // still show offline. If that cache-only retry also fails, the mode already equals
                // LOAD_CACHE_ONLY and no further reload is issued, which prevents an endless retry
                // loop.
                if (view.getSettings().getCacheMode() != WebSettings.LOAD_CACHE_ONLY) {
                    view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    loadWebViewDirectly(getLoadUrl());
                }
            }

        }

        @TargetApi(21)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Same fallback as the legacy callback, for HTTP error statuses such as 404 or 500
            // reported on API 21 and later.
            if (getLoadUrl().equals(request.getUrl().toString())) {
                Log.d(getClass().getName(), "fortest (onReceivedHttpError) --- LOLLIPOP" + errorResponse.getStatusCode());
                mAdvertiseLayout.setVisibility(View.GONE);
                mIsLoadError = true;
                if (view.getSettings().getCacheMode() != WebSettings.LOAD_CACHE_ONLY) {
                    view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    loadWebViewDirectly(getLoadUrl());
                }
            }

        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // API 23 form of the network-error callback, with the same single cache-only retry.
            if (getLoadUrl().equals(request.getUrl().toString())) {
                Log.d(getClass().getName(), "fortest (onReceivedError) ---Build.VERSION_CODES.M " + error.getErrorCode());
                mAdvertiseLayout.setVisibility(View.GONE);
                mIsLoadError = true;
                if (view.getSettings().getCacheMode() != WebSettings.LOAD_CACHE_ONLY) {
                    view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    loadWebViewDirectly(getLoadUrl());
                }
            }
        }
    }

    public BCNavigationController(BaseActivity context, View rootView) {
        // With a null argument nothing is wired and every field stays null, so any later public
        // call on this object would fail on a null view.
        if (null == context || null == rootView) {
            Log.e(TAG, "(BCNavigationController) --- error init");
        } else {
            this.mContext = context;
            this.mRootView = rootView;
            findViews();
            setListeners();
        }
    }

    private void findViews() {
        // Must run before the adapter is created, because the adapter reads mDatas and mImageDatas
        // for its item count and rows.
        refreshListData();
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.nav_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mCloseAddBtn = (ImageView) mRootView.findViewById(R.id.close_add_btn);
        mAdvertiseLayout = (ViewGroup) mRootView.findViewById(R.id.advertise_layout);
        mAdvertiseWebView = (WebView) mRootView.findViewById(R.id.advertise);

        // JavaScript, DOM storage and database storage are switched on for the advertisement page;
        // setAppCacheEnabled below adds the application cache that the cache-mode fallback relies
        // on.
        mAdvertiseWebView.getSettings().setJavaScriptEnabled(true);
        mAdvertiseWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Chooses the initial cache mode from current connectivity; loadWebViewIfAllowed calls it
        // again before each load, which also undoes a cache-only mode left by an earlier error.
        resetCacheMode();

        mAdvertiseWebView.getSettings().setDomStorageEnabled(true);
        mAdvertiseWebView.getSettings().setDatabaseEnabled(true);
        mAdvertiseWebView.setWebViewClient(new MyWebViewClient());

        mAdvertiseWebView.setScrollContainer(false);
        mAdvertiseWebView.setVerticalScrollBarEnabled(false);
        mAdvertiseWebView.setHorizontalScrollBarEnabled(false);
        mAdvertiseWebView.getSettings().setAppCacheEnabled(true);
        mAccountBtn = mRootView.findViewById(R.id.rl_account_container);
        mAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users go to the account centre, others to login; the request code
                // tells the host which screen returned.
                final Activity activity = mContext;
                AccountManager accountManager = AccountManager.getInstance();
                if (accountManager.isLogin()) {
                    activity.startActivityForResult(new Intent(activity, AccountCenterActivity.class), REQUEST_CODE_ACCOUNT);
                } else {
                    activity.startActivityForResult(new Intent(activity, LoginAccountActivity.class), REQUEST_CODE_LOGIN);
                }
            }
        });
        // mTvAccountName must be assigned before refreshAccountUi runs, since that method writes
        // the account name into it.
        mTvAccountName = (TextView) mRootView.findViewById(R.id.tv_account_name);
        refreshAccountUi();

        mRootView.findViewById(R.id.ll_dark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between night and day: only an explicit MODE_NIGHT_YES becomes
                // MODE_NIGHT_NO, so any other current mode, such as follow-system, switches to
                // night.
                int newMode = AppCompatDelegate.MODE_NIGHT_YES;
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    newMode = AppCompatDelegate.MODE_NIGHT_NO;
                }
                AppCompatDelegate.setDefaultNightMode(newMode);
                mContext.reportEvent("DarkMode", newMode == AppCompatDelegate.MODE_NIGHT_YES ? "enableDarkmode" : "disableDarkMode");

                // for ever enable dark mode
                if (!(Boolean) Utility.getShareFileData(mContext, "EVER_ENABLE_DARK_MODE_REPORTED", false)) {
                    mContext.reportEvent("DarkMode", "everEnableDarkModePhoneCount");
                    Utility.setShareFileData(mContext, "EVER_ENABLE_DARK_MODE_REPORTED", true);
                }

                // The once-only report above is guarded by a stored flag, so it fires on the first
                // toggle after install whatever direction it goes. The chosen mode is stored as a
                // boolean, true for night.
                Utility.setShareFileData(mContext, "KEY_DEFAULT_NIGHT_MODE",
                        newMode == AppCompatDelegate.MODE_NIGHT_YES);

                // MainActivity.pendingShowDrawer is set and a window animation chosen before
                // recreate(), because recreation rebuilds the activity and this controller with
                // it.
                MainActivity activity = (MainActivity) mContext;
                MainActivity.pendingShowDrawer = true;
                Window window = activity.getWindow();
                window.setWindowAnimations(R.style.DayNightChangeAnimationStyle);
                activity.recreate();
            }
        });
    }

    /**
     * Returns true when either the locale country or the SIM country matches one of a fixed list
     * of codes, compared case-insensitively. A true result hides the store and deals rows and
     * blocks the advertisement entirely.
     */
    private static boolean isBanCountry() {
        boolean isBan = true;
        String[] banCountry = {"il", "ch", "no", "fi", "hk", "MO"};
        for (int i = 0; i < banCountry.length; i++) {
            String country = banCountry[i];
            if (country.equalsIgnoreCase(Utility.getUserCountry()) ||
                    country.equalsIgnoreCase(Utility.getUserSimCountry())) {
                return isBan;
            }
        }
        isBan = false;
        return isBan;
    }

    /**
     * Rebuilds all three lists from scratch on every call, so repeated calls from onStart and
     * loadData never duplicate rows; callers must notify the adapter afterwards.
     */
    private void refreshListData() {
        mDatas = new ArrayList<>();
        mImageDatas = new ArrayList<>();
        mShowEditItems = new ArrayList<>();

        configClouds();

        // isRe is true only when the language mark resource equals the zh-hk value and AppClient's
        // client flag is set; it removes the store row.
        boolean isRe = false;
        if ("zh-hk".equals(Utility.getResString(R.string.app_language_mark)) && AppClient.getIsReolinkClient()) {
            isRe = true;
        }
        // isCn compares the active push adapter's type string with one fixed value; when it
        // matches, the deals and help rows are left out.
        boolean isCn = PushManager.getPushAdapter().getType().equals("reo_getui");
        // The literal addresses are constant and non-empty, so these isEmpty checks always pass
        // and only the country and client conditions decide inclusion.
        if (!TextUtils.isEmpty("https://store.example/product-category/security-surveillance/security-cameras/") && !isRe && !isBanCountry()) {
            mDatas.add(R.string.sidebar_page_store_item);
            mImageDatas.add(R.drawable.menu_store);
        }
        if (!TextUtils.isEmpty("https://www.instagram.com/vendorcamhq")) {
            mDatas.add(R.string.capture_video);
            mImageDatas.add(R.drawable.menu_video);
        }

        // Album, About and Settings rows are added unconditionally, so the menu always has at
        // least these three entries, with Settings last.
        mDatas.add(R.string.my_album_item);
        mImageDatas.add(R.drawable.menu_photo);

        if (!TextUtils.isEmpty("https://store.example/product-category/security-surveillance/security-cameras/") && !isCn && !isBanCountry()) {
            mDatas.add(R.string.sidebar_page_deals_new_item);
            mImageDatas.add(R.drawable.menu_deals);
        }
        if (!TextUtils.isEmpty("") && !isCn) {
            mDatas.add(R.string.sidebar_page_product_warranty_registration_item);
            mImageDatas.add(R.drawable.menu_product);
            if (AppClient.getIsReolinkClient()) {
                mShowEditItems.add(mDatas.size() - 1);
            }
        }
        if (!TextUtils.isEmpty("file:///android_asset/help/Help.html") && !isCn) {
            // An http address gets the support-centre label, anything else, such as the bundled
            // asset page here, gets the plain help label. Both labels lead to the same
            // SupportCentreActivity branch in mListener.
            mDatas.add("file:///android_asset/help/Help.html".startsWith("http") ? R.string.settings_help_support_centre_item_label : R.string.common_view_help);
            mImageDatas.add(R.drawable.menu_support);
        }

        mDatas.add(R.string.sidebar_page_about_item);
        mImageDatas.add(R.drawable.menu_about);

        mDatas.add(R.string.sidebar_page_settings_item);
        mImageDatas.add(R.drawable.menu_setting);
    }

    /**
     * Shows either the account container or the logo container, never both, depending on
     * showCloudNoLimitContry().
     */
    private void configClouds() {

        View account = mRootView.findViewById(R.id.fr_account_container);
        View rlLogoContainer = mRootView.findViewById(R.id.rl_logo_container);
        if (showCloudNoLimitContry()) {
            account.setVisibility(View.VISIBLE);
            rlLogoContainer.setVisibility(View.GONE);
        } else {
            account.setVisibility(View.GONE);
            rlLogoContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Like isBanCountry, but the country list can be replaced by a dash-separated string stored
     * under SHARE_FILE_KEY_CLOUD_COUNTRY. For example, a stored value of US-GB gives the list {US,
     * GB}, and an empty stored value keeps the built-in four codes.
     */
    private static boolean ofCloudCountry() {
        boolean isBan = true;
        String[] ofCloudCountry = {"US", "CA", "AU", "NZ"};
        String countriesSp = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_CLOUD_COUNTRY", "");
        if (!TextUtils.isEmpty(countriesSp)) {
            String[] cloudCountries = countriesSp.split("-");
            if (cloudCountries.length > 0) {
                ofCloudCountry = cloudCountries;
            }
        }
        for (int i = 0; i < ofCloudCountry.length; i++) {
            String country = ofCloudCountry[i];
            if (country.equalsIgnoreCase(Utility.getUserCountry()) || country.equalsIgnoreCase(Utility.getUserSimCountry())) {
                return isBan;
            }
        }
        isBan = false;
        return isBan;
    }


    /**
     * Compares fixed string literals, so the result is settled when the code is built: with the
     * values as written, the first test is false and the second true, so the method returns true
     * without any country or push check.
     */
    public static boolean showCloud() {
        boolean showCloud = true;
        if ("Vendor Cam".equals("Brand Alpha")) {
            if (!(PushManager.getPushAdapter().getType().equals("reo_fcm") && ofCloudCountry())) {
                showCloud = false;
            }
        } else if ("Vendor Cam".equals("Vendor Cam") || "Vendor Cam".equals("Partner View")) {
            // cloud is shown without any country limit
        } else {
            showCloud = false;
        }

        return showCloud;
    }

    /**
     * Also decided by fixed literals; as written, the second branch is taken and the method
     * returns true, so configClouds shows the account container.
     */
    public static boolean showCloudNoLimitContry() {
        boolean showCloud = false;
        if ("Vendor Cam".equals("Brand Alpha")) {
            showCloud = true;
        } else if ("Vendor Cam".equals("Vendor Cam") || "Vendor Cam".equals("Partner View")) {
            showCloud = true;
        }

        return showCloud;
    }

    /**
     * LOAD_DEFAULT lets normal HTTP caching rules decide when online. When offline,
     * LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one.
     */
    private void resetCacheMode() {
        if (Utility.isNetworkAvailable(mContext)) {
            mAdvertiseWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mAdvertiseWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    private void setListeners() {
        mCloseAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel flag persists across launches and stays set until loadData sees a new
                // advertisement version and resets it to false.
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_IS_CANCELED", true);
                mAdvertiseLayout.setVisibility(View.GONE);
                clearWebViewCache();
            }
        });

        // One listener is shared by all menu rows. It reads the row's string-resource id from the
        // view tag set in onBindViewHolder, and a tag that matches no branch does nothing.
        mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Object tag = v.getTag();

                if (tag instanceof Integer) {
                    int resString = (Integer) tag;
                    if (R.string.sidebar_page_store_item == resString) {
                        ((MainActivity) mContext).reportEvent("LocalSettings", "sidebarStore");
                        ((MainActivity) mContext).gotoWebViewActivity("https://store.example/product-category/security-surveillance/security-cameras/", Utility.getResString(resString));
                    } else if (R.string.capture_video == resString) {
                        ((MainActivity) mContext).reportEvent("LocalSettings", "sidebarWebCaptures");
                        ((MainActivity) mContext).gotoWebViewActivity("https://www.instagram.com/vendorcamhq", AppClient.getIsUnidenClient() ? "#VendorCam" : String.format(Utility.getResString(R.string.capture_video), AppClient.getAppName()));
                    } else if (R.string.my_album_item == resString) {
                        ((MainActivity) mContext).closeDrawerLayout();
                        ((MainActivity) mContext).goToAlbumFragment();
                    } else if (R.string.sidebar_page_deals_new_item == resString) {
                        ((MainActivity) mContext).reportEvent("LocalSettings", "sidebarDealsNew");
                        ((MainActivity) mContext).gotoWebViewActivity("https://store.example/product-category/security-surveillance/security-cameras/", Utility.getResString(resString));
                    } else if (R.string.sidebar_page_product_warranty_registration_item == resString) {
                        ((MainActivity) mContext).reportEvent("LocalSettings", "sidebarProductRegistration");
                        // Opens the native registration screen only when both the client flag and
                        // UI version 1 apply. The two static fields are set right before and after
                        // the launch, for other screens to read.
                        if (AppClient.getIsReolinkClient() && GlobalApplication.registerProductUIVersion == 1) {
                            ((MainActivity) mContext).reportEvent("Warranty", "enterWarrantyViaSider");
                            ProductRegisterFragment.enterWay = 0;
                            mContext.startActivity(new Intent(mContext, RegisterProductActivity.class));
                            DeviceListFragment.mRegisterShown = true;
                        } else {
                            ((MainActivity) mContext).gotoWebViewActivity("", Utility.getResString(resString));
                        }
                    } else if (R.string.sidebar_page_about_item == resString) {
                        ((MainActivity) mContext).reportEvent("LocalSettings", "sidebarAbout");
                        ((MainActivity) mContext).gotoAboutActivity();
                    } else if (R.string.sidebar_page_settings_item == resString) {
                        ((MainActivity) mContext).reportEvent("LocalSettings", "sidebarSettings");
                        ((MainActivity) mContext).gotoSettingsActivity();
                    } else if (R.string.settings_help_support_centre_item_label == resString || R.string.common_view_help == resString) {
                        ((MainActivity) mContext).reportEvent("LocalSettings", "sidebarSupportCenter");
                        final MainActivity mainActivity = (MainActivity) mContext;
                        Intent intent = new Intent(mainActivity, SupportCentreActivity.class);
                        intent.putExtra("TITLE_NAME", Utility.getResString(resString));
                        mainActivity.startActivity(intent);
                    }
                }
            }
        };

        // The advertisement box gets a fixed aspect ratio once its width is known. The listener
        // removes itself on the first pass with a non-zero width, so the height is set only once.
        ViewTreeObserver vto = mAdvertiseLayout.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = mAdvertiseLayout.getMeasuredWidth();
                if (width != 0) {
                    mAdvertiseLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Height is the width scaled by 350/544, in integer arithmetic. For example, a
                    // 1000 px width gives 350000 / 544 = 643 px, with the fraction dropped.
                    int heiht = width * 350 / 544;
                    ViewGroup.LayoutParams params = mAdvertiseLayout.getLayoutParams();
                    params.height = heiht;
                    mAdvertiseLayout.setLayoutParams(params);
                }

            }
        };
        vto.addOnGlobalLayoutListener(listener);
    }

    /**
     * Does nothing unless AppClient's client flag is set. The account refresh is asynchronous; its
     * success callback redraws the account row and rebuilds the menu, while a failure leaves the
     * UI as it was.
     */
    public void loadData() {
        if (!(AppClient.getIsReolinkClient())) {
            return;
        }
        if (AccountManager.getInstance().isLogin()) {
            AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
                @Override
                public void onSuccess() {
                    refreshAccountUi();
                    refreshListData();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail() {

                }
            });
        }

        SliderAdvertiseBean sliderAdvertiseBean = RequestDataOnLaunchManager.getInstance().getSliderAdvertiseResult();
        // Runs only when the launch request produced an advertisement with at least one address.
        // Otherwise it falls straight through to loadWebViewIfAllowed, which then works from
        // previously stored values.
        if (null != sliderAdvertiseBean && null != sliderAdvertiseBean.getUrl() && 0 != sliderAdvertiseBean.getUrl().size()) {
            // A missing stored version defaults to "0", so the first advertisement seen is always
            // treated as new unless its version is exactly "0".
            String cacheVer = Utility.getShareFileData(mContext, "SHARE_FILE_KEY_SLIDER_ADVERTISE_VER", "0");

            // A new version clears the user's earlier close action and stores a fresh snapshot of
            // the advertisement's address, show flag and time window.
            if (!cacheVer.equals(sliderAdvertiseBean.getVersion())) {
                // 更新缓存版本, 重置广告位被用户关掉的状态
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_IS_CANCELED", false);
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_VER", sliderAdvertiseBean.getVersion());
                // Storing the resolved address lets getLoadUrl still return it on a later launch
                // when no launch result is available.
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_URL", getLoadUrl());
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_IS_SHOW", sliderAdvertiseBean.isShow());
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME", sliderAdvertiseBean.getStartTime());
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME", sliderAdvertiseBean.getEndTime());
            }

            // The following checks resync the show flag and time window even when the version is
            // unchanged, so edits published under the same version still take effect.
            boolean isShow = Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_IS_SHOW", true);
            Long startTime = (Long) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME", 0l);
            Long endTime = (Long) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME", 0l);

            if (isShow != sliderAdvertiseBean.isShow()) {
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_IS_SHOW", sliderAdvertiseBean.isShow());
            }
            // A null start or end time is stored as 0, which loadWebViewIfAllowed reads as no
            // bound on that side.
            if (null == sliderAdvertiseBean.getStartTime()) {
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME", 0l);
            } else {
                if (!startTime.equals(sliderAdvertiseBean.getStartTime())) {
                    Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME", sliderAdvertiseBean.getStartTime());
                }
            }

            if (null == sliderAdvertiseBean.getEndTime()) {
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME", 0l);
            } else {
                if (!endTime.equals(sliderAdvertiseBean.getEndTime())) {
                    Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME", sliderAdvertiseBean.getEndTime());
                }
            }

            loadWebViewIfAllowed();
        } else {
            loadWebViewIfAllowed();
        }
    }

    /**
     * Decides whether the advertisement may be loaded, entirely from stored preferences, and hides
     * it and clears its cache otherwise. Outside the client flag or in a blocked country it is
     * always hidden.
     */
    private void loadWebViewIfAllowed() {
        if (!(AppClient.getIsReolinkClient()) || isBanCountry()) {
            hideWebView();
            return;
        }
        String url = getLoadUrl();
        if (null == mAdvertiseWebView) {
            Log.e(getClass().getName(), "(loadData) --- mAdvertiseWebView is null");
            return;
        }

        // The show flag defaults to false here, so if loadData never stored it, an advertisement
        // with no time window stays hidden.
        boolean isCanceledByUser = Utility.getShareFileData(mContext, "SHARE_FILE_KEY_SLIDER_IS_CANCELED", false);
        boolean isShow = Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_IS_SHOW", false);
        Long startTime = (Long) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_START_TIME", 0l);
        Long endTime = (Long) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_END_TIME", 0l);
        // With no time window, the stored show flag decides. With any bound set, the show flag is
        // ignored and only the close action, the address and the window decide.
        if (0 == startTime && 0 == endTime) {
            if (isCanceledByUser || !isShow || TextUtils.isEmpty(url)) {

                Log.d(TAG, "loadWebViewIfAllowed: " + Calendar.getInstance().getTimeInMillis());
                hideWebView();
                return;
            }
        } else {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (isCanceledByUser || TextUtils.isEmpty(url)) {
                hideWebView();
                return;
            } else {
                // Times are epoch milliseconds compared with the clock. For example, start 1000
                // and end 2000 allow loading at 1500 but hide at 999 or 2001, and a 0 bound is
                // skipped.
                if (0 != startTime && currentTime < startTime) {
                    hideWebView();
                    return;
                }

                if (0 != endTime && currentTime > endTime) {
                    hideWebView();
                    return;
                }
            }
        }

        // The cache mode is reset before loading, so a LOAD_CACHE_ONLY mode left by an earlier
        // failed load does not stick.
        resetCacheMode();
        loadWebViewDirectly(url);
    }

    /**
     * Hiding also clears the cache, including disk files, so a hidden or withdrawn advertisement
     * cannot reappear from the cache-only fallback.
     */
    private void hideWebView() {
        mAdvertiseLayout.setVisibility(View.GONE);
        clearWebViewCache();
    }

    // webview直接加载url
    private void loadWebViewDirectly(String url) {
        // A null address is only logged and the view is left as it is.
        if (null == url) {
            Log.e(getClass().getName(), "(loadWebViewDirectly) --- url is null");
            return;
        } else {
            // Resetting the error flag before loadUrl ensures this attempt's onPageFinished is
            // judged only by errors reported for this attempt.
            mIsLoadError = false;
            mAdvertiseWebView.loadUrl(url);
        }
    }

    /**
     * Looks up the icon view on every call. A logged-in user gets the display name and an icon
     * loaded asynchronously by ImageLoader; otherwise the default icon and the not-logged-in label
     * are shown.
     */
    public void refreshAccountUi() {
        ImageView imIcon = (ImageView) mRootView.findViewById(R.id.im_account_icon);
        final AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLogin()) {
            mTvAccountName.setText(accountManager.getDisplayName());
            ImageLoader.getInstance().displayImage(AccountManager.getInstance().getAccountIcon(), imIcon, AccountDetailFragment.IMAGE_OPTION, null);
        } else {
            imIcon.setImageResource(R.drawable.account_icon);
            mTvAccountName.setText(Utility.getResString(R.string.sidebar_page_account_not_login));
        }

    }

    /**
     * Runs on each host start: it refreshes the account row, logs that the captures entry is
     * shown, and rebuilds the menu so changes in login, country or push type take effect.
     */
    public void onStart() {
        refreshAccountUi();
        if (!TextUtils.isEmpty("https://www.instagram.com/vendorcamhq")) {
            ((MainActivity) mContext).reportEvent("LocalSettings", "sidebarShowWebCapturesEntry");
        }

        refreshListData();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据手机语言自动显示对应的链接
     */
    private String getLoadUrl() {
        // Starts from the address stored by loadData, default empty, and returns it unchanged when
        // no launch result with addresses is available.
        String url = Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_SLIDER_ADVERTISE_URL", "");
        SliderAdvertiseBean sliderAdvertiseResult = RequestDataOnLaunchManager.getInstance().getSliderAdvertiseResult();
        // Picks the address for the current language key. For example, if the map has only en-us
        // and the phone language is fr-fr, the fr-fr lookup is null and the en-us entry is used.
        // If both are missing the result is null.
        if (null != sliderAdvertiseResult && null != sliderAdvertiseResult.getUrl() && 0 != sliderAdvertiseResult.getUrl().size()) {
            Map<String, String> urlMap = sliderAdvertiseResult.getUrl();
            String currentLanguage = Utility.getCurrentLanguage();
            url = urlMap.get(currentLanguage);
            if (null == url || TextUtils.isEmpty(url)) {
                // 取默认语言(英语)
                url = urlMap.get("en-us");
            }
        } else {
            Log.e(getClass().getName(), "(getLoadUrl) ---null == sliderAdvertiseResult || null == sliderAdvertiseResult.getUrl() || 0 == sliderAdvertiseResult.getUrl().size()");
        }

        return url;
    }

    /**
     * Passing true also deletes the WebView's disk cache files, not only its memory cache.
     */
    public void clearWebViewCache() {
        mAdvertiseWebView.clearCache(true);
    }

    /**
     * Builds the path of a webcache folder under the app's internal files directory.
     */
    private String getThisWebViewCachePath() {
        return mContext.getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
    }

    /**
     * Deletes recursively and depth-first: directory contents are removed before the directory
     * itself, because File.delete only succeeds on an empty directory. A missing path is only
     * logged.
     */
    public void deleteFile(File file) {
        Log.i(TAG, "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * Binds rows straight from the controller's parallel lists, so the lists must be rebuilt and
     * notifyDataSetChanged called together to keep item count and contents consistent.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                    mContext).inflate(R.layout.nav_list_item, parent,
                    false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // 绑定数据,这里是为了返回对应的position位的数据
            holder.tv.setText(mDatas.get(position));
            // The captures row replaces its plain label: a fixed tag text for the client reported
            // by AppClient's second flag, otherwise the label formatted with the app name.
            if (mDatas.get(position) == R.string.capture_video) {
                String captureText = AppClient.getIsUnidenClient() ? "#VendorCam" : String.format(Utility.getResString(R.string.capture_video), AppClient.getAppName());
                holder.tv.setText(captureText);
            }
            // Binding runs in a layout pass after setListeners has assigned mListener, so every
            // row receives the shared listener along with its string-id tag.
            holder.containter.setTag(mDatas.get(position));
            holder.im.setImageResource(mImageDatas.get(position));
            holder.containter.setOnClickListener(mListener);

            // Rows are recycled, so every optional view is set explicitly to visible or gone on
            // each bind. Otherwise a reused holder would keep another row's edit icon, subtitle or
            // divider.
            holder.editImg.setVisibility(mShowEditItems.contains(position) ? View.VISIBLE : View.GONE);
            holder.tvSub.setVisibility(R.string.capture_video == mDatas.get(position) ? View.VISIBLE : View.GONE);
            holder.tvSub.setText(AppClient.getIsUnidenClient() ? "Tag @vendorcamhq to be featured and win prizes" : (GlobalApplication.getInstance().isCaptureSalesOn() ? Utility.getResString(R.string.capture_video_description) : Utility.getResString(R.string.capture_video_description_no_gift)));
            // Each row draws a divider except the last one.
            holder.div.setVisibility(position != mDatas.size() - 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * Caches the row's child views once per inflated layout, so binding does not call
         * findViewById again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private final TextView tv;
            private final ImageView im;
            private final View containter;
            private final View div;
            private TextView tvSub;
            private ImageView editImg;

            public MyViewHolder(View view) {
                super(view);
                containter = view.findViewById(R.id.ll_container);
                tvSub = (TextView) view.findViewById(R.id.tv_sub);
                tv = (TextView) view.findViewById(R.id.id_text_view);
                im = (ImageView) view.findViewById(R.id.id_img_view);
                editImg = (ImageView) view.findViewById(R.id.edit_img);
                div = view.findViewById(R.id.v_div);
            }
        }
    }
}
