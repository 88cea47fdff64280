/*
 * Backs a horizontal list of cruise preset items and lets the user reorder them by dragging, or
 * preview where a new preset would be inserted. Each operation keeps one placeholder entry inside
 * mData, tracked by mToPosIndex for a drag or mSuggestedPosIndex for an add, and that entry is
 * drawn blank. As the finger moves, showDragToNewPos or showSuggestedAddPos turns the touch x into
 * a list index and moves the placeholder there. A background ScrollingRunnable scrolls the list
 * near its edges and posts those same methods back to the view's handler. A finished drag or add
 * is confirmed with handleDragResult or handleAddResult, or cancelled with hideDragNewPos or
 * hideSuggestedAddPos.
 */
package com.android.bc.component.Cruise;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class CruiseAdapter extends RecyclerView.Adapter<CruiseAdapter.ViewHolder> {
    /**
     * The live list the adapter renders; during a drag or add it also holds the placeholder entry.
     */
    private List<CruiseItemData> mData = new ArrayList<>();
    /**
     * Copy of mData taken when a drag starts, so mDraggingPos still indexes the dragged item after
     * it is removed from mData.
     */
    private List<CruiseItemData> mDataBeforeEdit = new ArrayList<>();
    private int mCruiseLeftRightMargin;
    private ScrollingRunnable mScrollingRunnable;
    private boolean mIsAutoScrolling;
    private float mDragX;
    private Context mContext;
    /**
     * Index in mData of the new-preset placeholder, or -1 when none is shown.
     */
    private int mSuggestedPosIndex = -1;
    /**
     * Index in mData of the dragged-item placeholder, or -1 when no drop slot is shown.
     */
    private int mToPosIndex = -1;
    /**
     * Only stored and tested by getIsHasSelectedPosition; binding does not read it.
     */
    private int mSelectedIndex = -1;
    /**
     * Picks the day or night marker drawable once, at construction; setItemImgRes can replace it
     * later.
     */
    private int mItemImgRes = Utility.getIsNightMode() ? R.drawable.cruise_mark_d : R.drawable.cruise_mark;

    /**
     * Each startAutoScrolling call creates a new thread; the previous one ends only through its
     * runnable's stop flag.
     */
    private Thread mAutoScrollThread;
    private final ListenDispatchRecyclerView mRecyclerView;
    private final CruiseView.WrapContentLinearLayoutManager mCruiseListManager;
    private LayoutInflater inf;
    private OnItemEventListener mOnItemEventListener;
    private final GestureDetector mGestureDetector;
    private final MyOnGestureListener mOnGestureListener;
    /**
     * Index, in the mData of drag start, of the item being dragged; -1 when no drag is active.
     */
    private int mDraggingPos = -1;

    /**
     * Both the recycler view and its layout manager are kept, because index math and edge checks
     * need the child widths and visible positions.
     */
    public CruiseAdapter(Context context, ListenDispatchRecyclerView recyclerView, CruiseView.WrapContentLinearLayoutManager wrapContentLinearLayoutManager) {
        mContext = context;
        inf = LayoutInflater.from(context);

        mRecyclerView = recyclerView;
        listenRecyclerView();

        mOnGestureListener = new MyOnGestureListener();
        mGestureDetector = new GestureDetector(mContext, mOnGestureListener);
        mCruiseListManager = wrapContentLinearLayoutManager;
    }

    /**
     * Touch events reach this listener from the recycler view's own dispatch, so moves and the
     * release are still seen after the dragged item's view has been removed from the list.
     */
    private void listenRecyclerView() {
        mRecyclerView.setDispatchEventListener(new ListenDispatchRecyclerView.DispatchEventListener() {
            @Override
            public void onActionDown(MotionEvent ev) {
            }

            @Override
            public void onMoving(MotionEvent ev) {
                // Moves are forwarded only while a drag is active, so plain list scrolling does
                // not reach the item listener.
                boolean isDragging = getIsSwitching();
                if (mOnItemEventListener != null && isDragging) {
                    mOnItemEventListener.onMoving(ev.getX(), ev.getY());
                }
            }

            @Override
            public void onRelease(MotionEvent ev) {
                // Auto-scrolling is stopped on every release, even when no drag was active.
                ensureStopAutoScrollingRunnable();
                if (mOnItemEventListener != null && getIsSwitching()) {
                    mOnItemEventListener.onRelease(ev.getX(), ev.getY(), mToPosIndex);
                    // The listener gets mToPosIndex before the drag is cleared; the placeholder
                    // stays in mData until handleDragResult or hideDragNewPos runs.
                    mDraggingPos = -1;
                }
            }
        });
    }

    /**
     * True while mDraggingPos holds a non-negative index no greater than mData.size().
     */
    private boolean getIsSwitching() {
        return mData != null && mDraggingPos>=0 && mDraggingPos<= mData.size();
    }

    /**
     * True while a new-preset placeholder index is set and lies within 0..mData.size().
     */
    private boolean getIsAddingPos() {
        return mData != null && mSuggestedPosIndex >= 0 && mSuggestedPosIndex <= mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row is a fresh CruiseItemView, and the view type argument is ignored.
        CruiseItemView cruiseItemView = new CruiseItemView(mContext);
        return new ViewHolder(cruiseItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (null == viewHolder) {
            return;
        }
        // Listeners are attached again on every bind, so a recycled holder always reports its
        // current position.
        itemOnDragListener(viewHolder);
        viewHolder.itemView.setVisibility(View.VISIBLE);
        // The placeholder row of a drag or an add keeps its space but hides its name and marker,
        // which leaves a visible gap at the drop or insert index.
        if (i == mToPosIndex || i == mSuggestedPosIndex) {
            viewHolder.positionImg.setVisibility(View.INVISIBLE);
            viewHolder.positionName.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.positionName.setVisibility(View.VISIBLE);
            viewHolder.positionName.setText(mData.get(i).presetName);

            viewHolder.positionImg.setVisibility(View.VISIBLE);
            viewHolder.positionImg.setImageResource(mItemImgRes);
        }
    }

    /**
     * Wires two paths for each row: raw touches go to the shared gesture detector to catch taps,
     * and the item view's own drag callback starts a reorder.
     */
    private void itemOnDragListener(final ViewHolder viewHolder) {
        viewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The position is refreshed on each touch event, so the tap callback reports the
                // row that was touched most recently.
                mOnGestureListener.setOperationView(viewHolder.getAdapterPosition(), v);
                android.util.Log.d(getClass().getName(), "fortest (onTouch) --- ");
                mGestureDetector.onTouchEvent(event);
                // Returning true consumes the whole gesture for this row, so the detector sees
                // down, move and up together.
                return true;
            }
        });

        ((CruiseItemView) viewHolder.itemView).setOnDraggingListener(new CruiseItemView.OnDraggingListener() {
            @Override
            public void onStartDragging(View view, MotionEvent ev) {
                // Nothing happens without an item listener, so no drag state is set up unless a
                // listener is attached.
                if (null != mOnItemEventListener) {
                    // 为了保留每个 item 的 preset，以便处理拖动取消时恢复 preset 名称
                    mDataBeforeEdit.clear();
                    for (CruiseItemData itemData:mData) {
                        mDataBeforeEdit.add(new CruiseItemData(itemData.presetId, itemData.presetName, itemData.speed, itemData.time));
                    }

                    // The layout position is taken before the item is removed, so it matches the
                    // snapshot in mDataBeforeEdit.
                    mDraggingPos = viewHolder.getLayoutPosition();
                    CruiseItemData cruiseItemData = null;
                    if (mDraggingPos >=0 && mDraggingPos < mDataBeforeEdit.size()) {
                        cruiseItemData = mDataBeforeEdit.get(mDraggingPos);
                    }
                    android.util.Log.d(getClass().getName(), "fortest (onStartDragging) --- mDraggingPos = " + mDraggingPos);
                    mOnItemEventListener.onStartDragging(view, view.getX()+ev.getX(), view.getY()+ev.getY(), cruiseItemData);
                    // The dragged item is taken out of the live list, so the placeholder inserted
                    // next is the only copy of it that mData holds while dragging.
                    if (mDraggingPos >= 0 && mDraggingPos < mData.size()) {
                        mData.remove(mDraggingPos);
                        notifyDataSetChanged();
                    }
                    // 显示要拖动到的位置 ui
                    showDragToNewPos(view.getX()+ev.getX(), false, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Caches the name text and marker image of one CruiseItemView so binding does not look them up
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView positionName;
        ImageView positionImg;
        public ViewHolder(View itemView) {
            super(itemView);
            positionName = (TextView) itemView.findViewById(R.id.position_txt);
            positionImg = (ImageView) itemView.findViewById(R.id.position_img);
        }
    }

    /**
     * Stores the index and redraws all rows.
     */
    public void setSelectedPosition(int position){
        mSelectedIndex = position;
        notifyDataSetChanged();
    }

    public void setItemImgRes(int imgRes) {
        mItemImgRes = imgRes;
    }

    public boolean getIsHasSelectedPosition(){
        return mSelectedIndex >= 0;
    }

    /**
     * Cancels the drop slot: the placeholder is removed and auto-scrolling stops, and the dragged
     * item is not put back into mData here.
     */
    public void hideDragNewPos() {
        if (mToPosIndex >= 0 && mToPosIndex < mData.size()) {
            mData.remove(mToPosIndex);
            notifyItemRemoved(mToPosIndex);
            mToPosIndex = -1;
        }
        ensureStopAutoScrollingRunnable();
    }

    /**
     * 作为 base on, 让 cruiseList 为 datasetchanged, 保存的 presetName 显示到要拖动的位置
     */
    public void showDragToNewPos(float x, boolean isShowAnimation, boolean isDetectAutoScroll) {
        // The x is saved so the auto-scroll thread can recompute the slot as the content moves
        // under a finger that stays still.
        mDragX = x;
        // Converts the touch x into a content offset. For example, scrolled 100 px with a 20 px
        // margin, a touch at 250 gives 330.
        float x_scroll = getScrollX() + x - mCruiseLeftRightMargin;
        android.util.Log.d(getClass().toString(), "showDragToNewPos: x = " + x + " getScrollX = "     +getScrollX()+ " mCruiseLeftRightMargin = " + mCruiseLeftRightMargin);

        // The current placeholder is left out of the count, so the target index ranges over the
        // real items plus one slot at the end.
        int addedIndex = 0;
        int realChildCount = mData.size();
        if (mToPosIndex >= 0 && mToPosIndex < mData.size() && realChildCount>0) {
            realChildCount -= 1;
        }
        if (realChildCount > 0) {
            // Every item is taken to share the width of the first child. With 330 and 100 px
            // items, 3.3 truncates to index 3 if there are at least four real items; otherwise the
            // slot goes to the end.
            int measuredWidth = mRecyclerView.getChildAt(0).getMeasuredWidth();
            if (x_scroll / measuredWidth < realChildCount) {
                addedIndex = (int) (x_scroll / measuredWidth);
                android.util.Log.d(getClass().getName(), "fortest (showDragToNewPos) ---addedIndex = (int) (x / measuredWidth) addedIndex = " + addedIndex);
            } else {
                addedIndex = realChildCount;
                android.util.Log.d(getClass().getName(), "fortest (showDragToNewPos) --- addedIndex = realChildCount");
            }
        }
        android.util.Log.d(getClass().getName(), "fortest (showExchangePos) --- " + "from = " + mToPosIndex
                + "to = " + addedIndex + "mData.size() =" + mData.size() + ";  mDraggingPos = " + mDraggingPos);

        // When the index is unchanged nothing is touched, which avoids redrawing on every small
        // move inside one item.
        if (mToPosIndex != addedIndex) {
            if (mToPosIndex >= 0 && mToPosIndex < mData.size()) {
                mData.remove(mToPosIndex);
            }

            // 有可能 mDraggingPos == -1
            if (mDraggingPos >= 0 && mDraggingPos < mDataBeforeEdit.size()) {
                // A fresh copy of the snapshot item is inserted, so later edits to the placeholder
                // never reach mDataBeforeEdit.
                CruiseItemData draggingItemData = mDataBeforeEdit.get(mDraggingPos);
                mData.add(addedIndex, new CruiseItemData(draggingItemData.presetId, draggingItemData.presetName, draggingItemData.speed, draggingItemData.time));

                android.util.Log.d(getClass().getName(), "fortest (showDragToNewPos) --- mToPosIndex = addedIndex");
                int fromPos = mToPosIndex;
                mToPosIndex = addedIndex;

                // Index 0 has no fine-grained animation here, so a move to or from index 0 redraws
                // everything; otherwise a move animates from the old slot and a first placement
                // animates an insert.
                if (mData.size()>1 && isShowAnimation) {
                    if (fromPos >= 0 && fromPos < mData.size()) {
                        if (addedIndex == 0 && fromPos != 0) {
                            android.util.Log.d(getClass().getName(), "fortest here(showDragToNewPos) --- " + "from" + fromPos + ";  to " + addedIndex);
                        }
                        if (addedIndex == 0 || fromPos == 0) {
                            notifyDataSetChanged();
                        } else {
                            notifyItemMoved(fromPos, addedIndex);
                        }
                    } else {
                        if (addedIndex == 0) {
                            notifyItemRangeChanged(0, mData.size());
                        } else {
                            notifyItemInserted(addedIndex);
                        }
                    }
                } else {
                    notifyDataSetChanged();
                }
            }
        }

        // 检测自动滚动
        if (isDetectAutoScroll && mRecyclerView.getChildCount() > 0 && mRecyclerView.getChildAt(0) != null && null != mCruiseListManager) {
            // Scrolling starts when the finger is within two thirds of an item width of either
            // edge. For a 90 px item that is 60 px, because the integer product is divided by
            // three.
            int itemWidth = mRecyclerView.getChildAt(0).getMeasuredWidth();
            // A scroll toward an edge is not started once that edge is fully shown; any other x
            // stops scrolling.
            if (mRecyclerView.getMeasuredWidth() - x < itemWidth * 2 / 3 && !isScrollToBottom()) {
                if (!mIsAutoScrolling) {
                    startAutoScrolling(true);
                }
            } else if (x < itemWidth * 2 / 3 && !isScrollToFirst()) {
                if (!mIsAutoScrolling) {
                    startAutoScrolling(false);
                }
            } else {
                ensureStopAutoScrollingRunnable();
            }
        }
    }

    /**
     * Any running scroller is stopped first, so at most one runnable is active; its thread is then
     * started and the flag set.
     */
    private void startAutoScrolling(boolean isScrollToRight) {
        ensureStopAutoScrollingRunnable();
        mScrollingRunnable = new ScrollingRunnable(isScrollToRight);
        mAutoScrollThread = new Thread(mScrollingRunnable);
        mAutoScrollThread.start();
        mIsAutoScrolling = true;
    }

    /**
     * Sets the stop flag of the current runnable, which its loop checks on the next pass, and
     * clears mIsAutoScrolling so a new scroll may start.
     */
    public void ensureStopAutoScrollingRunnable() {
        if (null != mScrollingRunnable) {
            mScrollingRunnable.stop();
        }
        mIsAutoScrolling = false;
    }

    /**
     * Runs off the main thread. It scrolls 30 dp every 50 ms and posts the placeholder update to
     * the recycler view's handler.
     */
    private class ScrollingRunnable implements Runnable {
        volatile boolean isStop;
        boolean isScrollToRight;
        public ScrollingRunnable(boolean isScrollToRight) {
            this.isScrollToRight = isScrollToRight;
        }
        @Override
        public void run() {
            // The loop ends on the stop flag or when the list reaches the edge it is scrolling
            // toward.
            while (true) {
                if (isStop) {
                    break;
                }
                if (isScrollToRight && isScrollToBottom()) {
                    stop();
                    break;
                } else if (!isScrollToRight && isScrollToFirst()) {
                    stop();
                    break;
                }
                // When neither a drag nor an add is active, the loop goes on without sleeping or
                // scrolling.
                if (getIsSwitching() || getIsAddingPos()) {
                    boolean isInDragging = getIsSwitching();
                    if (mRecyclerView.getChildCount() > 0 && mRecyclerView.getChildAt(0) != null && null != mCruiseListManager) {
                        if (isInDragging) {
                            // While dragging, the layout manager's horizontal scrolling is
                            // switched on just for this call and switched back off afterwards.
                            mCruiseListManager.setCanScrollHorizontally(true);
                        }
                        // The sign sets the direction: a positive distance scrolls toward later
                        // items.
                        int distance = isScrollToRight ? Utility.dip2px(30) : -Utility.dip2px(30);
                        mRecyclerView.smoothScrollBy(distance, 0);
                        if (getIsSwitching() || getIsAddingPos()) {
                            if (isInDragging) {
                                mCruiseListManager.setCanScrollHorizontally(false);
                            }

                            // After each step the slot is recomputed from the stored x with
                            // auto-scroll detection turned off, so the update does not start
                            // another scroller.
                            if (getIsSwitching()) {
                                mRecyclerView.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDragToNewPos(mDragX, false, false);
                                    }
                                });
                            } else {
                                // The add path needs the current placeholder to read its id and
                                // name back, so it stops when no valid placeholder exists.
                                if (mSuggestedPosIndex < 0 || mSuggestedPosIndex >= mData.size()) {
                                    return;
                                }
                                mRecyclerView.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again on the main thread, because the index can
                                        // change between posting and running.
                                        if (mSuggestedPosIndex < 0 || mSuggestedPosIndex >= mData.size()) {
                                            return;
                                        }
                                        final CruiseItemData cruiseItemData = mData.get(mSuggestedPosIndex);
                                        if (null == cruiseItemData) {
                                            android.util.Log.e(getClass().getName(), "(run) --- cruiseItemData is null");
                                        } else {
                                            showSuggestedAddPos(mDragX, cruiseItemData.presetId, cruiseItemData.presetName, false, false);
                                        }
                                    }
                                });
                            }
                        } else {
                            continue;
                        }
                    }
                } else {
                    continue;
                }
                // The 50 ms pause sets the scroll rate; an interrupt is only logged and the loop
                // continues.
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        public void stop() {
            isStop = true;
        }
    }

    public void setLeftAndRightMargin(int cruiseLeftRightMargin) {
        mCruiseLeftRightMargin = cruiseLeftRightMargin;
    }

    /**
     * True only when item 0 is fully visible and the list is idle; if no layout manager is set, or
     * the query throws, it reports false.
     */
    private boolean isScrollToFirst() {
        boolean result = false;
        if (null != mCruiseListManager) {
            try {
                int lastVisibleItemPosition = mCruiseListManager.findFirstCompletelyVisibleItemPosition();
                int state = mRecyclerView.getScrollState();
                if (lastVisibleItemPosition == 0 && state == RecyclerView.SCROLL_STATE_IDLE) {
                    result = true;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
    
    /**
     * True when the last item is fully visible, at least one child is laid out and the list is
     * idle; failures report false.
     */
    private boolean isScrollToBottom(){
        boolean result = false;
        if (null == mCruiseListManager) {
            android.util.Log.e(getClass().getName(), "(isScrollToBottom) --- is null");
        } else {
            try {
                int lastVisibleItemPosition = mCruiseListManager.findLastCompletelyVisibleItemPosition();
                int visibleItemCount = mCruiseListManager.getChildCount();
                int totalItemCount = mCruiseListManager.getItemCount();
                int state = mRecyclerView.getScrollState();
                // Requiring the idle state means the edge does not count as reached while a smooth
                // scroll is still moving.
                if ((visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1)
                        && state == RecyclerView.SCROLL_STATE_IDLE) {
                    result = true;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 获取水平滚动的距离
     */
    private int getScrollX() {
        // Estimates the offset from the first visible position and its left edge, assuming equal
        // widths. For example, position 2 with 100 px items and left at -30 gives 230.
        int scrollX = 0;
        RecyclerView.LayoutManager recyclerLayoutManager = mRecyclerView.getLayoutManager();
        if (mRecyclerView.getChildCount() > 0 && recyclerLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int position = linearLayoutManager.findFirstVisibleItemPosition();
            if (position >= 0) {
                View firstVisibleChildView = linearLayoutManager.findViewByPosition(position);
                if (null != firstVisibleChildView) {
                    int itemWith = firstVisibleChildView.getWidth();
                    scrollX = ((position) * itemWith) - firstVisibleChildView.getLeft();
                    android.util.Log.d(getClass().getName(), "fortest (showDragToNewPos) --- " + "scrollX = " + scrollX  +
                            "firstVisibleChildView.getLeft() = " + firstVisibleChildView.getLeft() + "firstVisibleChildView.getright() " + firstVisibleChildView.getRight());
                }
            }
        }
        return scrollX;
    }

    /**
     * Confirms the drop: the item stays where the placeholder was, and clearing the index makes
     * that row draw its name and marker again.
     */
    public void handleDragResult() {
        if (mToPosIndex >= 0 && mToPosIndex < mData.size()) {
            mToPosIndex = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * 作为 base on, 让 cruiseList 为 datasetchanged, 保存的 presetName 显示到要加号位置
     */
    public void showSuggestedAddPos(float x, int presetId, String newCruiseName, boolean isNeedAutoScrolling, boolean isShowAnimation) {
        // Mirrors showDragToNewPos, but the placeholder is built from the given preset id and name
        // instead of a dragged item.
        mDragX = x;
        float x_scroll = getScrollX() + x - mCruiseLeftRightMargin;

        int addedIndex = 0;
        int realChildCount = mData.size();
        // As in the drag case, the existing placeholder is left out of the count before the x is
        // mapped to an index.
        if (mSuggestedPosIndex >= 0 && mSuggestedPosIndex < mData.size() && realChildCount>0) {
            realChildCount -= 1;
        }
        if (realChildCount > 0) {
            int measuredWidth = mRecyclerView.getChildAt(0).getMeasuredWidth();
            if (x_scroll / measuredWidth < realChildCount) {
                addedIndex = (int) (x_scroll / measuredWidth);
            } else {
                addedIndex = realChildCount;
            }
        }
        android.util.Log.d(getClass().getName(), "fortest (showSuggestedAddPos) --- "
                + "mSuggestedPosIndex = " + mSuggestedPosIndex
                + ";  addedIndex = " + addedIndex);

        // The placeholder is moved only when the computed index changes, which keeps the speed and
        // time values it was given unchanged.
        if (mSuggestedPosIndex != addedIndex) {
            if (mSuggestedPosIndex >= 0 && mSuggestedPosIndex < mData.size()) {
                mData.remove(mSuggestedPosIndex);
            }

            // A new placeholder carries the fixed speed 6 and time 1 given here; handleAddResult
            // keeps it in the list as it is.
            mData.add(addedIndex, new CruiseItemData(presetId, newCruiseName, 6, 1));
            int fromPos = mSuggestedPosIndex;
            mSuggestedPosIndex = addedIndex;

            if (mData.size()>1 && isShowAnimation) {
                if (fromPos >= 0 && fromPos < mData.size()) {
                    if (addedIndex == 0 || fromPos == 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemMoved(fromPos, addedIndex);
                    }
                } else {
                    if (addedIndex == 0) {
                        notifyItemRangeChanged(0, mData.size());
                    } else {
                        notifyItemInserted(addedIndex);
                    }
                }
            } else {
                notifyDataSetChanged();
            }
        }

        // 检测自动滚动
        if (isNeedAutoScrolling
                && mRecyclerView.getChildCount() > 0
                && mRecyclerView.getChildAt(0) != null
                && null != mCruiseListManager) {
            int itemWidth = mRecyclerView.getChildAt(0).getMeasuredWidth();
            // The right edge uses two thirds of an item width, while the left edge just below uses
            // three quarters.
            if (mRecyclerView.getMeasuredWidth() - x < itemWidth * 2/3 && !isScrollToBottom()) {
                if (!mIsAutoScrolling) {
                    startAutoScrolling(true);
                }
            } else if (x < itemWidth * 3/4 && !isScrollToFirst()) {
                if (!mIsAutoScrolling) {
                    startAutoScrolling(false);
                }
            } else {
                ensureStopAutoScrollingRunnable();
            }
        }
    }

    /**
     * Cancels the add preview by removing the placeholder and stopping any auto-scroll.
     */
    public void hideSuggestedAddPos() {
        if (mSuggestedPosIndex >= 0 && mSuggestedPosIndex < mData.size()) {
            mData.remove(mSuggestedPosIndex);
            notifyItemRemoved(mSuggestedPosIndex);
            mSuggestedPosIndex = -1;
        }
        ensureStopAutoScrollingRunnable();
    }

    /**
     * Confirms the add: the placeholder becomes a normal item, and all rows redraw so its name and
     * marker show.
     */
    public void handleAddResult() {
        if (mSuggestedPosIndex >= 0 && mSuggestedPosIndex < mData.size()) {
            mSuggestedPosIndex = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list itself, so during an operation callers also see the placeholder entry.
     */
    public List<CruiseItemData> getData() { return mData; }

    /**
     * Replaces the list reference and both indexes without notifying observers, so the view
     * refreshes only when a later notify call runs.
     */
    public void setModel(List<CruiseItemData> positionNameList, int suggestedIndex, int selectedIndex) {
        mSelectedIndex = selectedIndex;
        mSuggestedPosIndex = suggestedIndex;
        mData = positionNameList;
    }

    public void setOnItemEventListener(OnItemEventListener onItemEventListener) {
        mOnItemEventListener = onItemEventListener;
    }

    /**
     * Callbacks raised by the adapter: taps, drag start with the snapshot item, moves and release
     * with the final slot index.
     */
    public interface OnItemEventListener {
        void onClick(View view, int pos);
        void onStartDragging(View view, float x, float y, CruiseItemData cruiseItemData);
        void onMoving(float rawX, float rawY);
        void onRelease(float rawX, float rawY, int toPosIndex);
        void onOutOfView(View view, int pos, MotionEvent event);
        void onActionDown(View view, int pos, MotionEvent event);
    }

    /**
     * Only single taps are acted on; every other gesture callback does nothing and returns false.
     */
    private class MyOnGestureListener implements GestureDetector.OnGestureListener {
        private int index;
        private View operatingView;
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        /**
         * Reports the view and adapter position last stored by setOperationView.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            android.util.Log.d(getClass().getName(), "fortest (onSingleTapUp) --- " );

            if (null != mOnItemEventListener) {
                mOnItemEventListener.onClick(operatingView, index);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }

        /**
         * Called on every touch event before the detector runs, so a tap reports the touched row.
         */
        public void setOperationView(int index, View operatingView) {
            this.index = index;
            this.operatingView = operatingView;
        }
    }

    /**
     * Adds the margin only before the first item and after the last, so the items themselves sit
     * edge to edge.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int leftRightMargin = 0;
        public SpaceItemDecoration(int margin) {
            leftRightMargin = margin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The position comes from the adapter, so first and last are judged by data order
            // rather than by which views are on screen.
            int childPosition = parent.getChildAdapterPosition(view);

            int childCount = parent.getAdapter().getItemCount();
            // With an empty adapter no margins are set.
            if (childCount != 0) {
                if (childPosition == 0) {
                    outRect.left = leftRightMargin;
                }

                if (childPosition == childCount - 1) {
                    outRect.right = leftRightMargin;
                }
            }
        }
    }
}
