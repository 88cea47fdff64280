/*
 * Runs live video in two pager pages: a player page at index 0 and a preview list page at index 1.
 * onCreate builds the player fragment first, then applies the launch intent's extras to channel
 * selection, and only then builds the preview list and the pager, because those later steps read
 * the player fragment. Each page switch moves audio, visibility, fullscreen flags and orientation
 * between the two fragments, then posts a delayed preview task that does nothing while the
 * cellular-data reminder applies. Push notifications are turned into synthetic intents or direct
 * fragment calls that open live view or playback.
 */
package com.android.bc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.player.BCPlayerFragment;
import com.android.bc.player.PlayerFragmentPagerAdapter;
import com.android.bc.player.PreviewListFragment;
import com.android.bc.player.PreviewListRecyclerViewAdapter;
import com.android.bc.player.PreviewListViewPager;
import com.android.bc.player.consolefragment.ConsolePreviewFragment;
import com.android.bc.sdkdata.device.BC_NET_TYPE;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the preview list's delegate for page queries and page switches, and as a network
 * observer while the activity is started.
 */
public class PlayerActivity extends BaseActivity implements PreviewListFragment.PlayerActivityDelegate, NetworkChangeReceiver.NetworkObserver {

    //Variables
    private static final String TAG = "PlayerActivity";
    private BCPlayerFragment mPlayerFragment;
    private PreviewListFragment mPreviewListFragment;
    private PlayerFragmentPagerAdapter mViewpagerAdapter;
    private PreviewListViewPager mViewPager;
    private ArrayList<Fragment> mFragmentList;
    private Handler mHandler;
    private Runnable mPreviewRunnable;
    /**
     * Last page accepted by onPageSelected, starting at the player page; showPushSnackBar,
     * onNetworkChanged and getCurrentViewPagerPosition read this value, not the pager itself.
     */
    private int mCurrentFragmentIndex = 0;
    /**
     * When false, onConfigurationChanged leaves the fullscreen flags alone; it changes only
     * through setIsNeedToConfigurationChanged.
     */
    private boolean mIsNeedToConfigurationChanged = true;
    /**
     * Static flag set in onCreate; nothing in this class clears it.
     */
    public static boolean launched = false;

    //Constants
    public static final int PLAYER_FRAGMENT_INDEX = 0;
    /**
     * These indexes must match the order in which initViewPager adds fragments to mFragmentList.
     */
    public static final int PREVIEW_LIST_FRAGMENT_INDEX = 1;

