/*
 * Displays one page of the NVR settings pager, either as a load/retry view or as a list of
 * Viewable rows. notifyView chooses what to show from the mode of a RemoteSettingNvrPagerBean.
 * While loading, the container is fixed to the height the caller passes in; in the other modes it
 * wraps its content. A click on the retry view reaches the delegate only when that view is in
 * retry mode.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.Viewable;

import java.util.ArrayList;

public class RemoteSettingNvrMainItemView extends LinearLayout {

    private static final String TAG = "RemoteSettingNvrMainItemView";
    private View mContainer;
    private BCRemoteRecyclerAdapter mRecyclerViewAdapter;
    private RecyclerView mRecyclerView;
    private String mDeviceTypeString;

    /**
     * Replaces the listener on the adapter created in initView, so it can be called any time after
     * construction.
     */
    public void setRecyclerViewListener(BCRemoteRecyclerAdapter.OnItemEventListener listener) {
        mRecyclerViewAdapter.setOnItemEventListener(listener);
    }

    private RemoteConfigLoadView mRetryView;
    /**
     * Implemented by the page's owner to start loading again when the user taps the retry view.
     */
    interface RemoteSettingNvrMainItemViewDelegate{
        void onRetryButtonClick();
    }
    /**
     * The constructor used by the pager adapter: it keeps the device type string for the retry
     * text and gives the view a full-width, 100 px layout that its parent may override. The XML
     * constructors leave the device type string null.
     */
    public RemoteSettingNvrMainItemView(Context context,String deviceTypeString) {
        super(context);
        mDeviceTypeString = deviceTypeString;
        initView(context);
        initListener();
        setLayoutParams(new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
    }

    public RemoteSettingNvrMainItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initListener();
    }

    public RemoteSettingNvrMainItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initListener();
    }

    private void initView(Context context){
        // Attaching to this means the returned view is this layout, so the lookups below search
        // inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.remote_setting_nvr_main_item_view, this, true);
        mContainer =  view.findViewById(R.id.container);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.remote_setting_nvr_main_item_recycler_view);
        mRetryView = view.findViewById(R.id.remote_setting_nvr_main_item_reload_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Starts with an empty list; rows arrive through initViewByData.
        mRecyclerViewAdapter = new BCRemoteRecyclerAdapter(new ArrayList<Viewable>());
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        // 此项很重要。当滚动最上方或最下方，父滚动布局自身叠加上拉或下拉效果
        mRecyclerView.setNestedScrollingEnabled(false);
        mRetryView.setBottomLineVisible(false);
    }

    private void initListener(){
        mRetryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while loading are ignored, and nothing happens until setListener has
                // provided a delegate.
                if(mRetryView.isRetryMode() && mDelegate != null){
                    mDelegate.onRetryButtonClick();
                }
            }
        });
    }

    private RemoteSettingNvrMainItemViewDelegate mDelegate;

    /**
     * currentHeight is used only in loading mode; CLEAN_MODE hides both the list and the retry
     * view, and an unknown mode changes nothing.
     */
    public void notifyView(RemoteSettingNvrPagerBean bean,int currentHeight){
        switch (bean.getMode()){
            case RemoteSettingNvrPagerBean.LOADING_MODE:
                showLoadingProgress(currentHeight);
                break;
            case RemoteSettingNvrPagerBean.RETRY_MODE:
                showRetryButton();
                break;
            case RemoteSettingNvrPagerBean.LOAD_SUCCESSFULLY_MODE:
                initViewByData(bean);
                Log.d(TAG, "notifyView: initViewByData");
                break;
            case RemoteSettingNvrPagerBean.CLEAN_MODE:
                showNoUi();
                break;
            default:
                break;
        }
    }

    public void setListener(RemoteSettingNvrMainItemViewDelegate delegate){
        mDelegate = delegate;
    }


    private void showNoUi(){
        mRecyclerView.setVisibility(GONE);
        mRetryView.setVisibility(GONE);
    }

    /**
     * Switches the container back to wrap_content, stops the loading view and gives the bean's
     * list to the adapter, then redraws every row.
     */
    public void initViewByData(RemoteSettingNvrPagerBean bean){
        mRecyclerView.setVisibility(VISIBLE);
        mContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRetryView.stopLoading();
        mRecyclerViewAdapter.setData(bean.getItemList());
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Fixes the container to currentHeight pixels, reusing its existing params when present. For
     * example, 600 gives a 600 px tall page. A height of 0, which the pager adapter passes if
     * setCurrentHeight was never called, collapses the container.
     */
    public void showLoadingProgress(int currentHeight){
        mRetryView.setVisibility(VISIBLE);
        // 0: loading mode
        mRetryView.setMode(RemoteConfigLoadView.LOADING_MODE);
        mRecyclerView.setVisibility(GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        if(params == null){
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentHeight);
        } else {
            params.height = currentHeight;
        }
        mContainer.setLayoutParams(params);
        Log.d(TAG, "showLoadingProgress: ");
    }

    public void showRetryButton(){
        // Wrap_content replaces any fixed height left over from loading mode.
        mContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 1: retry mode
        mRetryView.setMode(1,false,mDeviceTypeString);
        mRecyclerView.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
