/*
 * Declares the NVR buzzer contract. Model methods report through an M2PCallback with an Integer
 * payload, while the buzzer state and support flags are read synchronously from plain getters.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.base.contract.M2PCallback;

public class RemoteNewNvrBuzzerContract
{
    public interface View
    {
        void getBuzzerEnableInfoSuccess(boolean isEnable);
        void getBuzzerEnableInfoFailed();
        void setBuzzerSuccess();
        /**
         * backOff is passed along with the failure.
         */
        void setBuzzerFailed(boolean backOff);
        /**
         * Both flags come together so the view can lay itself out by channel ability in one call.
         */
        void updateViewByAbility(boolean isChannelSupportIntelligentFunction, boolean isSupportBuzzerTask);
        void stopLoading();
    }

    public interface Presenter
    {
        void getData();
        void setBuzzerEnable(boolean isOpen);
        String getChannelName();
        boolean isSupportAi();
        boolean getIsSupportBuzzerTask();

        void removeAllCallback();
    }

    public interface Model
    {
        void getData(M2PCallback<Integer> callback);
        void setBuzzerEnable(boolean isOpen, M2PCallback<Integer> callback);
        boolean getBuzzerEnable();
        boolean isSupportBuzzerEnable();
        boolean isSupportBuzzerTask();
        String getChannelName();
        boolean getChannelIsSupportAi();

        void removeAllCallback();
    }
}
