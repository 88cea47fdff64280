/*
 * Presents the remote push settings screen. It tells the view which push abilities the device
 * supports and loads the push-enable state when either ability is present. It also writes the
 * phone push switch, passing each model result, failure or timeout back to the view. The model is
 * created here and held only by this presenter, and removeAllCallback just forwards to it.
 */
package com.android.bc.remoteConfig.Presenter;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.remoteConfig.Contract.RemoteNewNvrPushContract;
import com.android.bc.remoteConfig.Model.RemoteNewNvrPushHomeModel;

public class RemoteNewNvrPushHomePresenterImpl implements RemoteNewNvrPushContract.Presenter{
    private RemoteNewNvrPushContract.View mView;
    private RemoteNewNvrPushContract.Model mModel;

    public RemoteNewNvrPushHomePresenterImpl(RemoteNewNvrPushContract.View view) {
        this.mView = view;
        this.mModel = new RemoteNewNvrPushHomeModel();
    }

    @Override
    public void getData() {
        // The view gets the ability flags before any request, so it can lay itself out even when
        // nothing will be fetched.
        mView.updateViewByAbility(mModel.isSupportPushEnable(), mModel.isSupportPushTask());
        // With neither ability there is nothing to load, so loading stops without any model
        // request.
        if (!mModel.isSupportPushEnable() && !mModel.isSupportPushTask()) {
            mView.stopLoading();
        } else {
            mModel.getData(new M2PCallback<Integer>() {
                @Override
                public void onSuccess(Integer data) {
                    // The value shown comes from the model's stored state, not from the callback's
                    // Integer.
                    mView.getPushEnableInfoSuccess(mModel.getPushEnable());
                }

                @Override
                public void onFailed(int errorId) {
                    mView.getPushEnableInfoFailed();
                }

                @Override
                public void onTimeout(int timeoutId) {
                    mView.getPushEnableInfoFailed();
                }
            });
        }
    }

    @Override
    public void removeAllCallback() {
        mModel.removeAllCallback();
    }

    @Override
    public void setPushEnable(final boolean enable) {
        mModel.setPushPhoneEnable(enable, new M2PCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                mView.setPushSuccess();
            }

            @Override
            public void onFailed(int errorId) {
                // Failure and timeout both pass the negation of the requested value, the state
                // before this request; asking for true and failing reports false.
                mView.setPushFailed(!enable);
            }

            @Override
            public void onTimeout(int timeoutId) {
                mView.setPushFailed(!enable);
            }
        });
    }

    @Override
    public boolean isSupportPushTask() {
        return mModel.isSupportPushTask();
    }

    @Override
    public boolean getIsSupportAi() {
        return mModel.isSupportAi();
    }
}
