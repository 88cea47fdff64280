/*
 * Splits the FTP home page into view, presenter and model: the model holds the FTP enable flag and
 * support flags and runs load, test and enable requests with an M2PCallback, and the presenter
 * reports each outcome to the view as a success or failure call.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.base.contract.M2PCallback;

public interface RemoteNewFtpHomeContract
{
    interface View
    {
        void testConfigSuccess();
        void testConfigFailed();
        void getDataSuccess(boolean isEnable);
        void getDataFailed();
        void setFtpEnableSuccess();
        /**
         * value is the enable state the failed request was for.
         */
        void setFtpEnableFailed(boolean value);
    }

    interface Presenter
    {
        boolean getIsSupportTest();
        void testConfig();
        void removeAllCallback();
        void getData();
        boolean isSupportFtpEnable();
        void setFtpEnable(boolean enable);
        boolean isSupportFtpSetting();
    }

    interface Model
    {
        boolean getIsSupportTest();
        void testConfig(M2PCallback<Integer> m2PCallback);
        void removeAllCallback();
        void getData(M2PCallback<Integer> m2PCallback);
        boolean getFtpEnable();
        boolean getIsSupportFtpEnable();
        void setFtpEnable(boolean isChecked, M2PCallback<Integer> m2PCallback);
    }
}
