/*
 * Lists devices by title in one of two modes chosen at construction. For bound devices, tapping a
 * row passes the device uid and title to the delegate, which must be assigned before any tap. For
 * historical devices, the right image acts as a delete button. Pressing it swaps in a spinning
 * waiting icon and sends a delete request from a new thread. On success, the handler removes the
 * device from the shared list and refreshes the rows, hiding the history layout once the list is
 * empty. On rejection, the button is restored. Deletion reads the fragment and history layout,
 * which only the six-argument constructor sets.
 */
package com.android.bc.account.BasicPlan;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.DeleteDeviceRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.bean.UserDeviceListItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Use RecyclerView to display user's limited cameras(devices).
 */

public class LimitedCameraRecyclerViewAdapter extends RecyclerView.Adapter<LimitedCameraRecyclerViewAdapter.ViewHolder> {
    /**
     * The list passed to a constructor replaces this default by reference, so removals here change
     * the caller's list too.
     */
    private List<UserDeviceListItemInfo> userDeviceList = new ArrayList<>();
    private LinearLayout HistroyLinearLayout;
    private Context context;
    /**
     * True selects the delete-button mode and false selects the tap-to-open mode in
     * onBindViewHolder.
     */
    private boolean IsHistoricalDevices;
    /**
     * Used to run list changes and adapter notifications on the handler's thread rather than the
     * request thread.
     */
    private Handler handler;
    private Fragment fragment;

    //This interface is for clicking the itemview of recycler view,
    //we need to call a function from Fragment.
    interface GoToDeviceDetailFragmentDelegate { //该接口用来在点击recyclerview的条目时跳转到设备详情界面
        public void GoToDeviceDetailFragment(String DeviceUID, String DeviceName);
    }
    public GoToDeviceDetailFragmentDelegate delegate; //由外部赋值，用于处理条目点击

    /**
     * Leaves an empty list and the tap-to-open mode.
     */
    public LimitedCameraRecyclerViewAdapter(){}

    public LimitedCameraRecyclerViewAdapter(List<UserDeviceListItemInfo> DeviceList, boolean IsHistoricalDevices, Context context, Handler handler) {
        this.handler = handler;
        this.IsHistoricalDevices = IsHistoricalDevices;
        this.context = context;
        userDeviceList = DeviceList;
        HistroyLinearLayout = null;
    }

    /**
     * Needed for the historical mode, because the delete callbacks use the fragment and the
     * history layout.
     */
    public LimitedCameraRecyclerViewAdapter(List<UserDeviceListItemInfo> DeviceList, boolean IsHistoricalDevices, Context context, Handler handler, LinearLayout HistroyLinearLayout, Fragment fragment) {
        this.handler = handler;
        this.IsHistoricalDevices = IsHistoricalDevices;
        this.context = context;
        userDeviceList = DeviceList;
        this.HistroyLinearLayout = HistroyLinearLayout;
        this.fragment = fragment;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView LimitedCameraName;
        ImageView RightImageView;
        LinearLayout RecyclerViewItems;
        ImageView rightWarnImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            LimitedCameraName = (TextView) itemView.findViewById(R.id.LimitedCameraName);
            RightImageView = (ImageView) itemView.findViewById(R.id.Right_ImageView);
            RecyclerViewItems = (LinearLayout) itemView.findViewById(R.id.RecyclerViewItems);
            rightWarnImageView = (ImageView) itemView.findViewById((R.id.Right_WarnImageView));
        }

