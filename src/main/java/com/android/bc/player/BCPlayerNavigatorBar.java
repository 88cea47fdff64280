/*
 * Renders the player's top navigation bar: a left button, a channel selection button, a settings
 * button with an optional red dot, and a title for the current channel. The bar inflates its
 * layout into itself, may add a status-bar spacer, and caches the buttons and text views. Callers
 * must call setDatasProvider before updateNavigatorTitle, which reads the current channel from the
 * channel provider and the context from the state provider to build the title. Clicks on all three
 * buttons go to one nested OnClickListener set through setOnClickListener.
 */
package com.android.bc.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.component.RedDotImageView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.util.Utility;

public class BCPlayerNavigatorBar extends FrameLayout {

    private static final String TAG = "BCPlayerNavigatorBar";

    /**
     * Inner container that holds the status holder, buttons and title views; setVisible toggles
     * this container rather than the bar itself.
     */
    private LinearLayout mContentView = null;

    private IPlayerChannelProvider mChannelProvider = null;
    private IPlayerStateProvider mPlayerStateProvider = null;

    private ImageView mLeftButton = null;
    private View mRightButton = null;
    private TextView mTitleTextView = null;
    private TextView mSubTitleTextView = null;
    /**
     * Mirrors the last value given to setSettingsShowRedDot, so hasSettingsRedDot can answer
     * without reading the RedDotImageView.
     */
    private boolean hasRedDot;

    public BCPlayerNavigatorBar(Context context) {
        super(context);
        init();
    }

    public BCPlayerNavigatorBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BCPlayerNavigatorBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Both providers are stored without null checks, and updateNavigatorTitle dereferences them,
     * so they must be non-null before that method runs.
     */
    public void setDatasProvider(IPlayerChannelProvider channelProvider,
                                 IPlayerStateProvider playerStateProvider) {
        mChannelProvider = channelProvider;
        mPlayerStateProvider = playerStateProvider;
    }

    private void init() {
        // With a non-null root, inflate attaches the layout to this bar and returns the root, so
        // frameLayout is this view.
        FrameLayout frameLayout = (FrameLayout) FrameLayout.inflate(getContext(),
                R.layout.player_nav_merge, this);
        mContentView = frameLayout.findViewById(R.id.ll_contain);
        // Must run after mContentView is found, because the holder is inserted into that container
        // at index 0, above the rest of the content.
        addStatusHolder();
        mLeftButton = (ImageView) mContentView.findViewById(R.id.fold_button);
        mRightButton = mContentView.findViewById(R.id.channel_sel_button);

        mTitleTextView = (TextView) mContentView.findViewById(R.id.player_channel_name);
        mSubTitleTextView = (TextView) mContentView.findViewById(R.id.player_channel_state);
    }

    private void addStatusHolder() {
        // When the immersive helper reports true, a spacer one pixel wide and as tall as the
        // status bar is placed first in the container, which pushes the buttons and title below
        // the status bar.
        if (ImmersiveEffectUtil.navigationAddHolder()) {
            FrameLayout statusHolder = new FrameLayout(getContext());
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(1, ImmersiveEffectUtil.getStatusBarHeight(getContext()));
            mContentView.addView(statusHolder, 0, layoutParams);
        }
    }

    /**
     * GONE hides the inner container, the status holder included, and frees its space; the outer
     * frame keeps its own visibility.
     */
    public void setVisible(boolean b) {
        mContentView.setVisibility(b ? VISIBLE : GONE);
    }

