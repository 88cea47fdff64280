/*
 * A frame-layout widget where the user builds a cruise list by dragging entries from a horizontal
 * preset list into a horizontal cruise list, and reorders cruise entries by dragging them. init
 * inflates the layout, wires both RecyclerViews to their adapters and installs one drag listener
 * per adapter. Each drag floats a reusable "moving" view inside mContentView, positioned from
 * list-relative coordinates plus the list and container offsets. The adapter is told where a drop
 * would land, and on release it is asked to commit. The full-list flag is recomputed after setData
 * and after every release, and start, pause and item clicks are forwarded to an optional
 * OnBtnClickListener.
 */
package com.android.bc.component.Cruise;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCToast;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class CruiseView extends FrameLayout {
    private static final String TAG = "CruiseView";
    private RecyclerView mPositionList;
    private ListenDispatchRecyclerView mCruiseList;
    private ViewGroup mContentView;
    private ImageView mStartBtn;
    private ImageView mPauseBtn;
    private ViewGroup mViewsParent;
    private View mCruiseMovingView;
    private View mPositionMovingView;
    private PositionPickAdapter mPositionPickViewAdapter;
    private CruiseAdapter mCruiseAdapter;
    /**
     * Index into the preset adapter's list of the entry being dragged, or -1 when no preset drag
     * is in progress; onRelease resets it.
     */
    private int mPositionDraggingIndex = -1;

    /**
     * Cap compared against the cruise adapter's item count: with 16 items the list counts as full,
     * with 15 it does not.
     */
    private int mMaxCruiseNum = 16;
    private TextView mCruiseMovingTv;
    private TextView mPositionMovingTv;
    private View mTutorView;
    private WrapContentLinearLayoutManager mCruiseListManager;
    /**
     * Captured when a preset drag starts, so the limit toast in onRelease reflects the count
     * before this drag could add anything.
     */
    private boolean mIsReachMaxBeforeTouch;
    private TextView mCruiseFullTv;
    /**
     * When true, preset drags stop updating the suggested insertion slot in the cruise list.
     */
    private boolean mIsReachMaxCruise;

    public CruiseView(Context context) {
        super(context);
        init();
    }

    public CruiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CruiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The listener field is read at click time, so setOnBtnClickListener may be called after init
     * or not at all; clicks are then ignored.
     */
    private void setListeners() {
        mStartBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnBtnClickListener) {
                    mOnBtnClickListener.onStartClick(v);
                }
            }
        });
        mPauseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnBtnClickListener) {
                    mOnBtnClickListener.onPauseClick(v);
                }
            }
        });
    }

    /**
     * Only triggers the removal animation; under the RecyclerView contract the item must already
     * be gone from the adapter's data.
     */
    public void notifyCruiseItemRemove(int removeItem) {
        mCruiseAdapter.notifyItemRemoved(removeItem);
    }

    /**
     * Callbacks for the host; onCruiseItemClick is relayed from CruiseEventListener.onClick with
     * the adapter position.
     */
    public interface OnBtnClickListener {
        public void onStartClick(View v);

        public void onPauseClick(View v);

        public void onCruiseItemClick(View item, int index);
    }

    private void init() {
        // Pinned to left-to-right on API 17 and later, where the call exists, so the horizontal
        // lists and the x offsets used for dragging keep one orientation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Inflated without a root and then added with explicit MATCH_PARENT params, because
        // inflating with a null root drops the layout's own root params.
        mContentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cruise_layout, null);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mContentView, params);

        // Both lists sit inside this container while floating views are added to mContentView, so
        // its x/y offsets are added to every floating-view coordinate below.
        mViewsParent = (ViewGroup) mContentView.findViewById(R.id.view_container);
        mCruiseList = (ListenDispatchRecyclerView) mContentView.findViewById(R.id.cruse_list);
        mPositionList = (RecyclerView) mContentView.findViewById(R.id.preset_list);
        mPositionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mPositionPickViewAdapter = new PositionPickAdapter(getContext());
        mPositionList.setAdapter(mPositionPickViewAdapter);
        mPositionList.setHasFixedSize(true);

        // The same margin feeds both the adapter and the item decoration, keeping item spacing and
        // the adapter's own position math consistent.
        int cruiseLeftRightMargin = (int) Utility.getResDimention(R.dimen.cruise_left_right_margin);
        mCruiseListManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mCruiseList.setLayoutManager(mCruiseListManager);
        mCruiseAdapter = new CruiseAdapter(getContext(), mCruiseList, mCruiseListManager);
        mCruiseAdapter.setLeftAndRightMargin(cruiseLeftRightMargin);
        mCruiseList.setAdapter(mCruiseAdapter);
        mCruiseList.setHasFixedSize(true);
        // New cruise items animate in over 500 ms.
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setAddDuration(500);
        mCruiseList.setItemAnimator(defaultItemAnimator);
        mCruiseList.addItemDecoration(new CruiseAdapter.SpaceItemDecoration(cruiseLeftRightMargin));

        mPositionPickViewAdapter.setOnItemEventListener(new MyItemEventListener());
        mCruiseAdapter.setOnItemEventListener(new CruiseEventListener());
        // The buttons must be looked up before setListeners, which dereferences them without a
        // null check.
        mStartBtn = (ImageView) mContentView.findViewById(R.id.start_btn);
        mPauseBtn = (ImageView) mContentView.findViewById(R.id.pause_btn);
        mCruiseFullTv = (TextView) mContentView.findViewById(R.id.cruise_full_tip);
        setListeners();
    }

    /**
     * Replaces both models and fully refreshes the lists, then recomputes the full flag so later
     * drags see the new count.
     */
    public void setData(List<PresetItemData> availablePositionInfo,
            List<CruiseItemData> cruiseList) {
        mPositionPickViewAdapter.setModel(availablePositionInfo, -1, new ArrayList<>());
        mPositionPickViewAdapter.notifyDataSetChanged();
        mCruiseAdapter.setModel(cruiseList, -1, -1);
        mCruiseAdapter.notifyDataSetChanged();

        updateCruiseFullTip();
    }

    private void updateCruiseFullTip() {
        mIsReachMaxCruise = mCruiseAdapter.getItemCount() >= mMaxCruiseNum;
    }

    private class MyItemEventListener implements PositionPickAdapter.OnItemEventListener {
        private boolean isInDragging;

        @Override
        public void onActionDown(View item, int index, MotionEvent motionEvent) {
        }

        @Override
        public void onStartDragging(View view, int index, MotionEvent motionEvent) {
            // These coordinates are relative to mPositionList; adding the list's and the
            // container's offsets maps them into mContentView, e.g. item x 120 + list x 10 +
            // container x 0 = 130.
            float startX = view.getX();
            float startY = view.getY();
            mIsReachMaxBeforeTouch = mCruiseAdapter.getItemCount() >= mMaxCruiseNum;
            // The floating view is inflated once and reused; if an earlier drag left it attached,
            // it is detached first, since addView throws when a view already has a parent.
            if (mPositionMovingView == null) {
                mPositionMovingView = LayoutInflater.from(getContext())
                        .inflate(R.layout.dragging_view, null, false);
                mPositionMovingTv = (TextView) mPositionMovingView.findViewById(R.id.dragging_name);
            } else {
                if (mPositionMovingView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mPositionMovingView.getParent()).removeView(mPositionMovingView);
                }
            }
            mPositionDraggingIndex = index;
            float movingViewFinalX = mPositionList.getX() + startX + mViewsParent.getX();
            float movingViewFinalY = mPositionList.getY() + startY + mViewsParent.getY();
            mContentView.addView(mPositionMovingView);
            mPositionMovingView.setX(movingViewFinalX);
            mPositionMovingView.setY(movingViewFinalY);
            final List<PresetItemData> data = mPositionPickViewAdapter.getData();
            // Guards against an index outside the current data, in which case the floating view
            // keeps its previous label.
            if (data != null && data.size() > index && index >= 0) {
                mPositionMovingTv.setText(data.get(index).presetName);
            }
            isInDragging = true;
        }

        @Override
        public void onMoving(View item, int index, MotionEvent motionEvent) {
            if (!isInDragging) return;
            if (mPositionMovingView == null) {
                return;
            }
            // MotionEvent coordinates are relative to the touched item, so the item's own position
            // is added to get list-relative finger coordinates.
            float fingerX = item.getX() + motionEvent.getX(); // x,y of finger
            float fingerY = item.getY() + motionEvent.getY();
            float fingerXOfCruiseView = fingerX + mPositionList.getX();
            float fingerYOfCruiseView = fingerY + mPositionList.getY();
            // Centres the floating view under the finger; with the finger at x 300 and a measured
            // width of 80, x becomes 260 plus the container offset (integer division halves the
            // width).
            float x = fingerXOfCruiseView - mPositionMovingView.getMeasuredWidth() / 2
                    + mViewsParent.getX();
            float y = fingerYOfCruiseView - mPositionMovingView.getMeasuredHeight() / 2
                    + mViewsParent.getY();
            mPositionMovingView.setX(x);
            mPositionMovingView.setY(y);

            // The drop zone is the cruise list's vertical band widened by 20 dp on each side, with
            // its top clamped at 0.
            float zoneStart = Math.max(mCruiseList.getTop() - Utility.dip2px(20), 0);
            float zoneEnd = mCruiseList.getBottom() + Utility.dip2px(20);
            // once the cruise list is full, the suggested slot is left as it is
            if (!mIsReachMaxCruise) {
                if (fingerYOfCruiseView > zoneStart && fingerYOfCruiseView < zoneEnd) {
                    if (mPositionDraggingIndex >= 0 && mPositionDraggingIndex < mPositionPickViewAdapter.mPositionNameList.size()) {
                        PresetItemData presetItemData = mPositionPickViewAdapter.mPositionNameList.get(mPositionDraggingIndex);
                        // The x passed is made relative to the cruise list by subtracting its x;
                        // the preset's id and name come from the pick adapter's list at the
                        // dragged index.
                        mCruiseAdapter.showSuggestedAddPos(fingerXOfCruiseView - mCruiseList.getX(), presetItemData.presetId, presetItemData.presetName, true, true);
                    }
                } else {
                    mCruiseAdapter.hideSuggestedAddPos();
                }
            }
        }

        @Override
        public void onRelease(View item, int index, MotionEvent motionEvent) {
            // The toast appears whenever the list was already full when the drag began, whether or
            // not the finger reached the cruise list.
            if (mIsReachMaxBeforeTouch) {
                BCToast.showToast(getContext(), R.string.live_page_toolbar_ptz_cruise_limit);
            }
            // The adapter commits an add only when a drag was actually started and the floating
            // view is still attached.
            if (isInDragging && mPositionMovingView != null && mPositionMovingView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) mPositionMovingView.getParent();
                parent.removeView(mPositionMovingView);

                mCruiseAdapter.handleAddResult();
            }
            // Drag state is reset on every release, and the full flag is recomputed because a
            // commit may have changed the item count.
            isInDragging = false;
            mPositionDraggingIndex = -1;
            mIsReachMaxBeforeTouch = false;

            updateCruiseFullTip();
            // Called on every release, including ones where no drag started.
            mCruiseAdapter.ensureStopAutoScrollingRunnable();
        }
    }

    /**
     * Handles drags that reorder entries inside the cruise list; x and y arrive relative to
     * mCruiseList, as the offset arithmetic below assumes.
     */
    class CruiseEventListener implements CruiseAdapter.OnItemEventListener {
        private boolean isInDragging;

        @Override
        public void onActionDown(View item, int index, MotionEvent motionEvent) {
        }

        @Override
        public void onStartDragging(View view, float x, float y, CruiseItemData itemData) {
            if (mCruiseMovingView == null) {
                mCruiseMovingView = LayoutInflater.from(getContext())
                        .inflate(R.layout.dragging_view, null, false);
                mCruiseMovingTv = (TextView) mCruiseMovingView.findViewById(R.id.dragging_name);
            } else {
                if (mCruiseMovingView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mCruiseMovingView.getParent()).removeView(mCruiseMovingView);
                }
            }
            if (itemData != null) {
                mCruiseMovingTv.setText(itemData.presetName);
            }
            // measure(0, 0) passes UNSPECIFIED specs for both axes, giving the freshly inflated
            // view a size before any layout pass, which the centring below needs.
            if (mCruiseMovingView.getMeasuredWidth() == 0 || mCruiseMovingView.getMeasuredHeight() == 0) {
                mCruiseMovingView.measure(0, 0);
            }
            // Centring is applied only when both sizes are known; otherwise the floating view's
            // top-left corner sits at the touch point.
            if (mCruiseMovingView.getMeasuredWidth() > 0 && mCruiseMovingView.getMeasuredHeight() > 0
                    && view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
                y -= mCruiseMovingView.getMeasuredHeight() / 2;
                x -= mCruiseMovingView.getMeasuredWidth() / 2;
            }
            float movingViewFinalY = mCruiseList.getY() + y + mViewsParent.getY();
            float movingViewFinalX = mCruiseList.getX() + x + mViewsParent.getX();
            mContentView.addView(mCruiseMovingView);
            mCruiseMovingView.setX(movingViewFinalX);
            mCruiseMovingView.setY(movingViewFinalY);
            isInDragging = true;
            // Horizontal scrolling is disabled and the parent is asked not to intercept, so
            // sideways finger moves drag the item instead of scrolling either list or its
            // ancestors.
            mCruiseListManager.setCanScrollHorizontally(false);
            mCruiseList.getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onMoving(float x, float y) {
            if (!isInDragging) return;
            if (mCruiseMovingView == null) {
                return;
            }
            float fingerXOfCruiseView = mCruiseList.getX() + x + mViewsParent.getX();
            float fingerYOfCruiseView = mCruiseList.getY() + y + mViewsParent.getY();
            float finalX = fingerXOfCruiseView - mCruiseMovingView.getMeasuredWidth() / 2;
            float finalY = fingerYOfCruiseView - mCruiseMovingView.getMeasuredHeight() / 2;
            mCruiseMovingView.setX(finalX);
            mCruiseMovingView.setY(finalY);
            // The zone bounds include the container's y here because fingerYOfCruiseView includes
            // it as well.
            float zoneStart = Math.max(mCruiseList.getTop() + mViewsParent.getY() - Utility.dip2px(20), 0);
            float zoneEnd = mCruiseList.getBottom() + mViewsParent.getY() + Utility.dip2px(20);
            if (fingerYOfCruiseView < zoneEnd && fingerYOfCruiseView > zoneStart) {
                // The adapter receives the list-relative x, not the mContentView coordinate used
                // for the floating view.
                mCruiseAdapter.showDragToNewPos(x, true, true);
            } else {
                mCruiseAdapter.hideDragNewPos();
            }
        }

        @Override
        public void onOutOfView(View item, int index, MotionEvent motionEvent) {

        }

        @Override
        public void onRelease(float x, float y, int toPos) {
            if (isInDragging && mCruiseMovingView != null && mCruiseMovingView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) mCruiseMovingView.getParent();
                parent.removeView(mCruiseMovingView);
            }
            // Unlike the preset path, the adapter's result handling runs on every release, even
            // when no drag was started.
            mCruiseAdapter.handleDragResult();
            isInDragging = false;
            // Restores the scrolling and interception disabled in onStartDragging; without this
            // the cruise list would stay unscrollable after a drag.
            mCruiseListManager.setCanScrollHorizontally(true);
            mCruiseList.getParent().requestDisallowInterceptTouchEvent(false);

            updateCruiseFullTip();
        }

        @Override
        public void onClick(View item, int index) {
            if (null != mOnBtnClickListener) {
                mOnBtnClickListener.onCruiseItemClick(item, index);
            }
        }
    }

    /**
     * Passing null is allowed; button and item clicks are then ignored.
     */
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        mOnBtnClickListener = onBtnClickListener;
    }

    private OnBtnClickListener mOnBtnClickListener;

    /**
     * Returns false without animating when either list is missing or the preset list has no
     * laid-out children yet, so the caller can retry later.
     */
    public boolean showTutorAnimation() {
        if (null == mPositionList || mPositionList.getChildCount() == 0 || null == mCruiseList) {
            Log.d(getClass().getName(), "fortest (showTutorAnimation) ---" +  "null == mPositionList || mPositionList.getChildCount() == 0 || null == mCruiseList ");
            return false;
        }

        if (mTutorView == null) {
            mTutorView = LayoutInflater.from(getContext()).inflate(R.layout.cruise_tutor_view, null, false);
        } else if (mTutorView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mTutorView.getParent()).removeView(mTutorView);
        }
        mContentView.addView(mTutorView);
        mTutorView.setVisibility(VISIBLE);
        // The hint starts over the first laid-out preset child and moves to the cruise list's
        // top-left corner, both in mContentView coordinates.
        float sourceX = mPositionList.getX() + mPositionList.getChildAt(0).getX();
        float sourceY = mPositionList.getY() + mViewsParent.getY();
        float targetX = mCruiseList.getX();
        float targetY = mCruiseList.getY() + mViewsParent.getY();
        mTutorView.setX(sourceX);
        mTutorView.setY(sourceY);
        // TranslateAnimation deltas are relative to the position set above; a repeat count of 1
        // plays the move twice, 4 seconds in total.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, targetX - sourceX, 0, targetY - sourceY);
        translateAnimation.setDuration(2000);
        translateAnimation.setRepeatCount(1);
        mTutorView.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tutor view is removed once the animation ends but kept in mTutorView, so a
                // later call reuses it instead of inflating again.
                if (mTutorView != null && mContentView != null) {
                    mTutorView.setVisibility(GONE);
                    mContentView.removeView(mTutorView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return true;
    }

    /**
     * Horizontal layout manager that can switch off horizontal scrolling during cruise drags and
     * that survives index errors during layout.
     */
    class WrapContentLinearLayoutManager extends LinearLayoutManager {
        private boolean isCanScrollHorizontally = true;

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException from the layout pass is logged and swallowed, so that
            // pass is skipped instead of crashing the app.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }

        @Override
        public boolean canScrollHorizontally() {
            // Scrolling requires both the drag flag and the orientation to allow it; for a
            // vertical manager this stays false regardless of the flag.
            return isCanScrollHorizontally && super.canScrollHorizontally();
        }

        public void setCanScrollHorizontally(boolean canScrollHorizontally) {
            isCanScrollHorizontally = canScrollHorizontally;
        }
    }
}
