/*
 * Binds a recorded file to a cell showing a preview image, the start time, a minutes:seconds
 * duration and icons for the file's alarm kinds. Preview loading follows window attachment:
 * attaching a cell whose cache name has no cached preview queues a command on the file, and
 * detaching removes it again. The Object-payload overload only refreshes the selected state, so
 * selection changes do not rebuild the icons or reset the preview. MyItemDecoration adds spacing
 * after cells at even adapter positions.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.util.PlaybackGifCacheHelper;
import com.android.bc.util.Utility;

import java.text.DateFormat;
import java.util.Calendar;

public class PlaybackFileListModeWithCoverHolder extends AbsViewHolder<RemoteFileInfo> {

    private ImageView mPreviewImageView;
    private TextView mFileStartTime;
    private TextView mFileDuringTime;
    private ImageView mImPfType;
    private View mBackground;

    private LinearLayout mAiTypeImageLayout;
    private static String TAG = "PlaybackFileWithCoverHolder";

    // Adds a right gap to items in the even (left) column
    public static class MyItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition returns -1 for a view with no adapter position, and -1 % 2
            // is -1 in Java, so such views get no offset. Positions 0, 2 and 4 get the dp_9 right
            // gap; 1, 3 and 5 get none.
            int pos = parent.getChildAdapterPosition(view);
            if (pos % 2 == 0) {
                outRect.right = (int) Utility.getResDimention(R.dimen.dp_9);
            }
        }
    }

    public PlaybackFileListModeWithCoverHolder(View itemView) {
        super(itemView);
        initView();
    }


    @Override
    public void bindViewData(RemoteFileInfo data) {
        Log.d(TAG, "bindViewData: "+data.getFileName());
        Calendar fileStartTime = data.getFileStartTime();
        DateFormat df = DateFormat.getTimeInstance();
        mFileStartTime.setText(df.format(fileStartTime.getTime()));

        if (mFileDuringTime.getVisibility() == View.VISIBLE) {
            Calendar fileEndTime = data.getFileEndTime();
            long du = (fileEndTime.getTimeInMillis() - fileStartTime.getTimeInMillis());
            // A span whose end is before its start is clamped to zero, so it shows as 0:00 instead
            // of a negative value.
            if (du < 0 ) {
                Log.d(TAG, "bindViewData: totalTime < 0");
                du = 0;
            }
            // Same split as the compact row: 3,725,000 ms gives 1 h, 2 min and 5 s. With hours
            // folded into minutes and only seconds padded, the text is 62:05.
            long hour = du/(60*60*1000);
            du = du % (60*60*1000);

            long minute = (du / (60*1000));
            du = du % (60*1000);

            long second = (du / 1000);
            String format = "%02d";
            String duringTime = hour*60 + minute + ":" + String.format(format, second);
            mFileDuringTime.setText(duringTime);
        }

        Log.d(TAG,"bindViewData: isPeopleAlarm = "+data.isPeopleAlarm()+" isVehicleAlarm = "+data.isVehicleAlarm());
        // Clears icons left by the item this recycled cell showed before. Icons are then added
        // human, car, motion for each set flag, and nothing is added when no flag is set.
        mAiTypeImageLayout.removeAllViews();
        if (null != mFileStartTime.getContext()) {
            if (data.isPeopleAlarm()) {
                ImageView imageView = new ImageView(mFileStartTime.getContext());
                imageView.setImageResource(R.drawable.ai_human_s);
                // Icons are sized by dp_15 with a dp_5 trailing gap; setMarginEnd is only called
                // from API 17, where end margins exist.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15),(int) Utility.getResDimention(R.dimen.dp_15));
                linearParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    linearParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                }
                imageView.setLayoutParams(linearParams);
                mAiTypeImageLayout.addView(imageView);
            }
            if (data.isVehicleAlarm()) {
                ImageView imageView = new ImageView(mFileStartTime.getContext());
                imageView.setImageResource(R.drawable.ai_car_s);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15),(int) Utility.getResDimention(R.dimen.dp_15));
                linearParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    linearParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                }
                imageView.setLayoutParams(linearParams);
                mAiTypeImageLayout.addView(imageView);
            }
            if (data.isMdAlarm()) {
                ImageView imageView = new ImageView(mFileStartTime.getContext());
                imageView.setImageResource(R.drawable.ai_md_s);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15),(int) Utility.getResDimention(R.dimen.dp_15));
                linearParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    linearParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                }
                imageView.setLayoutParams(linearParams);
                mAiTypeImageLayout.addView(imageView);
            }

            // Here the selected state and the preview are applied only inside the context check,
            // together with the icons.
            mBackground.setSelected(data.isSelected());

            // The same cache helper's cache check is what decides, on attach, whether a command is
            // queued for this file.
            PlaybackGifCacheHelper.setGifToImageView(data, mPreviewImageView);
        }
    }

    @Override
    public void bindViewData(RemoteFileInfo data, Payload payload) {

    }

    @Override
    public void bindViewData(RemoteFileInfo data, Object payload) {
        super.bindViewData(data, payload);

        // This is the partial update path: only the background selection changes, and the preview
        // and icons stay as last bound.
        mBackground.setSelected(data.isSelected());

        Log.d(TAG, "bindViewData payload: ");
    }

    @Override
    public void onViewDetachedFromWindow(RemoteFileInfo data) {
        // Withdraws the file's queued command when the cell leaves the window, pairing with the
        // add in onViewAttachedToWindow.
        data.removeCommandInTheQueue();
    }

    @Override
    public void onViewAttachedToWindow(RemoteFileInfo data) {
        super.onViewAttachedToWindow(data);
        // A command is queued only when the helper reports no cache for the file's cache name.
        if(!PlaybackGifCacheHelper.isHaveCache(data.getCacheFileName())) {
            data.addCommandToTheQueue();
        }
    }

    private void initView() {

        mBackground = mItemView.findViewById(R.id.playback_file_with_cover_background);
        mFileStartTime = (TextView) mItemView.findViewById(R.id.file_start_time);
        mFileDuringTime = (TextView) mItemView.findViewById(R.id.file_during_time);
        mPreviewImageView = (ImageView) mItemView.findViewById(R.id.playback_preview_image_view);
        mAiTypeImageLayout = (LinearLayout) itemView.findViewById(R.id.ai_alarm_image_layout);
    }


}
