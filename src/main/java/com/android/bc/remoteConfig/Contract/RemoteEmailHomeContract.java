package com.android.bc.remoteConfig.Contract;

import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;

/**
 * Declares the email-alert settings contract. The presenter is given its view through setView,
 * loads email data and sends a test mail. The view then gets one loadDataSuccessfully call
 * carrying every display value as a string or flag, plus separate result callbacks for saving,
 * toggling and testing.
 */
public interface RemoteEmailHomeContract
{
    interface presenter
    {
        void setView(RemoteEmailHomeContract.view view);

        void sendEmailTest();

        void getEmailData();

        void removeCallback();

        EmailInfo getEmailBean();

        boolean getIsShowEmailSwitch();

        boolean getIsShowEmailSchedule();

        boolean getIsEmailSwitchOpen();

        void setEmailInfo(EmailInfo emailInfo);

        void setEmailSwitch(boolean open);

        boolean isDataChanged();

        boolean isSupportAi();

        String getChannelName();

        boolean isnNewNvr();

        String getEmailContentString(EmailInfo emailInfo);

        boolean getIsPirDevice();

        /**
         * These emptiness and null checks on the sender, recipient, server and port let callers
         * check the form before it is saved or tested.
         */
        boolean isEmailInfoNull();

        boolean isSenderEmpty();

        boolean isRecipientEmpty();

        boolean isEmailServerNull();

        boolean isSenderAndRecipientNull();

        boolean isPortEmpty();

        boolean haveSenderAndRecipient();

        boolean isServerEmpty();

        boolean getIsNewScheduleVersion();

        Device getSelDevice();


        /**
         * Is timing interval setting support, if it is alarm signal and support ai detection then return true;
         *
         * @return boolean
         */
        boolean isShowEmailInterval();
    }

    interface view
    {

        /**
         * Interval, server, port, sender and recipients all arrive as strings; isNewNvr is a boxed
         * Boolean and may be null.
         */
        void loadDataSuccessfully(boolean isShowEmailSwitch, boolean isEmailSwitchOpen, boolean isShowSchedule, String interval, String emailServer, String port, String sender, String recipients, boolean isDeviceBehindRouter, String channelName, Boolean isNewNvr);

        void loadDataFailed();

        /**
         * Carries both the requested switch state and whether setting it succeeded.
         */
        void setUiAfterSetEmailSwitch(boolean isEmailSwitchOpen, boolean isSetEmailSuccessful);

        void saveEmailInfoSuccessfully();

        void saveEmailInfoFailed();

        void onEmailTestCallback(boolean isSuccess, int messageType);
    }
}