    /**
     * Boolean extra read by parseIntent; when true, a one-button information dialog is shown
     * before the action runs.
     */
    public static final String IS_NEED_SHOW_TIPS_DIALOG = "IS_NEED_SHOW_TIPS_DIALOG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already true while the base class initialises.
        PlayerActivity.launched = true;
        GlobalApplication.getInstance().closePipActivity();
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        // Removing the window background leaves only the layout to draw, so the window does not
        // paint a background under it.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.player_activity);
        mViewPager = (PreviewListViewPager) findViewById(R.id.player_view_pager);
        // initFragments must run before parseIntent, which calls setters on mPlayerFragment.
        initFragments();
        parseIntent(getIntent());
        // Builds the preview list using mPlayerFragment.isSoundOn(), so it must follow
        // initFragments.
        initViewPager();
        //Keep previewing
        mPreviewRunnable = new Runnable() {
            @Override
            public void run() {
                if (!CellularDataReminder.getInstance().shouldRemindCellularData()) {
                    if (mViewPager.getCurrentItem() == PLAYER_FRAGMENT_INDEX) {
                        mPlayerFragment.previewVisibleChannel();
                    } else if (PlayerActivity.PREVIEW_LIST_FRAGMENT_INDEX == mViewPager.getCurrentItem()) {
                        // preview immediately
                        mPreviewListFragment.previewVisibleChannel();
                    }
                }
            }
        };
        ImmersiveEffectUtil.adjustNightMode(getWindow());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Unregistering here pairs with the registration in onStart, so a stopped activity gets no
        // network callbacks.
        GlobalApplication.getInstance().removeNetworkObserver(this);
        // Drops any pending delayed preview so nothing starts playing after the activity is
        // stopped.
        mHandler.removeCallbacks(mPreviewRunnable);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on each start so onNetworkChanged can show the cellular dialog while the
        // preview list is up.
        GlobalApplication.getInstance().addNetworkObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each inherited back-to-device-list listener is told the player is gone; each call has
        // its own try/catch, so one listener throwing does not skip the rest.
        if (mOnBackToDeviceListPageListenerList != null) {
            for (OnBackToDeviceListPageListener onPlayerPageDestroyedListener : mOnBackToDeviceListPageListenerList) {
                try {
                    onPlayerPageDestroyedListener.onBackToDeviceListPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIsNeedToConfigurationChanged) {
            // Landscape gets the same flags as hideSystemUI and portrait the same as showSystemUI.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean onBottomPageBackPressed() {
        // The player fragment gets the first chance at Back; only when it declines does the
        // double-press exit check run.
        if (!mPlayerFragment.onBackPressed()) {
            //Double-click check
            if (!mBackKeyPressed) {
                BCToast.showToast(PlayerActivity.this, R.string.exit_dialog_tip);
                mBackKeyPressed = true;

                //Add a timer task to reset exit count after 2 seconds
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        mBackKeyPressed = false;
                    }
                }, 2000);
            } else {
                // go release all resource
                GlobalApplication.getInstance().exit();
            }
        }
        // Returning true in every branch means the base class never handles this Back press
        // itself.
        return true;
    }

    /**
     * Initialize view pager.
     */
    private void initViewPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Tapping an item sends its adapter position to the player fragment, switches the player
        // to a single screen and returns to page 0.
        mPreviewListFragment = PreviewListFragment.newCreateInstance(new PreviewListRecyclerViewAdapter.PreviewOnClickDelegate() {

            @Override
            public void onClick(int adapterPosition) {
                mPlayerFragment.setCurrentPageFromPreviewListFragment(adapterPosition);
                mPlayerFragment.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                mViewPager.setCurrentItem(PLAYER_FRAGMENT_INDEX);
                PlayerActivity.this.reportEvent("player", "liveClickExitImmersiveLive");

            }
        }, 0, mPlayerFragment.isSoundOn(), mPlayerFragment);
        // Lets the preview list query the current page and ask to go back to the player page.
        mPreviewListFragment.setPlayerActivityDelegate(this);

        mFragmentList = new ArrayList<>();
        mFragmentList.add(mPlayerFragment);
        mFragmentList.add(mPreviewListFragment);

        // Gives the player fragment a handle on the preview list as its controller.
        mPlayerFragment.setPlayerFragmentController(mPreviewListFragment);

        mViewpagerAdapter = new PlayerFragmentPagerAdapter(fragmentManager, mFragmentList);
        // Page changes run over 500 ms; switches here are made through setCurrentItem calls from
        // the delegates.
        mViewPager.setScrollDuration(500);
        mViewPager.setAdapter(mViewpagerAdapter);
        mViewPager.setCurrentItem(PLAYER_FRAGMENT_INDEX);
        mViewPager.setEnabled(false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Ignores page events while finishing or once either fragment is detached, so
                // mCurrentFragmentIndex keeps its last valid page.
                if (!isFinishing() && !mPreviewListFragment.isDetached() && !mPlayerFragment.isDetached()) {
                    mCurrentFragmentIndex = position;
                    if (position == PLAYER_FRAGMENT_INDEX) {
                        mPreviewListFragment.setmIsFragmentAvailable(false);
                        mPreviewListFragment.setRecyclerViewVisible(false);
                        showSystemUI();
                        mPlayerFragment.fixAudioPlayer();
                        mPlayerFragment.setPlayerVisible(View.VISIBLE);
                        // Removing before posting keeps at most one preview task pending, so quick
                        // page flips start preview only once, 900 ms after the last one.
                        mHandler.removeCallbacks(mPreviewRunnable);
                        mHandler.postDelayed(mPreviewRunnable, 900);
                        mPreviewListFragment.setAudioPlayerState(false);
                        mPreviewListFragment.setIsNeedToPlay(false);
                        // The player page lets the user rotate, while the preview list below is
                        // locked to portrait.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    } else if (position == PREVIEW_LIST_FRAGMENT_INDEX) {
                        mPreviewListFragment.setIsNeedToPlay(true);
                        mPreviewListFragment.setmIsFragmentAvailable(true);
                        mPreviewListFragment.setRecyclerViewVisible(true);
                        mPreviewListFragment.setFluentStream();
                        mHandler.removeCallbacks(mPreviewRunnable);
                        mHandler.postDelayed(mPreviewRunnable, 900);
                        mPreviewListFragment.setAudioPlayerState(true);
                        mPlayerFragment.setAudioPlayerState(false);
                        mPlayerFragment.setPlayerVisible(View.GONE);
                        // Called after the player's audio has been switched off, so that the
                        // preview list can take over sound.
                        closeSoundWhenGoToPreviewListFragmentIfNecessary();
                        hideSystemUI();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        // The dialog is posted to the pager's queue so it shows after this
                        // page-selection callback returns.
                        if (CellularDataReminder.getInstance().shouldRemindCellularData()) {
                            mViewPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    show4gTipsDialog();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Saved state is not restored; the activity hands over to the main activity and finishes.
        Log.d(TAG, "onRestoreInstanceState: ");
        gotoMainActivity();
    }

    /**
     * Creates the player fragment, wires its swipe-to-preview-list callback and copies three
     * playback extras into its arguments.
     */
    protected void initFragments() {
        // first Fragment
        this.mPlayerFragment = new BCPlayerFragment();
        mPlayerFragment.setScrollDelegate(new ConsolePreviewFragment.GoToPreviewListFragmentDelegate() {
            @Override
            public void goToPreviewListFragment() {
                mViewPager.setCurrentItem(PREVIEW_LIST_FRAGMENT_INDEX);
                PlayerActivity.this.reportEvent("player", "liveEnterImmersiveLive");
                // One more event is reported when more than three channels are selected for
                // preview.
                if (GlobalAppManager.getInstance().getPreviewSelChannels().size() > 3) {
                    PlayerActivity.this.reportEvent("player", "liveEnterImmersiveLiveaAbove3Cam");
                }

            }
        });
        mPlayerFragment.setContainerId(R.id.player_container);


        Bundle bundle = new Bundle();
        // Missing extras fall back to false, false and 0, so the fragment always receives all
        // three keys.
        if(getIntent() != null){
            bundle.putBoolean("playbackBase", getIntent().getBooleanExtra("playbackBase",false));
            bundle.putBoolean("OPEN_PLAYBACK_RIGHT_NOW", getIntent().getBooleanExtra("OPEN_PLAYBACK_RIGHT_NOW",false));
            bundle.putLong("THE_TIME_TO_SEEK", getIntent().getLongExtra("THE_TIME_TO_SEEK",0));
        }
        // Arguments are set before the fragment is attached; a later setArguments call can throw,
        // which gotoPlayerPbToHandlePushOnEnter handles.
        this.mPlayerFragment.setArguments(bundle);
    }

    /**
     * getFirstAndLastVisiblePosition gives the inclusive range [first, last]; with [2, 5], a
     * current channel of 3 and sound on, the preview list's audio player state is set to true.
     */
    private void closeSoundWhenGoToPreviewListFragmentIfNecessary() {
        int[] visiblePosition = mPreviewListFragment.getFirstAndLastVisiblePosition();
        int currentChannelIndex = mPlayerFragment.getCurrentPageIndex();
        if ((currentChannelIndex >= visiblePosition[0] && currentChannelIndex <= visiblePosition[1]) && mPlayerFragment.isSoundOn()) {
            Log.d(TAG, "closeSoundWhenGoToPreviewListFragmentIfNecessary:  close sound");
            mPreviewListFragment.setAudioPlayerState(true);


        }
    }

    /**
     * Reads ACTION (default 1), DEVICE_ID (default -1), the tips flag and CHANNELS; any action
     * other than 1 to 4 changes nothing beyond the optional dialog.
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            Bundle intentBundle = intent.getExtras();
            if (intentBundle != null) {
                // 1 previews one device or one of its channels, 2 selects every selectable
                // channel, 3 returns the player to its bottom fragment and 4 previews one channel,
                // as push playback does.
                int action = intentBundle.getInt("ACTION", 1);
                int deviceId = intentBundle.getInt("DEVICE_ID", -1);
                boolean isNeedToShowTipsDialog = intentBundle.getBoolean(PlayerActivity.IS_NEED_SHOW_TIPS_DIALOG, false);
                int[] channels = intentBundle.getIntArray("CHANNELS");
                // The lookup is done before branching; with the default id of -1, actions 1 and 4
                // skip their device work when it returns null.
                Device device = GlobalAppManager.getInstance().getDeviceByDeviceID(deviceId);
                if(isNeedToShowTipsDialog){
                    AlertDialog mDeleteDialog = new BCDialogBuilder(this)
                            .setTitle(R.string.live_float_window_allow_permit_title)
                            .setMessage(R.string.live_float_window_allow_permit_message)
                            .setPositiveButton(R.string.common_i_got_it_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create();
                    mDeleteDialog.setCanceledOnTouchOutside(false);
                    mDeleteDialog.show();
                }
                if (1 == action) {
                    //start one device's preview.
                    GlobalApplication.getInstance().setPreviewPlayerMode(0);
                    if (device != null){
                        if (channels != null) {
                            // Only the first entry is used, as an unsorted channel index on the
                            // device.
                            int index = channels[0];
                            Channel selChannel = device.getChannelAtIndexUnsorted(index);
                            mPlayerFragment.setNeedPreviewChannel(selChannel);

                            if (selChannel != null) {
                                selChannel.setIsSelected(1);
                            }
                        } else {
                            // Without CHANNELS the whole device is previewed and each of its
                            // available channels is marked selected.
                            mPlayerFragment.setNeedPreviewDevice(device);
                            List<Channel> availableList = device.getAvailableChannelListSorted();
                            for (Channel channel : availableList) {
                                channel.setIsSelected(1);
                            }
                        }
                        // Selections changed above are written to the database in one update for
                        // all channels.
                        GlobalAppManager.getInstance().updateDBAllChannels();
                    }
                } else if (2 == action) {
                    //start all visible devices in Device List.
                    GlobalApplication.getInstance().setPreviewPlayerMode(0);
                    List<Channel> availableList = GlobalAppManager.getInstance().getAllSelectableChannels();
                    // An empty list skips the database write.
                    if (availableList.size() != 0) {
                        for (Channel channel : availableList) {
                            channel.setIsSelected(1);
                        }
                        GlobalAppManager.getInstance().updateDBAllChannels();
                    }
                } else if (3 == action) {
                    mPlayerFragment.backToBottomFragment();
                } else if (4 == action) {
                    GlobalApplication.getInstance().setPreviewPlayerMode(0);
                    if (device != null) {
                        if (channels != null && channels.length != 0) {
                            int index = channels[0];
                            Channel selChannel = device.getChannelAtIndexUnsorted(index);
                            mPlayerFragment.setNeedPreviewChannel(selChannel);
                            // Only a channel not yet selected is marked, and only its own row is
                            // updated rather than all channels.
                            if (selChannel != null && selChannel.getIsSelected() != 1) {
                                selChannel.setIsSelected(1);
                                DBManager.getInstance().updateChannelInfo(selChannel.getDBChannelInfo());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Go to main activity.
     */
    public void gotoMainActivity() {
        // Starts MainActivity only when none is alive, so no second main activity is created on
        // top of a live one.
        if (!GlobalApplication.getInstance().isMainActivityAlive()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
        // Applies the custom exit animation to the finish above.
        overridePendingTransition(R.anim.main_in, R.anim.player_activity_out);
    }

    @Override
    public void goPlayerToHandlePushOnEnter(Channel channel) {
        // Builds an action-1 intent for the pushed channel and runs it through parseIntent in
        // place, without starting a new activity.
        int[] channels = {channel.getChannelId()};
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("ACTION", 1);
        intent.putExtra("DEVICE_ID", channel.getDeviceId());
        intent.putExtra("CHANNELS", channels);
        parseIntent(intent);
        if (mPlayerFragment != null) {
            mPlayerFragment.goSeeAlarmLive();
        }
    }

    @Override
    public void gotoPlayerPbToHandlePushOnEnter(Channel channel, Date pushTime) {
        // With no channel the player falls back to live view.
        if (channel == null) {
            if (mPlayerFragment != null) {
                mPlayerFragment.gotoLive();
            }
        } else {
            int[] channels = {channel.getChannelId()};
            Intent intent = new Intent(this, PlayerActivity.class);
            Log.d(getClass().getName(), "fortest (gotoPlayerPbToHandlePushOnEnter) --- intent.putExtra(OPEN_PLAYBACK_RIGHT_NOW,true);");
            intent.putExtra("OPEN_PLAYBACK_RIGHT_NOW", true);
            intent.putExtra("ACTION", 4);
            intent.putExtra("DEVICE_ID", channel.getDeviceId());
            intent.putExtra("CHANNELS", channels);
            // Runs action 4: the pushed channel becomes the one to preview and is marked selected
            // if it was not.
            parseIntent(intent);
            if (mPlayerFragment != null && pushTime != null) {
                Bundle arguments = mPlayerFragment.getArguments();
                // The seek time is added to any existing arguments so the other keys set in
                // initFragments are kept.
                if (arguments == null) {
                    arguments = new Bundle();
                }
                // Stored as milliseconds since the epoch, from Date.getTime.
                arguments.putLong("THE_TIME_TO_SEEK", pushTime.getTime());
                try {
                    // Fragment.setArguments throws IllegalStateException once the fragment's state
                    // is saved; the catch then opens live view for the channel instead of
                    // playback.
                    mPlayerFragment.setArguments(arguments);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    goPlayerToHandlePushOnEnter(channel);
                    return;
                }
                mPlayerFragment.goSeeAlarmPlayback();
            }
        }
    }

    @Override
    protected void clickToSeePush(Device device, ArrayList<Channel> channels) {
        // More than one channel goes to the base class; none means the device's first camera
        // channel, and one means that channel.
        if (device == null) {
            Log.e(getClass().getName(),"(clickToSeePush) --- device is null");
        } else if (channels != null && channels.size() > 1) {
            super.clickToSeePush(device,channels);
        } else {
            Channel channelToPush ;
            if (channels == null || channels.size() == 0) {
                channelToPush = device.getFirstChannelWithCamera();
            } else {
                channelToPush = channels.get(0);
            }
            if (channelToPush != null) {
                GlobalApplication.getInstance().setPreviewPlayerMode(0);
                // Returns to the player page before the live view is set up.
                if(mViewPager.getCurrentItem() != 0){
                    mViewPager.setCurrentItem(0);
                }
                mPlayerFragment.setNeedPreviewChannel(channelToPush);
                // The database is written only when the selection actually changes.
                if(channelToPush.getIsSelected() != 1){
                    channelToPush.setIsSelected(1);
                    GlobalAppManager.getInstance().updateDBAllChannels();
                }
                if (mPlayerFragment != null) {
                    mPlayerFragment.goSeeAlarmLive();
                }
            }
        }
    }

    @Override
    protected void showPushSnackBar(Device device, ArrayList<Channel> pushChannels, String message) {
        if (mPlayerFragment != null && mViewPager != null) {
            boolean isShowSnackBar = true;
            // The page in front decides whether the push concerns channels it already shows; the
            // base snack bar appears only when it agrees.
            if (mCurrentFragmentIndex == PlayerActivity.PLAYER_FRAGMENT_INDEX) {
                isShowSnackBar = mPlayerFragment.isShowPushSnackBar(pushChannels) ;
            } else if (PlayerActivity.PREVIEW_LIST_FRAGMENT_INDEX == mCurrentFragmentIndex) {
                isShowSnackBar = mPreviewListFragment.isShowPushSnackBar(pushChannels);
            }
            if (isShowSnackBar) {
                super.showPushSnackBar(device,pushChannels,message);
            }
        }
    }

    private void hideSystemUI() {
        // Same flag pair as the landscape branch of onConfigurationChanged.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showSystemUI() {
        // Same flag pair as the portrait branch of onConfigurationChanged.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    @Override
    public int getCurrentViewPagerPosition() {
        // Returns the last page accepted by onPageSelected, which can lag the pager while a switch
        // is in progress.
        return mCurrentFragmentIndex;
    }

    @Override
    public void goToPlayerFragment() {
        // Called by the preview list when the user slides back; this selects the player page and
        // reports the event.
        mViewPager.setCurrentItem(PLAYER_FRAGMENT_INDEX);
        reportEvent("player","liveSlideExitImmersiveLive");

    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE bc_net_type) {
        // The cellular warning is shown only while the preview list is the current page.
        if (CellularDataReminder.getInstance().shouldRemindCellularData()) {
            //make sure fragment is come out
            if (PlayerActivity.PREVIEW_LIST_FRAGMENT_INDEX == mCurrentFragmentIndex) {
                show4gTipsDialog();
            }
        }
    }

    /**
     * Yes starts preview and records the user's choice with CellularDataReminder; Cancel returns
     * to the player page. Both buttons check the current page first, so a tap that arrives after
     * the page has changed does nothing.
     */
    public void show4gTipsDialog() {

        AlertDialog mDeleteDialog = new BCDialogBuilder(this)
                .setMessage(R.string.common_cellular_tip)
                .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (PlayerActivity.PREVIEW_LIST_FRAGMENT_INDEX == mViewPager.getCurrentItem()) {
                            // preview immediately
                            mPreviewListFragment.previewVisibleChannel();
                            CellularDataReminder.getInstance().userStop();
                        }
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (PlayerActivity.PREVIEW_LIST_FRAGMENT_INDEX == mViewPager.getCurrentItem()) {
                            mViewPager.setCurrentItem(PlayerActivity.PLAYER_FRAGMENT_INDEX);
                        }
                    }
                })
                .create();
        // Touching outside does not dismiss the dialog, so the user must pick one of the two
        // buttons.
        mDeleteDialog.setCanceledOnTouchOutside(false);
        mDeleteDialog.show();
    }

    /**
     * Lets other code stop onConfigurationChanged from changing the fullscreen flags.
     */
    public void setIsNeedToConfigurationChanged(boolean isNeedToConfigurationChanged) {
        this.mIsNeedToConfigurationChanged = isNeedToConfigurationChanged;
    }
}
