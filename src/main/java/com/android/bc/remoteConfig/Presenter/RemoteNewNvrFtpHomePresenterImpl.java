/*
 * Drives an NVR FTP screen by delegating to a RemoteNewNvrFtpHomeModel that it creates itself.
 * Three asynchronous operations, the config test, the data fetch and the enable switch, each wrap
 * view updates in an M2PCallback. In each, failure and timeout lead to the same view call, and the
 * integer result codes are never passed on. isSupportFtpSetting ignores the model and always
 * returns false.
 */
package com.android.bc.remoteConfig.Presenter;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.remoteConfig.Contract.RemoteNewFtpHomeContract;
import com.android.bc.remoteConfig.Model.RemoteNewNvrFtpHomeModel;

public class RemoteNewNvrFtpHomePresenterImpl implements RemoteNewFtpHomeContract.Presenter
{
    private RemoteNewFtpHomeContract.View mView;
    private RemoteNewFtpHomeContract.Model mModel;

    public RemoteNewNvrFtpHomePresenterImpl(RemoteNewFtpHomeContract.View view)
    {
        this.mView = view;
        this.mModel = new RemoteNewNvrFtpHomeModel();
    }

    @Override
    public boolean getIsSupportTest()
    {
        return mModel.getIsSupportTest();
    }

    @Override
    public void testConfig()
    {
        // The view learns only success or failure; the ret code from a failure or timeout is
        // dropped.
        mModel.testConfig(new M2PCallback<Integer>()
        {
            @Override
            public void onSuccess(Integer data)
            {
                mView.testConfigSuccess();
            }

            @Override
            public void onFailed(int ret)
            {
                mView.testConfigFailed();
            }

            @Override
            public void onTimeout(int ret)
            {
                mView.testConfigFailed();
            }
        });
    }

    @Override
    public void removeAllCallback()
    {
        mModel.removeAllCallback();
    }

    @Override
    public void getData()
    {
        mModel.getData(new M2PCallback<Integer>()
        {
            @Override
            public void onSuccess(Integer data)
            {
                // After success, the enable state is read from the model instead of from the
                // callback's Integer.
                mView.getDataSuccess(mModel.getFtpEnable());
            }

            @Override
            public void onFailed(int ret)
            {
                mView.getDataFailed();
            }

            @Override
            public void onTimeout(int ret)
            {
                mView.getDataFailed();
            }
        });
    }

    @Override
    public boolean isSupportFtpEnable()
    {
        return mModel.getIsSupportFtpEnable();
    }

    @Override
    public void setFtpEnable(final boolean enable)
    {
        mModel.setFtpEnable(enable, new M2PCallback<Integer>()
        {
            @Override
            public void onSuccess(Integer data)
            {
                mView.setFtpEnableSuccess();
            }

            @Override
            public void onFailed(int ret)
            {
               // A failure or timeout passes the opposite of the requested state; for example, a
               // failed attempt to enable gives false.
               mView.setFtpEnableFailed(!enable);
            }

            @Override
            public void onTimeout(int ret)
            {
                mView.setFtpEnableFailed(!enable);
            }
        });
    }

    @Override
    public boolean isSupportFtpSetting()
    {
        // A constant, so the FTP setting entry is reported as unsupported for every device.
        return false;
    }
}
