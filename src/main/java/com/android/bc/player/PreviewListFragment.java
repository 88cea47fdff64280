/*
 * Shows the channels chosen for preview as a vertical list of live players and controls which of
 * them stream. The channel list comes from GlobalAppManager and is handed to a
 * PreviewListRecyclerViewAdapter, which this fragment refreshes when sound state or the channel
 * selection changes through the UpdatePreviewListFragmentDelegate callbacks. previewVisibleChannel
 * reads the layout manager's first and last visible positions. It opens and starts live video for
 * on-screen channels, and closes battery devices or stops live for the rest, posting the live work
 * to each channel's device. A back button reappears on a tap or drag and is hidden again by a
 * shared delayed runnable; pressing it returns to the player page through the
 * PlayerActivityDelegate.
 */
package com.android.bc.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.TimeoutMonitor;
import com.android.bc.global.UIHandler;
import com.android.bc.player.PreviewListRecyclerViewAdapter.PreviewOnClickDelegate;
import com.android.bc.player.PreviewListRecyclerViewAdapter.PreviewSoundChangeDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the list page of the player and receives sound, channel-list and close-device requests
 * through BCPlayerFragment.UpdatePreviewListFragmentDelegate.
 */
public class PreviewListFragment extends BCFragment implements BCPlayerFragment.UpdatePreviewListFragmentDelegate{
    // TAG
    private static final String TAG = "PreviewListFragment";

    // -----------------------------------------------------------------------------------------------------------------------
    //
    //
    //                              View
    //
    //
    // -----------------------------------------------------------------------------------------------------------------------
    private PreviewListContainer mContentView;
    /**
     * Looked up in initView, so it is null until onViewCreated has run; setRecyclerViewVisible and
     * updatePreviewListFragmentSoundState check for that.
     */
    private RecyclerView mPreviewListRecyclerView;
    /**
     * Created in onViewCreated, so it is null before then; setAudioPlayerState and setIsNeedToPlay
     * guard against that.
     */
    private PreviewListRecyclerViewAdapter mPreviewListAdapter;

    // -----------------------------------------------------------------------------------------------------------------------
    //
    //
    //                              Data
    //
    //
    // -----------------------------------------------------------------------------------------------------------------------
    private ArrayList<Channel> mChannelList;
    /**
     * Index of the selected channel and whether its audio is on; set by newCreateInstance and
     * updatePreviewListFragmentSoundState, and passed to the adapter when it is built.
     */
    private int mCurrentChannelIndex;
    private boolean mIsAudioOpen;

    // -----------------------------------------------------------------------------------------------------------------------
    //
    //
    //                              Delegate interface
    //
    //
    // -----------------------------------------------------------------------------------------------------------------------
    private PreviewOnClickDelegate mPreviewOnClickDelegate;
    /**
     * Supplied by setPlayerActivityDelegate; used to return to the player page and to read the
     * current pager position.
     */
    private PlayerActivityDelegate mPlayerActivityDelegate;
    private PreviewSoundChangeDelegate mPreviewSoundChangeDelegate;

    /**
     * Volatile so that a write from setmIsFragmentAvailable is seen by the runnables posted to
     * channel devices, which read it before doing any work and return when it is false.
     */
    private volatile boolean mIsFragmentAvailable = false;
    /**
     * Reset to true on every onStart and cleared by disallowCloseDevice, so one call skips the
     * battery-device close of the next onStop only.
     */
    private boolean mIsNeedCloseDeviceOnStop = true;

    // -----------------------------------------------------------------------------------------------------------------------
    //
    //  life cycle methods
    //
    // -----------------------------------------------------------------------------------------------------------------------

    public PreviewListFragment() {
    }

