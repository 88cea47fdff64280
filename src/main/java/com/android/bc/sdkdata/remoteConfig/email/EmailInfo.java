/*
 * Holds a device's email alert settings: SMTP server, port and SSL, sender login and nickname,
 * three recipient addresses, attachment choices, a send interval, and length limits for the
 * address and password. Constants list known mail servers with their default SSL flags and ports.
 * Separate fields keep the user-defined server's own server, port and SSL values apart from the
 * active ones, and toString prints most settings with the password masked.
 */
package com.android.bc.sdkdata.remoteConfig.email;

import com.android.bc.R;
import com.android.bc.sdkdata.BCCmpSerializableObject;
import com.android.bc.util.Utility;

public class EmailInfo extends BCCmpSerializableObject implements Cloneable{

    private static final String TAG = "EmailInfo";

    /**
     * These are the values for mAttachType, which starts at EMAIL_ATTACH_TYPE_PICTURE.
     */
    public static final int EMAIL_ATTACH_TYPE_NO = 0;
    public static final int EMAIL_ATTACH_TYPE_PICTURE = 1;
    public static final int EMAIL_ATTACH_TYPE_VIDEO = 2;
    // Picture attachments only, no video
    public static final int EMAIL_ATTACH_TYPE_PICTURE_ONLY = 3;

    /**
     * These names are read from string resources through Utility.getResString once, when the class
     * is first loaded. The lookup must therefore work at that moment, and since the fields are
     * static final, a later language change does not alter them.
     */
    public static final String GMAIL_SERVER =  Utility.getResString(R.string.email_server_page_gmail_server);
    public static final String YAHOO_SERVER =  Utility.getResString(R.string.email_server_page_yahoo_server);
    public static final String HOTMAIL_SERVER = Utility.getResString(R.string.email_server_page_hotmail_server);
    public static final String OUTLOOK_SERVER = Utility.getResString(R.string.email_server_page_outlook_server);

    public static final boolean GMAIL_DEFAULT_SSL = true;
    public static final boolean YAHOO_DEFAULT_SSL = true;
    public static final boolean OUTLOOK_DEFAULT_SSL = true;

    /**
     * Ports are kept as strings, matching mSMTPPort, so a default can be assigned to it directly
     * without conversion.
     */
    public static final String GMAIL_DEFAULT_PORT = "465";
    public static final String YAHOO_DEFAULT_PORT = "465";
    public static final String OUT_LOOK_DEFAULT_PORT = "587";

    /**
     * These are the values for mPictureAttachType, which starts at the without-text value.
     */
    public static final int EMAIL_ATTACHMENT_PIC_WITHOUT_TEXT = 0;
    public static final int EMAIL_ATTACHMENT_PIC_WITH_TEXT = 1;

    public static final String OTHER_SERVER = "";
    public static final String QQ_SERVER = "smtp.qq.com";
    public static final String EMAIL_126_SERVER = "smtp.126.com";
    public static final String EMAIL_163_SERVER = "smtp.163.com";

    public static final boolean QQ_DEFAULT_SSL = true;
    public static final boolean EMAIL_126_DEFAULT_SSL = true;
    public static final boolean EMAIL_163_DEFAULT_SSL = true;
    /**
     * For QQ, 126 and 163, each server has one port named for SSL off (25) and one for SSL on
     * (465).
     */
    public static final String EMAIL_QQ_NOT_SSL_DEFAULT_PORT = "25";
    public static final String EMAIL_QQ_SSL_DEFAULT_PORT = "465";
    public static final String EMAIL_126_NOT_SSL_DEFAULT_PORT = "25";
    public static final String EMAIL_126_SSL_DEFAULT_PORT = "465";
    public static final String EMAIL_163_NOT_SSL_DEFAULT_PORT = "25";
    public static final String EMAIL_163_SSL_DEFAULT_PORT = "465";

    /**
     * These Boolean wrappers, like the others below, can be set to null through their setters. A
     * caller that unboxes the getter result would then throw NullPointerException.
     */
    private Boolean mIsEnableSSl = true;
    private int mAttachType = EMAIL_ATTACH_TYPE_PICTURE;
    private String mSMTPServer = "";
    private String mSMTPPort = "";
    private String mSenderAddress = "";
    private String mPassword = "";
    private String mRecAdd1 = "";
    private String mRecAdd2 = "";
    private String mRecAdd3 = "";
    private Boolean mIsSupportTextType = false;
    private int mPictureAttachType = EMAIL_ATTACHMENT_PIC_WITHOUT_TEXT;
    private int mInterval = 3;
    private String mSenderNickname = "";
    private boolean mIsSupportVideoAttachment = false;
    /**
     * Both limits have no initializer and read 0 until their setters run.
     */
    private int mEmailAddressMaxLength;
    private int mSenderPasswordMaxLen;

    // smtp server, port and SSL setting kept for the user-defined ("other") server
    private String mCurrentOtherServerSMTP;
    /**
     * These three fields start null, unlike the active server and port, which start as empty
     * strings. Callers must handle null before using them.
     */
    private String mCurrentOtherServerSMTPPort;
    private Boolean mCurrentOtherServerIsEnableSSl;


