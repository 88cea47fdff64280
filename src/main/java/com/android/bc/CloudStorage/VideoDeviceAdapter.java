/*
 * Binds a list of device entries to RecyclerView rows, showing each name with the chosen text
 * gravity, highlighting the selected index and marking plan devices with an icon. A row click
 * updates the selection, refreshes every row and then tells the listener whether the selection
 * moved. setModel replaces the list and the selection together.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class VideoDeviceAdapter extends RecyclerView.Adapter<VideoDeviceAdapter.ViewHolder>{
    private OnItemClickListener mOnItemClickListener;
    // 用来装设备
    private List<VideoSelectDrawer.DeviceInfo> mList = new ArrayList<>();
    private LayoutInflater inf; // RecyclerView的元素inflater布局
    /**
     * -1 means no selection; getIsHasSelectedPosition treats any value of 0 or more as selected.
     */
    private int mSelectedIndex = -1; // 当前选中的位置
    private Context mContext;

    /***
     * 文字显示顺序，右对齐、居中、左对齐
     */
    private int mGravity = Gravity.START;


    /**
     * Only the inflater is kept from the context.
     */
    public VideoDeviceAdapter(Context context) {
        inf = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = inf.inflate(R.layout.video_device_adapter_item, viewGroup, false);
        ViewHolder h = new ViewHolder(v);
        return h;
    }

    public void setGravity(int gravity){
        this.mGravity = gravity;
    }

    @Override
    public void onBindViewHolder(VideoDeviceAdapter.ViewHolder viewHolder, final int position) {
        // The icon shows for plan devices; for others it is GONE when text is centred, and
        // INVISIBLE otherwise, which keeps its space in the row.
        if (viewHolder != null) {
            // The click handler is attached only when a listener is set at bind time, so rows
            // bound before setOnItemClickListener stay unclickable until they are bound again.
            if (mOnItemClickListener != null) {
                itemOnClick(viewHolder);
            }
            viewHolder.itemName.setText(mList.get(position).name);
            // The selected row is blue; others are grey, lighter in night mode.
            if (this.mSelectedIndex == position) {
                viewHolder.itemName.setTextColor(Utility.getResColor(R.color.common_blue_text));
            }else {
                viewHolder.itemName.setTextColor(Utility.getIsNightMode() ? 0xff999999 : 0xff777777);
            }
            viewHolder.itemName.setGravity(this.mGravity);
            viewHolder.itemView.setBackgroundResource(R.drawable.video_drawer_item_selector);

            // 计划设备为显示带计划的img,否则隐藏
            viewHolder.planDeviceImg.setVisibility(mList.get(position).isPlanDevice? View.VISIBLE :
                                                                        (this.mGravity == Gravity.CENTER)?
                                                                        View.GONE
                                                                        : View.INVISIBLE );

        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    /**
     * Rebinds every row, so the old highlight clears and the new one appears.
     */
    public void setSelectedPosition(int position) {
        this.mSelectedIndex = position;
        this.notifyDataSetChanged();
    }
    /**
     * Not checked against the list size, so a stale index past the end still counts as a
     * selection.
     */
    public boolean getIsHasSelectedPosition() {
        return this.mSelectedIndex >= 0 ? true : false;
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;
        ImageView planDeviceImg;
        public ViewHolder(View itemView) {
            super(itemView);
            itemName = (TextView) itemView.findViewById(R.id.item_name);
            planDeviceImg = (ImageView) itemView.findViewById(R.id.plan_device_img);
        }
    }


    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isChanged must be read before setSelectedPosition overwrites the index: with 2
                // selected, tapping row 2 gives false and tapping row 3 gives true.
                final int position = holder.getLayoutPosition();
                final boolean isChanged = position != mSelectedIndex;
                setSelectedPosition(position);
                 // The listener runs after the selection and refresh, so it sees the new index in
                 // place.
                 mOnItemClickListener.onItemClickListener(holder.itemView, position, isChanged);
            }
        });
    }

    //Item Click Interface
    public interface OnItemClickListener {
        /**
         * isSelectedChanged is false when the tapped row was already selected.
         */
        void onItemClickListener(View view,int position, boolean isSelectedChanged);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    // 重置设备列表和选中位置并刷新
    public void setModel(List<VideoSelectDrawer.DeviceInfo> nameList, int selectedIndex) {
        // The caller's list is stored by reference, so later changes to it show up on the next
        // refresh.
        this.mSelectedIndex = selectedIndex;
        mList = nameList;
        notifyDataSetChanged();
    }
}
