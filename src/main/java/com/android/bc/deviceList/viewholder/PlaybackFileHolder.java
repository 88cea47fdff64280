/*
 * Binds a recorded file to a compact playback list row. The card background shows whether the file
 * is selected, and the start time uses the device's time format. A minutes:seconds duration is
 * shown only while that view is visible, and a row of small icons marks the file's alarm kinds.
 * The constructor looks up the views once through initView; after that, bindViewData runs again
 * each time the recycled row is reused. The Object-payload overload re-runs the full bind, while
 * the Payload overload and the detach hook do nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.util.Utility;

import java.text.DateFormat;
import java.util.Calendar;

public class PlaybackFileHolder extends AbsViewHolder<RemoteFileInfo> {

    private TextView mFileStartTime;
    private View mContainer;
    private TextView mFileDuringTime;
    private LinearLayout mRecordTypeLayout;

    private RelativeLayout mPlaybackHorizonFileItemContent;


    public PlaybackFileHolder(View itemView) {
        super(itemView);
        initView();
    }


    @Override
    public void bindViewData(RemoteFileInfo data) {

        // Every bind sets one of the two drawables, so a recycled row never keeps the previous
        // item's highlight.
        mContainer.setBackgroundResource( data.isSelected() ? R.drawable.playback_card_playing : R.drawable.playback_card);


        Calendar fileStartTime = data.getFileStartTime();
        DateFormat df = DateFormat.getTimeInstance();
        mFileStartTime.setText(df.format(fileStartTime.getTime()));

        // The duration is only computed while the layout leaves its view visible; a hidden
        // duration view skips the arithmetic entirely.
        if (mFileDuringTime.getVisibility() == View.VISIBLE) {
            Calendar fileEndTime = data.getFileEndTime();
            long du = (fileEndTime.getTimeInMillis() - fileStartTime.getTimeInMillis()) ;

            // End before start clears the duration text; the icon row below is still rebuilt.
            if (du < 0 ) {
                mFileDuringTime.setText("");
            } else {

            // Splits the millisecond span into hours, minutes and seconds, then folds hours back
            // into the minute count, so no hour field is ever shown. Example: 3,725,000 ms gives
            // hour 1 with 125,000 left, minute 2 with 5,000 left and second 5, shown as 62:05.
            long hour = du/(60*60*1000);
            du = du % (60*60*1000);

            long minute = (du / (60*1000));
            du = du % (60*1000);

            long second = (du / 1000);

            String format = "%02d";
            // Only the seconds are zero-padded, so 65,000 ms shows as 1:05 and 5,000 ms as 0:05.
            String duringTime = hour*60 + minute + ":" + String.format(format, second);
            mFileDuringTime.setText(duringTime);
            }
        }

        // The row is recycled, so the old icons are removed first; without this, each rebind would
        // append icons to the previous item's ones.
        mRecordTypeLayout.removeAllViews();
        if (null != mFileStartTime.getContext()) {
            // When any alarm flag is set, one icon per set flag is added in the fixed order human,
            // car, motion; otherwise a single playback_videoicon is added.
            if (data.isMdAlarm() || data.isPeopleAlarm() || data.isVehicleAlarm()) {
                if (data.isPeopleAlarm()) {
                    ImageView imageView = new ImageView(mFileStartTime.getContext());
                    imageView.setImageResource(R.drawable.ai_filelist_human);
                    // Each icon is sized by the dp_15 dimension with a dp_5 gap after it.
                    // rightMargin covers older platforms, and setMarginEnd, available from API 17,
                    // puts the gap on the end side in right-to-left layouts.
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
                    linearParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        linearParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                    }
                    imageView.setLayoutParams(linearParams);
                    mRecordTypeLayout.addView(imageView);
                }
                if (data.isVehicleAlarm()) {
                    ImageView imageView = new ImageView(mFileStartTime.getContext());
                    imageView.setImageResource(R.drawable.ai_filelist_car);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
                    linearParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        linearParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                    }
                    imageView.setLayoutParams(linearParams);
                    mRecordTypeLayout.addView(imageView);
                }
                if (data.isMdAlarm()) {
                    ImageView imageView = new ImageView(mFileStartTime.getContext());
                    // The motion icon depends on isAiType, choosing between ai_filelist_md and
                    // playback_videopiricon.
                    imageView.setImageResource(data.isAiType() ? R.drawable.ai_filelist_md : R.drawable.playback_videopiricon);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
                    linearParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        linearParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                    }
                    imageView.setLayoutParams(linearParams);
                    mRecordTypeLayout.addView(imageView);
                }
            } else {
                ImageView imageView = new ImageView(mFileStartTime.getContext());
                imageView.setImageResource(R.drawable.playback_videoicon);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
                linearParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    linearParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                }
                imageView.setLayoutParams(linearParams);
                mRecordTypeLayout.addView(imageView);
            }
        }
    }

    @Override
    public void bindViewData(RemoteFileInfo data, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(RemoteFileInfo data) {

    }

    @Override
    public void bindViewData(RemoteFileInfo data, Object payload) {
        // Runs the base payload handling and then the complete bind, so any payload update
        // refreshes the whole row, icons included.
        super.bindViewData(data, payload);
        bindViewData(data);
    }

    private void initView() {
        // bindViewData dereferences these views without checks, so the inflated layout must
        // contain each of these ids.
        mFileStartTime = (TextView) mItemView.findViewById(R.id.file_start_time);
        mContainer = mItemView.findViewById(R.id.playback_horizon_file_item_content);
        mFileDuringTime = (TextView) mItemView.findViewById(R.id.file_during_time);

        mRecordTypeLayout = (LinearLayout) mItemView.findViewById(R.id.record_file_type_layout);
    }


}