    /**
     * On CloneNotSupportedException the trace is printed and null is returned, so a caller that
     * casts and uses the result must check for null.
     */
    @Override
    public Object clone() {

        EmailInfo cloneObj = null;
        try {
            cloneObj = (EmailInfo) super.clone();
        } catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return cloneObj;
    }


    public void setIsEnableSSl(Boolean isEnableSSl) {
        mIsEnableSSl = isEnableSSl;
    }
    public Boolean getIsEnableSSl() {
        return mIsEnableSSl;
    }

    public void setAttachType(int attachType) {
        mAttachType = attachType;
    }
    public int getAttachType() {
        return mAttachType;
    }

    public void setSMTPServer(String sMTPServer) {
        mSMTPServer = sMTPServer;
    }
    public String getSMTPServer() {
        return mSMTPServer;
    }

    public void setSMTPPort(String sMTPPort) {
        mSMTPPort = sMTPPort;
    }
    public String getSMTPPort() {
        return mSMTPPort;
    }

    public void setSenderAddress(String senderAddress) {
        mSenderAddress = senderAddress;
    }
    public String getSenderAddress() {
        return mSenderAddress;
    }

    public void setPassword(String password) {
        mPassword = password;
    }
    public String getPassword() {
        return mPassword;
    }

    public void setRecAdd1(String recAdd1) {
        mRecAdd1 = recAdd1;
    }
    public String getRecAdd1() {
        return mRecAdd1;
    }

    public void setRecAdd2(String recAdd2) {
        mRecAdd2 = recAdd2;
    }
    public String getRecAdd2() {
        return mRecAdd2;
    }

    public void setRecAdd3(String recAdd3) {
        mRecAdd3 = recAdd3;
    }
    public String getRecAdd3() {
        return mRecAdd3;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }
    public int getInterval() {
        return mInterval;
    }

    public void setIsSupportTextType(Boolean isSupportTextType) {
        mIsSupportTextType = isSupportTextType;
    }
    public Boolean getIsSupportTextType() {
        return mIsSupportTextType;
    }

    public void setPictureAttachType(int pictureAttachType) {
        mPictureAttachType = pictureAttachType;
    }
    public int getPictureAttachType() {
        return mPictureAttachType;
    }

    public String getSenderNickname() {
        return mSenderNickname;
    }
    public void setSenderNickname(String senderNickname) {
        mSenderNickname = senderNickname;
    }

    public boolean isSupportVideoAttachment() {
        return mIsSupportVideoAttachment;
    }
    public void setIsSupportVideoAttachment(boolean smtpServerSupportPicture) {
        this.mIsSupportVideoAttachment = smtpServerSupportPicture;
    }

    public int getEmailAddressMaxLength() {
        return mEmailAddressMaxLength;
    }
    public void setEmailAddressMaxLength(int addressMaxLength) {
        mEmailAddressMaxLength = addressMaxLength;
    }

    /**
     * The sender address and all three recipients are printed in full. The nickname, video support
     * flag, length limits and other-server fields are left out.
     */
    @Override
    public String toString() {
        String adrressAccount = mSenderAddress;
        // the password is masked so it never ends up in logs
        String adrrPssw = "***";
        String recAddr1 = mRecAdd1;
        String recAddr2 = mRecAdd2;
        String recAddr3 = mRecAdd3;
        String bySmtpServer = mSMTPServer;
        String portString = mSMTPPort;

        Boolean isSSL = mIsEnableSSl;
        int attachType = mAttachType;
        int interval = mInterval;

        String string = "adrressAccount: " + adrressAccount + " adrrPssw: "+adrrPssw + " recAddr1 "+recAddr1+" recAddr2 "+recAddr2
                +" recAddr3 "+recAddr3+" bySmtpServer "+bySmtpServer+" portString "+portString+" isSSL "+isSSL
                +" attachType "+attachType + " interval " + interval + " mIsSupportTextType "+mIsSupportTextType
                +" mPictureAttachType "+mPictureAttachType;
        return string;
    }

    /**
     * These accessors read and write only the other-server fields and never touch mSMTPServer,
     * mSMTPPort or mIsEnableSSl. Copying values between the two sets is left to the caller.
     */
    public String getCurrentOtherServerSmtp() {
        return mCurrentOtherServerSMTP;
    }
    public void setCurrentOtherServerSmtp(String currentOtherServerSmtp) {
        this.mCurrentOtherServerSMTP = currentOtherServerSmtp;
    }
    public Boolean getCurrentOtherServerIsEnableSSl() {
        return mCurrentOtherServerIsEnableSSl;
    }
    public void setCurrentOtherServerIsEnableSSl(Boolean currentOtherServerIsEnableSSl) {
        this.mCurrentOtherServerIsEnableSSl = currentOtherServerIsEnableSSl;
    }
    public String getCurrentOtherServerSMTPPort() {
        return mCurrentOtherServerSMTPPort;
    }
    public void setCurrentOtherServerSMTPPort(String currentOtherServerSMTPPort) {
        this.mCurrentOtherServerSMTPPort = currentOtherServerSMTPPort;
    }

    public int getSenderPasswordMaxLen() {
        return mSenderPasswordMaxLen;
    }
    public void setSenderPasswordMaxLen(int senderPasswordMaxLen) {
        this.mSenderPasswordMaxLen = senderPasswordMaxLen;
    }
}
