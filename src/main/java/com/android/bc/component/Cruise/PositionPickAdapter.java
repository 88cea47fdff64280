/*
 * A RecyclerView adapter that shows a list of preset items, each as a PositionItemView with a name
 * and a mark image. The mark image is highlighted for the item at mSelectedIndex and hidden for
 * items listed in mLoadingPositions. Each item's touch events are passed to OnItemEventListener as
 * down, move and release calls, plus a drag-start call from the item view itself. Taps go to
 * OnItemClickListener. Of the setters, only setSelectedPosition refreshes the list; setModel,
 * setmPositionNameList and setItemImgRes take effect when rows are next bound.
 */
package com.android.bc.component.Cruise;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

import java.util.ArrayList;
import java.util.List;

public class PositionPickAdapter extends RecyclerView.Adapter<PositionPickAdapter.ViewHolder> {
    /**
     * 正在加载中的item（转菊花的）
     */
    private List<Integer> mLoadingPositions = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inf;
    /**
     * getData and getmPositionNameList return this same reference, so changes made through them
     * alter what is shown the next time rows are bound.
     */
    public List<PresetItemData> mPositionNameList = new ArrayList<>();

    private OnItemEventListener mOnItemEventListener;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Applied only to items that are not loading, and only at bind time, because setItemImgRes
     * does not notify the adapter.
     */
    private int mItemImgRes = R.drawable.cruise_mark;


    /**
     * -1 means nothing is selected; it is compared with the adapter position in onBindViewHolder.
     */
    private int mSelectedIndex = -1;


    public PositionPickAdapter(Context context) {
        mContext = context;
        inf = LayoutInflater.from(mContext);

    }

    /**
     * 创建ViewHolder
     */
    @Override
    public PositionPickAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item view is built in code, without a parent; ViewHolder then looks up position_txt
        // and position_img inside it.
        PositionItemView view = new PositionItemView(mContext);

        PositionPickAdapter.ViewHolder viewHolder = new PositionPickAdapter.ViewHolder(view);
        return viewHolder;
    }

    /**
     * 设置值
     */
    @Override
    public void onBindViewHolder(final PositionPickAdapter.ViewHolder holder, int postion) {
        if (holder != null) {
            // The click listener is attached only if one is registered at bind time, so a listener
            // set later reaches only rows bound after that.
            if (mOnItemClickListener != null) {
                itemOnClick(holder);
            }
            itemOnDragListener(holder);
            holder.positionName.setText(mPositionNameList.get(postion).presetName);

            //关键代码
            if (mLoadingPositions != null && mLoadingPositions.size() > 0 && mLoadingPositions.contains(postion)) {
                holder.positionImg.setVisibility(View.GONE);
            } else {
                holder.positionImg.setVisibility(View.VISIBLE);
                holder.positionImg.setImageResource(mItemImgRes);
                holder.positionImg.setSelected(postion == mSelectedIndex);
            }
        }
    }

    private void itemOnDragListener(final ViewHolder viewHolder) {
        viewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent motionEvent) {
                // The position is read when the event arrives, not captured at bind time, so it
                // follows any moves since binding.
                final int position = viewHolder.getLayoutPosition();
                Log.d(getClass().getName(), "fortest (onTouch) ---motionEvent.getAction() =  " + motionEvent.getAction());

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mOnItemEventListener != null) {
                            mOnItemEventListener.onActionDown(v, position, motionEvent);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // cancel is handled the same way as release
                    case MotionEvent.ACTION_UP:
                        if (mOnItemEventListener != null) {
                            mOnItemEventListener.onRelease(v, position, motionEvent);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mOnItemEventListener != null) {
                            mOnItemEventListener.onMoving(v, position, motionEvent);
                        }
                        break;
                }
                // Returning true on ACTION_DOWN, or letting a clickable view handle the event itself,
                // is what makes the later MOVE, UP and CANCEL events of the same gesture reach this listener.
                return !v.isClickable();
            }
        });

        ((PositionItemView) viewHolder.itemView).setOnDraggingListener(new PositionItemView.OnDraggingListener() {
            @Override
            public void onStartDragging(View v, MotionEvent event) {
                if (mOnItemEventListener != null) {
                    int position = viewHolder.getLayoutPosition();
                    mOnItemEventListener.onStartDragging(v, position, event);
                }
            }
        });
    }

    /**
     * 返回view item的个数
     */
    @Override
    public int getItemCount() {
        return mPositionNameList.size();
    }

    /**
     * 设置选中的位置并刷新
     *
     * @param position
     */
    public void setSelectedPosition(int position) {
        this.mSelectedIndex = position;
        notifyDataSetChanged();
    }

    public void setItemImgRes(int itemImgRes) {
        this.mItemImgRes = itemImgRes;
    }

    public boolean getIsHasSelectedPosition() {
        // Any index of 0 or more counts as a selection; the initial -1 does not.
        return mSelectedIndex >= 0 ? true : false;
    }


    public List<PresetItemData> getData() {
        return mPositionNameList;
    }

    public List<PresetItemData> getmPositionNameList() {
        return mPositionNameList;
    }

    public void setmPositionNameList(List<PresetItemData> mPositionNameList) {
        this.mPositionNameList = mPositionNameList;
    }


    /**
     * 按钮触发事件
     *
     * @param holder
     */
    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                // This is registered only when mOnItemClickListener was non-null at bind time.
                mOnItemClickListener.onItemClickListener(holder.itemView, position);
            }
        });
    }

    /**
     * viewholder继承RecyclerView.ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView positionName;
        ImageView positionImg;

        public ViewHolder(View itemView) {
            //把mItemView作为参数传递给ViewHolder构造器
            super(itemView);
            positionName = (TextView) itemView.findViewById(R.id.position_txt);
            positionImg = (ImageView) itemView.findViewById(R.id.position_img);
        }

    }

    /**
     * item内部用于点击监听的接口
     */
    public interface OnItemClickListener {
        public void onItemClickListener(View itemView, int positon);
    }

    /**
     * item内部点击监听回调设置
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Sets all three fields together and does not notify the adapter; loadingPositions may be
     * null.
     */
    public void setModel(List<PresetItemData> positionNameList, int selectedIndex, List<Integer> loadingPositions) {

        this.mSelectedIndex = selectedIndex;
        this.mPositionNameList = positionNameList;
        this.mLoadingPositions = loadingPositions;
    }


    /**
     * onActionDown, onMoving and onRelease are fired from the item's touch listener (onRelease for
     * both UP and CANCEL); onStartDragging is fired by PositionItemView's dragging callback.
     */
    public interface OnItemEventListener {
        /**
         * 开始拖拽
         *
         * @param v        拖动的 view
         * @param position 位置
         * @param event    触点事件
         */
        void onStartDragging(View v, int position, MotionEvent event);

        void onMoving(View v, int position, MotionEvent event);

        /**
         * 触点释放松手 事件 UP || Cancel
         * @param position  位置
         */
        void onRelease(View v, int position, MotionEvent event);

        void onActionDown(View v, int position, MotionEvent event);
    }

    /**
     * item 拖拽排序 等事件回调设置
     *
     * @param onItemEventListener
     */
    public void setOnItemEventListener(OnItemEventListener onItemEventListener) {
        this.mOnItemEventListener = onItemEventListener;
    }

}
