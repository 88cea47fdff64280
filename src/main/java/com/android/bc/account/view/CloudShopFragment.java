/*
 * Hosts a cloud plan shop page in a bridge WebView and links it to the app's account and browser
 * handling. Fragment arguments supply the URL, the title and a buy, renew or switch mode.
 * setupChildViews loads the page and registers bridge handlers that hand out the access token,
 * refresh it, open an external browser for payment, build an app relaunch URL and react to payment
 * status. The shared mHasLeaved flag, set when the user navigates back, makes every handler ignore
 * later calls. mIsLeaveForBrowserPay, set when a browser is launched, makes the next
 * onFragmentVisible tell the page it is back in front.
 */
package com.android.bc.account.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.android.bc.R;
import com.android.bc.URLRequest.account.TokenByRefreshTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BasicPlan.BasicPlanFragment;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudShopFragment extends BCFragment implements BaseRequest.Delegate, View.OnClickListener {
    public static final String SHOP_URL_KEY = "SHOP_URL_KEY";
    public static final String SHOP_TITLE_KEY = "SHOP_TITLE_KEY";
    public static final String SHOP_MODE_KEY = "SHOP_MODE_KEY";
    private BridgeWebView webView;
    private BCNavigationBar mNav;
    private String mTitle;
    private String mUrl;
    private BCLoadButton mNextBtn;
    private BindDeviceListManager mBindDeviceListManager;
    /**
     * Set only in backToLastFragment and never cleared; once true, all bridge handlers return
     * without calling back and notifyReturnedToWebView stays silent.
     */
    private boolean mHasLeaved;

    /**
     * Rebuilt on every refreshToken call so the single reused request reports to the callback of
     * the most recent page call.
     */
    private BaseRequest.Delegate mTokenByRefreshTokenCallback;
    private TokenByRefreshTokenRequest mTokenByRefreshTokenRequest;
    /**
     * Static, so one count is shared by every instance in the process; it decides whether a
     * test-environment URL is replaced by the auth page.
     */
    private static int access = 0;
    /**
     * Set by launchBrowser when it starts a browser activity; read and cleared by
     * onFragmentVisible.
     */
    private boolean mIsLeaveForBrowserPay;

    /**
     * Holds BUY, RENEW or SWITCH from the arguments; Bundle.getInt yields 0 when the key is
     * absent, and then a failed payment shows the retry button without changing its text.
     */
    private int mShopMode;

    /**
     * Lint-checked set of allowed mode values; SOURCE retention means nothing of it remains at
     * runtime.
     */
    @IntDef({BUY, RENEW, SWITCH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShopMode {
    }

    public static final int BUY = 1;
    public static final int RENEW = 2;
    public static final int SWITCH = 3;

    private static final String ORDER_URL = "https://apis.vendor.example/v1.0/users/@me/shop-orders/";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_shop, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupChildViews();
        initNavigator();
    }

    @Override
    protected void onFragmentVisible() {
        // The flag is checked before it is cleared, so the page is notified once per return from
        // the browser, not on every later visibility change.
        if (mIsLeaveForBrowserPay)
            notifyReturnedToWebView();
        mIsLeaveForBrowserPay = false;
        super.onFragmentVisible();
    }

    private void notifyReturnedToWebView() {
        // Calls the page's "returnedToWebview" handler with empty data and no response callback.
        if (!mHasLeaved)
            webView.callHandler("returnedToWebview", "", null);
    }

    /**
     * Asks for the bound device list asynchronously and reconfigures the bottom button on the UI
     * thread. A failed query leaves the button as it was.
     */
    private void updateNextBtnByDeviceNum() {
        if (mBindDeviceListManager == null) {
            mBindDeviceListManager = new BindDeviceListManager();
        }

        mBindDeviceListManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                // Only a non-null empty list offers binding a camera; a null list falls to the
                // else branch. For example, size 0 gives "go to bind camera", size 2 or null gives
                // "finish".
                if (userDeviceList != null && userDeviceList.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mNextBtn.setText(R.string.common_view_go_to_bind_camera);
                            mNextBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AddCloudDeviceDialog(getActivity()).show();
                                }
                            });
                            mNextBtn.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mNextBtn.setText(R.string.common_view_finish);
                            mNextBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    backToBottomFragment();
                                }
                            });
                            mNextBtn.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }

    private void initNavigator() {
        // Must run after setupChildViews, which reads mTitle from the arguments; an empty title
        // leaves the navigation bar title unchanged.
        mNav = (BCNavigationBar) getView().findViewById(R.id.nav);
        mNav.hideRightTv();
        mNav.getRightButton().setVisibility(View.INVISIBLE);
        mNav.getLeftButton().setOnClickListener(this);
        if (!TextUtils.isEmpty(mTitle)) {
            mNav.setTitle(mTitle);
        }
    }

    protected void setupChildViews() {
        // Any exception while reading the arguments is swallowed, leaving mUrl, mTitle and
        // mShopMode at their default values.
        try {
            mUrl = getArguments().getString(SHOP_URL_KEY);
            mTitle = getArguments().getString(SHOP_TITLE_KEY);
            mShopMode = getArguments().getInt(SHOP_MODE_KEY);
        } catch (Exception e) {
        }

        mNextBtn = (BCLoadButton) getView().findViewById(R.id.btn_add_device);

        webView = (BridgeWebView) getView().findViewById(R.id.webView);
        String ua = webView.getSettings().getUserAgentString();
        // Appends "; RCloud/Android" to the default user agent, which the loaded page then
        // receives with its requests.
        webView.getSettings().setUserAgentString(ua + "; RCloud/Android");
        CookieManager.getInstance().acceptCookie();
        // Test environments load the internal auth page once per process before the shop page
        webView.loadUrl(mUrl.contains("sandbox") || mUrl.contains("develop")
                ? (access++ == 0 ? "https://cloud.sandbox.vendor.example/.internal/auth.php" : mUrl)
                : mUrl);
        // Answers with JSON holding the client id resource and the current token; a JSONException
        // is only logged, so the page may receive a partial object.
        webView.registerHandler("getToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (mHasLeaved) return;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("clientId", Utility.getResString(R.string.bc_client_id));
                    jsonObject.put("token", AccountManager.getInstance().getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                function.onCallBack(jsonObject.toString());
            }
        });

        // Sends a refresh request and answers asynchronously. On success the result is parsed with
        // Gson into a TokenBean and stored, and the page gets JSON with the new token. A parse
        // failure or a rejected request answers with an empty string.
        webView.registerHandler("refreshToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (mHasLeaved) return;
                mTokenByRefreshTokenCallback = new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String result) {
                        try {
                            Gson gson = new Gson();
                            AccountManager.TokenBean tokenBean = gson.fromJson(result, AccountManager.TokenBean.class);
                            AccountManager.getInstance().setToken(tokenBean);
                        } catch (Exception e) {
                            function.onCallBack("");
                            return;
                        }

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("token", AccountManager.getInstance().getToken());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        function.onCallBack(jsonObject.toString());
                    }

                    @Override
                    public void onReject(int errorCode, String msg) {
                        function.onCallBack("");
                    }
                };
                // The request object is created on the first refresh only; later calls just swap
                // in the new delegate before sending again.
                if (mTokenByRefreshTokenRequest == null) {
                    mTokenByRefreshTokenRequest = new TokenByRefreshTokenRequest(mTokenByRefreshTokenCallback);
                } else {
                    mTokenByRefreshTokenRequest.setDelegate(mTokenByRefreshTokenCallback);
                }
                mTokenByRefreshTokenRequest.sendRequestAsync();
            }
        });

        // Expects JSON with a "url" field. Bad JSON or a missing key is logged and ignored. No
        // answer is ever sent back to the page.
        webView.registerHandler("openBrowser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (mHasLeaved) return;
                try {
                    JSONObject json = new JSONObject(data);
                    String url = json.getString("url");
                    if (!TextUtils.isEmpty(url)) {
                        launchBrowser(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.registerHandler("getAppUrl", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (mHasLeaved) return;
                JSONObject jsonObject = new JSONObject();
                try {
                    String packageName = getActivity().getPackageName();
                    String url = String.format("intent://#Intent;scheme=%s;package=%s;action=android.intent.action.VIEW;category=android.intent.category.BROWSABLE;end", Utility.getResString(R.string.scheme_for_launch_app), packageName);
                    jsonObject.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                function.onCallBack(jsonObject.toString());
            }
        });

        // Only "completed" and the three failure statuses are acted on; any other status is
        // ignored, and no answer is sent to the page.
        webView.registerHandler("updatePaymentStatus", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (mHasLeaved) return;
                try {
                    JSONObject json = new JSONObject(data);
                    String status = json.getString("status");
                    if ("completed".equals(status)) {
                        updateNextBtnByDeviceNum();
                    } else if ("cancelled".equals(status) || "failed".equals(status) || "expired".equals(status)) {
                        // The retry label follows the mode from the arguments.
                        if (mShopMode == BUY) {
                            mNextBtn.setText(R.string.cloud_settings_plan_buy_again);
                        } else if (mShopMode == SWITCH) {
                            mNextBtn.setText(R.string.cloud_settings_plan_change_again);
                        } else if (mShopMode == RENEW) {
                            mNextBtn.setText(R.string.cloud_settings_plan_renew_again);
                        }
                        mNextBtn.setVisibility(View.VISIBLE);
                        // Retrying hides the button and reloads the original shop URL, not the
                        // auth page.
                        mNextBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mNextBtn.setVisibility(View.GONE);
                                webView.loadUrl(mUrl);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        webView.onResume();
        webView.resumeTimers();

        super.onDestroy();
    }

    /**
     * Callbacks for requests that use the fragment itself as delegate: success marks cloud as
     * enabled on the account and opens the purchase success screen, while a reject shows a toast.
     */
    @Override
    public void onConfirm(String result) {
        AccountManager.getInstance().setCloudEnabled(true);
        goToSubFragment(new CloudBuySuccessFragment());
    }

    @Override
    public void onReject(int errorCode, String msg) {
        Utility.showToast(R.string.common_view_buy_failed);
    }

    @Override
    public boolean onBackPressed() {
        // Steps back through the WebView history first and leaves the fragment only from the first
        // page; returning true tells the caller the back event was consumed.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            backToLastFragment();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the navigation bar's left button registers this fragment as its listener, so any
        // click here means going back.
        backToLastFragment();
    }

    @Override
    public void backToLastFragment() {
        // The flag is set first so bridge calls arriving during or after the transition are
        // dropped.
        mHasLeaved = true;
        try {
            // Asks the BasicPlanFragment, looked up by its class name tag, to reload its data; if
            // it is absent or of another type the exception is swallowed and navigation continues.
            BasicPlanFragment basicPlanFragment = (BasicPlanFragment) getFragmentManager().findFragmentByTag(BasicPlanFragment.class.getName());
            basicPlanFragment.setIsLoadData(true);
        } catch (Exception e) {

        }
        super.backToLastFragment();
    }

    /**
     * Select A Browser
     */
    private void launchBrowser(String url) {

        // The probe URI from resources is used only to discover installed browsers; the payment
        // url is opened later.
        Uri testUri = Uri.parse(Utility.getResString(R.string.url_web));
        Intent testIntent = new Intent(Intent.ACTION_VIEW, testUri);
        testIntent.addCategory(Intent.CATEGORY_DEFAULT);

        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> resolveList = pm.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveList != null && resolveList.size() > 0) {
            Log.d(getClass().getName(), "fortest (launchBrowser) --- " + resolveList.size());
            ResolveInfo targetResolveInfo = null;
            Intent target = null;
            for (ResolveInfo resolveInfo : resolveList) {
                String pckName = resolveInfo.activityInfo.packageName;
                Log.d(getClass().getName(), "fortest (launchBrowser) --- pckName = "
                        + pckName);
                // First pass prefers a package whose name contains "com.android.browser" and lacks
                // the excluded substring.
                if (pckName != null && !pckName.contains("com.paypal") && pckName.contains("com.android.browser")) {
                    Log.d(getClass().getName(), "fortest (launchBrowser) --- find com.android.browser");
                    targetResolveInfo = resolveInfo;
                    break;
                }
            }

            if (targetResolveInfo == null) {
                // Second pass takes the first package that lacks the excluded substring, in the
                // order returned by queryIntentActivities.
                for (ResolveInfo resolveInfo : resolveList) {
                    String pckName = resolveInfo.activityInfo.packageName;
                    if (pckName != null && !pckName.contains("com.paypal")) {
                        targetResolveInfo = resolveInfo;
                        break;
                    }
                }
            }

            if (targetResolveInfo != null) {
                // The package's launcher intent is used only to learn an activity class name; the
                // explicit VIEW intent below targets that class with the payment url.
                target = pm.getLaunchIntentForPackage(targetResolveInfo.activityInfo.packageName);
            }
            if (target != null) {
                ComponentName act = target.resolveActivity(pm);
                String clsName = act.getClassName();
                if (clsName != null) {
                    Intent realIntent = new Intent();
                    realIntent.setAction(Intent.ACTION_VIEW);
                    Uri actualUri = Uri.parse(url);
                    realIntent.setData(actualUri);
                    realIntent.setClassName(targetResolveInfo.activityInfo.packageName, clsName);
                    startActivity(realIntent);
                    mIsLeaveForBrowserPay = true;
                    return;
                }
            }
        }
        // Reached when nothing resolved, no package qualified, the package has no launch intent,
        // or the class name is null.
        Uri actualUri = Uri.parse(url);
        Intent realIntent = new Intent(Intent.ACTION_VIEW, actualUri);
        realIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The chooser wraps the VIEW intent so the user picks the browser.
        realIntent = Intent.createChooser(realIntent, Utility.getResString(R.string.common_select_a_browser));
        mIsLeaveForBrowserPay = true;
        startActivity(realIntent);
    }
}
