/*
 * Binds the email alert settings view and presenter: the presenter loads and stores EmailInfo,
 * runs a test send, and answers field checks (empty server, port, sender or recipient, and whether
 * sender and recipient differ) for the view.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;

public interface RemoteEmailSettingContract
{
    interface View
    {
        void setPresenter(RemoteEmailSettingContract.presenter presenter);
        void refreshViewAfterGetEmailData(EmailInfo emailInfo, boolean isShowEmailInterval);
        void onLoadFailed();
        void onEmailTestCallback(int ret);
    }

    interface presenter
    {
        void getEmailData();
        void setEmailInfo(EmailInfo emailInfo);
        /**
         * A test result reaches the view as an int code through onEmailTestCallback.
         */
        void testEmail(BC_CMD_E bcCmd, boolean isNeedCallback);
        void loadEmailData();
        boolean haveSenderAndRecipient();
        boolean isSenderAndRecipientDifferent();
        boolean isEmailInfoNull();
        void removeCallBack();
        boolean isServerEmpty();
        boolean isPortEmpty();
        boolean isSenderEmpty();
        boolean isRecipientEmpty();
    }
}
