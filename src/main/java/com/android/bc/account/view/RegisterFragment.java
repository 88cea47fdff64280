/*
 * Drives the account sign-up screen: it fills a shared login layout with sign-up labels, keeps the
 * submit button off until the agreement checkbox is ticked, checks the mailbox and password, and
 * sends a register request. On success it may post a separate subscription request and then hands
 * the credentials to the RegisterCallback so the host can log in. On rejection it stops the button
 * spinner and shows an error. keyHeight, a third of the display height, is shared by the layout
 * listener and the first height check, which hide the title while the soft keyboard takes up
 * space.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.account.RegisterRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.LoadingButton;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BCFragment implements View.OnClickListener, View.OnLayoutChangeListener {

    /**
     * Implemented by the host, which receives the just-registered credentials so it can log in
     * with them right away.
     */
    interface RegisterCallback {
        void doLogin(String account, String password);
    }

    private CommonEditText mEdtAccount;
    private CommonEditText mEdtPassword;
    private LoadingButton btnRegister;
    private TextView title;
    /**
     * One third of the display height in pixels. It stays 0 if no activity was attached when the
     * view was created, and then any height change counts as the keyboard.
     */
    private int keyHeight;
    private View mCheckView;
    private View mCheckSubscripView;

    /**
     * Optional. With no callback set, a successful registration only reports events and leaves the
     * button spinner running.
     */
    private RegisterCallback mCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_accout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // Example: a 1920 px tall display gives keyHeight 640.
            keyHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3;
        }

        // Layout changes are what detect the soft keyboard opening or closing (see
        // onLayoutChange).
        view.addOnLayoutChangeListener(this);

        // The layout is shared with login, so the login button id is reused and relabelled for
        // sign-up.
        btnRegister = view.findViewById(R.id.btn_login);
        btnRegister.setOnClickListener(this);
        btnRegister.setText(R.string.account_center_account_sigin_button);
        // Stays disabled until the agreement checkbox is selected in onClick.
        btnRegister.setEnabled(false);

        ImageView backView = view.findViewById(R.id.im_back);
        backView.setOnClickListener(this);
        backView.setImageResource(R.drawable.account_back);

        title = view.findViewById(R.id.login_tv_title);
        mEdtAccount = view.findViewById(R.id.login_edit_username);
        mEdtPassword = view.findViewById(R.id.login_edit_password);
        mEdtAccount.setBottomLineRightMargin();
        mEdtPassword.setBottomLineRightMargin();
        // Hide useless views
        view.findViewById(R.id.tv_tip_login_device).setVisibility(View.GONE);
        setViewData(view);
        configTextUnderButton(view);
    }

    /**
     * Sets up the agreement and subscription checkboxes and turns the text under the button into
     * tappable policy and terms links that open in the activity's web view.
     */
    private void configTextUnderButton(View view) {
        mCheckView = view.findViewById(R.id.im_check_agree);
        mCheckView.setVisibility(View.VISIBLE);
        mCheckView.setOnClickListener(this);

        mCheckSubscripView = view.findViewById(R.id.im_check_subscribe);
        // The subscription checkbox and its label only appear for the client type that AppClient
        // reports, and otherwise stay hidden.
        view.findViewById(R.id.tv_check_subscribe).setVisibility(AppClient.getIsReolinkClient() ? View.VISIBLE : View.GONE);
        mCheckSubscripView.setVisibility(AppClient.getIsReolinkClient() ? View.VISIBLE : View.GONE);
        mCheckSubscripView.setOnClickListener(this);

        TextView tvUnderBtn = view.findViewById(R.id.tv_forget_password);
        // Clears the inherited text so it is blank if neither branch below applies.
        tvUnderBtn.setText("");
        // This branch, used when both link addresses are non-empty, builds a sentence with both
        // links; the else-if branch links only the policy.
        if (!TextUtils.isEmpty("https://www.retailer.example/privacy-policy/") && !TextUtils.isEmpty("https://www.retailer.example/terms-conditions/")) {
            String policy = Utility.getResString(R.string.help_config_page_privacy_policy_item_label);
            String terms = Utility.getResString(R.string.help_config_page_terms_item_label);
            String tip = String.format(Utility.getResString(R.string.account_center_account_sigin_privacy_policy_and_terms), terms, policy);
            // A leading asterisk is added and painted red, which shifts every index in tip by one
            // inside styledTip.
            SpannableStringBuilder styledTip = new SpannableStringBuilder("*" + tip);
            styledTip.setSpan(new ForegroundColorSpan(Utility.getResColor(R.color.common_red_text)), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Span bounds add 1 to undo the asterisk shift. Example: if tip is "Agree to Terms and
            // Policy", policy starts at 19 in tip, so its span covers 20 to 26 in styledTip,
            // exactly the word. Both spans depend on indexOf finding the labels, so a translation
            // that changes them would misplace the links.
            styledTip.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null) {
                        activity.gotoWebViewActivity("https://www.retailer.example/privacy-policy/",
                                Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            }, tip.indexOf(policy) + 1, tip.indexOf(policy) + policy.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            styledTip.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null) {
                        activity.gotoWebViewActivity("https://www.retailer.example/terms-conditions/",
                                Utility.getResString(R.string.help_config_page_terms_item_label));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            }, tip.indexOf(terms) + 1, tip.indexOf(terms) + terms.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvUnderBtn.setText(styledTip);
            // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
            // would not respond.
            tvUnderBtn.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (!TextUtils.isEmpty("https://www.retailer.example/privacy-policy/")) {
            String policy = Utility.getResString(R.string.help_config_page_privacy_policy_item_label);
            String tip = String.format(Utility.getResString(R.string.account_center_account_sigin_privacy_policy), policy);
            // No asterisk here, so the indexes from tip are used unchanged.
            SpannableStringBuilder styledTip = new SpannableStringBuilder(tip);
            styledTip.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null) {
                        activity.gotoWebViewActivity("https://www.retailer.example/privacy-policy/",
                                Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
                    }
                }
            }, tip.indexOf(policy), tip.indexOf(policy) + policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvUnderBtn.setText(styledTip);
            tvUnderBtn.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Applies sign-up strings and icons to the shared layout and hides the title when the view is
     * short.
     */
    private void setViewData(View view) {
        title.setText(R.string.account_center_account_sigin_titile);
        mEdtAccount.setHint(R.string.common_mailbox_mailbox_description);
        mEdtPassword.setHint(R.string.common_password_password_description);
        mEdtPassword.setRightButtonType(0);
        mEdtPassword.setLeftImage(R.drawable.edt_password);

        // Posted so the check runs after layout, when view.getHeight() is real. Example: with
        // keyHeight 640, a view shorter than 1280 px loses its title.
        title.post(new Runnable() {
            @Override
            public void run() {
                if (view.getHeight() < (keyHeight * 2)) {
                    title.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Must be set before a registration succeeds, or the automatic login is skipped.
     */
    public void setCallback(RegisterCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard before popping back so it does not stay over the previous fragment;
        // always consumes the back press.
        hideSoftInputSync();
        backToLastFragment();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Any click clears the old field errors first, so a failed check shows only the newest
        // message.
        mEdtAccount.hideError();
        mEdtPassword.hideError();

        if (v.getId() == R.id.im_back) {
            onBackPressed();
        } else if (v.getId() == R.id.im_check_agree) {
            // Toggling agreement also turns the submit button on or off, so registering needs a
            // ticked box.
            mCheckView.setSelected(!mCheckView.isSelected());
            btnRegister.setEnabled(mCheckView.isSelected());
        } else if (v.getId() == R.id.im_check_subscribe) {
            mCheckSubscripView.setSelected(!mCheckSubscripView.isSelected());
        } else {
            // Any other click is taken as the submit button.
            hideSoftInput();
            // The mailbox is trimmed but the password is used as typed, so surrounding spaces
            // count toward its length.
            String account = mEdtAccount.getText().toString().trim();
            String password = mEdtPassword.getText().toString();
            boolean isMatched = Utility.isEmailAddress(account);
            // Checks run in order and stop at the first failure: empty mailbox, bad format, empty
            // password, then fewer than 8 characters.
            if (TextUtils.isEmpty(account)) {
                mEdtAccount.showError(R.string.common_mailbox_can_not_be_blank);
            } else if (!isMatched) {
                mEdtAccount.showError(R.string.common_mailbox_error_format);
            } else if (TextUtils.isEmpty(password)) {
                mEdtPassword.showError(R.string.common_password_can_not_be_blank);
            } else if (password.length() < 8) {
                mEdtPassword.showError(R.string.common_password_not_less_than_8_letters);
            } else {
                // The spinner keeps running through success; only onReject or an outside
                // stopLoading call ends it.
                btnRegister.showLoading();
                new RegisterRequest(account, password, new BaseRequest.Delegate() {

                    @Override
                    public void onConfirm(String data) {
                        // The subscription state is read when the response arrives, not when the
                        // request was sent.
                        if (mCheckSubscripView.isSelected()) {
                            reportEvent("Cloud", "subscribeWhenRegisterSuccess");
                            doSubscript();
                        }
                        // The event name depends on MainFragment.mWentLogin, a static flag that
                        // tells which entry path led here.
                        reportEvent("Cloud", MainFragment.mWentLogin ? "registerAccountSuccessFromDeviceList" : "registerSuccess");
                        // isDetached guards the callback so a fragment that has been removed does
                        // not start a login.
                        if (!isDetached() && mCallback != null) {
                            mCallback.doLogin(account, password);
                        }
                    }

                    @Override
                    public void onReject(int errorCode, String errorReason) {
                        if (!isDetached()) {
                            btnRegister.stopLoading();
                            // This one code is shown inline as an already-registered mailbox;
                            // every other rejection shows a generic failure toast.
                            if (errorCode == 20482) {
                                mEdtAccount.showError(R.string.common_mailbox_already_registered);
                            } else {
                                Utility.showToast(R.string.account_center_account_sigin_failed);
                            }
                        }
                    }
                }).sendRequestAsync();
                // Stored right after sending, before any answer: 2 if subscribe was ticked, 1 if
                // not, whatever the outcome of the request.
                Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_VIEW_SUBSCRIPTION_STATUS", mCheckSubscripView.isSelected() ? 2 : 1);
            }
        }
    }

    private static final String SUBSCRIBE_URL = "https://vendor.example/wp-json/v2/subscriptions/";
    /**
     * Posts the mailbox to the subscription endpoint as fire-and-forget; its result is never
     * reported back to the screen.
     */
    private void doSubscript() {
        new PostJsonRequest() {
            @Override
            protected String getUrl() {
                return SUBSCRIBE_URL;
            }

            @Override
            protected Delegate getDelegate() {
                // No delegate is given, so no success or failure reaches this fragment.
                return null;
            }

            @Override
            protected String getJson() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Reads the field when the body is built, so it uses whatever the mailbox
                    // field holds at that moment.
                    jsonObject.put("email", mEdtAccount.getText().toString().trim());
                    jsonObject.put("subject", "Subscribe-for-business");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                Map<String, String> map = new ArrayMap<>();
                // An extra cookie header is added only when the constant URL contains one of these
                // marker words; otherwise the header map is empty.
                if (SUBSCRIBE_URL.contains("sandbox") || SUBSCRIBE_URL.contains("develop")) {
                    map.put("Cookie", "reolink_internal_staff=yes");
                }
                return map;
            }
        }.sendRequestAsync();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Posted so the title visibility changes after the current layout pass instead of during
        // it.
        v.post(new Runnable() {
            @Override
            public void run() {
                // Zero bottoms are skipped because the first layout reports oldBottom 0. Example:
                // with keyHeight 640, bottom going from 1800 to 1000 shrinks by 800, so the title
                // is hidden; going back grows by 800 and shows it.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                    title.setVisibility(View.GONE);
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                    title.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Lets the host stop the spinner, for example after its login attempt ends.
     */
    public void stopLoading() {
        btnRegister.stopLoading();
    }
}
