/*
 * Binds a recorded file to a cover-style cell: start time, a zero-padded minutes:seconds duration,
 * the selected background, a preview image set through PlaybackGifCacheHelper and one icon per
 * alarm kind. It uses the same attach/detach protocol as the list-mode holder. Attaching queues a
 * command on the file when its cache name has no cached preview, and detaching removes it. The
 * Object-payload overload refreshes only the selected state; the Payload overload does nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.os.Build;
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
import java.util.Locale;

public class PlaybackFileWithCoverHolder extends AbsViewHolder<RemoteFileInfo> {

    private ImageView mPreviewImageView;
    private TextView mFileStartTime;
    private TextView mFileDuringTime;
    private ImageView mImPfType;
    private View mBackground;

    private LinearLayout mAiTypeImageLayout;
    private static String TAG = "PlaybackFileWithCoverHolder";

    public PlaybackFileWithCoverHolder(View itemView) {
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
            // A negative span is clamped to zero, so the text becomes 00:00.
            if (du < 0 ) {
                Log.d(TAG, "bindViewData: totalTime < 0");
                du = 0;
            }
            // Hours are folded into minutes below. Example: 3,725,000 ms gives hour 1, minute 2
            // and second 5.
            long hour = du/(60*60*1000);
            du = du % (60*60*1000);

            long minute = (du / (60*1000));
            du = du % (60*1000);

            long second = (du / 1000);
            // Both fields are padded and formatted with Locale.US, so the digits stay ASCII
            // whatever the device locale; 65,000 ms gives 01:05 and 3,725,000 ms gives 62:05.
            String duringTime = String.format(Locale.US,"%02d:%02d",hour*60 + minute, second);
            mFileDuringTime.setText(duringTime);
        }

        // Selection and preview are applied before and outside the context check, so every bind
        // sets them.
        mBackground.setSelected(data.isSelected());

        PlaybackGifCacheHelper.setGifToImageView(data, mPreviewImageView);

        Log.d(TAG,"bindViewData: isPeopleAlarm = "+data.isPeopleAlarm()+" isVehicleAlarm = "+data.isVehicleAlarm());
        // Removes icons from the previously bound item, then adds one icon per set flag in the
        // order human, car, motion; no icon is added when no flag is set.
        mAiTypeImageLayout.removeAllViews();
        if (null != mFileStartTime.getContext()) {
            if (data.isPeopleAlarm()) {
                ImageView imageView = new ImageView(mFileStartTime.getContext());
                imageView.setImageResource(R.drawable.ai_human_s);
                // Icons are sized by dp_15 with a dp_5 trailing gap, and the end margin is set
                // only from API 17.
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
        }
    }

    @Override
    public void bindViewData(RemoteFileInfo data, Payload payload) {

    }

    @Override
    public void bindViewData(RemoteFileInfo data, Object payload) {
        super.bindViewData(data, payload);

        // The partial update only changes the background selection, leaving the preview and icons
        // as last bound.
        mBackground.setSelected(data.isSelected());

        Log.d(TAG, "bindViewData payload: ");
    }

    @Override
    public void onViewDetachedFromWindow(RemoteFileInfo data) {
        // Removes the command queued on attach once the cell leaves the window.
        data.removeCommandInTheQueue();
    }

    @Override
    public void onViewAttachedToWindow(RemoteFileInfo data) {
        super.onViewAttachedToWindow(data);
        // Queues a command only while the helper reports no cache for the file's cache name.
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
