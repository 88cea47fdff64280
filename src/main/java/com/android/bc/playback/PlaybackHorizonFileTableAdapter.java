/*
 * Shows remote recorded files as RecyclerView rows. Each row is either a plain row or a
 * cover-image row, chosen per file by isIsSupportPlaybackCover. Every full bind fills in the
 * start-time text and an "mm:ss" duration, marks the selected row and rebuilds a strip of
 * alarm-type icons. Selection is kept as an index into mFileList, set by setModel or
 * updateSelectedFile; payload rebinds refresh only that selected state. Cover rows give their file
 * a delegate that asks the adapter to redraw the row once covers arrive, and detaching a cover row
 * calls removeCommandInTheQueue on its file.
 */
package com.android.bc.playback;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCRoundImageView;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.UIHandler;
import com.android.bc.util.PlaybackGifCacheHelper;
import com.android.bc.util.Utility;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PlaybackHorizonFileTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = "PlaybackHorizonFileTableAdapter";
    /**
     * setModel stores the caller's list by reference and may set it to null; getItemCount and
     * onViewDetachedFromWindow check for null.
     */
    List<RemoteFileInfo> mFileList = new ArrayList<>();
    /**
     * Values returned by getItemViewType and read back in onCreateViewHolder to choose the row
     * layout.
     */
    private static int NORMAL_TYPE = 0;
    private static int COVER_TYPE = 1;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    /**
     * Index into mFileList of the highlighted row; -1 means nothing is selected, which is what
     * isAnySelected tests.
     */
    private int mSelectedIndex = -1;
    DecimalFormat df = new DecimalFormat();
    private LayoutInflater inf;

    public PlaybackHorizonFileTableAdapter(Context context) {
        mContext = context;
        inf = LayoutInflater.from(mContext);
    }

    /**
     * The plain and cover layouts are inflated without attaching to the parent, so RecyclerView
     * can add each row itself.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == COVER_TYPE) {
            View v = inf.inflate(R.layout.playback_horizon_file_item_with_cover, viewGroup, false);
            holder = new ViewHolderWithPlaybackCover(v);
        } else {
            View v = inf.inflate(R.layout.playback_horizon_file_item, viewGroup, false);
            holder = new ViewHolder(v);
        }

        return holder;
    }


    /**
     * Full bind: both holder types share the time and duration text and the selected state, then
     * each builds its own icon strip.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        RemoteFileInfo remoteFileInfo = mFileList.get(position);

        Calendar fileStartTime = remoteFileInfo.getFileStartTime();

        // The time-only format follows the default locale, so the start time text differs by
        // device language.
        DateFormat dateFormat = DateFormat.getTimeInstance();
        String fileStartTimeStr = dateFormat.format(fileStartTime.getTime());
        long totalTime = remoteFileInfo.getFileEndTime().getTimeInMillis() -
                fileStartTime.getTimeInMillis();

        // If a file's end time is earlier than its start, the duration shows as 00:00 instead of
        // going negative.
        if (totalTime < 0) {
            totalTime = 0;
        }

        // Hours are folded into minutes so the "mm:ss" text never drops them: 3,725,000 ms gives
        // hour 1, minute 2, second 5, then minute becomes 62 and the text reads "62:05".
        long hour = totalTime / (60 * 60 * 1000);
        long minute = (totalTime % (60 * 60 * 1000)) / (60 * 1000);
        long second = (totalTime % (60 * 1000)) / 1000;
        if (hour > 0) {
            minute += hour * 60;
        }
        // The click handler is attached only during a bind, so rows bound before
        // setOnItemClickListener get none until they are bound again.
        if (mOnItemClickListener != null) {
            itemOnClick(viewHolder);
        }

        if (viewHolder instanceof ViewHolder) {
            ViewHolder oldStyleHolder = (ViewHolder) viewHolder;
            Log.d(TAG, "onBindViewHolder old : position = " + position);
            oldStyleHolder.fileStartTime.setText(fileStartTimeStr);
            oldStyleHolder.fileTotalTime.setText(String.format(Locale.US, "%02d:%02d", minute,
                    second));
            oldStyleHolder.content.setSelected(position == mSelectedIndex);

            // Recycled holders still hold the icons from their last file, so the strip is cleared
            // before new icons are added.
            oldStyleHolder.mRecordTypeLayout.removeAllViews();
            Context context = oldStyleHolder.fileStartTime.getContext();
            if (context == null) {
                return;
            }
            // A plain row with no motion, people or vehicle flag gets one generic video icon.
            // Otherwise it gets one icon per set flag, in the order vehicle, people, motion. Each
            // icon is 15dp square with a 5dp trailing margin, set as rightMargin and also as
            // marginEnd on API 17 and above.
            if (!(remoteFileInfo.isMdAlarm() || remoteFileInfo.isPeopleAlarm() || remoteFileInfo.isVehicleAlarm())) {

                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.playback_videoicon);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15),
                        (int) Utility.getResDimention(R.dimen.dp_15));
                layoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                }
                imageView.setLayoutParams(layoutParams);
                oldStyleHolder.mRecordTypeLayout.addView(imageView);

            } else {
                if (remoteFileInfo.isVehicleAlarm()) {
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.drawable.ai_filelist_car_night);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15),
                            (int) Utility.getResDimention(R.dimen.dp_15));
                    layoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                    }
                    imageView.setLayoutParams(layoutParams);
                    oldStyleHolder.mRecordTypeLayout.addView(imageView);
                }
                if (remoteFileInfo.isPeopleAlarm()) {
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.drawable.ai_filelist_human_night);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15),
                            (int) Utility.getResDimention(R.dimen.dp_15));
                    layoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                    }
                    imageView.setLayoutParams(layoutParams);
                    oldStyleHolder.mRecordTypeLayout.addView(imageView);
                }
                if (remoteFileInfo.isMdAlarm()) {
                    ImageView imageView = new ImageView(context);
                    // The motion icon depends on the file's AI flag: an AI-style icon when
                    // isAiType is set, otherwise the older horizontal one.
                    imageView.setImageResource(remoteFileInfo.isAiType() ?
                            R.drawable.ai_filelist_md_night : R.drawable.playback_videopiricon_horizontal);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15),
                            (int) Utility.getResDimention(R.dimen.dp_15));
                    layoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                    }
                    imageView.setLayoutParams(layoutParams);
                    oldStyleHolder.mRecordTypeLayout.addView(imageView);
                }
            }

        } else if (viewHolder instanceof ViewHolderWithPlaybackCover) {

            Log.d(TAG, "onBindViewHolder new : position = " + position + " " +
                    remoteFileInfo.getFileName());
            ViewHolderWithPlaybackCover newStyleHolder = (ViewHolderWithPlaybackCover) viewHolder;

            newStyleHolder.fileStartTime.setText(fileStartTimeStr);
            newStyleHolder.fileTotalTime.setText(String.format(Locale.US, "%02d:%02d", minute,
                    second));
            newStyleHolder.content.setSelected(position == mSelectedIndex);

            // The delegate keeps the index that indexOf finds at bind time, which is the first
            // element equal to this file, and later redraws that index.
            remoteFileInfo.setLandscapeFilePlayBackCoversDelegate(
                    new CoversDelegate(this, mFileList.indexOf(remoteFileInfo)));

            // PlaybackGifCacheHelper puts the file's cover into the round image view.
            PlaybackGifCacheHelper.setGifToImageView(remoteFileInfo, newStyleHolder.mCoverImageView);

            Log.d(TAG, "bindViewData: isPeopleAlarm = " + remoteFileInfo.isPeopleAlarm() + " isVehicleAlarm = " + remoteFileInfo.isVehicleAlarm());
            // Recycled cover rows would keep earlier icons, so the strip is emptied before it is
            // rebuilt.
            newStyleHolder.mAiTypeImageLayout.removeAllViews();
            if (mContext == null) {
                return;
            }

            // Cover rows add icons in the order people, vehicle, motion, built with the adapter's
            // context. Unlike plain rows, they show no icon when no flag is set.
            if (remoteFileInfo.isPeopleAlarm()) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.ai_human_s);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15),
                        (int) Utility.getResDimention(R.dimen.dp_15));
                layoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                }
                imageView.setLayoutParams(layoutParams);
                newStyleHolder.mAiTypeImageLayout.addView(imageView);
            }

            if (remoteFileInfo.isVehicleAlarm()) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.ai_car_s);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15),
                        (int) Utility.getResDimention(R.dimen.dp_15));
                layoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                }
                imageView.setLayoutParams(layoutParams);
                newStyleHolder.mAiTypeImageLayout.addView(imageView);
            }

            if (remoteFileInfo.isMdAlarm()) {
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.ai_md_s);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15),
                        (int) Utility.getResDimention(R.dimen.dp_15));
                layoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                }
                imageView.setLayoutParams(layoutParams);
                newStyleHolder.mAiTypeImageLayout.addView(imageView);
            }

        }
    }

    /**
     * RecyclerView passes the payload sent by updateSelectedFile(int) here. An empty payload list
     * goes to super, which runs the full two-argument bind. Any payload only updates the selected
     * state, so text, icons and covers are left as they are.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position,
                                 @NonNull List<Object> payloads) {
        if (payloads.size() == 0) {
            super.onBindViewHolder(viewHolder, position, payloads);
        } else {
            if (viewHolder instanceof ViewHolder) {
                ViewHolder oldStyleHolder = (ViewHolder) viewHolder;
                oldStyleHolder.content.setSelected(position == mSelectedIndex);
            } else if (viewHolder instanceof ViewHolderWithPlaybackCover) {
                ViewHolderWithPlaybackCover newStyleHolder = (ViewHolderWithPlaybackCover) viewHolder;
                newStyleHolder.content.setSelected(position == mSelectedIndex);
            }

            Log.d(TAG, "onBindViewHolder: payloads position = " + position);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * The detached row's layout position is range-checked against mFileList, so a list that shrank
     * or is null is not indexed out of bounds. Only cover rows tell their file to drop its queued
     * command.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {

        Log.d(TAG, "onViewDetachedFromWindow: position = " + holder.getAdapterPosition());
        super.onViewDetachedFromWindow(holder);


        if (mFileList != null && holder.getLayoutPosition() >= 0 && holder.getLayoutPosition() + 1 <= mFileList.size()) {
            if (holder instanceof ViewHolderWithPlaybackCover) {
                mFileList.get(holder.getLayoutPosition()).removeCommandInTheQueue();
            }
        }

    }

    /**
     * Holder for the plain row layout, looking up its views once when it is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView fileStartTime;
        TextView fileTotalTime;
        ViewGroup content;
        LinearLayout mRecordTypeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            fileStartTime = (TextView) itemView.findViewById(R.id.file_start_time);
            fileTotalTime = (TextView) itemView.findViewById(R.id.file_during_time);
            content = (ViewGroup) itemView.findViewById(R.id.playback_horizon_file_item_content);
            mRecordTypeLayout = (LinearLayout) itemView.findViewById(R.id.record_file_type_layout);

        }
    }

    /**
     * Holder for the cover row layout. It also holds the round cover image and the AI icon strip.
     */
    static class ViewHolderWithPlaybackCover extends RecyclerView.ViewHolder {
        TextView fileStartTime;
        TextView fileTotalTime;
        ViewGroup content;
        BCRoundImageView mCoverImageView;
        LinearLayout mAiTypeImageLayout;

        ViewHolderWithPlaybackCover(View itemView) {
            super(itemView);
            fileStartTime = (TextView) itemView.findViewById(R.id.file_start_time);
            fileTotalTime = (TextView) itemView.findViewById(R.id.file_during_time);
            content = ((ViewGroup) itemView.findViewById(R.id.playback_horizon_file_item_content));
            mCoverImageView = ((BCRoundImageView) itemView.findViewById(R.id.playback_cover_image_view));
            mAiTypeImageLayout = ((LinearLayout) itemView.findViewById(R.id.ai_alarm_image_layout));
        }


    }


    /**
     * Picks the layout per file, so one list can mix plain and cover rows.
     */
    @Override
    public int getItemViewType(int position) {
        RemoteFileInfo remoteFileInfo = mFileList.get(position);
        return remoteFileInfo.isIsSupportPlaybackCover() ? COVER_TYPE : NORMAL_TYPE;
    }

    /**
     * A null list counts as zero items and is logged, so the RecyclerView shows nothing instead of
     * failing.
     */
    @Override
    public int getItemCount() {

        int itemCount = 0;
        if (mFileList == null) {
            Log.e(this.getClass().getName(), "(getItemCount) --- is null");
        } else {
            itemCount = mFileList.size();
        }
        return itemCount;
    }

    /**
     * Sends the "onlyRefreshSelect" payload for every row, so each row goes through the payload
     * bind and only its highlight is updated. The index is not checked against the list.
     */
    public void updateSelectedFile(int position) {
        mSelectedIndex = position;
        notifyItemRangeChanged(0, getItemCount(), "onlyRefreshSelect");
    }

    /**
     * Finds the file with indexOf (-1 if absent or either argument is null) and redraws every row
     * with a full bind.
     */
    public void updateSelectedFile(RemoteFileInfo selectedFileInfo) {
        if (mFileList != null && selectedFileInfo != null) {
            mSelectedIndex = mFileList.indexOf(selectedFileInfo);
        } else {
            mSelectedIndex = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Adds mListTopBottomSpace above the first row and below the last row of a grid with mRow
     * items per row. With 7 items and mRow 3, row is 2 and 7 > 6, so only position 6 gets bottom
     * space. With 6 items the else branch applies and positions 3 to 5 get it, since 6 - position
     * <= 3. Positions 0 to 2 get top space in both cases.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mListTopBottomSpace;
        int mRow;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // An mRow of 0 returns before count / mRow, which would otherwise divide by zero.
            if (mRow == 0) {
                return;
            }
            boolean isLast = false;
            int position = parent.getChildAdapterPosition(view);
            int count = parent.getAdapter().getItemCount();
            if (count == 0) {
                return;
            }
            int row = count / mRow;
            if (count > row * mRow) {
                if (position >= row * mRow)
                    isLast = true;
            } else {
                if ((count - position) <= mRow)
                    isLast = true;
            }
            if (isLast) {
                outRect.bottom = mListTopBottomSpace;
            }
            if (position < mRow)
                outRect.top = mListTopBottomSpace;
        }

        public SpaceItemDecoration(int listTopBottomSpace, int row) {
            mListTopBottomSpace = listTopBottomSpace;
            mRow = row;
        }
    }

    /**
     * The position is read when the row is tapped, not when it is bound, so the listener gets the
     * row's current place even after items move.
     */
    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                mOnItemClickListener.onItemClickListener(holder.itemView, position);
            }
        });
    }

    public interface OnItemClickListener {
        public void onItemClickListener(View view, int Position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * The selected index is computed against the new list before it is stored. Nothing is redrawn
     * here, so the caller has to notify the adapter itself.
     */
    public void setModel(List<RemoteFileInfo> fileList, RemoteFileInfo selectedFile) {

        if (fileList != null && selectedFile != null) {
            mSelectedIndex = fileList.indexOf(selectedFile);
        } else {
            mSelectedIndex = -1;
        }
        mFileList = fileList;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public boolean isAnySelected() {
        return mSelectedIndex != -1;
    }

    /**
     * Handed to each cover file so that it can ask for its row to be redrawn. The weak reference
     * keeps the file's delegate from holding the adapter in memory.
     */
    private static class CoversDelegate implements RemoteFileInfo.PlaybackCoversDelegate {

        private WeakReference<PlaybackHorizonFileTableAdapter> mRecyclerAdapter;
        private int mPosition;

        CoversDelegate(PlaybackHorizonFileTableAdapter adapter, int position) {
            mRecyclerAdapter = new WeakReference<>(adapter);
            mPosition = position;
        }

        @Override
        public void notifyPlaybackCovers() {
            // notifyItemChanged is posted to the UIHandler queue rather than called directly, and
            // it runs only if the adapter has not yet been collected.
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerAdapter != null && mRecyclerAdapter.get() != null) {
                        mRecyclerAdapter.get().notifyItemChanged(mPosition);
                    }
                }
            });
        }
    }

}
