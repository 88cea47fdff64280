/*
 * Shows a scrolling list of live camera previews, one row per Channel, with each row drawing a
 * BCPlayerCell inside its PreviewListPlayer surface. The adapter keeps one PreviewObserver per
 * list index in mPreviewObservers, built from mChannelList by initPreviewObserver, so the two
 * lists must keep the same length and order. Binding a row gives its observer the row's new cell,
 * and the observer then posts frame, audio, status and alarm runnables onto the row's player view,
 * so the cell is updated on the UI thread. Attaching a row registers a timeout listener and
 * schedules a delayed open through mUIHandler, which exists only after onAttachedToRecyclerView.
 * Detaching a row may close its stream, and always cancels the listener and the pending open. One
 * BCAudioPlayer is shared by all rows, and mLastOpenedSoundCell and mLastOpenedSoundChannel track
 * the row that last took the sound.
 */
package com.android.bc.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerCell;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayerCell;
import com.android.bc.bcsurface.GLImageSurfaceMeta;
import com.android.bc.bcsurface.GLSurfaceMeta;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.OnlineMonitored;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.TimeoutMonitor;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Must be attached to a RecyclerView whose context is a PlayerActivity, because
 * onAttachedToRecyclerView casts the context to that class.
 */
public class PreviewListRecyclerViewAdapter extends RecyclerView.Adapter<PreviewListRecyclerViewAdapter.PreviewListItemViewHolder> {

    /**
     * Row order of the list; index i here pairs with observer i in mPreviewObservers.
     */
    private List<Channel> mChannelList;
    private PreviewOnClickDelegate mOnClickDelegate;
    private BCAudioPlayer mAudioPlayer;
    /**
     * Compared with each holder's adapter position to decide which row owns the sound on bind and
     * on the delayed open.
     */
    private int mCurrentSelectedChannelIndex;
    /**
     * Adapter-wide sound switch, changed by TalkButtonDelegate and setIsAudioOpen;
     * PreviewAudioChangeRunnable pushes audio only while it is true.
     */
    private boolean mIsAudioOpen;
    private WeakReference<PlayerActivity> mActivity;
    /**
     * Weak, so a cell dropped by a rebind is not kept alive; closeLastChannelSound does nothing
     * once it is collected.
     */
    private WeakReference<BCPlayerCell> mLastOpenedSoundCell;
    private WeakReference<Channel> mLastOpenedSoundChannel;
    /**
     * Null until onAttachedToRecyclerView runs; the delayed open posts through it.
     */
    private MyHandler mUIHandler;
    private PreviewSoundChangeDelegate mPreviewSoundChangeDelegate;
    /**
     * No stream is opened by either open path until setIsNeedToPlay(true) is called.
     */
    private boolean mIsNeedToPlay = false;

    /**
     * Filled by initPreviewObserver and looked up by position in bind, detach and the close
     * methods.
     */
    private ArrayList<PreviewObserver> mPreviewObservers = new ArrayList<>();

    /**
     * Observers are built here from channelList, so the list must be complete before the adapter
     * is constructed.
     */
    PreviewListRecyclerViewAdapter(List<Channel> channelList, PreviewOnClickDelegate delegate, int currentChannelIndex, boolean isAudioOpen, PreviewSoundChangeDelegate previewSoundChangeDelegate) {
        this.mChannelList = channelList;
        this.mOnClickDelegate = new WeakReference<PreviewOnClickDelegate>(delegate).get();
        this.mAudioPlayer = new BCAudioPlayer();
        this.mCurrentSelectedChannelIndex = currentChannelIndex;
        this.mIsAudioOpen = isAudioOpen;
        this.mPreviewSoundChangeDelegate = new WeakReference<PreviewSoundChangeDelegate>(previewSoundChangeDelegate).get();
        initPreviewObserver();
    }

    /**
     * Detaches observers and drops pending delayed opens. It does not stop live streams or the
     * shared audio player.
     */
    public void recycle() {
        deletePreviewObservers();
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Throws ClassCastException if the RecyclerView's context is not a PlayerActivity.
        mActivity = new WeakReference<PlayerActivity>((PlayerActivity) recyclerView.getContext());
        // The handler is bound to the looper of the thread that attaches the adapter, and the
        // delayed opens run there.
        mUIHandler = new MyHandler(mActivity);
    }

