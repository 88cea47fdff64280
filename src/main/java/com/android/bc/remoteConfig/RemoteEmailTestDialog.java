/*
 * A dialog that runs a test in three panels: a first-step panel with a start button, a loading
 * panel with an animated image, and a result panel with an icon, text and a close button. Pressing
 * the first-step button swaps to the loading panel, starts the animation and calls the delegate's
 * onEmailTest. onEmailTestSuccess or onEmailTestFail then stops the animation and reveals the
 * result panel. show() resets to the first panel, so the same instance can be reopened. Views are
 * bound only when the inflater service is available.
 */
package com.android.bc.remoteConfig;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.LoadingImage;

public class RemoteEmailTestDialog extends Dialog {
    private View mFirstStepLayout;
    private View mFirstStepButton;

    private View mLoadingLayout;
    private LoadingImage mLoadingImage;

    private View mSecondStepLayout;
    private TextView mSecondStepResultTv;
    private ImageView mSecondStepResultImageView;
    private View mSecondStepButton;

    private EmailTestDialogDelegate mDelegate;

    public RemoteEmailTestDialog(@NonNull Context context) {
        super(context);
        initDialog(context);
    }

    /**
     * Inflates with a null root because the dialog window becomes the parent once setContentView
     * runs.
     */
    private void initDialog(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.remote_email_test_dialog_layout, null, false);
            if (this.getWindow() != null) {
                // A fully transparent window background, so the default dialog frame does not
                // paint behind the inflated layout.
                this.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            }

            this.setContentView(view);
            // An outside tap will not dismiss the dialog, including while the loading panel is
            // showing.
            this.setCanceledOnTouchOutside(false);
            // findView must run before initListener, because the listeners are attached to the
            // fields that findView fills.
            findView(view);
            initListener();
        }

    }

    private void findView(View view) {
        mFirstStepLayout = view.findViewById(R.id.email_test_first_step_layout);
        mFirstStepButton = view.findViewById(R.id.email_test_first_step_button);

        mLoadingLayout = view.findViewById(R.id.email_test_loading_layout);
        mLoadingImage = (LoadingImage) view.findViewById(R.id.email_test_loading_image);

        mSecondStepLayout = view.findViewById(R.id.email_test_second_step_layout);
        mSecondStepResultTv = view.findViewById(R.id.remote_email_test_result_tv);
        mSecondStepResultImageView = view.findViewById(R.id.remote_email_test_result_image_view);
        mSecondStepButton = view.findViewById(R.id.email_test_second_step_button);

        // Makes links in the result text clickable, for example in a failure message passed to
        // onEmailTestFail.
        mSecondStepResultTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initListener() {
        mFirstStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirstStepLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                // The animation started here is stopped only in showSecondStep.
                mLoadingImage.startAnimation();

                // The delegate is optional. Without one, the dialog stays on the loading panel
                // until a result method is called.
                if (mDelegate != null) {
                    mDelegate.onEmailTest();
                }
            }
        });

        mSecondStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteEmailTestDialog.this.dismiss();
            }
        });
    }

    private void showFirstStep() {
        mFirstStepLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mSecondStepLayout.setVisibility(View.GONE);
    }
    /**
     * Stops the animation before hiding the loading panel, then shows the result panel.
     */
    private void showSecondStep() {
        mFirstStepLayout.setVisibility(View.GONE);
        mLoadingImage.stopAnimation();
        mLoadingLayout.setVisibility(View.GONE);
        mSecondStepLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the success icon, switches to the result panel and shows a fixed tip string.
     */
    public void onEmailTestSuccess() {
        mSecondStepResultImageView.setImageResource(R.drawable.app_success_blue_90px);
        showSecondStep();
        mSecondStepResultTv.setText(R.string.email_settings_page_send_email_tip);
    }

    /**
     * Sets the failure icon and shows the caller's text as given, so any links in it stay
     * clickable.
     */
    public void onEmailTestFail(CharSequence string) {
        mSecondStepResultImageView.setImageResource(R.drawable.app_fail_blue_90px);
        showSecondStep();
        mSecondStepResultTv.setText(string);
    }

    @Override
    public void show() {
        // Resets to the first panel before showing, so reopening after a previous result starts
        // from the start button again.
        showFirstStep();
        super.show();
    }

    public void setDelegate(EmailTestDialogDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * Package-private callback, fired from the first-step button once the loading panel is
     * visible.
     */
    interface EmailTestDialogDelegate {
        public void onEmailTest();
    }
}
