/*
 * Shows one mode's icon, a status line and a list of per-channel setting states, all driven by a
 * ModeInfo passed in by the caller. Each constructor inflates the same layout into this view.
 * initView then wires the RecyclerView and its adapter, and initListener hooks up the close and
 * icon buttons, which need those views. showView, notifyModeInfoChanged and showViewWithAnimation
 * store the ModeInfo in mData and hand it to the adapter. updateOverallResult reads mData to set
 * the icon's load mode and the result text.
 */
package com.android.bc.mode;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.ActionGroupCircleImg;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeResourceIndex;
import com.android.bc.util.Utility;

/**
 *  This class is a custom view to show detail of mode: the mode name and icon,
 *  the overall setting result and the setting state of every device
 */
public class ModeDetailView extends LinearLayout {
    private RecyclerView mRecyclerView;
    private ModeDetailRecyclerViewAdapter mRecyclerViewAdapter;
    private TextView settingDetailTv;
    private ActionGroupCircleImg mIconImageView;
    private ImageView mCloseButton;
    /**
     * Holds the last ModeInfo shown; updateOverallResult and the icon click check read it.
     */
    private ModeInfo mData;
    private View.OnClickListener mRetryOnClickListener;
    private TextView mNoDevTip;

    public void setDetailViewDelegate(ModeDetailViewDelegate detailViewDelegate) {
        this.detailViewDelegate = detailViewDelegate;
    }

    /**
     * This delegate is optional; close taps are ignored while it is null.
     */
    private ModeDetailViewDelegate detailViewDelegate;

    public ModeDetailView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.mode_guide_detail_layout, this, true);
        initView(view);
        initListener();
    }

    public ModeDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.mode_guide_detail_layout, this, true);
        initView(view);
        initListener();
    }

    public ModeDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.mode_guide_detail_layout, this, true);
        initView(view);
        initListener();
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.mode_guide_detail_recyclerView);
        settingDetailTv = view.findViewById(R.id.mode_guide_detail_textView);
        mIconImageView = view.findViewById(R.id.mode_guide_detail_icon_image);
        mCloseButton = view.findViewById(R.id.mode_detail_close_button);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerViewAdapter = new ModeDetailRecyclerViewAdapter();
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mNoDevTip = view.findViewById(R.id.no_cam_tv);

        setRecyclerViewCanScroll(mRecyclerView);
    }

    //this function is used to fix the RecyclerView not scroll problem in the nestscrollLinearlayout
    public void setRecyclerViewCanScroll(final RecyclerView v) {
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Asking ancestors not to intercept on every touch keeps a scrolling parent from
                // taking the list's drag gestures. Returning false leaves the touch handling
                // itself to the RecyclerView.
                v.requestDisallowInterceptTouchEvent(true);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    private void initListener() {
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(detailViewDelegate != null) {
                    detailViewDelegate.onCloseButtonClick();
                }
            }
        });
        mIconImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == mData || null == mRetryOnClickListener) {
                    Log.e(getClass().getName(), "(onClick) --- mData or mRetryOnClickListener is null");
                    return;
                }
                // retry only after a failed setting
                if (3 == mIconImageView.getLoadMode()) {
                    // Load mode 3 is the value for which updateOverallResult shows the failed
                    // text, so taps in any other state do nothing.
                    mRetryOnClickListener.onClick(v);
                }
            }
        });
    }


    /**
     * @param info modeInfo corresponding to ModeDetailView
     */

    public void showView(ModeInfo info) {
        setVisibility(View.VISIBLE);
        notifyModeInfoChanged(info);
        mIconImageView.setImageResource(ModeResourceIndex.modeImageResources[info.getImageResIndex()]);
        // This reads mData rather than the argument, so notifyModeInfoChanged must run before it.
        updateOverallResult();
        // Each call scrolls the list back to the first channel.
        mRecyclerView.scrollToPosition(0);
        // Load states 0 and 1 set the text here, while states 2 and 3 were already set by
        // updateOverallResult, so the two steps never overwrite each other.
        if (info.getLoadState() == 0) {
            settingDetailTv.setText(info.getModeName());
        } else if (1 == info.getLoadState()) {
            settingDetailTv.setText(R.string.common_setting_info);
        }
        // An empty or absent channel list shows the no-device tip in place of the list.
        if (info == null || info.getChannelModeInfoList() == null || info.getChannelModeInfoList().size() == 0) {
            mNoDevTip.setVisibility(VISIBLE);
        } else {
            mNoDevTip.setVisibility(GONE);
        }
    }

    /**
     * Replaces the data and rebinds every row; the adapter reads channel rows from this info on
     * each bind.
     */
    public void notifyModeInfoChanged(ModeInfo info) {
        mData = info;
        mRecyclerViewAdapter.setModeInfo(info);
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the load state to the icon. For state 2 it sets the success text with the mode name
     * filled in, and for state 3 the failure text; other states leave the text as it is. Nothing
     * happens while mData is null.
     */
    public void updateOverallResult() {
        if(mData != null) {
            mIconImageView.setLoadMode(mData.getLoadState());

            if (2 == mData.getLoadState()) {
                settingDetailTv.setText(String.format(Utility.getResString(R.string.device_scene_page_set_succeed), mData.getModeName()));
            } else if (3 == mData.getLoadState()) {
                settingDetailTv.setText(R.string.device_scene_page_set_failed);
            }
        }
    }

    /**
     * Rebinds the rows without replacing mData, for when the current info's channel states changed
     * in place.
     */
    public void reloadView() {
        this.mRecyclerViewAdapter.notifyDataSetChanged();
        Log.d(getClass().toString(), "reloadView: ");
    }

    /**
     *  Show Detail View with animation
     */
    public void showViewWithAnimation(ModeInfo info) {
        mData = info;
        mRecyclerViewAdapter.setModeInfo(info);
        mRecyclerViewAdapter.notifyDataSetChanged();
        setVisibility(View.VISIBLE);
        int weight = 0;
        int height = 0;
        // A spec value of 0 is an UNSPECIFIED spec, so the measured height is the full content
        // height with no limit, and that becomes the target of the open animation.
        measure(height, weight);

        int measuredHeight = getMeasuredHeight();
        // Grows the view from 0 to that height over 500 ms; at the end its height stays fixed at
        // the measured value instead of wrapping content.
        ValueAnimator animator = createAnimator(0, measuredHeight, true);
        animator.start();
    }

    /**
     * Animation created with different variables，
     *
     * @param start start value
     * @param end   end value
     * @return animator
     */
    private ValueAnimator createAnimator(int start, int end, final boolean isOpenAnimator) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                // Each frame writes the animated value into the current layout params and
                // reapplies them to force a relayout, so the view must already have params from a
                // parent.
                int value = (int) arg0.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = value;
                setLayoutParams(layoutParams);
            }

        });
        animator.setDuration(500);
        return animator;
    }

    /**
     * The icon click handler calls this listener with the tapped view, only when the icon is in
     * load mode 3.
     */
    public void setRetryOnClickListener(View.OnClickListener onClickListener) {
        mRetryOnClickListener = onClickListener;
    }

    /**
     * Receives close-button taps from this view.
     */
    public interface ModeDetailViewDelegate {
        void onCloseButtonClick();
    }

}
