/*
 * Splits the NVR push notification page into view, presenter and model: the model loads the push
 * enable flag and ability flags (enable, task, AI) and sets phone push through an M2PCallback,
 * while the view adjusts to the abilities, stops loading and hears each result.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.base.contract.M2PCallback;

public interface RemoteNewNvrPushContract
{
    interface View
    {
        void updateViewByAbility(boolean isSupportForChange, boolean isSupportTask);
        void stopLoading();
        void getPushEnableInfoSuccess(boolean isEnable);
        void getPushEnableInfoFailed();
        void setPushSuccess();
        /**
         * old is the enable state held before the failed change.
         */
        void setPushFailed(boolean old);
    }

    interface Presenter
    {
        void getData();
        void removeAllCallback();
        void setPushEnable(boolean enable);
        boolean isSupportPushTask();
        boolean getIsSupportAi();
    }

    interface Model
    {
        void getData(M2PCallback<Integer> m2PCallback);
        void removeAllCallback();
        boolean isSupportPushEnable();
        boolean isSupportPushTask();
        boolean getPushEnable();
        void setPushPhoneEnable(boolean isChecked, M2PCallback<Integer> m2PCallback);
        boolean isSupportAi();
    }
}
