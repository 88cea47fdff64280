/*
 * Shows the device list screen. Each Device from DeviceManager becomes a Viewable item: a
 * single-channel item, a base station item, or a multi-channel item. DeviceListRecyclerAdapter
 * displays these items. Taps on them go through OperationProcessor to preview, settings, PIR and
 * arm/disarm actions. A pull-down header lists user-defined modes; applying one runs
 * ActionGroupSetTask over the mode's channels and shows per-channel progress in ModeDetailView.
 * Observers and UIHandler callbacks are attached in onFragmentVisible and removed in
 * onFragmentInVisible, and they redraw single rows on the UI thread through a Payload that carries
 * a channel index and a view type. Several paths share state: mPirProgressMap, the cloud
 * subscription result, and the static mLastOperation, which the processor hands back so it can be
 * replayed on the next visible pass.
 */
package com.android.bc.deviceList;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.RegisterProductActivity;
import com.android.bc.RemoteActivity;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.AlarmDialog;
import com.android.bc.component.BCCircleShadow;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.DemonstrateDialog;
import com.android.bc.component.HeaderRecycler.HeaderRecyclerView;
import com.android.bc.component.HeaderRecycler.NormalHeader;
import com.android.bc.component.StatementDialog;
import com.android.bc.component.ThreeWayToggle;
import com.android.bc.database.DBManager;
import com.android.bc.deviceList.bean.BaseDeviceItem;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceList.convert.BaseStationConverter;
import com.android.bc.deviceList.convert.Converter;
import com.android.bc.deviceList.convert.IPCConverter;
import com.android.bc.deviceList.convert.NoIpcDeviceConverter;
import com.android.bc.deviceList.event.AddCameraEvent;
import com.android.bc.deviceList.event.ChannelPirCallbackEvent;
import com.android.bc.deviceList.event.DevicePirCallbackEvent;
import com.android.bc.deviceList.event.DisarmEvent;
import com.android.bc.deviceList.event.GoPreviewChannelEvent;
import com.android.bc.deviceList.event.GoPreviewDeviceEvent;
import com.android.bc.deviceList.event.RfCallbackEvent;
import com.android.bc.deviceList.viewholder.AnimateHolder;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.Operation;
import com.android.bc.deviceconfig.OperationProcessor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelSnapObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.global.BaseStateChangeCallback;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.mode.EditModeFragment;
import com.android.bc.mode.ModeDetailView;
import com.android.bc.mode.ModeOperateDescriptionPopupWindow;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.remoteConfig.BaseCameraInfoFragment;
import com.android.bc.remoteConfig.CloudUpdateDeviceActivity;
import com.android.bc.remoteConfig.DeviceNameChangeFragment;
import com.android.bc.remoteConfig.EditCameraNameFragment;
import com.android.bc.remoteConfig.RemoteNewSettingFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Lives inside a parent BCFragment, to which it hands sub-screens through goToSubFragment, and
 * inside MainActivity, whose drawer gesture and player navigation it drives by casting
 * getActivity().
 */
public class DeviceListFragment extends BCFragment
{
    private final static String TAG = "MainFragment";
    private final static double TWO_YEARS = 365 * 24 * 3600 * 2000d;
    /**
     * Bit flags kept in mSubscriptionQueryResult. QUERIED marks that the cloud plan answer
     * arrived, and CLOUD_ACTIVE that the plan had not expired. requestCloudInfo stores 3 (both
     * bits) or 2 (QUERIED only). The value 0 means no answer yet for this visible pass.
     */
    private static final byte CLOUD_ACTIVE = 1;
    private static final byte QUERIED = 2;
    /**
     * Sentinel meaning no device to locate in the GlobalApplication locate ids;
     * locateDeviceOrAlreadyExistDevice writes it back once a locate has been handled.
     */
    private static final int FIRST_TIME_COME = -1;

    /**
     * Static, so an operation the processor could not finish outlives this fragment instance.
     * EventProcessDelegate.sendBackUnhandledOperation sets it, restoreUndoneOperation replays and
     * clears it, and clearUndoneOperation lets other classes drop it.
     */
    private static Operation mLastOperation;
    private OperationProcessor mProcessor;

    /**
     * Set when convertDevice flags an item with needMarkExist; onFragmentInVisible then resets the
     * global already-exists id, so the mark is shown for a single visible pass only.
     */
    private boolean mExistMarkConsumed;
    private boolean mVisible;
    /**
     * Set when RemoteActivity is started; on the next visible pass
     * locateDeviceOrAlreadyExistDevice scrolls back to the current device and resets it.
     */
    private boolean mWentToRemote;
    /**
     * Set by reviewChannel and goPreviewForDevice; on return it turns the locate into an instant
     * scroll instead of a smooth one, and is then reset.
     */
    private boolean mWentToPreviewTheDeviceOrChanel;

    /**
     * Holds 0, 2 or 3 as explained at CLOUD_ACTIVE; convertDevice compares it against QUERIED
     * before touching any cloud state.
     */
    private byte mSubscriptionQueryResult;
    /**
     * Uids of devices covered by the storage plan; stored together with mSubscriptionQueryResult,
     * so convertDevice only reads it after the query has answered.
     */
    private List<String> mSubscriptionDevices;

    private HeaderRecyclerView mRecyclerView;
    private BCCircleShadow     mPlayButtonLayout;
    private View               networkTip;
    private DeviceListRecyclerAdapter mRecyclerAdapter;
    /**
     * Observer and callback objects are created once per fragment, so the same instances can be
     * given to addObservers and later to deleteObservers for removal.
     */
    private DeviceObserver mDeviceObserver = new ListDeviceObserver();
    private RfCallback mRfCallback = new RfCallback();
    private ChannelOSDNameCallback mChannelNameCallback = new ChannelOSDNameCallback();
    private ICallbackDelegate mSnapCallback = new ChannelSnapCallback();
    private ICallbackDelegate mE1Up = new E1UpgradeCallback();
    private ICallbackDelegate mDeviceNameCallback = new DeviceNameCallback();
    private ICallbackDelegate mPirCallback = new PirCallback();

    private BatteryInfoChangeCallback mBatteryInfoChangeCallback = new BatteryInfoChangeCallback();
    private NetworkObserver networkObserver = new NetworkObserver();

    private BaseStateChangeCallback mDeviceAutoAddCallback = new DeviceAutoAddCallback();
    private ListChannelLiveSnapObserver mChannelObserver = new ListChannelLiveSnapObserver();

    /**
     * True while the firmware upgrade prompt from doUpgrade is on screen; it stops a second prompt
     * from stacking on top.
     */
    private boolean mE1DialogShowing;
    /**
     * Keys are device positions in GlobalAppManager's device list, and values are the channel
     * index whose PIR switch is pending. convertDevice shows a progress state for a matching item
     * until clearPirProgressing removes the entry.
     */
    private ArrayMap<Integer,Integer> mPirProgressMap = new ArrayMap<>();

