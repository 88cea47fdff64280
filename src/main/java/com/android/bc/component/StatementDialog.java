/*
 * Shows a full-screen, transparent-background agreement dialog with clickable terms, privacy and
 * user-experience links, an opt-in check image and an agree button. onCreate prepares the window,
 * onStart binds the views and builds the linked texts, and the agree button stores the consent
 * flags in shared data, sets BaseActivity.sAgreed and dismisses. The cancel image exits the
 * application instead, and key-up events are swallowed, so agreeing or exiting are the ways out.
 * Each show installs a dismiss listener that fires a static, one-shot global callback.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

public class StatementDialog extends Dialog implements View.OnClickListener {
    private ImageView mImCancel;
    private TextView  mTvStatement;
    private ImageView mImAgree;
    private TextView  mTvImprove;
    private BCLoadButton mBtn;
    private View mVHolder;

    public StatementDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView on the next line, because
        // the window refuses feature requests once content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE); //除去标题栏
        setContentView(R.layout.statement_dialog);
        // A fully transparent drawable removes the default dialog frame, and the MATCH_PARENT
        // layout, applied after the content is set, stretches the window over the whole screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Views are looked up and listeners attached on every start rather than once in onCreate.
        // The holder gets this dialog as its listener, which makes it clickable even though
        // onClick has no case for it, so taps on it are consumed.
        mVHolder = findViewById(R.id.v_holder);
        mVHolder.setOnClickListener(this);

        mImCancel = (ImageView) findViewById(R.id.im_cancel);
        mImCancel.setOnClickListener(this);
        mTvStatement = (TextView) findViewById(R.id.tv_statement);
        mImAgree =  (ImageView) findViewById(R.id.im_agree);
        mImAgree.setOnClickListener(this);
        // The opt-in box starts unselected on each start; the selected flag, not the image, is
        // what the agree button reads.
        mImAgree.setSelected(false);
        mTvImprove = (TextView) findViewById(R.id.tv_improve);
        mBtn = (BCLoadButton) findViewById(R.id.btn);
        mBtn.setTextSizePx(Utility.getResDimention(R.dimen.dp_23));
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox choice only reaches the application object. The persisted join flag
                // below is decided by country alone: SIM country "US" or user country "us" stores
                // true even with the box unchecked, and any other pair stores false even with it
                // checked.
                GlobalApplication.getInstance().setAgreenImprove(mImAgree.isSelected());
                // 仅当国家为US时才记录为同意加入用户体验计划
                if ("us".equalsIgnoreCase(Utility.getUserSimCountry()) || "us".equalsIgnoreCase(Utility.getUserCountry())) {
                    Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT", true);
                } else {
                    Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT", false);
                }
                // The statement flag is saved and BaseActivity.sAgreed is set before dismiss, so
                // code run from the dismiss callback already sees both.
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(), "SHARE_FILE_KEY_IS_AGREE_STATEMENT", true);
                BaseActivity.sAgreed = true;
                dismiss();
            }
        });
        mBtn.setText(R.string.common_agree_and_continue);

        // Both texts are rebuilt from string resources on every start.
        initStatementTv();
        initImproveTv();
    }

    /**
     * 初始化用户体验计划TextView
     */
    private void initImproveTv(){
        // The label is inserted into the description format, then found again with indexOf so
        // exactly its characters get the clickable span. If the label text also appears earlier in
        // the description, that first occurrence is the one linked.
        final String str = Utility.getResString(R.string.common_privacy_user_experience);
        final String content = String.format(Utility.getResString(R.string.common_privacy_user_experience_description), str);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the user-experience page in the web view activity, titled with the same
                // label that was clicked.
                BaseActivity activity = getBaseActivity();
                if (null != activity) {
                    activity.gotoWebViewActivity(Utility.getResString(R.string.reolink_sidebar_page_user_experience_link), str);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Recolouring and dropping the underline applies only to the spanned label, not
                // the rest of the sentence.
                ds.setColor(Utility.getResColor(R.color.preview_selected));
                ds.setUnderlineText(false);
            }
        }, content.indexOf(str),
                content.indexOf(str) + str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvImprove.setText(spannableStringBuilder);
        // LinkMovementMethod routes touches on the text to the ClickableSpan; without it the span
        // is drawn but never receives clicks.
        mTvImprove.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 获取BaseActivity
     */
    private BaseActivity getBaseActivity() {
        // When the context is a ContextThemeWrapper, only one level is unwrapped. Either cast
        // throws ClassCastException if the context is not a BaseActivity. A null context gives
        // null, which both callers check.
        BaseActivity activity = null;
        Context ctx = getContext();
        if (ctx instanceof ContextThemeWrapper) {
            activity = (BaseActivity) ((ContextThemeWrapper) ctx).getBaseContext();
        } else {
            activity = (BaseActivity) ctx;
        }
        return activity;
    }

    /**
     * 初始化声明栏TextView
     */
    private void initStatementTv(){
        // The description format takes three labels in order: terms, privacy policy, and the agree
        // text. The agree text is the same string shown on the button at setup, so the sentence
        // names the button exactly.
        if (!TextUtils.isEmpty("https://www.vendor.example/privacy-policy/") && !TextUtils.isEmpty("https://www.vendor.example/terms-conditions/")) {
            final String privacyPolicyString = Utility.getResString(R.string.help_config_page_privacy_policy_item_label);
            final String termsString = Utility.getResString(R.string.help_config_page_terms_item_label);
            final String confirmString = Utility.getResString(R.string.common_agree_and_continue);
            final String content = String.format(Utility.getResString(R.string.common_privacy_description),
                    termsString,
                    privacyPolicyString,
                    confirmString);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
            // Privacy and terms each get their own span, located by indexOf in the formatted text.
            // The two spans differ only in target page and title.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BaseActivity activity = getBaseActivity();
                    if (null != activity) {
                        activity.gotoWebViewActivity("https://www.vendor.example/privacy-policy/", privacyPolicyString);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            }, content.indexOf(privacyPolicyString),
                    content.indexOf(privacyPolicyString) + privacyPolicyString.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BaseActivity activity = getBaseActivity();
                    if (null != activity) {
                        activity.gotoWebViewActivity("https://www.vendor.example/terms-conditions/", Utility.getResString(R.string.help_config_page_terms_item_label));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            }, content.indexOf(termsString),
                    content.indexOf(termsString) + termsString.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mTvStatement.setText(spannableStringBuilder);
            mTvStatement.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (!TextUtils.isEmpty("https://www.vendor.example/privacy-policy/")) {
            final String privacyPolicyString = Utility.getResString(R.string.help_config_page_privacy_policy_item_label);
            final String confirmString = Utility.getResString(R.string.common_agree_and_continue);
            final String content = String.format(Utility.getResString(R.string.common_privacy_description_no_terms),
                    privacyPolicyString,
                    confirmString);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BaseActivity activity = getBaseActivity();
                    if (null != activity) {
                        activity.gotoWebViewActivity("https://www.vendor.example/privacy-policy/", privacyPolicyString);
                    }
                }
            }, content.indexOf(privacyPolicyString),
                    content.indexOf(privacyPolicyString) + privacyPolicyString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvStatement.setText(spannableStringBuilder);
            mTvStatement.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_cancel:
                // Declining exits the whole application through GlobalApplication instead of only
                // dismissing the dialog.
                GlobalApplication.getInstance().exit();
                break;
            case R.id.im_agree:
                // Toggles the selected flag and swaps the check image to match; the agree button
                // later reads this flag.
                mImAgree.setSelected(!mImAgree.isSelected());
                mImAgree.setImageResource(mImAgree.isSelected() ?R.drawable.app_clicked : R.drawable.agree_uncheck);
                break;
            default:
                break;
        }
    }

    /**
     * Every key-up is consumed without calling super, so Dialog never gets the back key and cannot
     * cancel itself that way.
     */
    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // 不接受返回键
        return true;
    }

    /**
     * Static, so one callback is shared by all instances. It is set from outside before showing
     * and stays until a dismissal consumes it.
     */
    private static View.OnClickListener sGlobalListener;

    public static void setGlobalDismissListener(@Nullable View.OnClickListener listener) {
        sGlobalListener = listener;
    }

    @Override
    public void show() {
        // Each show replaces any dismiss listener set earlier on this dialog. On dismissal the
        // global callback runs once with a null view and is then cleared, so a later dismissal
        // does nothing unless a new callback is registered.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != sGlobalListener) {
                    sGlobalListener.onClick(null);
                    sGlobalListener = null;
                }
            }
        });
        super.show();
    }
}
