/*
 * Drives the email-verification screen for the account's address: it sends a verification email,
 * then runs a 60-second countdown before offering a resend link. onViewCreated picks the first
 * state from the "AlreadySend" argument, showing the sent state and starting the countdown at
 * once, or showing the address with a verify button. Both the button and the resend link send an
 * IDCodeByEmailRequest, and on confirm they switch to the sent state and restart the countdown.
 * When the countdown ends the account is refreshed, and if the email is now verified the fragment
 * leaves the same way the back button does. The "FinishActivity" argument decides between
 * finishing the activity and returning to the last fragment.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.IDCodeByEmailRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

/**
 * 邮箱认证
 */
public class VerifyFragment extends BCFragment {
    /**
     * Resolved once when the class is initialised, so the title keeps the text of the language in
     * effect at that moment.
     */
    private static final String VERIFY_EMAIL_TITLE = Utility.getResString(R.string.sidebar_account_mailbox_page_mailbox_verification);
    private static final String VERIFY_EMAIL = Utility.getResString(R.string.sidebar_account_mailbox_page_mailbox_unverified);

    private BCNavigationBar mNav;
    private TextView mTitleTv;
    private BCLoadButton mBtnVerify;
    private TextView mTvResend;
    private TextView mTvContent;
    private TextView mTvEmailAddress;
    private ImageView mTopImageView;
    /**
     * Holds the latest verification request; each send replaces it.
     */
    private IDCodeByEmailRequest idCodeByEmailRequest;
    /**
     * One timer, reused by every startCountDown: 60,000 ms in total with a tick every 1,000 ms.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            // l is the time left in milliseconds and integer division drops the fraction. Example:
            // 59,400 ms gives "59", formatted into the resend text as "59s".
            String second = String.valueOf((int) (l / 1000));
            String notReceiveEmailTip = Utility.getResString(R.string.cloud_store_settings_page_not_receive_tip);
            String resentInSomeTime = String.format(Utility.getResString(R.string.cloud_store_settings_page_resend_in_some_time), second + "s");
            // During the countdown the text has no clickable span, so a resend is not possible
            // until onFinish rebuilds it.
            SpannableStringBuilder resendBuilder = new SpannableStringBuilder();
            resendBuilder.append(notReceiveEmailTip);
            resendBuilder.append(resentInSomeTime);
            mTvResend.setText(resendBuilder);
        }

        @Override
        public void onFinish() {
            // Refreshes the account when the wait ends, to see whether the address was verified
            // meanwhile; a failed refresh is ignored and the user keeps the resend link.
            AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
                @Override
                public void onSuccess() {
                    if (AccountManager.getInstance().isEmailVerified()) {
                        // Navigation is posted with runOnUiThread so it runs on the main thread
                        // whatever thread the refresh reports on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Skips navigation once the fragment is no longer added to
                                    // its activity.
                                    if (VerifyFragment.this.isAdded()) {
                                        Bundle bundle = getArguments();
                                        // True closes the whole activity; otherwise the previous
                                        // fragment is shown again.
                                        if (bundle != null && bundle.getBoolean("FinishActivity")) {
                                            if (getActivity() != null) {
                                                getActivity().finish();
                                            }
                                        } else {
                                            backToLastFragment();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFail() {

                }
            });


            // Builds "tip + resend" with only the resend part clickable and coloured. The spans
            // cover the range from the tip's length to the tip's length plus the resend length;
            // for a 20-character tip and a 6-character resend that is 20 to 26, exclusive at both
            // ends so text typed at the edges does not join the link.
            String notReceiveEmailTip = Utility.getResString(R.string.cloud_store_settings_page_not_receive_tip);
            String resend = Utility.getResString(R.string.cloud_store_settings_page_resend);
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Utility.getResColor(R.color.hyperlink_text_color));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    sendVerifyRequest();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The link is marked by colour alone, with no underline.
                    ds.setUnderlineText(false);
                }
            };
            SpannableStringBuilder resendBuilder = new SpannableStringBuilder();
            resendBuilder.append(notReceiveEmailTip);
            resendBuilder.append(resend);
            resendBuilder.setSpan(clickableSpan, notReceiveEmailTip.length(), notReceiveEmailTip.length() + resend.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            resendBuilder.setSpan(foregroundSpan, notReceiveEmailTip.length(), notReceiveEmailTip.length() + resend.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
            // highlight keeps a tap from painting a background behind the link.
            mTvResend.setMovementMethod(LinkMovementMethod.getInstance());
            mTvResend.setText(resendBuilder);
            mTvResend.setHighlightColor(Utility.getResColor(R.color.transparent));
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates here; views are found and wired in onViewCreated.
        View view = inflater.inflate(R.layout.verify_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNav = view.findViewById(R.id.nav);
        mTitleTv = view.findViewById(R.id.verify_fragment_title_tv);
        mBtnVerify = view.findViewById(R.id.btn_verify);
        mTvResend = view.findViewById(R.id.tv_resend);
        mTvContent = view.findViewById(R.id.tv_content);
        mTvEmailAddress = view.findViewById(R.id.tv_email_address);
        mTopImageView = view.findViewById(R.id.verify_fragment_top_image_view);

        // Falls back to an empty string when the account has no email object.
        String emailAddress = "";
        if (AccountManager.getInstance().getEmail() != null) {
            emailAddress = AccountManager.getInstance().getEmail().getAddress();
        }
        mTvEmailAddress.setText(emailAddress);
        Bundle bundle = getArguments();
        // "AlreadySend" true means the caller has already sent the email, so the screen opens in
        // the sent state with the countdown running.
        if (bundle != null && bundle.getBoolean("AlreadySend")) {
            setHaveSendEmailUi();
            startCountDown();
        } else {
            // Unsent state: the address is shown as the title, the separate address line is hidden
            // and the verify button is offered.
            mTitleTv.setText(emailAddress);
            mTvContent.setText(R.string.common_view_email_not_verify_tip);
            mTvEmailAddress.setVisibility(View.GONE);
            mBtnVerify.setVisibility(View.VISIBLE);
        }

        mNav.setTitle(VERIFY_EMAIL_TITLE);
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Shows loading while the request runs and stops it on either result; a rejection shows
        // the server's message as a toast.
        mBtnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnVerify.showLoading();
                AccountBean.Email email = AccountManager.getInstance().getEmail();
                if (email != null) {
                    idCodeByEmailRequest = IDCodeByEmailRequest.getInstanceOfVerifyEmail(email.getAddress(), new BaseRequest.Delegate() {
                        @Override
                        public void onConfirm(String data) {
                            mBtnVerify.stopLoading();
                            setHaveSendEmailUi();
                            startCountDown();
                        }

                        @Override
                        public void onReject(int errorCode, String Message) {
                            mBtnVerify.stopLoading();
                            Utility.showToast(Message);
                        }
                    });
                    idCodeByEmailRequest.sendRequestAsync();
                }
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        // The timer is cancelled first so onFinish cannot navigate again after leaving;
        // refreshAccount(null) refreshes with no callback. Returning true marks the back press as
        // handled.
        countDownTimer.cancel();
        AccountManager.getInstance().refreshAccount(null);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean("FinishActivity")) {
            getActivity().finish();
        } else {
            backToLastFragment();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps pending ticks and onFinish from touching this fragment's views
        // after it is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Same request as the verify button but without the loading state; called from the resend
     * link.
     */
    private void sendVerifyRequest() {
        AccountBean.Email email = AccountManager.getInstance().getEmail();
        if (email != null) {
            idCodeByEmailRequest = IDCodeByEmailRequest.getInstanceOfVerifyEmail(email.getAddress(), new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String data) {
                    setHaveSendEmailUi();
                    startCountDown();
                }

                @Override
                public void onReject(int errorCode, String Message) {
                    Utility.showToast(Message);
                }
            });
            idCodeByEmailRequest.sendRequestAsync();
        }
    }

    /**
     * Also disables the verify button, though setHaveSendEmailUi already hides it.
     */
    private void startCountDown() {
        countDownTimer.start();
        mBtnVerify.setEnabled(false);
    }

    /**
     * Switches every view to the email-sent state: new top image, resend line and address shown,
     * verify button hidden.
     */
    private void setHaveSendEmailUi() {
        mTopImageView.setImageResource(R.drawable.verifyemail_email_bg);
        mTvResend.setVisibility(View.VISIBLE);
        mTvContent.setText(R.string.cloud_store_settings_page_verify_in_some_time);
        mTitleTv.setText(R.string.cloud_store_settings_page_already_send_mail);
        mTvEmailAddress.setVisibility(View.VISIBLE);
        mBtnVerify.setVisibility(View.GONE);
    }
}
