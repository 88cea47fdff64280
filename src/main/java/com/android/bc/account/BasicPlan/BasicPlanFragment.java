/*
 * Shows the user's cloud storage plan on three cards (cameras bound to the plan, storage used,
 * time left) plus a card for switching plans, with renew and switch actions that open a shop page.
 * onCreateView binds the views, shows the loading view and calls loadingData. loadingData starts
 * three independent requests: the subscription, the user's bound devices and the list of all
 * plans. A 15-second timer shows the failure view unless a storage result or a failure cancels it
 * first. When the bound device list arrives, the storage plan request is sent, and its callback
 * filters devices, fills the cards through DataBuilder and swaps the loading view for content. The
 * results share state in fields (mSubscription, mPlanList, the device lists, the timer), so the
 * order in which responses arrive changes only which of them are present when the cards are built.
 */
package com.android.bc.account.BasicPlan;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.GetPlanListRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.account.view.AddCloudDeviceDialog;
import com.android.bc.account.view.CloudConfigUploadFragment;
import com.android.bc.account.view.CloudGuideFragment;
import com.android.bc.account.view.CloudShopFragment;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.component.ObservableScrollView;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for its own buttons, as the adapter delegate that opens a device's
 * upload settings, and as the BaseRequest.Delegate that receives the subscription response in
 * onConfirm and onReject below.
 */
public class BasicPlanFragment extends BCFragment implements View.OnClickListener, LimitedCameraRecyclerViewAdapter.GoToDeviceDetailFragmentDelegate, BaseRequest.Delegate
{
    /**
     * onSwitchClick sends an active subscription to UPDATE_PLAN_URL; onRenewClick appends
     * "?plan_id=" and the current plan id to RENEW_PLAN_URL.
     */
    public final static String UPDATE_PLAN_URL = BaseRequest.URL_CLOUD + "user/update-plan/";
    public final static String RENEW_PLAN_URL  = BaseRequest.URL_CLOUD + "checkout/";

    /**
     * Toolbar views from the layout; Backbtn routes to popBackStack through onClick, and the right
     * button is made invisible in initView.
     */
    private TextView ToolbarTitle;
    private Button   ToolbarRightButton;
    private ImageView Backbtn;
    /**
     * topView1: a BasicPlanCardViewTop instance, used to Show the percentage of the Limited Camera Used(the "2/6" part of  Device 2/6) on CardView1
     * topView2: a BasicPlanCardViewTop instance, used to Show the percentage of the Storage Used(the "300/500" part of Storage 300/500) on CardView2
     * topView3: a BasicPlanCardViewTop instance, used to Show the percentage of the Term of Validty Used(the "96 DAYS" part of Term of Validity 96 DAYS) on CardView3
     */
    private BasicPlanCardViewTop topView1;
    private BasicPlanCardViewTop topView2;
    private BasicPlanCardViewTop topView3;

    /**
     * ShowLimitedCameraNumberTextView: Show the title of the camera list of this plan, or a "no camera" text when the plan is not active
     * ShowUsedSpaceTextView  :         Show the actual used space        : 300GB   on CardView2
     * ShowTotalSpaceTextView :         Show the limited storage space    : 500GB   on Card View2
     * ShowStartTimeTextView  :         Show the Start Time of the plan   : 05/01/2016               on CardView3
     * ShowEndTimeTextView    :         Show the End Time of the plan     : 06/01/2016               on CardView3
     * ShowHistroyTextView    :         Show how long the time of the video history saved in storage   : 30 days
     */
    private TextView  ShowLimitedCameraNumberTextView;
    private TextView ShowUsedSpaceTextView;
    private TextView ShowTotalSpaceTextView;
    private TextView ShowStartTimeTextView;
    private TextView ShowEndTimeTextView;
    private TextView ShowServicePeriodTextView;
    //用于显示录像保存天数
    private TextView ShowHistroyTextView;
    /**
     * ShowSpaceWarnningTextView: show warning msg when the space is going to be full
     */
    private TextView ShowSpaceWarnningTextView;
    /**
     * Visible only when the subscription status is "active" and fewer devices are shown than the
     * plan's device quantity.
     */
    private LinearLayout AddDeviceLinearLayout;
    /**
     * containScrollView: The container for CardView.
     */
    private ObservableScrollView containScrollView;
    /**
     * LimitedCameraAdapter: an Adapter which is used to control all item in Limited Camera RecycleView
     */
    private LimitedCameraRecyclerViewAdapter LimitedCameraAdapter;
    /**
     * LimitedCameraRecyclerView: a RecyclerView for Limited Camera, laid out in 2 columns
     */
    private RecyclerView LimitedCameraRecyclerView;

    /** All cards */
    private CardView switchCardView;

    /**
     * Variables that is related to navBar
     */
    private BCNavigationBar mNav;

    /**
     * The nav bar fades in while the content in the containScrollView is scrolled.
     * mNavHeight: the scroll distance at which the nav bar becomes fully opaque
     */
    private float mNavHeight;

    /**
     * user device list from manager
     */
    private List<UserDeviceListItemInfo> userDeviceList = new ArrayList<>();

    /** user device list bind cloud plan  */
    private List<UserDeviceListItemInfo> mPlanDeviceList = new ArrayList<>();
    /**
     * Replaced by the bean's own devices list on every storage result, then trimmed of devices
     * that are not associated; its size is the "n" in the "n/quota" device text.
     */
    private List<String>                 mPlanDeviceUidList = new ArrayList<>();
    /**
     * One manager for the fragment's lifetime; its callback is removed when the fragment turns
     * invisible and again on destroy.
     */
    private BindDeviceListManager mBindDeviceListManager = new BindDeviceListManager();

    /**
     * mGetDevicesInformationRequest: used to get the Devices' Information bind with this plan.
     * handler: posts work to the main thread
     */
    private UserStoragePlanRequest mGetDevicesInformationRequest;
    /**
     * Created lazily on the first device list success and reused, both for the
     * inactive-subscription shortcut and as the delegate of the storage plan request.
     */
    private UserStoragePlanRequest.Callback mUserStoragePlanCallback;
    private Handler     handler = new Handler();
    /**
     * Set to the activity in onCreateView before initView runs, because the grid layout manager,
     * initDate and DataBuilder read strings and resources through it.
     */
    Context      context;

    /**
     * refreshView: the View which is show when loading data or loading failed
     * This view will fill the layout. and show data when data is ready
     */
    private LoadDataView refreshView;

    /**
     * Set to true by setWillRefreshOnBack or by dismissing the add-device dialog;
     * onFragmentVisible reloads only while it is true, and a successful storage result clears it.
     */
    private boolean isLoadData = false;
    /**
     * Tracks whether the current RecyclerView already has its spacing decoration; initView resets
     * it so a newly inflated list gets exactly one.
     */
    private boolean mItemDecorationAdded = false;

    /** subscription data */
    private Subscription mSubscription;
    /**
     * When called before the load, the device list callback can fill the cards at once for an
     * inactive subscription before the subscription response arrives; that response later
     * overwrites this value.
     */
    public void setSubscription(Subscription subscription) {
        this.mSubscription = subscription;
    }

