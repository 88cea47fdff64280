/*
 * Account record filled through its setters. The role checks read only the priority and the name.
 * getIsAdministrator and getIsCommonUser compare mPriority with the constants 1 and 0.
 * getIsSuperAdmin also requires the exact, case-sensitive name "admin".
 */
package com.android.bc.sdkdata.device;

/**
 * One user account of a device, as the device lists it. Priority 1 is an administrator, 0 a
 * common user; the super admin is the administrator named "admin".
 */
public class BCUser implements Cloneable {
    public static final int USER_PRIORITY_COMMON = 0;
    public static final int USER_PRIORITY_ADMINISTRATOR = 1;
    private static final String SUPER_ADMIN_NAME = "admin";

    private String mUserName;
    private String mPassword;
    private String mLocalRight;
    private String mOldIpcRight;
    private String mUserIp;
    private String mMacAddr;
    private int mMagicNum;
    private int mPriority;
    private int mUerSetState;
    private int mBootPwd;

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setLocalRight(String localRight) {
        mLocalRight = localRight;
    }

    public void setOldIpcRight(String oldIpcRight) {
        mOldIpcRight = oldIpcRight;
    }

    public void setUserIp(String userIp) {
        mUserIp = userIp;
    }

    public void setMacAddr(String macAddr) {
        mMacAddr = macAddr;
    }

    public void setMagicNum(int magicNum) {
        mMagicNum = magicNum;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setUerSetState(int uerSetState) {
        mUerSetState = uerSetState;
    }

    public void setBootPwd(int bootPwd) {
        mBootPwd = bootPwd;
    }

    public boolean getIsAdministrator() {
        // Any priority other than 0 or 1 makes both this and getIsCommonUser false.
        return USER_PRIORITY_ADMINISTRATOR == mPriority;
    }

    public boolean getIsCommonUser() {
        return USER_PRIORITY_COMMON == mPriority;
    }

    public boolean getIsSuperAdmin() {
        // equals is called on the constant, so a null user name gives false instead of throwing.
        return getIsAdministrator() && SUPER_ADMIN_NAME.equals(mUserName);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
