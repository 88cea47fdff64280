/*
 * Drives an NVR buzzer screen by delegating all device work to a RemoteNewNvrBuzzerModel that it
 * creates itself. getData first shapes the view by the two support flags and fetches only when at
 * least one of them is supported; otherwise it just stops the loading state. Failure and timeout
 * are handled the same way, and the Integer result is ignored in favour of state read back from
 * the model.
 */
package com.android.bc.remoteConfig.Presenter;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.remoteConfig.Contract.RemoteNewNvrBuzzerContract;
import com.android.bc.remoteConfig.Model.RemoteNewNvrBuzzerModel;

public class RemoteNewNvrBuzzerHomePresenterImpl implements RemoteNewNvrBuzzerContract.Presenter
{
    private RemoteNewNvrBuzzerContract.View mView;
    private RemoteNewNvrBuzzerContract.Model mModel;

    public RemoteNewNvrBuzzerHomePresenterImpl(RemoteNewNvrBuzzerContract.View view)
    {
        this.mView = view;
        this.mModel = new RemoteNewNvrBuzzerModel();
    }

    @Override
    public void getData()
    {
        // The view is laid out from the abilities before any data arrives, so it never waits on
        // the fetch to know which controls exist.
        mView.updateViewByAbility(mModel.isSupportBuzzerEnable(), mModel.isSupportBuzzerTask());

        if (mModel.isSupportBuzzerEnable() || mModel.isSupportBuzzerTask())
        {
            mModel.getData(new M2PCallback<Integer>()
            {
                @Override
                public void onSuccess(Integer data)
                {
                    // The callback's value is ignored; the enable state is read from the model
                    // after it has loaded.
                    mView.getBuzzerEnableInfoSuccess(mModel.getBuzzerEnable());
                }

                @Override
                public void onFailed(int ret)
                {
                    mView.getBuzzerEnableInfoFailed();
                }

                @Override
                public void onTimeout(int ret)
                {
                    mView.getBuzzerEnableInfoFailed();
                }
            });
        }
        else
            mView.stopLoading();
    }

    @Override
    public void removeAllCallback()
    {
        mModel.removeAllCallback();
    }

    @Override
    public void setBuzzerEnable(final boolean enable)
    {
        mModel.setBuzzerEnable(enable, new M2PCallback<Integer>()
        {
            @Override
            public void onSuccess(Integer data)
            {
                mView.setBuzzerSuccess();
            }

            @Override
            public void onFailed(int ret)
            {
                // The view receives the opposite of the requested state; for example, a failed
                // attempt to enable passes false.
                mView.setBuzzerFailed(!enable);
            }

            @Override
            public void onTimeout(int ret)
            {
                mView.setBuzzerFailed(!enable);
            }
        });
    }

    @Override
    public boolean getIsSupportBuzzerTask()
    {
        return mModel.isSupportBuzzerTask();
    }

    @Override
    public String getChannelName()
    {
        return mModel.getChannelName();
    }

    @Override
    public boolean isSupportAi()
    {
        return mModel.getChannelIsSupportAi();
    }
}