    @Override
    public @NonNull
    PreviewListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.preview_list_item_layout, parent, false);
        return new PreviewListItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.mChannelList.size();
    }

    /**
     * Each bind builds a fresh BCPlayerCell and points the row's observer and click delegates at
     * it. The flag set first tells onViewAttachedToWindow that this view is already bound.
     */
    @Override
    public void onBindViewHolder(@NonNull final PreviewListItemViewHolder holder, final int position) {
        Log.d(getClass().toString(), "onBindViewHolder: " + holder.getAdapterPosition());
        holder.isHadRunOnBind = true;
        holder.mPlayer.setScrollable(false);
        // Clears the cell of any earlier bind from the surface, so only the new cell is drawn.
        holder.mPlayer.removeAllSubMetas();
        holder.mPlayerCell = new BCPlayerCell();
        holder.mPlayerCell.setTalkingImageIsVisible(true);
        holder.mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPENING, false);
        holder.mPlayerCell.setResizeMask(GLSurfaceMeta.RESIZE_MASK_FIXED_WIDTH | GLSurfaceMeta.RESIZE_MASK_FIXED_HEIGHT);
        // Uses the player's current size. Before the first layout this can be 0 by 0, and the
        // resize mask then governs how the cell follows the surface.
        holder.mPlayerCell.setFrame(0, 0, holder.mPlayer.getWidth(), holder.mPlayer.getHeight());
        // The sound icon is shown only when audio is on, this row is the selected channel, and the
        // channel encodes audio. mAudioPlayer is shared by every row, so only the selected row
        // calls stopPlay on it.
        if (mIsAudioOpen && mCurrentSelectedChannelIndex == holder.getAdapterPosition() && mChannelList.get(position).getDBChannelInfo().getIsEncodeAudio()) {
            holder.mPlayerCell.setTalkBitmap(R.drawable.immersionmodel_voice);
            holder.mPlayerCell.setTalkIsSelected(true);
            // The cell and channel are remembered so that closeLastChannelSound can reset its icon
            // and mute it when another row takes the sound.
            mLastOpenedSoundCell = new WeakReference<>(holder.mPlayerCell);
            mLastOpenedSoundChannel = new WeakReference<>(mChannelList.get(position));
            mAudioPlayer.startPlay();
        } else {
            holder.mPlayerCell.setTalkBitmap(R.drawable.immersionmodel_mute);
            holder.mPlayerCell.setTalkIsSelected(false);
            if (mCurrentSelectedChannelIndex == holder.getAdapterPosition()) {
                mAudioPlayer.stopPlay();
            }
        }
        final Channel channel = mChannelList.get(position);
        // The click delegates hold the channel and adapter weakly, so a cell that outlives the row
        // does not keep them alive.
        holder.mPlayerCell.setReconnectClickListener(new ReconnectButtonDelegate(channel, this));
        holder.mPlayerCell.setTalkClickListener(new TalkButtonDelegate(holder, channel, this));
        holder.mPlayerCell.setPinchDelegate(new PinchDelegate());
        // The position is captured now. A later rebind replaces this delegate with one that
        // carries the new position.
        holder.mPlayerCell.setTouchDelegate(new TouchDelegate(mOnClickDelegate, position));
        // Deleting before adding keeps the observer from being registered twice when the same
        // position is bound again.
        channel.deleteObserver(mPreviewObservers.get(position));
        // setHolder must follow the new mPlayerCell assignment above, because it builds its
        // runnables around holder.mPlayerCell.
        mPreviewObservers.get(position).setHolder(holder);
        channel.addObserver(mPreviewObservers.get(position));
        holder.mPlayer.addSubMeta(holder.mPlayerCell);
        // Devices still in setup are shown as uninitialized. Both open paths skip them, so the
        // cell stays in this state.
        if (channel.getDevice().getIsShowSetupWizard()) {
            holder.mPlayerCell.setStateString(Utility.getResString(R.string.common_not_init));
            holder.mPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.UNINITIALIZED, true);
            Log.d(getClass().toString(), "openCurrentChannelDelayOneSecond: uninitialized ");
        }

    }

    /**
     * Runs setLiveMute as a task posted to the channel's device, so the mute has not necessarily
     * taken effect when this method returns.
     */
    private void setChannelMute(final Channel channel, final boolean isMute){

        channel.getDevice().post(new Runnable() {
            @Override
            public void run() {
                channel.setLiveMute(isMute);
            }
        });

    }

    /**
     * getAdapterPosition is -1 once the item has been removed. The stream close is then skipped,
     * but the timeout listener and any pending open are still cancelled.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull PreviewListItemViewHolder holder) {
        Log.d(getClass().toString(), "onViewDetachedFromWindow: " + holder.getAdapterPosition());
        if (holder.getAdapterPosition() >= 0) {
            closeCurrentChannel(mChannelList.get(holder.getAdapterPosition()), holder);
        }
        TimeoutMonitor.getInstance().unRegisterListener(holder.mDeviceTimeoutListener);
        if (mUIHandler != null) {
            mUIHandler.removeCallbacks(holder.mDelayOpenDeviceRunnable);
        }
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * RecyclerView can reattach a cached view without calling onBindViewHolder. In that case the
     * flag is still false and the view is bound again here, since detaching may have stripped its
     * cell.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull PreviewListItemViewHolder holder) {
        Log.d(getClass().toString(), "onViewAttachedToWindow: " + holder.getAdapterPosition());
        if (!holder.isHadRunOnBind) {
            onBindViewHolder(holder, holder.getAdapterPosition());
        }
        // Reset so that a later attach without a bind triggers the rebind above.
        holder.isHadRunOnBind = false;
        // A new listener is made on each attach and unregistered on detach, so one row holds at
        // most one registration.
        holder.mDeviceTimeoutListener = new DeviceTimeoutMonitor(mChannelList.get(holder.getAdapterPosition()), holder);
        TimeoutMonitor.getInstance().registerListener(holder.mDeviceTimeoutListener);
        // The open waits a second, so a row scrolled through quickly is detached, and its open
        // cancelled, before any device work starts.
        openCurrentChannelDelayOneSecond(mChannelList.get(holder.getAdapterPosition()), holder);
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Immediate open used by the reconnect button. It marks the channel OPENING, asks the device
     * to open, and then posts a check that decides between success, starting live, or failure.
     */
    private void openCurrentChannel(final Channel channel) {
        Log.d(getClass().toString(), "run: openCurrentChannel ");
        if (mIsNeedToPlay && !channel.getDevice().getIsShowSetupWizard()) {
            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
            // The state check below is posted to the same device after the open request, and it
            // reads the device state when it runs.
            channel.getDevice().openDeviceAsync();
            channel.getDevice().post(new Runnable() {
                @Override
                public void run() {
                    // An already-open live stream only needs its status set. Otherwise live is
                    // started only if the device reports OPEN_SUCCEED, and any other state marks
                    // the channel failed.
                    if (channel.isLiveOpen()) {
                        Log.d(getClass().toString(), "openCurrentChannel:  isLiveOpen");
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                    } else {
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == channel.getDevice().getDeviceState()) {
                            if (!channel.startLive()) {
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                            }
                        } else {
                            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                        }
                        // Holds the thread running this posted task for 10 ms before it returns.
                        Utility.threadSleep(10);
                    }
                }
            });
        }

    }

    /**
     * Schedules the open for this row one second ahead. Any open still pending for the holder is
     * cancelled first, so repeated attaches leave one scheduled open. The OPENING status is set at
     * once, so the cell shows it during the wait.
     */
    private void openCurrentChannelDelayOneSecond(final Channel channel, final PreviewListItemViewHolder holder) {
        Log.d(getClass().toString(), "run: openCurrentChannelDelayOneSecond ");
        if (mIsNeedToPlay && !channel.getDevice().getIsShowSetupWizard()) {
            if (holder.mDelayOpenDeviceRunnable != null) {
                mUIHandler.removeCallbacks(holder.mDelayOpenDeviceRunnable);
            }
            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
            holder.mDelayOpenDeviceRunnable = new Runnable() {
                @Override
                public void run() {
                    // Evaluated when the delay ends, not when the open is scheduled.
                    if (channel.isLiveOpen()) {
                        Log.d(getClass().toString(), "openCurrentChannelDelayOneSecond:  isLiveOpen");
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                    } else {
                        channel.getDevice().openDeviceAsync();
                        channel.getDevice().post(new Runnable() {
                            @Override
                            public void run() {
                                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == channel.getDevice().getDeviceState()) {
                                    // The holder's position is read when the task runs. If the row
                                    // is still the selected one and sound is on, the channel is
                                    // unmuted before live starts, so sound resumes with the
                                    // picture.
                                    if (mIsAudioOpen && mCurrentSelectedChannelIndex == holder.getAdapterPosition()){
                                        setChannelMute(channel, false);
                                    }
                                    // Unlike openCurrentChannel, this path sets OPEN_SUCCESS
                                    // itself when startLive returns true.
                                    if (!channel.startLive()) {
                                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                                    } else {
                                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                                    }
                                } else {
                                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                                }
                                Utility.threadSleep(10);
                            }
                        });
                    }
                }
            };
            // Delay of 1000 ms; mUIHandler must already exist, which onAttachedToRecyclerView
            // ensures.
            mUIHandler.postDelayed(holder.mDelayOpenDeviceRunnable, 1000);
        }
    }

    /**
     * Closes a detached row's stream only when the activity is alive, its view pager is not on
     * page 0, and the channel is not shown picture-in-picture. On page 0, rows scrolled out of
     * view keep streaming.
     */
    private void closeCurrentChannel(final Channel channel, final PreviewListItemViewHolder holder) {
        Log.d(getClass().toString(), "run: closeCurrentChannel " + holder.getAdapterPosition());
        if (mActivity.get() != null && mActivity.get().getCurrentViewPagerPosition() != 0 &&
                !channel.isPreviewOnPictureInPicture()) {
            channel.setPreviewStatus(Channel.PREVIEW_STATUS_CLOSE);
            // Removing the observer first stops further frame and status posts to this holder
            // while the stream winds down.
            channel.deleteObserver(mPreviewObservers.get(holder.getAdapterPosition()));
            holder.mPlayer.removeAllSubMetas();
            channel.getDevice().post(new Runnable() {
                @Override
                public void run() {
                    // Battery devices are closed completely. Other devices only stop this
                    // channel's live stream and stay open.
                    if (channel.getDevice().isBatteryDevice()) {
                        channel.getDevice().closeDevice();
                    } else {
                        channel.stopLive();
                        Log.d(getClass().toString(), "run: closeCurrentChannel stopLive");
                    }
                    Utility.threadSleep(10);
                    Log.d(getClass().toString(), "run: stopLive " + holder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Detaches every observer. It stops live only for channels whose device is open and where
     * neither the channel nor its device is in picture-in-picture, and it leaves the devices open.
     */
    public void closePreviewAllChannel() {
        for (int j = 0; j < mChannelList.size(); j++) {
            final Channel channel = mChannelList.get(j);
            channel.deleteObserver(mPreviewObservers.get(j));
            if (!channel.isPreviewOnPictureInPicture() &&
                    !channel.getDevice().isPreviewOnPictureInPicture()) {
                // stopLive runs as a posted device task, after the device state has been checked
                // there.
                channel.getDevice().post(new Runnable() {
                    @Override
                    public void run() {
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED ==
                                channel.getDevice().getDeviceState()) {
                            channel.stopLive();
                        }
                    }
                });
            } else {
                Log.d(getClass().toString(), "closeAllChannels:  isPreviewOnPictureInPicture");
            }
        }
        Log.d(getClass().toString(), "closeAllChannel: ");
    }

    /**
     * Detaches every observer, then asks battery devices to close unless the channel or device is
     * in picture-in-picture or the device is still in setup. Mains-powered devices are left
     * untouched.
     */
    public void closeAllBatteryDevice() {
        for (int index = 0; index < mChannelList.size(); ++index) {
            final Channel channel = mChannelList.get(index);
            final Device device = channel.getDevice();
            if (mPreviewObservers != null) {
                channel.deleteObserver(mPreviewObservers.get(index));
            }
            if (!channel.isPreviewOnPictureInPicture() &&
                    !device.isPreviewOnPictureInPicture() &&
                    !device.getIsShowSetupWizard()) {
                if (device.isBatteryDevice()) {
                    device.closeDeviceAsync();
                    Log.d(getClass().toString(), "closeAllBatteryDevice:  " + device.getDeviceName());
                }
            } else {
                Log.d(getClass().toString(), "closeAllBatteryDevice:  isPreviewOnPictureInPicture");
            }
        }
    }

    /**
     * Mutes the channel that last had the sound, shows the mute icon on its cell and stops the
     * shared player. If no cell was recorded, or it has been collected, nothing happens, and the
     * old channel stays unmuted.
     */
    private void closeLastChannelSound(final Channel channel) {
        if (mLastOpenedSoundCell != null && mLastOpenedSoundCell.get() != null) {
            Channel lastChannel = mLastOpenedSoundChannel != null ? mLastOpenedSoundChannel.get() : null;
            if (lastChannel != null) {
                setChannelMute(lastChannel, true);
            }
            mLastOpenedSoundCell.get().setTalkBitmap(R.drawable.immersionmodel_mute);
            mLastOpenedSoundCell.get().setTalkIsSelected(false);
            mAudioPlayer.stopPlay();
        }
    }

    /**
     * Only stores the index. It takes effect at the next bind or delayed open of each row.
     */
    public void setCurrentSelectedChannelIndex(int currentSelectedChannelIndex) {
        mCurrentSelectedChannelIndex = currentSelectedChannelIndex;
    }

    /**
     * Only stores the flag. Cells already bound keep their current icons until they are rebound.
     */
    public void setIsAudioOpen(boolean isAudioOpen) {
        mIsAudioOpen = isAudioOpen;
    }

    public boolean isIsAudioOpen() {
        return mIsAudioOpen;
    }

    /**
     * Does not rebuild mPreviewObservers. Call initPreviewObserver afterwards so that observer
     * indexes match the new list.
     */
    public void setChannelList(List<Channel> channelList) {
        mChannelList = channelList;
    }

    /**
     * Low-battery callbacks of the old observers are removed first, because UIHandler would
     * otherwise keep calling them. The list is then cleared and rebuilt, one observer per channel.
     * Old observers are not detached from their channels here; deletePreviewObservers does that,
     * and needs the old list to find them.
     */
    public void initPreviewObserver() {
        removeLowBatteryCallback();
        mPreviewObservers.clear();
        for (int index = 0, n = mChannelList.size(); index < n; ++index) {
            mPreviewObservers.add(new PreviewObserver(mChannelList.get(index), this));
        }
    }

    public void removeLowBatteryCallback() {
        if (mPreviewObservers != null) {
            for (PreviewObserver observer : mPreviewObservers) {
                observer.removeLowBatteryCallBack();
            }
        }
    }

    /**
     * Gate read by both open paths when they run or are scheduled. Turning it off does not cancel
     * opens already posted.
     */
    public void setIsNeedToPlay(boolean isNeedToPlay) {
        mIsNeedToPlay = isNeedToPlay;
    }

    /**
     * Channels shown picture-in-picture keep their observer, so their row's cell goes on updating.
     */
    public void deletePreviewObservers() {
        for (int index = 0; index < mChannelList.size(); ++index) {
            final Channel channel = mChannelList.get(index);
            if (!channel.isPreviewOnPictureInPicture()) {
                channel.deleteObserver(mPreviewObservers.get(index));
            }
        }
    }

    public BCAudioPlayer getAudioPlayer() {
        return mAudioPlayer;
    }

    /**
     * Implemented by the host; receives the bound position of a row tapped once.
     */
    public interface PreviewOnClickDelegate {

        void onClick(int position);
    }

    /**
     * Called after each talk-button toggle with the cell's new selected state and the row's
     * adapter position.
     */
    public interface PreviewSoundChangeDelegate {

        void onChannelSoundChange(boolean isSoundSelected, int position);
    }

    /**
     * Listens to TimeoutMonitor for one row and reacts when the monitored item is this row's
     * channel or its device. It shows the auto-offline tip with the device name and returns true
     * to mark the timeout handled. For other items, or a collected holder, it returns false.
     */
    static class DeviceTimeoutMonitor implements TimeoutMonitor.TimeoutListener {
        WeakReference<Channel> mWeakChannel;
        WeakReference<PreviewListItemViewHolder> mWeakHolder;

        DeviceTimeoutMonitor(Channel channel, PreviewListItemViewHolder holder) {
            mWeakChannel = new WeakReference<>(channel);
            mWeakHolder = new WeakReference<>(holder);
        }

        @Override
        public boolean onTimeout(OnlineMonitored monitored) {
            boolean isHandled = false;
            PreviewListItemViewHolder holder = mWeakHolder.get();
            Channel channel = mWeakChannel.get();
            if (holder != null) {
                if (channel.getDevice().equals(monitored) || channel.equals(monitored)) {
                    String resString = Utility.getResString(R.string.player_views_about_battery_auto_offline_message);
                    holder.mTipView.showTip(resString, channel.getDevice().getName());
                    // The tip's listener decides, from the user's reaction, whether monitoring
                    // restarts or the item is closed.
                    holder.mTipView.setListener(new PlayerOnlineTipsHideListener(monitored));
                    isHandled = true;
                }
            }
            return isHandled;
        }
    }

    /**
     * Holds the timed-out item weakly and acts on it when the tip is answered or expires.
     */
    static class PlayerOnlineTipsHideListener implements PlayerOnlineTimeTip.HideTipListener {

        WeakReference<OnlineMonitored> mWeakMonitor;

        PlayerOnlineTipsHideListener(OnlineMonitored monitor) {
            mWeakMonitor = new WeakReference<>(monitor);
        }

        // If user click button labeled 'Continue', delay close device
        @Override
        public void onContinueClick() {
            OnlineMonitored monitored = mWeakMonitor.get();
            TimeoutMonitor.getInstance().startMonitor(monitored);
            // Counts how many times the user has extended the online time of this item.
            monitored.getOnlineInfo().delayCloseTimes += 1;
        }

        // If tip box disappear because user doesn't interact, close device directly
        @Override
        public void onInteractTimeout() {
            OnlineMonitored monitored = mWeakMonitor.get();
            monitored.close();
        }
    }

    /**
     * Toggles a row's sound. All three references are weak, so the listener stored on the cell
     * keeps neither the adapter nor the row alive.
     */
    static class TalkButtonDelegate implements GLImageSurfaceMeta.OnClickListener {
        WeakReference<PreviewListRecyclerViewAdapter> mAdapter;
        WeakReference<PreviewListItemViewHolder> mHolder;
        WeakReference<Channel> mChannel;

        TalkButtonDelegate(PreviewListItemViewHolder holder, Channel channel, PreviewListRecyclerViewAdapter adapter) {
            mAdapter = new WeakReference<>(adapter);
            mHolder = new WeakReference<>(holder);
            mChannel = new WeakReference<>(channel);
        }

        @Override
        public void onSingleTap() {
            Log.d(getClass().toString(), " talk onSingleTap: ");
            PreviewListRecyclerViewAdapter adapter = mAdapter.get();
            PreviewListItemViewHolder holder = mHolder.get();
            Channel channel = mChannel.get();
            // The current icon state decides the action: unselected turns sound on for this row,
            // selected turns it off.
            if (!holder.mPlayerCell.isTalkIconSelected()) {
                // A channel without audio encoding only gets the snackbar. Sound state, icon and
                // delegate are all left unchanged.
                if (!channel.getDBChannelInfo().getIsEncodeAudio()) {
                    whenNotEncode(channel,holder.itemView);
                    return;
                }
                // The previous sound owner is muted first, so at most one channel is left unmuted
                // by this button.
                adapter.closeLastChannelSound(channel);

                holder.mPlayerCell.setTalkBitmap(R.drawable.immersionmodel_voice);
                holder.mPlayerCell.setTalkIsSelected(true);
                adapter.setChannelMute(channel, false);
                adapter.mAudioPlayer.startPlay();
                // Set directly so PreviewAudioChangeRunnable starts pushing this channel's audio
                // into the shared player.
                adapter.mIsAudioOpen = true;
                adapter.mLastOpenedSoundCell = new WeakReference<>(holder.mPlayerCell);
                adapter.mLastOpenedSoundChannel = new WeakReference<>(channel);

            } else {
                holder.mPlayerCell.setTalkBitmap(R.drawable.immersionmodel_mute);
                adapter.mIsAudioOpen = false;
                adapter.setChannelMute(channel, true);
                adapter.mAudioPlayer.stopPlay();
                holder.mPlayerCell.setTalkIsSelected(false);
            }
            if (adapter.mPreviewSoundChangeDelegate != null) {
                // The state is read after the toggle, so the delegate receives the new selection.
                adapter.mPreviewSoundChangeDelegate.onChannelSoundChange(holder.mPlayerCell.isTalkIconSelected(), holder.getAdapterPosition());
            }
        }

        /**
         * Tells the user that audio recording is off. Admin accounts get a text and an action that
         * opens remote settings; other accounts get their own text and an empty action label.
         */
        private void whenNotEncode(final Channel channel,View view){
            boolean isAccountAdmin =channel.getDevice().getHasAdminPermission();
            Snackbar turn_on = Snackbar.make(view, isAccountAdmin?Utility.getResString(R.string.live_page_record_audio_off_tip)
                            :Utility.getResString(R.string.live_page_record_audio_off_tip_for_user),
                    Snackbar.LENGTH_LONG).setAction(isAccountAdmin?Utility.getResString(R.string.live_page_record_audio_off_go_enable):"",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != channel) {
                                // Prepares the global edit state for this device and channel, and
                                // closes other battery devices, before the settings screen is
                                // started.
                                channel.getDevice().initRemoteManagerOfDeviceAndChannels();
                                GlobalAppManager.getInstance().setEditDevice(channel.getDevice());
                                GlobalAppManager.getInstance().setEditChannel(channel);
                                GlobalAppManager.getInstance().closeBatteryDevicesExcept(channel.getDevice());

                                // The screen starts 150 ms later from the application context.
                                // Starting an activity outside an Activity context needs
                                // FLAG_ACTIVITY_NEW_TASK.
                                UIHandler.getInstance().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(GlobalApplication.getInstance(), RemoteActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        GlobalApplication.getInstance().startActivity(intent);
                                    }
                                }, 150);
                            }
                        }
                    });

            turn_on.setActionTextColor(Utility.getResColor(R.color.common_blue_text));
            turn_on.show();
        }

        @Override
        public void onDoubleTap() {

        }
    }

    /**
     * Reopens a row's stream when its reconnect control is tapped.
     */
    static class ReconnectButtonDelegate implements GLImageSurfaceMeta.OnClickListener {
        WeakReference<PreviewListRecyclerViewAdapter> mAdapter;
        WeakReference<Channel> mChannel;

        ReconnectButtonDelegate(Channel chanel, PreviewListRecyclerViewAdapter adapter) {
            mAdapter = new WeakReference<>(adapter);
            mChannel = new WeakReference<>(chanel);
        }

        @Override
        public void onSingleTap() {
            Device device = mChannel.get().getDevice();
            // A device with a password error or still in setup is not retried. openCurrentChannel
            // also does nothing while mIsNeedToPlay is false.
            if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR
                    && !device.getIsShowSetupWizard()) {
                mAdapter.get().openCurrentChannel(mChannel.get());
            }
        }

        @Override
        public void onDoubleTap() {

        }
    }

    /**
     * Turns off pinch and electronic zoom in the preview list: every callback ignores the gesture
     * and acceptElectronicZoomIn returns false.
     */
    static class PinchDelegate implements BCGLPlayerCell.IPlayerCellPinchDelegate {

        @Override
        public void playerCellPinchZoomIn() {

        }

        @Override
        public void playerCellPinchZoomOut() {

        }

        @Override
        public void onStartElectronicZoomIn() {

        }

        @Override
        public boolean acceptElectronicZoomIn() {
            return false;
        }
    }

    /**
     * Forwards a single tap to the host delegate with the position captured at bind. Double taps,
     * zoom and the other cell events are ignored here.
     */
    static class TouchDelegate implements BCPlayerCell.TouchDelegate {
        WeakReference<PreviewOnClickDelegate> mOnClickDelegate;
        int mPosition;

        TouchDelegate(PreviewOnClickDelegate delegate, int position) {
            mOnClickDelegate = new WeakReference<>(delegate);
            mPosition = position;
        }

        @Override
        public void playerCellDidSingleClick(BCPlayerCell playerCell) {
            Log.d(getClass().toString(), "playerCellDidSingleClick: ");
            mOnClickDelegate.get().onClick(mPosition);
        }

        @Override
        public void playerCellDidDoubleClick(BCPlayerCell playerCell) {

        }

        @Override
        public void playerCellReconnectViewClick(BCPlayerCell playerCell) {

        }

        @Override
        public boolean playerCellAcceptElectronicZoomIn(BCPlayerCell playerCell) {
            return false;
        }

        @Override
        public void playerCellPinchZoomIn() {

        }

        @Override
        public void playerCellPinchZoomOut() {

        }

        @Override
        public void playerCellOnStartElectronicZoomIn() {

        }

        @Override
        public void playerCellHddHelpButtonClick() {

        }
    }

    /**
     * Handles no messages; the adapter uses it only to post and cancel the delayed open runnables.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PlayerActivity> mActivity;

        MyHandler(WeakReference<PlayerActivity> activity) {
            super();
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerActivity activity = mActivity.get();
        }
    }

    /**
     * Row view holder. mPlayerCell is replaced on every bind, and mDelayOpenDeviceRunnable holds
     * the open still pending, if any.
     */
    static class PreviewListItemViewHolder extends RecyclerView.ViewHolder {
        private PreviewListPlayer mPlayer;
        private BCPlayerCell mPlayerCell;
        private PlayerOnlineTimeTip mTipView;
        private TimeoutMonitor.TimeoutListener mDeviceTimeoutListener;
        private Runnable mDelayOpenDeviceRunnable;
        /**
         * True from a bind until the next attach; onViewAttachedToWindow reads and resets it.
         */
        private boolean isHadRunOnBind;

        PreviewListItemViewHolder(View itemView) {
            super(itemView);
            mPlayer = itemView.findViewById(R.id.preset_list_item_player);
            mTipView = new PlayerOnlineTimeTip(itemView);
            // Makes the surface's pixel format transparent.
            mPlayer.getHolder().setFormat(PixelFormat.TRANSPARENT);
            GlobalApplication globalApplication = GlobalApplication.getInstance();
            // Height follows a 16:9 frame of the screen width with integer division, e.g. a width
            // of 1080 gives 1080 * 9 / 16 = 607.
            mPlayer.getLayoutParams().height = globalApplication.getScreenWidth() * 9 / 16;
        }

        public PreviewListPlayer getPlayer() {
            return mPlayer;
        }

        public TimeoutMonitor.TimeoutListener getDeviceTimeoutListener() {
            return mDeviceTimeoutListener;
        }

        public PlayerOnlineTimeTip getTipView() {
            return mTipView;
        }
    }

    /**
     * Posted again for each audio callback of one bound row. Each run reads the channel's latest
     * audio data and pushes a clone into the shared player while sound is on.
     */
    private static class PreviewAudioChangeRunnable implements Runnable {
        WeakReference<Channel> mChannel;
        WeakReference<PreviewListRecyclerViewAdapter> mAdapter;
        BCAudioData mAudioData = null;

        PreviewAudioChangeRunnable(Channel channel, PreviewListRecyclerViewAdapter adapter) {
            mChannel = new WeakReference<>(channel);
            mAdapter = new WeakReference<>(adapter);
            BCAudioData audioData = mChannel.get().getPreviewAudioData();
            if (audioData != null) {
                mAudioData = (BCAudioData) audioData.clone();
            }
        }

        @Override
        public void run() {
            Channel liveChannel = mChannel != null ? mChannel.get() : null;
            BCAudioData liveAudioData = liveChannel != null ? liveChannel.getPreviewAudioData() : null;
            // Re-read on every run, because one instance serves all audio callbacks until the next
            // bind.
            mAudioData = liveAudioData != null ? (BCAudioData) liveAudioData.clone() : null;
            if (mChannel != null &&
                    mAudioData != null &&
                    mChannel.get() != null &&
                    mAdapter != null &&
                    mAdapter.get() != null &&
                    mAdapter.get().mIsAudioOpen ) {
                // While the channel's talk session is open, audio plays on the voice-call stream;
                // otherwise it plays on the music stream.
                if (BC_TALK_STATE_E.OPENSUCCESS == mChannel.get().getTalkStateFromSDK()) {
                    mAudioData.setStreamType(AudioManager.STREAM_VOICE_CALL);
                } else {
                    mAudioData.setStreamType(AudioManager.STREAM_MUSIC);
                }
                mAdapter.get().mAudioPlayer.pushAudioData(mAudioData);
            }
        }
    }

    /**
     * Reused for each frame callback; it hands the channel's latest frame to the cell.
     */
    private static class ISPFrameChangeRunnable implements Runnable {

        WeakReference<Channel> mChannel;
        WeakReference<BCPlayerCell> mPlayerCell;

        ISPFrameChangeRunnable(Channel channel, BCPlayerCell playerCell) {
            mChannel = new WeakReference<>(channel);
            mPlayerCell = new WeakReference<>(playerCell);
        }

        @Override
        public void run() {
            if (mChannel != null) {
                Channel channel = mChannel.get();
                BCPlayerCell playerCell = mPlayerCell.get();
                if (playerCell != null) {
                    // The first frame that arrives while the channel waits for a stream promotes
                    // it to OPEN_SUCCESS. That status change in turn sends a status callback that
                    // updates the cell.
                    if (Channel.PREVIEW_STATUS_WAITING_STREAM == channel.getPreviewStatus() && channel.getPreviewFrameData() != null) {
                        Log.d(getClass().toString(), "run: getPreviewFrameData " + channel.getDevice().getDeviceName());
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                    }
                    playerCell.setImageData(channel.getPreviewFrameData());
                }
            }
        }
    }

    /**
     * Maps the channel and device state onto the cell's display state. A password error wins over
     * setup, and setup wins over the preview status. For example, an OPEN_FAILED status, which has
     * no case below, reaches the default branch, and with device state OPEN_TIME_OUT the cell
     * shows the login-failed text.
     */
    private static class ISPStatusChangeRunnable implements Runnable {
        WeakReference<Channel> mChannel;
        WeakReference<BCPlayerCell> mPlayerCell;

        ISPStatusChangeRunnable(Channel channel, BCPlayerCell playerCell) {
            mChannel = new WeakReference<>(channel);
            mPlayerCell = new WeakReference<>(playerCell);
        }

        @Override
        public void run() {
            if (mChannel != null) {
                Channel channel = mChannel.get();
                if (channel != null) {
                    Device device = channel.getDevice();
                    if (device != null) {
                        BCPlayerCell playerCell = mPlayerCell.get();
                        if (playerCell != null) {
                            int status = channel.getPreviewStatus();
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == device.getDeviceState()) {
                                PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.PASSWORD_ERROR;
                                playerCell.setStateString(Utility.getResString(R.string.common_login_passowrd_error));
                                playerCell.updateShowViewByStatus(cellStatus, true);
                            } else if (device.getIsShowSetupWizard()){
                                PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.UNINITIALIZED;
                                playerCell.setStateString(Utility.getResString(R.string.common_not_init));
                                playerCell.updateShowViewByStatus(cellStatus, true);
                                // Devices found in setup are also closed, since their rows show no
                                // video.
                                device.closeDeviceAsync();
                            } else {
                                switch (status) {
                                    case Channel.PREVIEW_STATUS_OPEN_SUCCESS: {
                                        PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                                        playerCell.updateShowViewByStatus(cellStatus);
                                    }
                                    break;
                                    case Channel.PREVIEW_STATUS_CLOSE: {
                                        PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.CLOSED;
                                        playerCell.updateShowViewByStatus(cellStatus);
                                    }
                                    break;
                                    case Channel.PREVIEW_STATUS_VIDEO_LOST: {
                                        PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                                        playerCell.updateShowViewByStatus(cellStatus);
                                    }
                                    break;
                                    case Channel.PREVIEW_STATUS_CAMERA_UNBIND: {
                                        PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                                        playerCell.updateShowViewByStatus(cellStatus);
                                    }
                                    break;
                                    case Channel.PREVIEW_STATUS_OPENING: {
                                        PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                                        playerCell.updateShowViewByStatus(cellStatus);
                                    }
                                    break;
                                    // Reconnecting and waiting for the stream both show the cell
                                    // as opening.
                                    case Channel.PREVIEW_STATUS_RECONNECT: {
                                        PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                                        playerCell.updateShowViewByStatus(cellStatus);
                                    }
                                    break;
                                    case Channel.PREVIEW_STATUS_WAITING_STREAM: {
                                        PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                                        playerCell.updateShowViewByStatus(cellStatus);
                                    }
                                    break;
                                    // NONE leaves the cell as it is.
                                    case Channel.PREVIEW_STATUS_NONE: {
                                    }
                                    break;
                                    default: {
                                        PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                                        String cellString;
                                        if ((BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == device.getDeviceState()) ||
                                                (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == device.getDeviceState())) {
                                            cellString = Utility.getResString(R.string.live_player_cell_login_failed);
                                        } else {
                                            cellString = Utility.getResString(R.string.live_player_cell_open_failed);
                                        }
                                        playerCell.setStateString(cellString);
                                        playerCell.updateShowViewByStatus(cellStatus, true);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows whether motion is detected in live view. AI-capable channels use the newer alarm
     * image, others the older one.
     */
    private static class AlarmStateChangeRunnable implements Runnable {
        WeakReference<Channel> mChannel;
        WeakReference<BCPlayerCell> mPlayerCell;

        public AlarmStateChangeRunnable(Channel channel, BCPlayerCell cell) {
            mChannel = new WeakReference<>(channel);
            mPlayerCell = new WeakReference<>(cell);
        }

        @Override
        public void run() {
            if (mChannel != null && mChannel.get() != null &&
                    mPlayerCell != null && mPlayerCell.get() != null) {
                if (!mChannel.get().getIsSupportAi()) {
                    mPlayerCell.get().setOldAlarmImageIsVisible(mChannel.get().isSomethingMovingInLive());
                } else {
                    mPlayerCell.get().setAlarmImageIsVisible(mChannel.get().isSomethingMovingInLive());
                }
            }
        }
    }

    /**
     * Puts a dp_5 gap above every row except the first. A view whose position is -1 also gets no
     * gap.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.top = (int) Utility.getResDimention(R.dimen.dp_5);
            }
        }
    }

    /**
     * One per channel index. It is created without a holder, and setHolder points it at the row
     * bound to that index. Each callback posts a prepared runnable to the row's player view, so
     * cell updates run on the UI thread.
     */
    static class PreviewObserver extends ChannelPreviewObserver {
        WeakReference<Channel> mChannel;
        WeakReference<PreviewListRecyclerViewAdapter> mAdapter;

        ISPFrameChangeRunnable mISPFrameChangeRunnable;
        PreviewAudioChangeRunnable mPreviewAudioChangeRunnable;
        ISPStatusChangeRunnable mISPStatusChangeRunnable;
        AlarmStateChangeRunnable mAlarmStateChangeRunnable;
        WeakReference<PreviewListItemViewHolder> mHolder;
        BatteryLowDelegate mLowBatteryDelegate;


        PreviewObserver(Channel channel, PreviewListRecyclerViewAdapter adapter) {
            mChannel = new WeakReference<>(channel);
            mAdapter = new WeakReference<>(adapter);
        }

        public void removeLowBatteryCallBack(){
            // Removes this observer's delegate from the low-battery broadcast held by UIHandler.
            UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE,mLowBatteryDelegate);
        }

        /**
         * Called on each bind. It rebuilds every runnable around the holder's current cell and
         * swaps the low-battery delegate, removing the old one before adding the new, so each
         * observer has one registration.
         */
        public void setHolder(PreviewListItemViewHolder mHolder) {
            this.mHolder = new WeakReference<>(mHolder);
            mISPFrameChangeRunnable = new ISPFrameChangeRunnable(mChannel.get(), this.mHolder.get().mPlayerCell);
            mPreviewAudioChangeRunnable = new PreviewAudioChangeRunnable(mChannel.get(), mAdapter.get());
            mISPStatusChangeRunnable = new ISPStatusChangeRunnable(mChannel.get(), this.mHolder.get().mPlayerCell);
            mAlarmStateChangeRunnable = new AlarmStateChangeRunnable(mChannel.get(), this.mHolder.get().mPlayerCell);
            removeLowBatteryCallBack();
            mLowBatteryDelegate = new BatteryLowDelegate(mChannel.get(), this.mHolder.get().mPlayerCell);
            UIHandler.getInstance().addCallbackToAll(BC_CMD_E.BATTERY_LOW_POWER_STATE_CHANGE, mLowBatteryDelegate);
        }

        @Override
        public void previewVideoDataChanged(Channel channel) {
            // Before any setHolder, or once the holder is collected, mHolder.get() fails; the
            // exception is caught and printed, and the event is dropped.
            try {
                mHolder.get().mPlayer.post(mISPFrameChangeRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void previewAudioDataChanged(Channel channel) {
            try {
                mHolder.get().mPlayer.post(mPreviewAudioChangeRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void previewStatusChanged(Channel channel) {
            try {
                mHolder.get().mPlayer.post(mISPStatusChangeRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void previewRecordStateChanged(Channel channel) {

        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {

        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {
            try {
                mHolder.get().mPlayer.post(mAlarmStateChangeRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void previewFloodlightReportChanged(Channel channel) {

        }

        /**
         * Receives every BATTERY_LOW_POWER_STATE_CHANGE broadcast and recomputes the low-battery
         * icon for its own channel.
         */
        static class BatteryLowDelegate implements ICallbackDelegate {
            WeakReference<Channel> mChannel;
            WeakReference<BCPlayerCell> mPlayerCell;

            BatteryLowDelegate(Channel channel, BCPlayerCell cell) {
                mChannel = new WeakReference<>(channel);
                mPlayerCell = new WeakReference<>(cell);
            }

            @Override
            public void successCallback(Object callbackObj, int ret) {
                Channel channel = mChannel.get();
                boolean isLowBattery;
                // Only channels bound to a base station or on battery devices can show low
                // battery. For all other channels the icon is hidden.
                if (channel.getIsBaseBindingChannel() || channel.getDevice().isBatteryDevice()) {
                    isLowBattery = channel.isLowPowerNotCharging();
                } else {
                    isLowBattery = false;
                }
                // A holder bound again has a new cell, so a delegate of its earlier channel no
                // longer reaches it.
                if (mPlayerCell.get() != null) {
                    mPlayerCell.get().setLowBatteryIsVisible(isLowBattery);
                }
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {

            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {

            }
        }
    }

}
