/*
 * Base list adapter for remote configuration pages whose rows are either normal items or blank
 * spacer rows. The constructor reads the channel and device being edited from GlobalAppManager
 * once. getTmpDevice and getTempChannel read them again on each call. The row count comes only
 * from setItemCount, and getNormalItemPosition maps a list position to an index among normal rows
 * by skipping divider positions. A RemoteBaseDelegate, when set, is told when an item's text field
 * gains or loses focus.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

public class RemoteBaseAdapter extends BaseAdapter {
    private static final String TAG = "RemoteBaseAdapter";
    public static final int NORMAL_ITEM_TYPE = 1;  //正常item
    public static final int BLANK_ITEM_TYPE = 0; //空白item
    /**
     * Value returned by getCount; it stays 0 until setItemCount is called.
     */
    protected int mTotalItemCount; //总体数目
    protected int mBlankLayoutHeight; //空白item高度
    /**
     * Channel in edit at construction time. Neither it nor mDevice is refreshed afterwards.
     */
    protected Channel mSelChannel; //通道
    protected Context mContext ;
    protected LayoutInflater mLayoutInflater;
    protected Device mDevice; //设备
    protected int[] mDividerPositions; //分割线位置
    protected RemoteBaseDelegate mRemoteBaseDelegate;

    /**
     * ListView焦点回调
     * item内输入框获得焦点时调用requestFocusAfterDescendants，失去焦点时调用requestFocusBeforeDescendants。
     */
    public interface RemoteBaseDelegate{
        void requestFocusAfterDescendants();
        void requestFocusBeforeDescendants();
    }

    @Override
    public int getCount() {
        return mTotalItemCount;
    }

    public RemoteBaseAdapter(Context mContext) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        mSelChannel = GlobalAppManager.getInstance().getEditChannel();
        // The dimension comes back as a float in pixels, and the cast drops any fraction.
        mBlankLayoutHeight = (int) mContext.getResources().getDimension(R.dimen.remote_config_item_small_margin_top);
        //空白item高度为小边距高度
        if (null == mSelChannel) {
            Log.e(TAG, "(OSDAdapter) --- mSelChannel is null");
        } else {
            // The device is read only when a channel exists, so mDevice stays null whenever
            // mSelChannel is null.
            mDevice = GlobalAppManager.getInstance().getEditDevice();
            if (null == mDevice) {
                Log.e(TAG, "(RemoteBaseAdapter) --- mDevice is null");
            }
        }
    }

    public void setItemCount(int count) {
        this.mTotalItemCount = count;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    @Override
    public boolean isEnabled(int position) {
        //非空白项均可点击
        return getItemViewType(position) != BLANK_ITEM_TYPE;
    }


    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }




    /**
     * 隐藏item的第一个子控件
     *
     * @param item
     */
    public void hideNormalItem(RemoteItemLayout item) {
        if (null == item) {
            Log.e(TAG, "(hideItem) --- is null");
        } else {
            // Only the first child is hidden. The item itself keeps its own visibility, so any
            // other children stay shown.
            item.getChildAt(0).setVisibility(View.GONE);
        }
    }


    public void setNormalItemVisible(RemoteItemLayout item){
        if (null == item) {
            Log.e(TAG, "(hideItem) --- is null");
        } else {
            // The first child is restored when it is not VISIBLE, such as after hideNormalItem.
            if (item.getChildAt(0).getVisibility() != View.VISIBLE) {
                item.getChildAt(0).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * item是否能接受listView焦点
     */
    public Boolean requestEditTextFocusInListView(final RemoteItemLayout currentRemoteItemLayout) {
        // Returns true only when both the item and the delegate are present and the listener was
        // installed. Otherwise it returns false and leaves the text field untouched.
        Boolean isFocus = false;
        if (currentRemoteItemLayout != null && mRemoteBaseDelegate != null) {
            // setOnFocusChangeListener replaces any listener already on this text field. The
            // delegate is read when focus changes, not when the listener is installed.
            currentRemoteItemLayout.getEditText().setOnFocusChangeListener(
                    new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus) {
                                mRemoteBaseDelegate.requestFocusAfterDescendants();
                            } else {
                                mRemoteBaseDelegate.requestFocusBeforeDescendants();
                            }
                        }
                    }
            );
            isFocus = true;
        }
        return isFocus;
    }

    /**
     * 根据分割线位置计算实际item位置
     *
     * @param listPosition  item位置
     * @param dividerPositions  分割线位置
     * @return  实际item位置
     */
    public int getNormalItemPosition(int listPosition, int[] dividerPositions) {
        // Divider positions must be in ascending order, and a null array throws
        // NullPointerException here. Example with {0, 3, 7}: position 2 lies between 0 and 3 and
        // gives 2 - 1 = 1. Position 5 lies between 3 and 7 and gives 5 - 2 = 3. Position 8 is past
        // the last divider and gives 8 - 3 = 5. A position equal to a divider matches no branch
        // and gives 0.
        if (0 != dividerPositions.length) {
            int localPosition = 0;
            for (int i = 0; i < dividerPositions.length - 1; i++) {
                if (listPosition > dividerPositions[i] && listPosition < dividerPositions[i + 1]) {
                    localPosition = listPosition - (i + 1);
                }
            }
            if (listPosition > dividerPositions[dividerPositions.length - 1]) {
                localPosition = listPosition - dividerPositions.length;
            }
            if (listPosition < dividerPositions[0]) {
                localPosition = listPosition;
            }
            return localPosition;
        }else {
            // With no dividers every row is a normal row, so the position is returned unchanged.
            return listPosition;
        }
    }


    public RemoteBaseDelegate getRemoteBaseDelegate() {
        return mRemoteBaseDelegate;
    }

    public void setRemoteBaseDelegate(RemoteBaseDelegate delegate) {
        this.mRemoteBaseDelegate = delegate;
    }



    /**
     * Uses the context that was given to the constructor.
     */
    public String getResourceString(int resourceId){
        return mContext.getResources().getString(resourceId);
    }

    /**
     * Reads the edit device again on each call, unlike mDevice, which was fixed at construction.
     */
    public Device getTmpDevice(){
        return GlobalAppManager.getInstance().getEditDevice();
    }

    public Channel getTempChannel(){
        return GlobalAppManager.getInstance().getEditChannel();
    }

    protected class RemoteItemHolder{
        public RemoteItemLayout remoteItemLayout;
    }

    protected class BlankHolder{
        public RelativeLayout blankLayout;
    }

}