    /**
     * Overloads View's setOnClickListener with the nested OnClickListener, which is what the bare
     * name resolves to inside this class. Each click dereferences the captured listener, so it
     * must not be null, and a second call replaces all three handlers.
     */
    public void setOnClickListener(final OnClickListener listener) {
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.leftButtonClicked(v);
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.rightButtonClicked(v);
            }
        });
        findViewById(R.id.fr_player_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings callback always receives null instead of the clicked view.
                listener.settingButtonClicked(null);
            }
        });
    }

    /**
     * b switches the settings icon's red dot on or off and is cached for hasSettingsRedDot;
     * isBottom is passed straight to the RedDotImageView.
     */
    public void setSettingsShowRedDot(boolean b, boolean isBottom) {
        RedDotImageView rdi = (RedDotImageView) findViewById(R.id.im_player_setting);
        hasRedDot = b;
        rdi.setIsBottom(isBottom);
        rdi.setIsHasRedDot(b);
    }

    public void setSettingVisible(boolean b) {
        // INVISIBLE, rather than GONE, keeps the settings button's space in the layout.
        findViewById(R.id.fr_player_setting).setVisibility(b ? VISIBLE : INVISIBLE);
    }

    public void hideChannelSelectButton() {
        // INVISIBLE keeps the button's slot in the layout; getRightButton returns the same view.
        mRightButton.setVisibility(View.INVISIBLE);
    }

    public void updateNavigatorTitle() {
        // Returns early and leaves the title unchanged when the state provider has no context.
        Context context = mPlayerStateProvider.getPlayerContext();
        if (context == null) {
            return;
        }
        Channel playChannel = mChannelProvider.getCurrentChannel();
        // A missing channel and a channel with no device both show the no-channel text and hide
        // the subtitle.
        if (playChannel == null) {
            mTitleTextView.setText(R.string.live_player_cell_no_channel);
            mSubTitleTextView.setVisibility(GONE);
        } else {
            Device device = playChannel.getDevice();
            if (device == null) {
                mTitleTextView.setText(R.string.live_player_cell_no_channel);
                mSubTitleTextView.setVisibility(GONE);
            } else {
                String channelName;
                // An IPC device shows the device name. A base station shows the channel name
                // followed by the device name in parentheses, so channel "Door" on device "Hub"
                // gives "Door(Hub)". Any other device shows only the channel name.
                if (device.getIsIPCDevice()) {
                    channelName = device.getDeviceName();
                } else {
                    if (device.getIsBaseStationDevice()) {
                        channelName = String.format("%s(%s)",
                                playChannel.getName(), device.getName());
                    } else {
                        channelName = playChannel.getName();
                    }
                }
                mTitleTextView.setText(channelName);
            }
        }
    }

    // Maps a live player state code to its display text.
    @SuppressWarnings({"unused", "WeakerAccess"})
    private String getPreviewStatusString(int status) {
        String statusString = "";
        switch (status) {
            case Channel.PREVIEW_STATUS_OPENING:
                statusString = Utility.getResString(R.string.live_player_cell_opening);
                break;
            case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                statusString = Utility.getResString(R.string.live_player_cell_start_live_success);
                break;
            case Channel.PREVIEW_STATUS_OPEN_FAILED:
                statusString = Utility.getResString(R.string.live_player_cell_open_failed);
                break;
            case Channel.PREVIEW_STATUS_RECONNECT:
                statusString = Utility.getResString(R.string.live_player_cell_reconnecting);
                break;
            case Channel.PREVIEW_STATUS_OPEN_TIME_OUT:
                statusString = Utility.getResString(R.string.live_player_cell_time_out);
                break;
            case Channel.PREVIEW_STATUS_CLOSE:
                statusString = Utility.getResString(R.string.live_player_cell_closed);
                break;
            case Channel.PREVIEW_STATUS_WAITING_STREAM:
                statusString = Utility.getResString(R.string.live_player_cell_loading_stream);
                break;
            case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                statusString = Utility.getResString(R.string.live_player_cell_camera_untied);
                break;
            case Channel.PREVIEW_STATUS_VIDEO_LOST:
                statusString = Utility.getResString(R.string.live_player_cell_camera_lost);
                break;
            default:
                break;
        }
        return statusString;
    }

    // Maps a playback player state code to its display text.
    @SuppressWarnings({"unused", "WeakerAccess"})
    private String getPlaybackStatusString(int status) {
        String statusString;
        switch (status) {
            case Channel.PLAYBACK_STATUS_OPENING:
                statusString = Utility.getResString(R.string.remote_playback_cell_status_opening);
                break;
            case Channel.PLAYBACK_STATUS_OPEN_FAILED:
                statusString = Utility.getResString(R.string.remote_playback_cell_status_open_failed);
                break;
            case Channel.PLAYBACK_STATUS_OPEN_TIME_OUT:
                statusString = Utility.getResString(R.string.remote_playback_cell_status_time_out);
                break;
            case Channel.PLAYBACK_STATUS_CLOSE:
                statusString = Utility.getResString(R.string.remote_playback_cell_status_closed);
                break;
            case Channel.PLAYBACK_STATUS_WAITING_STREAM:
                statusString = Utility.getResString(R.string.remote_playback_cell_status_loading_stream);
                break;
            default:
                statusString = Utility.getResString(R.string.remote_playback_cell_status_start_playback_success);
                break;
        }
        return statusString;
    }

    /**
     * Returns the view whose clicks go to rightButtonClicked and which hideChannelSelectButton
     * hides.
     */
    public View getRightButton() {
        return mRightButton;
    }

    /**
     * Receives clicks from the left, channel selection and settings buttons, as wired in
     * setOnClickListener.
     */
    public interface OnClickListener {
        void leftButtonClicked(View v);

        void rightButtonClicked(View v);

        void settingButtonClicked(View v);
    }

    public boolean hasSettingsRedDot() {
        return hasRedDot;
    }
}
