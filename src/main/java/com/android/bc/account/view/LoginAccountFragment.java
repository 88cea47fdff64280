/*
 * Drives account sign-in by email and password, Facebook or Google, and opens the register and
 * forgot-password screens as sub-fragments. Each sign-in path ends in a token request whose
 * TokenDelegate parses the JSON reply into AccountManager and refreshes the account. It then
 * either finishes the activity or pushes a VerifyFragment when the email is unverified.
 * Third-party sign-in returns through onActivityResult: the RC_SIGN_IN code goes to the Google
 * handler, and every other code goes to the Facebook CallbackManager. Request fields are kept so
 * onFragmentInVisible can cancel them, and onLayoutChange hides the title and social buttons while
 * the soft keyboard takes much of the screen.
 */
package com.android.bc.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.account.FBTokenRequest;
import com.android.bc.URLRequest.account.GoogleTokenRequest;
import com.android.bc.URLRequest.account.PasswordTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.LoadingButton;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.Arrays;

public class LoginAccountFragment extends BCFragment implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * Request code that onActivityResult uses to tell the Google sign-in result apart from results
     * meant for the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 1992;
    private CommonEditText mEdtPassword;
    private CommonEditText mEdtEmail;
    private LoadingButton mLoginBtn;
    private View mProgress;
    private View mContainerBottom;
    private View mTvTitle;
    /**
     * One third of the display height; a jump of the root view's bottom edge larger than this is
     * treated as the soft keyboard opening or closing.
     */
    private int keyHeight;
    /**
     * Receives Facebook login results forwarded from onActivityResult and dispatches them to
     * fbCallback.
     */
    private CallbackManager callbackManager;
    /**
     * Stays null if building the sign-in options throws, in which case the Google button does
     * nothing.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Last token request of each kind, held so onFragmentInVisible can cancel it.
     */
    private FBTokenRequest fbTokenRequest;
    private GoogleTokenRequest googleTokenRequest;
    private PasswordTokenRequest passwordTokenRequest;
    private BindDeviceListManager deviceQueryManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_account, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Example: a 1920-pixel-tall display gives keyHeight 640.
        keyHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3;
        // Routes layout changes of the root view to onLayoutChange, which toggles the title and
        // bottom container as the keyboard appears or disappears.
        view.addOnLayoutChangeListener(this);
        mLoginBtn = (LoadingButton) view.findViewById(R.id.btn_login);
        mLoginBtn.setOnClickListener(this);
        view.findViewById(R.id.btn_login_fb).setOnClickListener(this);
        view.findViewById(R.id.btn_login_google).setOnClickListener(this);
        view.findViewById(R.id.btn_register).setOnClickListener(this);
        view.findViewById(R.id.im_back).setOnClickListener(this);
        view.findViewById(R.id.tv_forget_password).setOnClickListener(this);
        mTvTitle = view.findViewById(R.id.login_tv_title);

        // Prefills the email field with the name saved after the last successful email login; the
        // placeholder hint is shown only when nothing is saved.
        String savedName = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_USER_NAME", "");
        mEdtEmail = (CommonEditText) view.findViewById(R.id.login_edit_username);
        mEdtEmail.setBottomLineRightMargin();
        if(TextUtils.isEmpty(savedName)) {
            mEdtEmail.setHint(R.string.account_center_account_login_account_placeholder);
        } else {
            mEdtEmail.setText(savedName);
        }

        mEdtPassword = (CommonEditText) view.findViewById(R.id.login_edit_password);
        mEdtPassword.setRightButtonType(0);
        mEdtPassword.setLeftImage(R.drawable.edt_password);
        mEdtPassword.setHint(R.string.common_password_password_description);
        mEdtPassword.setBottomLineRightMargin();
        mContainerBottom = view.findViewById(R.id.rl_container_bottom);

        //Third part login button.
        mContainerBottom.setVisibility(Utility.getResBoolean(R.bool.third_login) ? View.VISIBLE : View.INVISIBLE);

        mProgress = view.findViewById(R.id.im_progress_title);
        // The device-config tip is shown only when the host passed IS_FROM_DEVICE_CONFIG as true;
        // missing arguments count as false.
        view.findViewById(R.id.tv_tip_login_device).setVisibility(getArguments() != null && getArguments().getBoolean(LoginAccountActivity.IS_FROM_DEVICE_CONFIG) ? View.VISIBLE : View.GONE);
        callbackManager = CallbackManager.Factory.create();
        // Links fbCallback to callbackManager so that Facebook results forwarded from
        // onActivityResult reach it.
        LoginManager.getInstance().registerCallback(callbackManager, fbCallback);

        try {
            // Asks for a server auth code for the configured client id, plus the email and the
            // app-folder scope; handleSignInResult sends this auth code to the server.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope(Scopes.DRIVE_APPFOLDER))
                    .requestServerAuthCode(Utility.getResString(R.string.google_client_id))
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        } catch (Exception e) {
            // A failure here is only logged, which leaves mGoogleSignInClient null.
            Log.d("google", "onViewCreated: " + e);
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        if (googleTokenRequest != null){
            googleTokenRequest.cancelTask();
        }

        if (fbTokenRequest != null){
            fbTokenRequest.cancelTask();
        }

        if (passwordTokenRequest != null){
            passwordTokenRequest.cancelTask();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google results are matched by RC_SIGN_IN; every other request code goes to
        // callbackManager for the Facebook flow.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * getResult throws ApiException when sign-in did not succeed, and its status code is turned
     * into readable text for a toast; only a successful account's server auth code is passed on to
     * getTokenByGoogle.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String authCode = account.getServerAuthCode();
            getTokenByGoogle(authCode);
        } catch (ApiException e) {
            Utility.showToast(GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
        }
    }

    @Override
    public void onClick(View v) {
        // Clears any field error left by an earlier attempt before handling the tapped view.
        mEdtPassword.hideError();
        mEdtEmail.hideError();
        switch (v.getId()){
            case R.id.im_back:
                if(getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.btn_login:
                hideSoftInput();
                String account = mEdtEmail.getText().toString().trim();
                // Only an email that is empty after trimming is rejected locally; the password is
                // passed as typed, untrimmed.
                if (TextUtils.isEmpty(account)){
                    mEdtEmail.showError(R.string.common_mailbox_can_not_be_blank);
                    return;
                }

                passwordTokenRequest = new PasswordTokenRequest(account, mEdtPassword.getText().toString(), new TokenDelegate(AccountManager.LOGIN_TYPE_EMAIL));
                passwordTokenRequest.sendRequestAsync();
                // The login button spins until TokenDelegate stops it in onConfirm or onReject.
                mLoginBtn.showLoading();
                break;
            case R.id.btn_register:
                final RegisterFragment registerFragment = new RegisterFragment();
                // After registration the new name fills the email field; when both name and
                // password are non-empty it logs in at once through TokenAfterRegisterDelegate.
                registerFragment.setCallback(new RegisterFragment.RegisterCallback() {
                    @Override
                    public void doLogin(final String name, final String pwd) {
                        mEdtEmail.setText(name);
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)){
                            PasswordTokenRequest passwordTokenRequest = new PasswordTokenRequest(name, pwd, new TokenAfterRegisterDelegate(registerFragment));
                            passwordTokenRequest.sendRequestAsync();
                        }
                    }
                });
                goToSubFragment(registerFragment);
                break;
            case R.id.tv_forget_password:
                goToSubFragment(new ForgetPasswordFragment());
                break;
            case R.id.btn_login_fb:

                // A Facebook token already held by AccountManager is exchanged directly, skipping
                // the Facebook dialog; otherwise the dialog runs and its result returns through
                // onActivityResult to fbCallback.
                String token = AccountManager.getInstance().getFacebookToken();
                if (token != null) {
                    getTokenByFacebook(token);
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
                }

                break;
            case R.id.btn_login_google:
                if (mGoogleSignInClient != null){
                    // The result comes back in onActivityResult under RC_SIGN_IN.
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // When the email field already holds text, such as a saved name, focus moves to the
        // password field after 100 ms.
        if(!TextUtils.isEmpty(mEdtEmail.getText())) {
            UIHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEdtPassword.requestFocus();
                }
            }, 100);

        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The bottoms are copied into finals and compared in a posted runnable. With keyHeight
        // 640, a bottom moving from 1800 to 1000 (a shrink of 800) counts as the keyboard opening,
        // and the reverse growth counts as it closing. Smaller changes, or any zero bottom, change
        // nothing.
        final int ob = oldBottom;
        final int b = bottom;
        v.post(new Runnable() {
            @Override
            public void run() {
                if(ob != 0 && b != 0 && ob - b > keyHeight){
                    // Soft keyboard shown
                    mContainerBottom.setVisibility(View.GONE);
                    mTvTitle.setVisibility(View.GONE);
                }else if(ob != 0 && b != 0 && b - ob > keyHeight){
                    // Soft keyboard hidden
                    if (Utility.getResBoolean(R.bool.third_login)) {
                        mContainerBottom.setVisibility(View.VISIBLE);
                    }
                    mTvTitle.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The Facebook and Google exchanges share one flow: keep the request for cancellation, send
     * it, and spin mProgress until TokenDelegate clears it.
     */
    private void getTokenByFacebook(String token) {
        fbTokenRequest = new FBTokenRequest(token, new TokenDelegate(AccountManager.LOGIN_TYPE_FACEBOOK));
        fbTokenRequest.sendRequestAsync();
        mProgress.setVisibility(View.VISIBLE);
        mProgress.startAnimation(Utility.getRotateProgressAnimation());
    }

    private void getTokenByGoogle(String token) {
        googleTokenRequest = new GoogleTokenRequest(token, new TokenDelegate(AccountManager.LOGIN_TYPE_GOOGLE));
        googleTokenRequest.sendRequestAsync();
        mProgress.setVisibility(View.VISIBLE);
        mProgress.startAnimation(Utility.getRotateProgressAnimation());
    }

    /**
     * Handles LoginManager results: success exchanges the Facebook access token with the server,
     * cancel shows the generic login-failed toast, and an error shows the exception text.
     */
    FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken accessToken = loginResult.getAccessToken();
            String token = accessToken.getToken();
            getTokenByFacebook(token);
        }

        @Override
        public void onCancel() {
            Utility.showToast(R.string.account_center_account_login_failed);
        }

        @Override
        public void onError(FacebookException exception) {
            Utility.showToast(exception.toString());
        }
    };

    /**
     * Completion handler shared by the token requests. Its type selects which progress indicator
     * to stop and which error handling to apply, and it is stored in AccountManager as the login
     * type.
     */
    private class TokenDelegate implements BaseRequest.Delegate {

        // 0: password, 1: google, 2: facebook
        private int type;

        private TokenDelegate(int type){
            this.type = type;
        }

        @Override
        public void onConfirm(String result) {
            AccountManager.getInstance().setCloudBean(null);
            if (type == AccountManager.LOGIN_TYPE_EMAIL){
                mLoginBtn.stopLoading();
            }else{
                mProgress.clearAnimation();
                mProgress.setVisibility(View.GONE);
            }

            Gson gson = new Gson();
            // The reply is JSON mapped onto TokenBean; the token and type are stored before
            // refreshAccount is called.
            AccountManager.TokenBean tokenBean = gson.fromJson(result, AccountManager.TokenBean.class);
            AccountManager.getInstance().setToken(tokenBean);
            AccountManager.getInstance().setType(type);
            if (type == AccountManager.LOGIN_TYPE_EMAIL){
                // Only email logins remember the typed name, which onViewCreated prefills next
                // time.
                Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_USER_NAME", mEdtEmail.getText().toString());
            }

            // Login completes only when the account refresh succeeds and the fragment is still
            // attached to an activity; by then the progress indicator has already been stopped.
            AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
                @Override
                public void onSuccess() {
                    if (getActivity() != null) {
                        loginSuccess();
                    }
                }

                @Override
                public void onFail() {

                }
            });
        }

        /**
         * Sets the activity result to LOG_IN_SUCCESS and starts a cloud device sync. An account
         * whose email is unverified is sent to VerifyFragment with AlreadySend and FinishActivity
         * set; otherwise the activity finishes.
         */
        protected void loginSuccess(){
                getActivity().setResult(MainActivity.LOG_IN_SUCCESS);
                CloudDeviceManager.getInstance().syncDevicesFromCloud();
                if (!AccountManager.getInstance().isEmailVerified()) {
                    VerifyFragment verifyFragment = new VerifyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("AlreadySend", true);
                    bundle.putBoolean("FinishActivity", true);
                    verifyFragment.setArguments(bundle);
                    goToSubFragment(verifyFragment);
                } else {
                    getActivity().finish();
                }
        }

        @Override
        public void onReject(int errorCode, String message) {
            // Returns to the previous fragment first, then reports the failure according to the
            // login type.
            backToLastFragment();
            if (type == AccountManager.LOGIN_TYPE_EMAIL){
                mLoginBtn.stopLoading();
                // For email logins, specific server codes map to an error on the password or email
                // field. Two codes give a too-many-attempts toast with different wait texts, one
                // shows the server's own message, and any other code shows the generic failure
                // toast.
                if(errorCode == 8200) {
                    mEdtPassword.showError(R.string.common_password_error);
                } else if(errorCode == 20480) {
                    mEdtEmail.showError(R.string.common_account_account_not_exist);
                } else if(errorCode == 8210) {
                    Utility.showToast(String.format(Utility.getResString(R.string.account_center_account_login_too_much), "15 " + Utility.getResString(R.string.common_time_minute)));
                } else if(errorCode == 8211) {
                    Utility.showToast(String.format(Utility.getResString(R.string.account_center_account_login_too_much), "3 " + Utility.getResString(R.string.common_time_hour)));
                } else if(errorCode == 12309){
                    Utility.showToast(message);
                }else{
                    Utility.showToast(R.string.account_center_account_login_failed);
                }
            }else{
                // A third-party failure signs out of the provider that was used, stops mProgress
                // and shows the generic failure toast.
                if (type == AccountManager.LOGIN_TYPE_FACEBOOK){
                    LoginManager.getInstance().logOut();
                }else{
                    mGoogleSignInClient.signOut();
                }
                mProgress.clearAnimation();
                mProgress.setVisibility(View.GONE);
                Utility.showToast(R.string.account_center_account_login_failed);
            }
        }
    }


/**
 * Token delegate used right after registration. On success it sets LOG_IN_SUCCESS, stops the
 * register fragment's loading state and opens VerifyFragment from that fragment, without the
 * device sync or finish step of the base loginSuccess.
 */
private class TokenAfterRegisterDelegate extends TokenDelegate {
    private RegisterFragment fragment;

    private TokenAfterRegisterDelegate( RegisterFragment registerFragment) {
        super(0);
        this.fragment = registerFragment;
    }


    @Override
    protected void loginSuccess() {
        getActivity().setResult(MainActivity.LOG_IN_SUCCESS);
        VerifyFragment verifyFragment = new VerifyFragment();
        Bundle bundle  = new Bundle();
        bundle.putBoolean("AlreadySend",true);
        bundle.putBoolean("FinishActivity",true);
        verifyFragment.setArguments(bundle);
        fragment.stopLoading();
        fragment.goToSubFragment( verifyFragment);
    }
}


}
