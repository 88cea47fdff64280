/*
 * Splits the audio and light settings page into view, presenter and model: the presenter mostly
 * mirrors the model's support flags, light descriptions and record-audio state, while the model
 * answers load and record-audio requests through an M2PCallback carrying an Integer that ends in
 * the view's success or failure calls.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.base.contract.M2PCallback;

public interface RemoteAudioAndLightContract
{
    interface View
    {
        void getDataSuccess();
        void getDataFailed();
        /**
         * Carries the toggle state the failed request was for.
         */
        void setRecordAudioEnableFailed(boolean isToggleOn);
        void setRecordAudioEnableSuccess();
    }

    interface Presenter
    {
        void getData();
        void removeAllCallback();
        boolean isShowSpotLightDescription();
        boolean isSpotLightEnable();
        String getInfraredDescriptionString();
        String getLedDescriptionString();
        void setRecordAudioEnable(boolean isRecordAudioEnable);
        boolean getIsSupportRecordAudio();
        boolean getIsSupportFloodLight();
        boolean getIsSupportInfraredLight();
        boolean getIsSupportLedLight();
        boolean getIsRecordAudioEnable();
    }

    interface Model
    {
        boolean getIsSupportRecordAudio();
        boolean getIsSupportFloodLight();
        boolean getIsSupportInfraredLight();
        boolean getIsSupportLedLight();
        boolean getIsRecordAudioEnable();
        void getData(M2PCallback<Integer> callback);
        void removeAllCallback();
        boolean isShowSpotLightDescription();
        boolean isSpotLightEnable();
        String getInfraredDescriptionString();
        String getLedDescriptionString();
        /**
         * isToggleOnAfterClick is the value being requested; the callback reports how the request
         * ended.
         */
        void setRecordAudioEnable(boolean isToggleOnAfterClick, M2PCallback<Integer> callback);
    }
}
