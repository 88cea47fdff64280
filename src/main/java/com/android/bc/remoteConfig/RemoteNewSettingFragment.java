/*
 * Runs the remote settings screen for one camera or recorder. It picks one of three layouts: a
 * single list for cameras, a recorder layout with a channel strip and a pager of per-channel
 * pages, or a reduced list for users without admin rights. Load-view modes cover retry,
 * password-error and uninitialized devices. Rows are Viewable objects tagged with the string
 * constants below; they go to BCRemoteRecyclerAdapter lists or pager beans, and each row event is
 * routed back by tag to a sub-fragment or a presenter call. The presenter drives login and setting
 * changes and answers through the View methods here, while needToReloadData decides whether
 * becoming visible triggers a full login or only a data refresh.
 */
package com.android.bc.remoteConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.HideFirstViewNestedLinearLayout;
import com.android.bc.component.ViewPagerUnderScrollView;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.RemoteBatteryItem;
import com.android.bc.deviceList.bean.RemoteSettingNvrChannelItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.deviceconfig.BatteryInfo.GoBatteryInfoFragment;
import com.android.bc.deviceconfig.BatteryStatisticsFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.info.AppClient;
import com.android.bc.remoteConfig.Contract.RemoteSettingsContract;
import com.android.bc.remoteConfig.OutputSchedule.NewVersionBaseScheduleFragment;
import com.android.bc.remoteConfig.OutputSchedule.PushNewScheduleFragment;
import com.android.bc.remoteConfig.Presenter.RemoteSettingsPresenterImpl;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseAlbumFragment;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's View. It is also the click listener for the load view, both delete
 * buttons, the channel-picker button and the top card, and the delegate through which the channel
 * strip adapter reports taps via onSelectChannelClick.
 */
