/*
 * Builds a page from the base layout's navigation bar and content area: it inflates a list into
 * the content area and hides the under-bar. The list is backed by a RemoteMDRecordingAdapter bound
 * to the current global channel at construction. Item clicks are forwarded by position to a
 * MDRecordSelPageDelegate. Until a delegate is set, clicks are only logged, and setting one also
 * refreshes the list.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.component.BasePageLayout;
import com.android.bc.global.GlobalAppManager;

public class MDRecordSelPageLayout extends BasePageLayout{

    private static final String TAG = "MDRecordSelPageLayout";

    private MDRecordSelPageDelegate mMDRecordSelPageDelegate;

    private RemoteMDRecordingAdapter mRemoteMDRecordingAdapter;

    private Context mContext;

    /**
     * Every constructor runs findViews after super, so the inflater and containers inherited from
     * BasePageLayout already exist when it runs.
     */
    public MDRecordSelPageLayout(Context context) {
        super(context);
        findViews();
    }

    public MDRecordSelPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
    }

    public MDRecordSelPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findViews();
    }

    private void findViews(){
        mContext = getContext();
        // mInflateLayout, mListView, mNavigationBar, mUnderBarLayout, mContentLayout and
        // mLayoutInflater are inherited fields that are filled or used here.
        mInflateLayout = mLayoutInflater.inflate(R.layout.md_record_fragment_content, null, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mContentLayout.addView(mInflateLayout, params);

        mListView = (ListView)mInflateLayout.findViewById(R.id.remote_md_recording_sel_listview);

        mNavigationBar.setTitle(R.string.motion_triggered_page_titile);

        mNavigationBar.getLeftButton().setVisibility(View.VISIBLE);
        mUnderBarLayout.setVisibility(View.GONE);

        mRemoteMDRecordingAdapter = new RemoteMDRecordingAdapter(mContext);
        // The channel is captured once here, so a later change of the current global channel does
        // not reach this adapter unless a new one is set.
        mRemoteMDRecordingAdapter.setSelChannel(GlobalAppManager.getInstance().getCurrentGlobalChannel());
        mListView.setAdapter(mRemoteMDRecordingAdapter);
        mListView.setDivider(null);

        setListener();

    }

    public void setListener(){
        mListView.setOnItemClickListener(new ListViewItemClick());
    }

    /**
     * Redraws the list from the adapter. A missing delegate is only logged, and no error is
     * raised.
     */
    public void refreshView(){
        mRemoteMDRecordingAdapter.notifyDataSetChanged();
        if(mMDRecordSelPageDelegate == null){
            Log.e(TAG, "(refreshView) --- mMDRecordSelPageDelegate is null");
        }
    }


    private class ListViewItemClick implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(mMDRecordSelPageDelegate == null){
                Log.e(TAG, "(onClick) --- mMDRecordSelPageDelegate is null");
            }
            else{
                mMDRecordSelPageDelegate.listViewItemClick(position);
            }
        }
    }

    public MDRecordSelPageDelegate getMDRecordSelPageDelegate() {
        return mMDRecordSelPageDelegate;
    }

    /**
     * Setting the delegate also refreshes the list. Passing null is accepted, after which clicks
     * are logged and ignored.
     */
    public void setMDRecordSelPageDelegate(MDRecordSelPageDelegate mDRecordSelPageDelegate) {
        mMDRecordSelPageDelegate = mDRecordSelPageDelegate;

        refreshView();
    }

    public interface MDRecordSelPageDelegate{
        void listViewItemClick(int sel);
    }

    public RemoteMDRecordingAdapter getRemoteMDRecordingAdapter() {
        return mRemoteMDRecordingAdapter;
    }

    /**
     * Replaces the adapter and rebinds the list. Unlike the constructor path, no channel is
     * assigned to the new adapter here.
     */
    public void setRemoteMDRecordingAdapter(RemoteMDRecordingAdapter remoteMDRecordingAdapter) {
        mRemoteMDRecordingAdapter = remoteMDRecordingAdapter;
        mListView.setAdapter(mRemoteMDRecordingAdapter);
    }
}