    /**
     * Builds the fragment and stores its start-up state before any view exists. Each delegate is
     * wrapped in a WeakReference and read back at once with get(), so the field holds the delegate
     * object itself.
     */
    public static PreviewListFragment newCreateInstance(PreviewOnClickDelegate mPreviewOnClickDelegate, int currentChannelIndex, boolean isAudioOpen, PreviewSoundChangeDelegate previewSoundChangeDelegate){
        PreviewListFragment fragment = new PreviewListFragment();
        WeakReference<PreviewOnClickDelegate> previewOnClickDelegateWeakReference = new WeakReference<>(mPreviewOnClickDelegate);
        fragment.mPreviewOnClickDelegate = previewOnClickDelegateWeakReference.get();
        fragment.mCurrentChannelIndex = currentChannelIndex;
        fragment.mIsAudioOpen = isAudioOpen;
        WeakReference<PreviewSoundChangeDelegate> previewSoundChangeDelegateWeakReference = new WeakReference<>(previewSoundChangeDelegate);
        fragment.mPreviewSoundChangeDelegate = previewSoundChangeDelegateWeakReference.get();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.preview_list_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run first: the setup below uses mPreviewListRecyclerView, and the scroll
        // listener uses backBtn.
        initView(view);


        // The cast assumes GlobalAppManager returns an ArrayList; any other List type would throw
        // ClassCastException here.
        mChannelList = (ArrayList<Channel>) GlobalAppManager.getInstance().getPreviewSelChannels();
        // The adapter gets the delegates plus the index and audio state captured by
        // newCreateInstance or by a later sound update.
        mPreviewListAdapter = new PreviewListRecyclerViewAdapter(mChannelList, mPreviewOnClickDelegate,  mCurrentChannelIndex, mIsAudioOpen, mPreviewSoundChangeDelegate);
        mChannelList = (ArrayList<Channel>) GlobalAppManager.getInstance().getPreviewSelChannels();
        mPreviewListAdapter.setChannelList(mChannelList);
        // A LinearLayoutManager is required here, because getFirstAndLastVisiblePosition casts the
        // layout manager to that type.
        mPreviewListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPreviewListRecyclerView.setAdapter(mPreviewListAdapter);
        mPreviewListRecyclerView.addItemDecoration(new PreviewListRecyclerViewAdapter.SpacesItemDecoration());

        mPreviewListRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At the start of each drag the back button is shown and its 3 second hide timer
                // restarted; removing the pending runnable first keeps an earlier timer from
                // hiding it too soon.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    backBtn.setVisibility(View.VISIBLE);
                    UIHandler.getInstance().removeCallbacks(hideBack);
                    hideBackButtonIn3s();
                }
            }
        });

        Log.d(TAG, "onViewCreated: ");
    }

    private View backBtn;

    private void initView(View view){
        mPreviewListRecyclerView = view.findViewById(R.id.preview_list_recycler_view);
        mContentView = view.findViewById(R.id.preview_list_container);
        backBtn = view.findViewById(R.id.im_back);

        mContentView.setDelegate(new PreviewListContainer.ContainerDelegate() {
            @Override
            public void onScroll() {
                // A scroll gesture on the container returns to the player page when a delegate has
                // been set.
                if (mPlayerActivityDelegate != null){
                    mPlayerActivityDelegate.goToPlayerFragment();
                }
            }

            @Override
            public boolean onClick() {
                // A tap while the button is hidden shows it and returns true to consume the tap.
                // While the button is visible, the method returns false and leaves the tap
                // unconsumed.
                if (backBtn.getVisibility() != View.VISIBLE){
                    backBtn.setVisibility(View.VISIBLE);
                    hideBackButtonIn3s();
                    return true;
                }
                return false;
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayerActivityDelegate.goToPlayerFragment();
            }
        });

        hideBackButtonIn3s();
    }

    /**
     * One shared instance for every hide request, so removeCallbacks(hideBack) can cancel a
     * pending hide before a new one is posted.
     */
    private Runnable hideBack = new Runnable() {
        @Override
        public void run() {
            backBtn.setVisibility(View.GONE);
        }
    };

    private void hideBackButtonIn3s(){
        // Posts through the UIHandler singleton so the button is hidden 3000 ms later;
        // onScrollStateChanged and previewVisibleChannel remove the earlier post before calling
        // this.
        UIHandler.getInstance().postDelayed(hideBack, 3000);
    }


    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Rebinds every row when the page becomes visible, so rows reflect state that changed
        // while it was hidden.
        mPreviewListAdapter.notifyDataSetChanged();
        Log.d(getClass().toString(), "onFragmentVisible: ");
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        Log.d(getClass().toString(), "onFragmentInVisible: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Battery devices are closed whenever the fragment stops, unless disallowCloseDevice was
        // called since the last onStart.
        if(mIsNeedCloseDeviceOnStop) {
            mPreviewListAdapter.closeAllBatteryDevice();
            Log.d(TAG, "onStop:  close Battery device on stop");
        }

        Log.d(getClass().toString(), "onStop: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsNeedCloseDeviceOnStop = true;
    }

    @Override
    public void updatePreviewListFragmentSoundState(int currentSelectedChannelIndex, boolean isAudioOpen) {
        // The values are stored before the checks, so they are kept even when the adapter is not
        // updated now. When the view pager is on position 1, the adapter is left as it is;
        // otherwise it gets the new index and audio flag and rebinds all rows.
        mCurrentChannelIndex = currentSelectedChannelIndex;
        mIsAudioOpen = isAudioOpen;
        if (mPreviewListRecyclerView == null){
            Log.d(TAG, "updatePreviewListFragmentSoundState: mPreviewListRecyclerView == null");
        } else if (mPlayerActivityDelegate.getCurrentViewPagerPosition() == 1)
        {
            Log.d(TAG, "updatePreviewListFragmentSoundState: mPlayerActivityDelegate.getCurrentViewPagerPosition() " + mPlayerActivityDelegate.getCurrentViewPagerPosition());
            return;
        } else {
            mPreviewListAdapter.setCurrentSelectedChannelIndex(currentSelectedChannelIndex);
            mPreviewListAdapter.setIsAudioOpen(isAudioOpen);
            mPreviewListAdapter.notifyDataSetChanged();
            Log.d(TAG, "updatePreviewListFragmentSoundState :  currentSelectedChannelIndex " + currentSelectedChannelIndex + "isAudioOpen " + isAudioOpen);
        }
    }

    @Override
    public void updateChannelList() {
        // Order matters: the old list's battery devices and observers are released before the list
        // is replaced. Observers are then set up for the new list, and the rows are rebound.
        mPreviewListAdapter.closeAllBatteryDevice();
        mPreviewListAdapter.deletePreviewObservers();
        mChannelList = (ArrayList<Channel>) GlobalAppManager.getInstance().getPreviewSelChannels();
        mPreviewListAdapter.setChannelList(mChannelList);
        mPreviewListAdapter.initPreviewObserver();
        mPreviewListAdapter.notifyDataSetChanged();
    }

    @Override
    public void disallowCloseDevice(){
        Log.d(TAG, "disallowCloseDevice: ");
        mIsNeedCloseDeviceOnStop = false;
    }

    /**
     * Returns {first, last} adapter positions of the visible rows; LinearLayoutManager gives -1
     * (RecyclerView.NO_POSITION) for both when no row is visible.
     */
    public int[] getFirstAndLastVisiblePosition(){
        int[] position = new int[2];
        LinearLayoutManager layoutManager = (LinearLayoutManager) mPreviewListRecyclerView.getLayoutManager();
        int firstCanSeePosition = layoutManager.findFirstVisibleItemPosition();
        int lastCanSeePosition = layoutManager.findLastVisibleItemPosition();
        position[0] = firstCanSeePosition;
        position[1] = lastCanSeePosition;

        Log.d(TAG, "getFirstAndLastVisiblePosition: position[0] = " + position[0] + "position[1] = " + position[1]);
        return position;
    }

    public void setAudioPlayerState(boolean isPlay) {
        // Does nothing before onViewCreated or after detach; otherwise it starts or stops the
        // adapter's audio player.
        if (this.isDetached() || mPreviewListAdapter == null) {
            return;
        }

        if (isPlay) {
            mPreviewListAdapter.getAudioPlayer().startPlay();
        } else {
            mPreviewListAdapter.getAudioPlayer().stopPlay();
        }
    }

    /**
     * Switches every channel that is not already on the fluent stream, marking it as opening and
     * opening its device; channels already on fluent are left untouched.
     */
    public void setFluentStream() {
        if (this.isDetached() || mChannelList == null) {
            return;
        }

        for (Channel channel : mChannelList) {
            if (channel.getStreamType() != Channel.CHANNEL_STREAM_FLUENT) {
                channel.setStreamType(Channel.CHANNEL_STREAM_FLUENT);
                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);

                // pre-connect the device
                channel.getDevice().openDeviceAsync();

                channel.getDevice().post(new Runnable() {
                    @Override
                    public void run() {
                        // The device state is read when the posted runnable runs, after
                        // openDeviceAsync was requested. An open live stream is stopped and
                        // started again 10 ms later, and a device that did not reach the open
                        // state marks the channel as failed.
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED ==
                                channel.getDevice().getDeviceState()) {
                            // restart the live stream so the new stream type takes effect
                            if(channel.isLiveOpen()){
                                channel.stopLive();
                                Utility.threadSleep(10);
                                channel.startLive();
                            }
                        } else {
                            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                        }
                    }
                });
                Log.d(getClass().toString(), "setFluentStream: ");
            }
        }
    }

    public void previewVisibleChannel() {
        // The back button is shown and its timer restarted before the detach check, so this
        // happens even when detached.
        UIHandler.getInstance().removeCallbacks(hideBack);
        hideBackButtonIn3s();
        backBtn.setVisibility(View.VISIBLE);

        Log.d(TAG, "previewVisibleChannel: ");
        if (this.isDetached()) {
            return;
        }

        // Example: with visible positions 2 to 4 in a list of 6, channels 2, 3 and 4 are opened,
        // while 0, 1 and 5 are closed or stopped. With both positions at -1, every channel takes
        // the closing branch.
        int[] visiblePosition = getFirstAndLastVisiblePosition();

        for (int index = 0; index < mChannelList.size(); ++index) {
            final Channel channel = mChannelList.get(index);
            if (index >= visiblePosition[0] && index <= visiblePosition[1]) {
                // Visible channels whose device is showing the setup wizard are left as they are,
                // neither opened nor closed.
                if (!channel.getDevice().getIsShowSetupWizard()) {
                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
                    channel.getDevice().openDeviceAsync();

                    channel.getDevice().post(new Runnable() {
                        @Override
                        public void run() {

                            // skip the blocking work once the fragment is no longer available
                            if(!mIsFragmentAvailable){
                                return;
                            }

                            // A live stream that is already open only marks the channel as a
                            // success; it is not restarted.
                            if (channel.isLiveOpen()) {
                                Log.d(this.getClass().toString(), "openCurrentChannelDelayOneSecond:  isLiveOpen");
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                            } else if(channel.isLiveOpen()){
                                Log.d(this.getClass().toString(), "openCurrentChannel:  isLiveOpen");
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                            }
                            else {
                                // Otherwise the device state is checked after a 10 ms pause. A
                                // device in the open state starts live, and either a failed start
                                // or a device that is not open marks the channel as failed.
                                Utility.threadSleep(10);
                                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED ==
                                        channel.getDevice().getDeviceState()) {

                                    Log.d(TAG, "previewVisibleChannel:  startLive device name = " + channel.getDevice().getDeviceName());
                                    if (!channel.startLive()) {
                                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                                    }
                                } else {
                                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                                }
                                Utility.threadSleep(10);
                            }
                        }
                    });
                }
            } else {
                // Off-screen battery devices are closed entirely, while other devices only stop
                // live, posted to the device like the start requests.
                if (channel.getDevice().isBatteryDevice()) {
                    channel.getDevice().closeDeviceAsync();
                } else {
                    channel.getDevice().post(new Runnable() {
                        @Override
                        public void run() {
                            channel.stopLive();
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns false, meaning no snack bar, when any visible channel has the same id as a pushed
     * channel; returns true when pushChannels is null or nothing visible matches.
     */
    public boolean isShowPushSnackBar(ArrayList<Channel> pushChannels) {
        boolean isNeedNotifyPush = true;

        List<Channel> channels = new ArrayList<>();
        int[] visiblePosition = getFirstAndLastVisiblePosition();
        // Math.max keeps the start at 0; when both positions are -1 the loop does not run and the
        // result stays true. Example: with rows 1 to 3 visible and a pushed channel whose id
        // equals row 2's, the result is false.
        for (int index = Math.max(0, visiblePosition[0]); index <= visiblePosition[1]; ++index) {
            channels.add(mChannelList.get(index));
        }

        if (pushChannels != null) {
            for (Channel channel1 : channels) {
                for (Channel channel2 : pushChannels) {
                    if (channel1.getId().equals(channel2.getId())) {
                        Log.d(TAG, "isShowPushSnackBar: " + channel1.getDevice().getDeviceName() + " " + channel2.getDevice().getDeviceName() + " " + channel1.getChannelId());
                        isNeedNotifyPush = false;
                        // The break leaves only the inner loop; later visible channels are still
                        // compared, but the result cannot go back to true.
                        break;
                    }
                }
            }

            Log.d(TAG, "isShowPushSnackBar: isNeedNotifyPush " + isNeedNotifyPush);
        }

        return isNeedNotifyPush;
    }

    public void setPlayerActivityDelegate(PlayerActivityDelegate mPlayerActivityDelegate) {
        this.mPlayerActivityDelegate = mPlayerActivityDelegate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPreviewListAdapter.removeLowBatteryCallback();
        // Unhooks each row attached to the RecyclerView at this moment: its player's sub metas,
        // its device timeout listener and its tip view listeners. Rows not attached now are not
        // visited; the adapter is recycled after the loop.
        for (int index = 0; index < mPreviewListRecyclerView.getChildCount(); ++index) {
            PreviewListRecyclerViewAdapter.PreviewListItemViewHolder holder1 =
                    (PreviewListRecyclerViewAdapter.PreviewListItemViewHolder) mPreviewListRecyclerView.getChildViewHolder(mPreviewListRecyclerView.getChildAt(index));
            if (holder1 != null) {
                holder1.getPlayer().removeAllSubMetas();
                TimeoutMonitor.getInstance().unRegisterListener(holder1.getDeviceTimeoutListener());
                holder1.getTipView().removeAllListener();
            }
        }

        mPreviewListAdapter.recycle();

        Log.d(getClass().toString(), "onDetach: ");
    }

    public void setRecyclerViewVisible(boolean visibility){
        if(this.isDetached() || mPreviewListRecyclerView == null){
            return;
        }
        // INVISIBLE hides the list but keeps its layout space, unlike GONE.
        if(visibility){
            mPreviewListRecyclerView.setVisibility(View.VISIBLE);
        }else{
            mPreviewListRecyclerView.setVisibility(View.INVISIBLE);
        }
    }

    public void setIsNeedToPlay(boolean isNeedToPlay){
        if(this.isDetached() || mPreviewListAdapter == null){
            return;
        }
        // Passed straight to the adapter once it exists; ignored before onViewCreated or after
        // detach.
        mPreviewListAdapter.setIsNeedToPlay(isNeedToPlay);
    }

    /**
     * Set by the owner of the fragment; the runnables posted in previewVisibleChannel check it
     * before starting their work.
     */
    public void setmIsFragmentAvailable(boolean mIsFragmentAvailable) {
        this.mIsFragmentAvailable = mIsFragmentAvailable;
    }

    /**
     * Implemented by the host screen; updatePreviewListFragmentSoundState compares
     * getCurrentViewPagerPosition with 1.
     */
    public interface PlayerActivityDelegate {
        void goToPlayerFragment();
        int getCurrentViewPagerPosition();
    }
}