    /** plan list */
    private BaseRequest.Delegate mPlanListCallback;
    /**
     * Built once with the "all" argument and resent on each load; onDestroy cancels it.
     */
    private GetPlanListRequest mEnabledPlanListRequest;
    /**
     * Stays null until the first successful parse and is only ever replaced by a non-null list;
     * while null, updateSwitchTip hides the switch card and onRenewClick requests the list again.
     */
    private List<Subscription.PlanBean> mPlanList;


    public void setIsLoadData(boolean isLoadData) {
        this.isLoadData = isLoadData;
    }

    /**
     * Finds the instance by its class-name tag in the given fragment's FragmentManager and sets
     * its reload flag; if there is no manager, no fragment under that tag (null, so the call
     * throws) or a fragment of another type, the exception is swallowed and nothing changes.
     */
    public static void setWillRefreshOnBack(BCFragment fragment, boolean willRefresh) {
        try {
            FragmentManager fragmentManager = fragment.getFragmentManager();
            BasicPlanFragment basicPlanFragment = (BasicPlanFragment) fragmentManager.findFragmentByTag(BasicPlanFragment.class.getName());
            basicPlanFragment.setIsLoadData(willRefresh);
        } catch (Exception e){
            // do nothing
        }
    }

    /**
     * true shows the loading view and hides all four cards; false only hides the loading view,
     * makes the nav bar fully transparent and installs the renew action, because showContent is
     * what brings the cards back.
     */
    private void refreshData(boolean isRefresh) {
        if (isRefresh) {
            refreshView.setVisibility(View.VISIBLE);
            refreshView.setLoading(R.string.common_loading_info);
            cameraCardView.setVisibility(View.GONE);
            storageCardView.setVisibility(View.GONE);
            validityCardView.setVisibility(View.GONE);
            switchCardView.setVisibility(View.GONE);
        } else {
            refreshView.loadSuccess();
            refreshView.setVisibility(View.GONE);
            mNav.setAlpha(0);
            initNavRenew();
        }
    }

    /** update subscription data */
    private void getSubscriptionInfo() {
        // An anonymous GetRequest that names this fragment as its delegate, so the response lands
        // in onConfirm or onReject below; it sends no query parameters and puts the user token in
        // the headers.
        new GetRequest() {
            @Override
            protected String getUrl() {
                return "https://apis.cloud.example/v1.0/shop/subscriptions/cloud_storage";
            }

            @Override
            protected Delegate getDelegate() {
                return BasicPlanFragment.this;
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return getHeaderWithToken();
            }
        }.sendRequestAsync();
    }

    /**
     * Handles the subscription response; the check below returns early when the response arrives
     * after the view is gone, because setHeader and updateSwitchTip both look views up through
     * getView().
     */
    @Override
    public void onConfirm(String s) {
        if (isDetached() || getView() == null)
            return;
        try {
            Gson mGson = new Gson();
            mSubscription = mGson.fromJson(s, Subscription.class);
            // setHeader does nothing for a null subscription, so calling it before the null check
            // has no effect in that case.
            setHeader();
            if (mSubscription == null) {
                // A body that parses to null counts as a failure: onReject cancels the timeout and
                // shows the failure view with its retry button.
                onReject(-1, "error");
                Log.d(getClass().toString(), "getSubscriptionInfo Fail: ");
                return;
            }
            // Now that the current plan's serial name is known, the switch card can be hidden or
            // filled; if the plan list has not arrived yet, the card is hidden until the plan list
            // callback runs this again.
            updateSwitchTip();
            Log.d(getClass().toString(), "getSubscriptionInfo success: ");
        } catch (Exception e) {
            onReject(-1, "error");
            Log.d(getClass().toString(), "getSubscriptionInfo Fail: ");
            return;
        }
    }

    /**
     * Cancels the 15-second timer so it cannot post a second failure later, then shows the failure
     * view, whose retry listener reruns the whole load.
     */
    @Override
    public void onReject(int code, String msg) {
        cancelTimer();
        refreshView.setLoadFailedState(R.string.common_load_failed);
    }

    /**
     * Clears the device lists so results from an earlier load cannot mix in, then starts the
     * subscription, bound device and plan list requests; their responses may come back in any
     * order.
     */
    private void loadingData() {
        userDeviceList.clear();
        mPlanDeviceUidList.clear();
        mPlanDeviceList.clear();
        getSubscriptionInfo();
        // Only a non-null device list leads to the storage plan request; after a null list, this
        // callback does nothing more and the 15-second timer decides what is shown.
        mBindDeviceListManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                if (userDeviceList != null) {
                    // Replaces the field with the returned list; the storage plan callback later
                    // removes non-associated devices from it in place.
                    BasicPlanFragment.this.userDeviceList = userDeviceList;
                    if (mUserStoragePlanCallback == null) {
                        mUserStoragePlanCallback = getUserStoragePlanCallback();
                    }
                    // This reads mSubscription, which is set either by setSubscription before the
                    // load or by the subscription response, and is null after a null response.
                    // When the subscription is inactive, the cards are filled at once from
                    // subscription data, and the storage plan request below is still sent.
                    if (mSubscription != null && !mSubscription.getIsActive()) {
                        mUserStoragePlanCallback.onConfirm(getConvertedBean());
                    }
                    // The storage plan request is built once and reused for every load, and
                    // cancelTask is called on it before each new send.
                    if (mGetDevicesInformationRequest == null) {
                        mGetDevicesInformationRequest = new UserStoragePlanRequest(mUserStoragePlanCallback);
                    }
                    mGetDevicesInformationRequest.cancelTask();
                    mGetDevicesInformationRequest.sendRequestAsync();
                }
            }

