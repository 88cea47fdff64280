/*
 * Drives the cloud storage home screen. It shows either a sign-up or start-service intro, or a
 * header card with plan usage above a paged two-column grid of cloud videos, chosen by login state
 * and subscription status. Each time the fragment becomes visible, getData refreshes the account
 * and loadSubscriptionInfo sets mPlanStatus. onGetPlanStatusSucceed then starts the storage-plan,
 * bound-device and has-video-device queries, tracked by mMultiTaskStateMonitor; once all report,
 * it builds the drawer and loads the first video page. The static mCloudVideoDetailList and
 * mPlanStatus keep the loaded videos and status across instances, and mCloudVideoList is the
 * adapter model rebuilt from them. A drawer filters by device and date, edit mode renames or
 * batch-deletes, and downloads fetch a URL before saving under a unique name.
 */
package com.android.bc.account.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.bc.CloudStorage.CloudVideoAdapter;
import com.android.bc.CloudStorage.CloudVideoItemData;
import com.android.bc.CloudStorage.DownloadDialog;
import com.android.bc.CloudStorage.RenameVideoFragment;
import com.android.bc.CloudStorage.VideoSelectDrawer;
import com.android.bc.CloudStorage.bean.CloudVideoInfo;
import com.android.bc.CloudStorage.bean.DailyVideoNumBean;
import com.android.bc.CloudStorage.bean.DeleteVideoResultBean;
import com.android.bc.CloudStorage.bean.DownloadUrlBean;
import com.android.bc.CloudStorage.bean.HasVideoDeviceItemBean;
import com.android.bc.CloudStorage.bean.VideoListInfo;
import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.DeleteUserVideoRequest;
import com.android.bc.URLRequest.VideoCloud.GetDailyVideoNumRequest;
import com.android.bc.URLRequest.VideoCloud.GetDownloadUrlRequest;
import com.android.bc.URLRequest.VideoCloud.GetHasVideoDeviceListReq;
import com.android.bc.URLRequest.VideoCloud.QueryUserVideoListRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.BaseRequest.Delegate;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BasicPlan.BasicPlanFragment;
import com.android.bc.account.BasicPlan.Subscription;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.album.PictureViewerFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.AutoFitImageView;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.HideHeaderLayout;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.database.DBManager;
import com.android.bc.deviceconfig.ShareVideoFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.BaseStateChangeCallback;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.DownloadFileTask;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements View.OnClickListener for the header's buy and detail icons, which are wired in
 * loadHeaderStorageInfo. It implements DrawerFetcher so the CloudVideoFragment1 screens it opens
 * can read the same device list the drawer shows.
 */
public class CloudGuideFragment extends BCFragment implements View.OnClickListener, CloudVideoFragment1.DrawerFetcher
{
    /**
     * Header card view. Its measured height becomes the collapsible scroll height of
     * mHideHeaderLayout and the bottom margin of the abnormal-state scroller; see the global
     * layout listener in setListeners.
     */
    private View card;

    /**
     * Resolved once when the class is initialised, because the field is static final.
     * refreshBottomBtn picks this label or OPEN_CLOUD_SERVICE depending on whether the user is
     * logged in.
     */
    private static final String LOGIN_SIGN_UP = Utility.getResString(R.string.account_center_account_login_button);
    private static final String OPEN_CLOUD_SERVICE = Utility.getResString(R.string.cloud_settings_page_buy_cloud_button);
    /**
     * Shop page address handed to goBuyPage from the buy icon, the expired-state subscribe button
     * and the start-service button.
     */
    public static final String BUY_PLAN_URL = BaseRequest.URL_CLOUD + "user/subscribe-plan/";
    /**
     * Keys for the loads that onGetPlanStatusSucceed registers with mMultiTaskStateMonitor. Each
     * callback reports success or failure under its own key, and the monitor fires once every
     * registered key has reported.
     */
    public static final int GET_HAS_VIDEO_DEVICE_TASK_KEY = 1;
    public static final int GET_VIDEO_TASK_KEY = 2;
    public static final int GET_BIND_DEVICE_TASK_KEY = 3;
    public static final int GET_PLAN_DEVICE_TASK_KEY = 4;

    /**
     * Values stored in mPlanStatus. getIsCloudEverEnabled treats only UI_NEVER_SUBSCRIBE as "not
     * enabled", so the waiting, active and expired states all take the header-card and video-list
     * path.
     */
    private static final String UI_WAITING_WHEN_PENDING = "waiting";
    private static final String UI_ACTIVE = "active";
    private static final String UI_NEVER_SUBSCRIBE = "NULL";
    private static final String UI_EXPIRED = "OTHERS";
    private AutoFitImageView mCloudIntroImg;
    private ImageView mImLogo;
    private TextView mCloudDesTv;
    private BCLoadButton mBtnLoginSignUp;

    private NestedScrollView mHeaderCard;
    private ScrollView mUnusualScrollView;
    private RelativeLayout mRlContainerPlan;
    private TextView mTvPlanName;
    private ProgressBar mPgStorage;
    private TextView mTvCameraAccount;
    private TextView mTvStorageUsage;
    private TextView mTvValidityValue;
    private ImageView mImBuy, mImDetail;

    /**
     * Raw video records behind the grid. Null means no list query has succeeded yet, which
     * updateRefreshEnable uses to block pull-to-refresh; an empty list means a query succeeded
     * with no results. Because the field is static, it outlives this instance until
     * clearCloudVideoData runs. When the adapter shows a one-day entry at position 0, adapter
     * positions are one higher than indices here.
     */
    private static List<CloudVideoInfo>  mCloudVideoDetailList;

    /**
     * Adapter model rebuilt by refreshVideoPart from mCloudVideoDetailList. It can hold one extra
     * leading item that carries only date text.
     */
    private List<CloudVideoItemData> mCloudVideoList = new ArrayList<>();

    private RecyclerView mVideoList;
    private CloudVideoAdapter mCloudVideoAdapter;
    private LoadDataView mLoadDataView;
    private LinearLayout mDeleteLl;

    /**
     * Held so the next query, or onDestroy, can cancel the request still in flight.
     */
    private GetHasVideoDeviceListReq mGetHasVideoDeviceListReq;
    private GetRequest mGetSubscriptionRequest;

    /**
     * Main grid query, shared by first load, pull-to-refresh, load-more and filter reloads. The
     * static queryVideoList cancels whatever this request is doing before resending it, so only
     * the latest of those calls delivers a result.
     */
    private QueryUserVideoListRequest mQueryUserVideoListRequest;
    /**
     * Separate request for the drawer's hour slider. Slider paging therefore never cancels a
     * main-grid query, and the main grid never cancels the slider.
     */
    private QueryUserVideoListRequest mQueryDateSliderVideoListRequest;

    /**
     * Number of firmware-upgrade callbacks still outstanding. checkNeedUpgradeCloudDevices sets it
     * and UpgradeDelegate counts it down to zero.
     */
    private int UnhandledUpgradeQuery;
    private UserStoragePlanRequest mUserStoragePlanRequest;

    private LoadMoreVideoCallback mLoadMoreVideoCallback;
    private RefreshVideoListCallback mRefreshVideoListCallback;
    private DeleteVideoCallback mDeleteVideoCallback;
    private LoadVideoByConditionCallback mLoadVideoByConditionCallback;

    /**
     * Callback for the first-page load made on entry. It is created once in queryVideoList(int)
     * and reused.
     */
    private BaseRequest.Delegate mGetVideoNoLimitCallback;

    private BaseRequest.Delegate mSubscriptionDelegate;

    private ViewGroup mNoFileLl;
    private TextView mNoFileExpireTv;
    private BCLoadButton mNoFileBindCameraBtn;
    private BCLoadButton mNoFileSubscribeBtn;
    private VideoSelectDrawer mVideoSelectDrawer;
    /**
     * Entries shown in the drawer's device picker. When any device has videos, index 0 is the
     * "All" entry, so the position the drawer reports indexes straight into this list.
     */
    private List<VideoSelectDrawer.DeviceInfo> mDrawerDeviceList = new ArrayList<>();
    /**
     * Device uids returned by the has-video query. The first one is auto-selected on the first
     * load.
     */
    private List<String> mHasVideoDeviceList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mCheckSupportDeviceTv;

    private TextView mDeleteBtn;
    private TextView mRenameBtn;
    private ImageView mRenameImg;
    private LinearLayout mRenameLl,mEditFileLl;
    private ImageView mDeleteImg;
    private TextView mCurrentDateTv;
    private HideHeaderLayout mHideHeaderLayout;

    private ViewGroup mStartServiceContainer;

    private FrameLayout mDrawerTitleMaskLayout;
    /**
     * Filters for every main-grid query. A null time means no bound on that side, and a null uid
     * means all devices.
     */
    private Calendar mStartTime;
    private Calendar mEndTime;
    private String mSelDeviceUid;
    private GetDailyVideoNumRequest mDailyVideoNumRequest;
    /**
     * Reused callback for the hour-slider query. Its startTime and endTime are overwritten before
     * each new day's query.
     */
    private BaseQueryTimelineVideoCallback mQueryDateCallback;

    /**
     * Static, so the last known subscription state survives fragment recreation. onDestroy and
     * clearDataOnLogout reset it.
     */
    private static String mPlanStatus = UI_NEVER_SUBSCRIBE;

    private Dialog mDeleteVideoDialog;
    /**
     * Batches from the latest delete. They are cancelled before a new delete starts and again in
     * onDestroy.
     */
    private List<DeleteUserVideoRequest> mDeleteUserVideoRequestList = new ArrayList<>();

    /**
     * Videos collected for the hour slider over several paged responses for one day.
     */
    private ArrayList<CloudVideoInfo> mTimeSliderVideoList;
    /**
     * Number of follow-up slider pages already requested for the current day. It is capped at 10
     * and reset to 0 when paging ends or fails.
     */
    private int mTimeSliderQueryCircles;

    private Subscription mSubscription;

    /**
     * Page size of the main grid. A response with at least this many videos marks the footer as
     * "more" in refreshLoadMoreViewState.
     */
    public static final int PAGE_SIZE = 40;
    /**
     * Page size of the slider queries, and also the number of ids sent in each delete batch.
     */
    public static final int MAX_PAGE_VIDEO_SIZE = 100;
    /**
     * Two-digit zero padding, for example 7 becomes "07".
     */
    public DecimalFormat df = new DecimalFormat("00");

    /**
     * One callback instance is shared by every download-URL request.
     */
    private GetUrlCallback mGetUrlCallback = new GetUrlCallback();
    /**
     * Local path of the last finished download, used by the share and view actions of the download
     * dialog.
     */
    private String mPath;
    private DownloadDialog mDownloadDialog;
    private DownloadFileTask mDownloadUtil;
    /**
     * Video being downloaded. It is set before startDownloading and read again when the file name
     * is built.
     */
    private CloudVideoInfo mDownloadVideoInfo;
    private BindDeviceListManager mBindDeviceListManager = new BindDeviceListManager();
    private BindDeviceListCallback mQueryBindDeviceCallback = new BindDeviceListCallback();
    private MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();
    private UserStoragePlanRequest.Bean mStorageBean;
    private GetDownloadUrlRequest mGetDownloadUrlRequest;
    private MyDownloadListener mDownloadListener;
    private String mDownloadUrl;
    /**
     * Fragment that opens the file viewer after a download. It is this fragment when the grid is
     * visible, or the CloudVideoFragment1 from which the download was started.
     */
    private BCFragment mViewDownloadFrom;
    /**
     * Set once a first-page load has finished. After that, onGetPlanStatusSucceed hides the
     * spinner at once instead of waiting for the reloads.
     */
    private boolean mIsVideoEverLoaded;
    /**
     * Makes the first has-video device be auto-selected only once per instance; later loads keep
     * whatever the user picked.
     */
    private boolean showFirstFlag;
    private BCNavigationBar mNavBar;

    /**
     * Logout listener. It is created only once so onDestroy can remove the same instance it
     * registered.
     */
    private BaseStateChangeCallback mLogoutDelete;
    @Override
    protected void onFragmentInVisible() {

        super.onFragmentInVisible();
    }




    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.cloud_guide_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * The header views must exist first, because refreshheadview writes into them and the
     * listeners set up later read both header and content views.
     */
    private void initViews(View view){
        initHeadView(view);
        initContentView(view);
        refreshheadview();
        setListeners();
    }

