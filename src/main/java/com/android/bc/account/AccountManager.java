package com.android.bc.account;

import android.text.TextUtils;

import com.android.bc.URLRequest.account.AccountByTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.account.view.CloudGuideFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;

/**
 * Account manager class, this class store and manage the logic and data of the account.
 */
public class AccountManager {

    /**
     * These values are persisted under the login type key and read back on start, so renumbering
     * them changes how stored logins are read.
     */
    public static final int LOGIN_TYPE_EMAIL = 0;
    public static final int LOGIN_TYPE_GOOGLE = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;

    public static boolean isEnabled() {
        return true;
    }

    // Singleton instance.
    private static final AccountManager sInstance = new AccountManager();

    // Current login account's information
    private AccountBean mAccount;
    private String mToken;
    private String mRefreshToken;
    private String mDisplayName;
    private String mIconUrl;
    private int mLoginType;

    /**
     * Runs when the class is first used, because sInstance is created eagerly; the application
     * instance must already exist then.
     */
    private AccountManager() {

        // get token
        mToken = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_TOKEN", "");

        // Only a stored non-empty token loads the rest; otherwise the other fields keep their
        // defaults, and the login type stays 0, which is LOGIN_TYPE_EMAIL.
        if (!TextUtils.isEmpty(mToken)) {
            mRefreshToken = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN", "");
            mDisplayName = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME", "");
            mIconUrl = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_ICON_URL", "");
            mLoginType = ((Integer) Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_LOGIN_TYPE", LOGIN_TYPE_EMAIL));
        }
    }

    /**
     * Instance getter.
     *
     * @return Instance of the AccountManager.
     */
    public static AccountManager getInstance() {
        return sInstance;
    }


    /**
     * Logged in means a non-empty token; mAccount may still be null until refreshAccount succeeds.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(mToken);
    }

    /**
     * Reads the Facebook SDK's current token, not mToken; null when there is none.
     */
    public String getFacebookToken() {
        return AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getToken() : null;

    }

    public String getGoogleAuthCode() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(GlobalApplication.getInstance());
        return googleSignInAccount != null ? googleSignInAccount.getServerAuthCode() : null;
    }

    public boolean isHasPassword() {
        return mAccount != null && mAccount.isHasPassword();
    }

    /**
     * Token getter.
     *
     * @return Token of current logged account.
     */
    public String getToken() {
        // Never returns null, since logout sets mToken to null.
        return mToken == null ? "" : mToken;
    }

    public String getRefreshToken() {
        return mRefreshToken == null ? "" : mRefreshToken;
    }

    /**
     * Stores the access token and refresh token of the current account.
     *
     * @param tokenBean The token data of the current account.
     */
    public void setToken(TokenBean tokenBean) {
        // Persisted at once so the constructor can restore the login on the next start; a null or
        // empty access_token leaves isLogin false.
        mToken = tokenBean.access_token;
        mRefreshToken = tokenBean.refresh_token;
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_TOKEN", mToken);
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN", mRefreshToken);
    }

    /**
     * DisplayName setter.
     *
     * @param displayName The user name of current login account.
     */
    private void setDisplayName(final String displayName) {
        mDisplayName = displayName;
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME", displayName);
    }

    /**
     * Stores the icon url of the current account.
     *
     * @param url String of the icon url of current user.
     */
    private void setIconUrl(final String url) {
        mIconUrl = url;
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_ICON_URL", url);
    }

    /**
     * Getter of icon url of current account.
     *
     * @return String of icon url.
     */
    public String getAccountIcon() {
        return mIconUrl == null ? "" : mIconUrl;
    }

    /**
     * Getter of the display name.
     *
     * @return  Name on the cloud. Or it will be a empty string if no name info receive
     * before. Or do not show.
     */
    public String getDisplayName() {
        // A name equal to the token is treated as missing and yields "".
        return (!TextUtils.isEmpty(mDisplayName) && !mDisplayName.equals(mToken)) ? mDisplayName : ("");
    }