            /** Builds the storage plan data from the subscription when the subscription is inactive. */
            private UserStoragePlanRequest.Bean getConvertedBean() {
                // Used space is 0 and the devices list is empty, so an inactive plan shows no
                // usage and a device count of "0/quota"; capacity, start, end, device quantity and
                // lifetime all come from the subscription's plan metadata and cycle.
                UserStoragePlanRequest.Bean bean = new UserStoragePlanRequest.Bean();
                bean.setUsedSpace(0);
                bean.setCapacity(mSubscription.getPlan().getMetadata().getStorageCapacity());
                bean.setCreatedAt(mSubscription.getCycle().getStartedAt());
                bean.setExpiredAt(mSubscription.getCycle().getEndingAt());
                // Device quantity and video lifetime are cast to int for the bean; the cast
                // truncates any fraction.
                bean.setDeviceQuantity((int)mSubscription.getPlan().getMetadata().getDeviceQuantity());
                bean.setLifetime((int)mSubscription.getPlan().getMetadata().getVideoLifeTime());
                bean.setDevices(new ArrayList<>());
                return bean;
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed device list query takes the same path as a failed subscription: the
                // timer is cancelled and the failure view is shown.
                cancelTimer();
                refreshView.setLoadFailedState(R.string.common_load_failed);
            }
        });
        // The plan list request runs alongside the others; its result only affects the switch card
        // and the renew checks.
        getPlanList();

        // if loading data has not finished after 15 seconds, show "load failed" view.
        cancelTimer();
        // cancelTimer runs just before this so a retry never leaves an older timer running; the
        // new Timer and task are kept in fields so any result or failure can cancel them.
        Timer timer = new Timer();
        mTimer = timer;
        // The task runs on the Timer's own thread, so the view change is posted through handler
        // instead of touching the view directly.
        mTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.setLoadFailedState(R.string.common_load_failed);
                    }
                });
            }
        };
        // Fires once after 15000 ms; only cancelTimer, called on a storage result or on any
        // failure, stops it.
        timer.schedule(mTask, 15000);
    }

    /**
     * Creates the plan list delegate on first use and reuses it; it parses a JSON array into
     * PlanBean objects and then refreshes the switch card.
     */
    private void getPlanList() {
        if (mPlanListCallback == null) {
            mPlanListCallback = new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String s) {
                    try {
                        Log.d(getClass().getName(), "fortest (onConfirm) mPlanListCallback--- s = " + s);
                        Gson gson = new Gson();
                        // Gson needs a TypeToken to know the element type of a generic List; a
                        // plain List.class would give untyped maps.
                        Type type = new TypeToken<List<Subscription.PlanBean>>() {}.getType();
                        List<Subscription.PlanBean> planList = gson.fromJson(s, type);
                        if (planList != null) {
                            mPlanList = planList;
                        }
                        // Posted to the UI thread because updateSwitchTip changes views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateSwitchTip();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Inside this anonymous delegate the unqualified call resolves to its own
                        // onReject, which only logs; a plan list failure neither cancels the timer
                        // nor shows the failure view.
                        onReject(-1, "parse exception");
                    }
                }

                @Override
                public void onReject(int code, String msg) {
                    Log.d(getClass().getName(), "fortest (onReject) --- msg = " + msg + "; code = " + code);
                }
            };
        }

        // The same request object is resent on each load and on renew attempts while no plan list
        // has arrived yet.
        if (mEnabledPlanListRequest == null) {
            mEnabledPlanListRequest = new GetPlanListRequest("all", mPlanListCallback);
        }
        mEnabledPlanListRequest.sendRequestAsync();
    }

    /**
     * Writes the plan title to the header and the nav bar, then maps the billing unit
     * case-insensitively to a localized daily, weekly, monthly or yearly string; any other unit is
     * shown as the raw string. getView() must be non-null here.
     */
    public void setHeader() {
        if (mSubscription != null) {
            TextView tvTitle = (TextView) getView().findViewById(R.id.tv_plan_title);
            tvTitle.setText(mSubscription.getPlan().getTitle());
            mNav.setTitle(mSubscription.getPlan().getTitle());
            TextView tvUnit = (TextView) getView().findViewById(R.id.tv_plan_unit);
            String unit = mSubscription.getPlan().getCycle().getStandard().getInterval().getUnit();
            if ("DAY".equalsIgnoreCase(unit)) {
                unit = Utility.getResString(R.string.common_time_daily);
            } else if ("WEEK".equalsIgnoreCase(unit)) {
                unit = Utility.getResString(R.string.common_time_weekly);
            } else if ("MONTH".equalsIgnoreCase(unit)) {
                unit = Utility.getResString(R.string.common_time_monthly);
            } else if ("YEAR".equalsIgnoreCase(unit)) {
                unit = Utility.getResString(R.string.common_time_yearly);
            }
            tvUnit.setText(unit);
        }
    }

    private CardView cameraCardView;
    private CardView storageCardView;
    private CardView validityCardView;
    private TimerTask mTask;
    private Timer mTimer;
    /**
     * Can be called any number of times: cancelling an already cancelled task or timer has no
     * effect, and mTimer is set to null after cancelling.
     */
    private void cancelTimer() {
        if (mTask != null) {
            mTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    private Fragment fragment = this;
    @Override
    public void onResume () {
        super.onResume();
        // The nav bar's height is known only after layout, so it is read in a posted runnable;
        // until then mNavHeight is 0 and any positive scroll sets the bar fully opaque.
        mNav.post(new Runnable() {
            @Override
            public void run() {
                mNavHeight = mNav.getHeight();
            }
        });
    }

    /**
     * Reloads on each return to the screen only when isLoadData was set; the device model check
     * below runs every time the fragment becomes visible.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        Log.d(getClass().getName(), "fortest (onFragmentVisible) --- isLoadData = " + isLoadData);
        if (isLoadData) {
            refreshData(true);
            loadingData();
        }
        checkE1s();
    }

    /**
     * For each device in the global list whose model matches one of five names,
     * case-insensitively, calls getNewCloudFw on it; other models are left alone.
     */
    private void checkE1s() {
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            String model = deviceList.get(i).getModel();
            boolean isE1 = "E1-Zoom".equalsIgnoreCase(model) || "E1 Zoom".equalsIgnoreCase(model) || "E1-Pro".equalsIgnoreCase(model) || "E1 Pro".equalsIgnoreCase(model) || "E1".equalsIgnoreCase(model);
            if (isE1) {
                deviceList.get(i).getNewCloudFw();
            }
        }
    }

    /**
     * cancel the manager
     */
    @Override
    public void onDestroy() {
        // Detaches the bind device callback, cancels the plan list request and stops the timer
        // before the fragment goes away.
        if (mBindDeviceListManager != null) {
            mBindDeviceListManager.removeCallback();
        }
        if (mEnabledPlanListRequest != null) {
            mEnabledPlanListRequest.cancelTask();
        }
        cancelTimer();
        super.onDestroy();
    }

    /**
     * initView must be called before initDate.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Everything below depends on context, so it is set first.
        context = getActivity();
        View view = inflater.inflate(R.layout.cloud_basic_plan_layout, container, false);
        // initView must run before initDate and initListeners because both use the view fields it
        // fills; the loading view is shown before the requests start.
        initView(view);
        initDate();
        initListeners();
        refreshData(true);
        loadingData();
        return view;
    }

    /**
     * Empties the device lists and cancels the storage request and bind callback when the screen
     * is hidden; isLoadData is left alone, so coming back reloads only if something set it.
     */
    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        userDeviceList.clear();
        mPlanDeviceUidList.clear();
        mPlanDeviceList.clear();
        if (mGetDevicesInformationRequest != null) {
            mGetDevicesInformationRequest.cancelTask();
        }
        if (mBindDeviceListManager != null) {
            mBindDeviceListManager.removeCallback();
        }
    }

    /**
     * Only the back button and the add-device row get listeners here; the renew and back image get
     * theirs in initView, and the switch button gets its listener in updateSwitchTip.
     */
    private void initListeners() {
        Backbtn.setOnClickListener(this);
        AddDeviceLinearLayout.setOnClickListener(this);
    }

    /**
     * Routes every click by view id; ids with no case are ignored.
     */
    @Override
    public void onClick(View v) {
        int ID = v.getId();
        switch (ID) {
            case R.id.base_left_button:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.im_back:
                onBackPressed();
                break;
            case R.id.ll_container_renew:
                onRenewClick();
                break;
            case R.id.AddDeviceLinearLayout:
                GoToAddDeviceFragment();
                break;
            case R.id.switch_tv:
                onSwitchClick();
                break;
        }
    }

    /**
     * Blocks switching while nextSwitchableAt lies in the future; a value of 0 or less means there
     * is no restriction. Otherwise an active subscription opens the change-plan page in mode 3,
     * and an inactive one opens the buy page in mode 1.
     */
    private void onSwitchClick() {
        if (null == mSubscription) {
            Log.e(getClass().getName(), "(onRenewClick) ---mSubscription is null");
            return;
        }
        reportEvent("Cloud", "cloudPlanSwitch");
        long time = mSubscription.getNextSwitchableAt();
        if (time > 0L) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // The future check compares against Utility.getUTC of the current time, as
            // updateSwitchTip does, so the dialog and the card's locked state agree.
            long currentTime = Utility.getUTC(Calendar.getInstance());
            boolean isUnrelease = time > currentTime;
            if (isUnrelease) {
                // The limit message is formatted with the fixed number 7.
                String title = String.format(Utility.getResString(R.string.cloud_settings_plan_exchange_limit), 7);
                BCDialogBuilder dialog = new BCDialogBuilder(getContext());
                dialog.setMessage(title).setPositiveButton(R.string.common_dialog_ok_button, null).create().show();
                return;
            }
        }

        int mode = 3;
        String url = UPDATE_PLAN_URL;
        String buyPageTitle = Utility.getResString(R.string.cloud_settings_plan_exchange_plan);
        if (!mSubscription.getIsActive()) {
            mode = 1;
            url = CloudGuideFragment.BUY_PLAN_URL;
            buyPageTitle = Utility.getResString(R.string.cloud_settings_plan_buy_plan);
        }
        goBuyPage(url, buyPageTitle, mode);
    }

    /**
     * Any dismissal of the dialog, whether or not a device was added, sets the reload flag and
     * runs onFragmentVisible, so the cards are reloaded at once.
     */
    public void GoToAddDeviceFragment() {
        AddCloudDeviceDialog dialog = new AddCloudDeviceDialog(getContext());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isLoadData = true;
                onFragmentVisible();
            }
        });
        dialog.show();
    }

    /**
     * Marks the tapped device as the global edit device, then opens CloudConfigUploadFragment with
     * its uid, title and this class's name in the arguments.
     */
    @Override
    public void GoToDeviceDetailFragment(String uid, String title) {
        Device deviceByUID = GlobalAppManager.getInstance().getDeviceByUID(uid);
        GlobalAppManager.getInstance().setEditDevice(deviceByUID);
        Bundle bundle = new Bundle();
        bundle.putString("DEVICE_UID", uid);
        bundle.putString("TITLE", title);
        bundle.putString("ClassName", getClass().getName());
        CloudConfigUploadFragment fragment = new CloudConfigUploadFragment();
        fragment.setArguments(bundle);
        goToSubFragment(fragment);
    }

    /**
     * Initial all view that contain in cloud_basic_plan_layout.xml
     * In this method, get the reference of all these view.
     * Add listener for different element and RecycleView
     */
    public void initView(View view) {
        // The scroll listener fades the nav bar in over the first mNavHeight pixels of scroll.
        containScrollView = (ObservableScrollView) view.findViewById(R.id.Basic_Plan_Container);
        containScrollView.setOnObservableScrollViewListener(new ObservableScrollView.OnObservableScrollViewListener() {
            @Override
            public void onObservableScrollViewListener(int l, int t, int oldl, int oldt) {
                if (t <= 0) {
                    setNavigationAlpha(0);
                } else if (t < mNavHeight) {
                    // Linear fade: with mNavHeight 120 and t 60, scale is 0.5 and alpha is 127.5,
                    // cut to 127, which setNavigationAlpha turns into about 0.5 opacity.
                    float scale = t / mNavHeight;
                    float alpha = (255 * scale);
                    setNavigationAlpha((int)alpha);
                } else {
                    setNavigationAlpha(255);
                }
            }
        });

        // Runs before the other views are looked up; it only inserts spacers at the top of the
        // header and the card container.
        adaptImmersive(view);
        mNav = (BCNavigationBar) view.findViewById(R.id.nav_plan_detail);
        refreshView = (LoadDataView)view.findViewById(R.id.loading_image);
        // Retry repeats what onCreateView does after binding: show loading, then load.
        refreshView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData(true);
                loadingData();
            }
        });

        // all cards
        cameraCardView = (CardView) view.findViewById(R.id.camera_card);
        storageCardView = (CardView) view.findViewById(R.id.storage_card);
        validityCardView = (CardView) view.findViewById(R.id.validity_card);
        switchCardView = (CardView) view.findViewById(R.id.card_switch);

        // get the reference of all the element in Toolbar
        Backbtn             = (ImageView)view.findViewById(R.id.base_left_button);
        ToolbarRightButton = (Button)view.findViewById(R.id.base_right_button);
        ToolbarTitle       = (TextView)view.findViewById(R.id.base_navigationbar_title);
        // INVISIBLE keeps the button's space in the toolbar, unlike GONE.
        ToolbarRightButton.setVisibility(View.INVISIBLE);


        topView1                         = (BasicPlanCardViewTop)view.findViewById(R.id.Basic_Plan_CardView_TopVIew1);
        topView2                         = (BasicPlanCardViewTop)view.findViewById(R.id.Basic_Plan_CardView_TopVIew2);
        topView3                         = (BasicPlanCardViewTop)view.findViewById(R.id.Basic_Plan_CardView_TopVIew3);
        ShowLimitedCameraNumberTextView = (TextView)view.findViewById(R.id.Show_Limited_Camera_Number);
        AddDeviceLinearLayout           =(LinearLayout)view.findViewById(R.id.AddDeviceLinearLayout);
        ShowUsedSpaceTextView       =      (TextView)view.findViewById(R.id.Used_space_tv);
        ShowTotalSpaceTextView     =       (TextView)view.findViewById(R.id.Total_space_tv);
        ShowSpaceWarnningTextView  =       (TextView)view.findViewById(R.id.warning_tv);
        ShowStartTimeTextView     =        (TextView)view.findViewById(R.id.Start_Time_tv);
        ShowEndTimeTextView       =        (TextView)view.findViewById(R.id.End_Time_tv);
        ShowServicePeriodTextView =        (TextView)view.findViewById(R.id.Service_Period_tv);
        //用于显示录像保存天数
        ShowHistroyTextView      =       (TextView)view.findViewById(R.id.Histroy_tv);

        LimitedCameraRecyclerView                               = (RecyclerView) view.findViewById(R.id.Basic_Plan_Card_LimitedCamera_RecyclerView);
        // Two columns; the item decoration added in the storage callback relies on this to tell
        // right-column items by odd position.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        LimitedCameraRecyclerView.setLayoutManager(layoutManager);
        // A freshly inflated RecyclerView has no decoration yet, so the flag is reset here.
        mItemDecorationAdded = false;





        // The renew row and the back image share this fragment's onClick.
        view.findViewById(R.id.ll_container_renew).setOnClickListener(this);
        view.findViewById(R.id.im_back).setOnClickListener(this);
    }

    /**
     * Never makes the card visible itself, only hides it or fills its text; showContent is what
     * shows it, which is why the storage callback calls showContent first.
     */
    private void updateSwitchTip() {
        if (mPlanList == null || mPlanList.size() == 0) {
            switchCardView.setVisibility(View.GONE);
            return;
        }

        // Looks for at least one enabled plan whose serial name differs from the current plan. For
        // plans [A current, B disabled] the card is hidden; for [A current, C enabled] it is
        // shown. With no subscription nothing matches, so the card is hidden.
        boolean hasOtherEnabled = false;
        for (Subscription.PlanBean p : mPlanList) {
            if (mSubscription != null && !p.getIsDisable() && (p.getSerialName() != null) && !p.getSerialName().equals(mSubscription.getPlan().getSerialName())) {
                hasOtherEnabled = true;
                break;
            }
        }
        if (!hasOtherEnabled) {
            switchCardView.setVisibility(View.GONE);
            return;
        }

        // The plan list callback can run this after the view has been destroyed, so the view is
        // checked before any lookup.
        View view = getView();
        if (view == null) {
            Log.e(getClass().getName(), "(updateSwitchTip) --- view is null");
            return;
        }

        TextView switchTv = (TextView) view.findViewById(R.id.switch_tv);
        switchTv.setOnClickListener(this);
        TextView switchDesTv = (TextView) view.findViewById(R.id.switch_desc_tv);

        if (mSubscription != null) {
            boolean isNotAllowToSwitch = false;
            long time = mSubscription.getNextSwitchableAt();
            // Switching is locked while nextSwitchableAt is a future time; the switch button is
            // then hidden and the description shows the limit text in gray.
            if (time > 0L) {
                boolean isUnrelease = time > Utility.getUTC(Calendar.getInstance());
                if (isUnrelease) {
                    isNotAllowToSwitch = true;
                }
            }

            if (isNotAllowToSwitch) {
                String tip = String.format(Utility.getResString(R.string.cloud_settings_plan_exchange_limit), 7);
                switchTv.setVisibility(View.GONE);
                switchDesTv.setText(tip);
                switchDesTv.setTextColor(Utility.getResColor(R.color.common_gray_text));
                return;
            }

            // An active subscription offers "exchange" with its tip; an inactive one offers "buy
            // plan" with the subscribe-more tip.
            switchTv.setText(mSubscription.getIsActive() ? R.string.cloud_settings_plan_exchange : R.string.cloud_settings_plan_buy_plan);
            switchDesTv.setText(mSubscription.getIsActive() ? R.string.cloud_settings_plan_exchange_tip : R.string.cloud_settings_subscribe_more_plan_tip);
        }
    }

    /**
     * setHeader fills the header here only when setSubscription supplied the data before the view
     * was created; otherwise the subscription response fills it later.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeader();
    }

    /**
     * Runs on every successful load, making the nav bar's right text a renew action that runs the
     * same checks as the renew row.
     */
    private void initNavRenew() {
        mNav.getRightTv().setVisibility(View.VISIBLE);
        mNav.getRightTv().setText(R.string.cloud_settings_plan_renew);
        mNav.getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRenewClick();
            }
        });
    }

    /** pre-check  */
    private void onRenewClick() {
        // No subscription means nothing is known about the plan, so the tap only logs.
        if (null == mSubscription) {
            Log.e(getClass().getName(), "fortest (onRenewClick) ---mSubscription is null");
            return;
        }
        reportEvent("Cloud", "cloudPlanRenew");
        // A disabled (beta) plan cannot be renewed. The user is offered another enabled plan if
        // one exists; otherwise an information dialog is shown.
        boolean isPlanBeta = mSubscription.getPlan().getIsDisable();
        if (isPlanBeta) {
            // at least other one enabeld plan
            // yes jump to change plan; no show dialog
            boolean hasOtherEnabled = false;
            // Without a plan list this tap counts as having no other plan and shows the plain
            // dialog, while the list is requested for the next tap.
            if (mPlanList != null) {
                for (Subscription.PlanBean p : mPlanList) {
                    if (mSubscription.getPlan().getSerialName() != null && !mSubscription.getPlan().getSerialName().equals(p.getSerialName()) && !p.getIsDisable()) {
                        hasOtherEnabled = true;
                        break;
                    }
                }
            } else {
                getPlanList();
            }

            if (hasOtherEnabled) {
                String title = String.format(Utility.getResString(R.string.cloud_settings_plan_renew_beta_plan_failed_title), mSubscription.getPlan().getTitle());
                new BCDialogBuilder(getContext())
                .setTitle(title)
                .setMessage(R.string.cloud_settings_plan_renew_beta_plan_failed_msg)
                .setPositiveButton(R.string.cloud_settings_plan_renew_beta_plan_failed_more_plan_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens the switch flow only if the fragment is still
                        // visible when the user taps.
                        if (isFragmentVisible()) {
                            onSwitchClick();
                        }
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                .create().show();
            } else {
                String title = String.format(Utility.getResString(R.string.cloud_settings_plan_renew_beta_plan_failed_title), mSubscription.getPlan().getTitle());
                new BCDialogBuilder(getContext())
                .setTitle(title)
                .setMessage(R.string.cloud_settings_plan_renew_failed_msg)
                .setNegativeButton(R.string.common_dialog_ok_button, null)
                .create().show();
            }
            return;
        } else {
            // Renewal needs the cached storage bean for the expiry time; without it the tap does
            // nothing.
            UserStoragePlanRequest.Bean cloudBean = AccountManager.getInstance().getCloudStorageBean();
            if (null == cloudBean) {
                Log.d(getClass().getName(), "fortest (onRenewClick) --- null == cloudBean");
                return;
            } else {
                try {
                    // Missing fields, a null unit name in the switch, or a price string Float
                    // cannot parse all throw, are caught below, and end the tap silently.
                    String priceStr = mSubscription.getPlan().getCycle().getStandard().getSalePrice();
                    String unitName = mSubscription.getPlan().getCycle().getStandard().getInterval().getUnit();
                    long unit = 0L;
                    // Units are matched exactly in upper case here, unlike setHeader. An unknown
                    // unit leaves unit at 0, making the period 0, so a free plan is then renewable
                    // only after it has expired.
                    switch (unitName) {
                        case "DAY":
                            unit = 86400000L;
                            break;
                        case "WEEK":
                            unit = 604800000L;
                            break;
                        case "MONTH":
                            unit = 30L * 86400000L;
                            break;
                        case "YEAR":
                            unit = 365L * 86400000L;
                            break;
                    }
                    // length of one billing period in ms
                    long period = unit * (mSubscription.getPlan().getCycle().getStandard().getInterval().getFrequency());
                    // A monthly plan with frequency 1 has a period of 30 × 86,400,000 =
                    // 2,592,000,000 ms. With 40 days left, withinRenewTime is false; with 20 days
                    // left, it is true.
                    long expireTime = cloudBean.getExpiredAtWithLong();
                    Calendar rightNow = Calendar.getInstance();
                    long now = rightNow.getTimeInMillis();
                    boolean withinRenewTime = (expireTime - now) < period;
                    // Only a free plan is limited: it may be renewed only inside the final period
                    // before expiry. A paid plan skips this check.
                    if (Float.parseFloat(priceStr) == 0 && !withinRenewTime) {
                        new BCDialogBuilder(getContext()).setMessage(R.string.cloud_settings_plan_renew_basic_plan_failed_more_plan_button).setPositiveButton(R.string.common_dialog_ok_button, null).create().show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Renewal opens the checkout page for the current plan id in mode 2.
                String url = RENEW_PLAN_URL + "?plan_id=" + mSubscription.getPlan().getId();
                String buyPageTitle = Utility.getResString(R.string.cloud_settings_plan_renew_plan);
                goBuyPage(url, buyPageTitle, 2);
            }
        }
    }

    /** opens the shop page */
    private void goBuyPage(String url, String title, int mode) {
        // Passes the page address, title and mode under the shop fragment's keys. This fragment
        // uses mode 1 to buy, 2 to renew and 3 to switch.
        CloudShopFragment cloudShopFragment = new CloudShopFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SHOP_URL_KEY", url);
        bundle.putString("SHOP_TITLE_KEY", title);
        bundle.putInt("SHOP_MODE_KEY", mode);
        cloudShopFragment.setArguments(bundle);

        goToSubFragment(cloudShopFragment);
    }

    /**
     * When the immersive helper reports that holders are needed, inserts a status-bar-high spacer,
     * 1 px wide, at index 0 of both the header and the card container so their content starts
     * below the status bar.
     */
    private void adaptImmersive(View view) {
        if (!ImmersiveEffectUtil.navigationAddHolder()) {
            return;
        }

        LinearLayout llHeader = (LinearLayout) view.findViewById(R.id.ll_header);
        LinearLayout llCards = (LinearLayout) view.findViewById(R.id.ll_container_cards);

        FrameLayout statusHolder = new FrameLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, ImmersiveEffectUtil.getStatusBarHeight(getContext()));
        FrameLayout cardsHolder = new FrameLayout(getContext());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(1, ImmersiveEffectUtil.getStatusBarHeight(getContext()));

        llHeader.addView(statusHolder, 0, params);
        llCards.addView(cardsHolder, 0, params1);
    }

    /**
     * Maps the 0–255 range used by the scroll listener to View alpha's 0–1 range; 255 gives 1.0.
     */
    private void setNavigationAlpha(int alpha) {
        mNav.setAlpha(alpha / 255f);
    }


    /**
     * initData for the Basic Plan CardView: sets the card icons and labels, hides the warning and the start/end time views.
     * Called once after the layout has been initialized.
     * */
    public void initDate() {
        // Runs once after initView; the right-hand card values stay empty until the storage
        // callback fills them.
        topView1.setImageView(R.drawable.cloud_adddevice_deviceicon_large);
        topView2.setImageView(R.drawable.cloud_adddevice_storage);
        topView3.setImageView(R.drawable.cloud_adddevice_termofvalidity);

        topView1.setLeftTextView(context.getString(R.string.common_ipc).toString());
        topView2.setLeftTextView(context.getString(R.string.common_view_storage));
        topView3.setLeftTextView(context.getString(R.string.cloud_settings_page_plan_info_term_of_validity));


        // The warning starts hidden; the storage callback shows it once less than 10 MB of
        // capacity is left.
        setWarnningTextViewInvisible(true);
        ShowStartTimeTextView.setVisibility(View.GONE);
        ShowEndTimeTextView.setVisibility(View.GONE);
        setNavigationAlpha(0);
    }

    /**
     * if will show space warning set b to be false.
     * @param b true hides the warning text view
     */
    public void setWarnningTextViewInvisible(boolean b) {
        // Called with true when there is still room, so the warning shows only as the storage
        // fills.
        if (b) {
            ShowSpaceWarnningTextView.setVisibility(View.GONE);
        } else {
            ShowSpaceWarnningTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * if will show AddDeviceLinearLayout and "Add Device"
     * Set b to be true or false
     * @param b
     */
    public void setAddDeviceLinearLayoutVisibility(boolean b) {
        // Called with the result of the active-status and device-count check in the storage
        // callback.
        if (b) {
            AddDeviceLinearLayout.setVisibility(View.VISIBLE);
        } else {
            AddDeviceLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 当要调整storage card View的文本框颜色的时候只需要将b设置为true or false
     * @param b true: white, false: red
     */
    public void setStorageRightTextViewColor(boolean b) {
        // The storage callback passes whether used space is still more than 10 MB below capacity,
        // so a nearly full plan turns red.
        if (b) {
            topView2.setWhiteColorForRightTextCiew();
        } else {
            topView2.setRedColorForRightTextCiew();
        }
    }

    /**
     * 当要调整term of validity card View的文本框颜色的时候只需要将b设置为true or false
     * @param b true: red, false: white
     */
    public void setTermOfValidityRightTextViewColor(boolean b) {
        // The storage callback passes whether 96 or fewer hours are left.
        if (b) {
            topView3.setRedColorForRightTextCiew();
        } else {
            topView3.setWhiteColorForRightTextCiew();
        }

    }

    /**
     * Every element must be Serializable, or writeObject throws NotSerializableException, which is
     * an IOException. The result is a separate list with separate element objects.
     */
    public static <T> List<T> deepCopy(List<T>src)throws IOException, ClassNotFoundException{
        //将该对象序列化成流，因为写在流里的是对象的一个拷贝，而原对象仍然存在于JVM里面。所以利用这个特性可以实现对象的深拷贝
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        //将流序列化成对象
        ByteArrayInputStream byteIn=new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in=new ObjectInputStream(byteIn);
        // The cast is unchecked; the element type is only as right as what was written.
        @SuppressWarnings("unchecked")
        List<T>dest=(List<T>)in.readObject();
        return dest;
    }

    /**
     * Handles the storage plan data: filters the devices bound to the plan and updates the cards and {@link #LimitedCameraRecyclerView}.
     */
    public UserStoragePlanRequest.Callback getUserStoragePlanCallback() {
        // Both onConfirm and onReject must run on the UI thread because they change views
        // directly.
        return new UserStoragePlanRequest.Callback() {
            @Override
            public void onConfirm(UserStoragePlanRequest.Bean bean) {
                // The timeout is cancelled first so it cannot replace loaded content with the
                // failure view. The displayed list is cleared because the inactive-subscription
                // shortcut and the real response can both run this for one load.
                cancelTimer();
                mPlanDeviceList.clear();

                if (isDetached()) {
                    return;
                }

                // Integer division truncates the remaining time to whole hours: 30 h 59 min left
                // gives 30. A past expiry gives 0 or less.
                long expireTime = bean.getExpiredAtWithLong();
                long timestamp = System.currentTimeMillis();
                long timegap = (expireTime - timestamp) / (1000 * 60 * 60);


                SimpleDateFormat switchMonth=new SimpleDateFormat("MM/dd/yyyy");
                /**
                 * 如果返回的字符串里面有devices，就将后台返回的字符串对应的数据存入{@link #mPlanDeviceUidList}
                 * 如果没有就不管。
                 */
                if (bean.getDevices() != null) {
                    // The removals below act on this same list object taken from the bean.
                    mPlanDeviceUidList = bean.getDevices();
                }
                /**
                 * Devices that are not associated are dropped from the user device list and from {@link #mPlanDeviceUidList}.
                 * Only devices present in both lists are shown.
                 */
                Iterator<UserDeviceListItemInfo> iteratorUserDevice = userDeviceList.iterator();
                // Example: user devices A (associated), B (not associated) and C (associated),
                // with plan uids [A, B, D]. This loop leaves the user list as [A, C] and the uids
                // as [A, D]. The next steps show only A, while the count text reads "2/quota"
                // because D remains in the uid list.
                UserDeviceListItemInfo userDeviceListItemInfo;
                String inAssociatedUid;
                while (iteratorUserDevice.hasNext()){
                    userDeviceListItemInfo = iteratorUserDevice.next();
                    // A device that is not associated is dropped from both lists, so it is neither
                    // shown nor counted.
                    if (!userDeviceListItemInfo.getIsAssociated()){
                        inAssociatedUid = userDeviceListItemInfo.uid;
                        if(mPlanDeviceUidList != null && mPlanDeviceUidList.contains(inAssociatedUid)){
                            mPlanDeviceUidList.remove(inAssociatedUid);
                        }
                        iteratorUserDevice.remove();
                    }
                }


                // Copies the remaining user devices, then keeps only those whose uid is in the
                // plan list; when the bean had no devices and the uid list is null, every
                // remaining user device is kept.
                for (int j = 0; j < userDeviceList.size(); j++) {
                    mPlanDeviceList.add(userDeviceList.get(j));
                }
                if (mPlanDeviceUidList != null) {
                    Iterator<UserDeviceListItemInfo> iterator = mPlanDeviceList.iterator();
                    while (iterator.hasNext()) {
                        userDeviceListItemInfo = iterator.next();
                        if(!mPlanDeviceUidList.contains(userDeviceListItemInfo.uid)){
                            iterator.remove();
                        }
                    }
                }


                /**
                 * The used space comes in bytes; it is shown in GB, MB or KB with one decimal place, truncated.
                 */
                DataBuilder builder = new DataBuilder(topView1, topView2, topView3);
                // new BigDecimal(double) keeps the exact binary value, and ROUND_DOWN truncates to
                // one decimal: 1,610,612,736 bytes gives 1.5, shown as "1.5GB/…".
                double UsedSpace = new BigDecimal(((double) (bean.getUsedSpace())) / (1024d * 1024 * 1024)).setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
                /**
                 * Warning when less than 10MB of the capacity is left
                 */
                setStorageRightTextViewColor(bean.getUsedSpace() < bean.getCapacity() - (10L * 1024 * 1024));
                // The threshold is capacity minus 10,485,760 bytes; for a 500 GB capacity, the
                // card turns red and the warning appears once usage reaches the last 10 MB.
                setWarnningTextViewInvisible(bean.getUsedSpace() < bean.getCapacity() - (10L * 1024 * 1024));
                // Under 1 GB the value is recomputed in MB: 524,288,000 bytes is 0.48 GB,
                // truncated to 0.4, so the MB branch shows 500.0 MB.
                if (UsedSpace < 1) {
                    // Under 1 MB it falls through again to KB, still truncated to one decimal.
                    UsedSpace = new BigDecimal(bean.getUsedSpace() / (1024.0 * 1024)).setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
                    if (UsedSpace >= 1)
                    {
                        // When usage has reached or passed capacity, both sides show the capacity,
                        // so the text never reads more than the plan holds.
                        if (bean.getUsedSpace() < bean.getCapacity()) {
                            builder.setStorageText(UsedSpace + "MB/" + Utility.convertCapacity(bean.getCapacity()));
                            builder.setShowUsedSpaceTextView(UsedSpace, storageState.MB);
                        } else {
                            builder.setStorageText(Utility.convertCapacity(bean.getCapacity()) + "/" + Utility.convertCapacity(bean.getCapacity()));
                            builder.setShowUsedSpaceTextView(Utility.convertCapacity(bean.getCapacity()), storageState.MB);
                        }
                    } else if (UsedSpace < 1) {
                        UsedSpace = new BigDecimal((double) (bean.getUsedSpace()) / (1024.0)).setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
                        if (bean.getUsedSpace() < bean.getCapacity()) {
                            builder.setStorageText(UsedSpace + "KB/" + Utility.convertCapacity(bean.getCapacity()));
                            builder.setShowUsedSpaceTextView(UsedSpace, storageState.KB);
                        } else {
                            builder.setStorageText(Utility.convertCapacity(bean.getCapacity()) + "/" + Utility.convertCapacity(bean.getCapacity()));
                            builder.setShowUsedSpaceTextView(Utility.convertCapacity(bean.getCapacity()), storageState.KB);
                        }

                    }
                } else {
                    // GB branch: the same rule as the MB and KB branches, using the GB suffix and
                    // value.
                    if (bean.getUsedSpace() < bean.getCapacity()) {
                        builder.setStorageText(UsedSpace + "GB/" + Utility.convertCapacity(bean.getCapacity()));
                        builder.setShowUsedSpaceTextView(UsedSpace, storageState.GB);
                    } else {
                        builder.setStorageText(Utility.convertCapacity(bean.getCapacity()) + "/" + Utility.convertCapacity(bean.getCapacity()));
                        builder.setShowUsedSpaceTextView(Utility.convertCapacity(bean.getCapacity()), storageState.GB);
                    }

                }

                // The expiry date is formatted in the device locale's default date style.
                String end = DateFormat.getDateInstance().format(new Date(bean.getExpiredAtWithLong()));

                // The device text counts the plan uid list, not the devices shown in the grid, so
                // the two can differ as in the example above.
                builder.setDeviceRightTextView(mPlanDeviceUidList.size() + "/" + bean.getDeviceQuantity())
                        .setShowTotalSpaceTextView(Utility.convertCapacity(bean.getCapacity()))
                        .setShowServicePeriodTextView(context.getString(R.string.cloud_settings_page_plan_info_term_of_validity) + ":" + end)
                        .setShowHistroyTextView(context.getString(R.string.cloud_settings_page_plan_info_video_history, bean.getLifetime()));


                // red when 96 hours or less are left
                setTermOfValidityRightTextViewColor(timegap <= 96l);
                // 100 hours left shows 4 days in white; 96 hours shows 4 days in red; 24 hours or
                // fewer shows hours; 0 or less shows expired.
                if(timegap <= 0){
                    //首先判断过期时间，如果时间已经过去那么云存储就已经过去了。
                    builder.setTermOfValiditExpired();
                }
                else if( timegap <= 24l){
                    builder.setTermOfValidityRightTextViewWithHours(timegap);
                } else{
                    //如果剩余时间依然有24小时以上
                    builder.setTermOfValidityRightTextViewWithDays(timegap / 24l);
                }
                //只有当订阅有效且绑定的摄像头数目没有订阅数目多的时候才会显示添加
                if (mSubscription != null && mSubscription.getStatus().equals("active")) {
                    // Uses the status string "active" rather than getIsActive; the add row appears
                    // only while the shown devices are fewer than the plan's device quantity.
                    setAddDeviceLinearLayoutVisibility(mPlanDeviceList == null || mPlanDeviceList.size() < bean.getDeviceQuantity());
                    builder.setShowLimitedCameraNumberTextView(bean.getDeviceQuantity());
                } else{
                    setAddDeviceLinearLayoutVisibility(false);
                    builder.setShowLimitedCameraNumberTextViewWithNoDevice();
                }
                // A new adapter over the filtered list is set on each result, so the grid always
                // reflects the latest load.
                LimitedCameraAdapter = new LimitedCameraRecyclerViewAdapter(mPlanDeviceList, false, context,handler);
                LimitedCameraAdapter.delegate = BasicPlanFragment.this;
                LimitedCameraRecyclerView.setAdapter(LimitedCameraAdapter);


                // the decoration is only added on the first load
                if (!mItemDecorationAdded) {
                    mItemDecorationAdded = true;
                    // Added at most once per RecyclerView; adding it again on each load would
                    // stack the offsets.
                    LimitedCameraRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);

                            // Odd positions are the right column of the two-column grid and get a
                            // dp_4 left gap.
                            if (parent.getChildLayoutPosition(view) % 2 == 1) {
                                outRect.left = (int) getResources().getDimension(R.dimen.dp_4);
                            }
                            // Positions 1 and 2 get a top offset of 0.
                            if (parent.getChildLayoutPosition(view) == 1 || parent.getChildLayoutPosition(view) == 2) {
                                outRect.top = 0;
                            }
                        }
                    });
                }

                // Order matters here. showContent makes the switch card visible, and
                // updateSwitchTip must run after it so that it can hide the card again when no
                // other plan is available. isLoadData is cleared for the next load.
                refreshData(false);
                isLoadData = false;
                showContent();
                updateSwitchTip();
            }

            // A failed storage request ends the load just as the other failures do.
            @Override
            public void onReject(int code, String msg) {
                cancelTimer();
                refreshView.setLoadFailedState(R.string.common_load_failed);
            }
        };

    }

    /**
     * The counterpart of refreshData(true); updateSwitchTip may hide the switch card again right
     * after this.
     */
    private void showContent() {
        cameraCardView.setVisibility(View.VISIBLE);
        storageCardView.setVisibility(View.VISIBLE);
        validityCardView.setVisibility(View.VISIBLE);
        switchCardView.setVisibility(View.VISIBLE);
    }

    /**
     * DataBuilder: packs the setters of the card views so that they can be called as a method chain.
     */
    public class DataBuilder {
        /**
         * DataBuilder is an inner class, so besides these three card tops it writes the fragment's
         * text views and reads its context directly; each setter returns the builder so calls can
         * be chained.
         */
        private BasicPlanCardViewTop topView1;
        private BasicPlanCardViewTop topView2;
        private BasicPlanCardViewTop topView3;

        /**
         * Private constructor: only the enclosing fragment creates builders.
         */
        private DataBuilder(BasicPlanCardViewTop topView1, BasicPlanCardViewTop topView2, BasicPlanCardViewTop topView3) {
            this.topView1 = topView1;
            this.topView2 = topView2;
            this.topView3 = topView3;
        }

        /**
         * Sets the device card's right text, such as "2/4".
         */
        public DataBuilder setDeviceRightTextView(String str) {
            topView1.setRightTextView(str);
            return this;
        }
        /**
         * Shows the given storage text as is; the callback passes text that already contains its
         * unit.
         */
        public DataBuilder setStorageText(String str) {
            topView2.setRightTextView(str);
            return this;
        }
        /**
         * Unlike setStorageText, this appends "GB" to the value.
         */
        public DataBuilder setStorageRightTextView(String str) {
            topView2.setRightTextView(str + "GB");
            return this;
        }

        /**
         * Shows the whole number of days followed by the localized day word.
         */
        public DataBuilder setTermOfValidityRightTextViewWithDays(long daysLeft) {
            topView3.setRightTextView(daysLeft + " " + context.getString(R.string.common_time_day));
            return this;
        }

        /**
         * Used only when 1 to 24 hours remain.
         */
        public DataBuilder setTermOfValidityRightTextViewWithHours(long hoursLeft) {
            topView3.setRightTextView(hoursLeft + " " + context.getString(R.string.common_time_hours));
            return this;
        }
        /**
         * Used when the remaining time, in whole hours, is 0 or less.
         */
        public DataBuilder setTermOfValiditExpired(){
            topView3.setRightTextView(Utility.getResString(R.string.common_time_expired));
            return this;
        }

        /**
         * Sets the fixed plan-devices title; the text does not include the number that is passed
         * in.
         */
        public DataBuilder setShowLimitedCameraNumberTextView(long number) {
            ShowLimitedCameraNumberTextView.setText(context.getString(R.string.cloud_settings_plan_info_plan_devices));
            return this;
        }
        public DataBuilder setShowLimitedCameraNumberTextViewWithNoDevice() {
            ShowLimitedCameraNumberTextView.setText(context.getString(R.string.cloud_settings_plan_info_no_camera));
            return this;
        }
        /**
         * Appends the unit matching the state to the number, after the localized used-space label
         * and a colon.
         */
        public DataBuilder setShowUsedSpaceTextView(double number, storageState state) {
            if (state == storageState.GB) {
                ShowUsedSpaceTextView.setText(context.getString(R.string.common_used_space) + ":" + number + "GB");
            } else if (state == storageState.MB) {
                ShowUsedSpaceTextView.setText(context.getString(R.string.common_used_space) + ":" + number + "MB");
            } else if (state == storageState.KB) {
                ShowUsedSpaceTextView.setText(context.getString(R.string.common_used_space) + ":" + number + "KB");
            }
            return this;
        }
        /**
         * Adds no unit for any state; the given text is shown as is after the label.
         */
        public DataBuilder setShowUsedSpaceTextView(String number, storageState state) {
            if (state == storageState.GB) {
                ShowUsedSpaceTextView.setText(context.getString(R.string.common_used_space)+ ":" + number);
            } else if (state == storageState.MB) {
                ShowUsedSpaceTextView.setText(context.getString(R.string.common_used_space) + ":" + number);
            } else if (state == storageState.KB) {
                ShowUsedSpaceTextView.setText(context.getString(R.string.common_used_space) + ":" + number);
            }
            return this;
        }

        /**
         *  in this method do not add "GB". print in the app as "Total Space: 32"
         * @param text
         * @return
         * DataBuilder pattern.
         */
        public DataBuilder setShowTotalSpaceTextView(String text) {
            // Prefixes the localized total-space label and a colon to the given text.
            ShowTotalSpaceTextView.setText(context.getString(R.string.common_total_space) + ":" + text);
            return this;
        }

        /**
         * Uses a literal English label; initDate hides this view.
         */
        public DataBuilder setShowStartTimeTextView(String time) {
            ShowStartTimeTextView.setText("Start time:" + time);
            return this;
        }

        /**
         * Uses a literal English label; initDate hides this view.
         */
        public DataBuilder setShowEndTimeTextView(String time) {
            ShowEndTimeTextView.setText("End time:" + time);
            return this;
        }
        /**
         * Shows the full term-of-validity line, built by the caller from the label and the expiry
         * date.
         */
        private DataBuilder setShowServicePeriodTextView(String time) {
            ShowServicePeriodTextView.setText(time);
            return this;
        }


        /**
         * Receives the already formatted video history text, which the caller builds from the plan
         * lifetime.
         */
        public DataBuilder setShowHistroyTextView(String time){
            ShowHistroyTextView.setText(time);
            return this;
        }
    }
    /**
     * Byte sizes of a MB (1,048,576) and a KB (1,024).
     */
    private static final long MbTobyte = 1024 * 1024;
    private static final long KbTobyte = 1024;
    /**
     * 1,073,741,824 still fits in an int, so this int expression does not overflow before widening
     * to long.
     */
    private static final long GbTobyte = (1024 * 1024 * 1024);
    /**
     * 3,600,000 ms per hour.
     */
    private static final long HourToMillisecond = (1000 * 60 * 60);


    /**
     * unit of the used space shown on the storage card
     */
    private enum storageState {
        /**
         * Chooses which unit suffix setShowUsedSpaceTextView appends.
         */
        GB,
        MB,
        KB;
    }
    /**
     * Used by the back image as well as the system back key; it goes back to the previous fragment
     * and reports the event as handled.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }
}