    private void initContentView(View view)
    {
        // Binds the intro, grid, no-file panel, drawer and navigation views, then configures the
        // adapter and the starting button states.
        mBtnLoginSignUp = (BCLoadButton) view.findViewById(R.id.btn_login_sign_up);
        mCloudDesTv = (TextView) view.findViewById(R.id.cloud_des);
        // The app name is substituted into the localised description format.
        mCloudDesTv.setText(String.format(Utility.getResString(R.string.cloud_settings_page_des_cloud), Utility.getResString(R.string.app_name)));
        mStartServiceContainer = (ViewGroup) view.findViewById(R.id.ll_container_start_service);
        mBtnLoginSignUp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reportEvent("Cloud", "cloudHomePageSubscribeWhenNeverSubscribe");
                // onStartServiceClick decides between adding a device, buying a plan, verifying
                // email and logging in.
                onStartServiceClick();
            }
        });
        mCloudIntroImg = (AutoFitImageView) view.findViewById(R.id.cloud_intro_img);

        mVideoList = (RecyclerView) view.findViewById(R.id.video_list);

        mLoadDataView = (LoadDataView) view.findViewById(R.id.load_data_view);

        mNoFileLl = (ViewGroup) view.findViewById(R.id.no_file_ll);
        mNoFileExpireTv = (TextView) view.findViewById(R.id.no_file_expire_tv);
        mNoFileBindCameraBtn = (BCLoadButton) view.findViewById(R.id.no_file_bind_camera_btn);
        mNoFileSubscribeBtn = (BCLoadButton) view.findViewById(R.id.no_file_subscribe_btn);

        mCheckSupportDeviceTv = (TextView) view.findViewById(R.id.tv_check_support_device);
        // The adapter is told the page size so its load-more trigger matches the size of each
        // query.
        mCloudVideoAdapter = new CloudVideoAdapter(getContext(), PAGE_SIZE);
        // The margin is doubled to cover both the left and the right edge of the list.
        mCloudVideoAdapter.listHorizonMargin = (int)(Utility.getResDimention(R.dimen.cloud_video_list_left_right_margin) * 2);
        mCloudVideoAdapter.setIsHideFooter(false);
        mCloudVideoAdapter.setOnItemClickPlayListener(new ItemClickPlayListenerImpl());
        mCloudVideoAdapter.setOnDownloadClickListener(new MyDownloadClickListener());

        // Two-column grid. The SpaceItemDecoration below is built with the same span count of 2 so
        // the gaps line up.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);

        mVideoList.setLayoutManager(gridLayoutManager);
        mVideoList.setAdapter(mCloudVideoAdapter);
        CloudVideoAdapter.SpaceItemDecoration spaceItemDecoration = new CloudVideoAdapter.SpaceItemDecoration((int)Utility.getResDimention(R.dimen.cloud_video_list_left_right_margin), 2);
        mVideoList.addItemDecoration(spaceItemDecoration);
        mVideoList.setNestedScrollingEnabled(true);
        mCloudVideoAdapter.setSpaceItemDecoration(spaceItemDecoration);

        mVideoSelectDrawer = (VideoSelectDrawer) view.findViewById(R.id.video_select_drawer);
        // The drawer starts closed. updateRefreshEnable counts a closed drawer as one of the
        // conditions for allowing pull-to-refresh.
        mVideoSelectDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.CLOSED);
        mDrawerTitleMaskLayout = (FrameLayout) view.findViewById(R.id.drawer_title_mask_layout);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // The spinner colour depends on night mode.
        mSwipeRefreshLayout.setColorSchemeColors(Utility.getIsNightMode() ? -1973791 : -13421773);
        mDeleteBtn = (TextView) view.findViewById(R.id.delete);
        mRenameBtn = (TextView) view.findViewById(R.id.rename);
        mRenameLl = (LinearLayout) view.findViewById(R.id.rename_ll);
        mRenameImg = (ImageView) view.findViewById(R.id.rename_video_img);
        mDeleteLl = (LinearLayout) view.findViewById(R.id.delete_ll);
        mDeleteImg = (ImageView) view.findViewById(R.id.delete_video_img);

        mEditFileLl = (LinearLayout) view.findViewById(R.id.edit_file_ll);
        // The rename and delete bar stays hidden until SelectModeChangeListenerImpl reports select
        // mode.
        mEditFileLl.setVisibility(View.GONE);

        mCurrentDateTv = (TextView) view.findViewById(R.id.current_date_tv);
        mHideHeaderLayout = (HideHeaderLayout) view.findViewById(R.id.hide_header);
        // getView() already returns the root inflated in onCreateView here, because onViewCreated
        // runs after the view is attached to the fragment.
        card = getView().findViewById(R.id.camera_card_include);
        mNavBar = (BCNavigationBar) view.findViewById(R.id.nav);
        mNavBar.setTitle(R.string.cloud_settings_page_title);
        mNavBar.showConfirmTv(Utility.getResString(R.string.common_view_edit_button));
        // The edit button stays hidden until refreshEditBtn finds at least one video.
        mNavBar.setRightConfirmTvInvisible();
        TextView rightTextView = mNavBar.getRightTv();

        rightTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        // step: default visibility for delete and rename
        setRenameBtnEnabled(false);
        setDeleteBtnEnabled(false);
        // On recreation the drawer reappears at once only if the static list from an earlier load
        // still holds videos.
        setDrawerVisible(mCloudVideoDetailList != null && mCloudVideoDetailList.size() > 0);
    }

    /**
     * Wires every click, refresh, paging, selection and scroll listener. It also registers for the
     * logout broadcast, so it must run after both init methods have bound their views.
     */
    private void setListeners(){
        mNoFileBindCameraBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Adding a camera to the plan is offered only once a subscription has existed.
                if(getIsCloudEverEnabled()){
                    new AddCloudDeviceDialog(getContext()).show();
                }
            }
        });

        mLoadDataView.setRetryListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Default retry reruns the whole load on the UI thread. showLoadFailed later
                // replaces this listener with the retry that fits the failed step.
                runOnUiThread(new NormalRetryRunnable());
            }
        });

        mNoFileSubscribeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reportEvent("Cloud", "cloudHomePageSubscribeWhenExpired");
                goBuyPage(BUY_PLAN_URL);
            }
        });

        if(mLogoutDelete == null) {
            mLogoutDelete = new BaseStateChangeCallback() {
                @Override
                public void onStateChange(Object callbackObj) {
                    clearDataOnLogout();
                }
            };
        }
        // It is registered on every view creation and removed in onDestroy by the same instance.
        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.ACCOUNT_LOGOUT, mLogoutDelete);

        SpannableStringBuilder style = new SpannableStringBuilder();
        // The link text is substituted into the tip format and then searched for. If a translation
        // drops it, startIndex is -1 and the tip shows with no clickable part.
        String totalStr = String.format(Utility.getResString(R.string.sidebar_cloud_video_page_check_support_device_tip), Utility.getResString(R.string.sidebar_cloud_video_page_check_support_device_link));
        style.append(totalStr);
        final String linkStr = Utility.getResString(R.string.sidebar_cloud_video_page_check_support_device_link);
        final int startIndex = totalStr.indexOf(linkStr);
        ClickableSpan clickableSpan = new ClickableSpan(){
            public void onClick(View widget) {
                onCheckSupportedDeviceClick();
            }

        };
        if (startIndex >= 0) {
            style.setSpan(clickableSpan,startIndex, startIndex + linkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The text is set once before the colour span is added and again below.
        mCheckSupportDeviceTv.setText(style);

        ForegroundColorSpan  foregroundColorSpan = new ForegroundColorSpan(Utility.getResColor(R.color.common_blue_text));
        if (startIndex >= 0) {
            style.setSpan(foregroundColorSpan, startIndex, startIndex + linkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is needed for the ClickableSpan to receive taps. The second setText
        // applies the text with both the click and the colour span on it.
        mCheckSupportDeviceTv.setMovementMethod(LinkMovementMethod.getInstance());
        mCheckSupportDeviceTv.setText(style);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // While load-more is running, the pull is cancelled at once, because both use
                // mQueryUserVideoListRequest and a refresh would cancel the pending page.
                if (mCloudVideoAdapter.getIsLoadingMore())
                {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                else
                {
                    mSwipeRefreshLayout.setRefreshing(true);

                    if (mRefreshVideoListCallback == null)
                    {
                        mRefreshVideoListCallback = new RefreshVideoListCallback();
                    }
                    // Refresh reloads the first page (no startId) with the current device and date
                    // filters, and RefreshVideoListCallback replaces the list.
                    queryVideoList(mQueryUserVideoListRequest, mSelDeviceUid, mStartTime, mEndTime, null, PAGE_SIZE, mRefreshVideoListCallback);
                }
            }
        });

        mCloudVideoAdapter.setLoadMoreListener(new CloudVideoAdapter.LoadMoreListener()
        {
            @Override
            public boolean onLoadMore()
            {
                // The return value tells the adapter whether a page request was actually started;
                // edit mode returns false so scrolling cannot trigger paging.
                boolean result = false;

                //为编辑模式，禁用滚动监听
                if (mCloudVideoAdapter.isInEditMode())
                {
                    result = false;
                }
                else
                {
                    if (mLoadMoreVideoCallback == null)
                    {
                        mLoadMoreVideoCallback = new LoadMoreVideoCallback();
                    }

                    // The id of the last loaded video is passed as startId so the next page
                    // follows it. With nothing loaded, startId stays null and the first page is
                    // requested.
                    Long startId = null;
                    if (mCloudVideoDetailList.size() > 0)
                    {
                        startId = mCloudVideoDetailList.get(mCloudVideoDetailList.size() - 1).id;
                    }
                    queryVideoList(mQueryUserVideoListRequest, mSelDeviceUid, mStartTime, mEndTime, startId, PAGE_SIZE, mLoadMoreVideoCallback);

                    result = true;
                }
                return result;
            }
        });

        mCloudVideoAdapter.setFirstVisibleItemChangedListener(new CloudVideoAdapter.FirstVisibleItemChangedListener()
        {
            @Override
            public void onFirstVisibleItemChanged(int firstVisibleIndex)
            {
                // The index is checked against the raw list before use, so an out-of-range
                // position leaves the header date unchanged.
                if (firstVisibleIndex >= 0 && firstVisibleIndex < mCloudVideoDetailList.size())
                {
                    CloudVideoInfo cloudVideoInfo = mCloudVideoDetailList.get(firstVisibleIndex);

                    if (cloudVideoInfo.createdAt != null)
                    {
                        Calendar c = Utility.getLocalTime(cloudVideoInfo.createdAt);
                        // The floating date label shows the local date of the video at the top of
                        // the screen.
                        mCurrentDateTv.setText(DateFormat.getDateInstance().format(c.getTime()));
                    }
                }
            }
        });

        mCloudVideoAdapter.setOnEditModeChangeListener(new CloudVideoAdapter.OnEditModeChangeListener()
        {
            @Override
            public void onEditModeChange(final boolean isInEditMode)
            {
                // Entering or leaving edit mode changes whether refresh is allowed, flips the
                // Edit/Cancel text and shows or hides the header card.
                updateRefreshEnable();
                refreshEditBtn();

                //为编辑模式，按钮显示框选
                if (isInEditMode)
                {
                    mNavBar.showLeftTv(Utility.getResString(R.string.player_views_channel_selection_page_select_all));
                }
                else
                {
                    // Leaving edit mode restores the back arrow and greys out rename and delete,
                    // because the selection is no longer shown.
                    mNavBar.showLeftButton();
                    setRenameBtnEnabled(false);
                    setDeleteBtnEnabled(false);
                }
                refreshSelectionCountTv();

                // The drawer is hidden in edit mode so filters cannot change the list while items
                // are selected.
                setDrawerVisible(!isInEditMode);
            }
        });

        mCloudVideoAdapter.setOnSelectModeChangeListener(new SelectModeChangeListenerImpl());

        mCloudVideoAdapter.setOnSelectedItemChangeListener(new SelectedItemChangeListenerImpl());

        mNavBar.setRightTvListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The right-hand text toggles edit mode; the adapter then calls back
                // onEditModeChange, which updates the rest of the UI.
                boolean enableModifyMode = !mCloudVideoAdapter.isInEditMode();


                //切换是否可编辑状态
                mCloudVideoAdapter.setIsInEditMode(enableModifyMode);
            }
        });


        mNavBar.setOnBackClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //全选或者返回
                if (mCloudVideoAdapter.isInEditMode())
                {
                    // In edit mode the left button is the "select all" control, so it toggles the
                    // selection instead of navigating back.
                    mCloudVideoAdapter.selectOrCancelAll();
                }
                else
                {
                    onBackPressed();
                }
            }
        });

        setDrawerListener();

        mRenameLl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Rename needs exactly one selected position. The upper bound counts the one-day
                // row, so with 5 videos and that row shown, positions 0 to 5 pass the check.
                List<Integer> selectedList = mCloudVideoAdapter.getSelectedList();
                if (selectedList != null && selectedList.size() == 1 && selectedList.get(0) >= 0 && selectedList.get(0) < mCloudVideoDetailList.size() + (isOneDayEntryShown() ? 1 : 0))
                {
                    boolean hasOneDayEntry = false;

                    List<CloudVideoItemData> model = mCloudVideoAdapter.getModel();
                    if (model.size() > 0 && (!TextUtils.isEmpty(model.get(0).getDataText())))
                    {
                        hasOneDayEntry = true;
                    }

                    // The one-day row shifts positions by one, so selected position 3 maps to list
                    // index 2 when that row is present.
                    CloudVideoInfo cloudVideoInfo = mCloudVideoDetailList.get(hasOneDayEntry ? selectedList.get(0) - 1 : selectedList.get(0));
                    Long id = cloudVideoInfo.id;
                    if (id == null)
                    {
                        // Records without an id cannot be renamed; the click is only logged.
                        Log.e(getClass().getName(), "(onClick) --- id is null");
                    }
                    else
                    {
                        RenameVideoFragment renameVideoFragment = new RenameVideoFragment();

                        Bundle bundle = new Bundle();
                        bundle.putLong("FILE_ID", id);
                        String name = cloudVideoInfo.getFileNameNotEmpty();
                        bundle.putString("VIDEO_NAME", name);

                        renameVideoFragment.setArguments(bundle);
                        // The rename fragment gets the fragment's current record list through this
                        // fetcher instead of a separate list.
                        renameVideoFragment.setCloudVideoListFetcher(new RenameVideoFragment.CloudVideoListFetcher()
                        {
                            @Override
                            public List<CloudVideoInfo> getCloudVideoInfoList()
                            {
                                return mCloudVideoDetailList;
                            }
                        });

                        goToSubFragment(renameVideoFragment);
                        // Edit mode is left right after navigating so the grid returns in normal
                        // mode.
                        mCloudVideoAdapter.setIsInEditMode(false);

                        reportEvent("renameVideo");
                    }
                }
            }
        });

        mDeleteLl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Collects the server ids of every selected record, then asks for confirmation
                // before deleting.
                List<Integer> selectedList = mCloudVideoAdapter.getSelectedList();
                if (selectedList == null || selectedList.size() == 0)
                {
                    Log.e(getClass().getName(), "(onClick) --- " + "illegal params");
                }
                else
                {
                    List<Long> fileIdList = new ArrayList<Long>();
                    List<CloudVideoItemData> model = mCloudVideoAdapter.getModel();
                    boolean hasDateEntry = false;
                    if (model.size() > 0 && (!TextUtils.isEmpty(model.get(0).getDataText())))
                    {
                        hasDateEntry = true;
                    }
                    // Each adapter position is converted to a list index the same way as for
                    // rename, subtracting one when the date row leads the model. Positions out of
                    // range and records with no id add nothing.
                    for (int position : selectedList)
                    {
                        int listSize = hasDateEntry?mCloudVideoDetailList.size()+1:mCloudVideoDetailList.size();
                        if (position >= 0 && position < listSize)
                        {
                            CloudVideoInfo cloudVideoInfo = hasDateEntry?mCloudVideoDetailList.get(position - 1):mCloudVideoDetailList.get(position);
                            if (cloudVideoInfo.id == null)
                            {
                                //TODO 暂时之处理有ID的文件
                            }
                            else
                            {
                                try
                                {
                                    fileIdList.add(cloudVideoInfo.id);
                                }
                                catch(Exception e)
                                {
                                }
                            }
                        }
                    }

                    // The message count is the number of selected positions.
                    String tip = String.format(Utility.getResString(R.string.sidebar_cloud_video_page_delete_dialog_msg), selectedList.size());
                    mDeleteVideoDialog = new BCDialogBuilder(getContext())
                            .setTitle(R.string.sidebar_cloud_video_page_delete_dialog_title)
                            .setMessage(tip)
                            .setPositiveButton(R.string.common_dialog_ok_button,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    reportEvent("deleteVideo");
                                    // deleteVideos splits the ids into batches and shows the
                                    // progress dialog.
                                    deleteVideos(fileIdList);
                                }
                            })
                            .setNegativeButton(R.string.common_dialog_cancel_button,null)
                            .create();
                    mDeleteVideoDialog.show();
                }
            }
        });

        // Runs on each layout pass until both the header card and the grid have a measured height.
        // It then copies the header height into the collapsing layout and the abnormal scroller's
        // bottom margin, and removes itself so this happens once.
        card.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(card.getMeasuredHeight() > 0 && mVideoList.getMeasuredHeight() > 0){
                    int headerHeight = card.getMeasuredHeight();
                    mHideHeaderLayout.setScrollHeight(headerHeight);
                    Utility.addMargins(mUnusualScrollView,0,0,0,headerHeight);
                    card.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        mHideHeaderLayout.setScrollDelegate(new HideHeaderLayout.ScrollDelegate() {
            @Override
            public void onHeaderStartAppear() {

            }

            @Override
            public void onHeaderStartHide() {

            }

            @Override
            public void onHeaderDisappear() {

            }

            @Override
            public void onCompleteHeaderVisible() {

            }

            // Keeps the drawer pinned under the visible part of the header. For example, a
            // 300-pixel header scrolled by 120 gives a top margin of 180.
            @Override
            public void onScroll(int scrollY) {
                ViewGroup.LayoutParams layoutParams = mVideoSelectDrawer.getLayoutParams();
                if(layoutParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) layoutParams).topMargin = mHideHeaderLayout.getScrollHeight() - scrollY;
                    mVideoSelectDrawer.setLayoutParams(layoutParams);
                }
                // Scrolling away from the top disables pull-to-refresh, and the loading view
                // follows the header too.
                updateRefreshEnable();
                updateLoadViewMarTop();
            }
    });
    }

    @Override
    public boolean onBackPressed()
    {
        // While the progress dialog is showing, for example during a delete, back is consumed so
        // the screen stays until the result arrives.
        final boolean isLoading = (isProgressShowing());

        if(isLoading){
            return true;
        }
       backToLastFragment();
        return super.onBackPressed();
    }

    private void setDrawerListener(){
        mVideoSelectDrawer.setOnDateSelectDoneListener(new VideoSelectDrawer.OnDateSelectDoneListener()
        {
            @Override
            public void onDateSelectDone(Calendar startTime, Calendar endTime)
            {
                // Reloads only when the range really changed: one side switched between null and
                // set, or the milliseconds differ. Choosing the same range again causes no query.
                // The values are cloned so later changes to the drawer's Calendar objects cannot
                // alter the active filter.
                if ((mStartTime == null) != (startTime == null) || (mEndTime == null) != (endTime == null)
                        || (startTime != null && endTime != null &&
                            (startTime.getTimeInMillis() != mStartTime.getTimeInMillis() ||
                                    endTime.getTimeInMillis() != mEndTime.getTimeInMillis()))) {
                    mStartTime = startTime == null ? null : (Calendar) startTime.clone();
                    mEndTime = endTime == null ? null : (Calendar) endTime.clone();
                    clearAndReloadVideo();
                }
            }
        });
        mVideoSelectDrawer.setOnDeviceSelectDoneListener(new VideoSelectDrawer.OnDeviceSelectDoneListener() {
            @Override
            public void onDeviceSelectDone(int position, boolean isChanged) {
                // Device picks are ignored until the bound-device list has loaded.
                List<UserDeviceListItemInfo> userDeviceList = mBindDeviceListManager.getUserDeviceList();
                if (userDeviceList == null) {
                    Log.e(getClass().getName(), "(onItemClickListener) --- userDeviceList is null");
                } else {
                    if(isChanged) {
                        // A different device invalidates the per-day counts in the calendar, so
                        // they are cleared and fetched again when the date picker opens.
                        mVideoSelectDrawer.refreshYearDailyVideoNum(null);
                    }
                    // Position 0 is the "All" entry. Choosing it clears the device filter and
                    // always reloads.
                    if (position == 0) {
                        if (mSelDeviceUid != null) {
                            mSelDeviceUid = null;
                        }
                        clearAndReloadVideo();
                    } else {
                        VideoSelectDrawer.DeviceInfo selDeviceInfo = null;
                        // The position is checked against the drawer list so a stale index selects
                        // nothing.
                        if (mDrawerDeviceList != null && mDrawerDeviceList.size() > position) {
                            selDeviceInfo = mDrawerDeviceList.get(position);
                        }
                        if (selDeviceInfo != null) {
                            //step: 选中设备名
                            mVideoSelectDrawer.setSelectedDevice(selDeviceInfo.name);
                            //step: 重载数据
                            String newUid = selDeviceInfo.uid;
                            if (newUid == null) {
                                Log.e(getClass().getName(), "(onDeviceSelectDone) --- newUid is null");
                            } else if (!newUid.equals(mSelDeviceUid)) {
                                mSelDeviceUid = newUid;
                                clearAndReloadVideo();
                            }
                        }
                    }
                }
            }
        });

        mVideoSelectDrawer.setOnDrawerModeChangeListener(new VideoSelectDrawer.OnDrawerModeChangeListener()
        {
            @Override
            public void onDrawerModeChange(VideoSelectDrawer.DRAWER_MODE_E drawerMode)
            {
                // Pull-to-refresh is allowed only while the drawer is closed, so each mode change
                // re-evaluates it.
                updateRefreshEnable();
                if(drawerMode == VideoSelectDrawer.DRAWER_MODE_E.SELECT_DEVICE){
                    reportEvent("clickSelectDevice");
                } else if(drawerMode == VideoSelectDrawer.DRAWER_MODE_E.SELECT_YEAR_TYPE){
                    reportEvent("clickSelectTime");
                }

            }
        });
        mVideoSelectDrawer.setOnSelectTimeOpenListener(new VideoSelectDrawer.OnSelectTimeOpenListener()
        {
            @Override
            public void onOpenTimeSelect()
            {
                // The "getting dates" state is shown only when the drawer has no earlier counts;
                // otherwise the old calendar stays visible while new counts load.
                if(!mVideoSelectDrawer.getIsHasVideoData()){
                    mVideoSelectDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.GETTING_DATES_TYPE);
                }

                queryYearDailyVideoNum();
            }
        });

        mVideoSelectDrawer.setOnDateSelectedListener(new VideoSelectDrawer.OnDateSelectedListener()
        {
            @Override
            public void onDateSelectedListener(int year, int month, int date)
            {
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                // Only real-looking dates in the current or previous calendar year are queried,
                // which matches the window fetched by queryYearDailyVideoNum. Other dates are
                // ignored.
                if ((year == currentYear || year == currentYear - 1) && month >= 1 && month <= 12 && date >= 1 && date <= 31)
                {
                    // A fresh empty list is handed to the drawer first so the slider clears before
                    // the day's results arrive.
                    mTimeSliderVideoList = new ArrayList<CloudVideoInfo>();
                    mVideoSelectDrawer.setTimeSliderVideos(mTimeSliderVideoList);

                    //	step: 一天的起始和结束时间
                    final Calendar startTime = Calendar.getInstance();
                    final Calendar endTime = Calendar.getInstance();

                    // The drawer's month is 1-based and Calendar's is 0-based, hence month - 1.
                    // The range covers 00:00:00 to 23:59:59 of that day in the default time zone.
                    startTime.set(year, month - 1, date, 0, 0, 0);
                    endTime.set(year, month - 1, date, 23, 59, 59);

                    // Created once and reused. Each day's query stores its own bounds in startTime
                    // and endTime, and follow-up pages read them back through this.
                    if(mQueryDateCallback == null) {
                        mQueryDateCallback = new BaseQueryTimelineVideoCallback() {
                            @Override
                            public void onConfirm(String body) {
                                try {
                                    // Results count only while the drawer is still in hour mode;
                                    // if the user has moved on, the response is dropped.
                                    if (mVideoSelectDrawer != null && mVideoSelectDrawer.getDrawerMode() == VideoSelectDrawer.DRAWER_MODE_E.SELECT_HOUR_TYPE) {
                                        Gson gson = new Gson();
                                        List<CloudVideoInfo> videoList = new ArrayList<CloudVideoInfo>();

                                        VideoListInfo userBean = gson.fromJson(body, VideoListInfo.class);
                                        if (userBean.videos != null) {
                                            for (CloudVideoInfo cloudVideoInfo : userBean.videos) {
                                                // The "small.jpg" suffix turns each cover address
                                                // into its thumbnail address, as in every list
                                                // callback here.
                                                cloudVideoInfo.coverUrl = cloudVideoInfo.coverUrl + "small.jpg";
                                                videoList.add(cloudVideoInfo);
                                            }
                                        }
                                        if (videoList.size() > 0) {
                                            //判断是否在同一天内（排除跨零点的请求）
                                            Long firstShotTime = videoList.get(0).createdAt;
                                            Calendar firstShotCal = Calendar.getInstance();
                                            firstShotCal.setTimeInMillis(firstShotTime);
                                            // The first video must fall on the requested month and
                                            // day; otherwise the whole response is discarded and
                                            // the slider is left unchanged.
                                            if (firstShotCal.get(Calendar.MONTH) != this.startTime.get(Calendar.MONTH) || firstShotCal.get(Calendar.DAY_OF_MONTH) != this.startTime.get(Calendar.DAY_OF_MONTH)) {
                                                Log.d(getClass().getName(), "fortest (onConfirm) --- not in the same day");
                                                return;
                                            }
                                        }

                                        mTimeSliderVideoList.addAll(videoList);
                                        mVideoSelectDrawer.setTimeSliderVideos(mTimeSliderVideoList);

                                        // A full page of 100 may mean more videos remain, so the
                                        // next page is requested from the last id. Up to 10
                                        // follow-ups are made, at most 1100 videos a day. For
                                        // example, 250 videos arrive as 100, 100 and 50: two
                                        // follow-ups, then the counter resets.
                                        if (videoList.size() >= 100 && mTimeSliderQueryCircles < 10) {
                                            long startId = mTimeSliderVideoList.get(mTimeSliderVideoList.size() - 1).id;
                                            Log.d(getClass().getName(), "fortest (onConfirm) --- queryVideoList startId = " + startId + "; mTimeSliderQueryCircles = " + mTimeSliderQueryCircles);
                                            ++mTimeSliderQueryCircles;
                                            queryVideoList(mQueryDateSliderVideoListRequest, mSelDeviceUid, this.startTime, this.endTime, startId, MAX_PAGE_VIDEO_SIZE, mQueryDateCallback);
                                        } else {
                                            mTimeSliderQueryCircles = 0;
                                        }
                                    } else {
                                        Log.d(getClass().getName(), "fortest (onConfirm) --- mVideoSelectDrawer.getDrawerMode() != SELECT_HOUR_TYPE");
                                    }
                                } catch (Exception e) {
                                    // A parse failure is handled like a server rejection, which
                                    // only logs and resets paging.
                                    onReject(-1, "Date error");
                                }
                            }

                            @Override
                            public void onReject(int i, String msg) {
                                Log.d(getClass().getName(), "fortest (onReject) --- msg = " + msg);
                                mTimeSliderQueryCircles = 0;
                            }
                        };
                    }
                    // Day bounds are stored before sending so the callback compares against the
                    // day asked for most recently.
                    mQueryDateCallback.startTime = startTime;
                    mQueryDateCallback.endTime = endTime;
                    if (mQueryDateSliderVideoListRequest == null) {
                        mQueryDateSliderVideoListRequest = new QueryUserVideoListRequest();
                    }
                    queryVideoList(mQueryDateSliderVideoListRequest, mSelDeviceUid, startTime, endTime, null, MAX_PAGE_VIDEO_SIZE, mQueryDateCallback);
                }
            }
        });
        mVideoSelectDrawer.setOnRetryListener(new VideoSelectDrawer.OnRetryListener()
        {
            @Override
            public void onRetry()
            {
                // Retry repeats exactly what opening the date picker does.
                if(!mVideoSelectDrawer.getIsHasVideoData()){
                    mVideoSelectDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.GETTING_DATES_TYPE);
                }

                queryYearDailyVideoNum();
            }
        });
    }

    /**
     * Covers the year up to today: from midnight of the day after today's date one year ago, to
     * 23:59:59 today, which is 365 or 366 days. The drawer gets the same range for its calendar,
     * and DailyVideoNumCallback fills in the per-day counts.
     */
    private void queryYearDailyVideoNum(){
        //	step: 年形式时间
        Calendar month = Calendar.getInstance();

        if (month == null)
        {
            Log.e(getClass().getName(), "(queryYearDailyVideoNum) --- month is null");
        }
        else
        {
            Calendar startTime = (Calendar)month.clone();
            Calendar endTime = (Calendar)month.clone();

            startTime.set(Calendar.YEAR, month.get(Calendar.YEAR)-1);
            startTime.set(Calendar.HOUR_OF_DAY, 0);
            startTime.set(Calendar.MINUTE, 0);
            startTime.set(Calendar.SECOND, 0);
            startTime.add(Calendar.DAY_OF_YEAR, 1);
            endTime.set(Calendar.HOUR_OF_DAY, 23);
            endTime.set(Calendar.MINUTE, 59);
            endTime.set(Calendar.SECOND, 59);

            mVideoSelectDrawer.setTimeRange(startTime, endTime);

            Delegate callback = new DailyVideoNumCallback(mVideoSelectDrawer);

            // Any earlier count request is cancelled so its late response cannot overwrite the
            // counts for a different device.
            if (mDailyVideoNumRequest != null) {
                mDailyVideoNumRequest.cancelTask();
            }
            mDailyVideoNumRequest = new GetDailyVideoNumRequest(startTime.getTimeInMillis(), endTime.getTimeInMillis(), mSelDeviceUid, callback);

            mDailyVideoNumRequest.setParams(startTime.getTimeInMillis(), endTime.getTimeInMillis(), mSelDeviceUid, callback);
            mDailyVideoNumRequest.cancelTask();
            mDailyVideoNumRequest.sendRequestAsync();
        }
    }
    /**
     * An empty or null id list returns at once, with no dialog and no request.
     */
    private void deleteVideos(List<Long> fileIdList){
        if(fileIdList==null||fileIdList.size()==0){
            return;
        }
        if(mDeleteVideoCallback == null){
            mDeleteVideoCallback = new DeleteVideoCallback();
        }

        // Batches from an earlier delete are cancelled and forgotten so their results cannot mix
        // with this run's totals.
        for(DeleteUserVideoRequest deleteUserVideoRequest:mDeleteUserVideoRequestList) {
            deleteUserVideoRequest.cancelTask();
        }
        mDeleteUserVideoRequestList.clear();

        {
            List<Long> filedIdListThisRound;
            int beginIndex;
            beginIndex = 0;
            int totalFileNum = fileIdList.size();
            int numThisRound = 100;
            // The ids are split into batches of MAX_PAGE_VIDEO_SIZE. For example, 250 ids give
            // batches of 100, 100 and 50, so three requests are sent together.
            while (beginIndex < totalFileNum) {
                filedIdListThisRound = new ArrayList<Long>();
                //最后一次要删除文件数
                numThisRound = Math.min(totalFileNum - beginIndex, MAX_PAGE_VIDEO_SIZE);
                for (int k = beginIndex; k < beginIndex + numThisRound; k++) {
                    filedIdListThisRound.add(fileIdList.get(k));
                    Log.d(getClass().getName(), "fortest (deleteVideos) --- id = " + fileIdList.get(k));
                }
                Log.d(getClass().getName(), "fortest (deleteVideos) --- endOfThisRound" + "----------------" + filedIdListThisRound.size());
                beginIndex += numThisRound;
                DeleteUserVideoRequest mDeleteUserVideoRequest1 = new DeleteUserVideoRequest(mDeleteVideoCallback, filedIdListThisRound);
                mDeleteUserVideoRequestList.add(mDeleteUserVideoRequest1);
            }
            Log.d(getClass().getName(), "fortest (deleteVideos) --- mDeleteUserVideoRequestList.size" + mDeleteUserVideoRequestList.size());
            // The callback must be reset with the full id list before any batch is sent, because
            // it decides the outcome once it holds one result per id.
            mDeleteVideoCallback.init(fileIdList);
            for(DeleteUserVideoRequest deleteUserVideoRequest:mDeleteUserVideoRequestList){
                deleteUserVideoRequest.sendRequestAsync();
            }
            // The progress dialog shows after sending, and DeleteVideoCallback's onSuccess or
            // onFailed closes it.
            getProgressBar().show(Utility.getResString(R.string.sidebar_cloud_video_page_deleting));
        }
    }

    /**
     * Gathers per-file results across all batches of one delete. Successful ids are removed from
     * the shared list at once, and the final toast is shown only when the number of results equals
     * the number of ids sent.
     */
    private class DeleteVideoCallback implements Delegate
    {
        List<Long> filesToDelete = new ArrayList<Long>();
        boolean isAnyFailed;
        List<DeleteVideoResultBean.DeleteVideoResultItem> filedDeleteResult = new ArrayList<DeleteVideoResultBean.DeleteVideoResultItem>();

        @Override
        public void onConfirm(String body)
        {
            Log.d(getClass().getName(), "fortest (onConfirm) --- s = " + body);
            try{
                Gson gson = new Gson();
                DeleteVideoResultBean deleteVideoResultBean = gson.fromJson(body, DeleteVideoResultBean.class);

                // An empty or unreadable batch response fails the whole delete straight away, even
                // while other batches are still pending.
                if (deleteVideoResultBean == null || deleteVideoResultBean.videos == null || deleteVideoResultBean.videos.size() == 0)
                {
                    onFailed();
                }
                else
                {
                    List<DeleteVideoResultBean.DeleteVideoResultItem>  videosResultList = deleteVideoResultBean.videos;
                    for (final DeleteVideoResultBean.DeleteVideoResultItem resultItem : videosResultList)
                    {
                        filedDeleteResult.add(resultItem);
                        // Code 0 marks a deleted file. Its record is removed from the list, at
                        // most one record per result because of the break.
                        if(resultItem.code == 0){
                            Iterator<CloudVideoInfo> iterator = mCloudVideoDetailList.iterator();
                            while (iterator.hasNext())
                            {
                                CloudVideoInfo next = iterator.next();
                                if(next.id.longValue() == resultItem.id){
                                    iterator.remove();
                                    break;
                                }
                            }
                        } else {
                            isAnyFailed = true;
                        }

                    }
                    // Example: with 250 ids, 200 results after two batches do not match, so it
                    // waits; the third batch brings 250 and the outcome is decided.
                    if(filedDeleteResult.size() == filesToDelete.size()) {
                        if (isAnyFailed) {
                            onFailed();
                        } else {
                            onSuccess();
                        }
                    }
                }
            }catch (Exception e){
                onReject(-1, "Data error");
            }

        }


        @Override
        public void onReject(int i, String msg)
        {
            Log.d(getClass().getName(), "fortest (onReject) --- code = " + i + ";  msg = " + msg);
            onFailed();
        }

        private void onSuccess(){
            Utility.showToast(R.string.sidebar_cloud_video_page_delete_succeed);
            // On success the grid is rebuilt from the local list, from which the deleted records
            // were already removed, without asking the server again.
            getProgressBar().hideAfterMinimumTime();
            mCloudVideoAdapter.setIsInEditMode(false);
            refreshVideoPart();
        }

        private void onFailed(){
            Utility.showToast(R.string.sidebar_cloud_video_page_delete_failed);
            getProgressBar().dismiss();
            mCloudVideoAdapter.setIsInEditMode(false);
        }

        /**
         * Must run before the batches are sent. It replaces the expected id list and clears the
         * previous results and the failure flag.
         */
        public void init(List<Long> fileIdList){
            filesToDelete = fileIdList;
            filedDeleteResult.clear();
            isAnyFailed = false;
        }
    }

    /**
     * Null puts the static list back in the "never loaded" state, which disables pull-to-refresh
     * and makes the next visit show the loading spinner.
     */
    public static void clearCloudVideoData()
    {
        mCloudVideoDetailList = null;
    }
    /**
     * Runs on the logout broadcast and when getData finds no login. It drops the cached videos,
     * the subscription and the plan status so the next account starts clean.
     */
    private void clearDataOnLogout() {
        mCloudVideoList = new ArrayList<>();
        clearCloudVideoData();
        mSubscription = null;
        mPlanStatus = UI_NEVER_SUBSCRIBE;
    }

    /**
     * Only the plan title is updated here; a missing subscription or plan leaves the old text.
     */
    private void refreshHeadPlanName(Subscription subscription){
        if(subscription != null && subscription.getPlan() != null){
            mTvPlanName.setText(subscription.getPlan().getTitle());
        } else {
            Log.e(getClass().getName(), "(refreshHeadPlanName) --- subscription is null");
        }
    }

    @Override
    public List<VideoSelectDrawer.DeviceInfo> getDeviceNameList()
    {
        // Returns the field itself, so when setDrawerView rebuilds it later, fragments holding
        // this fetcher see the new entries.
        return mDrawerDeviceList;
    }

    @Override
    public List<String> getFileTypeList()
    {
        List<String> fileTypeNameList = new ArrayList<>();
        return fileTypeNameList;
    }

    /**
     * Opens the one-day player for the selected device at the given time. The device title is
     * looked up from the bound list by an exact uid match and stored in mDeviceName.
     */
    private void playList(Long date){
        CloudVideoFragment1 cloudVideoFragment1 = new CloudVideoFragment1();
        List<UserDeviceListItemInfo> userDeviceList = mBindDeviceListManager.getUserDeviceList();

        for (UserDeviceListItemInfo userDeviceListItemInfo : userDeviceList) {
            if(userDeviceListItemInfo.uid.equals(mSelDeviceUid)){
                mDeviceName = userDeviceListItemInfo.title;
                break;
            }
        }
        cloudVideoFragment1.setDrawerFetcher(this);
        cloudVideoFragment1.setParams(date, mSelDeviceUid, mDeviceName,3.0f, mStorageBean,false,mBindDeviceListManager,false);
        cloudVideoFragment1.setDownloadClickDelegate(new DownloadClickDelegate());
        goToSubFragment(cloudVideoFragment1);
        // Download and view actions started from the opened player then navigate from that
        // fragment.
        mViewDownloadFrom = cloudVideoFragment1;
    }

    /**
     * The one-day entry is recognised as a first model item whose date text is not empty.
     */
    private boolean isOneDayEntryShown()
    {
        List<CloudVideoItemData> model = mCloudVideoAdapter.getModel();
        return model != null && model.size() > 0 && !TextUtils.isEmpty(model.get(0).getDataText());
    }

    private void refreshSelectionCountTv()
    {
        boolean isInEditMode = mCloudVideoAdapter.isInEditMode();
        // In edit mode the title shows the selection count, for example "Selected(3)"; otherwise
        // it shows the normal page title.
        mNavBar.setTitle(isInEditMode?Utility.getResString(R.string.sidebar_cloud_video_page_selection) +"("+mCloudVideoAdapter.getSelectedList().size()+")":Utility.getResString(R.string.cloud_settings_page_title));
    }

    private void onCheckSupportedDeviceClick(){
        // The base address depends on the client build, and an anchor is appended before it opens
        // in the browser.
        String url = AppClient.getIsReolinkClient() ? "https://cloud.vendor.example/" : BaseRequest.URL_CLOUD;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "#security-banner-wap"));
        startActivity(browserIntent);
    }

    /**
     * The plan task key is added to the caller's list before the request is sent so the monitor
     * waits for it. Nothing happens unless a subscription has existed.
     */
    private void loadHeaderStorageInfo(List<Integer> tasksIdList) {
        if (getIsCloudEverEnabled()) {
            if(tasksIdList != null) {
                tasksIdList.add(GET_PLAN_DEVICE_TASK_KEY);
            }
            if (mUserStoragePlanRequest != null) {
                mUserStoragePlanRequest.cancelTask();
            }
            mUserStoragePlanRequest = new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
                @Override
                public void onConfirm(UserStoragePlanRequest.Bean bean) {
                    mStorageBean = bean;
                    // A plan that is waiting for payment is settled by the storage data: an empty
                    // result means never subscribed, otherwise active.
                    if(UI_WAITING_WHEN_PENDING.equals(mPlanStatus)){
                        if(bean == null || bean.isDataEmpty()){
                            mPlanStatus = UI_NEVER_SUBSCRIBE;
                        } else {
                            mPlanStatus = UI_ACTIVE;
                        }
                    }
                    refreshHeadStorageInfo(bean);
                    refreshCloudUiMode();
                    mMultiTaskStateMonitor.taskSucceeded(GET_PLAN_DEVICE_TASK_KEY);
                }

                @Override
                public void onReject(int errorCode, String msg) {
                    // One specific error code means "no plan" and still counts as success for the
                    // monitor; any other code marks the plan task as failed.
                    if (32782 == errorCode) {
                        mPlanStatus = UI_NEVER_SUBSCRIBE;
                        mMultiTaskStateMonitor.taskSucceeded(GET_PLAN_DEVICE_TASK_KEY);
                    } else {
                        mMultiTaskStateMonitor.taskFailed(GET_PLAN_DEVICE_TASK_KEY);
                    }
                    refreshCloudUiMode();
                    // An expired plan still gets its header filled, using the subscription's plan
                    // limits.
                    if(UI_EXPIRED.equals(mPlanStatus)){
                        refreshExpiredHeadView(mSubscription);
                    }
                }
            });
            mUserStoragePlanRequest.sendRequestAsync();
            // The buy and detail icons respond only after a subscription is known to have existed.
            mImBuy.setOnClickListener(this);
            mImDetail.setOnClickListener(this);
        }
    }

    /**
     * The logo appears when there is no subscription or while payment is pending; otherwise the
     * plan container with usage replaces it.
     */
    private void refreshCloudLogo(){
        if(!getIsCloudEverEnabled() || mPlanStatus.equals(UI_WAITING_WHEN_PENDING)){
            mImLogo.setVisibility(View.VISIBLE);
            mRlContainerPlan.setVisibility(View.GONE);
        } else {
            mImLogo.setVisibility(View.GONE);
            mRlContainerPlan.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Fills the header from storage data. Percent used is used * 100 / capacity, truncated: 3 of
     * 10 units gives 30, and capacity 0 gives 0, which avoids dividing by zero.
     */
    private void refreshHeadStorageInfo(UserStoragePlanRequest.Bean bean) {
        if (bean == null) {
            Log.e(getClass().getName(), "(refreshHeadStorageInfo) --- bean is null");
        } else {
            int usedSpace = 0;
            if(0 == bean.getCapacity()){
                usedSpace = 0;
            }else{
                usedSpace = (int)(bean.getUsedSpace()*100/bean.getCapacity());
            }
            mPgStorage.setProgress(usedSpace);
            // Usage text is capped at capacity, so 12 used of 10 shows "10/10".
            if(bean.getUsedSpace() < bean.getCapacity()){
                mTvStorageUsage.setText(Utility.convertCapacity(bean.getUsedSpace()) + "/" + Utility.convertCapacity(bean.getCapacity()));
            } else {
                mTvStorageUsage.setText(Utility.convertCapacity(bean.getCapacity()) + "/" + Utility.convertCapacity(bean.getCapacity()));
            }
            long expiredAtWithLong = bean.getExpiredAtWithLong();
            Calendar now = Calendar.getInstance();
            long millsLeft = expiredAtWithLong - now.getTimeInMillis();
            boolean isLessThan4Days = false;
            // Less than four days left turns the validity text red.
            if(millsLeft < TimeUnit.DAYS.toMillis(4)){
                isLessThan4Days = true;
            }
            mTvValidityValue.setTextColor(isLessThan4Days ? Utility.getResColor(R.color.common_red_text) : Utility.getIsNightMode() ? -6710887 : -8947849);
            // Negative time shows "expired". Up to one day shows whole hours, so 20.5 hours shows
            // "20"; up to four days shows whole days, so 3.7 days shows "3"; beyond that the plain
            // expiry string is shown.
            if(millsLeft < 0){
                mTvValidityValue.setText(R.string.common_time_expired);
            } else if(millsLeft <= TimeUnit.DAYS.toMillis(1)) {
                mTvValidityValue.setText(TimeUnit.MILLISECONDS.toHours(millsLeft) + " " + Utility.getResString(R.string.common_time_hours));
            } else if(millsLeft <= TimeUnit.DAYS.toMillis(4)) {
                mTvValidityValue.setText(TimeUnit.MILLISECONDS.toDays(millsLeft) + " " + Utility.getResString(R.string.common_time_day));
            } else {
                mTvValidityValue.setText(bean.getExpiredAt());
            }

            // Shows the devices in the plan against the plan's device quota, for example "2/5".
            mTvCameraAccount.setText(bean.getDevices().size() + "/" + bean.getDeviceQuantity());
        }
    }

    /**
     * An expired plan shows zero usage against the plan's capacity and device quota, with red
     * "expired" validity.
     */
    private void refreshExpiredHeadView(Subscription bean){
        if(bean == null){
            Log.e(getClass().getName(), "(refreshExpiredHeadView) --- bean is null");
        } else {
            mPgStorage.setProgress(0);
            mTvStorageUsage.setText("0.0KB" + "/" + Utility.convertCapacity(bean.getPlan().getMetadata().getStorageCapacity()));
            mTvValidityValue.setTextColor(Utility.getResColor(R.color.red));
            mTvValidityValue.setText(R.string.common_time_expired);
            mTvCameraAccount.setText(0 + "/" + bean.getPlan().getMetadata().getDeviceQuantity());
        }
    }

    /**
     * A hidden drawer becomes INVISIBLE, keeping its layout space, while the title mask is removed
     * entirely.
     */
    private void setDrawerVisible(boolean isVisible){
        if(isVisible) {
            mVideoSelectDrawer.setVisibility(View.VISIBLE);
            mDrawerTitleMaskLayout.setVisibility(View.VISIBLE);
        } else {
            mVideoSelectDrawer.setVisibility(View.INVISIBLE);
            mDrawerTitleMaskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pull-to-refresh is enabled only when all of these hold: not in edit mode, a list loaded
     * before, header scrolled to the top, no loading spinner, a subscription has existed, and the
     * drawer is closed or hidden.
     */
    private void updateRefreshEnable(){
        boolean isCloudEverEnable = getIsCloudEverEnabled();
        boolean hasLoadVideoSuccessBefore = (mCloudVideoDetailList != null);
        boolean isScrollToTop = mHideHeaderLayout.getScrollY() == 0;
        boolean isDrawerClosed = mVideoSelectDrawer.getVisibility() != View.VISIBLE
                || mVideoSelectDrawer.getDrawerMode() == VideoSelectDrawer.DRAWER_MODE_E.CLOSED;
        mSwipeRefreshLayout.setEnabled(!(mCloudVideoAdapter.isInEditMode() || !hasLoadVideoSuccessBefore
                || !isScrollToTop || mLoadDataView.getIsLoading() || !isCloudEverEnable || !isDrawerClosed));
    }

    /**
     * Name of the device behind the current play or download. It is used to find the matching
     * local Device for the database record and the share model.
     */
    private String mDeviceName;

    /**
     * Binds the header card views and appends a colon to the three row labels.
     */
    private void initHeadView(View view) {
        mHeaderCard = (NestedScrollView) view.findViewById(R.id.header_card);
        mUnusualScrollView = (ScrollView) view.findViewById(R.id.abnormal_state_scroller);
        TextView tvCamera = (TextView) mHeaderCard.findViewById(R.id.tv_camera);
        tvCamera.setText(tvCamera.getText() + ":");
        TextView tvStorage = (TextView) mHeaderCard.findViewById(R.id.tv_storage);
        tvStorage.setText(tvStorage.getText() + ":");
        TextView tvValidity = (TextView) mHeaderCard.findViewById(R.id.tv_validity);
        tvValidity.setText(tvValidity.getText() + ":");
        mTvPlanName = (TextView) mHeaderCard.findViewById(R.id.tv_plan_name);
        mPgStorage = (ProgressBar) mHeaderCard.findViewById(R.id.pg_storage);
        mImLogo = (ImageView) mHeaderCard.findViewById(R.id.im_logo);

        mRlContainerPlan = (RelativeLayout) mHeaderCard.findViewById(R.id.rl_container_plan);
        mTvCameraAccount = (TextView) mHeaderCard.findViewById(R.id.tv_camera_account);
        mTvStorageUsage = (TextView) mHeaderCard.findViewById(R.id.tv_storage_usage);
        mTvValidityValue = (TextView) mHeaderCard.findViewById(R.id.tv_validity_value);
        mImBuy = (ImageView) mHeaderCard.findViewById(R.id.im_buy);
        mImDetail = (ImageView) mHeaderCard.findViewById(R.id.im_detail);
        // Nested scrolling of the header card starts off; refreshVideoPart turns it on once more
        // than 8 videos are listed.
        mHeaderCard.setNestedScrollingEnabled(false);
    }

    private void refreshBottomBtn()
    {
        // When logged in, the button opens the service, but it is disabled when no local device
        // supports cloud or can be upgraded to it.
        mBtnLoginSignUp.setText(AccountManager.getInstance().isLogin() ? OPEN_CLOUD_SERVICE : LOGIN_SIGN_UP);
        if(AccountManager.getInstance().isLogin() && !isHasAbilityDevice()){
            mBtnLoginSignUp.setEnabled(false);
        }else {
            mBtnLoginSignUp.setEnabled(true);
        }
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Every time the fragment becomes visible, the full load runs again, and downloads go back
        // to viewing from this fragment.
        reportEvent("Cloud", "cloudEnterHomePage");
        getData();
        mViewDownloadFrom = this;
    }

    /**
     * Shows cached storage data and the known plan name at once, before the network results
     * arrive.
     */
    private void refreshheadview(){
        UserStoragePlanRequest.Bean storageInfo = AccountManager.getInstance().getCloudStorageBean();
        if (storageInfo != null) {
            refreshHeadStorageInfo(storageInfo);
        }
        if(mSubscription != null) {
            refreshHeadPlanName(mSubscription);
        }
    }
    private void getData()
    {
        // Logged out: cached data is cleared and the intro UI is shown with no network calls.
        if (!AccountManager.getInstance().isLogin()) {
            clearDataOnLogout();
            refreshUi();
        } else {
            // The full-screen spinner appears only when nothing was loaded before; otherwise the
            // cached list is shown while fresh data loads in the background.
            if (mCloudVideoDetailList == null || mCloudVideoDetailList.size() == 0) {
                setIsLoading(true);
            } else {
                setIsLoading(false);
                Log.d(getClass().getName(), "fortest (getData) --- already got video list last time, then refresh it. No need to setIsLoading");
                refreshUi();
            }
            // The subscription is requested only after the account refresh succeeds.
            AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
                @Override
                public void onSuccess() {
                    loadSubscriptionInfo();
                }

                @Override
                public void onFail() {
                    Log.d(getClass().getName(), "fortest (onFail) --- AccountManager");
                    // The load view is made visible first because showLoadFailed does nothing
                    // while it is hidden.
                    mLoadDataView.setVisibility(View.VISIBLE);
                    showLoadFailed(new NormalRetryRunnable());
                }
            });
        }
    }

    /**
     * Asks for the cloud storage subscription and maps it to mPlanStatus. On success the parallel
     * header and device loads follow in onGetPlanStatusSucceed; a "no subscription" rejection goes
     * directly to the intro UI.
     */
    private void loadSubscriptionInfo(){
        if(mGetSubscriptionRequest != null) {
            mGetSubscriptionRequest.cancelTask();
        }
        mSubscriptionDelegate = new Delegate() {
            @Override
            public void onConfirm(String body) {
                Log.d(getClass().getName(), "fortest (onConfirm) --- loadSubscriptionInfo");
                // A response arriving after the view is gone is dropped so no detached views are
                // touched.
                if(isDetached() || getView() == null){
                    return;
                }
                try {
                    Gson gson = new Gson();
                    mSubscription = gson.fromJson(body, Subscription.class);
                    if (mSubscription == null) {
                        onReject(-1, "error");
                        return;
                    }

                    refreshHeadPlanName(mSubscription);
                    String status = mSubscription.getStatus();
                    // The active flag wins; otherwise "pending_payment" maps to waiting, and any
                    // other status counts as expired.
                    if(mSubscription.getIsActive()) {
                        mPlanStatus = UI_ACTIVE;
                    } else if("pending_payment".equals(status)){
                        mPlanStatus = UI_WAITING_WHEN_PENDING;
                    } else {
                        mPlanStatus = UI_EXPIRED;
                    }
                } catch (Exception e) {
                    onReject(-1, "error");
                    return;
                }
                onGetPlanStatusSucceed();
            }

            @Override
            public void onReject(int i, String msg) {
                // One specific error code means the user never subscribed. The load then either
                // waits for firmware-upgrade callbacks on eligible devices or finishes at once
                // with the intro UI.
                if(53258 == i){
                    mPlanStatus = UI_NEVER_SUBSCRIBE;
                    hideVideoIfNeedAfterKnowPlanStatus();
                    if(checkNeedUpgradeCloudDevices()){
                        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.GET_HAS_NEW_CLOUD_FW, upgradeDelegate);
                    } else {
                        setIsLoading(false);
                        refreshUi();
                    }
                } else {
                    Log.d(getClass().getName(), "fortest (onReject) --- " + i);
                    showLoadFailed(new NormalRetryRunnable());
                }
            }
        };
        if(mGetSubscriptionRequest != null) {
            mGetSubscriptionRequest.cancelTask();
        }
        // Plain GET with the token headers and no query parameters; the response goes to
        // mSubscriptionDelegate.
        mGetSubscriptionRequest = new GetRequest() {
            @Override
            protected String getUrl() {
                return "https://apis.vendor.example/v1.0/shop/subscriptions/cloud_storage";
            }

            @Override
            protected Delegate getDelegate() {
                return mSubscriptionDelegate;
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return getHeaderWithToken();
            }
        };
        mGetSubscriptionRequest.sendRequestAsync();
    }

    /**
     * With a subscription, it starts the storage, bound-device and has-video-device loads, and the
     * monitor's listener loads videos only if all succeed. Without one, it waits for any firmware
     * upgrades and then shows the intro.
     */
    private void onGetPlanStatusSucceed() {
        if (getIsCloudEverEnabled()) {
            List<Integer> tasksIdToMonitorList = new ArrayList<Integer>();
            loadHeaderStorageInfo(tasksIdToMonitorList);

            // When a video list already loaded earlier, the spinner is hidden now instead of
            // waiting for these reloads.
            if (mIsVideoEverLoaded) {
                setIsLoading(false);
            }

            tasksIdToMonitorList.add(GET_BIND_DEVICE_TASK_KEY);
            tasksIdToMonitorList.add(GET_HAS_VIDEO_DEVICE_TASK_KEY);
            queryHasVideoDeviceList();

            mBindDeviceListManager.queryBindDeviceList(mQueryBindDeviceCallback);

            // The monitor is reset and given the task keys. Its listener runs once each key has
            // reported through taskSucceeded, taskFailed or updateTaskResult.
            mMultiTaskStateMonitor.init();
            mMultiTaskStateMonitor.setMonitorMulTasks(tasksIdToMonitorList, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                @Override
                public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> integerBooleanHashMap) {
                    // The drawer is rebuilt from whatever loaded, even when some task failed.
                    setDrawerView();
                    if (!isDetached()) {
                        if (isAllSuccess) {
                            loadVideoOnEnter(isAllSuccess);
                        } else {
                            showLoadFailed(new NormalRetryRunnable());
                        }
                    }
                }
            });
        } else {
            if (checkNeedUpgradeCloudDevices()) {
                UIHandler.getInstance().addCallbackToAll(BC_CMD_E.GET_HAS_NEW_CLOUD_FW, upgradeDelegate);
            } else {
                setIsLoading(false);
                refreshUi();
            }
        }
        updateRefreshEnable();
        hideVideoIfNeedAfterKnowPlanStatus();
    }

    /**
     * Returns true when at least one local device is cloud-capable in principle, lacks cloud
     * support and reports new cloud firmware.
     */
    private boolean checkNeedUpgradeCloudDevices() {
        boolean needUpgrade = false;
        UnhandledUpgradeQuery = 0;
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int j = 0; j < deviceList.size(); j++) {
            Device device = deviceList.get(j);
            if (device.isMaySupportCloudFunctionDevice()) {
                if (!device.getIsSupportCloud()) {
                    if (device.getNewCloudFw() == true) {
                        // Counts each device that is cloud-capable in principle, does not yet
                        // support cloud, and has new cloud firmware. UpgradeDelegate counts this
                        // number back down. The field is reset at the start of each call, so
                        // repeated calls start from zero.
                        UnhandledUpgradeQuery++;
                        needUpgrade = true;
                        continue;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }

            }
        }
        return needUpgrade;
    }

    /**
     * Without a subscription the grid and drawer are hidden, whatever the last load left behind.
     */
    private void hideVideoIfNeedAfterKnowPlanStatus(){
        if (!getIsCloudEverEnabled()) {
            mVideoList.setVisibility(View.GONE);
            setDrawerVisible(false);
        }
    }

    /**
     * Hiding acts only if the view is visible, marking the load successful before removing it.
     * Both paths re-evaluate pull-to-refresh, because loading blocks it.
     */
    private void setIsLoading(boolean isLoading) {
        if (isLoading) {
            mLoadDataView.setVisibility(View.VISIBLE);
            mLoadDataView.setLoading(R.string.nothing);
        } else {
            if (mLoadDataView.getVisibility() == View.VISIBLE) {
                mLoadDataView.loadSuccess();
                mLoadDataView.setVisibility(View.GONE);
            }
        }
        updateRefreshEnable();
    }

    /**
     * Keeps the load view just below the visible part of the header, at scroll height minus scroll
     * offset. If that is negative, a fixed header height is used instead; with no subscription the
     * margin is 0.
     */
    private void updateLoadViewMarTop(){
        int marginTop = 0;
        if(getIsCloudEverEnabled()){
            marginTop = mHideHeaderLayout.getScrollHeight() - mHideHeaderLayout.getScrollY();
            if(marginTop < 0){
                marginTop = (int)Utility.getResDimention(R.dimen.cloud_head_height);
            }
        }
        Utility.setMargins(mLoadDataView, 0, marginTop, 0, 0);
    }

    /**
     * Acts only while the load view is visible, so failures during a background refresh of cached
     * data show nothing. The retry runs the given step on the UI thread.
     */
    private void showLoadFailed(final Runnable retryRunnable) {
        if (mLoadDataView.getVisibility() == View.VISIBLE) {
            mLoadDataView.setLoadFailedState(R.string.common_load_failed);
            mLoadDataView.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runOnUiThread(retryRunnable);
                }
            });
            updateRefreshEnable();
        }
    }

    /**
     * Full retry: shows the spinner and restarts from the account refresh.
     */
    private class NormalRetryRunnable implements Runnable {
        @Override
        public void run() {
            setIsLoading(true);
            getData();
        }
    }

    /**
     * Rebuilds the grid, then the intro or header layout, then the bottom button.
     */
    private void refreshUi()
    {
        refreshVideoPart();
        refreshCloudUiMode();
        refreshBottomBtn();
    }

    /**
     * Without a subscription, it just hides the spinner. With one, the grid and no-file panel stay
     * hidden until the first page arrives, so an empty-state flash is avoided when nothing was
     * cached.
     */
    private void loadVideoOnEnter(final boolean isAllSuccess)
    {
        Log.d(getClass().getName(), "fortest (loadVideoOnEnter) --- ");
        if (!getIsCloudEverEnabled()) {
            setIsLoading(false);
        } else {
            if (mCloudVideoDetailList == null) {
                mVideoList.setVisibility(View.GONE);
                mNoFileLl.setVisibility(View.GONE);
            }
            queryVideoList(PAGE_SIZE);
        }
    }

    /**
     * Fetches the uids of devices that have cloud videos. Empty uids are skipped, and a null
     * result keeps the earlier list but still reports success to the monitor.
     */
    private void queryHasVideoDeviceList() {
        Delegate callback = new Delegate() {
            @Override
            public void onConfirm(String body) {
                try {
                    Type listType = new TypeToken<List<HasVideoDeviceItemBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<HasVideoDeviceItemBean> result = gson.fromJson(body, listType);

                    if (result != null) {
                        mHasVideoDeviceList.clear();
                        for (HasVideoDeviceItemBean hasVideoDeviceItemBean : result) {
                            if (!TextUtils.isEmpty(hasVideoDeviceItemBean.uid)) {
                                mHasVideoDeviceList.add(hasVideoDeviceItemBean.uid);
                            }
                        }
                    }
                    mMultiTaskStateMonitor.taskSucceeded(GET_HAS_VIDEO_DEVICE_TASK_KEY);
                }catch (Exception e){
                    onReject(-1, "Exception");
                }
            }

            @Override
            public void onReject(int i, String msg) {
                Log.d(getClass().getName(), "fortest (onReject) --- " + msg);
                mMultiTaskStateMonitor.taskFailed(GET_HAS_VIDEO_DEVICE_TASK_KEY);
            }
        };
        if (mGetHasVideoDeviceListReq != null) {
            mGetHasVideoDeviceListReq.cancelTask();
        }
        mGetHasVideoDeviceListReq = new GetHasVideoDeviceListReq(callback);
        mGetHasVideoDeviceListReq.sendRequestAsync();
    }

    /**
     * Registered for GET_HAS_NEW_CLOUD_FW when checkNeedUpgradeCloudDevices found devices to wait
     * for.
     */
    private UpgradeDelegate upgradeDelegate = new UpgradeDelegate();

    private class UpgradeDelegate implements ICallbackDelegate{
        @Override
        public void successCallback(Object callbackObj, int msgID) {
            // Each success counts one device off. When the count reaches 0, loading ends and the
            // UI refreshes once.
            UnhandledUpgradeQuery--;
            if(UnhandledUpgradeQuery == 0){
                setIsLoading(false);
                refreshUi();
            }
        }

        @Override
        public void failCallback(Object callbackObj, int msgID) {
            // Failure or timeout shows the failed state with whatever retry listener the load view
            // already has.
            mLoadDataView.setVisibility(View.VISIBLE);
            mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
        }

        @Override
        public void timeoutCallback(Object callbackObj, int msgID) {
            mLoadDataView.setVisibility(View.VISIBLE);
            mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
        }
    }

    /**
     * Ends the entry load: on success hides the spinner and refreshes; on failure shows the retry.
     * Either way it marks the list as loaded once.
     */
    private void onLoadVideoResultOnEnter(final boolean isSuccess)
    {
        if (!isDetached())
        {
            if (isSuccess)
            {
                setIsLoading(false);
                refreshUi();
            }
            else
            {
                showLoadFailed(new NormalRetryRunnable());
            }
            mIsVideoEverLoaded = true;
        }
    }

    /**
     * Builds the drawer's device list: "All" first if any device has videos, then plan devices
     * that have videos (flagged true), then devices with videos outside the plan (false). For
     * example, plan [A, B] and videos for [B, C] give All, B, C. Names come from the bound-device
     * list, matching uids without regard to case.
     */
    private void setDrawerView(){
        mDrawerDeviceList.clear();
        if(mHasVideoDeviceList != null) {
            List<String> planDeviceUidList = new ArrayList<String>();
            if(mUserStoragePlanRequest != null && mUserStoragePlanRequest.getCallbackBean() != null && mUserStoragePlanRequest.getCallbackBean().getDevices() != null) {
                planDeviceUidList = mUserStoragePlanRequest.getCallbackBean().getDevices();
            }
            if(mHasVideoDeviceList.size() > 0){
                mDrawerDeviceList.add(mVideoSelectDrawer.new DeviceInfo(Utility.getResString(R.string.common_view_all_button), false, ""));
            }
            List<UserDeviceListItemInfo> userDeviceList = mBindDeviceListManager.getUserDeviceList();
            //顺序：已购买且有视频、未购买且有视频
            for (String planDevice : planDeviceUidList) {
                if (mHasVideoDeviceList != null && mHasVideoDeviceList.contains(planDevice)) {
                    for (UserDeviceListItemInfo deviceDetail : userDeviceList) {
                        if (deviceDetail.uid != null && deviceDetail.uid.equalsIgnoreCase(planDevice)) {
                            String deviceName = getDeviceNameByItemInfo(deviceDetail);
                            mDrawerDeviceList.add(mVideoSelectDrawer.new DeviceInfo(deviceName, true, planDevice));
                        }
                    }
                }
            }
            for (String hasVideoDeviceUid : mHasVideoDeviceList) {
                if (!planDeviceUidList.contains(hasVideoDeviceUid)) {
                    for (UserDeviceListItemInfo deviceDetail : userDeviceList) {
                        if (deviceDetail.uid != null && deviceDetail.uid.equalsIgnoreCase(hasVideoDeviceUid)) {
                            String deviceName = getDeviceNameByItemInfo(deviceDetail);
                            mDrawerDeviceList.add(mVideoSelectDrawer.new DeviceInfo(deviceName, false, hasVideoDeviceUid));
                            break;
                        }
                    }
                }
            }
        }
        // The file-type list is always passed empty.
        mVideoSelectDrawer.setModel(mDrawerDeviceList,new ArrayList<String>());
    }

    /**
     * Prefers the device title and falls back to the uid; a null entry gives "".
     */
    private String  getDeviceNameByItemInfo(UserDeviceListItemInfo deviceDetail){
        String deviceName = "";
        if (deviceDetail == null) {
            Log.e(getClass().getName(), "(getDeviceNameByItemInfo) --- deviceDetail is null");
        } else {
            if(deviceDetail.title != null){
                deviceName = deviceDetail.title;
            }
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = deviceDetail.uid;
            }
        }
        return deviceName;
    }
    /**
     * Reports the bound-device query to the monitor as 1 for success or -1 for failure.
     */
    private class BindDeviceListCallback implements BindDeviceListManager.QueryCallback
    {
        @Override
        public void onSuccess(List<UserDeviceListItemInfo> userDeviceList)
        {
            Log.d(getClass().getName(), "fortest (onSuccess) --- BindDeviceListCallback");
            if(mMultiTaskStateMonitor != null) {
                mMultiTaskStateMonitor.updateTaskResult(GET_BIND_DEVICE_TASK_KEY, 1);
            }
        }

        @Override
        public void onFailed(int failedCode, String message)
        {
            if(mMultiTaskStateMonitor != null) {
                mMultiTaskStateMonitor.updateTaskResult(GET_BIND_DEVICE_TASK_KEY, -1);
            }
        }
    }

    /**
     * Starts a filtered reload: spinner on, list emptied and grid redrawn empty, then the first
     * page is requested with the current device and date filters.
     */
    private void clearAndReloadVideo()
    {
        setIsLoading(true);

        mCloudVideoDetailList.clear();
        refreshVideoPart();
        if(mLoadVideoByConditionCallback == null) {
            mLoadVideoByConditionCallback = new LoadVideoByConditionCallback();
        }
        queryVideoList(mQueryUserVideoListRequest, mSelDeviceUid, mStartTime, mEndTime, null, PAGE_SIZE, mLoadVideoByConditionCallback);
    }

    /**
     * Rebuilds the adapter model from the raw list and picks the empty-state panel and its
     * buttons. It also sets the header date label, header nested scrolling and the edit button.
     */
    private void refreshVideoPart()
    {

        refreshExpiredAndNoFileTip();
        refreshNoSupportedDeviceTip();

        List<UserDeviceListItemInfo> userDeviceList = mBindDeviceListManager.getUserDeviceList();

        mNoFileBindCameraBtn.setVisibility(View.GONE);
        mNoFileSubscribeBtn.setVisibility(View.GONE);
        mCloudVideoList.clear();

        if (mCloudVideoDetailList != null && mCloudVideoDetailList.size() != 0)
        {
            mVideoList.setVisibility(View.VISIBLE);
            mNoFileLl.setVisibility(View.GONE);
            for (CloudVideoInfo cloudVideoInfo : mCloudVideoDetailList)
            {
                String fileName = cloudVideoInfo.getFileNameWithTime();
                String deviceName = "";
                if(userDeviceList != null){
                    // Device names are matched without regard to case; when several bound entries
                    // match, the last one wins.
                    for (UserDeviceListItemInfo userDeviceListItemInfo : userDeviceList) {
                        if(userDeviceListItemInfo.uid != null && userDeviceListItemInfo.uid.equalsIgnoreCase(cloudVideoInfo.uid)){
                            deviceName = userDeviceListItemInfo.title;
                        }
                    }
                }
                mCloudVideoList.add(new CloudVideoItemData(fileName, cloudVideoInfo.coverUrl, cloudVideoInfo.size, deviceName, cloudVideoInfo.expiredAt));
            }
            Calendar c = Utility.getLocalTime(mCloudVideoDetailList.get(0).createdAt);
            // The one-day entry is added at position 0 only when a single device is selected and
            // the plan enables quick play. Its date is that of the first video, and the one-time
            // tip may show.
            if (!TextUtils.isEmpty(mSelDeviceUid) && mStorageBean.speedlyPlay.enabled) {
                CloudVideoItemData oneDayItem = new CloudVideoItemData("", "", 0, "",0L);
                oneDayItem.setDateText(DateFormat.getDateInstance().format(c.getTime()));
                mCloudVideoList.add(0,oneDayItem);
                showOneDayPlayTip();
            }
            mCloudVideoAdapter.setModel(mCloudVideoList);
            mCloudVideoAdapter.notifyDataSetChanged();
            // step: tittle date
            mCurrentDateTv.setText(DateFormat.getDateInstance().format(c.getTime()));
        }
        else
        {
            mVideoList.setVisibility(View.GONE);
            // The no-file panel is shown only once a subscription has existed. Expired plans get
            // the subscribe button.
            mNoFileLl.setVisibility(getIsCloudEverEnabled() ? View.VISIBLE : View.GONE);
            if (UI_EXPIRED.equals(mPlanStatus)) {
                mNoFileSubscribeBtn.setVisibility(View.VISIBLE);
                reportEvent("Cloud", "cloudEnterHomeWhenExpiredShowingSbscribe");
            } else {
                // The bind button appears only when bound devices have loaded, a capable device
                // exists, and the plan's device list is known and empty.
                boolean hasNoBindDevice = mUserStoragePlanRequest != null && mUserStoragePlanRequest.getCallbackBean() != null && mUserStoragePlanRequest.getCallbackBean().getDevices() != null && mUserStoragePlanRequest.getCallbackBean().getDevices().size() == 0;
                if (mBindDeviceListManager.isHasDeviceData() && isHasAbilityDevice() && hasNoBindDevice) {
                    mNoFileBindCameraBtn.setVisibility(View.VISIBLE);
                }
            }
        }
        if(mCloudVideoList.size() == 0){
            mCurrentDateTv.setVisibility(View.GONE);
        } else {
            mCurrentDateTv.setVisibility(View.VISIBLE);
        }
        // With more than 8 videos, the header card takes part in nested scrolling so it can
        // collapse while the grid scrolls.
        boolean enableInnerScrolling = (mCloudVideoDetailList != null && mCloudVideoDetailList.size()>8);
        mHeaderCard.setNestedScrollingEnabled(enableInnerScrolling);

        refreshEditBtn();
    }

    /**
     * Shown only once: the flag is saved right after the popup opens, so later calls return early.
     */
    private void showOneDayPlayTip(){
        if(Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_QUICK_PLAY_SHOWN", false)) {
            return;
        }
        View contentView = View.inflate(getContext(), R.layout.show_tip_quickplay, null);
        PopupWindow popupWindow = new PopupWindow(contentView, (int)Utility.getResDimention(R.dimen.dp_173), (int)Utility.getResDimention(R.dimen.dp_125));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(mVideoList, 0, 0);
        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_QUICK_PLAY_SHOWN", true);
    }
    /**
     * Select mode shows the rename and delete bar together with the right-hand text.
     */
    private class SelectModeChangeListenerImpl implements CloudVideoAdapter.OnSelectModeChangeListener
    {
        @Override
        public void onSelectModeChange(boolean isInSelectMode)
        {
            //step: 刷新删除和重命名控件是否显示
	        mEditFileLl.setVisibility(isInSelectMode
			        ?View.VISIBLE
			        :View.GONE);
            mNavBar.getRightTv().setVisibility(isInSelectMode?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Updates the rename and delete buttons, the title count and the select-all label whenever the
     * selection changes.
     */
    private class SelectedItemChangeListenerImpl implements CloudVideoAdapter.OnSelectedItemChangeListener
    {
        @Override
        public void onSelectedItemChange(List<Integer> selectedItemList)
        {
            //step: 刷新底栏手动控制(因为此布局内为独立的子布局)
            setRenameBtnEnabled(selectedItemList != null && selectedItemList.size() == 1);
            setDeleteBtnEnabled(selectedItemList != null && selectedItemList.size() > 0);

            //step: 标题显示选中个数
            refreshSelectionCountTv();

            //仅选中一个时
            if (selectedItemList != null && selectedItemList.size() != 1)
            {
                setRenameBtnEnabled(false);
            }
            else
            {
                setRenameBtnEnabled(true);
            }

            //全选
            boolean isAll = (selectedItemList != null && selectedItemList.size() == mCloudVideoList.size());
	        mNavBar.getLeftTv().setText(isAll
			        ? R.string.player_views_channel_selection_page_unselect_all
			        : R.string.player_views_channel_selection_page_select_all);
        }
    }

    /**
     * The supported-device tip appears only for a logged-in user with no listed videos and no
     * capable device.
     */
    private void refreshNoSupportedDeviceTip(){
        if(((mCloudVideoDetailList != null && mCloudVideoDetailList.size() != 0) || !AccountManager.getInstance().isLogin()))
        {
            mCheckSupportDeviceTv.setVisibility(View.GONE);
        }
        else
        {
            mCheckSupportDeviceTv.setVisibility(!isHasAbilityDevice() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The expiry note appears only when a loaded list is empty and the cached plan's expiry time
     * is already past.
     */
    private void refreshExpiredAndNoFileTip(){
        UserStoragePlanRequest.Bean cloudBean = AccountManager.getInstance().getCloudStorageBean();
        if(mCloudVideoDetailList != null && mCloudVideoDetailList.size()==0 && cloudBean != null && cloudBean.getExpiredAtWithLong() < Calendar.getInstance().getTimeInMillis()){
            mNoFileExpireTv.setVisibility(View.VISIBLE);
        } else {
            mNoFileExpireTv.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between the intro with the start-service button and the header card, then realigns
     * the load view, logo and tip to match.
     */
    private void refreshCloudUiMode()
    {
        Log.d(getClass().getName(), "fortest (refreshCloudUiMode) --- getIsCloudEverEnabled() "+getIsCloudEverEnabled()+ mPlanStatus);
        if(getIsCloudEverEnabled()){
            mStartServiceContainer.setVisibility(View.GONE);
            mHeaderCard.setVisibility(View.VISIBLE);
        } else{
            reportEvent("Cloud", "cloudEnterHomeWhenHaveNotSubscribe");
            mStartServiceContainer.setVisibility(View.VISIBLE);
            mHeaderCard.setVisibility(View.GONE);

            // The intro image is loaded only once per view.
            if (!mCloudIntroImg.isImgResSet())
            {
                mCloudIntroImg.setImageResourceAutoFit(R.drawable.cloud_logo_3d);
            }
        }
        updateLoadViewMarTop();
        refreshCloudLogo();
        refreshNoSupportedDeviceTip();
    }

    /**
     * Colours follow night mode when enabled; a disabled button always uses the same grey.
     */
    private void setRenameBtnEnabled(boolean isEnabled){
        mRenameBtn.setTextColor(isEnabled ? (Utility.getIsNightMode() ? -1973791 : -13421773) : -1973791);
        mRenameBtn.setEnabled(isEnabled);
        mRenameImg.setSelected(isEnabled);
    }

    private void setDeleteBtnEnabled(boolean isEnabled){
        mDeleteBtn.setTextColor(isEnabled ? (Utility.getIsNightMode() ? -1973791 : -13421773) : -1973791);
        mDeleteBtn.setEnabled(isEnabled);
        mDeleteImg.setSelected(isEnabled);
    }

    /**
     * A full page suggests more data, so the footer offers loading; a shorter or missing page
     * shows "no more". For example, 40 of 40 gives MORE and 12 gives NO_MORE.
     */
    private void refreshLoadMoreViewState(List<CloudVideoInfo> videos){
        if(videos != null && videos.size() >= PAGE_SIZE) {
            mCloudVideoAdapter.setFooterLoadState(CloudVideoAdapter.FOOTER_STATE.MORE);
        } else {
            mCloudVideoAdapter.setFooterLoadState(CloudVideoAdapter.FOOTER_STATE.NO_MORE);
        }
    }

    /**
     * Shows Edit or Cancel only when there are items, closes an open drawer in edit mode, and
     * hides the header card in edit mode or without a subscription.
     */
    private void refreshEditBtn(){
        if(mCloudVideoList.size() > 0) {
            mNavBar.showConfirmTv(mCloudVideoAdapter.isInEditMode() ? Utility.getResString(R.string.common_dialog_cancel_button) : Utility.getResString(R.string.common_view_edit_button));
        } else {
            mNavBar.setRightConfirmTvInvisible();
        }
        if(mCloudVideoAdapter.isInEditMode() && !mVideoSelectDrawer.getIsClosed()) {
            mVideoSelectDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.CLOSED);
        }
        card.setVisibility(getIsCloudEverEnabled() && !mCloudVideoAdapter.isInEditMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * Pull-to-refresh result: replaces the list with the first page, stops the spinner and reports
     * success, or "no more data" when the list is empty.
     */
    private class RefreshVideoListCallback implements Delegate
    {
        @Override
        public void onConfirm(String body)
        {
            Log.d(getClass().getName(), "fortest (onConfirm) checkString--- s = " + body);
            try{
                Gson gson = new Gson();
                VideoListInfo userBean = gson.fromJson(body, VideoListInfo.class);
                mCloudVideoDetailList.clear();
                if (userBean.videos != null)
                {
                    for (CloudVideoInfo cloudVideoInfo : userBean.videos)
                    {
                        cloudVideoInfo.coverUrl = cloudVideoInfo.coverUrl + "small.jpg";
                        mCloudVideoDetailList.add(cloudVideoInfo);
                    }
                }
                mSwipeRefreshLayout.setRefreshing(false);
                refreshVideoPart();
                Utility.showToast(mCloudVideoDetailList.size() > 0 ? R.string.common_refresh_refresh_success : R.string.common_refresh_no_more_data);
                refreshLoadMoreViewState(userBean.videos);
            }catch (Exception e){
                onReject(-1, "Date error");
            }

        }

        @Override
        public void onReject(int i, String msg){
            mSwipeRefreshLayout.setRefreshing(false);
            Utility.showToast(R.string.common_refresh_refresh_failed);
        }
    }

    /**
     * Filtered reload result: adds the page to the list that clearAndReloadVideo emptied. On
     * failure, the retry repeats that reload with the same filters.
     */
    private class LoadVideoByConditionCallback implements Delegate
    {
        @Override
        public void onConfirm(String body)
        {
            Log.d(getClass().getName(), "fortest (onConfirm) checkString--- s = " + body);
            try{
                Gson gson = new Gson();
                VideoListInfo userBean = gson.fromJson(body, VideoListInfo.class);
                if (userBean != null)
                {
                    if (userBean.videos != null)
                    {
                        for (CloudVideoInfo cloudVideoInfo : userBean.videos)
                        {
                            cloudVideoInfo.coverUrl = cloudVideoInfo.coverUrl + "small.jpg";
                            mCloudVideoDetailList.add(cloudVideoInfo);
                        }
                    }
                }
                refreshLoadMoreViewState(userBean.videos);
                setIsLoading(false);
                refreshVideoPart();
            }catch (Exception e){
                onReject(-1, "Date error");
            }
        }

        @Override
        public void onReject(int i, String msg)
        {
            showLoadFailed(new Runnable()
            {
                @Override
                public void run()
                {
                    clearAndReloadVideo();
                }
            });

            Log.d(getClass().getName(), "fortest (onReject) ---checkString msg = " + msg);
        }
    }

    /**
     * Load-more result: adds the next page to the end of the list. On failure, the adapter's
     * paging spinner stops.
     */
    private class LoadMoreVideoCallback implements Delegate
    {
        @Override
        public void onConfirm(String body)
        {
            Log.d(getClass().getName(), "fortest (onConfirm) checkString--- s = " + body);
            try{
                Gson gson = new Gson();
                VideoListInfo userBean = gson.fromJson(body, VideoListInfo.class);
                if (userBean != null)
                {
                    if (userBean.videos != null)
                    {
                        for (CloudVideoInfo cloudVideoInfo : userBean.videos)
                        {
                            cloudVideoInfo.coverUrl = cloudVideoInfo.coverUrl + "small.jpg";
                            mCloudVideoDetailList.add(cloudVideoInfo);
                        }
                    }
                }
                refreshLoadMoreViewState(userBean.videos);
                Utility.showToast(R.string.common_refresh_free_load_succeed);
                refreshVideoPart();
            }catch (Exception e){
                onReject(-1, "Date error");
            }
        }

        @Override
        public void onReject(int i, String msg)
        {
            mCloudVideoAdapter.stopLoading(false);
            Utility.showToast(R.string.common_refresh_refresh_failed);
        }
    }

    /**
     * Carries the day bounds that each slider query was sent for, so the reused callback can check
     * and continue paging for that day.
     */
    abstract class  BaseQueryTimelineVideoCallback implements Delegate{
        public Calendar startTime;
        public Calendar endTime;
    }
    /**
     * Fills the drawer calendar with per-day video counts. The counts are applied only while the
     * drawer is selecting a time, and entries keep the response order. With isShowDate, localTime
     * is then selected in the drawer.
     */
    public static class DailyVideoNumCallback implements Delegate
    {
        private VideoSelectDrawer mVideoSelectDrawer;
        private boolean isShowDate;
        private Calendar localTime;

        public DailyVideoNumCallback(VideoSelectDrawer drawer){
            mVideoSelectDrawer = drawer;
        }

        public DailyVideoNumCallback(VideoSelectDrawer drawer, boolean isShowDate,Calendar localTime){
            mVideoSelectDrawer = drawer;
            this.isShowDate = isShowDate;
            this.localTime = localTime;
        }

        @Override
        public void onConfirm(String body)
        {
            Log.d(getClass().getName(), "fortest (onConfirm) --- " + "s = " + body);

            if (mVideoSelectDrawer.getIsSelectingTime())
            {
                Map<Integer, Integer> hasVideoDays = new LinkedHashMap<Integer, Integer>();

                try{
                    Gson gson = new Gson();
                    DailyVideoNumBean userBean = gson.fromJson(body, DailyVideoNumBean.class);

                    if (userBean.videos != null)
                    {
                        for (DailyVideoNumBean.DailyVideoNumItem item : userBean.videos)
                        {
                            hasVideoDays.put(item.index, item.total);
                        }
                    }
                    mVideoSelectDrawer.refreshYearDailyVideoNum(hasVideoDays);
                    if(isShowDate) {
                        mVideoSelectDrawer.setSelectedDate(localTime);
                    }
                }catch (Exception e){
                    onReject(-1, "Date error");
                }
            }
        }

        @Override
        public void onReject(int i, String msg)
        {
            //fail
            if(!mVideoSelectDrawer.getIsHasVideoData()){
                mVideoSelectDrawer.setDrawerMode(VideoSelectDrawer.DRAWER_MODE_E.GET_DATES_FAILED_TYPE);
            }
        }
    }

    /**
     * Handles the download-address reply: stores the address, shows the downloading dialog and
     * starts saving into the cloud video folder. It never overwrites an existing file: "cam_x.mp4"
     * becomes "cam_x_1.mp4", then "_2". A name without exactly one dot gets the suffix at the end,
     * so "a.b.mp4" becomes "a.b.mp4_1".
     */
    private class GetUrlCallback implements Delegate
    {
        @Override
        public void onConfirm(String body) {
            try {
                Gson gson = new Gson();
                DownloadUrlBean downloadUrlBean = gson.fromJson(body, DownloadUrlBean.class);
                if(downloadUrlBean!=null&&!TextUtils.isEmpty(downloadUrlBean.url)) {
                    if(mDownloadListener==null) {
                        mDownloadListener = new MyDownloadListener();
                    }

                    // The address is stored before the file name is built because
                    // getDownloadFileName takes the extension from it.
                    mDownloadUrl = downloadUrlBean.url;
                    // Dialog states used here: 1 while downloading, 2 on failure, 3 on success.
                    showDownloadDialog(1,getDownloadFileName(mDownloadVideoInfo),"",false);
                    String outputFilePath = GlobalApplication.getInstance().getCloudVideoDownload();
                    String fileName = getDownloadFileName(mDownloadVideoInfo);
                    String adjustedName = fileName;
                    File saveFile = new File(outputFilePath, adjustedName);
                    int sameNameCount = 0;
                    while(saveFile.exists()){
                        sameNameCount++;
                        try {
                            String[] fileNameSplitStr = fileName.split("\\.");
                            if(fileNameSplitStr.length == 2){
                                adjustedName = fileNameSplitStr[0] + "_" + sameNameCount + "." + fileNameSplitStr[1];
                            } else {
                                adjustedName = fileName + "_" + sameNameCount;
                            }
                        } catch (Exception e){
                            adjustedName = fileName + "_" + sameNameCount;
                        }
                        saveFile = new File(outputFilePath, adjustedName);
                    }

                    getDownloadUtil().download(downloadUrlBean.url, outputFilePath, adjustedName, mDownloadListener);
                }else{
                    onGetUrlFailed();
                }
            }catch (Exception e){
                onGetUrlFailed();
            }
        }

        @Override
        public void onReject(int i, String msg) {
            onGetUrlFailed();
        }

        /**
         * The failure dialog is posted to the UI thread.
         */
        private void onGetUrlFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDownloadDialog(2,getDownloadFileName(mDownloadVideoInfo),"",false);
                }
            });
        }
    }

    /**
     * On success it records the file under the model of the local device whose name equals
     * mDeviceName, shows the save folder with a bold prefix and notifies the system about the new
     * file. On failure any partial file is deleted.
     */
    private class MyDownloadListener implements DownloadFileTask.OnDownloadListener {
        @Override
        public void onDownloadSuccess(String path) {
            mPath = path;
            String downLoadedPrefix = Utility.getResString(R.string.remote_playback_download_dialog_downloaded_save_path_android);
            String tip = downLoadedPrefix + " " + AppClient.getShowingPath() + "CloudVideo/";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tip);
            Utility.boldPartOfTextView(spannableStringBuilder, tip, downLoadedPrefix);
            if(mDownloadDialog!=null)
                mDownloadDialog.setPath(mPath);
            List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getDeviceName().equalsIgnoreCase(mDeviceName)) {
                    DBManager.getInstance().addFileInfoByTypeAndPath(deviceList.get(i).getModelNameForWebUrl(), path);
                    break;
                }
            }
            showDownloadDialog(3,spannableStringBuilder,path,false);

            Utility.notifyFileSysUpdate(getContext(), path);
        }

        @Override
        public void onDownloading(int progress) {
            if(mDownloadDialog!=null&&mDownloadDialog.isShowing()) {
                mDownloadDialog.setProgress(progress);
            }
        }

        @Override
        public void onDownloadFailed(String path) {
            if(!TextUtils.isEmpty(path)){
                File file = new File(path);
                if(file.exists()){
                    file.delete();
                }
            }
            showDownloadDialog(2,getDownloadFileName(mDownloadVideoInfo),"",false);
        }
    }

    /**
     * Needs storage permission; without it only a toast is shown. One URL request is created and
     * then reused with each new file id, and its reply goes to GetUrlCallback.
     */
    private void startDownloading(boolean isLandscape) {
        boolean gotCapturePermission = PermissionUtils.requestPermission(getActivity(), PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, null);
        if (!gotCapturePermission){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCToast.showToast(getContext(), R.string.common_capture_sdcard_unavailable);
                }
            });
        } else {
            if(mDownloadVideoInfo==null){
                Log.e(getClass().getName(), "(startDownloading) --- mDownloadVideoInfo is null");
            }else {
                showDownloadDialog(1,getDownloadFileName(mDownloadVideoInfo),"",isLandscape);
                long fileId = mDownloadVideoInfo.id;
                if(mGetDownloadUrlRequest==null) {
                    mGetDownloadUrlRequest = new GetDownloadUrlRequest(fileId + "", mGetUrlCallback, true);
                }else{
                    mGetDownloadUrlRequest.setFileId(fileId + "");
                }
                mGetDownloadUrlRequest.sendRequestAsync();
            }
        }
    }
    /**
     * Portrait variant used by the grid and the dialog's retry.
     */
    private void startDownloading() {
        startDownloading(false);
    }

    private DownloadFileTask getDownloadUtil(){
        if(mDownloadUtil==null){
            mDownloadUtil = new DownloadFileTask();
        }
        return mDownloadUtil;
    }

    /**
     * The dialog and its callbacks are created once, so isLandscape matters only at creation;
     * DownloadClickDelegate clears the field to get a new dialog in the player's orientation.
     */
    private void showDownloadDialog(int state,CharSequence message,String path,boolean isLandscape){
        if(mDownloadDialog==null) {
            mDownloadDialog = new DownloadDialog(getContext(), isLandscape);
            mDownloadDialog.setCallback(new DownloadDialog.Callback() {
                @Override
                public void onShareToWebClick() {
                    reportEvent("Cloud", "cloudDownloadShareOurWebsite");
                    mDownloadDialog.dismiss();
                    ShareVideoFragment shareVideoFragment = new ShareVideoFragment();
                    Bundle args = new Bundle();
                    args.putString("SHARE_PATH", mPath);
                    args.putString("usage", "share");
                    List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (deviceList.get(i).getDeviceName().equalsIgnoreCase(mDeviceName)) {
                            args.putString("model", deviceList.get(i).getModelNameForWebUrl());
                            break;
                        }
                    }

                    shareVideoFragment.setArguments(args);
                    goToSubFragment(shareVideoFragment);
                }

                @Override
                public void onShareToOthers() {
                    reportEvent("Cloud", "cloudDownloadShareOtherApp");
                    mDownloadDialog.dismiss();
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    // 设置分享列表的标题，并且每次都显示分享列表
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(getContext(), "com.mcu.unidensolo.fileProvider", new File(mPath));
                    } else {
                        uri = Uri.fromFile(new File(mPath));
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    getContext().startActivity(Intent.createChooser(shareIntent, "Share to"));
                }

                @Override
                public void onViewFileClick() {
                    if(mViewDownloadFrom != null) {
                        mViewDownloadFrom.goToSubFragment(PictureViewerFragment.newInstance(mPath));
                    } else {
                        goToSubFragment(PictureViewerFragment.newInstance(mPath));
                    }
                }
            });
            mDownloadDialog.setOnRetryListener(new DownloadDialog.OnRetryListener() {
                @Override
                public void onRetry() {
                    startDownloading();
                }
            });
        }
        mDownloadDialog.show(state,message);
    }

    /**
     * Builds "device_title.ext". The device part is the local Device name when one exists, else
     * the bound title, else the uid. Without a title, the time part is local MMddyyyy_HHmmss; for
     * example, 8:05:03 on 9 January gives "0109" plus the year plus "_080503". The extension comes
     * from mDownloadUrl and is left out when empty.
     */
    private String getDownloadFileName(CloudVideoInfo downloadVideoInfo){
        if(downloadVideoInfo==null){
            Log.e(getClass().getName(), "(getDownloadFileName) ---downloadVideoInfo is null");
            return "";
        }
        String deviceName = "";
        List<UserDeviceListItemInfo> userDeviceList = mBindDeviceListManager.getUserDeviceList();
        if(userDeviceList != null){
            for (UserDeviceListItemInfo userDeviceListItemInfo : userDeviceList) {
                if(userDeviceListItemInfo.uid != null && userDeviceListItemInfo.uid.equalsIgnoreCase(downloadVideoInfo.uid)){
                    deviceName = userDeviceListItemInfo.title;
                }
            }
        }
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = downloadVideoInfo.uid;
        }
        Device deviceByUID = GlobalAppManager.getInstance().getDeviceByUID(downloadVideoInfo.uid);
        if (deviceByUID != null) {
            deviceName = deviceByUID.getDeviceName();
        }

        String fileName;
        if(!TextUtils.isEmpty(downloadVideoInfo.title)){
            fileName = Utility.formatFileName(downloadVideoInfo.title);
        } else {
            DecimalFormat df = new DecimalFormat("00");
            Calendar c = Utility.getLocalTime(downloadVideoInfo.createdAt);
            fileName = df.format(c.get(Calendar.MONTH) + 1) + df.format(c.get(Calendar.DATE)) + c.get(Calendar.YEAR) + "_" + df.format(c.get(Calendar.HOUR_OF_DAY)) + df.format(c.get(Calendar.MINUTE)) + df.format(c.get(Calendar.SECOND));
        }
        String formatKey = Utility.parseSuffix(mDownloadUrl);
        if (!TextUtils.isEmpty(formatKey)) {
            formatKey = "." + formatKey;
        }
        return deviceName + "_" + fileName + formatKey;
    }

    /**
     * Plays a tapped grid item, but only once storage data is known. The one-day row opens the day
     * player at the first video's time. Any other row opens the player at that video's time, with
     * its position reduced by one when the one-day row is shown and clamped at 0.
     */
    private class ItemClickPlayListenerImpl implements CloudVideoAdapter.OnItemClickPlayListener
    {
        @Override
        public void onItemClickPlay(View view, int position)
        {
            if(mStorageBean != null) {
                CloudVideoItemData cloudVideoItemData = null;

                List<UserDeviceListItemInfo> userDeviceList = mBindDeviceListManager.getUserDeviceList();

                cloudVideoItemData = mCloudVideoList.get(position);
                if(!TextUtils.isEmpty(mSelDeviceUid)) {
                    for (int i = 0; i < userDeviceList.size(); i++) {
                        if (mSelDeviceUid.equals(userDeviceList.get(i).uid)) {
                            mDeviceName = userDeviceList.get(i).title;
                            break;
                        }
                    }
                } else {
                    mDeviceName = cloudVideoItemData.deviceName;
                }
                if (TextUtils.isEmpty(cloudVideoItemData.getDataText())) {
                    CloudVideoFragment1 cloudVideoFragment1 = new CloudVideoFragment1();
                    UserStoragePlanRequest.Bean  storageBean;
                    // Viewing all devices uses a fresh storage bean with default quick-play
                    // settings instead of the plan's.
                    if (TextUtils.isEmpty(mSelDeviceUid)) {
                        storageBean = new UserStoragePlanRequest.Bean();
                        storageBean.speedlyPlay = new UserStoragePlanRequest.Bean.SpeedPlay();
                    } else {
                        storageBean = mStorageBean;
                    }

                    boolean oneDayEntry = storageBean.speedlyPlay.enabled && !TextUtils.isEmpty(mSelDeviceUid);
                    int idx = oneDayEntry ? position - 1 : position;
                    idx = idx<0?0:idx;
                    String title = mDeviceName;
                    // Without quick play, the player title is the file name instead of the device
                    // name.
                    if(!storageBean.speedlyPlay.enabled){
                        title = mCloudVideoDetailList.get(idx).getFileNameNotEmpty();
                    }

                    cloudVideoFragment1.setParams(mCloudVideoDetailList.get(idx).createdAt, mSelDeviceUid, title,1.0f,storageBean,false,mBindDeviceListManager,true);
                    cloudVideoFragment1.setDownloadClickDelegate(new DownloadClickDelegate());
                    cloudVideoFragment1.setDrawerFetcher(CloudGuideFragment.this);
                    goToSubFragment(cloudVideoFragment1);
                    mViewDownloadFrom = cloudVideoFragment1;
                } else {
                    if (mCloudVideoDetailList.size() > 0) {
                        playList(mCloudVideoDetailList.get(0).createdAt);
                    }
                }
            }
        }
    }

    /**
     * Maps a download tap to its record, one lower when the one-day row is shown, and starts the
     * download. Taps out of range are ignored.
     */
    private class MyDownloadClickListener implements CloudVideoAdapter.OnDownloadClickListener
    {
        @Override
        public void onDownloadClick(final int position)
        {
            if(mCloudVideoDetailList == null)
            {
                Log.e(getClass().getName(), "(onDownloadClick) --- mCloudVideoDetailList is null");
            }
            else if(position < 0 || position >= mCloudVideoDetailList.size() + (isOneDayEntryShown() ? 1 : 0))
            {
            }
            else
            {
                boolean oneDayEntry = (!TextUtils.isEmpty(mCloudVideoList.get(0).getDataText()));
                mDownloadVideoInfo = mCloudVideoDetailList.get(oneDayEntry ? position - 1 : position);
                startDownloading();
                mDeviceName = mCloudVideoList.get(position).deviceName;
            }
        }
    }

    /**
     * Downloads from the player get a new dialog in the player's orientation, and viewing the file
     * then opens from that player.
     */
    private class DownloadClickDelegate implements CloudVideoFragment1.DownloadDelegate{
        @Override
        public void onDownload(CloudVideoInfo cloudVideoInfo,boolean isLandscape, BCFragment fragment) {
            mDownloadDialog = null;
            mDownloadVideoInfo = cloudVideoInfo;
            mViewDownloadFrom = fragment;
            startDownloading(isLandscape);
        }

    }

    private boolean getIsCloudEverEnabled(){
        // Only a never-subscribed status counts as "not enabled"; pending, active and expired all
        // count as enabled.
        return !(UI_NEVER_SUBSCRIBE.equals(mPlanStatus));
    }

    @Override
    public void onClick(View view) {
        // The buy icon opens the shop. The detail icon opens the plan details, and does nothing
        // until a subscription has loaded.
        if(view == mImBuy){
            reportEvent("Cloud", "cloudHomePageSubscribe");
            goBuyPage(BUY_PLAN_URL);
        } else if(view == mImDetail) {
            if(mSubscription == null) {
                Log.e(getClass().getName(), "(onClick) --- mSubscription is null");
            } else {
                if(UI_EXPIRED.equals(mPlanStatus)){
                    reportEvent("Cloud", "cloudClickPlanDetailWhenExpired");
                }

                BasicPlanFragment basicPlanFragment = new BasicPlanFragment();
                basicPlanFragment.setSubscription(mSubscription);
                goToSubFragment(basicPlanFragment);
            }
        }
    }

    /**
     * Shared list query. A null request is replaced by a local one that the caller never sees, so
     * it cannot be cancelled later. Bounds are converted with Utility.getUTC, and a null bound
     * stays unlimited. The request is cancelled before new parameters are set and it is resent.
     */
    public static void queryVideoList(QueryUserVideoListRequest queryUserVideoListRequest, String uid, Calendar startTime, Calendar endTime, Long startId, Integer pageSize, Delegate delegate){
        if(queryUserVideoListRequest == null) {
            queryUserVideoListRequest = new QueryUserVideoListRequest();
        }
        Long UTCStartTime = null;
        Long UTCEndTime = null;
        if(startTime != null) {
            UTCStartTime = Utility.getUTC(startTime);
        }
        if(endTime != null) {
            UTCEndTime = Utility.getUTC(endTime);
        }
        queryUserVideoListRequest.cancelTask();
        queryUserVideoListRequest.setParams(delegate, UTCStartTime, UTCEndTime, startId, pageSize, uid);
        queryUserVideoListRequest.sendRequestAsync();
    }

    /**
     * First-page load on entry, with no date filter. With no device having videos, it skips the
     * query and shows the empty state. Otherwise it auto-selects the first device with videos,
     * only once, and queries that device.
     */
    private void queryVideoList(int pageSize)
    {
        if (mGetVideoNoLimitCallback == null)
        {
            mGetVideoNoLimitCallback = new Delegate()
            {
                @Override
                public void onConfirm(String body)
                {
                    Log.d(getClass().getName(), "fortest (onConfirm) --- " + "queryVideoList");
                    try{
                        if (mCloudVideoDetailList == null) {
                            mCloudVideoDetailList = new ArrayList<CloudVideoInfo>();
                        }
                        // The whole list is replaced by the first page.
                        mCloudVideoDetailList.clear();
                            Gson gson = new Gson();
                            VideoListInfo userBean = gson.fromJson(body, VideoListInfo.class);
                            if (userBean.videos != null) {
                                for (CloudVideoInfo cloudVideoInfo : userBean.videos) {
                                    cloudVideoInfo.coverUrl = cloudVideoInfo.coverUrl + "small.jpg";
                                    mCloudVideoDetailList.add(cloudVideoInfo);
                                }
                            }
                            if (mCloudVideoDetailList.size() > 0) {
                                setDrawerVisible(true);
                                List<UserDeviceListItemInfo> userDeviceList = mBindDeviceListManager.getUserDeviceList();
                                // The drawer label shows the selected device's title, or "All"
                                // when no bound uid matches.
                                String selName = Utility.getResString(R.string.common_view_all_button);
                                for (int i = 0; i < userDeviceList.size(); i++)
                                {
                                    UserDeviceListItemInfo info = userDeviceList.get(i);
                                    if (info.uid.equals(mSelDeviceUid)) {
                                        selName = info.title;
                                    }
                                }
                                mVideoSelectDrawer.setSelectedDevice(selName);
                            }
                            setIsLoading(false);
                            refreshUi();
                            mIsVideoEverLoaded = true;
                            refreshLoadMoreViewState(userBean.videos);
                    }catch (Exception e){
                        onReject(-1, "data error");
                    }
                }

                @Override
                public void onReject(int i, String msg)
                {
                    showLoadFailed(new NormalRetryRunnable());
                }
            };
        }
        if (mQueryUserVideoListRequest == null)
        {
            mQueryUserVideoListRequest = new QueryUserVideoListRequest();
        }

        if(mHasVideoDeviceList.size() == 0){
            setIsLoading(false);
            refreshUi();
        } else {
            if (!showFirstFlag) {
                mSelDeviceUid = mHasVideoDeviceList.get(0);
                showFirstFlag = true;
            }
            queryVideoList(mQueryUserVideoListRequest, mSelDeviceUid, null, null, null, pageSize, mGetVideoNoLimitCallback);
        }
    }

    /**
     * True when any local device supports cloud now or can be upgraded to; an empty device list
     * gives false.
     */
    public static boolean isHasAbilityDevice(){
        boolean isHasAbilityDevice = false;
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int j = 0; j < deviceList.size(); j++) {
            Device device = deviceList.get(j);
            if (device.getIsCanUpdateToSupportCloud() || device.getIsSupportCloud()){
                isHasAbilityDevice = true;
                break;
            }
        }
        return isHasAbilityDevice;
    }

    /**
     * In order: a known subscription opens the add-device dialog, a verified email opens the shop,
     * a logged-in user verifies email, otherwise login starts.
     */
    private void onStartServiceClick(){
        if (getIsCloudEverEnabled()){
            new AddCloudDeviceDialog(getContext()).show();
        } else if(AccountManager.getInstance().isEmailVerified()){
            goBuyPage(BUY_PLAN_URL);
        } else if(AccountManager.getInstance().isLogin()) {
            verifyEmail();
        }else {
            startActivityForResult(new Intent(getContext(), LoginAccountActivity.class), 0);
        }
    }

    private void goBuyPage(String url){
        CloudShopFragment cloudShopFragment = new CloudShopFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SHOP_URL_KEY", url);
        bundle.putString("SHOP_TITLE_KEY", Utility.getResString(R.string.cloud_settings_plan_buy_plan));
        bundle.putInt("SHOP_MODE_KEY", 1);
        cloudShopFragment.setArguments(bundle);
        goToSubFragment(cloudShopFragment);
    }

    /**
     * Returning from login can change both the button text and its enabled state.
     */
    @Override
    public void onActivityResult(int requestCode, int returnCode, Intent data){
        super.onActivityResult(requestCode, returnCode, data);
        refreshBottomBtn();
    }

    private void verifyEmail(){
        VerifyFragment verifyFragment = new VerifyFragment();
        goToSubFragment(verifyFragment);
    }

    /**
     * Cancels every pending request and removes the logout listener. The plan status and
     * subscription are kept for the next instance only when a non-empty video list is cached.
     */
    @Override
    public void onDestroy()
    {
        if(mQueryUserVideoListRequest != null){
            mQueryUserVideoListRequest.cancelTask();
        }
        if(mBindDeviceListManager != null){
            mBindDeviceListManager.removeCallback();
        }

        if(mGetHasVideoDeviceListReq != null){
            mGetHasVideoDeviceListReq.cancelTask();
        }
        if(mGetDownloadUrlRequest != null) {
            mGetDownloadUrlRequest.cancelTask();
        }
        if(mCloudVideoDetailList == null || mCloudVideoDetailList.size() == 0) {
            mSubscription = null;
            mPlanStatus = UI_NEVER_SUBSCRIBE;
        }

        if(mGetSubscriptionRequest != null) {
            mGetSubscriptionRequest.cancelTask();
        }
        if(mUserStoragePlanRequest != null){
            mUserStoragePlanRequest.cancelTask();
        }
        if(mDeleteUserVideoRequestList != null){
            for(DeleteUserVideoRequest deleteUserVideoRequest : mDeleteUserVideoRequestList) {
                deleteUserVideoRequest.cancelTask();
            }
        }
        if(mDailyVideoNumRequest != null){
            mDailyVideoNumRequest.cancelTask();
        };

        if(mQueryDateSliderVideoListRequest != null){
            mQueryDateSliderVideoListRequest.cancelTask();
        };
        UIHandler.getInstance().removeCallbackToAll(mLogoutDelete);
        super.onDestroy();
    }
}
