/*
 * Drives the app's local settings screen: it loads switch states from the global application
 * object and shared-preference keys into a set of setting rows, then attaches click handlers that
 * flip each row and write the new value back. Lifecycle order matters: onActivityCreated runs
 * findViews, which looks up every row and ends in initViews for texts and initial states, and only
 * then setListener. Dark mode has a scheduled variant whose start and end times are stored as HHMM
 * integers, chosen through a two-wheel picker and checked against the clock by applyNightMode.
 * Other rows open sub-pages, and quitting returns to MainActivity.
 */
package com.android.bc.sysconfig.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.passwordmanager.LocalPasswordManager;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Rows are looked up once per view creation and kept in fields because both the initial-state code
 * and the click handlers use them.
 */
public class SettingsFragment extends BCFragment {

    private static String TAG = "SettingsFragment";

    private ViewGroup mNavigationLayout;
    private ImageView mLeftButton;
    private Button mRightButton;
    private TextView mTitle;

    private SettingsItemLayout mPushSoundItem;
    private SettingsItemLayout mAutoLiveLayout;
    private SettingsItemLayout mNightLayout;
    private SettingsItemLayout mNightTimerLayout;
    private SettingsItemLayout mNightStart;
    private SettingsItemLayout mNightEnd;
    private View mNightEndLine;
    private View mNightStartLine;
    private SettingsItemLayout mLocalPasswordLayout;
    private SettingsItemLayout mLocalPasswordModifyLayout;
    private View mLocalPasswordModifyLayoutTopLine;
    private SettingsItemLayout mAutoAddDeviceLayout;
    private SettingsItemLayout mHwDecodeLayout;
    private View mHwDecodeLayoutLine;
    private SettingsItemLayout mStorageItemLayout;
    private SettingsItemLayout mLiveNoticeMobileItem;
    private SettingsItemLayout mStretchVideoLayout;
    private SettingsItemLayout mAgreeImprove;
    private SettingsItemLayout mReorderItem;
    private SettingsItemLayout mEnableSwitchServerItem;
    private View mEnableSwitchServerItemLine;

    private View mTvImprove;

    /**
     * Kept in a field so the custom submit button's handler, built before the picker exists, can
     * reach the picker later.
     */
    private OptionsPickerView<Integer> pvOptions;

    /**
     * Built lazily on the first picker opening and reused afterward; mMinutes holds one 0..59 list
     * for each of the 24 hours, the nested shape the two-level picker needs.
     */
    private ArrayList<Integer> mHours;
    private ArrayList<List<Integer>> mMinutes;

    /**
     * Static, so the scroll offset outlives this fragment instance and can be restored the next
     * time the screen is built; quit resets it to zero so a deliberate exit starts at the top next
     * time.
     */
    private static int scrollVal = 0;
    /**
     * Set only by quit, so onDetach can tell a user exit from other detaches and avoid saving a
     * scroll position that quit just cleared.
     */
    private boolean quitByUser;

    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_settings_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findViews must run first: setListener attaches handlers to the fields it fills and would
        // hit null rows otherwise.
        findViews();
        setListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-read the password state each time the screen is shown again, so a password set or
        // removed on another page shows the right toggle and modify row.
        if (!hidden) {
            refreshLocalPasswordViews();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled here, so quit's own navigation replaces
        // the default back behaviour.
        quit();
        return true;
    }

    private void quit() {
        quitByUser = true;
        scrollVal = 0;
        Intent intent = new Intent(getContext(), MainActivity.class);
        // The host activity is finished right after, so MainActivity is started as a fresh task
        // entry rather than found under this one on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.main_in_horizontal, R.anim.activity_out);
        getActivity().finish();
    }

    @Override
    public void onDetach() {
        // Guarded because onDetach can run before setScroll has set scrollView, and because a user
        // quit has already reset scrollVal to zero.
        if (scrollView != null && !quitByUser) {
            scrollVal = scrollView.getScrollY();
        }
        super.onDetach();
    }

