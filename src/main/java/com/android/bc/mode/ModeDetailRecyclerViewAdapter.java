package com.android.bc.mode;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;

/**
 * One row per ChannelModeInfo in the mode, showing that channel's setting state and which actions
 * are enabled.
 */
public class ModeDetailRecyclerViewAdapter extends RecyclerView.Adapter<ModeDetailRecyclerViewAdapter.ViewHolder> {

    private ModeInfo modeInfo;
    private Animation rotatingAnimation;

    public ModeDetailRecyclerViewAdapter() {
        // A single animation instance shared by all rows. It rotates about the view's center
        // linearly, one turn per 1000 ms, forever.
        rotatingAnimation = new RotateAnimation(0, 359,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotatingAnimation.setInterpolator(new LinearInterpolator());
        rotatingAnimation.setDuration(1000);
        rotatingAnimation.setRepeatCount(Animation.INFINITE);

    }

    public ModeDetailRecyclerViewAdapter(ModeInfo modeInfo) {
        this();
        this.modeInfo = modeInfo;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nvrTextView;
        private TextView deviceNameTextView;
        private ImageView stateImageView;
        private TextView stateTv;
        private ImageView pushImageView;
        private ImageView recordImageView;
        private ImageView soundImageView;
        private ImageView emailImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            nvrTextView = itemView.findViewById(R.id.detail_mode_nvr_name);
            deviceNameTextView = itemView.findViewById(R.id.detail_mode_device_name);
            stateImageView = itemView.findViewById(R.id.detail_mode_state_image_view);
            stateTv = itemView.findViewById(R.id.state_tv);
            pushImageView = itemView.findViewById(R.id.edit_mode_action1);
            recordImageView = itemView.findViewById(R.id.edit_mode_action2);
            soundImageView = itemView.findViewById(R.id.edit_mode_action3);
            emailImageView = itemView.findViewById(R.id.edit_mode_action4);

        }
    }

    /**
     * Called when RecyclerView needs a new {@link ViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(ViewHolder, int, List)}. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(ViewHolder, int)
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mode_detail_recycler_view_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link ViewHolder#getAdapterPosition()} which will
     * have the updated adapter position.
     * <p>
     * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // modeInfo and its list must be non-null here; getItemCount reports 0 otherwise, so no
        // binds are requested.
        ChannelModeInfo channelModeInfo = modeInfo.getChannelModeInfoList().get(position);
        // NVR channels show the device name as a header with the channel name below. Other devices
        // show only the device name and hide the header.
        if (channelModeInfo.isNVRChannel()) {
            holder.nvrTextView.setVisibility(View.VISIBLE);
            holder.nvrTextView.setText(channelModeInfo.getDeviceName());
            holder.deviceNameTextView.setText(channelModeInfo.getChannelName());
        } else {
            holder.nvrTextView.setVisibility(View.GONE);
            holder.deviceNameTextView.setText(channelModeInfo.getDeviceName());
        }
        // Reset on every bind because holders are recycled, and state 4 swaps the image for the
        // text label.
        holder.stateImageView.setVisibility(View.VISIBLE);
        holder.stateTv.setVisibility(View.GONE);
        holder.pushImageView.setVisibility(View.INVISIBLE);
        holder.recordImageView.setVisibility(View.INVISIBLE);
        holder.soundImageView.setVisibility(View.INVISIBLE);
        holder.emailImageView.setVisibility(View.INVISIBLE);
        // Setting states: 1 loading spinner, 2 success plus action icons, 3 failure, 4 video-loss
        // text. Any other value gets only the reset above.
        if (channelModeInfo.getSettingState() == ChannelModeInfo.SETTING) {
            holder.stateImageView.setImageResource(R.drawable.mode_loading);
            holder.stateImageView.startAnimation(rotatingAnimation);
            // INVISIBLE rather than GONE keeps the icons' space, so the row layout does not shift
            // between states.
            holder.pushImageView.setVisibility(View.INVISIBLE);
            holder.recordImageView.setVisibility(View.INVISIBLE);
            holder.soundImageView.setVisibility(View.INVISIBLE);
            holder.emailImageView.setVisibility(View.INVISIBLE);

        } else if (channelModeInfo.getSettingState() == ChannelModeInfo.SETTING_SUCCESS) {
            // Stops a spinner left on a recycled holder that last showed state 1.
            if (holder.stateImageView.getAnimation() != null) {
                holder.stateImageView.clearAnimation();
            }
            holder.stateImageView.setImageResource(R.drawable.mode_success);
            showSuccessItem(channelModeInfo, holder);

        } else if (channelModeInfo.getSettingState() == ChannelModeInfo.SETTING_FAIL) {
            if (holder.stateImageView.getAnimation() != null) {
                holder.stateImageView.clearAnimation();
            }
            holder.stateImageView.setImageResource(R.drawable.mode_fail);

        } else if (channelModeInfo.getSettingState() == ChannelModeInfo.VIDEO_LOSS) {
            if (holder.stateImageView.getAnimation() != null) {
                holder.stateImageView.clearAnimation();
            }
            holder.stateImageView.setVisibility(View.GONE);
            holder.stateTv.setVisibility(View.VISIBLE);
            holder.stateTv.setText(R.string.player_views_channel_selection_page_video_loss_state);
        }
    }

    /**
     * Each action icon is visible only when its state is exactly 1. Nothing changes unless the
     * setting state is 2.
     */
    private void showSuccessItem(ChannelModeInfo channelModeInfo, ViewHolder holder) {
        Log.d(getClass().toString(), "showSuccessItem: ");
        if (2 == channelModeInfo.getSettingState()) {
            if (1 == channelModeInfo.getPushState()) {
                holder.pushImageView.setVisibility(View.VISIBLE);
            } else {
                holder.pushImageView.setVisibility(View.INVISIBLE);
            }
            if (1 == channelModeInfo.getRecordState()) {
                holder.recordImageView.setVisibility(View.VISIBLE);
            } else {
                holder.recordImageView.setVisibility(View.INVISIBLE);

            }
            if (1 == channelModeInfo.getSoundState()) {
                holder.soundImageView.setVisibility(View.VISIBLE);
            } else {
                holder.soundImageView.setVisibility(View.INVISIBLE);
            }
            if (1 == channelModeInfo.getEmailState()) {
                holder.emailImageView.setVisibility(View.VISIBLE);
            } else {
                holder.emailImageView.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // Zero rows when no mode is set or it has no channel list.
        if (modeInfo != null && modeInfo.getChannelModeInfoList() != null) {
            return modeInfo.getChannelModeInfoList().size();
        } else
            return 0;
    }


    /**
     * Only swaps the reference; the caller must notify the adapter for rows to rebind.
     */
    public void setModeInfo(ModeInfo modeInfo) {
        this.modeInfo = modeInfo;
    }

    /**
     * Restarts the spinner for a loading row coming back on screen, because detaching clears it.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && 1 == modeInfo.getChannelModeInfoList().get(holder.getAdapterPosition()).getSettingState()) {
            holder.stateImageView.setImageResource(R.drawable.mode_loading);
            holder.stateImageView.startAnimation(rotatingAnimation);
        }
    }

    /**
     * Off-screen rows drop the shared animation.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.stateImageView.getAnimation() != null) {
            holder.stateImageView.clearAnimation();
        }

    }
}
