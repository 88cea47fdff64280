/*
 * Shows one bound camera's unbind page. newInstance stores the camera's BaseBindInfo in the
 * arguments, and initData reads it back and builds the presenter. Each time the page becomes
 * visible it asks the presenter for the camera's upload stream type, and the callbacks update the
 * stream-type row. Tapping unbind shows loading on the button and calls the presenter. Success
 * goes back, and failure stops the loading and shows a toast.
 */
package com.android.bc.base.view;

import android.os.Bundle;
import android.view.View;

import com.android.bc.R;
import com.android.bc.base.contract.RemoteBaseUnbindContract;
import com.android.bc.base.presenter.RemoteBaseUnbindPresenterImpl;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteLoadingInCenterItem;
import com.android.bc.component.RemoteLoadingSubItemView;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;

public class RemoteBaseUnbindFragment extends BaseLoadingFragment implements
        RemoteBaseUnbindContract.View, View.OnClickListener {

    private RemoteLoadingSubItemView mStreamTypeView;
    private RemoteLoadingInCenterItem mUnbindButton;

    private RemoteBaseUnbindContract.Presenter mPresenter;
    private BaseBindInfo mInfo;

    /**
     * Creates the fragment the way the page needs: the info is passed serialized under
     * "baseBindInfo", the key initData reads.
     */
    public static RemoteBaseUnbindFragment newInstance(BaseBindInfo info) {
        RemoteBaseUnbindFragment remoteBaseUnbindFragment = new RemoteBaseUnbindFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("baseBindInfo", info);
        remoteBaseUnbindFragment.setArguments(bundle);
        return remoteBaseUnbindFragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.remote_base_unbind_fragment_layout;
    }

    @Override
    public void initView(View view) {
        mStreamTypeView = view.findViewById(R.id.remote_base_unbind_stream_type_item);
        mUnbindButton = view.findViewById(R.id.remote_base_unbind_button);

        // The save button is hidden because changes take effect through the unbind button and the
        // sub-page.
        mNavigationBar.setTitle("unbind~~~");
        mNavigationBar.hideSaveButton();

        // The inherited load view is hidden so the page content shows at once, without a page-wide
        // loading state.
        mLoadDataView.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        mStreamTypeView.setOnClickListener(this);
        mUnbindButton.setOnClickListener(this);

        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The stream-type row opens a sub-page for the same bound camera. The unbind button keeps
        // its spinner until unbindSuccess or unbindFailed arrives.
        if (mStreamTypeView == v) {
            goToSubFragment(RemoteBaseUploadStreamTypeFragment.newInstance(mInfo));
        } else if (mUnbindButton == v) {
            mUnbindButton.startLoading();
            mPresenter.baseUnbindCamera();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Goes back one fragment, then returns whatever the inherited handler reports.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void removeAllCallback() {
        mPresenter.removeAllCallback();
    }

    @Override
    public void initData(Bundle argument) {
        // The presenter exists only when arguments are present, so the fragment must be built with
        // newInstance before onFragmentVisible or any click uses mPresenter.
        if (argument != null) {
            mInfo = (BaseBindInfo)argument.getSerializable("baseBindInfo");
            mPresenter = new RemoteBaseUnbindPresenterImpl(this, mInfo);
        }
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The query runs on every return to the page, so the row reflects changes made in the
        // stream-type sub-page.
        mPresenter.getIpcUploadStreamType();
    }

    @Override
    public void hideStreamTypeItem() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStreamTypeView.stopLoading();
                mStreamTypeView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void getIpcUploadStreamTypeSuccess(final Integer data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStreamTypeView.stopLoading();
                mStreamTypeView.setData("type~~~");
            }
        });
    }

    @Override
    public void getIpcUploadStreamTypeFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStreamTypeView.stopLoading();
            }
        });
    }

    @Override
    public void unbindFailed(int ret) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUnbindButton.stopLoading();
                BCToast.showToast(getContext(), "unbind failed~~~");
            }
        });

    }

    @Override
    public void unbindSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }
}
