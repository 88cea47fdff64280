/*
 * Selectable card with a title whose 4-pixel border turns blue when the card is selected. A tap
 * asks the delegate whether to accept the new state and flips the selection only if it agrees, and
 * each selection change redraws the border through the overridden setSelected. Only the
 * four-argument constructor sets the title and the delegate; with the other constructors there is
 * no delegate, so every tap toggles.
 */
package com.android.bc.player;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class PlaybackFileMotionTypeSelectView extends LinearLayout {

    private LinearLayout mCardView;
    private TextView mMotionTypeTv;

    private PlaybackFileMotionTypeSelectViewDelegate mDelegate;

    public PlaybackFileMotionTypeSelectView(Context context) {
        super(context);
        init(context);
        initListener();
    }

    public PlaybackFileMotionTypeSelectView(Context context, String title, boolean isSelected,
                                            PlaybackFileMotionTypeSelectViewDelegate delegate) {
        super(context);
        // init calls setStroke after it finds the card, so the border that gets drawn matches the
        // state set here.
        setSelected(isSelected);
        init(context);
        initListener();
        mMotionTypeTv.setText(title);
        mDelegate = delegate;
    }

    public PlaybackFileMotionTypeSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initListener();
    }

    public PlaybackFileMotionTypeSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initListener();
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.playback_file_motion_type_select_view_layout, this, true);
        mMotionTypeTv = view.findViewById(R.id.motion_type_tv);
        mCardView = view.findViewById(R.id.card_view_layout);
        setStroke();
    }


    private void initListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate receives the proposed state, which is the opposite of the current
                // one. Returning false blocks the toggle, and with no delegate every tap toggles.
                if (mDelegate == null || mDelegate.onItemClick(!isSelected())) {
                    setSelected(!isSelected());
                    setStroke();
                }
            }
        });
    }

    private void setStroke() {
        // Any exception here, such as a background that is not a GradientDrawable, only prints a
        // stack trace and leaves the border as it was.
        try {
            if (isSelected()) {
                // mutate gives this view its own drawable state, so changing the stroke does not
                // alter other views that share the same background resource.
                GradientDrawable mGroupDrawable = (GradientDrawable) mCardView.getBackground().mutate();
                mGroupDrawable.setStroke(4, getContext().getResources().getColor(R.color.common_blue));
            } else {
                GradientDrawable mGroupDrawable = (GradientDrawable) mCardView.getBackground().mutate();
                // The unselected border uses one of two fixed colors, chosen by night mode.
                mGroupDrawable.setStroke(4, Utility.getIsNightMode() ? 0xFF2A2A2B : 0xFFFFFFFF);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Overridden so every selection change, including changes made from outside, also updates the
     * border.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setStroke();
    }

    public interface PlaybackFileMotionTypeSelectViewDelegate {

        /**
         * Return true to let the tap change the selection.
         */
        boolean onItemClick(boolean isSelected);
    }
}
