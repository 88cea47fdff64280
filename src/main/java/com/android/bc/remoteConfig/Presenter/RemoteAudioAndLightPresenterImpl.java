/*
 * Forwards the audio and light settings screen's calls to RemoteAudioAndLightModel and maps the
 * model's callbacks to view methods. getData and setRecordAudioEnable are asynchronous. In both,
 * failure and timeout lead to the same view call. All other methods return the model's values
 * unchanged.
 */
package com.android.bc.remoteConfig.Presenter;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.remoteConfig.Contract.RemoteAudioAndLightContract;
import com.android.bc.remoteConfig.Model.RemoteAudioAndLightModel;

public class RemoteAudioAndLightPresenterImpl implements RemoteAudioAndLightContract.Presenter
{

    private RemoteAudioAndLightContract.View mView;
    private RemoteAudioAndLightContract.Model mModel;

    public RemoteAudioAndLightPresenterImpl(RemoteAudioAndLightContract.View view)
    {
        this.mView = view;
        mModel = new RemoteAudioAndLightModel();
    }

    @Override
    public void getData()
    {
        // The Integer passed on success is ignored; the view is only told that loading finished.
        mModel.getData(new M2PCallback<Integer>() {
            @Override
            public void onSuccess(Integer data)
            {
                mView.getDataSuccess();
            }

            @Override
            public void onFailed(int ret)
            {
                mView.getDataFailed();
            }

            // A timeout is reported to the view the same way as a failure.
            @Override
            public void onTimeout(int ret)
            {
                mView.getDataFailed();
            }
        });
    }

    @Override
    public void removeAllCallback()
    {
        mModel.removeAllCallback();
    }

    @Override
    public boolean isShowSpotLightDescription()
    {
        return mModel.isShowSpotLightDescription();
    }

    @Override
    public boolean isSpotLightEnable()
    {
        return mModel.isSpotLightEnable();
    }

    @Override
    public String getInfraredDescriptionString()
    {
        return mModel.getInfraredDescriptionString();
    }

    @Override
    public String getLedDescriptionString()
    {
        return mModel.getLedDescriptionString();
    }

    @Override
    public void setRecordAudioEnable(boolean isRecordAudioEnable)
    {
        // The requested value is captured by the callback, so the failure paths can report the
        // state before the change.
        mModel.setRecordAudioEnable(isRecordAudioEnable, new M2PCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                mView.setRecordAudioEnableSuccess();
            }

            @Override
            public void onFailed(int ret) {
                // Passes the negation of the requested value. Example: a request for true that
                // fails reports false, the setting as it was.
                mView.setRecordAudioEnableFailed(!isRecordAudioEnable);
            }

            @Override
            public void onTimeout(int ret) {
                // A timeout is handled like a failure and reports the previous value as well.
                mView.setRecordAudioEnableFailed(!isRecordAudioEnable);
            }
        });
    }


    @Override
    public boolean getIsSupportRecordAudio()
    {
        return mModel.getIsSupportRecordAudio();
    }

    @Override
    public boolean getIsSupportFloodLight()
    {
        return mModel.getIsSupportFloodLight();
    }

    @Override
    public boolean getIsSupportInfraredLight()
    {
        return mModel.getIsSupportInfraredLight();
    }

    @Override
    public boolean getIsSupportLedLight()
    {
        return mModel.getIsSupportLedLight();
    }

    @Override
    public boolean getIsRecordAudioEnable() {
        return mModel.getIsRecordAudioEnable();
    }

}
