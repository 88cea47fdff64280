/*
 * Binds a list of RemoteSettingNvrPagerBean to the pages of a ViewPager. Page views are reused
 * from a cache filled by destroyItem. Each view's holder pushes the bean's mode, rows, listeners
 * and the stored height into it. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged destroys and rebuilds every page, and that rebuild is how mode changes made
 * through notifyItemByIndex reach the views.
 */
package com.android.bc.remoteConfig;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.Viewable;

import java.util.ArrayList;
import java.util.LinkedList;

public class RemoteSettingNvrViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "RemoteSettingNvrViewPagerAdapter";
    /**
     * Filled at the end by destroyItem and emptied from the front by instantiateItem, so the
     * oldest removed view is reused first.
     */
    private LinkedList<RemoteSettingNvrMainItemView> mViewCache = new LinkedList<>();
    private  ArrayList<RemoteSettingNvrPagerBean> mBeans = new ArrayList<>();
    private int mCurrentHeight;
    private String mDeviceTypeString;

    public RemoteSettingNvrViewPagerAdapter(String deviceTypeString) {
        mDeviceTypeString = deviceTypeString;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // position must be within mBeans, or ArrayList.get throws IndexOutOfBoundsException.
        RemoteSettingNvrPagerBean bean = mBeans.get(position);
        RemoteSettingNvrMainItemView view;
        RemoteSettingNvrViewPagerHolder holder;
        // Only a newly built view gets a holder tag; a reused view already carries its own.
        if(mViewCache.size() == 0){
            view = new RemoteSettingNvrMainItemView(container.getContext(),mDeviceTypeString);
            holder = new RemoteSettingNvrViewPagerHolder(view);
            view.setTag(holder);
        } else {
            view = mViewCache.removeFirst();
            holder = (RemoteSettingNvrViewPagerHolder) view.getTag();
        }
        view.setId(position);
        // The bean's listeners are set again on each bind, replacing any left on a reused view.
        holder.notifyData(bean,mCurrentHeight);
        holder.setRecyclerViewListener(bean.getEventListener());
        holder.setRetryButtonListener(bean.getRetryButtonListener());
        container.addView(view);
        Log.d(TAG, "instantiateItem: position = " + position);
        return view;
    }

    /**
     * Sets both mode and rows and then rebuilds all pages; an index out of range throws.
     */
    public void notifyItemByIndex(int position, int mode, ArrayList<Viewable> itemList){
        mBeans.get(position).setMode(mode);
        mBeans.get(position).setItemList(itemList);
        notifyDataSetChanged();
    }

    /**
     * Marks the page loaded without changing its rows.
     */
    public void notifyItemByIndex(int position){
        mBeans.get(position).setMode(RemoteSettingNvrPagerBean.LOAD_SUCCESSFULLY_MODE);
        notifyDataSetChanged();
    }

    public void notifyItemByIndex(int position, int mode){
        // Unlike the other overloads, this one catches an out-of-range index and only prints the
        // stack trace.
        try {
            mBeans.get(position).setMode(mode);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //清理其他pager
    public void clearOtherPager(int position) {
        if (position - 1 >= 0) {
            mBeans.get(position - 1).setMode(RemoteSettingNvrPagerBean.CLEAN_MODE);
        }
        if (mBeans.size() > position + 1) {
            mBeans.get(position + 1).setMode(RemoteSettingNvrPagerBean.CLEAN_MODE);
        }
    }
    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Keeps the caller's list itself and does not notify; the pager sees new data only after
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<RemoteSettingNvrPagerBean> beans){
        mBeans = beans;
    }

    public ArrayList<RemoteSettingNvrPagerBean> getData(){
        return mBeans;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Removed pages go into the cache instead of being discarded, so the cache can hold as
        // many views as have been destroyed and not yet reused.
        mViewCache.add((RemoteSettingNvrMainItemView) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Making every page count as changed forces a full rebind from mBeans on each notify.
        return POSITION_NONE;
    }

    /**
     * Stored as the view's tag, so a reused view can be bound without creating a new holder.
     */
    private static class RemoteSettingNvrViewPagerHolder{

        private RemoteSettingNvrMainItemView mView;

        private RemoteSettingNvrViewPagerHolder(RemoteSettingNvrMainItemView view){
            this.mView = view;
        }

        private void notifyData(RemoteSettingNvrPagerBean bean,int currentHeight){
            mView.notifyView(bean,currentHeight);
        }

        private void setRecyclerViewListener(BCRemoteRecyclerAdapter.OnItemEventListener listener) {
            mView.setRecyclerViewListener(listener);
        }

        private void setRetryButtonListener(RemoteSettingNvrMainItemView.RemoteSettingNvrMainItemViewDelegate listener){
            mView.setListener(listener);
        }
    }

    public int getCurrentHeight() {
        return mCurrentHeight;
    }

    /**
     * Read only when a page is instantiated, so pages on screen change height after the next
     * notifyDataSetChanged.
     */
    public void setCurrentHeight(int currentHeight) {
        mCurrentHeight = currentHeight;
    }
}