    /**
     * Order of lookups matters: the navigation title and every row must be set before initViews,
     * which writes their texts and states.
     */
    private void findViews() {
        setPushItem();
        mReorderItem = (SettingsItemLayout) getView().findViewById(R.id.reorder_item);

        mAutoLiveLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_auto_live_set);

        setUpNightItems();

        mLocalPasswordLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_local_password_set);
        mLocalPasswordModifyLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_local_password_modify);
        mLocalPasswordModifyLayoutTopLine = getView().findViewById(R.id.settings_local_password_modify_line);

        mAutoAddDeviceLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_auto_add_set);

        mHwDecodeLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_hw_decode_set);
        mHwDecodeLayoutLine = getView().findViewById(R.id.settings_hw_decode_set_line);

        mStretchVideoLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_stretch_video_set);

        mStorageItemLayout = (SettingsItemLayout) getView().findViewById(R.id.storage_item);

        mLiveNoticeMobileItem = (SettingsItemLayout) getView().findViewById(R.id.settings_notice_live_3g4g_set);
        mEnableSwitchServerItem = (SettingsItemLayout) getView().findViewById(R.id.ban_server_item);
        mEnableSwitchServerItemLine = getView().findViewById(R.id.ban_server_item_line);
        setImprovementViews();
        mNavigationLayout = (ViewGroup) getView().findViewById(R.id.settings_navigation_bar);
        mLeftButton = (ImageView) mNavigationLayout.findViewById(R.id.base_left_button);
        mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
        mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);

        // The right navigation button is kept INVISIBLE rather than GONE, so it still holds its
        // space in the bar.
        mRightButton.setVisibility(View.INVISIBLE);
        mLeftButton.setVisibility(View.VISIBLE);

        // Hardware decoding is offered only on API 21 and up; on older systems both the row and
        // its divider are removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mHwDecodeLayout.setVisibility(View.GONE);
            mHwDecodeLayoutLine.setVisibility(View.GONE);
        }
        initViews();
    }

    /**
     * The auto-trigger flag decides whether the start and end rows are shown; the manual toggle
     * shows the current night state from Utility rather than a stored key.
     */
    private void setUpNightItems() {
        // Defaults to false, so on a fresh install the timer rows start hidden.
        boolean isAutoTrigger = Utility.getShareFileData(getContext(), "IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER", false);
        mNightLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_night_mode);
        boolean isNight = Utility.getIsNightMode();
        mNightLayout.setSelected(isNight);
        mNightLayout.setText(R.string.sidebar_settings_page_dark_mode_btn);
        mNightTimerLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_night_mode_timer);
        mNightTimerLayout.setSelected(isAutoTrigger);
        mNightTimerLayout.setText(R.string.sidebar_settings_page_auto_dark_mode_btn);
        mNightStart = (SettingsItemLayout) getView().findViewById(R.id.settings_night_mode_start);
        mNightStart.setText(R.string.sidebar_settings_page_auto_dark_mode_starttime_btn);
        mNightEnd = (SettingsItemLayout) getView().findViewById(R.id.settings_night_mode_end);
        mNightEnd.setText(R.string.sidebar_settings_page_auto_dark_mode_endtime_btn);
        mNightEndLine = getView().findViewById(R.id.settings_night_mode_end_line);
        mNightStartLine = getView().findViewById(R.id.settings_night_mode_start_line);

        // times are stored as HHMM
        int start = Utility.getShareFileData(getContext(), "THEME_NIGHT_MODE_AUTO_TRIGGER_START", 2200);
        int end = Utility.getShareFileData(getContext(), "THEME_NIGHT_MODE_AUTO_TRIGGER_END", 600);
        // Splits the HHMM integer into hour and minute: the default 2200 gives 22 and 0, shown as
        // "22:00", and 600 shows as "06:00".
        mNightStart.setEndText(String.format(Locale.US, "%02d:%02d", start / 100, start % 100));
        mNightEnd.setEndText(String.format(Locale.US, "%02d:%02d", end / 100, end % 100));
        setAutoNightVisible(isAutoTrigger);
    }

    /**
     * Hides the notification-sound row as soon as one device with ability data reports push type
     * 0; devices without ability data are skipped and never hide it, and an empty device list
     * leaves the row visible.
     */
    private void setPushItem() {
        mPushSoundItem = (SettingsItemLayout) getView().findViewById(R.id.message_sound_item);
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            if (!device.isHasAbilityData()) {
                continue;
            }
            if (device.getPushType() == 0 && device.isHasAbilityData()) {
                mPushSoundItem.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Both the improvement row and its link text are shown only when the app name and push adapter
     * type match the two strings checked; otherwise they are INVISIBLE, still taking up layout
     * space, and get no click handlers.
     */
    private void setImprovementViews() {
        mAgreeImprove = (SettingsItemLayout) getView().findViewById(R.id.agree_improvement_item);
        mTvImprove = getView().findViewById(R.id.tv_improve);
        boolean showImprove = false;

        if ("Acmecam".equals(AppClient.getAppName()) && PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            // 只针对本品牌 App + 推送类型为 fcm 的场景
            showImprove = true;
        }

        // With showImprove false the row's text, subtitle and state are never set, which is
        // harmless because it is not visible.
        mTvImprove.setVisibility(showImprove ? View.VISIBLE : View.INVISIBLE);
        mAgreeImprove.setVisibility(showImprove ? View.VISIBLE : View.INVISIBLE);
        if (showImprove) {
            mAgreeImprove.setText(R.string.sidebar_settings_page_join_user_experience_label);
            mAgreeImprove.setSubtitle(Utility.getResString(R.string.sidebar_settings_page_join_user_experience_description));
            mAgreeImprove.setSelected(getIsAgreeImprovement());
            mAgreeImprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAgreeImprove.setSelected(!mAgreeImprove.isSelected());
                    // The new choice is pushed to the application object and also persisted under
                    // its own key, so both agree after a restart.
                    GlobalApplication.getInstance().setAgreenImprove(mAgreeImprove.isSelected());

                    Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(),
                            "SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT",
                            mAgreeImprove.isSelected());
                }
            });
            mTvImprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity can return null if the fragment has been detached by the time
                    // the click runs, so the web page is opened only when an activity is present.
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null) {
                        activity.gotoWebViewActivity(Utility.getResString(R.string.reolink_sidebar_page_user_experience_link),
                                Utility.getResString(R.string.common_privacy_user_experience));
                    }
                }
            });
        }
    }

    /**
     * Called once at the end of findViews; it fills texts and subtitles, then reads each stored
     * setting into its row, and finally restores the password rows and the scroll position.
     */
    public void initViews() {
        mTitle.setText(R.string.sidebar_settings_page_title);
        mReorderItem.setText(R.string.sidebar_settings_page_device_order);
        mPushSoundItem.setText(R.string.sidebar_settings_page_notification_sound);
        mAutoLiveLayout.setText(R.string.sidebar_settings_page_live_when_app_start_title);
        mAutoLiveLayout.setSubtitle(Utility.getResString(R.string.sidebar_settings_page_live_when_app_start));
        mLocalPasswordLayout.setText(R.string.sidebar_settings_page_app_password);
        mLocalPasswordModifyLayout.setText(R.string.remote_config_modify_password_page_title);
        mAutoAddDeviceLayout.setText(R.string.help_config_page_add_devices_item_label);
        mAutoAddDeviceLayout.setSubtitle(Utility.getResString(R.string.sidebar_settings_page_auto_add_devices_with_lan));
        mHwDecodeLayout.setText(R.string.sidebar_settings_page_hardware_deconding);
        mHwDecodeLayout.setSubtitle(Utility.getResString(R.string.sidebar_settings_page_hardware_deconding_description));
        mStretchVideoLayout.setText(R.string.sidebar_settings_page_stretch_display);
        mStretchVideoLayout.setSubtitle(Utility.getResString(R.string.sidebar_settings_page_stretch_display_description));
        mStorageItemLayout.setText(R.string.help_config_page_storage_item);
        mLiveNoticeMobileItem.setText(R.string.sidebar_settings_page_phone_network_remider);
        mLiveNoticeMobileItem.setSubtitle(Utility.getResString(R.string.sidebar_settings_page_phone_network_remider_description));
        // Runs here because it both sets texts and may hide the row, so it must come after the row
        // fields are filled.
        setUpBanServer();
        mAutoLiveLayout.setSelected(GlobalApplication.getInstance().getAutoLiveSet());
        mAutoAddDeviceLayout.setSelected(GlobalApplication.getInstance().getIsDevicesAutoAdd());
        mHwDecodeLayout.setSelected(GlobalApplication.getInstance().getIsHardwareDecodeOpen());
        // Inverted mapping: the stretch row is selected when original-ratio display is off, and
        // its click handler writes the opposite value back.
        mStretchVideoLayout.setSelected(!(GlobalApplication.getInstance().getIsOriginalRatioDisplay()));
        mLiveNoticeMobileItem.setSelected(getIsNoticeMobileLive());
        refreshLocalPasswordViews();
        setScroll();
    }

    /**
     * scrollTo is posted so it runs after layout; scrolling before the content is measured would
     * have no height to scroll into.
     */
    private void setScroll() {
        scrollView = (ScrollView) getView().findViewById(R.id.scroll);
        if (scrollView != null && scrollVal != 0) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollVal);
                }
            });
        }
    }

    /**
     * For any user country in the list the server-switch row and its divider are removed and no
     * text, state or handler is set; other countries get the full row.
     */
    private void setUpBanServer() {
        String[] ignore = {"us", "gb", "fr", "de", "it", "ca", "au", "es", "cn", "ru", "hk", "tw", "mo"};
        for (String s : ignore) {
            // equalsIgnoreCase matches codes in either case, so "US" and "us" both hide the row.
            if (s.equalsIgnoreCase(Utility.getUserCountry())) {
                mEnableSwitchServerItem.setVisibility(View.GONE);
                mEnableSwitchServerItemLine.setVisibility(View.GONE);
                return;
            }
        }
        mEnableSwitchServerItem.setText(R.string.auto_switch_server_item);
        mEnableSwitchServerItem.setSubtitle(Utility.getResString(R.string.auto_switch_server_describe));
        boolean hideSwitchItem = "cn".equalsIgnoreCase(Utility.getUserCountry()) || "ru".equalsIgnoreCase(Utility.getUserCountry());
        mEnableSwitchServerItem.setVisibility(hideSwitchItem ? View.GONE : View.VISIBLE);
        mEnableSwitchServerItemLine.setVisibility(hideSwitchItem ? View.GONE : View.VISIBLE);
        mEnableSwitchServerItem.setSelected(GlobalApplication.getInstance().getEnableSwitchServer());
        if (!hideSwitchItem) {
            mEnableSwitchServerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next state is taken from the stored key rather than from the row's
                    // selection, so the toggle follows whatever was last saved under that key.
                    boolean isSwitch = Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(),
                            "SHARE_FILE_KEY_IS_ENABLE_SWITCH_SERVER", false);
                    if (isSwitch) {
                        mEnableSwitchServerItem.setSelected(false);
                        GlobalApplication.getInstance().setEnableSwitchServer(false);
                    } else {
                        mEnableSwitchServerItem.setSelected(true);
                        GlobalApplication.getInstance().setEnableSwitchServer(true);
                    }
                }
            });
        }
    }

    /**
     * Reads the application object, which is also what the improvement click handler updates, so
     * the row shows the in-memory value.
     */
    private boolean getIsAgreeImprovement() {
        return GlobalApplication.getInstance().getAgreeImprove();
    }

    /**
     * Defaults to true, so the mobile-network reminder is on until the user turns it off.
     */
    private boolean getIsNoticeMobileLive() {
        boolean status = Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK", true);
        return status;
    }

    private void setIsNoticeMobileLive(boolean b) {
        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK", b);
    }

    @Override
    public String getModuleName() {
        return "LocalSettings";
    }

    /**
     * Most toggles follow one pattern: read the current value, set the row's selected state, write
     * the new value, and report an analytics event naming the direction; rows that lead to
     * sub-pages create a new fragment on each click.
     */
    private void setListener() {
        mAutoLiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The auto-live toggle reads the application object, not the row, so the row is
                // realigned with the stored setting on every click.
                if (GlobalApplication.getInstance().getAutoLiveSet()) {
                    mAutoLiveLayout.setSelected(false);
                    GlobalApplication.getInstance().setAutoLiveSet(false);
                    reportEvent("sidebarAutoLiveTurnOff");
                } else {
                    mAutoLiveLayout.setSelected(true);
                    GlobalApplication.getInstance().setAutoLiveSet(true);
                    reportEvent("sidebarAutoLiveTurnOn");

                }
            }
        });

        mLocalPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fast repeated taps are ignored so one tap cannot open the set or delete password
                // page twice.
                if (Utility.isFastClick()) {
                    return;
                }
                LocalPasswordManager passwordManager = GlobalApplication.getInstance().getLocalPasswordManager();
                // With a password already set the row leads to the delete page, otherwise to the
                // set page; the row's state is refreshed through onHiddenChanged when this screen
                // shows again.
                if (passwordManager.getIsSetPassword()) {
                    reportEvent("sidebarAppPasswordTurnOff");
                    LocalPasswordDeleteFragment fragment = new LocalPasswordDeleteFragment();
                    goToSubFragment(fragment);
                } else {
                    reportEvent("sidebarAppPasswordTurnOn");
                    LocalPasswordSetFragment fragment = new LocalPasswordSetFragment();
                    goToSubFragment(fragment);
                }
            }
        });

        mPushSoundItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushSoundFragment fragment = new PushSoundFragment();
                goToSubFragment(fragment);
            }
        });

        mReorderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReorderDevicesFragment devicesFragment = new ReorderDevicesFragment();
                goToSubFragment(devicesFragment);
            }
        });

        mLocalPasswordModifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalPasswordModifyFragment fragment = new LocalPasswordModifyFragment();
                goToSubFragment(fragment);
            }
        });

        mAutoAddDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalApplication.getInstance().getIsDevicesAutoAdd()) {
                    mAutoAddDeviceLayout.setSelected(false);
                    GlobalApplication.getInstance().setIsDevicesAutoAdd(false);
                    reportEvent("sidebarAutoAddDeviceTurnOff");
                } else {
                    mAutoAddDeviceLayout.setSelected(true);
                    GlobalApplication.getInstance().setIsDevicesAutoAdd(true);
                    reportEvent("sidebarAutoAddDeviceTurnOn");
                }
            }
        });
        mNightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual toggle reads the row's own selection, then applies and persists the
                // opposite; the event name is picked from the old state, so turning it on reports
                // "enableDarkmode".
                boolean isNight = mNightLayout.isSelected();
                mNightLayout.setSelected(!isNight);
                GlobalApplication.getInstance().setNightMode(!isNight);
                Utility.setShareFileData(getContext(), "KEY_DEFAULT_NIGHT_MODE", !isNight);
                reportEvent("DarkMode", isNight ? "disableDarkMode" : "enableDarkmode");
            }
        });
        mNightTimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the schedule on shows the time rows, saves the flag, and at once applies
                // the schedule to the current time; turning it off only hides the rows and leaves
                // the current theme as it is.
                boolean autoTrigger = !mNightTimerLayout.isSelected();
                mNightTimerLayout.setSelected(autoTrigger);
                setAutoNightVisible(autoTrigger);
                Utility.setShareFileData(getContext(), "IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER", autoTrigger);
                // Must follow the setShareFileData call, because applyNightMode reads the
                // auto-trigger flag back from storage.
                applyNightMode();
                reportEvent("DarkMode", autoTrigger ? "enableAutoDarkMode" : "disableAutoDarkMode");
            }
        });
        mNightStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoseTimeClick(true);
            }
        });

        mNightEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoseTimeClick(false);
            }
        });

        mLiveNoticeMobileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIsNoticeMobileLive()) {
                    mLiveNoticeMobileItem.setSelected(false);
                    setIsNoticeMobileLive(false);
                    // Turning the reminder off also unregisters every view the cellular reminder
                    // is tracking, while turning it on only saves the flag.
                    CellularDataReminder.getInstance().unregisterAllViews();
                    reportEvent("sidebarCellularNoticeTurnOff");
                } else {
                    mLiveNoticeMobileItem.setSelected(true);
                    setIsNoticeMobileLive(true);
                    reportEvent("sidebarCellularNoticeTurnOn");
                }
            }
        });

        mHwDecodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hardware decode and stretch read the row's selected state rather than stored
                // data, unlike the auto-live and auto-add toggles.
                if (mHwDecodeLayout.isSelected()) {
                    mHwDecodeLayout.setSelected(false);
                    GlobalApplication.getInstance().setIsHardwareDecodeOpen(false);
                    reportEvent("sidebarHardwareDecodeTurnOff");
                } else {
                    mHwDecodeLayout.setSelected(true);
                    GlobalApplication.getInstance().setIsHardwareDecodeOpen(true);
                    reportEvent("sidebarHardwareDecodeTurnOn");
                }
            }
        });

        mStretchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStretchVideoLayout.isSelected()) {
                    mStretchVideoLayout.setSelected(false);
                    GlobalApplication.getInstance().setIsOriginalRatioDisplay(true);
                    reportEvent("sidebarStretchImageTurnOff");
                } else {
                    mStretchVideoLayout.setSelected(true);
                    GlobalApplication.getInstance().setIsOriginalRatioDisplay(false);
                    reportEvent("sidebarStretchImageTurnOn");
                }
            }
        });

        mStorageItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("sidebarStoragePath");
                StorageFragment storageFragment = new StorageFragment();
                goToSubFragment(storageFragment);
            }
        });

        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });
    }

    /**
     * The start and end rows and their two divider lines always share one visibility, VISIBLE when
     * auto-trigger is on and GONE otherwise.
     */
    private void setAutoNightVisible(boolean autoTrigger) {
        int visible = autoTrigger ? View.VISIBLE : View.GONE;
        mNightEnd.setVisibility(visible);
        mNightStart.setVisibility(visible);
        mNightStartLine.setVisibility(visible);
        mNightEndLine.setVisibility(visible);
    }

    /**
     * The modify row and its divider appear only when a password is set; the main row's selected
     * state shows the same flag.
     */
    private void refreshLocalPasswordViews() {
        LocalPasswordManager passwordManager = GlobalApplication.getInstance().getLocalPasswordManager();
        mLocalPasswordLayout.setSelected(passwordManager.getIsSetPassword());
        mLocalPasswordModifyLayout.setVisibility(passwordManager.getIsSetPassword() ? View.VISIBLE : View.GONE);
        mLocalPasswordModifyLayoutTopLine.setVisibility(passwordManager.getIsSetPassword() ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a new picker on every click, preset to the stored time of the chosen end; selectStart
     * picks both the preference key and the row whose text is updated.
     */
    private void onChoseTimeClick(final boolean selectStart) {
        reportEvent("DarkMode", selectStart ? "changeAutoDarkModeStartTime" : "changeAutoDarkModeEndTime");
        int time = selectStart ?
                Utility.getShareFileData(getContext(), "THEME_NIGHT_MODE_AUTO_TRIGGER_START", 2200) :
                Utility.getShareFileData(getContext(), "THEME_NIGHT_MODE_AUTO_TRIGGER_END", 600);
        // Decodes HHMM: a stored 2230 gives hour 22 and minute 30, which set the picker wheels
        // through setSelectOptions.
        int hour = time / 100;
        int minute = time % 100;

        OnOptionsSelectListener onOptionsSelectListener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Wheel indices equal the values because the lists run from 0; hour 7 and minute
                // 30 are saved as 730.
                int outTime = options1 * 100 + options2;
                Utility.setShareFileData(getContext(), selectStart ? "THEME_NIGHT_MODE_AUTO_TRIGGER_START" : "THEME_NIGHT_MODE_AUTO_TRIGGER_END", outTime);

                // The time is saved before applyNightMode runs, so the new boundary takes effect
                // right away when auto-trigger is on.
                applyNightMode();
                (selectStart ? mNightStart : mNightEnd).setEndText(String.format(Locale.US, "%02d:%02d", options1, options2));
            }
        };
        // setLayoutRes replaces the library's button bar with time_picker_view, so confirmation
        // happens only through that layout's tv_finish handler; colours follow the current night
        // state.
        pvOptions = new OptionsPickerBuilder(getContext(), onOptionsSelectListener)
                .setSubmitText(Utility.getResString(R.string.common_dialog_ok_button))
                .setCancelText(Utility.getResString(R.string.common_dialog_cancel_button))
                .setSelectOptions(hour, minute)
                .setLayoutRes(R.layout.time_picker_view, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the current wheel positions to
                                // onOptionsSelectListener, which saves and shows the time, and
                                // dismiss then closes the picker.
                                pvOptions.returnData();
                                pvOptions.dismiss();
                            }
                        });
                    }
                })
                .setBgColor(Utility.getIsNightMode() ? 0xFF2A2A2B : 0xFFFFFFFF)
                .setTextColorOut(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777)
                .setTextColorCenter(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333)
                .build();
        // Null only before the first opening; later pickers reuse the same lists.
        if (mHours == null) {
            mHours = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                mHours.add(i);
            }
            mMinutes = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                ArrayList<Integer> arr = new ArrayList<>();
                for (int j = 0; j < 60; j++) {
                    arr.add(j);
                }
                mMinutes.add(arr);
            }
        }
        // The title view is looked up inside the custom layout, so time_picker_view must contain
        // tv_picker_title.
        TextView tvTitle = (TextView) pvOptions.findViewById(R.id.tv_picker_title);
        tvTitle.setText(selectStart ? R.string.sidebar_settings_page_auto_dark_mode_starttime_btn : R.string.sidebar_settings_page_auto_dark_mode_endtime_btn);
        // The options are attached before show, because the picker is built without data.
        pvOptions.setPicker(mHours, mMinutes);
        pvOptions.show();
    }

    /**
     * Does nothing when auto-trigger is off, leaving the manual setting as it is; otherwise the
     * current time is encoded as HHMM and compared against the stored start and end.
     */
    private void applyNightMode() {
        boolean autoTrigger = Utility.getShareFileData(getContext(), "IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER", false);
        if (autoTrigger) {
            Calendar instance = Calendar.getInstance();
            // 23:45 becomes 2345, the same HHMM form as the stored bounds, so plain integer
            // comparisons work.
            int now = instance.get(Calendar.HOUR_OF_DAY) * 100 + instance.get(Calendar.MINUTE);
            int start = Utility.getShareFileData(getContext(), "THEME_NIGHT_MODE_AUTO_TRIGGER_START", 2200);
            int end = Utility.getShareFileData(getContext(), "THEME_NIGHT_MODE_AUTO_TRIGGER_END", 600);
            boolean isNight;
            // the night range may wrap past midnight
            if (end < start) {
                // With start 2200 and end 600, now 2330 passes now >= start and now 0500 passes
                // now < end, so both count as night, while 1200 fails both.
                isNight = now >= start || now < end;
            } else {
                // With start 900 and end 1700, only times from 0900 up to 1659 are night; when
                // start equals end this test is never true, so the theme is always set to day.
                isNight = now >= start && now < end;
            }
            // Sets night mode in both directions, so leaving the window switches back to the day
            // theme.
            GlobalApplication.getInstance().setNightMode(isNight);
        }
    }
}