public class RemoteNewSettingFragment extends BCFragment
        implements RemoteSettingsContract.View, View.OnClickListener, RemoteSettingChannelAdapter.ChannelListDelegate {
    /**
     * Assigned only in setPresenter. initView already reads it inside onCreateView, so
     * setPresenter must have been called by then.
     */
    private RemoteSettingsContract.presenter mPresenter;
    private static final String TAG = "RemoteNewSettingFragment";

    /**
     * Tags for camera rows; item listeners compare the received tag against these to choose the
     * sub-screen or presenter call. The push, share, battery and wifi-reset tags also appear in
     * the shared other-info list built by setRetryLayoutAfterLoaded, which is why that list's
     * listener checks them too.
     */
    private static final String IPC_RECORD_ITEM = "IPC_RECORD_ITEM";
    private static final String IPC_PUSH_ITEM = "IPC_PUSH_ITEM";
    private static final String IPC_PUSH_NOTIFICATION_ITEM = "IPC_PUSH_NOTIFICATION_ITEM";
    private static final String IPC_BATTERY_ITEM = "IPC_BATTERY_ITEM";
    private static final String IPC_AI_ITEM = "IPC_AI_ITEM";
    private static final String IPC_DISPLAY_ITEM = "IPC_DISPLAY_ITEM";
    private static final String IPC_MOTION_ITEM = "IPC_MOTION_ITEM";
    private static final String IPC_PIR_ITEM = "IPC_PIR_ITEM";
    private static final String IPC_SHARE_ITEM = "IPC_SHARE_ITEM";
    private static final String IPC_MORE_ITEM = "IPC_MORE_ITEM";
    private static final String IPC_EMAIL_ITEM = "IPC_EMAIL_ITEM";
    private static final String IPC_SIREN_ITEM = "IPC_SIREN_ITEM";
    private static final String IPC_WIFI_ITEM = "IPC_WIFI_ITEM";
    private static final String IPC_WIFI_RESET_ITEM = "IPC_WIFI_RESET_ITEM";
    private static final String IPC_FLOOD_LIGHT_ITEM = "IPC_FLOOD_LIGHT_ITEM";

    /**
     * Tags for recorder rows. The push, share and advanced rows live in the other-info list, while
     * the display, motion, record, push-notification, email, sound and audio-light rows live on
     * pager pages and are dispatched by getNvrItemListener.
     */
    private static final String NVR_ADVANCED_CONFIG_ITEM = "NVR_ADVANCED_CONFIG_ITEM";
    private static final String NVR_SHARE_ITEM = "NVR_SHARE_ITEM";
    private static final String NVR_PUSH_ITEM = "NVR_PUSH_ITEM";
    private static final String NVR_PUSH_NOTIFICATION_ITEM = "NVR_PUSH_NOTIFICATION_ITEM";
    private static final String NVR_NEW_PUSH_NOTIFICATION_ITEM = "NVR_NEW_PUSH_NOTIFICATION_ITEM";
    private static final String NVR_DISPLAY_ITEM = "NVR_DISPLAY_ITEM";
    private static final String NVR_MOTION_ITEM = "NVR_MOTION_ITEM";
    private static final String NVR_RECORD_ITEM = "NVR_RECORD_ITEM";
    private static final String NVR_PIR_ITEM = "NVR_PIR_ITEM";
    private static final String NVR_EMAIL_ITEM = "NVR_EMAIL_ITEM";
    private static final String NVR_SOUND_ALARM_TOGGLE_ITEM = "NVR_SOUND_ALARM_TOGGLE_ITEM";
    private static final String NVR_SOUND_ALARM_SUB_ITEM = "NVR_SOUND_ALARM_SUB_ITEM";
    private static final String NVR_ENCODE_SOUND_ITEM = "NVR_ENCODE_SOUND_ITEM";
    private static final String NVR_AUDIO_LIGHT_ITEM = "NVR_AUDIO_LIGHT_ITEM";

    /**
     * Tag of the time-lapse row, checked by all three row listeners since the row can appear in
     * the camera list, the other-info list or a page.
     */
    private static final String TIME_LAPSE = "TIME_LAPSE";
    /**
     * Preference key set by goTimeLapseFragment; while it reads false, addTimeLapseItem attaches
     * the red dot drawable to the time-lapse row.
     */
    private static final String RM_TIME_LAPSE_RED_DOT_CLICKED = "TIME_LAPSE_RED_DOT_CLICKED";

    private BCNavigationBar mNavigationBar;

    /**
     * Header card for name, model, image, storage and uid. Each layout method reconfigures it
     * through getBuilder() and apply(); the failure layouts set the uid, and a successful load
     * clears it.
     */
    private RemoteSettingTopCard mTopCard;
    private View mNvrContainer;

    /**
     * Outer container whose nested scrolling only showNvrViews turns on; the camera and non-admin
     * layouts turn it off.
     */
    private HideFirstViewNestedLinearLayout mHideFirstViewLayout;

    private RecyclerView mOtherInfoRecyclerView;
    private RemoteConfigLoadView mCommonLoadView;
    private RecyclerView mNvrChannelListRecyclerView;
    /**
     * Horizontal channel strip adapter, created once by setChannelListRecyclerViewAdapter and only
     * when the recorder has more than one channel.
     */
    private RemoteSettingChannelAdapter mNvrChannelListRecyclerViewAdapter;
    private ViewPagerUnderScrollView mNvrViewPager;
    /**
     * Built lazily with one page per channel that still has video. Page positions therefore skip
     * video-lost channels, and both page-selection paths convert between page position and list
     * position.
     */
    private RemoteSettingNvrViewPagerAdapter mRemoteSettingNvrViewPagerAdapter;
    private View mNvrDeleteButton;
    private TextView mNvrDeleteButtonTv;
    private View mNvrSelectedChannelButton;
    /**
     * Most recent channel-picker dialog; a cell tap dismisses it if it is still showing before
     * moving the pager.
     */
    private RemoteSettingChannelSelectDialog mSelectChannelDialog;

    /**
     * Wifi row from whichever list was built last: the camera list or the retry list. It is kept
     * so getWifiInfoSuccess can update its text and icon in place.
     */
    private RemoteSubItem mWifiItem;
    /**
     * Recorder push toggle in the other-info list. It stays null until a layout creates one, and
     * refreshUiAfterSetPush checks for that before using it.
     */
    private ToggleItem mNvrPushToggleItem;
    private BCRemoteRecyclerAdapter mNvrOtherRecyclerAdapter;

    private RecyclerView mIpcRecyclerView;
    private BCRemoteRecyclerAdapter mIpcRecyclerViewAdapter;
    private View mIpcDeleteButton;
    private TextView mIpcDeleteButtonTv;
    /**
     * Camera push toggle. Depending on which layout built it, it lives either in the camera list
     * or in the other-info list.
     */
    private ToggleItem mIpcPushToggleItem;

    /**
     * Toggles on the current recorder page. getNvrItemListener marks each as processing, and its
     * matching refresh callback clears the flag and reverts the value on failure.
     */
    private ToggleItem nvrEncodeSoundToggleItem;
    private ToggleItem nvrMdPushNotificationToggleItem;
    private ToggleItem nvrSoundAlarmToggleItem;
    /**
     * Pending page-selection work. It is replaced on every page change and removed when the
     * fragment hides, goes back or finishes, so a stale channel load cannot start afterwards.
     */
    private Runnable mStartDelayLoadInfoRunnable;
    /**
     * Update indicator on the header; UpdateNeedUpdateStatus shows it and a tap on the top card
     * clears it.
     */
    private View mRedDot;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, creates the presenter, then finds views and attaches listeners.
        // initView already needs the presenter, so the presenter must exist before initView runs.
        View view = inflater.inflate(R.layout.remote_new_settings_fragment, container, false);
        // The new object is not stored here. mPresenter is filled only through setPresenter, and
        // initView reads it on the next line, so this constructor has to call back into
        // setPresenter with itself.
        new RemoteSettingsPresenterImpl(this);
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The delete button labels embed the device type string. refreshUIAfterLoaded and
        // setRetryLayoutAfterLoaded set them again with the same format.
        mIpcDeleteButtonTv.setText(String.format(Utility.getResString(R.string.remote_config_page_delete_notipc_button), mPresenter.getDeviceTypeString()));
        mNvrDeleteButtonTv.setText(String.format(Utility.getResString(R.string.remote_config_page_delete_notipc_button), mPresenter.getDeviceTypeString()));
    }

    private void initView(View view) {
        // 顶部信息 View
        mTopCard = (RemoteSettingTopCard) view.findViewById(R.id.remote_setting_top_card);
        mNavigationBar = (BCNavigationBar) view.findViewById(R.id.remote_settings_navigationbar);
        mNvrContainer = view.findViewById(R.id.nvr_layout_container);
        mHideFirstViewLayout = (HideFirstViewNestedLinearLayout) view.findViewById(R.id.remote_setting_hide_first_view_layout);
        mOtherInfoRecyclerView = view.findViewById(R.id.nvr_other_recycler_view);
        mCommonLoadView = view.findViewById(R.id.nvr_first_loading_view);
        mNvrChannelListRecyclerView = view.findViewById(R.id.remote_setting_channel_list_recycler_view);
        mNvrViewPager = view.findViewById(R.id.remote_setting_view_pager);
        mNvrDeleteButton = view.findViewById(R.id.remote_config_delete_device_button);
        mNvrDeleteButtonTv = view.findViewById(R.id.remote_config_delete_device_button_tv);
        mNvrSelectedChannelButton = view.findViewById(R.id.nvr_selected_channel_button);

        mIpcRecyclerView = (RecyclerView) view.findViewById(R.id.remote_setting_ipc_recycler_view);
        mIpcDeleteButton = view.findViewById(R.id.remote_config_ipc_delete_device_button);
        mIpcDeleteButtonTv = view.findViewById(R.id.remote_config_ipc_delete_device_button_tv);
        mRedDot = view.findViewById(R.id.v_red_color_dot);

        mNavigationBar.setTitle(R.string.remote_config_page_title);
        mNavigationBar.hideSaveButton();

        // init recycler views
        mNvrOtherRecyclerAdapter = new BCRemoteRecyclerAdapter(new ArrayList<Viewable>());

        mOtherInfoRecyclerView.setNestedScrollingEnabled(false);
        mOtherInfoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        mOtherInfoRecyclerView.setAdapter(mNvrOtherRecyclerAdapter);

        mIpcRecyclerViewAdapter = new BCRemoteRecyclerAdapter(new ArrayList<Viewable>());
        mIpcRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        mIpcRecyclerView.setAdapter(mIpcRecyclerViewAdapter);
        mIpcRecyclerView.setNestedScrollingEnabled(false);

        // Without a device the screen leaves at once through onBackPressed, and the top card is
        // not configured.
        if (null == mPresenter.getDevice()) {
            onBackPressed();
        } else {
            mTopCard.setContext(getActivity());
            // The model line stays empty when the presenter returns an empty or null model.
            // Otherwise the model is formatted into the model label resource.
            mTopCard.getBuilder()
                    .setDeviceName(mPresenter.getDeviceName())
                    .setDeviceType(TextUtils.isEmpty(mPresenter.getDeviceModel()) ? "" :
                            String.format(Utility.getResString(R.string.remote_config_page_model_item), mPresenter.getDeviceModel()))
                    .setImageUrl(mPresenter.getDeviceImageUrl())
                    .setIsIpc(mPresenter.getIsIpc())
                    .apply();
        }
    }

    private void initListener() {
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The load view also acts as a button whose action depends on its current mode; onClick
        // chooses by mode.
        mCommonLoadView.setOnClickListener(this);
        mNvrDeleteButton.setOnClickListener(this);
        mNvrSelectedChannelButton.setOnClickListener(this);
        mIpcDeleteButton.setOnClickListener(this);
        mTopCard.setOnClickListener(this);

        // Listener of the shared other-info list. Besides recorder rows it handles camera tags,
        // because the retry and non-admin layouts put camera push, share, battery and wifi-reset
        // rows into this same list.
        mNvrOtherRecyclerAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                if (NVR_PUSH_ITEM.equals(tag)) {
                    if (switchValue) {
                        reportEvent("remoteLocalPushEnable");
                    } else {
                        reportEvent("remoteLocalPushDisable");
                    }
                    // The row is marked processing before the presenter call.
                    // refreshUiAfterSetPush clears the flag and, on failure, puts the toggle back
                    // with a toast.
                    setToggleProcessing(mNvrPushToggleItem, mNvrOtherRecyclerAdapter, mOtherInfoRecyclerView, true);
                    mPresenter.setPushData(switchValue);
                } else if (IPC_PUSH_ITEM.equals(tag)) {
                    if (switchValue) {
                        reportEvent("remoteLocalPushEnable");
                    } else {
                        reportEvent("remoteLocalPushDisable");
                    }
                    setToggleProcessing(mIpcPushToggleItem, mIpcRecyclerViewAdapter, mIpcRecyclerView, true);
                    mPresenter.setPushData(switchValue);
                } else if (IPC_WIFI_ITEM.equals(tag)) {
                    goWifiFragment();
                } else if (IPC_WIFI_RESET_ITEM.equals(tag)) {
                    goWifiResetFragment();
                } else if (IPC_BATTERY_ITEM.equals(tag)) {
                    onClickBatteryItem();
                } else if (NVR_SHARE_ITEM.equals(tag) || IPC_SHARE_ITEM.equals(tag)) {
                    reportEvent("remoteDeviceShare");
                    goShareFragment();
                } else if (NVR_ADVANCED_CONFIG_ITEM.equals(tag)) {
                    reportEvent("remoteMoreSetting");
                    goAdvanceSettingFragment();
                } else if (TIME_LAPSE.equals(tag)) {
                    goTimeLapseFragment();
                }
            }
        });

        // Only page selection matters here; scroll progress and scroll state are ignored.
        mNvrViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Removing the previous runnable before posting a new one means quick swipes leave
                // only the last page's work queued. A delay of 0 still defers the load until after
                // the current message has finished.
                mNvrViewPager.removeCallbacks(mStartDelayLoadInfoRunnable);
                mStartDelayLoadInfoRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Pager pages exist only for channels that have video, so the position
                        // counts those channels alone.
                        int pageIndex = 0;
                        // Example: for channels A, B (video lost), C, the pages are A at 0 and C
                        // at 1, so position 1 selects C. If no channel matches the position,
                        // nothing is selected.
                        for (Channel channel : mPresenter.getChannelList()) {
                            if (!channel.getIsVideoLostFromSDK()) {
                                if (pageIndex == position) {
                                    onSelectChannel(channel);
                                    return;
                                }
                                pageIndex++;
                            }
                        }
                    }
                };
                mNvrViewPager.postDelayed(mStartDelayLoadInfoRunnable, 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Listener for the admin camera list that refreshUIAfterLoaded builds; every camera row
        // tag is handled here.
        mIpcRecyclerViewAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                if (IPC_BATTERY_ITEM.equals(tag)) {
                    onClickBatteryItem();
                } else if (IPC_WIFI_ITEM.equals(tag)) {
                    goWifiFragment();
                } else if (IPC_WIFI_RESET_ITEM.equals(tag)) {
                    goWifiResetFragment();
                } else if (IPC_DISPLAY_ITEM.equals(tag)) {
                    reportEvent("remoteDisplay");
                    RemoteDisplayFragment fragment = RemoteDisplayFragment.newInstance();
                    goToSubFragment(fragment);
                } else if (IPC_MOTION_ITEM.equals(tag)) {
                    // Motion uses the two-argument reportEvent form with the same category string
                    // as the battery and delete events.
                    reportEvent("RemoteConfig    ", "remoteMotion");
                    goToSubFragment(new MotionHomeFragment());
                } else if (IPC_RECORD_ITEM.equals(tag)) {
                    reportEvent("remoteRecord");
                    goToSubFragment(new RecordHomeFragment());
                } else if (IPC_PUSH_ITEM.equals(tag)) {  // push 总开关
                    if (switchValue) {
                        reportEvent("remoteLocalPushEnable");
                    } else {
                        reportEvent("remoteLocalPushDisable");
                    }
                    // Like the recorder push toggle, the row spins until refreshUiAfterSetPush
                    // reports the result.
                    setToggleProcessing(mIpcPushToggleItem, mIpcRecyclerViewAdapter, mIpcRecyclerView, true);
                    mPresenter.setPushData(switchValue);

                } else if (IPC_PUSH_NOTIFICATION_ITEM.equals(tag)) {
                    reportEvent("remotePush");
                    // When the presenter reports the newer push-task version, the generic schedule
                    // fragment opens with the push-schedule title and 0 as its second argument.
                    // Otherwise the older push schedule fragment opens.
                    if (mPresenter.isNewPushTaskVersion()) {
                        goToSubFragment(NewVersionBaseScheduleFragment.
                                newInstance(Utility.getResString(R.string.remote_config_page_ipc_push_schedule_label),
                                        0));
                    } else {
                        goToSubFragment(new PushNewScheduleFragment());
                    }
                } else if (IPC_EMAIL_ITEM.equals(tag)) {
                    reportEvent("remoteEmail");
                    RemoteEmailFragment remoteEmailFragment = new RemoteEmailFragment();
                    goToSubFragment(remoteEmailFragment);
                } else if (IPC_AI_ITEM.equals(tag)) {
                    RemoteAiDetectTypeSettingFragment aiDetectTypeSettingFragment = new RemoteAiDetectTypeSettingFragment();
                    goToSubFragment(aiDetectTypeSettingFragment);
                } else if (IPC_SIREN_ITEM.equals(tag)) {
                    reportEvent("remoteSound");
                    AudioAlarmSettingFragment audioAlarmSettingFragment = new AudioAlarmSettingFragment();
                    goToSubFragment(audioAlarmSettingFragment);
                } else if (IPC_SHARE_ITEM.equals(tag)) {
                    reportEvent("remoteDeviceShare");
                    goShareFragment();
                } else if (IPC_MORE_ITEM.equals(tag)) {
                    reportEvent("remoteMoreSetting");
                    goAdvanceSettingFragment();
                } else if (IPC_FLOOD_LIGHT_ITEM.equals(tag)) {
                    goToSubFragment(new RemoteFloodlightSettingFragment());
                } else if (IPC_PIR_ITEM.equals(tag)) {
                    goToSubFragment(new RFFragment());
                } else if (TIME_LAPSE.equals(tag)) {
                    goTimeLapseFragment();
                }
            }
        });
    }

    /**
     * Asks for a full reload on return and stores the red-dot preference, so the next list rebuild
     * drops the dot. Admins open the guide fragment; other users open only the album.
     */
    private void goTimeLapseFragment() {
        needToReloadData = true;
        Utility.setShareFileData(getContext(), RM_TIME_LAPSE_RED_DOT_CLICKED, true);
        goToSubFragment(mPresenter.getDevice().getHasAdminPermission() ? new TimeLapseGuideFragment() : new TimeLapseAlbumFragment());
    }

    /**
     * Opens the reset flow with IS_RESET_MODE set to true. It also sets needToReloadData so a full
     * login runs when this screen is shown again.
     */
    private void goWifiResetFragment() {
        reportEvent("clickResetNetwork");
        needToReloadData = true;
        Bundle bundleWifi = new Bundle();
        bundleWifi.putBoolean("IS_RESET_MODE", true);
        goToSubFragment(ResetDeviceFragment.newInstance(bundleWifi));
    }

    private void goWifiFragment() {
        reportEvent("remoteWifi");
        goToSubFragment(new NetworkStatsFragment());
    }

    private void goAdvanceSettingFragment() {
        goToSubFragment(new AdvancedSettingFragment());
    }


    /**
     * ShareFragment receives the device uid under UID_TO_SHARE and a title formatted from the
     * device type string under FRAGMENT_TITLE.
     */
    private void goShareFragment() {
        String title =
                String.format(Utility.getResString(R.string.remote_config_page_non_ipc_share_label),
                        mPresenter.getDeviceTypeString());
        ShareFragment shareFragment = new ShareFragment();
        Bundle shareBundle = new Bundle();
        shareBundle.putString("UID_TO_SHARE", mPresenter.getDevice().getDeviceUid());
        shareBundle.putString("FRAGMENT_TITLE", title);
        shareFragment.setArguments(shareBundle);
        goToSubFragment(shareFragment);
    }

    @Override
    public void onClick(View v) {
        // Load-view taps depend on its mode. Password-error opens re-login, retry runs loadData
        // again, and uninitialized starts InitDeviceActivity with the device under DEVICE_OBJ.
        // Re-login and initialization set needToReloadData so a full login runs once the user
        // comes back; any other mode ignores the tap.
        if (mCommonLoadView == v) {
            if (mCommonLoadView.isPasswordErrorMode()) {
                needToReloadData = true;
                ReLoginFragment reLoginFragment = new ReLoginFragment();
                goToSubFragment(reLoginFragment);
            } else if (mCommonLoadView.isRetryMode()) {
                loadData();
            } else if (mCommonLoadView.isUninitializedMode()) {
                needToReloadData = true;
                Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
                intent.putExtra("DEVICE_OBJ", mPresenter.getDevice());
                startActivity(intent);
            }
        } else if (mNvrDeleteButton == v || mIpcDeleteButton == v) {
            onDeleteDevice();
        } else if (mNvrSelectedChannelButton == v) {
            showSelectedChannelDialog();
        } else if (mTopCard == v) {
            // updateRedDotClicked is static and is keyed on the current global device. The dot is
            // set to INVISIBLE here, while UpdateNeedUpdateStatus uses GONE when hiding it.
            if (mRedDot.getVisibility() == View.VISIBLE) {
                RemoteSettingsPresenterImpl.updateRedDotClicked(GlobalAppManager.getInstance().getCurrentGlDevice(), true);
                mRedDot.setVisibility(View.INVISIBLE);
            }
            goToDeviceInfoFragment();
        }
    }

    private void goToDeviceInfoFragment() {
        reportEvent("remoteDeviceInfo");
        goToSubFragment(new RmDeviceInfoFragment());
    }

    private void onClickBatteryItem() {
        // Go and Go-PT song P2P types open the Go battery screen. Every other device type uses the
        // battery statistics screen.
        if ((mPresenter.getDevice().getSongP2PType()
                == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO) ||
                (mPresenter.getDevice().getSongP2PType()
                        == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT)) {
            reportEvent("RemoteConfig    ", "remoteBatteryInfo");
            goToSubFragment(new GoBatteryInfoFragment());
        } else {
            // When getIsAlawysSafeClient returns true, tapping the battery row on a non-Go device
            // does nothing at all.
            if (!AppClient.getIsAlawysSafeClient()) {
                BatteryStatisticsFragment batteryStatisticsFragment = new BatteryStatisticsFragment();
                Bundle bundle = new Bundle();

                // Chargeable cameras pass plug type, percentage and charging state in the bundle;
                // other cameras pass only the low-power-not-charging flag. Either way the values
                // come from the presenter's editing channel.
                boolean isChargeableCamera = mPresenter.getEditingChannel().getIsChargeableCamera();
                bundle.putBoolean("CHARGEABLE", isChargeableCamera);
                if (isChargeableCamera) {
                    bundle.putInt("PLUGIN_TYPE",
                            mPresenter.getEditingChannel().getBatteryPluginType());
                    bundle.putInt("PERCENTAGE",
                                mPresenter.getEditingChannel().getBatteryPercent());
                    bundle.putBoolean("IS_CHARGING",
                            mPresenter.getEditingChannel().mIsCharging);
                } else {
                    bundle.putBoolean("LOW_POWER",
                            mPresenter.getEditingChannel().isLowPowerNotCharging());
                }

                batteryStatisticsFragment.setArguments(bundle);
                reportEvent("RemoteConfig    ", "remoteBatteryInfo");
                goToSubFragment(batteryStatisticsFragment);
            }

        }
    }

    /**
     * Builds one grid cell per channel, in list order, three per row. Video-lost channels get
     * state code 2, the editing channel gets 1 and the rest get 0. The index passed is the
     * channel's position in the full list, which counts video-lost channels too. Nothing happens
     * when the fragment has no context.
     */
    private void showSelectedChannelDialog() {
        if (null != getContext()) {
            ArrayList<Viewable> viewableArrayList = new ArrayList<>();
            for (final Channel channel : mPresenter.getChannelList()) {
                int channel_state;
                if (channel.getIsVideoLostFromSDK()) {
                    channel_state = 2;
                } else {
                    channel_state = channel.equals(mPresenter.getEditingChannel()) ? 1 : 0;
                }
                viewableArrayList.add(new RemoteSettingNvrChannelItem(channel.getChannelName(),
                        channel_state, mPresenter.getChannelList().indexOf(channel),
                        new RemoteSettingNvrChannelItem.ItemEventListener() {
                            @Override
                            public void onItemClick() {
                                // The dialog may already be closed; it is dismissed only while
                                // still showing, and then the pager moves to the chosen channel.
                                if (mSelectChannelDialog != null && mSelectChannelDialog.isShowing()) {
                                    mSelectChannelDialog.dismiss();
                                }
                                onSelectChannelClick(channel);
                            }
                        }));
            }

            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3,
                    LinearLayoutManager.VERTICAL, false);
            gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            RemoteSettingChannelSelectDialog.Builder builder =
                    new RemoteSettingChannelSelectDialog.Builder(getContext());
            mSelectChannelDialog = builder.setTitle(Utility.getResString(R.string.remote_config_page_delete_notipc_select_channel_title))
                    .setRecyclerViewLayoutManager(gridLayoutManager)
                    .setRecyclerViewAdapter(viewableArrayList)
                    .create();
            mSelectChannelDialog.show();
        }
    }

    /**
     * Shows the delete confirmation only when a current global device exists. The message warns
     * about cloud and smart-home services that deletion would stop.
     */
    private void onDeleteDevice() {
        boolean isAccountBound, isCloudBound, isSmartHomeOpen;

        Device currentGlDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (null != currentGlDevice) {
            List<String> mAccountBindDeviceList = BindDeviceListManager.getCloudBoundDeviceList();
            // A device counts as bound only when its uid is in the cloud-bound list; a null list
            // means not bound.
            isAccountBound = (null != mAccountBindDeviceList)
                    && mAccountBindDeviceList.contains(currentGlDevice.getDeviceUid());

            // Smart-home and cloud are considered only for bound devices. For example, a bound
            // device with smart home open and cloud inactive gets the smart-home-only message. An
            // unbound device keeps id 0, so no message is set and only the title shows.
            isSmartHomeOpen = isAccountBound && currentGlDevice.getIsSmartHomeOpen();
            isCloudBound = isAccountBound && currentGlDevice.getDBDeviceInfo().getIsCloudServiceActive();
            int id = 0;
            if (isSmartHomeOpen && isCloudBound) {
                id = R.string.delete_device_stop_cloud_and_smarthome;
            } else if (isSmartHomeOpen) {
                id = R.string.delete_device_stop_smarthome;
            } else if (isCloudBound) {
                id = R.string.delete_device_stop_cloud;
            }
            BCDialogBuilder builder = new BCDialogBuilder(getContext(), true, Color.RED);
            if (0 != id) {
                builder.setMessage(id);
            }
            final AlertDialog mDeleteDialog = builder.setTitle(R.string.devices_page_delete_dialog_message)
                    .setPositiveButton(R.string.common_view_delete_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    reportEvent("remoteDelete");
                                    reportEvent("RemoteConfig    ", "remoteDelete");
                                    // The progress spinner runs until the presenter answers.
                                    // showDeleteDeviceFailedUi stops it on failure, and
                                    // backLastFragment leaves the screen otherwise.
                                    mNavigationBar.showProgress();
                                    mPresenter.deleteDevice();
                                }
                            })
                    .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();

            mDeleteDialog.show();
        }
    }

    /**
     * Starts true, so the first showing performs a login. Re-login, device initialization, wifi
     * reset and time lapse set it to true again before leaving.
     */
    private boolean needToReloadData = true;

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // On the first showing, or on returning from one of those screens, loadData runs a full
        // login and the flag is cleared. Otherwise, when the load view is in mode 4, the presenter
        // only refetches data and refreshes the UI without logging in again.
        if (needToReloadData) {
            loadData();
            needToReloadData = false;
        } else {
            if (4 == mCommonLoadView.getMode()) {
                mPresenter.getDataAndRefreshUi();
            }
        }
    }


    /**
     * Shows the loading state, then logs in with false; channel changes use login(true) instead.
     * The presenter answers through refreshUIAfterLoaded or one of the failure layout methods.
     */
    private void loadData() {
        showLoadingUi();
        mPresenter.login(false);
    }

    private void showLoadingUi() {
        // The recorder container is hidden while loading. showNvrViews makes it visible again
        // after a successful recorder load.
        mCommonLoadView.setMode(RemoteConfigLoadView.LOADING_MODE);
        mNvrContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onFragmentInVisible() {
        // Leaving while the load view is in mode 0 switches it to the login-failed retry layout.
        // Presenter callbacks and pending page work are then dropped, so no result arrives while
        // the fragment is hidden.
        if (mCommonLoadView.getMode() == 0) {
            setRetryLayoutAfterLoaded(false);
        }
        mPresenter.removeAllCallBack();
        mNvrViewPager.removeCallbacks(mStartDelayLoadInfoRunnable);
        super.onFragmentInVisible();
    }

    private boolean mBackFinish = false;

    @Override
    public boolean onBackPressed() {
        // Callbacks are removed first, so presenter results and a pending page load cannot reach
        // the fragment after it leaves. With setBackFinish(true) the whole activity finishes;
        // otherwise the fragment stack pops. It always returns true, so the press is consumed.
        mPresenter.removeAllCallBack();
        if (mNvrViewPager != null) {
            mNvrViewPager.removeCallbacks(mStartDelayLoadInfoRunnable);
        }
        if (mBackFinish
                && null != getActivity()) {
            getActivity().finish();
        } else {
            backToLastFragment();
        }
        return true;
    }

    /**
     * Called from outside when this screen is the entry point, so that back closes the activity
     * instead of popping a fragment.
     */
    public void setBackFinish(boolean backFinish) {
        mBackFinish = backFinish;
    }

    private void stopLoading() {
        mCommonLoadView.stopLoading();
    }

    /**
     * Posts to the RecyclerView's queue, so the flag change and full adapter refresh run on the UI
     * thread after the current work. List listeners use it with true and refreshUiAfterSetPush
     * uses it with false.
     */
    private void setToggleProcessing(final ToggleItem item, final BCRemoteRecyclerAdapter adapter, RecyclerView recyclerView, final boolean isProcessing) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                item.setProcessing(isProcessing);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Installs the channel strip only once and only for more than one channel; otherwise nothing
     * changes. The adapter gets the full channel list, this fragment as delegate, the starting
     * selection and its own spacing decoration.
     */
    private void setChannelListRecyclerViewAdapter(int selected_channel_index) {
        if (null == mNvrChannelListRecyclerView.getAdapter()
                && mPresenter.getChannelList().size() > 1) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            mNvrChannelListRecyclerView.setLayoutManager(linearLayoutManager);
            mNvrChannelListRecyclerViewAdapter = new RemoteSettingChannelAdapter(mPresenter.getChannelList(), this, selected_channel_index, getContext());
            mNvrChannelListRecyclerView.setAdapter(mNvrChannelListRecyclerViewAdapter);
            mNvrChannelListRecyclerView.addItemDecoration(mNvrChannelListRecyclerViewAdapter.mSpaceItemDecoration);
        }
    }

    @Override
    public void setPresenter(RemoteSettingsContract.presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Contract callbacks that this layout leaves empty; its rows are built in refreshUIAfterLoaded
     * and setRetryLayoutAfterLoaded instead.
     */
    @Override
    public void becomeToBatteryLayout(Channel mSelGlobalChannel, Device mSelGlobalDevice) {
        // do nothing
    }


    @Override
    public void becomeToNotBatteryLayout() {
        // do nothing
    }


    @Override
    public void refreshAfterLoaded(boolean isSoundOpen, boolean infraredLightOpenState, boolean indicatorLightState, boolean isPushOn, boolean isSetSchedule,
                                   long capacity, long freeSpace) {
        // do nothing
    }


    /**
     * Builds the fallback list used after a failed login (false) or during a channel reload
     * (true). It always shows the other-info list and hides the camera list, so camera rows built
     * here go into mNvrOtherRecyclerAdapter. Only the false case puts the load view in
     * login-failed mode and shows the camera delete button. It returns early when detached or
     * without a device.
     */
    @Override
    public void setRetryLayoutAfterLoaded(boolean isSelectedChannelAction) {
        if (isDetached() || null == mPresenter.getDevice()) {
            return;
        }

        mOtherInfoRecyclerView.setVisibility(View.VISIBLE);
        mIpcRecyclerView.setVisibility(View.GONE);

        if (!isSelectedChannelAction) {
            mCommonLoadView.setMode(RemoteConfigLoadView.LOGIN_FAILED_MODE);
            mIpcDeleteButton.setVisibility(View.VISIBLE);
        }
        mIpcDeleteButtonTv.setText(String.format(Utility.getResString(R.string.remote_config_page_delete_notipc_button), mPresenter.getDeviceTypeString()));
        mNvrDeleteButtonTv.setText(String.format(Utility.getResString(R.string.remote_config_page_delete_notipc_button), mPresenter.getDeviceTypeString()));
        // The header shows the uid while the layout is a fallback; refreshUIAfterLoaded clears it
        // with an empty uid once a load succeeds.
        mTopCard.getBuilder().setUid(mPresenter.getDevice().getDeviceUid())
                .apply();

        ArrayList<Viewable> retryList = new ArrayList<>();

        // Without admin rights the list holds only the push toggle and, when allowed, the share
        // row. The tip text depends on whether the device runs on battery.
        if (!mPresenter.getDevice().getHasAdminPermission()) {
            adaptBottomLine(retryList);
            String explainString;
            if (mPresenter.isBatteryDevice()) {
                explainString = Utility.getResString(R.string.remote_config_page_battery_push_usage_tip);
            } else {
                explainString = Utility.getResString(R.string.remote_config_page_nonbattery_push_usage_tip);
            }
            mIpcPushToggleItem = new ToggleItem(IPC_PUSH_ITEM, Utility.getResString(R.string.remote_config_page_ipc_push_label),
                    mPresenter.getDevice().getIsPushOn(), true, explainString);
            adaptBottomLine(retryList);
            retryList.add(mIpcPushToggleItem);
            if (mPresenter.getIsShowShare()) {
                adaptBottomLine(retryList);
                retryList.add(new RemoteSubItem(true, IPC_SHARE_ITEM,
                        String.format(Utility.getResString(R.string.remote_config_page_non_ipc_share_label),
                                mPresenter.getDeviceTypeString()), ""));
            }
            adaptBottomLine(retryList);
            mNvrOtherRecyclerAdapter.setData(retryList);
            mNvrOtherRecyclerAdapter.notifyDataSetChanged();
        } else { // 有管理权限
            // ipc 和 nvr 的布局
            if (mPresenter.getIsIpc()) { // ipc 的布局
                // The battery row needs both a battery device and ability data. It is given null
                // device and channel here, unlike the loaded layout, which passes both.
                if (mPresenter.getDevice().isBatteryDevice() &&
                        mPresenter.getDevice().isHasAbilityData()) {
                    adaptBottomLine(retryList);
                    retryList.add(new RemoteBatteryItem(true,
                            IPC_BATTERY_ITEM,
                            Utility.getResString(R.string.remote_config_page_system_section_battery_item_label),
                            null, null));
                }

                // 如果是 ipc 设备，显示wifi信息
                if (mPresenter.getDevice().getIsSupportWifi() &&
                        mPresenter.getDevice().isSupportQRCode() // 支持QRCode扫码配置连接wifi
                        && (!mPresenter.getDevice().getDBDeviceInfo().getIsSupportWire()
                        || mPresenter.getDevice().getDBDeviceInfo().getWifiSignal() != 100)) {
                    adaptBottomLine(retryList);
                    retryList.add(mWifiItem = new RemoteSubItem(true,
                            IPC_WIFI_RESET_ITEM,
                            Utility.getResString(R.string.remote_config_page_wifi_item_label),
                            Utility.getResString(R.string.remote_config_page_wifi_item_reset)));
                }

                adaptBottomLine(retryList);
                String explainString;
                if (mPresenter.isBatteryDevice()) {
                    explainString = Utility.getResString(R.string.remote_config_page_battery_push_usage_tip);
                } else {
                    explainString = Utility.getResString(R.string.remote_config_page_nonbattery_push_usage_tip);
                }
                mIpcPushToggleItem = new ToggleItem(IPC_PUSH_ITEM,
                        Utility.getResString(R.string.remote_config_page_ipc_push_label),
                       mPresenter.getDevice().getIsPushOn(),
                        true, explainString);
                adaptBottomLine(retryList);
                retryList.add(mIpcPushToggleItem);

                if (mPresenter.getIsShowShare()) {
                    adaptBottomLine(retryList);
                    retryList.add(new RemoteSubItem(true, IPC_SHARE_ITEM,
                            String.format(Utility.getResString(R.string.remote_config_page_non_ipc_share_label),
                                    mPresenter.getDeviceTypeString()), ""));
                }

            } else {  // nvr 布局
                // Recorder fallback list: push toggle first, then share. A channel reload adds the
                // advanced row and the pager.
                mNvrPushToggleItem = new ToggleItem(NVR_PUSH_ITEM,
                        Utility.getResString(R.string.remote_config_page_non_ipc_push_label),
                               mPresenter.getDevice().getIsPushOn(),
                        true, Utility.getResString(R.string.remote_config_page_basic_info_notipc_channel_push_tip));
                retryList.add(mNvrPushToggleItem);

                if (mPresenter.getIsShowShare()) {
                    adaptBottomLine(retryList);
                    retryList.add(new RemoteSubItem(true, NVR_SHARE_ITEM,
                            String.format(Utility.getResString(R.string.remote_config_page_non_ipc_share_label),
                                    mPresenter.getDeviceTypeString()), ""));
                }
                // Only a channel reload adds the advanced row and makes sure the pager exists. The
                // current page is then notified with mode 1; onSelectChannel uses 0, and a
                // successful load uses 2 together with the row list.
                if (isSelectedChannelAction) {
                    adaptBottomLine(retryList);
                    retryList.add(new RemoteSubItem(true, NVR_ADVANCED_CONFIG_ITEM,
                            Utility.getResString(R.string.remote_config_page_advanced_label),
                            Utility.getResString(R.string.remote_config_page_basic_info_notipc_advanced_describe)));

                    if (mRemoteSettingNvrViewPagerAdapter == null) {
                        mRemoteSettingNvrViewPagerAdapter = new RemoteSettingNvrViewPagerAdapter(mPresenter.getDeviceTypeString());
                        ArrayList<RemoteSettingNvrPagerBean> pagerBeans = new ArrayList<>();
                        for (Channel channel : mPresenter.getChannelList()) {
                            if (!channel.getIsVideoLostFromSDK()) {
                                RemoteSettingNvrPagerBean bean = new RemoteSettingNvrPagerBean();
                                bean.setEventListener(getNvrItemListener());
                                bean.setRetryButtonListener(getNvrRetryButtonListener());
                                pagerBeans.add(bean);
                            }
                        }
                        mRemoteSettingNvrViewPagerAdapter.setData(pagerBeans);
                        mNvrViewPager.setAdapter(mRemoteSettingNvrViewPagerAdapter);
                    }
                    mRemoteSettingNvrViewPagerAdapter.notifyItemByIndex(mNvrViewPager.getCurrentItem(), 1);
                }
            }
            mNvrOtherRecyclerAdapter.setData(retryList);
            mNvrOtherRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Non-admin rows are disabled and carry the gallery title; admins get the time-lapse name.
     * Until goTimeLapseFragment stores the preference, the red circle drawable is attached;
     * otherwise -1 is passed as the drawable.
     */
    private void addTimeLapseItem(ArrayList<Viewable> list, boolean notAdmin) {
        // red dot
        boolean showReddot = !Utility.getShareFileData(getContext(), RM_TIME_LAPSE_RED_DOT_CLICKED, false);
        boolean isEnabled = true;
        if (notAdmin) {  //Device do not have admin permission
            isEnabled = false;
        }
        list.add(new RemoteSubItem(isEnabled,
                TIME_LAPSE, notAdmin ? Utility.getResString(R.string.timelapse_gallery_title) : Utility.getResString(R.string.timelapse_name), "", showReddot ?
                R.drawable.red_circle_small : -1));

    }

    @Override
    public void setUninitializedLayoutAfterLoaded() {
        // Puts the load view in uninitialized mode, so a tap on it starts InitDeviceActivity (see
        // onClick), and shows the uid on the header.
        if (!isDetached()) {
            mCommonLoadView.setMode(RemoteConfigLoadView.UNINITIALIZED_MODE);
            mTopCard.getBuilder().setUid(mPresenter.getDevice().getDeviceUid())
                    .apply();
        }
    }

    @Override
    public void setPasswordErrorLayoutAfterLoaded() {
        // Puts the load view in password-error mode, so a tap opens ReLoginFragment with a reload
        // on return, and shows the uid on the header.
        if (!isDetached()) {
            mCommonLoadView.setMode(RemoteConfigLoadView.PASSWORD_ERROR_MODE);
            mTopCard.getBuilder().setUid(mPresenter.getDevice().getDeviceUid())
                    .apply();
        }
    }

    @Override
    public void refreshUiOnSetSoundEncodeFinish(final boolean isSuccess) {
        // Runs on the UI handler. On failure setIsToggled receives isSuccess, which is false
        // there, so the encode-sound toggle is forced off and a failure toast shows. The current
        // page is redrawn in both cases.
        if (!isDetached()) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    nvrEncodeSoundToggleItem.setProcessing(false);
                    if (!isSuccess) {
                        nvrEncodeSoundToggleItem.setIsToggled(isSuccess);
                        BCToast.showToast(getContext(), R.string.common_operate_failed);
                    }
                    mRemoteSettingNvrViewPagerAdapter.notifyItemByIndex(mNvrViewPager.getCurrentItem());
                }
            });
        }
    }

    @Override
    public void refreshUiOnSetLedFinish(int cmdIndex, boolean isSuccess) {
        // do nothing
    }


    @Override
    public void setViewsVisibility(boolean isShowShare, boolean isSupportDisplay, boolean isSupportMdSetting,
                                  boolean isSupportPushSettings, boolean isSupportWifi, boolean isSupportPir, boolean isSupportRecord,
                                  boolean isSupportAlarmSound, boolean isSupportEmail, boolean isSupportSchedule,
                                  boolean isSupportEncodeSound, boolean isSupportLedLight, boolean isSupportInfaredLamp,
                                  boolean isSupportFloodlight) {
        // do nothing
    }

    @Override
    public void showAllVideoLostLayout() {
        if (isDetached()) {
            return;
        }
        // When every channel has lost video, the screen falls back to the same login-failed retry
        // layout.
        setRetryLayoutAfterLoaded(false);
    }


    @Override
    public void initRecyclerView(final int selectedIndex) {
        if (isDetached()) {
            return;
        }
        // Moves onto the UI thread before touching the channel strip, then installs it with the
        // given starting selection.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setChannelListRecyclerViewAdapter(selectedIndex);
            }
        });
    }

    @Override
    public void backLastFragment() {
        // Inside RemoteActivity the whole activity finishes and callbacks and pending page work
        // are dropped. Elsewhere it goes through onBackPressed, which also honours setBackFinish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != getActivity() && getActivity() instanceof RemoteActivity) {
                    getActivity().finish();
                    mPresenter.removeAllCallBack();
                    mNvrViewPager.removeCallbacks(mStartDelayLoadInfoRunnable);
                } else {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void refreshUiAfterSetPush(final boolean state, final boolean isSuccess) {
        if (!isDetached()) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mNvrPushToggleItem) {
                        setToggleProcessing(mNvrPushToggleItem, mNvrOtherRecyclerAdapter, mOtherInfoRecyclerView, false);
                        if (!isSuccess) {
                            mNvrPushToggleItem.setIsToggled(state);
                            mNvrOtherRecyclerAdapter.notifyDataSetChanged();

                            BCToast.showToast(getContext(), R.string.common_operate_failed);
                        }
                    }

                    if (null != mIpcPushToggleItem) {
                        setToggleProcessing(mIpcPushToggleItem, mIpcRecyclerViewAdapter, mIpcRecyclerView, false);
                        // The camera toggle may sit in the other-info list when
                        // setRetryLayoutAfterLoaded built it, so that adapter is refreshed as
                        // well.
                        setToggleProcessing(mIpcPushToggleItem, mNvrOtherRecyclerAdapter, mIpcRecyclerView, false);
                        if (!isSuccess) {
                            mIpcPushToggleItem.setIsToggled(state);
                            mIpcRecyclerViewAdapter.notifyDataSetChanged();
                            mNvrOtherRecyclerAdapter.notifyDataSetChanged();
                            BCToast.showToast(getContext(), R.string.common_operate_failed);
                        }
                    }

                    if (isSuccess) {
                        if (state) {
                            addIpcPushNotificationItem();
                            addNvrPushNotificationItem();
                        } else {
                            hideIpcPushNotificationItem();
                            hideNvrPushNotificationItem();
                        }
                    }
                }
            });
        }
    }

    /**
     * Scans the camera list for a row tagged as the push schedule and removes it by position. It
     * applies only to attached camera screens.
     */
    private void hideIpcPushNotificationItem() {
        if (!isDetached() && mPresenter.getIsIpc()) {
            for (int i = 0; i < mIpcRecyclerViewAdapter.getData().size(); i++) {
                if (mIpcRecyclerViewAdapter.getData().get(i) instanceof RemoteSubItem) {
                    RemoteSubItem item = (RemoteSubItem) mIpcRecyclerViewAdapter.getData().get(i);
                    if (item.getTag().equals(IPC_PUSH_NOTIFICATION_ITEM)) {
                        mIpcRecyclerViewAdapter.removeItem(i);
                    }
                }
            }
        }
    }

    /**
     * Inserts the schedule row right after the camera push toggle, for camera screens whose
     * presenter reports push-notification support. The AI tip is added when the editing channel
     * supports AI.
     */
    private void addIpcPushNotificationItem() {
        if (!isDetached() && mPresenter.getIsIpc() && mPresenter.isSupportIpcPushNotification()) {
            for (int i = 0; i < mIpcRecyclerViewAdapter.getData().size(); i++) {
                if (mIpcRecyclerViewAdapter.getData().get(i) instanceof ToggleItem) {
                    ToggleItem item = (ToggleItem) mIpcRecyclerViewAdapter.getData().get(i);
                    if (item.getTag().equals(IPC_PUSH_ITEM)) {
                        String explainString = "";
                        if (mPresenter.getEditingChannel().getIsSupportAi()) {
                            explainString = Utility.getResString(R.string.remote_config_page_schedule_lable_tip);
                        }
                        mIpcRecyclerViewAdapter.addItem(i + 1,
                                new RemoteSubItem(false, IPC_PUSH_NOTIFICATION_ITEM, Utility.getResString(R.string.remote_config_page_ipc_push_schedule_label), "", false, explainString));
                    }
                }
            }
        }
    }


    /**
     * Works on the current pager page only and needs the pager data to exist. For older recorders
     * it inserts the per-channel push toggle right after the record row and redraws the page. It
     * stops at the first record row whatever the recorder kind, and adds nothing when the page has
     * no record row.
     */
    private void addNvrPushNotificationItem() {
        if (!isDetached()
                && !mPresenter.getIsIpc()
                && null != mRemoteSettingNvrViewPagerAdapter
                && null != mRemoteSettingNvrViewPagerAdapter.getData()
                && mPresenter.isSupportNvrPushNotification()) {

            RemoteSettingNvrPagerBean remoteSettingNvrPagerBean = mRemoteSettingNvrViewPagerAdapter
                    .getData().get(mNvrViewPager.getCurrentItem());
            if (remoteSettingNvrPagerBean != null && remoteSettingNvrPagerBean.getItemList() != null) {
                boolean isNewNVR = mPresenter.getIsNewNvr();
                mPresenter.getIsSupportPushEnable();
                mPresenter.getIsPushEnable();
                ArrayList<Viewable> viewableArrayList = remoteSettingNvrPagerBean.getItemList();
                for (int i = 0; i < viewableArrayList.size(); i++) {
                    if (viewableArrayList.get(i) instanceof RemoteSubItem) {
                        RemoteSubItem item = (RemoteSubItem) viewableArrayList.get(i);
                        if (item.getTag().equals(NVR_RECORD_ITEM)) {
                            if (!isNewNVR) {
                                nvrMdPushNotificationToggleItem = new ToggleItem(NVR_PUSH_NOTIFICATION_ITEM,
                                        Utility.getResString(R.string.remote_config_page_basic_info_notipc_channel_push_label),
                                        mPresenter.getIsMdPushToggleOpen(), false, Utility.getResString(R.string.remote_config_page_basic_info_notipc_channel_push_tip));
                                viewableArrayList.add(i + 1, nvrMdPushNotificationToggleItem);
                                mRemoteSettingNvrViewPagerAdapter.notifyItemByIndex(mNvrViewPager.getCurrentItem());
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the first toggle on the current page tagged with either recorder push-notification
     * tag, redraws that page, and stops.
     */
    private void hideNvrPushNotificationItem() {
        if (!isDetached()
                && !mPresenter.getIsIpc() && null != mRemoteSettingNvrViewPagerAdapter
                && null != mRemoteSettingNvrViewPagerAdapter.getData()
                && null != mNvrViewPager) {
            RemoteSettingNvrPagerBean remoteSettingNvrPagerBean = mRemoteSettingNvrViewPagerAdapter
                    .getData().get(mNvrViewPager.getCurrentItem());
            if (null != remoteSettingNvrPagerBean) {
                ArrayList<Viewable> viewableArrayList = remoteSettingNvrPagerBean.getItemList();
                for (int i = 0; i < viewableArrayList.size(); i++) {
                    if (viewableArrayList.get(i) instanceof ToggleItem) {
                        ToggleItem item = (ToggleItem) viewableArrayList.get(i);
                        if (item.getTag().equals(NVR_PUSH_NOTIFICATION_ITEM)
                                || item.getTag().equals(NVR_NEW_PUSH_NOTIFICATION_ITEM)) {
                            viewableArrayList.remove(item);
                            mRemoteSettingNvrViewPagerAdapter.notifyItemByIndex(mNvrViewPager.getCurrentItem());
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public Activity getMyActivity() {
        return getActivity();
    }

    @Override
    public void setPushUi(boolean state) {
        // do nothing
    }

    @Override
    public void showDeleteDeviceFailedUi() {
        // Stops the spinner started by the delete dialog and shows the delete timeout toast.
        if (!isDetached()) {
            mNavigationBar.stopProgress();
            BCToast.showToast(getContext(), R.string.devices_page_delete_time_out);
        }
    }

    @Override
    public void showNotAdminLayout() {
        // do nothing
    }

    @Override
    public void PushWaring() {
        // do nothing
    }

    @Override
    public void setShareUi(boolean isShowShare) {
        // do nothing
    }

    @Override
    public boolean getIsFragmentDetached() {
        return isDetached();
    }

    @Override
    public void showAllVideoLossUi() {
        // do nothing
    }

    @Override
    public void showNeedToCloseManually() {
        // do nothing
    }

    /**
     * Camera layout: nested scrolling off, recorder container and other-info list hidden, camera
     * list and camera delete button shown.
     */
    private void showIpcViews() {

        if (!isDetached()) {
            // hide nested scroll
            mHideFirstViewLayout.setIsNeedNestedScroll(false);

            mNvrContainer.setVisibility(View.GONE);
            mOtherInfoRecyclerView.setVisibility(View.GONE);
            mIpcDeleteButton.setVisibility(View.VISIBLE);
            mIpcRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recorder layout: nested scrolling on, container and other-info list shown, camera list and
     * camera delete button hidden; the recorder delete button lives inside the container.
     */
    private void showNvrViews() {
        if (!isDetached()) {
            mHideFirstViewLayout.setIsNeedNestedScroll(true);

            mNvrContainer.setVisibility(View.VISIBLE);
            mOtherInfoRecyclerView.setVisibility(View.VISIBLE);
            mIpcDeleteButton.setVisibility(View.GONE);
            mIpcRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Non-admin layout for either device kind: only the other-info list and the camera delete
     * button are shown, with nested scrolling off.
     */
    private void showNotAdminViews() {
        if (!isDetached()) {
            mHideFirstViewLayout.setIsNeedNestedScroll(false);

            mOtherInfoRecyclerView.setVisibility(View.VISIBLE);
            mNvrContainer.setVisibility(View.GONE);

            mIpcDeleteButton.setVisibility(View.VISIBLE);
            mIpcRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Main success path after login. It stops the load view and updates the header, then builds
     * one of three layouts: the non-admin list, the admin camera list, or the admin recorder lists
     * plus the current pager page. Some rows also read the presenter or the editing channel
     * directly, such as AI support, time lapse, the motion detector and the email info.
     */
    @Override
    public void refreshUIAfterLoaded(boolean isShowShare, boolean isShowMDSettings, boolean isSupportPushSettings,
                                     boolean isSupportDisplay, boolean isSupportWifi, boolean isSupportPir,
                                     boolean isSupportRecord, boolean isSupportAlarmSound, boolean isSupportEmail,
                                     boolean isSupportSchedule, boolean isSupportFloodlight,
                                     boolean isSupportSdCardOrHdd, final long capacity, final long freeSpace, boolean isPushOn,
                                     boolean isShowRecordToggle, boolean isRecordToggleOn, boolean isShowMdPushToggle,
                                     boolean isMdPushToggleOpen, boolean isShowMdPushNormalItem, boolean isShowEmailDetail, boolean isEmailOpen, boolean isSoundAlarmOpen,
                                     boolean isShowSoundAlarmToggle, boolean isSupportEncodeSound, boolean encodeSoundState,
                                     boolean isOnlyHaveOneChannel, boolean isShowBatteryItem, String batteryDesc,
                                     int wifiSignalMode, String wifiSelectSSID, boolean isFloodLightOpen,
                                     boolean isHaveHddOrSdCard, boolean isPirOpen, boolean isHaveSelectWifi, boolean isShowFloodLightDescription,
                                     boolean isWiredConnect, boolean isSupportAi,
                                     boolean newNvr,
                                     boolean isSupportBuzzerEnable,
                                     boolean buzzerEnable,
                                     boolean isSupportRecordEnable,
                                     boolean recordEnable,
                                     boolean isSupportPushEnable, boolean isPushEnable, boolean isSupportEmailEnable, boolean isEmailEnable,
                                     boolean isSupportInfraredLight, boolean isSupportLedLight) {
        if (isDetached()) {
            return;
        }

        stopLoading();

        mIpcDeleteButtonTv.setText(
                String.format(Utility.getResString(R.string.remote_config_page_delete_notipc_button),
                        mPresenter.getDeviceTypeString()));
        mNvrDeleteButtonTv.setText(
                String.format(Utility.getResString(R.string.remote_config_page_delete_notipc_button),
                        mPresenter.getDeviceTypeString()));

        // Storage text is built only for admins on devices with a disk or card; otherwise it stays
        // null. Battery devices get the used-space tip, others used/total. Values are multiplied
        // by 1024 before convertCapacity: capacity 2048 and free 512 give convertCapacity(1572864)
        // + "/" + convertCapacity(2097152).
        String storageString = null;
        if (isHaveHddOrSdCard
                && mPresenter.getDevice().getHasAdminPermission()) {
            if (isShowBatteryItem) {
                storageString = String.format(Utility.getResString(R.string.remote_config_page_storage_used_tip),
                        Utility.convertCapacity((capacity - freeSpace) * 1024L));
            } else {
                storageString = Utility.convertCapacity((capacity - freeSpace) * 1024L) + "/" + Utility.convertCapacity((capacity) * 1024L);
            }
        }

        // Progress is the used share in whole percent, truncated: capacity 1000 and free 250 give
        // 75. The bar shows only for non-battery devices with storage support and a disk present.
        // setUid("") clears the uid that the failure layouts put on the header.
        mTopCard.getBuilder()
                .setDeviceStorageString(storageString)
                .setIsProgressBarVisible(isSupportSdCardOrHdd
                        && !isShowBatteryItem
                        && isHaveHddOrSdCard)
                .setProgress((int) (((double) (capacity - freeSpace)) / capacity * 100.00))
                .setUid("")
                .apply();

        // Non-admin rows go to the other-info list in this order: push toggle, share, disabled
        // time-lapse gallery, then advanced.
        if (!mPresenter.getDevice().getHasAdminPermission()) { // ipc 或 nvr
            // 没有管理权限
            showNotAdminViews();

            ArrayList<Viewable> nvrOtherViewableArrayList = new ArrayList<>();

            // push
            if (!newNvr) {
                mNvrPushToggleItem = new ToggleItem(NVR_PUSH_ITEM, Utility.getResString(R.string.remote_config_page_non_ipc_push_label),
                        isPushOn, false, Utility.getResString(R.string.remote_config_page_nonbattery_push_usage_tip));
                nvrOtherViewableArrayList.add(mNvrPushToggleItem);
            }

            // share
            if (isShowShare) {
                nvrOtherViewableArrayList.add((new RemoteSubItem(false, NVR_SHARE_ITEM,
                        String.format(Utility.getResString(R.string.remote_config_page_non_ipc_share_label),
                                mPresenter.getDeviceTypeString()), "")));
            }

            if (mPresenter.getIsSupportTimeLapse()) {
                addTimeLapseItem(nvrOtherViewableArrayList, true);
            }

            // more operation
            if (mPresenter.getIsIpc()) {
                // Both device kinds get the same advanced row with no description; the admin
                // layouts add a description.
                nvrOtherViewableArrayList.add(new RemoteSubItem(true, NVR_ADVANCED_CONFIG_ITEM, Utility.getResString(R.string.remote_config_page_advanced_label),
                        ""));
            } else {
                nvrOtherViewableArrayList.add(new RemoteSubItem(true, NVR_ADVANCED_CONFIG_ITEM, Utility.getResString(R.string.remote_config_page_advanced_label), ""));
            }
            mNvrOtherRecyclerAdapter.setData(nvrOtherViewableArrayList);
            mNvrOtherRecyclerAdapter.notifyDataSetChanged();
        } else {
            // ipc 和 nvr 的布局
            if (mPresenter.getIsIpc()) { // ipc 的布局
                showIpcViews();
                ArrayList<Viewable> ipcOtherViewableArrayList = new ArrayList<>();
                // Camera rows in order: battery, wifi, display, then the alarm group (motion, AI,
                // PIR, record), the notification group (push, schedule, email, siren), and the
                // other group (share, time lapse, more).
                if (isShowBatteryItem) {// battery
                    adaptBottomLine(ipcOtherViewableArrayList);
                    ipcOtherViewableArrayList.add(new RemoteBatteryItem(true,
                            IPC_BATTERY_ITEM,
                            Utility.getResString(R.string.remote_config_page_system_section_battery_item_label),
                            mPresenter.getDevice(), mPresenter.getEditingChannel()));
                }

                // wifi
                if (isSupportWifi) {
                    adaptBottomLine(ipcOtherViewableArrayList);
                    int signalRes;
                    // A wired link gets the wired icon. Otherwise modes 0 and 1 map to icon 4, 2
                    // to icon 3, 3 to icon 2, and 4 or any other value to icon 1; for example,
                    // mode 3 shows setting_netword_wifiicon_2.
                    if (isWiredConnect) {
                        signalRes = R.drawable.setting_netword_wired;
                    } else {
                        if (wifiSignalMode == 0) {
                            signalRes = R.drawable.setting_netword_wifiicon_4;
                        } else if (1 == wifiSignalMode) {
                            signalRes = R.drawable.setting_netword_wifiicon_4;
                        } else if (2 == wifiSignalMode) {
                            signalRes = R.drawable.setting_netword_wifiicon_3;
                        } else if (3 == wifiSignalMode) {
                            signalRes = R.drawable.setting_netword_wifiicon_2;
                        } else if (4 == wifiSignalMode) {
                            signalRes = R.drawable.setting_netword_wifiicon_1;
                        } else {
                            signalRes = R.drawable.setting_netword_wifiicon_1;
                        }
                    }

                    // With no selected network and no wired link, the row shows no SSID and 0 as
                    // its drawable. In every other case it shows the SSID and the chosen icon. The
                    // row is also kept in mWifiItem for later updates.
                    if (!isHaveSelectWifi && !isWiredConnect) {
                        ipcOtherViewableArrayList.add(mWifiItem = new RemoteSubItem(true,
                                IPC_WIFI_ITEM,
                                Utility.getResString(R.string.remote_config_page_wifi_item_label),
                                "", 0));
                    } else {
                        ipcOtherViewableArrayList.add(mWifiItem = new RemoteSubItem(true,
                                IPC_WIFI_ITEM,
                                Utility.getResString(R.string.remote_config_page_wifi_item_label),
                                wifiSelectSSID, signalRes));
                    }
                }

                // display
                if (isSupportDisplay) {
                    adaptBottomLine(ipcOtherViewableArrayList);
                    ipcOtherViewableArrayList.add(new RemoteSubItem(true,
                            IPC_DISPLAY_ITEM,
                            Utility.getResString(R.string.remote_config_page_video_section_display_label),
                            ""));
                }

                // alarm tips
                ipcOtherViewableArrayList.add(new GroupTitleItem(Utility.getResString(R.string.remote_config_page_alarm_section_alarm_tip)));

                // motion settings
                if (isShowMDSettings) {
                    adaptBottomLine(ipcOtherViewableArrayList);
                    ipcOtherViewableArrayList.add(new RemoteSubItem(true,
                            IPC_MOTION_ITEM,
                            Utility.getResString(R.string.remote_config_page_alarm_section_md_settings_item_label),
                            ""));
                }

                // AI support is read from the editing channel rather than from a flag passed in.
                if (mPresenter.getEditingChannel().getIsSupportAi()) {
                    adaptBottomLine(ipcOtherViewableArrayList);
                    ipcOtherViewableArrayList.add(new RemoteSubItem(true, IPC_AI_ITEM,
                            Utility.getResString(R.string.remote_config_page_alarm_section_ai_item_label), ""));
                }

                if (isSupportPir) {
                    adaptBottomLine(ipcOtherViewableArrayList);
                    String pirDescription;
                    // PIR right text is plain on/off from isPirOpen, with no extra visibility
                    // flag.
                    if (isPirOpen) {
                        pirDescription = Utility.getResString(R.string.common_view_on_button);
                    } else {
                        pirDescription = Utility.getResString(R.string.common_view_off_button);
                    }
                    ipcOtherViewableArrayList.add(new RemoteSubItem(true,
                            IPC_PIR_ITEM,
                            Utility.getResString(R.string.remote_config_page_alarm_section_rf_settings_item_label),
                            pirDescription));

                }

                // alarm recording
                String recordToggleString = "";
                // Record on/off text appears only when the record toggle is reported; otherwise
                // the record row shows no right text.
                if (isShowRecordToggle) {
                    if (isRecordToggleOn) {
                        recordToggleString = Utility.getResString(R.string.common_view_on_button);
                    } else {
                        recordToggleString = Utility.getResString(R.string.common_view_off_button);
                    }
                }
                if (isSupportRecord) {
                    adaptBottomLine(ipcOtherViewableArrayList);
                    ipcOtherViewableArrayList.add(new RemoteSubItem(true,
                            IPC_RECORD_ITEM,
                            Utility.getResString(R.string.remote_config_page_storage_section_record_item_label),
                            recordToggleString));
                }

                // alarm notification
                ipcOtherViewableArrayList.add(new GroupTitleItem(Utility.getResString(R.string.remote_config_page_alarm_section_alarm_notify_tip)));
                adaptBottomLine(ipcOtherViewableArrayList);
                String ipcPushExplainString;
                if (mPresenter.isBatteryDevice()) {
                    ipcPushExplainString = Utility.getResString(R.string.remote_config_page_battery_push_usage_tip);
                } else {
                    ipcPushExplainString = Utility.getResString(R.string.remote_config_page_nonbattery_push_usage_tip);
                }
                mIpcPushToggleItem = new ToggleItem(IPC_PUSH_ITEM, Utility.getResString(R.string.remote_config_page_ipc_push_label),
                        isPushOn, false, ipcPushExplainString);
                ipcOtherViewableArrayList.add(mIpcPushToggleItem);

                // The schedule row appears only when push settings are supported and push is on.
                // refreshUiAfterSetPush later adds or removes it as push changes.
                if (isSupportPushSettings && isPushOn) {
                    adaptBottomLine(ipcOtherViewableArrayList);
                    String explainString = "";
                    if (mPresenter.getEditingChannel().getIsSupportAi()) {
                        explainString = Utility.getResString(R.string.remote_config_page_schedule_lable_tip);
                    }
                    ipcOtherViewableArrayList.add(new RemoteSubItem(true, IPC_PUSH_NOTIFICATION_ITEM,
                            Utility.getResString(R.string.remote_config_page_ipc_push_schedule_label),
                            "", false, explainString));
                }

                if (isSupportEmail) {
                    String emailToggleString = "";
                    // Email on/off text depends on isShowEmailDetail; without it the email row
                    // shows no right text.
                    if (isShowEmailDetail) {
                        if (isEmailOpen) {
                            emailToggleString = Utility.getResString(R.string.common_view_on_button);
                        } else {
                            emailToggleString = Utility.getResString(R.string.common_view_off_button);
                        }
                    }
                    adaptBottomLine(ipcOtherViewableArrayList);
                    ipcOtherViewableArrayList.add(new RemoteSubItem(true,
                            IPC_EMAIL_ITEM,
                            Utility.getResString(R.string.remote_config_page_notification_section_email_item_label),
                            emailToggleString));
                }

                // The siren row needs both alarm sound support and the sound-alarm toggle to be
                // reported.
                if (isSupportAlarmSound && isShowSoundAlarmToggle) {
                    adaptBottomLine(ipcOtherViewableArrayList);
                    String soundAlarmString;
                    if (isSoundAlarmOpen) {
                        soundAlarmString = Utility.getResString(R.string.common_view_on_button);
                    } else {
                        soundAlarmString = Utility.getResString(R.string.common_view_off_button);
                    }
                    ipcOtherViewableArrayList.add(new RemoteSubItem(true,
                            IPC_SIREN_ITEM,
                            Utility.getResString(R.string.remote_config_page_notification_section_alarm_sound_item_label),
                            soundAlarmString));
                }

                // other settings tips
                ipcOtherViewableArrayList.add(new GroupTitleItem(Utility.getResString(R.string.remote_config_page_alarm_section_other_settings_tip)));

                if (isShowShare) {
                    adaptBottomLine(ipcOtherViewableArrayList);
                    ipcOtherViewableArrayList.add(new RemoteSubItem(true,
                            IPC_SHARE_ITEM,
                            String.format(Utility.getResString(R.string.remote_config_page_non_ipc_share_label),
                                    mPresenter.getDeviceTypeString()),
                            ""));
                }

                if (mPresenter.getIsSupportTimeLapse()) {
                    adaptBottomLine(ipcOtherViewableArrayList);
                    addTimeLapseItem(ipcOtherViewableArrayList, false);
                }

                // The more row is always appended, making it the last entry, so its bottom line
                // stays at the default.
                adaptBottomLine(ipcOtherViewableArrayList);
                ipcOtherViewableArrayList.add(new RemoteSubItem(true,
                        IPC_MORE_ITEM,
                        Utility.getResString(R.string.remote_config_page_advanced_label),
                        Utility.getResString(R.string.remote_config_page_advanced_describe)));
                mIpcRecyclerViewAdapter.setData(ipcOtherViewableArrayList);
                mIpcRecyclerViewAdapter.notifyDataSetChanged();
            } else {  // nvr 的布局
                showNvrViews();
                // The channel picker button appears for 16 or more channels; with fewer, only the
                // strip is used.
                if (16 <= mPresenter.getChannelList().size()) {
                    mNvrSelectedChannelButton.setVisibility(View.VISIBLE);
                } else {
                    mNvrSelectedChannelButton.setVisibility(View.GONE);
                }

                // Account-level recorder rows go to the other-info list: push (older recorders
                // only), share, then advanced with its description.
                ArrayList<Viewable> nvrOtherViewableArrayList = new ArrayList<>();

                // push
                if (!newNvr) {
                    mNvrPushToggleItem = new ToggleItem(NVR_PUSH_ITEM,
                            Utility.getResString(R.string.remote_config_page_non_ipc_push_label),
                            isPushOn, false, Utility.getResString(R.string.remote_config_page_nonbattery_push_usage_tip));
                    nvrOtherViewableArrayList.add(mNvrPushToggleItem);
                }

                // share
                if (isShowShare) {
                    nvrOtherViewableArrayList.add(new RemoteSubItem(false, NVR_SHARE_ITEM,
                            String.format(Utility.getResString(R.string.remote_config_page_non_ipc_share_label),
                                    mPresenter.getDeviceTypeString()),
                            ""));
                }

                // more operation
                nvrOtherViewableArrayList.add(new RemoteSubItem(true, NVR_ADVANCED_CONFIG_ITEM,
                        Utility.getResString(R.string.remote_config_page_advanced_label),
                        Utility.getResString(R.string.remote_config_page_basic_info_notipc_advanced_describe)));
                mNvrOtherRecyclerAdapter.setData(nvrOtherViewableArrayList);
                mNvrOtherRecyclerAdapter.notifyDataSetChanged();

                // -----------------------------------------

                if (mRemoteSettingNvrViewPagerAdapter == null) {
                    mRemoteSettingNvrViewPagerAdapter = new RemoteSettingNvrViewPagerAdapter(mPresenter.getDeviceTypeString());
                    ArrayList<RemoteSettingNvrPagerBean> pagerBeans = new ArrayList<>();
                    for (Channel channel : mPresenter.getChannelList()) {
                        if (!channel.getIsVideoLostFromSDK()) {
                            RemoteSettingNvrPagerBean bean = new RemoteSettingNvrPagerBean();
                            bean.setEventListener(getNvrItemListener());
                            bean.setRetryButtonListener(getNvrRetryButtonListener());
                            pagerBeans.add(bean);
                        }
                    }
                    mRemoteSettingNvrViewPagerAdapter.setData(pagerBeans);
                    mNvrViewPager.setAdapter(mRemoteSettingNvrViewPagerAdapter);
                }

                // Rows for the page of the editing channel. Unlike the camera list, there are no
                // group titles here.
                ArrayList<Viewable> nvrMainViewableList = new ArrayList<>();
                // display
                if (isSupportDisplay) {
                    nvrMainViewableList.add(new RemoteSubItem(true, NVR_DISPLAY_ITEM,
                            Utility.getResString(R.string.remote_config_page_video_section_display_label),
                            ""));
                }

                // motion
                if (isShowMDSettings) {
                    adaptBottomLine(nvrMainViewableList);
                    // Motion on/off comes from the editing channel's detector, and a missing
                    // detector counts as off. New recorders show no state text.
                    MDetector mdDetector =
                            mPresenter.getEditingChannel().getChannelRemoteManager().getMDDetector();
                    boolean mdEnable = mdDetector != null && mdDetector.getIsEnable();
                    nvrMainViewableList.add(new RemoteSubItem(true, NVR_MOTION_ITEM,
                            Utility.getResString(R.string.remote_config_page_alarm_section_md_settings_item_label),
                            newNvr ? "" : (mdEnable ?
                                    Utility.getResString(R.string.common_view_on_button) :
                                    Utility.getResString(R.string.common_view_off_button))));
                }

                // pir
                if (isSupportPir) {
                    adaptBottomLine(nvrMainViewableList);
                    nvrMainViewableList.add(new RemoteSubItem(true, NVR_PIR_ITEM,
                            Utility.getResString(R.string.remote_config_page_alarm_section_rf_settings_item_label),
                            ""));

                }

                // record
                String recordToggleString = "";
                // New recorders take record state from the record-enable pair, older ones from the
                // record toggle pair. Either way the text stays empty when the controlling flag is
                // false.
                if (newNvr) {
                    if (isSupportRecordEnable) {
                        if (recordEnable) {
                            recordToggleString = Utility.getResString(R.string.common_view_on_button);
                        } else {
                            recordToggleString = Utility.getResString(R.string.common_view_off_button);
                        }
                    }
                } else {
                    if (isShowRecordToggle) {
                        if (isRecordToggleOn) {
                            recordToggleString = Utility.getResString(R.string.common_view_on_button);
                        } else {
                            recordToggleString = Utility.getResString(R.string.common_view_off_button);
                        }
                    }
                }

                if (isSupportRecord) {
                    adaptBottomLine(nvrMainViewableList);
                    nvrMainViewableList.add(new RemoteSubItem(true, NVR_RECORD_ITEM,
                            Utility.getResString(R.string.remote_config_page_storage_section_record_item_label),
                            recordToggleString));
                }

                // push alarm
                if (newNvr) {
                    adaptBottomLine(nvrMainViewableList);
                    String enableString = "";
                    if (isSupportPushEnable) {
                        if (isPushEnable && isPushOn) {
                            enableString = Utility.getResString(R.string.common_view_on_button);
                        } else {
                            enableString = Utility.getResString(R.string.common_view_off_button);
                        }
                    }
                    nvrMainViewableList.add(new RemoteSubItem(false, NVR_NEW_PUSH_NOTIFICATION_ITEM,
                            Utility.getResString(R.string.remote_config_page_ipc_push_label), enableString, false, ""));
                } else {
                    if (isPushOn && isShowMdPushToggle) {
                        adaptBottomLine(nvrMainViewableList);
                        nvrMdPushNotificationToggleItem = new ToggleItem(NVR_PUSH_NOTIFICATION_ITEM,
                                Utility.getResString(R.string.remote_config_page_basic_info_notipc_channel_push_label),
                                isMdPushToggleOpen, true, Utility.getResString(R.string.remote_config_page_nonbattery_push_usage_tip));
                        nvrMainViewableList.add(nvrMdPushNotificationToggleItem);
                    }
                }

                // email
                String emailToggleString = "";
                if (newNvr) {
                    // For new recorders, email info with an empty sender address leaves the text
                    // blank. Null email info falls through to the enable flags, and so does a
                    // filled sender address.
                    EmailInfo emailInfo =
                            GlobalAppManager.getInstance().getCurrentGlDevice().getDeviceRemoteManager().getEmailInfo();
                    if (emailInfo != null && TextUtils.isEmpty(emailInfo.getSenderAddress())) {
                        emailToggleString = "";
                    } else{
                        if (isSupportEmailEnable) {
                            if (isEmailEnable) {
                                emailToggleString = Utility.getResString(R.string.common_view_on_button);
                            } else {
                                emailToggleString = Utility.getResString(R.string.common_view_off_button);
                            }
                        }
                    }

                } else {
                    if (isShowEmailDetail) {
                        if (isEmailOpen) {
                            emailToggleString = Utility.getResString(R.string.common_view_on_button);
                        } else {
                            emailToggleString = Utility.getResString(R.string.common_view_off_button);
                        }
                    }
                }

                if (isSupportEmail) {
                    adaptBottomLine(nvrMainViewableList);
                    nvrMainViewableList.add(new RemoteSubItem(true, NVR_EMAIL_ITEM,
                            Utility.getResString(R.string.remote_config_page_notification_section_email_item_label),
                            emailToggleString));
                }

                // alarm sound
                if (newNvr) {
                    if (isSupportBuzzerEnable) {
                        adaptBottomLine(nvrMainViewableList);
                        String nvrBuzzerStateString;
                        if (buzzerEnable) {
                            nvrBuzzerStateString = Utility.getResString(R.string.common_view_on_button);
                        } else {
                            nvrBuzzerStateString = Utility.getResString(R.string.common_view_off_button);
                        }
                        nvrMainViewableList.add(new RemoteSubItem(true, NVR_SOUND_ALARM_SUB_ITEM,
                                Utility.getResString(R.string.remote_config_page_notification_section_alarm_sound_buzzer_item_label),
                                nvrBuzzerStateString));
                    }
                } else {
                    if (isSupportAlarmSound && isShowSoundAlarmToggle) {
                        adaptBottomLine(nvrMainViewableList);
                        nvrSoundAlarmToggleItem = new ToggleItem(NVR_SOUND_ALARM_TOGGLE_ITEM,
                                Utility.getResString(R.string.remote_config_page_notification_section_alarm_sound_buzzer_item_label),
                                isSoundAlarmOpen, true, String.format(Utility.getResString(R.string.remote_config_page_notification_section_alarm_sound_buzzer_item_label_describe),
                                mPresenter.getDeviceTypeString()));
                        nvrMainViewableList.add(nvrSoundAlarmToggleItem);
                    }
                }

                // encode sound
                if (isSupportEncodeSound && !newNvr) {
                    adaptBottomLine(nvrMainViewableList);
                    nvrEncodeSoundToggleItem = new ToggleItem(NVR_ENCODE_SOUND_ITEM,
                            Utility.getResString(R.string.remote_config_page_video_section_sound_label),
                            encodeSoundState, true,
                            Utility.getResString(R.string.remote_config_page_video_section_sound_description));
                    nvrMainViewableList.add(nvrEncodeSoundToggleItem);
                }

                // audio and light
                if (isSupportAlarmSound && isShowSoundAlarmToggle && (isSupportFloodlight || isSupportInfraredLight || isSupportLedLight)) {
                    adaptBottomLine(nvrMainViewableList);
                    nvrMainViewableList.add(new RemoteSubItem(true, NVR_AUDIO_LIGHT_ITEM,
                            Utility.getResString(R.string.remote_config_page_nvr_channel_audio_and_light), ""));
                }

                // Hands the built rows to the current page with mode 2; the other pages keep
                // whatever they already hold.
                mRemoteSettingNvrViewPagerAdapter.notifyItemByIndex(mNvrViewPager.getCurrentItem(), 2, nvrMainViewableList);
            }
        }
    }

    @Override
    public void refreshUiAfterSetMdPushNotification(final boolean finalState, final boolean isSuccess) {
        if (!isDetached()) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    nvrMdPushNotificationToggleItem.setProcessing(false);
                    if (!isSuccess) {
                        nvrMdPushNotificationToggleItem.setIsToggled(finalState);
                        BCToast.showToast(getContext(), R.string.common_operate_failed);
                    }
                    mRemoteSettingNvrViewPagerAdapter.notifyItemByIndex(mNvrViewPager.getCurrentItem());
                }
            });
        }
    }

    /**
     * Audio schedule, motion sound and PIR sound results all update the same recorder sound-alarm
     * toggle through refreshAudioScheduleToggle.
     */
    @Override
    public void setUiAfterSetAudioScheduleEnable(final boolean finalState, final boolean isSuccess) {
        if (!isDetached()) {
            refreshAudioScheduleToggle(finalState, isSuccess);
        }
    }

    @Override
    public void setUiAfterSetMotionSoundEnable(final boolean finalState, final boolean isSuccess) {
        if (!isDetached()) {
            refreshAudioScheduleToggle(finalState, isSuccess);
        }
    }

    @Override
    public void setUiAfterSetPirSoundEnable(final boolean finalState, final boolean isSuccess) {
        if (!isDetached()) {
            refreshAudioScheduleToggle(finalState, isSuccess);
        }
    }

    @Override
    public void getWifiInfoSuccess(int wifiSignalMode, String wifiSelectSSID, boolean isHaveSelectWifi, boolean isWiredConnect) {
        if (!isDetached()) {
            int signalRes;
            if (isWiredConnect) {
                signalRes = R.drawable.setting_netword_wired;
            } else {
                if (wifiSignalMode == 0) {
                    signalRes = R.drawable.setting_netword_wifiicon_4;
                } else if (1 == wifiSignalMode) {
                    signalRes = R.drawable.setting_netword_wifiicon_4;
                } else if (2 == wifiSignalMode) {
                    signalRes = R.drawable.setting_netword_wifiicon_3;
                } else if (3 == wifiSignalMode) {
                    signalRes = R.drawable.setting_netword_wifiicon_2;
                } else if (4 == wifiSignalMode) {
                    signalRes = R.drawable.setting_netword_wifiicon_1;
                } else {
                    signalRes = R.drawable.setting_netword_wifiicon_1;
                }
            }
            if (mWifiItem != null) {
                mWifiItem.setRightText(wifiSelectSSID);
                mWifiItem.setTextLeftDrawable(signalRes);
                mIpcRecyclerViewAdapter.notifyDataSetChanged();
                mNvrOtherRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void UpdateNeedUpdateStatus() {
        // The dot shows whenever the presenter reports auto-update support. Tapping the header
        // records the click and hides it.
        mRedDot.setVisibility(mPresenter.getIsSupportAutoUpdate() ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Posted to the UI handler. The sound-alarm toggle leaves processing, is set to finalState
     * with a toast on failure, and the current page is redrawn.
     */
    private void refreshAudioScheduleToggle(final boolean finalState, final boolean isSuccess) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                nvrSoundAlarmToggleItem.setProcessing(false);
                if (!isSuccess) {
                    nvrSoundAlarmToggleItem.setIsToggled(finalState);
                    BCToast.showToast(getContext(), R.string.common_operate_failed);
                }
                mRemoteSettingNvrViewPagerAdapter.notifyItemByIndex(mNvrViewPager.getCurrentItem());
            }
        });
    }


    /**
     * A new listener for each pager page. Toggle rows are marked processing and the page is
     * redrawn before the presenter call, and the matching refresh callback clears the flag. Other
     * rows open their sub-fragments.
     */
    private BCRemoteRecyclerAdapter.OnItemEventListener getNvrItemListener() {
        BCRemoteRecyclerAdapter.OnItemEventListener listener = new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                if (NVR_DISPLAY_ITEM.equals(tag)) {
                    reportEvent("remoteDisplay");
                    RemoteDisplayFragment fragment = RemoteDisplayFragment.newInstance();
                    goToSubFragment(fragment);
                } else if (NVR_RECORD_ITEM.equals(tag)) {
                    reportEvent("remoteRecord");
                    goToSubFragment(new RecordHomeFragment());
                } else if (NVR_MOTION_ITEM.equals(tag)) {
                    reportEvent("RemoteConfig    ", "remoteMotion");
                    goToSubFragment(new MotionHomeFragment());
                } else if (NVR_PUSH_NOTIFICATION_ITEM.equals(tag)) {
                    nvrMdPushNotificationToggleItem.setProcessing(true);
                    mRemoteSettingNvrViewPagerAdapter.notifyItemByIndex(mNvrViewPager.getCurrentItem());
                    mPresenter.setMdPushNotification(switchValue, true);
                } else if (NVR_NEW_PUSH_NOTIFICATION_ITEM.equals(tag)) {
                    goToSubFragment(new RemoteNewNvrPushHomeFragment());
                } else if (NVR_EMAIL_ITEM.equals(tag)) {
                    reportEvent("remoteEmail");
                    RemoteEmailFragment remoteEmailFragment = new RemoteEmailFragment();
                    goToSubFragment(remoteEmailFragment);
                } else if (NVR_SOUND_ALARM_TOGGLE_ITEM.equals(tag)) {
                    nvrSoundAlarmToggleItem.setProcessing(true);
                    mRemoteSettingNvrViewPagerAdapter.notifyItemByIndex(mNvrViewPager.getCurrentItem());
                    mPresenter.setAudioAlarm(switchValue);
                } else if (NVR_SOUND_ALARM_SUB_ITEM.equals(tag)) {
                    goToSubFragment(new RemoteNewNvrBuzzerHomeFragment());
                } else if (NVR_ENCODE_SOUND_ITEM.equals(tag)) {
                    nvrEncodeSoundToggleItem.setProcessing(true);
                    mRemoteSettingNvrViewPagerAdapter.notifyItemByIndex(mNvrViewPager.getCurrentItem());
                    mPresenter.setSoundOpenData(switchValue);
                } else if (NVR_AUDIO_LIGHT_ITEM.equals(tag)) {
                    goToSubFragment(new RemoteNewNvrAudioAndLightHomeFragment());
                } else if (TIME_LAPSE.equals(tag)) {
                    goTimeLapseFragment();
                }
            }
        };

        return listener;
    }

    /**
     * A page's retry button reselects the editing channel, which clears the page and logs in again
     * for that channel.
     */
    private RemoteSettingNvrMainItemView.RemoteSettingNvrMainItemViewDelegate getNvrRetryButtonListener() {

        return new RemoteSettingNvrMainItemView.RemoteSettingNvrMainItemViewDelegate() {
            @Override
            public void onRetryButtonClick() {
                onSelectChannel(mPresenter.getEditingChannel());
            }
        };
    }

    /**
     * Called before a row is appended. It turns off the full-width bottom line of the current last
     * row, so every row followed by another gets the short line, while the final row keeps the
     * default. An empty list, or one whose last entry is a GroupTitleItem, is left unchanged.
     */
    private void adaptBottomLine(ArrayList<Viewable> items) {
        if (items.size() != 0) {
            if (items.get(items.size() - 1) instanceof RemoteSubItem) {
                RemoteSubItem item = (RemoteSubItem) items.get(items.size() - 1);
                item.setBottomLineFill(false);
            } else if (items.get(items.size() - 1) instanceof ToggleItem) {
                ToggleItem item = (ToggleItem) items.get(items.size() - 1);
                item.setBottomLineFill(false);
            } else if (items.get(items.size() - 1) instanceof RemoteBatteryItem) {
                RemoteBatteryItem item = (RemoteBatteryItem) items.get(items.size() - 1);
                item.setBottomLineFill(false);
            }
        }
    }

    /**
     * Maps a list position to a page by counting the earlier channels that have video. Example:
     * with A, B (video lost), C, choosing C counts only A, giving page 1. The channel must be in
     * the list, since indexOf would return -1 and subList(0, -1) throws.
     */
    @Override
    public void onSelectChannelClick(Channel channel) {
        // Pager pages exist only for channels that have video, so the page counts those alone.
        int pageIndex = 0;
        for (Channel other : mPresenter.getChannelList().subList(0, mPresenter.getChannelList().indexOf(channel))) {
            if (!other.getIsVideoLostFromSDK()) {
                pageIndex++;
            }
        }
        mNvrViewPager.setCurrentItem(pageIndex, true);
        onSelectChannel(channel);
    }

    /**
     * Makes the channel the editing one, highlights it in the strip and scrolls one step past it
     * in the direction of travel, so a neighbour stays in view. Example with 8 channels and first
     * visible position 2: choosing 5 scrolls to 6, choosing 7 clamps to 7, choosing 1 scrolls to
     * 0.
     */
    public void onSelectChannel(final Channel channel) {
        if (!isDetached()) {
            mPresenter.setEditingChannel(channel);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mNvrChannelListRecyclerView.getLayoutManager();
            int currentIndex = linearLayoutManager.findFirstVisibleItemPosition();
            int nextIndex = mPresenter.getChannelList().indexOf(channel);
            mNvrChannelListRecyclerViewAdapter.setSelectedIndex(nextIndex);
            mNvrChannelListRecyclerViewAdapter.notifyDataSetChanged();
            if (nextIndex > currentIndex) {
                mNvrChannelListRecyclerView.smoothScrollToPosition(((nextIndex + 1 >= mPresenter.getChannelList().size()) ?
                        mPresenter.getChannelList().size() - 1 : nextIndex + 1));
            } else {
                mNvrChannelListRecyclerView.smoothScrollToPosition(((nextIndex - 1 < 0) ? 0 : (nextIndex - 1)));
            }
            // Other pages are emptied and the current page is set to mode 0 before login(true).
            // The result then refills only this page, through refreshUIAfterLoaded or the retry
            // layout.
            mRemoteSettingNvrViewPagerAdapter.clearOtherPager(mNvrViewPager.getCurrentItem());
            mRemoteSettingNvrViewPagerAdapter.notifyItemByIndex(mNvrViewPager.getCurrentItem(), 0);
            mPresenter.login(true);
        }
    }
}