        /**
         * GONE, unlike INVISIBLE, also frees the icon's space in the row.
         */
        private void setWarnImageViewVisiable(boolean b) {
            if (b) {
                rightWarnImageView.setVisibility(View.VISIBLE);
            } else {
                rightWarnImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public LimitedCameraRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.basic_plan_card_recyclerview_items,parent,false);
        LimitedCameraRecyclerViewAdapter.ViewHolder holder = new LimitedCameraRecyclerViewAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(LimitedCameraRecyclerViewAdapter.ViewHolder holder, final int position) {
        if(IsHistoricalDevices == false) { //在非“已删除设备”界面中，点击条目时将设备的uid和title传给delegate
            holder.RightImageView.setImageResource(R.drawable.cloud_adddevice_deviceedit);
            // Held final so the click listener opens the device that was bound at this position.
            final UserDeviceListItemInfo bindedDevice = userDeviceList.get(position);
            holder.LimitedCameraName.setText(bindedDevice.title);

            //设置单个条目的点击事件
            holder.RecyclerViewItems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    delegate.GoToDeviceDetailFragment(bindedDevice.uid, bindedDevice.title); //跳转到具体设备的设置界面
                }
            });
        }else { //在"已删除设备"界面中，右侧按钮用于删除设备
            holder.LimitedCameraName.setText(userDeviceList.get(position).title);
            holder.RightImageView.setImageResource(R.drawable.cloud_adddevice_deletebutton);
            // Only the right image gets a listener here, so tapping the rest of the row does
            // nothing in this mode.
            holder.RightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blocks repeated taps from sending duplicate delete requests; onReject makes
                    // the button clickable again.
                    view.setClickable(false);
                    deleteDevice(context, position, view);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return userDeviceList == null ? 0 : userDeviceList.size(); //如果userDeviceList为null，则直接返回0，如果为对象则返回size
    }

    /**
     * view must be the ImageView that was tapped, since it is cast and animated as the waiting
     * button.
     */
    public void deleteDevice(Context context, final int position, View view) {
        //ImageView是个按钮的显示在点击后要转变成waiting button,
        final ImageView imageView = (ImageView)view;
        //把退出设备按钮，变为waiting button
        imageView.setImageResource(R.drawable.cloud_adddevice_delete_waitng_button);
        Animation circle_anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.picture_rotating);  //加载动画资源文件
        LinearInterpolator interpolator = new LinearInterpolator();  //设置匀速旋转
        circle_anim.setInterpolator(interpolator);
        if (circle_anim != null) {
            imageView.startAnimation(circle_anim);  //开始动画
        }

        // The request is built and sent off the UI thread. The device is read from the list at
        // position before the thread starts.
        final UserDeviceListItemInfo device = userDeviceList.get(position);
        // The thread only builds and starts the request; its results arrive through the delegate
        // callbacks below.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final DeleteDeviceRequest DeleteRequest = new DeleteDeviceRequest(new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String s) {
                        // Skips all UI work once the fragment is detached, so the spinner is left
                        // as it is.
                        if(!fragment.isDetached()) {
                            handler.post(new Runnable() { //通过handler更新recyclerview界面
                                @Override
                                public void run() {
                                    //如果删除成功，则更新recyclerview界面，需要删除特定位置的条目，然后把userDeviceList中的数据也删除。然后更新recyclerview界面。
                                    imageView.clearAnimation();
                                    // The device is looked up again because earlier removals shift
                                    // items. For example, if row 0 was deleted first, a device
                                    // bound at position 2 is now at index 1.
                                    int index = userDeviceList.indexOf(device);
                                    // If the device is no longer in the list, nothing is removed;
                                    // the animation has already been cleared.
                                    if (index < 0) return;
                                    userDeviceList.remove(index); //按被删除设备在列表中的当前位置删除
                                    // Removing the last device leaves size 0, so the whole history
                                    // layout is hidden instead of notifying the adapter.
                                    if(userDeviceList.size()>0){
                                        notifyItemRemoved(index);
                                        // The full rebind refreshes the positions that the click
                                        // listeners captured in onBindViewHolder.
                                        notifyDataSetChanged();
                                    }else{
                                        HistroyLinearLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onReject(int i, String s) {
                        // Restores the delete button to its state before the tap so the user can
                        // try again.
                        if(!fragment.isDetached()) {
                            imageView.setClickable(true);
                            imageView.clearAnimation();
                            imageView.setImageResource(R.drawable.cloud_adddevice_deletebutton);
                        }
                    }
                }, device.uid);
                DeleteRequest.sendRequestAsync();
            }
        });
        thread.start();
    }
}
