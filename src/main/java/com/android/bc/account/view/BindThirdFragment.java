/*
 * Lists the Google and Facebook credentials bound to the account and lets the user bind or unbind
 * each provider. onViewCreated wires the Facebook callback manager and builds the Google sign-in
 * client, then queryBindInfo sends a GET whose reply comes to this fragment's onConfirm. onConfirm
 * parses the reply into BindInfo objects, which set the per-provider bound flags and the ids later
 * needed for unbinding. Binding runs the provider's sign-in, receives its result through
 * onActivityResult, and posts the credential with BindThirdRequest. Unbinding needs the account to
 * have a password: with one, a confirm dialog leads to UnbindThirdRequest; without one, a
 * password-recovery email is sent first.
 */
package com.android.bc.account.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.IDCodeByEmailRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.DeleteRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ImmersiveEffectUtil;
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
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindThirdFragment extends BCFragment implements View.OnClickListener, BaseRequest.Delegate {
    /**
     * Request code that lets onActivityResult recognise the Google sign-in result. Results with
     * any other request code go to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 11;

    private BCNavigationBar mNavBindThird;

    private LinearLayout mLlBindGoogle;
    private LinearLayout mLlBindFb;
    private TextView mTvGoogleBind;
    private TextView mTvFbBind;
    private TextView mTvId;
    private ImageView mImBtnGoogle;
    private ImageView mImBtnFb;
    /**
     * The two bound flags are written only by setGoogleBind and setFbBind. onClick reads them to
     * choose between binding and unbinding.
     */
    private boolean mGooglebind;
    private boolean mFbBind;
    private CallbackManager callbackManager;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Set from the latest listing reply and read by UnbindThirdRequest for the id in its URL. An
     * unbind does not clear them.
     */
    private BindInfo mGoogleBindInfo;
    private BindInfo mFbBindInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bind_third_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNavBindThird = view.findViewById(R.id.nav_bind_third);
        mLlBindGoogle = view.findViewById(R.id.ll_google_contain);
        mLlBindFb = view.findViewById(R.id.ll_bind_fb);
        mLlBindFb.setOnClickListener(this);
        mLlBindGoogle.setOnClickListener(this);
        mTvGoogleBind = view.findViewById(R.id.tv_google_bind);
        mTvFbBind = view.findViewById(R.id.tv_fb_bind);
        mTvId = view.findViewById(R.id.tv_id);

        mImBtnGoogle = view.findViewById(R.id.im_btn_google);
        mImBtnFb = view.findViewById(R.id.im_btn_fb);

        // The manager must exist and be registered before doFbBind runs, because onActivityResult
        // forwards non-Google results to it and it delivers them to fbCallback.
        callbackManager = CallbackManager.Factory.create();


        LoginManager.getInstance().registerCallback(callbackManager, fbCallback);
        // If building the Google client throws, the exception is only logged and
        // mGoogleSignInClient stays null. doGoogleBind then does nothing.
        try {
            // Requests a server auth code for the client id in the string resource, together with
            // an app-data scope and the email. That auth code is the credential bindGoogle later
            // posts with method "code".
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                    .requestServerAuthCode(Utility.getResString(R.string.google_client_id))
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        } catch (Exception e) {
            Log.d("google", "onViewCreated: " + e);
        }

        // Called with a null delegate, so nothing in this fragment reacts when the refresh
        // finishes.
        AccountManager.getInstance().refreshAccount(null);
        initViewData();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    private void initViewData() {
        if (getActivity() != null) {
            ImmersiveEffectUtil.adaptStatusLight(getActivity().getWindow(), true);
        }
        mNavBindThird.setTitle(R.string.sidebar_account_bind_third_part_page_title);
        mNavBindThird.getRightButton().setVisibility(View.GONE);
        mNavBindThird.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AccountBean.Email email = AccountManager.getInstance().getEmail();
        if (email != null) {
            mTvId.setText(email.getAddress());
        }
        // Starts the listing request. The rows take their bound state only when its reply arrives.
        queryBindInfo();
    }

    /**
     * Sends a GET with the token header and no parameters. The fragment itself is the delegate, so
     * the reply goes to onConfirm or onReject.
     */
    private void queryBindInfo() {
        new GetRequest() {
            @Override
            protected String getUrl() {
                return "https://api.camvendor.example/v1.0/users/@me/3rd-credentials/";
            }

            @Override
            protected BaseRequest.Delegate getDelegate() {
                return BindThirdFragment.this;
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return getHeaderWithToken();
            }
        }.sendRequestAsync();
    }

    /**
     * Parses the reply as a JSON array and converts each element back to a string, which Gson
     * reads into a BindInfo. System keys are matched ignoring case, other keys are skipped, and
     * when a provider appears twice the last entry wins. For example,
     * [{"id":3,"system":{"key":"Google"}}] sets Google bound with id 3 and leaves Facebook
     * unbound. A provider missing from the reply keeps any BindInfo stored earlier. A malformed
     * body is printed and leaves the views unchanged.
     */
    @Override
    public void onConfirm(String date) {
        try {
            JSONArray jsonArray = new JSONArray(date);
            boolean fbBind = false;
            boolean googleBind = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                String json = jsonArray.getString(i);
                Gson g = new Gson();
                BindInfo bindInfo = g.fromJson(json, BindInfo.class);
                String system = bindInfo.getSystem().getKey();

                if ("google".equalsIgnoreCase(system)) {
                    googleBind = true;
                    mGoogleBindInfo = bindInfo;
                } else if ("facebook".equalsIgnoreCase(system)) {
                    fbBind = true;
                    mFbBindInfo = bindInfo;
                }
            }
            setGoogleBind(googleBind);
            setFbBind(fbBind);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReject(int errorNo, String error) {
        Utility.showToast(error);
    }

    /**
     * Records the flag and makes the row visible. A bound row gets the frame background, text that
     * is white in night mode and dark grey otherwise, the "bound" label and the tick image. An
     * unbound row gets the selector background, the white colour resource, the "to bind" label and
     * the lock image.
     */
    private void setFbBind(boolean bind) {
        mFbBind = bind;
        mLlBindFb.setVisibility(View.VISIBLE);
        mLlBindFb.setBackgroundResource(bind ? R.drawable.bind_frame : R.drawable.binding_button_selector);
        mTvFbBind.setTextColor(bind ? (Utility.getIsNightMode() ? 0xFFFFFFFF : 0xFF333333) : Utility.getResColor(R.color.white));
        mTvFbBind.setText(bind ? R.string.sidebar_account_bind_third_part_page_bound_button : R.string.sidebar_account_bind_third_part_page_to_bind_button);
        mImBtnFb.setImageResource(bind ? R.drawable.bind_gou : R.drawable.bind_lock);
    }

    /**
     * Draws the Google row by the same rules that setFbBind uses for the Facebook row.
     */
    private void setGoogleBind(boolean bind) {
        mGooglebind = bind;
        mLlBindGoogle.setVisibility(View.VISIBLE);
        mLlBindGoogle.setBackgroundResource(bind ? R.drawable.bind_frame : R.drawable.binding_button_selector);
        mTvGoogleBind.setTextColor(bind ? (Utility.getIsNightMode() ? 0xFFFFFFFF : 0xFF333333) : Utility.getResColor(R.color.white));
        mTvGoogleBind.setText(bind ? R.string.sidebar_account_bind_third_part_page_bound_button : R.string.sidebar_account_bind_third_part_page_to_bind_button);
        mImBtnGoogle.setImageResource(bind ? R.drawable.bind_gou : R.drawable.bind_lock);
    }

    /**
     * For each provider, an unbound row starts sign-in. A bound row opens the unbind confirmation
     * only when the account has a password; without a password it goes to createPassword instead,
     * and no unbind happens.
     */
    @Override
    public void onClick(View v) {
        if (v == mLlBindFb) {
            if (mFbBind) {
                if (!AccountManager.getInstance().isHasPassword()) {
                    createPassword();
                } else {
                    doFbUnbind();
                }
            } else {
                doFbBind();
            }
        } else if (v == mLlBindGoogle) {
            if (mGooglebind) {
                if (!AccountManager.getInstance().isHasPassword()) {
                    createPassword();
                } else {
                    doGoogleUnbind();

                }
            } else {
                doGoogleBind();
            }
        }
    }

    private void doGoogleUnbind() {

        // Yes sends the DELETE for Google. No only dismisses the dialog.
        new BCDialogBuilder(getContext())
                .setMessage(R.string.sidebar_account_bind_third_part_page_unbind_tip)
                .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new UnbindThirdRequest(true).sendRequestAsync();
                    }
                })
                .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    private void doFbUnbind() {
        // Same confirmation dialog as doGoogleUnbind, but Yes sends the DELETE for Facebook.
        new BCDialogBuilder(getContext())
                .setMessage(R.string.sidebar_account_bind_third_part_page_unbind_tip)
                .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new UnbindThirdRequest(false).sendRequestAsync();
                    }
                })
                .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RC_SIGN_IN is treated as a Google result. Every other request code is handed to the
        // Facebook callback manager, which calls fbCallback.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * getResult throws ApiException when sign-in failed, and the toast shows the text for its
     * status code. On success the account's server auth code is posted to bind Google.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String serverAuthCode = account.getServerAuthCode();
            bindGoogle(serverAuthCode);
        } catch (ApiException e) {
            Utility.showToast(GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
        }
    }

    private void doGoogleBind() {
        // With no client, because building it failed, the tap has no effect.
        if (mGoogleSignInClient != null) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private void doFbBind() {
        // Asks only for the public_profile permission. The outcome reaches fbCallback by way of
        // onActivityResult and callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    /**
     * Acts only when an email exists and its address is non-empty. Otherwise the tap silently does
     * nothing.
     */
    private void createPassword() {
        if (AccountManager.getInstance().getEmail() != null) {

            String address = AccountManager.getInstance().getEmail().getAddress();
            if (!TextUtils.isEmpty(address)) {
                sendRequestAndShowVerifyDialog(address);
            }
        }
    }

    private void sendRequestAndShowVerifyDialog(final String address) {

        // Sends the password-recovery code to the address. On success, and only while the fragment
        // is attached and has a context, it shows VerifySendEmailDialog with mode 2 and refreshes
        // the account when that dialog closes. A rejection with error number 20480 shows the
        // account-not-exist toast; any other error shows the send-failed toast.
        IDCodeByEmailRequest.getInstanceOfGetBackPassword(address, new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String date) {
                if (!isDetached() && getContext() != null) {
                    VerifySendEmailDialog dialog = new VerifySendEmailDialog(getContext(), address, 2);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AccountManager.getInstance().refreshAccount(null);
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onReject(int errorNo, String error) {
                if (!isDetached()) {
                    if (errorNo == 20480) {
                        Utility.showToast(R.string.common_account_account_not_exist);
                    } else {
                        Utility.showToast(R.string.common_mailbox_send_mail_failed);
                    }
                }
            }
        }).sendRequestAsync();
    }

    private void bindFacebook(String access_token) {
        new BindThirdRequest(access_token, "facebook").sendRequestAsync();
    }

    private void bindGoogle(String credential) {
        new BindThirdRequest(credential, "google").sendRequestAsync();
    }

    /**
     * A successful login posts the access token with method "token". Cancel shows the login-failed
     * toast, and an error shows the exception's text.
     */
    FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken mAccessToken = loginResult.getAccessToken();
            bindFacebook(mAccessToken.getToken());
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
     * Gson target for one element of the listing reply. The id stays 0 when the element has no id
     * field.
     */
    private static class BindInfo {

        /**
         * id : 1
         * system : {"key":"facebook","title":"Facebook"}
         * created_at : 1517302037000
         */

        private int id = 0;
        private SystemBean system;
        private long createdAt;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public SystemBean getSystem() {
            return system;
        }

        public void setSystem(SystemBean system) {
            this.system = system;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public static class SystemBean {
            /**
             * key : facebook
             * title : Facebook
             */

            private String key;
            private String title;
            private String logo;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }
        }
    }

    /**
     * Posts a JSON body with system, method and credentials. For example, bindGoogle("abc") sends
     * {"system":"google","method":"code","credentials":"abc"}, while Facebook uses method "token".
     */
    private class BindThirdRequest extends PostJsonRequest {
        private String credentials;
        private String system;// google or facebook

        BindThirdRequest(String credentials, String system) {
            this.credentials = credentials;
            this.system = system;
        }

        @Override
        protected String getUrl() {
            return "https://api.camvendor.example/v1.0/users/@me/3rd-credentials/";
        }

        @Override
        protected BaseRequest.Delegate getDelegate() {
            // On success it marks the row bound at once and then queries the listing again. That
            // second query loads the new BindInfo, whose id a later unbind needs.
            return new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String date) {
                    Utility.showToast("bind to " + system + " successfully");
                    if (system.equals("facebook")) {
                        setFbBind(true);
                    } else {
                        setGoogleBind(true);
                    }
                    queryBindInfo();
                }

                @Override
                public void onReject(int errorNo, String error) {
                    Utility.showToast(error);
                }
            };

        }

        @Override
        protected String getJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("system", system);
                // Any system other than "facebook" gets "code", matching the Google server auth
                // code.
                object.put("method", system.equals("facebook") ? "token" : "code");
                object.put("credentials", credentials);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }

        @Override
        protected Map<String, String> getHeadersMap() {
            return getHeaderWithToken();
        }
    }

    /**
     * Sends a DELETE that carries the credential id in the URL and has no delete-value list.
     * isGoogle selects which provider's stored BindInfo supplies that id.
     */
    private class UnbindThirdRequest extends DeleteRequest {
        private boolean isGoogle;

        private UnbindThirdRequest(boolean isGoogle) {
            this.isGoogle = isGoogle;
        }

        @Override
        protected Map<String, String> getHeadersMap() {
            return getHeaderWithToken();
        }

        @Override
        protected List<Long> getDeleteValueList() {
            return null;
        }

        @Override
        protected String getUrl() {
            // With no BindInfo loaded for the provider, the id stays 0. A binding made during
            // this session is loaded by the listing query sent after it succeeds. A loaded id of
            // 5 makes the last path segment "5".
            int id = 0;
            if (isGoogle && mGoogleBindInfo != null) {
                id = mGoogleBindInfo.getId();
            } else if (!isGoogle && mFbBindInfo != null) {
                id = mFbBindInfo.getId();
            }
            return "https://api.camvendor.example/v1.0/users/@me/3rd-credentials/" + id;
        }

        @Override
        protected BaseRequest.Delegate getDelegate() {
            // On success it marks only the affected row unbound and does not query the listing
            // again, so the stored BindInfo for that provider remains.
            return new Delegate() {
                @Override
                public void onConfirm(String date) {
                    Utility.showToast("unbind successfully");
                    if (isGoogle) {
                        setGoogleBind(false);
                    } else {
                        setFbBind(false);
                    }
                }

                @Override
                public void onReject(int errorNo, String error) {
                    Utility.showToast(error);
                }
            };
        }
    }
}
