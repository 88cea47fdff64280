/*
 * Shows the cameras bound to a base device as a list and opens an unbind screen for the one
 * tapped. initData creates the presenter, initView builds the recycler view and its adapter, and
 * initListener wires the back button, the retry button and row taps. Each time the fragment
 * becomes visible, loadData shows the loading view and asks the presenter for binding info, which
 * comes back through onGetDataSuccess or onGetDataFailed. mPresenter is set only in initData, so
 * that must run before loadData or removeAllCallback, and initListener needs the adapter that
 * initView creates.
 */
package com.android.bc.base.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.base.contract.RemoteBaseCameraManageContract;
import com.android.bc.base.presenter.RemoteBaseCameraManagePresenterImpl;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.util.Utility;

public class RemoteBaseCameraManageFragment extends BaseLoadingFragment implements RemoteBaseCameraManageContract.View{

    private RemoteBaseCameraManageRecyclerViewAdapter mAdapter;
    private RemoteBaseCameraManageContract.Presenter mPresenter;
    private RecyclerView mRecyclerView;
    private View mNoCameraLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.remote_base_camera_manage_fragment_layout;
    }

    @Override
    public void initView(View view) {

        if (view != null)
        {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.remote_base_camera_manage_recycler_view);
            mNoCameraLayout = view.findViewById(R.id.remote_base_camera_manage_no_device_layout);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter = new RemoteBaseCameraManageRecyclerViewAdapter();
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // top spacing above the first item only
                    if(parent.getChildAdapterPosition(view) == 0 ){
                        // The cast to int drops any fraction of the dimension value, giving whole
                        // pixels for the Rect.
                        outRect.top = (int) Utility.getResDimention(R.dimen.dp_5);
                    }
                }
            });
            mNavigationBar.setTitle("Camera manage~~~");
            mNavigationBar.hideSaveButton();
        }
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Data is requested on every visibility event rather than once in initData, so the list is
        // fetched again each time the fragment is shown.
        loadData();
    }

    private void loadData()
    {
        // The loading view is shown before the request; the presenter's answer later hides it on
        // success or switches it to the failed state.
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading();
        mPresenter.getBindCameraInfo();
    }


    @Override
    public void initListener() {
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes back through loadData, so the loading state is shown again before the
                // new request.
                loadData();
            }
        });

        mAdapter.setItemOnClickListener(new RemoteBaseCameraManageRecyclerViewAdapter.RemoteBaseCameraManageRecyclerViewAdapterDelegate() {
            @Override
            public void onItemClick(int position) {
                // The presenter maps the row's adapter position to its bind entry, which is handed
                // to the unbind screen.
                RemoteBaseUnbindFragment fragment = RemoteBaseUnbindFragment.newInstance(mPresenter.getBindInfoByUiPosition(position));

                goToSubFragment(fragment);
            }
        });
    }

    @Override
    public void initData(Bundle argument) {
        mPresenter = new RemoteBaseCameraManagePresenterImpl(this);
    }

    @Override
    public boolean onBackPressed() {
        // The return value is whatever the base class reports, after the fragment stack has been
        // stepped back.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void removeAllCallback() {
        // Forwarded so the presenter stops delivering results to this view.
        mPresenter.removeAllCallback();
    }

    @Override
    public void onGetDataSuccess(BaseBindInfoList bindCameraList) {
        mLoadDataView.loadSuccess();
        mLoadDataView.setVisibility(View.GONE);

        // bindCameraList and its binding list must be non-null here. The adapter always takes the
        // list, and an empty one also shows the no-camera layout.
        if (bindCameraList.getBindingList().size() == 0)
        {
            mNoCameraLayout.setVisibility(View.VISIBLE);
        }
        // The adapter keeps the list by reference and does not refresh itself, so
        // notifyDataSetChanged is needed to rebind every row.
        mAdapter.setBaseBindInfoList(bindCameraList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetDataFailed() {
        // On failure the loading view stays visible in its failed state, and its retry button
        // leads back to loadData.
        mLoadDataView.setLoadFailedState(R.string.nothing);
        mLoadDataView.setVisibility(View.VISIBLE);
    }
}
