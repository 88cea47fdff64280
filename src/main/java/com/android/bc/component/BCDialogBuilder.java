/*
 * Builds an AlertDialog whose whole content is a custom inflated layout, so every title, message
 * and button setter writes straight into that layout's TextViews instead of using AlertDialog's
 * own slots. The constructor flags pick the layout once, in init. Both buttons start hidden and
 * appear only when a button setter runs. create() keeps the built dialog so the button click
 * handlers can pass it to the caller's listener and then dismiss it. A global layout listener
 * re-measures the title and message on every layout pass and switches their alignment between
 * centred and start.
 */
package com.android.bc.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCDialogBuilder extends AlertDialog.Builder {

    private TextView messageTv;
    private TextView cancelButton;
    private TextView saveButton;
    private TextView titleTv;
    private View containerView;//contentView
    /**
     * Null until create() runs, so a button tapped earlier passes null to its listener and
     * dismisses nothing.
     */
    private AlertDialog mDialog;
    /**
     * Read only by init; it picks the left layout variant when verticalButton is false.
     */
    private boolean left;
    private boolean verticalButton;
    /**
     * Set by setMessageWithLeftAlign so the layout listener keeps the message start-aligned even
     * when it fits.
     */
    private boolean messageLeftAlign;

    /**
     * Defaults to the shared blue text colour; the three-argument constructor overwrites it before
     * init applies it to the confirm button.
     */
    private int okColor = Utility.getResColor(R.color.common_blue_text);

    public BCDialogBuilder(Context context) {
        super(context);
        init();
    }

    public BCDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public BCDialogBuilder(Context context, boolean verticalButton) {
        super(context);
        // The flag must be assigned before init, because init reads it to choose the layout.
        this.verticalButton = verticalButton;
        init();
    }

    public BCDialogBuilder(Context context, boolean left, int okColor) {
        super(context);
        this.left = left;
        // Assigned before init so that initView paints the confirm button with this colour rather
        // than the default.
        this.okColor = okColor;
        init();
    }

    /**
     * The vertical layout takes precedence; the left flag only matters when verticalButton is
     * false. setView hands the inflated layout to AlertDialog.Builder as the dialog's content.
     */
    private void init() {
        if (verticalButton) {
            containerView = LayoutInflater.from(getContext()).inflate(R.layout.common_dialog_layout_vertical, null);
        } else {
            containerView = LayoutInflater.from(getContext()).inflate(left ? R.layout.common_dialog_layout_left
                    : R.layout.common_dialog_layout, null);
        }
        setView(containerView);
        initView(containerView);
    }

    private void initView(View containerView) {
        messageTv = (TextView) containerView.findViewById(R.id.message_tv);
        // The listener is registered before titleTv is looked up further down, which works because
        // it first runs at layout time, after initView has assigned titleTv.
        ViewTreeObserver vto = messageTv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                //check that the text is not wider than the available horizontal space
                TextPaint mTextPaint = messageTv.getPaint();
                // Sizing the paint from the view makes measureText return the width at the size
                // the view actually draws.
                mTextPaint.setTextSize(messageTv.getTextSize());

                int mTextViewWidth = (int) mTextPaint.measureText(messageTv.getText().toString());//compute the rendering width of the text

                TextPaint mTitleTextPaint = titleTv.getPaint();
                mTitleTextPaint.setTextSize(titleTv.getTextSize());

                int mTitleTextViewWidth = (int) mTitleTextPaint.measureText(titleTv.getText().toString());//compute the rendering width of the text

                // If either text is wider than its view (for example a 500px message in a 400px
                // view), both views are start-aligned; otherwise both are centred, except a message
                // set with setMessageWithLeftAlign, which stays start-aligned. This runs on
                // every layout pass, so the alignment follows the current texts.
                if (mTextViewWidth > messageTv.getWidth() || mTitleTextViewWidth > titleTv.getWidth() ) {
                    messageTv.setGravity(Gravity.START);
                    titleTv.setGravity(Gravity.START);
                } else {
                    messageTv.setGravity(messageLeftAlign ? Gravity.START : Gravity.CENTER);
                    titleTv.setGravity(Gravity.CENTER);
                }
            }
        });
        cancelButton = (TextView) containerView.findViewById(R.id.cancel_button);
        saveButton = (TextView) containerView.findViewById(R.id.sure_button);
        saveButton.setTextColor(okColor);
        titleTv = (TextView) containerView.findViewById(R.id.title);

        // Both buttons stay gone unless a setPositiveButton or setNegativeButton overload makes
        // them visible.
        cancelButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
    }

    public BCDialogBuilder setMovementMethod(MovementMethod method){
        messageTv.setMovementMethod(method);
        return this;
    }

    public BCDialogBuilder setMessage(@StringRes int stringId) {
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(stringId);
        return this;
    }

    /**
     * Overrides the colour that initView applied from okColor.
     */
    public BCDialogBuilder setConfirmColor(@ColorInt int color) {
        saveButton.setTextColor(color);
        return this;
    }

    public BCDialogBuilder setMessage(CharSequence message) {
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(message);
        return this;
    }

    /**
     * Gravity is set immediately and also flagged, because the layout listener would otherwise
     * re-centre a message that fits.
     */
    public BCDialogBuilder setMessageWithLeftAlign(CharSequence message) {
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(message);
        messageTv.setGravity(Gravity.START);
        messageLeftAlign = true;
        return this;
    }

    /**
     * These are plain view clicks rather than AlertDialog's built-in buttons, so the handler
     * passes mDialog and BUTTON_POSITIVE to the listener itself and then dismisses the dialog
     * after the listener returns.
     */
    public BCDialogBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(text);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        return this;
    }

    public BCDialogBuilder setPositiveButton(@StringRes int stringId, final DialogInterface.OnClickListener listener) {
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(stringId);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * Same pattern as the positive button: the listener receives BUTTON_NEGATIVE and the dialog is
     * dismissed after the listener returns.
     */
    public BCDialogBuilder setNegativeButton(@StringRes int stringId, final DialogInterface.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(stringId);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        return this;
    }


    public BCDialogBuilder setNegativeButton(@StringRes int stringId, final DialogInterface.OnClickListener listener, boolean blue) {
        // Colours the cancel text when blue is set before delegating, so the two-argument overload
        // configures text and click handling as usual.
        if (blue) {
            cancelButton.setTextColor(Utility.getResColor(R.color.common_blue_text));
        }
        return setNegativeButton(stringId, listener);

    }

    public BCDialogBuilder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        return this;
    }

    public BCDialogBuilder setTitle(@StringRes int stringId) {
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(stringId);
        return this;
    }

    public BCDialogBuilder setTitle(CharSequence title) {
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(title);
        return this;
    }

    @Override
    public AlertDialog create() {
        // A title that was never set, or was set to empty text, is hidden so that it takes up no
        // space.
        titleTv.setVisibility(TextUtils.isEmpty(titleTv.getText()) ? View.GONE : View.VISIBLE);
        // Stored so the button handlers can pass it to listeners and dismiss it.
        mDialog = super.create();
        // The window background is made transparent, so only the inflated layout draws the
        // dialog's look.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window fills the screen; the layout decides where the visible panel sits.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Touches outside the panel no longer close the dialog; the back key still follows the
        // builder's cancelable setting.
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }

    /**
     * Lets callers adjust the message view beyond what the setters offer.
     */
    public TextView getMessageTv() {
        return messageTv;
    }

    /**
     * LinkMovementMethod makes clickable spans in the content respond to taps.
     */
    public BCDialogBuilder setSpanMessage(CharSequence content) {
        messageTv.setVisibility(View.VISIBLE);
        messageTv.setText(content);
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    /**
     * Only stores the flag; the layout was already inflated by init during construction.
     */
    public BCDialogBuilder setIsVertical(boolean isVertical){
        this.verticalButton = isVertical;
        return this;
    }
}