    private View mNoDeviceHint;
    /**
     * Static, so the registration tip is shown at most once per process, even when this fragment
     * is recreated or ShowRegisterCallback asks again.
     */
    public static boolean mRegisterShown;
    public static int registerProductUIVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(
                R.layout.device_list_frangment, container, false);
    }

    /**
     * Order matters: initDeviceListView looks up the header views that initListener then attaches
     * its click handlers to.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initDeviceListView();
        initListener();
        reportEvent("enterDeviceList");

        // The floating play button is null-checked before use. A tap resets the preview player
        // mode to 0, reports the event, and then asks MainActivity to open the player.
        View floatingButton = getView().findViewById(R.id.floating_play_button);
        if (floatingButton != null)
        {
            floatingButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    GlobalApplication.getInstance().setPreviewPlayerMode(0);
                    reportEvent("listGotoPlayer");
                    MainActivity activity = (MainActivity) getActivity();
                    activity.gotoPlayerActivity();
                }
            });
        }
    }

    /**
     * Views inside the list header's container, looked up in initDeviceListView; they are null
     * until that call has run.
     */
    private LinearLayout mModeDescribeLayout;
    private RecyclerView mModeRecyclerView;
    private ImageView mAddModeImageView;
    private CardView mModeListCardView;
    private ModeRecyclerAdapter mModeRecyclerAdapter;
    private ModeInfoList mModeInfoList;
    /**
     * Runs a mode's channel actions. applyModeAction recycles it and replaces it with a fresh
     * instance on each apply, and onDestroy recycles it again.
     */
    private ActionGroupSetTask mActionGroupSetTask = new ActionGroupSetTask();
    /**
     * Pending 3-second reset that returns a finished mode card to load state 0. It is kept so a
     * later finish can cancel it before scheduling its own, and so onDestroy can remove it.
     */
    private Runnable mActionGroupBackToDefaultRun;
    private ModeDetailView mModeDetailView;
    private BaseStateChangeCallback mShowRegisterCallback = new ShowRegisterCallback();

    /**
     * The description text and the plus icon both open EditModeFragment in create mode, so an
     * empty mode list and a partly filled one lead to the same screen.
     */
    private void initListener()
    {
        mModeDescribeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToCreateModeFragment();
            }
        });
        mAddModeImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToCreateModeFragment();
            }
        });
    }

    /**
     * Builds the device list and its pull-down header. The header inflates mode_guide_card_layout,
     * and its children are then looked up through getNormalHeader().getContainer(). The adapter
     * starts with getListItems(). A header rebind reloads ModeDetailView only while that view is
     * showing.
     */
    private void initDeviceListView()
    {
        mRecyclerView = (HeaderRecyclerView) getView().findViewById(R.id.rcy_device_list);
        mPlayButtonLayout = (BCCircleShadow) getView().findViewById(R.id.floating_play_button_layout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new BCItemDecor(10, BCItemDecor.TYPE_VERTICAL));
        mRecyclerAdapter = new DeviceListRecyclerAdapter(getListItems());

        mRecyclerView.setHeaderView(new NormalHeader(getContext(), R.layout.mode_guide_card_layout));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.setHeaderBindDelegate(new HeaderRecyclerView.HeaderBindDelegate()
        {
            @Override
            public void reloadData()
            {
                reloadModeDetailData();
            }
        });

        // The processor reports back through EventProcessDelegate: operations it could not finish,
        // sub-screen navigation, and per-device row refreshes.
        mProcessor = new OperationProcessor(getActivity(), new EventProcessDelegate());
        networkTip = getView().findViewById(R.id.network_tip);
        mNoDeviceHint = getView().findViewById(R.id.when_no_device);

        mModeDescribeLayout = (LinearLayout) mRecyclerView.getNormalHeader().getContainer()
                .findViewById(R.id.mode_describe_layout);
        mModeRecyclerView = (RecyclerView) mRecyclerView.getNormalHeader().getContainer()
                .findViewById(R.id.mode_recycler_view);
        mAddModeImageView = (ImageView) mRecyclerView.getNormalHeader().getContainer()
                .findViewById(R.id.add_mode_image_view);
        mModeListCardView = (CardView) mRecyclerView.getNormalHeader().getContainer().
                findViewById(R.id.mode_list_card_view);
        mModeDetailView = (ModeDetailView) mRecyclerView.getNormalHeader().getContainer().
                findViewById(R.id.mode_detail_view);
        mModeDetailView.setDetailViewDelegate(new ModeDetailView.ModeDetailViewDelegate()
        {
            @Override
            public void onCloseButtonClick()
            {
                hideModeDetailViewWithAnimation();
            }
        });
        mModeRecyclerView.addItemDecoration(new SpacesItemDecoration());

        // Opening the header triggers a 100 ms vibration, guarded against a null context and a
        // missing vibrator service.
        mRecyclerView.setOnHeaderOpenListener(new HeaderRecyclerView.OnHeaderOpenListener()
        {
            @Override
            public void onHeaderOpen()
            {
                if (getContext() != null)
                {
                    Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if ( vibrator != null )
                    {
                        vibrator.vibrate(100);
                    }
                }
            }
        });
    }

    /**
     * Called on header rebind; a hidden detail view is left alone, so nothing is reloaded until
     * the view is shown again.
     */
    private void reloadModeDetailData()
    {
        if (mModeDetailView.getVisibility() == View.VISIBLE)
        {
            mModeDetailView.reloadView();
        }
    }

    /**
     * Mirrors onFragmentVisible. It detaches every observer and callback, disables the drawer
     * gesture, and clears the already-exists mark if it was shown. It also ends the running row
     * animations and resets the subscription result to 0, so cloud flags are not applied from old
     * data until requestCloudInfo answers again. The registration tip is hidden as well.
     */
    @Override
    protected void onFragmentInVisible()
    {
        super.onFragmentInVisible();
        mVisible = false;
        deleteObservers();
        disableDrawerScroll();
        if ( mExistMarkConsumed)
        {
            // -1 is the same value as FIRST_TIME_COME, meaning no device is marked as already
            // existing.
            GlobalApplication.getInstance().setExistDeviceIDToLocateInListView(-1);
            mExistMarkConsumed = false;
        }

        // Only rows currently attached to the layout manager are visited; the holders among them
        // that implement AnimateHolder have their animation ended.
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        for ( int i = 0; i < manager.getChildCount(); ++i )
        {
            View view = manager.getChildAt(i);
            RecyclerView.ViewHolder holder = mRecyclerView.findContainingViewHolder(view);
            if ( holder instanceof AnimateHolder )
            {
                AnimateHolder h = (AnimateHolder)holder;
                if ( h != null )
                {
                    h.endAnimation();
                }
            }
        }

        mSubscriptionQueryResult = 0;
        mRecyclerView.setHasTip(false,null,null);
    }

    /**
     * Asynchronous query of the user's storage plan. On success the flag value and the device uid
     * list are stored, and the whole list is rebuilt so convertDevice can apply them. A rejected
     * request leaves mSubscriptionQueryResult at 0, so convertDevice writes no cloud state.
     */
    private void requestCloudInfo()
    {
        new UserStoragePlanRequest(new UserStoragePlanRequest.Callback()
        {
            @Override
            public void onConfirm(UserStoragePlanRequest.Bean bean)
            {

                // Worked example: if the plan expires in the future the difference is positive and
                // the value is 3, that is QUERIED plus CLOUD_ACTIVE. If it has already expired the
                // difference is zero or negative and the value is 2, QUERIED only.
                mSubscriptionQueryResult = bean.getExpiredAtWithLong() - Calendar.getInstance().getTimeInMillis() > 0 ? (byte) 3 : (byte) 2;
                mSubscriptionDevices = bean.getDevices();
                refreshDeviceList();
            }

            @Override
            public void onReject(int code, String msg)
            {

            }
        }).sendRequestAsync();
    }

    /**
     * Order of steps: any saved operation is replayed first, and channel order is restored before
     * items are built. The list is drawn at once and again after 800 ms. Then observers are
     * attached, a pending channel name fetch and the cloud plan query start, and the mode header
     * and tips are prepared.
     */
    @Override
    public void onFragmentVisible()
    {
        super.onFragmentVisible();
        mVisible = true;
        restoreUndoneOperation();
        mapChannelList();
        refreshUi();

        // Second full rebuild 800 ms later; refreshDeviceList skips it if Fragment.isVisible() is
        // false by then.
        getUIHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                refreshDeviceList();
            }
        },800);

        addObservers();
        enableDrawerScroll();
        getChannelName();
        requestCloudInfo();

        initModeDataAndLayout();
        showModeOperateDescription();
        showRegisterTip();
    }

    /**
     * Runs at most once per process through the static mRegisterShown, and only when
     * GlobalApplication reports that registration is needed. ShowRegisterCallback calls it too,
     * under the same guard.
     */
    private void showRegisterTip()
    {
        if (!mRegisterShown && GlobalApplication.getInstance().isNeedShowRegister())
        {
            mRegisterShown = true;
            // 是否是原有通知
            final boolean oldStyleShown = ! Utility.getShareFileData(getContext(), "SHARE_IS_SHOW_PRODUCT_REGISTRATION", true);
            String REPORT_WARRANTY_REMINDER = "IS_REPORT_WARRANTY_REMINDER";
            // The reminder-shown event is reported once; the stored flag then blocks later
            // reports, even across new processes.
            if ( ! Utility.getShareFileData(getContext(), REPORT_WARRANTY_REMINDER,false))
            {
                reportEvent("Warranty", oldStyleShown? "oldUserShowWarrantyReminder" : "newUserShowWarrantyReminder" );
                Utility.setShareFileData(getContext(), REPORT_WARRANTY_REMINDER,true);
            }
            // 记录新通知出现时间
            Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_LAST_SHOW_REGISTER_TIME", System.currentTimeMillis());
            // The tip itself is placed on the list 20 ms later through the UI handler, after the
            // show time has been stored.
            UIHandler.getInstance().postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    realShowTipRegister(oldStyleShown);
                }
            }, 20 );
        }

    }


    /**
     * Passes two listeners to setHasTip. The first dismisses the tip and stores Integer.MAX_VALUE
     * under the disallow key. The second opens registration. Both remove the tip from the list
     * first.
     */
    private void realShowTipRegister(final boolean oldStyleShown)
    {
        mRecyclerView.setHasTip(true, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mRecyclerView.setHasTip(false,null,null);
                reportEvent("Warranty",oldStyleShown? "oldUserDismissWarrantyReminder":"newUserDismissWarrantyReminder");
                Utility.setShareFileData(getContext(),"SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW", Integer.MAX_VALUE);
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reportEvent("Warranty",oldStyleShown? "enterWarrantyViaOldUserTip" : "enterWarrantyViaNewUserTip");
                // enterWay records how registration was entered: 1 from the old-style tip, 2 from
                // the new one.
                ProductRegisterFragment.enterWay = oldStyleShown ? 1 : 2;
                mRecyclerView.setHasTip(false,null,null);
                // The native registration activity is used only when AppClient's client check
                // passes and GlobalApplication's UI version is 1. Otherwise MainActivity opens a
                // web view with an empty first argument and the warranty registration title.
                if ( AppClient.getIsReolinkClient() && GlobalApplication.registerProductUIVersion == 1 )
                {
                    startActivity( new Intent(getContext(), RegisterProductActivity.class));
                    mRegisterShown  = true;
                }
                else
                {
                    MainActivity activity = (MainActivity)getActivity();
                    activity.gotoWebViewActivity("",Utility.getResString(R.string.sidebar_page_product_warranty_registration_item));
                }
            }
        });
    }


    /**
     * Delayed 300 ms so the mode list can lay out, since findViewByPosition(0) returns a view only
     * for laid-out items. The popup appears once ever: it needs at least one mode, an open header,
     * and the first-time flag still true. The flag is then cleared.
     */
    private void showModeOperateDescription()
    {
        mModeRecyclerView.postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                // Returns quietly if the header or the mode adapter was never built, as when no
                // modes exist and mModeRecyclerAdapter stays null.
                if (mModeRecyclerAdapter == null
                        || mRecyclerView == null
                        || mRecyclerView.getNormalHeader() == null)
                {return;}

                boolean isFirstTimeShowModeOperateDescription = Utility.getShareFileData(
                        GlobalApplication.getInstance(),
                        "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION",
                        true
                );
                if (mModeRecyclerAdapter.getItemCount() > 0
                        && mRecyclerView.getNormalHeader().getIsHeaderOpen()
                        && isFirstTimeShowModeOperateDescription)
                {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)mModeRecyclerView.getLayoutManager();
                    new ModeOperateDescriptionPopupWindow(getContext()).show(linearLayoutManager.findViewByPosition((0)));
                    Utility.setShareFileData(
                            GlobalApplication.getInstance(),
                            "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_OPERATE_DESCRIPTION",
                            false);
                }
            }
        }, 300 );

    }

    /**
     * Reloads modes from shared preferences on every visible pass and rebuilds the header.
     * originalModeCount keeps the previous size, or -1 on the first pass, so a newly added mode
     * can be scrolled into view. Example: 2 modes before and 3 now scrolls to position 2. On the
     * first pass the -1 blocks scrolling.
     */
    private void initModeDataAndLayout()
    {
        setHeaderIsVisible();

        int originalModeCount = -1;

        if (mModeInfoList != null)
        {
            originalModeCount = mModeInfoList.getModeInfoList().size();
        }

        boolean isNeverShowModeDescription = Utility.getShareFileData(
                GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_DESCRIPTION",
                true
        );

        mModeInfoList = ModeInfoList.getModeInfoListFromSp();
        boolean isHaveSetPush = Utility.getShareFileData
                (getContext(), "SHARE_FILE_KEY_IS_HAVE_SET_PUSH", false);
        boolean isHaveSetRecord = Utility.getShareFileData
                (getContext(), "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", false);
        boolean isHaveSetSound = Utility.getShareFileData
                (getContext(), "SHARE_FILE_KEY_IS_HAVE_SET_SOUND", false);
        boolean isHaveSetEmail = Utility.getShareFileData
                (getContext(), "SHARE_FILE_KEY_IS_HAVE_SET_EMAIL", false);

        boolean isPushOn = false;

        for (Device device:DeviceManager.getInstance().getDeviceList())
        {
            if (device.getIsPushOn())
            {
                isPushOn = true;
                break;
            }
        }

        // The header opens by itself once, for a user who has set push, record, sound or email, or
        // who has push on for any device, but who has no modes yet. The first-time flag is then
        // cleared so it does not open again.
        if ( (isHaveSetPush || isHaveSetRecord || isHaveSetSound || isHaveSetEmail || isPushOn)
                && isNeverShowModeDescription && mModeInfoList.getModeInfoList().size() == 0)
        {
            mRecyclerView.getNormalHeader().showHeaderView();
            mRecyclerView.smoothScrollToPosition(0);
            Utility.setShareFileData(GlobalApplication.getInstance(),
                    "SHARE_FILE_KEY_IS_FIRST_TIME_SHOW_MODE_DESCRIPTION", false);
        }

        if (mModeInfoList == null || mModeInfoList.getModeInfoList() == null
                || mModeInfoList.getModeInfoList().size() == 0)
        {
            setModeRecyclerViewLayoutVisibility(false);
        }
        else
        {
            setModeRecyclerViewLayoutVisibility(true);
            // At most 10 modes. At 10 or more the add icon is made INVISIBLE, which keeps its
            // layout space instead of collapsing it as GONE would.
            if (10 <= mModeInfoList.getModeInfoList().size())
            {
                mAddModeImageView.setVisibility(View.INVISIBLE);
            }
            else
            {
                mAddModeImageView.setVisibility(View.VISIBLE);
            }
            mModeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // The horizontal manager is the one that stays set; mode cards scroll sideways.
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mModeRecyclerView.setLayoutManager(manager);

            ModeRecyclerAdapter.ModeRecyclerAdapterDelegate delegate = new ModeRecyclerAdapter.ModeRecyclerAdapterDelegate()
            {
                @Override
                public void onEditButtonLongClick(int adapterPosition)
                {
                    gotToEditModeFragment(adapterPosition);
                }

                @Override
                public void onEditButtonClick(final ModeInfo modeInfo, final int adapterPosition)
                {
                    // A tap is ignored while any mode still has a nonzero load state, so only one
                    // mode is applied at a time.
                    for (ModeInfo modeInfoEach : mModeInfoList.getModeInfoList())
                    {
                        if (modeInfoEach.getLoadState() != 0)
                        {
                            return;
                        }
                    }
                    applyModeAction(modeInfo, adapterPosition, true);
                    reportEvent("sceneActivate");
                }

                // modeSize is the count after the deletion. At 0 the header switches back to the
                // description layout; below 10 the add icon is shown again.
                @Override
                public void onDeleteButtonClick(int modeSize)
                {
                    if (modeSize == 0)
                    {
                        setModeRecyclerViewLayoutVisibility(false);
                    }
                    else if (10 > modeSize)
                    {
                        mAddModeImageView.setVisibility(View.VISIBLE);
                    }
                    reportEvent("sceneRemove");
                }
            };

            mModeRecyclerAdapter = new ModeRecyclerAdapter(mModeInfoList, getContext(), delegate);
            mModeRecyclerView.setAdapter(mModeRecyclerAdapter);
            // Scrolls to the last mode only when the count grew since the previous pass and that
            // pass existed.
            if (originalModeCount < mModeInfoList.getModeInfoList().size() && -1 != originalModeCount)
            {
                mModeRecyclerView.scrollToPosition(mModeInfoList.getModeInfoList().size() - 1);
            }
        }
    }

    /**
     * Header availability follows whether any device exists at all; with an empty device list the
     * list is told no device has the ability.
     */
    private void setHeaderIsVisible()
    {
        if (DeviceManager.getInstance().getDeviceList().size() > 0)
        {
            mRecyclerView.setHaveDeviceWithAbility(true);
        }
        else
        {
            mRecyclerView.setHaveDeviceWithAbility(false);
        }
        Log.d(TAG, "setHeaderIsVisible: " + false);
    }

    /**
     * Applies a mode to its channels. Names are refreshed first. Then each ChannelModeInfo is
     * dropped, marked VIDEO_LOSS without an action, or queued as an ItemAction with its push,
     * record, sound and email states. A channel is dropped if it is gone, has nothing changed, or
     * its device lacks admin permission. Dropped entries are removed from the mode's own list.
     * Load state is 1 while actions run, 2 when all succeed, 3 when any fails, and 0 again 3
     * seconds later.
     */
    private void applyModeAction (final ModeInfo modeInfo, final int adapterPosition,
                                  boolean isOpenDetailView)
    {
        updateModeInfoIfChanged(modeInfo);

        final List<ActionGroupSetTask.ItemAction> itemActionList = new ArrayList<>();
        final List<ChannelModeInfo> channelModeInfoListToDelete = new ArrayList<>();

        if (modeInfo != null && modeInfo.getChannelModeInfoList() != null)
        {
            final ArrayList<ChannelModeInfo> channelModeInfoList = modeInfo.getChannelModeInfoList();
            for (ChannelModeInfo channelModeInfo : channelModeInfoList)
            {
                Channel channel = GlobalAppManager.getInstance().
                        getChannelByDeviceIdAndChannelId(channelModeInfo.getDeviceID(),
                                channelModeInfo.getChannelID());

                // A channel that GlobalAppManager no longer knows by this device and channel id is
                // removed from the mode.
                if ( channel == null)
                {
                    channelModeInfoListToDelete.add(channelModeInfo);
                    continue;
                }

                // A channel whose device is null counts as permitted; otherwise the device must
                // grant admin rights before its changes are queued.
                if (channelModeInfo.isAnyChanged() && (channel.getDevice() == null || channel.getDevice().getHasAdminPermission()))
                {
                    if (channel.getIsVideoLossDb())
                    {
                        modeInfo.setChannelLoadState(channel, ChannelModeInfo.VIDEO_LOSS);
                    }
                    else
                    {
                        itemActionList.add(new ActionGroupSetTask.ItemAction(
                                channel,
                                channelModeInfo.getPushState(),
                                channelModeInfo.getRecordState(),
                                channelModeInfo.getSoundState(),
                                channelModeInfo.getEmailState()
                        ));
                    }
                }
                else
                {
                    channelModeInfoListToDelete.add(channelModeInfo);
                }
            }

            // Removal waits until the loop over channelModeInfoList has ended, because removing
            // from a list while a for-each walks it throws ConcurrentModificationException.
            if (channelModeInfoListToDelete.size() > 0)
            {
                for (ChannelModeInfo channelModeInfo : channelModeInfoListToDelete)
                {
                    if (channelModeInfoList.contains(channelModeInfo))
                    {
                        Log.d(getClass().getName(), "fortest (applyModeAction) --- channelModeInfoList.remove(channelModeInfo);");
                        channelModeInfoList.remove(channelModeInfo);
                    }
                }
            }

            // Nothing to send: the detail view opens directly in load state 0, with no task
            // started.
            if (itemActionList.size() == 0)
            {
                modeInfo.setLoadState(0);
                showActionDetailView(modeInfo, isOpenDetailView);
            }
            else
            {
                // State 1 marks the mode as running; onEditButtonClick refuses new taps while it
                // holds.
                modeInfo.setLoadState(1);
                /** change the colour of card show animation*/
                notifyActionGroupItem(adapterPosition);
                showActionDetailView(modeInfo, isOpenDetailView);

                // Retry reruns the whole mode with isOpenDetailView false, since the detail view
                // is already expanded and must not animate again.
                mModeDetailView.setRetryOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        applyModeAction(modeInfo, adapterPosition, false);
                    }
                });

                if (!itemActionList.isEmpty())
                {
                    // The previous task is recycled and replaced, so each apply runs on a fresh
                    // ActionGroupSetTask.
                    mActionGroupSetTask.recycle();
                    mActionGroupSetTask = new ActionGroupSetTask();
                    mActionGroupSetTask.startSetActions
                            (itemActionList, new ActionGroupSetTask.SetResultListener()
                            {
                                @Override
                                public void
                                onUpdated(Channel channel, int resultOfAction)
                                {
                                    // Results 1, 2 and 3 pass through as the channel load state;
                                    // any other value becomes 0. The detail view is notified only
                                    // when the stored state actually changes.
                                    int setState = 0;
                                    switch(resultOfAction)
                                    {
                                        case 1:
                                            setState = 1;
                                            break;
                                        case 2:
                                            setState = 2;
                                            break;
                                        case 3:
                                            setState = 3;
                                            break;
                                    }

                                    int channelLoadState = modeInfo.getChannelLoadState(channel);
                                    if (setState != channelLoadState)
                                    {
                                        modeInfo.setChannelLoadState(channel, setState);
                                        mModeDetailView.notifyModeInfoChanged(modeInfo);
                                    }
                                }

                                @Override
                                public void onSetFinish(final boolean isAllSuccess)
                                {
                                    Log.d(getClass().getName(), "fortest (onSetFinish) --- " + isAllSuccess);
                                    // Card animators stop before the final state is set, so the
                                    // card can show 2 or 3 at once.
                                    mModeRecyclerAdapter.stopAllAnimators();

                                    if (isAllSuccess)
                                    {
                                        modeInfo.setLoadState(2);
                                    }
                                    else
                                    {
                                        modeInfo.setLoadState(3);
                                    }
                                    notifyActionGroupItem(adapterPosition);
                                    mModeDetailView.updateOverallResult();

                                    Log.d(getClass().getName(), "fortest (onSetFinish) --- " + adapterPosition + "; mModeRecyclerAdapter : " + mModeRecyclerAdapter.hashCode() );

                                    // A reset still pending from an earlier finish is cancelled,
                                    // so only the latest one returns the card to state 0.
                                    if (mActionGroupBackToDefaultRun != null)
                                    {
                                        mUIHandler.removeCallbacks(mActionGroupBackToDefaultRun);
                                    }

                                    mActionGroupBackToDefaultRun = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            boolean isDetailOpenAndFailed = false;
                                            modeInfo.setLoadState(0);
                                            Log.d(getClass().getName(), "fortest mActionGroupBackToDefaultRun(run) --- mModeRecyclerAdapter : " + mModeRecyclerAdapter.hashCode());
                                            notifyActionGroupItem(adapterPosition);

                                            // isRefreshing stands for the detail view being open:
                                            // showActionDetailView sets it true, and the hide
                                            // animation clears it at its end. With the view open,
                                            // a failure keeps its overall result on screen, while
                                            // full success collapses the view.
                                            boolean isDetailOpen = mRecyclerView.isRefreshing();
                                            if (isDetailOpen && !isAllSuccess)
                                            {
                                                isDetailOpenAndFailed = true;
                                            }
                                            if (!isDetailOpenAndFailed)
                                            {
                                                mModeDetailView.updateOverallResult();
                                            }
                                            if (isAllSuccess && isDetailOpen)
                                            {
                                                hideModeDetailViewWithAnimation();
                                            }

                                            mActionGroupBackToDefaultRun = null;
                                        }
                                    };

                                    // The reset runs after 3000 ms. The device list is rebuilt at
                                    // once so rows reflect the newly applied settings.
                                    mUIHandler.postDelayed(mActionGroupBackToDefaultRun, 3000);
                                    refreshDeviceList();
                                }
                            });
                }
            }
        }
    }

    /**
     * Copies current device and channel names from a freshly built ModeInfo into the stored one,
     * matching entries by device id and channel id. Example: a stored entry for device 5 and
     * channel X that still says "Door" takes the name "Front door" if the fresh entry with those
     * ids carries it. Entries whose ids never match keep their names.
     */
    private void updateModeInfoIfChanged(ModeInfo modeInfo)
    {
        ModeInfo newModeInfoWithLimit = ModeInfo.getAllModeInfoWithoutAnyLimit();
        for (ChannelModeInfo currentChannelModeInfo : modeInfo.getChannelModeInfoList())
        {
            for (ChannelModeInfo newChannelModeInfoWithLimit :
                    newModeInfoWithLimit.getChannelModeInfoList())
            {
                boolean isDeviceIdEqual = currentChannelModeInfo.getDeviceID()
                        == newChannelModeInfoWithLimit.getDeviceID();
                boolean isChannelIdEqual = currentChannelModeInfo.getChannelID()
                        .equals(newChannelModeInfoWithLimit.getChannelID());
                boolean isDeviceNameDifferent;
                if (!currentChannelModeInfo.getDeviceName().equals(
                        newChannelModeInfoWithLimit.getDeviceName()))
                {
                    isDeviceNameDifferent = true;
                }
                else
                {
                    isDeviceNameDifferent = false;
                }
                boolean isChannelNameDifferent;
                if (!currentChannelModeInfo.getChannelName().equals(
                        newChannelModeInfoWithLimit.getChannelName()))
                {
                    isChannelNameDifferent = true;
                }
                else
                {
                    isChannelNameDifferent = false;
                }
                if (isDeviceIdEqual && isChannelIdEqual)
                {
                    if (isDeviceNameDifferent)
                    {
                        currentChannelModeInfo.setDeviceName
                                (newChannelModeInfoWithLimit.getDeviceName());
                    }
                    if (isChannelNameDifferent)
                    {
                        currentChannelModeInfo.setChannelName
                                (newChannelModeInfoWithLimit.getChannelName());
                    }
                }
            }
        }
    }

    /**
     * Shows the mode result in the header. setRefresh(true) marks the detail view as open, the
     * mode list and play button are hidden, and list scrolling is locked until
     * hideModeDetailViewWithAnimation unlocks it.
     */
    private void showActionDetailView(ModeInfo modeInfo, boolean isOpenDetailView)
    {
        mModeDetailView.showView(modeInfo);
        mRecyclerView.setRefresh(true);
        mModeListCardView.setVisibility(View.GONE);
        mPlayButtonLayout.setVisibility(View.GONE);
        mModeDetailView.requestFocus();

        mRecyclerView.setIsCanScrollVertically(false);

        if (isOpenDetailView)
        {
            final ViewGroup contentLayout = mRecyclerView.getNormalHeader().getContentLayout();
            // contentLayout is measured before the animator reads the header's measured height as
            // its start and the list's measured height as its end.
            contentLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ValueAnimator animator = createAnimator(mRecyclerView.getNormalHeader().getMeasuredHeight(), mRecyclerView.getMeasuredHeight());
            animator.start();
        }
    }

    private void notifyActionGroupItem(final int adapterPosition)
    {
        mModeRecyclerAdapter.notifyItemChanged(adapterPosition);
    }

    /**
     * Reverses showActionDetailView. Scrolling and the play button return at once.
     * setRefresh(false) and the swap back to the mode list wait for the animation end, so
     * isRefreshing stays true until the collapse has finished.
     */
    private void hideModeDetailViewWithAnimation()
    {
        mRecyclerView.setIsCanScrollVertically(true);

        mPlayButtonLayout.setVisibility(View.VISIBLE);

        ValueAnimator animator = createAnimator(mRecyclerView.getMeasuredHeight(),
                mRecyclerView.getNormalHeader().getMeasuredHeight());
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                mRecyclerView.setRefresh(false);
                mModeDetailView.setVisibility(View.GONE);
                mModeListCardView.setVisibility(View.VISIBLE);
                mModeListCardView.requestFocus();
                Log.d(TAG, "onAnimationEnd: ");
            }
        });
        animator.start();
    }

    /**
     * Each frame writes the same height to the header content layout and to the detail view, so
     * both grow or shrink together over 500 ms.
     */
    private ValueAnimator createAnimator(int start, int end)
    {
        final ViewGroup contentLayout = mRecyclerView.getNormalHeader().getContentLayout();
        ValueAnimator animator = ValueAnimator.ofInt(start,end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int value = (int) animation.getAnimatedValue();

                ViewGroup.LayoutParams contentLayoutLayoutParams = contentLayout.getLayoutParams();
                contentLayoutLayoutParams.height = value;
                contentLayout.setLayoutParams(contentLayoutLayoutParams);

                ViewGroup.LayoutParams detailViewLayoutParams = mModeDetailView.getLayoutParams();
                detailViewLayoutParams.height = value;
                mModeDetailView.setLayoutParams(detailViewLayoutParams);
            }
        });
        animator.setDuration(500);
        return animator;
    }

    /**
     * show true means modes exist: the list and add icon appear and the description hides. false
     * means the reverse.
     */
    private void setModeRecyclerViewLayoutVisibility(boolean show)
    {
        if (show)
        {
            mModeDescribeLayout.setVisibility(View.GONE);
            mModeRecyclerView.setVisibility(View.VISIBLE);
            mAddModeImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            mModeDescribeLayout.setVisibility(View.VISIBLE);
            mModeRecyclerView.setVisibility(View.GONE);
            mAddModeImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens EditModeFragment for the mode at adapterPosition; nothing happens when there is no
     * parent BCFragment.
     */
    private void gotToEditModeFragment(int adapterPosition)
    {
        BCFragment parentFragment = (BCFragment) getParentFragment();
        if (parentFragment != null)
        {
            parentFragment.goToSubFragment(EditModeFragment.newEditInstance(adapterPosition));
        }
    }

    private void goToCreateModeFragment()
    {
        BCFragment parentFragment = (BCFragment)getParentFragment();
        if (parentFragment!=null)
        {
            parentFragment.goToSubFragment(EditModeFragment.newCreateInstance());
        }
    }

    /**
     * Restores the channel order of each multi-channel device. An online device gets a fresh sort
     * from trySortChannels. Otherwise the order saved in the device's DB index map is reused, and
     * an empty map leaves the device unchanged. Single-channel devices are skipped.
     */
    private void mapChannelList()
    {
        ArrayList<Device> list = DeviceManager.getInstance().getDeviceList();
        for (Device device : list)
        {
            if (device.getChannelCount() <= 1)
            {
                continue;
            }

            if (trySortChannels(device))
            {
                continue;
            }

            if ( ! TextUtils.isEmpty(device.getDBDeviceInfo().getIndexMap()) )
            {
                realMapChannelList(device);
            }
        }
    }

    /**
     * Parses an index map of the form count-i0-i1-... into the device's index array. Example:
     * "3-0-2-1" gives size 3 and indexArr [0, 2, 1]. If fewer entries follow the count, the loop
     * stops at the last one and the remaining slots stay 0.
     */
    private void realMapChannelList(Device device)
    {
        String[] array = device.getDBDeviceInfo().getIndexMap().split("-");
        int size = Integer.valueOf(array[0]);

        int []indexArr = new int[size];

        for ( int i = 0; i < size; ++i )
        {
            if ( i == indexArr.length || i +1 == array.length )
            {
                break;
            }
            indexArr[i] = Integer.valueOf(array[i+1]);
        }

        device.setIndexArray(indexArr);
    }

    /**
     * Removes the pending mode reset from UIHandler's shared instance and recycles the action task
     * before the fragment is destroyed.
     */
    @Override
    public void onDestroy()
    {
        if (mActionGroupBackToDefaultRun != null)
        {
            UIHandler.getInstance().removeCallbacks(mActionGroupBackToDefaultRun);
        }
        if (mActionGroupSetTask != null)
        {
            mActionGroupSetTask.recycle();
        }
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * Reports this fragment's own flag, set by onFragmentVisible and cleared by
     * onFragmentInVisible; it is separate from Fragment.isVisible, which refreshDeviceList checks.
     */
    public boolean getIsVisible()
    {
        return mVisible;
    }

    /**~start header region */
    private void refreshUi()
    {
        // Full redraw path, also run when the statement dialog closes: base station guide, list
        // rebuild, scroll to a marked device, then the network tip.
        showBaseStationGuidance();
        refreshDeviceList();
        locateDeviceOrAlreadyExistDevice();
        updateHeaderAbout();
    }

    private void updateHeaderAbout()
    {
        updateNetworkTip();
    }

    private void updateNetworkTip()
    {
        // Same rule as NetworkObserver: the tip shows only when no network is available.
        boolean connected = Utility.isNetworkAvailable(getContext());
        networkTip.setVisibility( connected ? View.GONE : View.VISIBLE );
    }
    /* end header region~*/

    private void refreshDeviceList()
    {
        // Skipped unless Fragment.isVisible() is true, so delayed and cloud-driven rebuilds do
        // nothing once the fragment is hidden. An empty list shows the no-device hint.
        if (isVisible()) 
        {
            List<Viewable> listItems = getListItems();
            
            mNoDeviceHint.setVisibility(listItems.size()==0
                                        ? View.VISIBLE
                                        : View.GONE);
            mRecyclerAdapter.loadData(listItems);
        }
    }

    /**
     * Every callback registered here has a matching removal in deleteObservers. A new callback
     * must be added to both, or it stays registered after the fragment is hidden. mPirCallback
     * listens to both RF config commands.
     */
    private void addObservers()
    {
        addDeviceAndChannelStatusCallback();
        GlobalApplication.getInstance().addNetworkObserver(networkObserver);
        UIHandler.getInstance().addCallbackToAll( BC_CMD_E.E_BC_CMD_GET_RFSENSOR,mRfCallback);
        UIHandler.getInstance().addCallbackToAll( BC_CMD_E.E_BC_CMD_GET_OSD, mChannelNameCallback );
        UIHandler.getInstance().addCallbackToAll( BC_CMD_E.BATTERY_INFO_CHANGE, mBatteryInfoChangeCallback);
        UIHandler.getInstance().addCallbackToAll( BC_CMD_E.E_BC_CMD_SNAP, mSnapCallback);
        UIHandler.getInstance().addCallbackToAll( BC_CMD_E.GET_HAS_NEW_CLOUD_FW, mE1Up);
        UIHandler.getInstance().addCallback( BC_CMD_E.DEVICE_NAME_CHANGE, null, mDeviceNameCallback, false, -1 );
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_GET_RF_CFG, mPirCallback);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_BASE_GET_RF_CFG, mPirCallback);

        // 注册添加设备回调
        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.E_BC_CMD_UPDATE_DEVICE_LIST,
                mDeviceAutoAddCallback);
        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.DEVICE_LIST_SHOW_REGISTER_TIP,
                mShowRegisterCallback);
    }

    private void deleteObservers()
    {
        deleteDeviceAndChannelStatusCallback();
        GlobalApplication.getInstance().removeNetworkObserver(networkObserver);
        UIHandler.getInstance().removeCallbackToAll(mChannelNameCallback);
        UIHandler.getInstance().removeCallbackToAll(mRfCallback);
        UIHandler.getInstance().removeCallbackToAll(mBatteryInfoChangeCallback);
        UIHandler.getInstance().removeCallbackToAll(mSnapCallback);
        UIHandler.getInstance().removeCallbackToAll(mE1Up);
        UIHandler.getInstance().removeCallbackToAll(mDeviceNameCallback);
        UIHandler.getInstance().removeCallbackToAll(mDeviceAutoAddCallback);
        UIHandler.getInstance().removeCallbackToAll(mShowRegisterCallback);
        UIHandler.getInstance().removeCallbackToAll(mPirCallback);
    }

    /**
     * Observers are attached only to the devices and channels present now; a device added later
     * gets them in DeviceAutoAddCallback.
     */
    private void addDeviceAndChannelStatusCallback()
    {
        List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
        for (Device device : devices)
        {
            device.addObserver(mDeviceObserver);

            List<Channel> channels = device.getChannelListSorted();
            for (Channel channel : channels)
            {
                channel.addObserver(mChannelObserver);
            }
        }
    }

    private void deleteDeviceAndChannelStatusCallback()
    {
        List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
        for (Device device : devices)
        {
            device.deleteObserver(mDeviceObserver);

            List<Channel> channels = device.getChannelListSorted();
            for (Channel channel : channels)
            {
                channel.deleteObserver(mChannelObserver);
            }
        }
    }

    /**
     * Picks the scroll target on return to the list. If a locate id or already-exists id is set,
     * the locate id wins. After a preview the scroll is instant, otherwise it is smooth, and the
     * locate id is then cleared. The exist id is cleared later by onFragmentInVisible. With no id
     * set and a return from RemoteActivity, the list scrolls to the current device. The index is
     * shifted by one to match the header row set on the list.
     */
    private void locateDeviceOrAlreadyExistDevice()
    {
        int normalLocateDeviceID = GlobalApplication.getInstance().getDeviceIDToLocateInListView();
        int normalLocateExistDeviceID = GlobalApplication.getInstance().getExistDeviceIDToLocateInListView();

        if (normalLocateDeviceID != FIRST_TIME_COME || normalLocateExistDeviceID != FIRST_TIME_COME)
        {
            if (mWentToPreviewTheDeviceOrChanel)
            {
                int deviceID = GlobalAppManager.getInstance().getDeviceIndexByDeviceID
                        (normalLocateDeviceID != FIRST_TIME_COME ? normalLocateDeviceID : normalLocateExistDeviceID);
                if (deviceID >= 0 &&
                        deviceID < GlobalAppManager.getInstance().getDevicesCount())
                {
                    mRecyclerView.scrollToPosition(deviceID + 1);
                }
                mWentToPreviewTheDeviceOrChanel = false;
            }
            else
            {
                locateDeviceInList(normalLocateDeviceID != FIRST_TIME_COME? normalLocateDeviceID: normalLocateExistDeviceID);
            }
            GlobalApplication.getInstance().setDeviceIDToLocateInListView(FIRST_TIME_COME);
        }
        else if (mWentToRemote)
        {
            mWentToRemote = false;
            Device currentDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
            if ( currentDevice != null )
            {
                int index = GlobalAppManager.getInstance()
                        .getDeviceList()
                        .indexOf(currentDevice);
                // If the current device is no longer listed, indexOf gives -1 and the scroll goes
                // to position 0.
                mRecyclerView.scrollToPosition(index + 1);
            }
            Log.d(TAG, "locateDeviceOrAlreadyExistDevice: " + 2);
        }
    }

    /**
     * Shows DemonstrateDialog with argument 2 once, when the stored flag asks for it and a base
     * station device exists; the flag is then cleared.
     */
    private void showBaseStationGuidance()
    {
        final Boolean tipNeedShow = Utility.getShareFileData
                (getContext(), "SHARE_FILE_KEY_IS_BASE_TIP_NEED_SHOW", false);

        if (tipNeedShow && GlobalAppManager.getInstance().getIsHasBaseDevice())
        {
            new DemonstrateDialog(getContext(), 2).show();
            Utility.setShareFileData(getContext(),
                    "SHARE_FILE_KEY_IS_BASE_TIP_NEED_SHOW", false);
        }
    }

    /**
     * Locate the device in list
     */
    private void locateDeviceInList (int deviceIdToLocate)
    {
        // Ignores the sentinel and any id not found. Example: a device at index 4 is scrolled
        // smoothly to position 5.
        if (deviceIdToLocate != FIRST_TIME_COME)
        {
            int deviceIndex = GlobalAppManager.getInstance().
                    getDeviceIndexByDeviceID(deviceIdToLocate);
            if (deviceIndex >= 0 &&
                    deviceIndex < GlobalAppManager.getInstance().getDevicesCount())
            {
                mRecyclerView.smoothScrollToPosition(deviceIndex + 1);
            }
        }
    }

    /**
     * Scrolls to the device and, 500 ms later, anchors an already-exists popup under that row's
     * title view, dismissing it after 3 seconds. If the row is not laid out by then,
     * findViewByPosition returns null and no popup appears.
     */
    private void locateDeviceAndPopExistWindow (final int deviceIdToLocate)
    {
        if (deviceIdToLocate != FIRST_TIME_COME)
        {
            final int deviceIndex = GlobalAppManager.getInstance().
                    getDeviceIndexByDeviceID(deviceIdToLocate);
            if (deviceIndex >= 0 &&
                    deviceIndex <= GlobalAppManager.getInstance().getDevicesCount() - 1)
            {
                mRecyclerView.scrollToPosition(deviceIndex);
                mUIHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        View view = layoutManager.findViewByPosition(deviceIndex);
                        if (view != null)
                        {
                            View popLayout = View.inflate(getContext(), R.layout.device_exist_pop_layout, null);
                            final PopupWindow popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            popupWindow.setBackgroundDrawable(new ColorDrawable());
                            popLayout.measure(0, 0);
                            popupWindow.setTouchable(true);
                            // Outside touches are consumed only when the popup is not focusable.
                            // It is created focusable, so ACTION_OUTSIDE returns false and the
                            // window's own handling proceeds.
                            popupWindow.setTouchInterceptor(new View.OnTouchListener()
                            {
                                @Override
                                public boolean onTouch(View v, MotionEvent event)
                                {
                                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                                    {
                                        if (popupWindow.isFocusable())
                                        {
                                            return false;
                                        }
                                        else
                                        {
                                            return true;
                                        }
                                    }
                                    return false;
                                }
                            });
                            popupWindow.setAnimationStyle(R.style.device_exist_anim_style);
                            View titleView = view.findViewById(R.id.recycle_item_title);
                            if (titleView != null)
                            {
                                // The popup is offset 20 dp to the left of the title view.
                                popupWindow.showAsDropDown(titleView, Utility.dip2px(-20), 0);
                            }
                            else
                            {
                                Log.e(TAG, "run: titleView == null");
                            }

                            mUIHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (popupWindow.isShowing())
                                    {
                                        popupWindow.dismiss();
                                    }
                                }
                            }, 3000);
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * The drawer gesture is available only while the list is visible: onFragmentVisible enables it
     * and onFragmentInVisible disables it.
     */
    private void disableDrawerScroll()
    {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.disableOpenDrawerGesture();
    }

    private void enableDrawerScroll()
    {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.enableOpenDrawerGesture();
    }

    /**
     * Set by onCameraEditNameClick before EditCameraNameFragment opens, so the next visible pass
     * fetches that channel's OSD name again.
     */
    private Channel mChannelToGetName;
    private void getChannelName()
    {
        if (mChannelToGetName != null)
        {
            // The OSD name is fetched on the device's own thread. The field is cleared before
            // posting, so a renamed channel is refetched only once.
            final Channel channel = mChannelToGetName;
            mChannelToGetName = null;
            channel.getDevice().post(new Runnable()
            {
                @Override
                public void run()
                {
                    channel.remoteGetOSDJni();
                }
            });
        }
    }

    /**
     * Replays the operation the processor handed back, but only once its device is open. Each
     * operation kind goes back to the handler that started it. The field is cleared in every case,
     * so a replay is attempted at most once.
     */
    private void restoreUndoneOperation()
    {
        if ( mLastOperation != null && mLastOperation.getDevice().getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED )
        {
            switch (mLastOperation.getOperation())
            {
                case Operation.OPERATION_PIR_OPEN_DEVICE:
                case Operation.OPERATION_PIR_CLOSE_DEVICE:
                    // Device PIR operations carry the IPCItem they came from, and RF ones a
                    // DeviceItem, so the stored item is cast back to that type.
                    handlePirEvent(mLastOperation.getDevice(), (IPCItem) mLastOperation.getItem());
                    break;
                case Operation.OPERATION_REVIEW_CHANNEL:
                    reviewChannel(mLastOperation.getDevice(),mLastOperation.getChannelIndex());
                    break;
                case Operation.OPERATION_REVIEW_DEVICE:
                    goPreviewForDevice(mLastOperation.getDevice());
                    break;
                case Operation.OPERATION_RF_HOME:
                case Operation.OPERATION_RF_OUT:
                case Operation.OPERATION_RF_SLEEP:
                    handleRfEvent(mLastOperation.getDevice(), (DeviceItem) mLastOperation.getItem(), mLastOperation.getOperation(), null);
                    break;
                case Operation.OPERATION_PIR_OPEN_CAMERA:
                    handleChannelPirEvent(mLastOperation.getDevice(), mLastOperation.getChannelIndex(), true, Operation.OPERATION_PIR_OPEN_CAMERA);
                    break;
                case Operation.OPERATION_PIR_CLOSE_CAMERA:
                    handleChannelPirEvent(mLastOperation.getDevice(), mLastOperation.getChannelIndex(), false, Operation.OPERATION_PIR_CLOSE_CAMERA);
                    break;
            }
        }

        mLastOperation = null;
    }

    /**
     * From device list to ViewableItem list
     * @return Viewable List
     */
    private List<Viewable> getListItems()
    {
        // Until the statement is agreed the list stays empty, and a global dismiss listener reruns
        // refreshUi so the devices appear once the dialog closes. After agreement there is one
        // Viewable per device, in DeviceManager order.
        List<Viewable> list = new ArrayList<>();

        // Did not pass confidentiality
        if ( ! BaseActivity.sAgreed)
        {
            StatementDialog.setGlobalDismissListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    refreshUi();
                }
            });
        }
        else
        {
            ArrayList<Device> deviceList = DeviceManager.getInstance().getDeviceList();
            for (Device d:deviceList)
            {
                Viewable viewable = convertDevice(d);
                list.add(viewable);
            }
        }

        return list;
    }

    /**
     * Convert classes from Device[Device,Channel...] to Viewable
     */
    private Viewable convertDevice(Device device)
    {
        // deviceIndex is the device's position in GlobalAppManager's list, the key used by
        // mPirProgressMap. A device with fewer than two channels that is not a base station
        // becomes an IPCItem. A base station becomes a BaseDeviceItem. Anything else becomes a
        // DeviceItem.
        int deviceIndex = GlobalAppManager.getInstance().getDeviceList().indexOf(device);
        Viewable viewable;
        Converter converter;

        if ( device.getChannelCount()<2 && ! device.getIsBaseStationDevice() )
        {
            converter = IPCConverter.getsInstance();
            IPCItem ipcItem = (IPCItem) converter.convertDevice(device);
            viewable = ipcItem;
            // Cloud state is applied only after the plan query answered. isActive is saved to the
            // DB even when the plan expired, while isCloud also needs an account item and the
            // CLOUD_ACTIVE bit. Example: value 2 with the uid listed gives isActive true but
            // isCloud false; value 3 gives isCloud true if isAccount holds.
            if ( mSubscriptionQueryResult >= QUERIED)
            {
                boolean isActive = mSubscriptionDevices.contains(device.getDeviceUid());
                device.getDBDeviceInfo().setIsCloudServiceActive(isActive);
                // A DB failure is only logged; the item is still built and returned.
                try{DBManager.getInstance().updateDevice(device.getDBDeviceInfo());}
                catch ( Exception e ){Log.d(TAG, "convertDevice: " + e.getMessage());}

                ipcItem.isCloud = ipcItem.isAccount && isActive && (mSubscriptionQueryResult & CLOUD_ACTIVE) == 1;
            }

            handleIpcItemEvent(device, ipcItem);

            // keep showing progress while a PIR switch is pending for this device
            Integer channelIndex = mPirProgressMap.get(deviceIndex);
            if (channelIndex != null)
            {
                ipcItem.pirStatus = IPCItem.PIR_DISPLAY_PROGRESS;
            }
            // The item whose id matches the already-exists id gets the mark, and
            // mExistMarkConsumed tells onFragmentInVisible to clear that id afterwards.
            if (GlobalApplication.getInstance().
                    getExistDeviceIDToLocateInListView() ==
                    device.getDeviceId())
            {
                ipcItem.needMarkExist = true;
                mExistMarkConsumed = true;
            }
        }
        else if ( device.getIsBaseStationDevice() )
        {
            converter = BaseStationConverter.getsInstance();
            BaseDeviceItem baseDeviceItem = (BaseDeviceItem) converter.convertDevice(device);

            if (GlobalApplication.getInstance().
                    getExistDeviceIDToLocateInListView() ==
                    device.getDeviceId())
            {
                baseDeviceItem.needMarkExist = true;
                mExistMarkConsumed = true;
            }

            handleBaseItemEvent(device, baseDeviceItem);
            viewable = baseDeviceItem;
        }
        else
        {
            converter = NoIpcDeviceConverter.getInstance();
            DeviceItem deviceItem = (DeviceItem) converter.convertDevice(device);
            handleDeviceItemEvent(device, deviceItem);

            // For multi-channel devices the stored channel index picks which camera shows
            // progress; it must be a valid position in deviceItem.cameras.
            Integer channelIndex = mPirProgressMap.get(deviceIndex);
            if (channelIndex != null)
            {
                CameraItem item = (CameraItem) deviceItem.cameras.get(channelIndex);
                item.pirStatus = CameraItem.PIR_DISPLAY_PROGRESS;
            }

            if (GlobalApplication.getInstance().
                    getExistDeviceIDToLocateInListView() ==
                    device.getDeviceId())
            {
                deviceItem.needMarkExist = true;
                mExistMarkConsumed = true;
            }
            viewable = deviceItem;
        }

        return viewable;
    }

    private void handleBaseItemEvent(final Device device, BaseDeviceItem item)
    {
        item.listener = new IPCItem.ItemClickListener()
        {
            @Override
            public void onPlayButtonClick(View v)
            {
            }

            @Override
            public void onSettingButtonClick(View v)
            {

            }

            @Override
            public void onPirClick(View v)
            {

            }

            @Override
            public void onEitClick(View mItemView)
            {

            }
        };
    }

    private void getBaseInfo(Device device)
    {
        //nothing to do
    }

    /**
     * Static wrapper called before leaving the list for settings, the setup wizard or sub-screens;
     * GlobalAppManager does the closing.
     */
    public static void closeBatteryDevicesExcept(Device device)
    {
        GlobalAppManager.getInstance().closeBatteryDevicesExcept(device);
    }

    /**
     * Wires a single-channel item: play opens preview, settings opens remote config, PIR toggles
     * through handlePirEvent, and edit opens the device rename screen.
     */
    private void handleIpcItemEvent(final Device device, final IPCItem ipcItem)
    {
        ipcItem.listener = new IPCItem.ItemClickListener()
        {
            @Override
            public void onPlayButtonClick(View v)
            {
                goPreviewForDevice(device);
                reportEvent("listViewCameraLive");
            }

            @Override
            public void onSettingButtonClick(View v)
            {
                goRemoteConfigForDevice(device);
            }

            @Override
            public void onPirClick(View v)
            {
                handlePirEvent(device, ipcItem);
            }

            @Override
            public void onEitClick(View mItemView)
            {
                // The edit target is the first channel in unsorted order. Renaming needs admin
                // rights on that channel's device; without them only a toast is shown.
                GlobalAppManager.getInstance().setEditChannel(device.getChannelAtIndexUnsorted(0));
                GlobalAppManager.getInstance().setEditDevice(device);

                boolean hasAdminPermission = device.getChannelAtIndexUnsorted(0).getDevice().getHasAdminPermission();
                if ( ! hasAdminPermission )
                {
                    Utility.showToast(R.string.common_no_admin_permission_message);
                }
                else
                {
                    BCFragment parentFragment = (BCFragment) getParentFragment();
                    parentFragment.goToSubFragment(new DeviceNameChangeFragment());
                }
            }
        };
    }

    /**
     * Wires a multi-channel item. One ToggleListener is shared by every AlarmDialog this item
     * opens, and setOuterDialog points it at the newest dialog so RF requests carry the dialog on
     * screen.
     */
    private void handleDeviceItemEvent(final Device device, final DeviceItem deviceitem)
    {
        deviceitem.setEventListener(new DeviceListener(device));
        final ToggleListener toggleListener = new ToggleListener(device, deviceitem) ;
        // if base ,do something
        if ( device.getIsBaseStationDevice() )
        {
            deviceitem.setAddCameraListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!device.getHasAdminPermission()) {
                        Utility.showToast(R.string.common_no_admin_permission_message);
                    }
                    else {
                        // Adding a camera goes through the processor with channel 0 and no item,
                        // and only for a device with admin rights.
                        Operation operation = new Operation(device, 0, Operation.OPERATION_ADD_CAMERA, null);
                        AddCameraEvent addCameraEvent = new AddCameraEvent(DeviceListFragment.this, device);
                        mProcessor.processOperation(addCameraEvent, operation);
                    }
                }
            });
        }
        // dis/arm device,support ipc and base
        deviceitem.setRfButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reportEvent("listRf");
                // The dialog opens in its disarm form when alarmType is ALARM_STATUS_RF_DISARM,
                // together with the item's current rfStatus.
                AlarmDialog alarmDialog = new AlarmDialog(v.getContext(),
                        deviceitem.alarmType == DeviceItem.ALARM_STATUS_RF_DISARM,
                        deviceitem.rfStatus);
                alarmDialog.setOnArmClickListener
                        (new DisArmClickListener(device, deviceitem, alarmDialog));
                alarmDialog.setToggleListener(toggleListener);
                toggleListener.setOuterDialog(alarmDialog);
                alarmDialog.show();
            }
        });
    }

    /**
     * Disarm is sent as OPERATION_RF_ARM on channel 0; the dialog and item travel in the
     * DisarmEvent.
     */
    private void handleDisArmEvent(Device device, DeviceItem deviceitem, AlarmDialog alarmDialog)
    {
        mProcessor.processOperation(new DisarmEvent(device, alarmDialog, deviceitem),
                new Operation(device, 0, Operation.OPERATION_RF_ARM, deviceitem));
    }
    
    /**
     * Lets other screens drop a saved operation so the list does not replay it on its next visible
     * pass.
     */
    public static void clearUndoneOperation()
    {
        mLastOperation = null;
    }

    /**
     * The direction comes from the item's current display: a closed PIR requests open, and any
     * other status requests close. The analytics event follows the same choice.
     */
    private void handlePirEvent(Device device,IPCItem item)
    {
        boolean isWantOpen = item.pirStatus==IPCItem.PIR_DISPLAY_CLOSE;
        mProcessor.processOperation(new DevicePirCallbackEvent(device, item,this),
                                    new Operation(device,
                                                  0,
                                                  isWantOpen ? Operation.OPERATION_PIR_OPEN_DEVICE : Operation.OPERATION_PIR_CLOSE_DEVICE,
                                                  item ));
        if (isWantOpen)
        {
            reportEvent("listPirTurnOn");
        }
        else
        {
            reportEvent("listPirTurnOff");
        }
    }

    /**
     * alarmSettingDialog is null when the call comes from restoreUndoneOperation and is the open
     * AlarmDialog when it comes from ToggleListener.
     */
    private void handleRfEvent(Device device,DeviceItem item,int which,AlarmDialog alarmSettingDialog)
    {
        mProcessor.processOperation(new RfCallbackEvent(device,which,alarmSettingDialog,item),
                new Operation(device, 0, which, item ));
    }

    /**
     * index is the camera position from the item, and op must agree with isOpen; callers pass
     * OPERATION_PIR_OPEN_CAMERA with true and OPERATION_PIR_CLOSE_CAMERA with false.
     */
    private void handleChannelPirEvent(Device device,int index,boolean isOpen,int op)
    {
         mProcessor.processOperation(new ChannelPirCallbackEvent(device,index,isOpen,this),
                 new Operation(device,index,op));
    }

    /**
     * Records the device to locate on return and marks the return as coming from a preview. The
     * processor handles the request only when ability data is missing, the setup wizard is due and
     * the user is admin, or the password was rejected. In every other case the event's onLoginFail
     * is called directly.
     */
    private void reviewChannel(Device device,int index)
    {
        GlobalApplication.getInstance().setDeviceIDToLocateInListView(device.getDeviceId());
        mWentToPreviewTheDeviceOrChanel = true;

        GoPreviewChannelEvent event = new GoPreviewChannelEvent(device, this, index);
        if ( ! device.isHasAbilityData() || (device.getIsShowSetupWizard() && device.getHasAdminPermission()) || device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR)
        {
            mProcessor.processOperation(event, new Operation(device,index,Operation.OPERATION_REVIEW_CHANNEL));
        }
        else
        {
            event.onLoginFail();
        }
     }

    /**
     * Same routing as reviewChannel, for the whole device on channel 0.
     */
    private void goPreviewForDevice(Device device)
    {
        GlobalApplication.getInstance().setDeviceIDToLocateInListView(device.getDeviceId());
        mWentToPreviewTheDeviceOrChanel = true;

        GoPreviewDeviceEvent event = new GoPreviewDeviceEvent(device,this);
        if ( ! device.isHasAbilityData() || (device.getIsShowSetupWizard() && device.getHasAdminPermission()) || device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR)
        {
            mProcessor.processOperation(event,
                    new Operation(device, 0, Operation.OPERATION_REVIEW_DEVICE));
        }
        else
        {
            event.onLoginFail();
        }
    }

    /**
     * Prepares the edit device and edit channel: the first available sorted channel, or null when
     * none exists. RemoteActivity starts only while this fragment is visible. mWentToRemote makes
     * the return scroll back to this device.
     */
    private void goRemoteConfigForDevice(Device device)
    {
        if (device == null)
        {
            Log.e(getClass().getName(), "(goRemoteConfigForDevice) --- device is null");
            return;
        }

        device.initRemoteManagerOfDeviceAndChannels();
        
        GlobalAppManager.getInstance().setEditDevice(device);

        ArrayList<Channel> availableChannelList = device.getAvailableChannelListSorted();
        if (availableChannelList.size() >= 1)
        {
            Channel channel = availableChannelList.get(0);
            GlobalAppManager.getInstance().setEditChannel(channel);
        }
        else
        {
            GlobalAppManager.getInstance().setEditChannel(null);
        }

        new RemoteNewSettingFragment();
        if ( mVisible )
        {
            reportEvent("listRemoteConfig");
            startActivity(new Intent( getActivity(), RemoteActivity.class ));
            closeBatteryDevicesExcept(device);
            mWentToRemote = true;
        }
    }

    /**
     * The device travels in the intent under DEVICE_OBJ, so Device must be Serializable or
     * Parcelable for putExtra. Other battery devices are closed even when the fragment is not
     * visible.
     */
    public void goSetupWizardFragment(Device device)
    {
        if ( mVisible )
        {
            Intent intent = new Intent( getActivity(), InitDeviceActivity.class );
            intent.putExtra("DEVICE_OBJ", device);
            startActivity(intent );
        }
        closeBatteryDevicesExcept(device);
    }

    /**
     * Acts only on an online device with several channels. Channels with video come first and
     * video-lost ones after, each group keeping its original order. The map is written as the
     * count followed by each unsorted channel's new position, then saved to the DB and applied.
     * Example: c0, c1, c2 with c1 lost give sorted [c0, c2, c1] and map "3-0-2-1". An offline
     * device returns false and nothing changes.
     */
    private boolean trySortChannels(Device device)
    {
        boolean tried = false;

        if (device.getChannelCount() > 1
                && device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED )
        {
            ArrayList<Channel> sorted = new ArrayList<>();
            ArrayList<Channel> unsorted = device.getChannelListUnsorted();
            for ( Channel c : unsorted )
            {
                if ( ! c.getIsVideoLostFromSDK() )
                {
                    sorted.add(c);
                }
            }
            for ( Channel c : unsorted)
            {
                if ( c.getIsVideoLostFromSDK() )
                {
                    sorted.add(c);
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append(sorted.size());
            for ( Channel c : unsorted )
            {
                sb.append("-").append(sorted.indexOf(c));
            }
            device.getDBDeviceInfo().setIndexMap(sb.toString());
            GlobalAppManager.getInstance().updateDeviceInDB(device);
            realMapChannelList(device);
            tried = true;
        }

        return tried;
    }

    /**
     * Rebuilds one whole row on the UI thread, so callers on any thread can use it. A device
     * removed from the list in the meantime has index -1 and is skipped.
     */
    private void refreshDevice(final Device device)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                int index = GlobalAppManager.getInstance()
                        .getDeviceList().indexOf(device);
                if ( index != -1 )
                {
                    Viewable viewable = convertDevice(device);
                    mRecyclerAdapter.setItem(index, viewable);
                }
            }
        });
    }

    /**
     * Marks the device's row as pending and redraws it with view type 3, the same type PIR replies
     * use in PirCallback.
     */
    public void setPirProgressing(Device device,int channel)
    {
        int deviceIndex = GlobalAppManager.getInstance().getDeviceList().indexOf(device);
        mPirProgressMap.put(deviceIndex, channel);
        refreshDevice(device, 0,3);
    }

    /**
     * Removal is by device position. The loop breaks right after remove, so the changed key set is
     * not iterated any further.
     */
    public void clearPirProgressing(Device device, int channel)
    {
        int deviceIndex = GlobalAppManager.getInstance().getDeviceList().indexOf(device);
        Set<Integer> integers = mPirProgressMap.keySet();
        for (Integer next : integers)
        {
            if (next == deviceIndex)
            {
                mPirProgressMap.remove(next);
                break;
            }
        }

        refreshDevice(device, 0,3);
    }

    /**
     * Payload.obtain() supplies the object that carries the sorted channel index and view type, so
     * the adapter can update part of the row. Callers pass -1 as the index for device-level
     * changes.
     */
    private void refreshDevice(final Device device, final int channelSortedIndex, final int viewType)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                int index = GlobalAppManager.getInstance()
                        .getDeviceList().indexOf(device);
                if ( index != -1 )
                {
                    Viewable viewable = convertDevice(device);
                    Payload payload = Payload.obtain();
                    payload.setChannelSortedIndex(channelSortedIndex);
                    payload.setViewType(viewType);
                    mRecyclerAdapter.setItem(index,viewable,payload);
                }
            }
        });
    }

    /**
     * mE1DialogShowing blocks a second prompt while one is up. The dialog is not cancelable, so
     * only OK or Cancel clears the flag. Cancel stores the ignore flag that E1UpgradeCallback
     * checks, so no further prompts appear.
     */
    protected void doUpgrade(final Device device)
    {
        if ( ! mE1DialogShowing)
        {
            new BCDialogBuilder(getContext())
                    .setMessage(String.format(
                            Utility.getResString(R.string.update_device_dialog_message),
                            device.getDeviceName()
                    ))
                    .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            goToUpgradeDevice(device);
                            mE1DialogShowing = false;
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    mE1DialogShowing = false;
                    dialog.dismiss();
                    Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED", true);
                }
            }).setCancelable(false).show();

            mE1DialogShowing = true;
        }
    }

    /**
     * Sets the device and its first unsorted channel as edit targets, then checks
     * GlobalAppManager's current global channel. A low-power channel gets a warning dialog instead
     * of the cloud update screen.
     */
    private void goToUpgradeDevice(Device device)
    {
        GlobalAppManager.getInstance().setEditDevice(device);
        GlobalAppManager.getInstance().setEditChannel(device.getChannelAtIndexUnsorted(0));

        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if ( channel != null && channel.mIsLowPower )
        {
            new BCDialogBuilder(getContext())
                    .setTitle(R.string.update_config_page_low_battery_upgrade_dialog_title)
                    .setMessage(R.string.update_config_page_low_battery_upgrade_dialog_message)
                    .setPositiveButton(R.string.common_dialog_ok_button, null)
                    .create()
                    .show();
        }
        else
        {
            getContext().startActivity( new Intent(getContext(), CloudUpdateDeviceActivity.class));
        }
    }
    
    @Override
    public String getModuleName()
    {
        return "DeviceList";
    }

    /**
     * Ability changes rebuild the whole row. A login change first tries to resort the channels. If
     * a sort happened the whole row is rebuilt; otherwise only a device-level part is redrawn with
     * view type 1.
     */
    private class ListDeviceObserver extends DeviceObserver
    {
        @Override
        public void deviceAbilityChanged( final Device device)
        {
            refreshDevice(device);
        }

        @Override
        public void deviceLoginStateChanged(final Device device)
        {
            if (trySortChannels(device))
            {
                refreshDevice(device);
            }
            else
            {
                refreshDevice(device, -1, 1);
            }
        }

        @Override
        public void deviceCameraStateChanged(Device device)
        {

        }
    }

    /**
     * Receives the processor's results: an unfinished operation is kept for replay, navigation
     * goes to the parent fragment, and refresh requests become payload row updates.
     */
    private class EventProcessDelegate implements OperationProcessor.ProcessDelegate
    {
        @Override
        public void sendBackUnhandledOperation(Operation operation)
        {
            mLastOperation = operation;
        }

        @Override
        public void gotoFragmentForDevice(BCFragment fragment, Device device)
        {
            // Navigation is dropped while the fragment is not visible, and other battery devices
            // are closed before the sub-screen opens.
            if ( mVisible )
            {
                closeBatteryDevicesExcept(device);
                BCFragment parentFragment = (BCFragment) getParentFragment();
                parentFragment.goToSubFragment(fragment);
            }
        }

        @Override
        public void notifyRefreshForDevice(Device device,Payload payload)
        {
            refreshDevice(device, payload.getChannelSortedIndex(),payload.getViewType());
        }
    }

    /**
     * One per multi-channel device item. The index arguments are camera positions passed by the
     * item.
     */
    private class DeviceListener implements DeviceItem.EventListener
    {
        private Device device;

        DeviceListener(Device device)
        {
            this.device = device;
        }

        @Override
        public void onHeaderClick(View v)
        {
            goPreviewForDevice(device);
        }

        @Override
        public void onDeviceSettingClick(View v)
        {
            goRemoteConfigForDevice(device);
        }

        @Override
        public void onCameraSettingClick(View v, int index)
        {
            GlobalAppManager.getInstance().setEditDevice(device);
            // The camera at index in the available sorted list becomes the edit channel before
            // BaseCameraInfoFragment opens.
            Channel channel = device.getAvailableChannelListSorted().get(index);
            if (channel != null)
            {
                GlobalAppManager.getInstance().setEditChannel(channel);
            }
            if ( mVisible )
            {
                closeBatteryDevicesExcept(device);
                reportEvent("listEditChannelName");
                BCFragment parentFragment = (BCFragment) getParentFragment();
                parentFragment.goToSubFragment(new BaseCameraInfoFragment());
            }
        }

        @Override
        public void onCameraPlayButtonClick(View v, int index)
        {
            reportEvent("listViewChannelLive");
            reviewChannel(device, index);
        }

        @Override
        public void onCameraPirButtonClick(View v, int index)
        {
            if (!device.getHasAdminPermission())
            {
                Utility.showToast(R.string.common_no_admin_permission_message);
            }
            else
            {
                // The button's selected state stands for PIR on, so a selected button requests
                // close and an unselected one requests open.
                boolean isOpen = !v.isSelected();
                int op = isOpen ? Operation.OPERATION_PIR_OPEN_CAMERA : Operation.OPERATION_PIR_CLOSE_CAMERA;
                if (isOpen)
                {
                    reportEvent("listPirTurnOn");
                }
                else
                {
                    reportEvent("listPirTurnOff");
                }
                handleChannelPirEvent(device, index, isOpen, op);
            }
        }

        @Override
        public void onCameraEditNameClick(View v, int index)
        {
            // The channel comes from the full sorted list. After navigation, mChannelToGetName
            // makes the next visible pass fetch its OSD name again.
            Channel ch = device.getChannelListSorted().get(index);
            boolean hasAdminPermission = ch.getDevice().getHasAdminPermission();
            if ( ! hasAdminPermission )
            {
                Utility.showToast(R.string.common_no_admin_permission_message);
            }
            else
            {
                GlobalAppManager.getInstance().setEditDevice(device);
                GlobalAppManager.getInstance().setEditChannel(ch);
                BCFragment parentFragment = (BCFragment) getParentFragment();
                parentFragment.goToSubFragment(new EditCameraNameFragment());
                mChannelToGetName = ch;
            }
        }
    }

    /**
     * Maps the three-way toggle position to an RF mode: 1 sleep, 2 out, 3 home. Other values do
     * nothing. outerDialog is passed on with each RF request.
     */
    private class ToggleListener implements ThreeWayToggle.ToggleListener
    {
        ToggleListener( Device device, DeviceItem item )
        {
            this.device = device;
            this.item = item;
        }
        private Device device;
        private DeviceItem item;
        private AlarmDialog outerDialog;

        void setOuterDialog(AlarmDialog dialog)
        {
            outerDialog = dialog;
        }

        @Override
        public void onToggle(int which)
        {
            switch (which)
            {
                case 1:
                    handleRfEvent(device, item, Operation.OPERATION_RF_SLEEP, outerDialog);
                    break;
                case 2:
                    handleRfEvent(device, item, Operation.OPERATION_RF_OUT, outerDialog);
                    break;
                case 3:
                    handleRfEvent(device, item, Operation.OPERATION_RF_HOME, outerDialog);
                    break;
            }
        }
    }

    /**
     * Holds the device, item and dialog for a disarm tap, so the AlarmDialog button sends the
     * request for the row that opened it.
     */
    private class DisArmClickListener implements View.OnClickListener
    {
        Device device;
        DeviceItem item;
        AlarmDialog dialog;

        DisArmClickListener(Device device,DeviceItem item,AlarmDialog dialog)
        {
            this.device = device;
            this.item = item;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            handleDisArmEvent(device, item, dialog);
        }
    }

    /**
     * A new snapshot redraws only that channel's part with view type 2, at the channel's position
     * in the available sorted list; a channel missing from that list gives -1.
     */
    private class ChannelSnapCallback extends OnlyRefreshUIDelegate
    {
        @Override
        void handleSuccess(Object callbackObj)
        {
            Channel channel = (Channel) callbackObj;
            Device device = channel.getDevice();
            int channelId = device.getAvailableChannelListSorted().indexOf(channel);
            refreshDevice(device, channelId, 2);
        }
    }

    /**
     * Same redraw as ChannelSnapCallback, driven by the channel's own snapshot observer rather
     * than a UIHandler reply.
     */
    private class ListChannelLiveSnapObserver extends ChannelSnapObserver
    {
        @Override
        public void snapFileChanged(Channel channel)
        {
            Device device = channel.getDevice();
            refreshDevice(device, device.getAvailableChannelListSorted().indexOf(channel), 2);
        }
    }

    /**
     * Prompts for a cloud firmware upgrade only if it has not been ignored before, the device
     * reports a new firmware url, its uid is in the cloud-bound list, and its DB record shows the
     * cloud service as active.
     */
    private class E1UpgradeCallback extends OnlyRefreshUIDelegate
    {
        @Override
        void handleSuccess(Object callbackObj)
        {
            if ( ! Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_UPGRADE_E1_IGNORED", false) )
            {
                Device device = (Device) callbackObj;
                if ( ! TextUtils.isEmpty(device.getSupportCloudNewFirmwareUrl()))
                {
                    List<String> list = BindDeviceListManager.getCloudBoundDeviceList();
                    boolean res = ( list != null && list.contains(device.getDeviceUid()));
                    if ( res && device.getDBDeviceInfo().getIsCloudServiceActive() )
                    {
                        doUpgrade(device);
                    }
                }
            }
        }
    }

    /**
     * Redraws the renamed channel, passing getChannelId as the payload index with view type 0.
     */
    private class ChannelOSDNameCallback extends OnlyRefreshUIDelegate
    {
        @Override
        void handleSuccess(Object callbackObj)
        {
            Channel channel = (Channel) callbackObj;
            refreshDevice(channel.getDevice(),channel.getChannelId(),0);
        }
    }

    /**
     * Registered for both RF config commands. A Channel reply updates that channel and a Device
     * reply updates the whole device (-1), both with view type 3. Any other object is ignored.
     */
    private class PirCallback extends OnlyRefreshUIDelegate
    {
        @Override
        void handleSuccess(Object callbackObj)
        {
            if ( callbackObj instanceof Channel )
            {
                Channel channel = (Channel) callbackObj;
                Device device = channel.getDevice();
                refreshDevice(device,
                        device.getAvailableChannelListSorted().indexOf(channel),
                        3);
            }
            else if ( callbackObj instanceof Device )
            {
                Device device = (Device) callbackObj;
                refreshDevice(device, -1, 3);
            }
        }
    }

    /**
     * Only Channel payloads are handled; the row part is chosen by channel id with view type 5. A
     * channel without a device is logged and skipped.
     */
    private class BatteryInfoChangeCallback extends BaseStateChangeCallback
    {
        @Override
        public void onStateChange(Object callbackObj)
        {
            if ( callbackObj instanceof Channel )
            {
                Channel channel = (Channel) callbackObj;
                Device device = channel.getDevice();

                if ( device == null)
                {
                    Log.e(getClass().getName(), "(onStateChange) --- device is null");
                    return;
                }

                refreshDevice(device, channel.getChannelId(), 5);
            }
        }
    }

    /**
     * A device rename redraws the device-level part of its row with view type 0.
     */
    private class DeviceNameCallback extends OnlyRefreshUIDelegate
    {
        @Override
        void handleSuccess(Object callbackObj)
        {
            Device device = (Device) callbackObj;
            refreshDevice(device, -1, 0);
        }
    }

    /**
     * An RF state reply redraws the device-level part with view type 4, the type the arm controls
     * are refreshed with.
     */
    private class RfCallback extends OnlyRefreshUIDelegate
    {
        @Override
        void handleSuccess(Object callbackObj)
        {
            Device device = (Device) callbackObj;
            refreshDevice(device, -1, 4);
        }
    }

    /**
     * Shows the network tip when the SDK reports no network type and hides it for any other type.
     */
    private class NetworkObserver implements NetworkChangeReceiver.NetworkObserver
    {
        @Override
        public void onNetworkChanged(BC_NET_TYPE netType)
        {
            if ( netType == BC_NET_TYPE.BCSDK_NET_TYPE_NONE )
            {
                networkTip.setVisibility(View.VISIBLE);
            }
            else
            {
                networkTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The new device is taken to sit right after the rows already shown: with 3 rows it reads
     * device index 3. If nothing is there, the list is rebuilt in full. Otherwise the device gets
     * observers and is converted, then appended, or loaded as the only row if the list was empty.
     * The no-device hint is hidden and the list scrolls to the device.
     */
    private class DeviceAutoAddCallback extends BaseStateChangeCallback
    {
        @Override
        public void onStateChange(Object callbackObj)
        {
            int deviceListSize = mRecyclerAdapter.getItemCount();

            Device addedDevice =
                    GlobalAppManager.getInstance().getDeviceAtIndex(deviceListSize);

            if (addedDevice == null)
            {
                refreshDeviceList();
                return;
            }

            addedDevice.addObserver(mDeviceObserver);
            List<Channel> channels = addedDevice.getChannelListSorted();
            for (Channel channel : channels)
            {
                channel.addObserver(mChannelObserver);
            }

            Viewable viewable = convertDevice(addedDevice);

            if (deviceListSize == 0)
            {
                List<Viewable> list = new ArrayList<>();
                list.add(viewable);
                mRecyclerAdapter.loadData(list);
            }
            else
            {
                mRecyclerAdapter.addItem(viewable);
                mRecyclerView.invalidateItemDecorations();
            }

            if (mNoDeviceHint.getVisibility() == View.VISIBLE)
            {
                mNoDeviceHint.setVisibility(View.INVISIBLE);
            }

            locateDeviceInList(addedDevice.getDeviceId());
        }
    }

    /**
     * Lets other code request the registration tip; showRegisterTip still limits it to once per
     * process.
     */
    private class ShowRegisterCallback extends BaseStateChangeCallback
    {
        @Override
        public void onStateChange(Object callbackObj)
        {
            DeviceListFragment.this.showRegisterTip();
        }
    }

    /**
     * Base for UIHandler replies that only redraw rows: success goes to handleSuccess, while
     * failure and timeout leave the list as it is.
     */
    private abstract class OnlyRefreshUIDelegate implements ICallbackDelegate
    {
        @Override
        public void successCallback(Object callbackObj, int ret)
        {
            handleSuccess(callbackObj);
        }

        @Override
        public void failCallback(Object callbackObj, int ret)
        {
            return;
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret)
        {
            return;
        }

        abstract void handleSuccess(Object callbackObj);
    }

    /**
     * Every mode item except the first gets a left gap of dp_10, so space appears only between
     * items.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration
    {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            if (parent.getChildAdapterPosition(view) > 0)
            {
                outRect.left = (int) (Utility.getResDimention(R.dimen.dp_10));
            }
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState)
            {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    ImageLoader.getInstance().resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    ImageLoader.getInstance().pause();
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
        }
    }
}
