/*
 * Shows the outcome of an FTP test in a full-screen, untitled dialog with a transparent window
 * background. The type given to the constructor chooses the layout: success shows a single middle
 * button, while fail and timeout show left and right buttons, the right one labelled reconfigure
 * or retry. The middle and left buttons only dismiss; the right one dismisses and then calls the
 * constructor's listener.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class TestFtpDialog extends Dialog implements View.OnClickListener {
    /**
     * Values for the constructor's type; any other value leaves the icon, message and buttons as
     * the layout file defines them.
     */
    public static final int SUCCESS=0;
    public static final int FAIL=1;
    public static final int TIMEOUT=2;
    private final int type;
    private ImageView mImLogo;
    private TextView mTvMessage;
    private TextView mTvMiddle;
    private TextView mTvLeft;
    private TextView mTvRight;
    private View.OnClickListener listener;

    /**
     * The type is fixed for the dialog's lifetime, and the listener may be null.
     */
    public TestFtpDialog(@NonNull Context context,int type,View.OnClickListener listener) {
        super(context);
        this.type=type;
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set null title
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //Inflate view
        View view = LayoutInflater.from(getContext()).inflate(R.layout.test_ftp_dialog, null);
        // Comes after requestFeature, which must be called before content is set.
        setContentView(view);
        //Transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // MATCH_PARENT in both directions makes the dialog fill the screen, so the layout's own
        // background is what shows.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // The views only exist once the content view is set.
        findViews();
    }

    private void findViews() {
        mImLogo = (ImageView) findViewById(R.id.im_logo);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        mTvMiddle = (TextView) findViewById(R.id.tv_middle);
        mTvLeft = (TextView) findViewById(R.id.tv_left);
        mTvRight = (TextView) findViewById(R.id.tv_right);

        mTvMiddle.setOnClickListener(this);
        mTvLeft.setOnClickListener(this);
        // The right button dismisses first and then forwards the click, so the listener runs after
        // the dialog is closed.
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        switch (type){
            case SUCCESS:
                mImLogo.setImageResource(R.drawable.app_success_blue);
                mTvMessage.setText(Utility.getResString(R.string.ftp_upload_settings_page_test_succeed));
                mTvMiddle.setVisibility(View.VISIBLE);
                mTvLeft.setVisibility(View.GONE);
                mTvRight.setVisibility(View.GONE);
                break;
            case FAIL:
                mImLogo.setImageResource(R.drawable.account_email_unbind);
                mTvMessage.setText(Utility.getResString(R.string.ftp_upload_settings_page_test_failed));
                mTvMiddle.setVisibility(View.GONE);
                mTvLeft.setVisibility(View.VISIBLE);
                mTvRight.setVisibility(View.VISIBLE);
                mTvRight.setText(R.string.ftp_upload_settings_page_reconfig);
                break;
            case TIMEOUT:
                mImLogo.setImageResource(R.drawable.account_email_unbind);
                mTvMessage.setText(Utility.getResString(R.string.ftp_upload_settings_page_test_failed));
                mTvMiddle.setVisibility(View.GONE);
                mTvLeft.setVisibility(View.VISIBLE);
                mTvRight.setVisibility(View.VISIBLE);
                mTvRight.setText(R.string.common_dialog_retry_button);

                break;

        }
    }

    /**
     * Replaces the right button's listener entirely, so the automatic dismiss is lost. mTvRight is
     * only set in onCreate, so this must be called after the dialog is shown.
     */
    public void setListener(View.OnClickListener listener){
        mTvRight.setOnClickListener(listener);
    }

    /**
     * Shared by the middle and left buttons, which just close the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
