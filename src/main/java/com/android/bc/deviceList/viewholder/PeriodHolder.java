/*
 * Shows a time period as two "HH:MM" labels taken from the item's duration. Clicks on the left and
 * right areas are reported to the shared item listener with this class's TAG and a boolean that
 * says which side was tapped.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.bean.PeriodItem;

import java.util.Locale;

public class PeriodHolder extends RemoteViewHolder<PeriodItem> {

    public static final String TAG = "PeriodHolder";

    private TextView tvPeriodFrom;
    private TextView tvPeriodTo;
    private LinearLayout llLeft;
    private LinearLayout llRight;
    private ImageView rightImageButton;

    public PeriodHolder(View view) {
        super(view);
        llLeft = view.findViewById(R.id.ll_left);
        tvPeriodFrom = view.findViewById(R.id.tv_period_from);
        rightImageButton = view.findViewById(R.id.right_image_button);
        llRight = view.findViewById(R.id.ll_right);
        tvPeriodTo = view.findViewById(R.id.tv_period_to);
    }

    @Override
    public void bindViewData(PeriodItem data) {
        // Locale.US keeps the digits ASCII whatever the device locale is, and %02d pads to two
        // digits. Example: start hour 7 and start minute 5 give "07:05".
        tvPeriodFrom.setText(String.format(Locale.US, "%02d:%02d", data.getDuration().startHour, data.getDuration().startMinute));
        tvPeriodTo.setText(String.format(Locale.US, "%02d:%02d", data.getDuration().endHour, data.getDuration().endMinute));
        // The click handlers are attached only when a listener already exists at bind time. The
        // left area reports true and the right area reports false, both with the same TAG.
        if (mListener != null) {
            llLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemEvent(TAG, true, null);
                }
            });
            llRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemEvent(TAG, false, null);
                }
            });
        }
    }
}
