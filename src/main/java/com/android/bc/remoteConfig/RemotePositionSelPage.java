/*
 * Shows a full-width list of selectable position strings inside the BasePageLayout content area,
 * with the navigation bar's left and right buttons visible and the under-bar area hidden. Each
 * constructor runs findViews, which inflates the content, creates the adapter and wires the
 * listeners, so the page is usable straight after construction. The owner pushes the list and the
 * selected index in through refreshListData and refreshSel. Left-button and row clicks are
 * forwarded to the IPositionPageDelegate, which must be set with setDelegate; until then those
 * clicks are only logged.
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

import java.util.ArrayList;

public class RemotePositionSelPage extends BasePageLayout{

    private static final String TAG = "RemotePositionSelPage";

    private ListView mListView;

    private RemotePositionAdapter mAdapter;

    private IPositionPageDelegate mDelegate;

    public RemotePositionSelPage(Context context) {
        super(context);

        // All three constructors end here, so the page is built the same way however it is
        // created, in code or from XML.
        findViews();
    }

    public RemotePositionSelPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
    }

    public RemotePositionSelPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        findViews();
    }

    private void findViews(){
        // Inflated with no parent and attachToRoot false, so the view can be added on the next
        // step with explicit layout params.
        mInflateLayout = mLayoutInflater.inflate(R.layout.remote_config_position_sel_fragment_content,
                null, false);

        RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mContentLayout.addView(mInflateLayout, pageParams);

        // Both buttons are made visible, but only the left one gets a listener in setListener.
        // INVISIBLE hides the under-bar but keeps its layout space.
        mNavigationBar.getLeftButton().setVisibility(VISIBLE);
        mNavigationBar.getRightButton().setVisibility(VISIBLE);
        mUnderBarLayout.setVisibility(INVISIBLE);

        mListView = mInflateLayout.findViewById(R.id.remote_position_sel_list_view);
        mAdapter = new RemotePositionAdapter(getContext());
        mListView.setAdapter(mAdapter);
        // A null divider removes the separator lines between rows.
        mListView.setDivider(null);

        // This must run after mListView is assigned, because setListener uses it.
        setListener();
    }

    public void setListener(){
        mNavigationBar.getLeftButton().setOnClickListener(new LeftButtonClick());

        mListView.setOnItemClickListener(new ItemClick());
    }

    /**
     * Passes the list and the selected index on to the adapter's initData.
     */
    public void refreshListData(ArrayList<String> dataList, int sel){
        mAdapter.initData(dataList, sel);
    }

    /**
     * Changes only the selected index; the list contents stay as given to refreshListData.
     */
    public void refreshSel(int sel){
        mAdapter.updateSel(sel);
    }

    public IPositionPageDelegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(IPositionPageDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public ListView getListView() {
        return mListView;
    }

    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    private class LeftButtonClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // A click that arrives before setDelegate is logged and dropped.
            if(mDelegate == null){
                Log.e(TAG, "(onClick) --- mDelegate is null");
                return;
            }
            mDelegate.leftClick();
        }
    }

    private class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(mDelegate == null){
                Log.e(TAG, "(onItemClick) --- mDelegate is null");
                return;
            }
            // Forwards the clicked row view and its adapter position.
            mDelegate.listItemClick(view, position);
        }
    }

    /**
     * Callbacks the owner of the page implements to react to the left button and to row clicks.
     */
    public interface IPositionPageDelegate{
        void iniData();

        void leftClick();

        void listItemClick(View view, int position);
    }
}