    /**
     * Getter of account's ID.
     *
     * @return String of ID of current user.
     */
    public String getID() {
        // "" when there is no account data yet.
        return mAccount == null ? "" : "" + mAccount.getId();
    }

    /**
     * Getter of Email of current user.
     *
     * @return Email of current login account, or null if there is no account data.
     * Use {@link AccountBean.Email#getStatus()} to know the status of the email.
     */
    public AccountBean.Email getEmail() {
        return mAccount == null ? null : mAccount.getEmail();
    }

    /**
     * Clears the token and account data to log out current logged account.
     */
    public void logout() {
        // Icon URL and login type are not reset here.
        mAccount = null;
        mToken = null;
        mRefreshToken = null;
        mDisplayName = null;

        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_TOKEN", "");
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN", "");
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME", "");

        // Cloud device cache and cloud video data belong to the account and are cleared with it.
        BindDeviceListManager.clearCloudDeviceSp();

        CloudGuideFragment.clearCloudVideoData();

        cloudBean = null;

        // Posted last so receivers already see the cleared state.
        UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.ACCOUNT_LOGOUT.getValue());
    }

    /**
     * Called when the account information has been refreshed.
     *
     * @param accountBean The bean class contains all member of account.
     */
    private void setAccount(final AccountBean accountBean) {
        // A null bean leaves the previous account data in place; nick name and avatar overwrite
        // stored values only when present.
        if(null != accountBean){
            mAccount = accountBean;
            if (accountBean.getNickName() != null) {
                setDisplayName(accountBean.getNickName());
            }
            if (accountBean.getAvatar() != null) {
                setIconUrl(accountBean.getAvatar().getUrl());
            }
        }
    }

    public boolean getIsHasAccountData() {
        return mAccount != null;
    }

    public void refreshAccount(final RefreshAccountDelegate delegate) {
        new AccountByTokenRequest(new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String json) {
                Gson gson = new Gson();
                AccountBean accountBean = gson.fromJson(json, AccountBean.class);
                // onSuccess is called after setAccount even when the JSON parsed to null.
                getInstance().setAccount(accountBean);
                if (delegate != null) {
                    delegate.onSuccess();
                }
            }

            @Override
            public void onReject(int error, String message) {
                if (delegate != null) {
                    delegate.onFail();
                }
            }
        }).sendRequestAsync();
    }

    public boolean isCloudEnabled() {
        // False until account data has been loaded by refreshAccount.
        return mAccount != null && mAccount.getMetadata().enabled;
    }

    public boolean isEmailVerified() {
        // Only the exact status string "verified" counts.
        return getEmail() != null && "verified".equals(getEmail().getStatus());
    }

    public void setType(int type) {
        mLoginType = type;
        // Persisted so the constructor restores it when a token is stored.
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_LOGIN_TYPE", type);
    }

    public int getLoginType() {
        return mLoginType;
    }

    public interface RefreshAccountDelegate {
        void onSuccess();

        void onFail();
    }

    /**
     * Token data of the current account; only AccountManager reads its private fields, in
     * setToken.
     */
    public static class TokenBean {
        private String token_type;
        private String access_token;
        private String refresh_token;
            /* The access_token's expiration time */
        private long expires_in;
        private long refresh_token_expires_in;

        /**
         * refresh_token_expires_in is left out of this text.
         */
        public String toString() {
            return ("--token_type =" + token_type + "--access_token =" +
                    access_token + "--refresh_token =" + refresh_token
                    + "--expires_in =" + expires_in
            );
        }
    }

    public void setCloudEnabled(boolean enabled) {
        // Does nothing without account data; the change is kept in memory only.
        if (mAccount != null)
            mAccount.getMetadata().enabled = enabled;
    }

    /**
     * Kept in memory only; logout sets it to null.
     */
    private UserStoragePlanRequest.Bean cloudBean;

    public void setCloudBean(UserStoragePlanRequest.Bean cloudBean) {
        this.cloudBean = cloudBean;
    }

    public UserStoragePlanRequest.Bean getCloudStorageBean() {
        return cloudBean;
    }
}
