/*
 * Builds a modal dialog for entering a password by inflating a layout of three clearable input
 * fields, a tip line and a description line into the base modal dialog's content area. findViews
 * calls the base version first, then masks all three fields, gives each the same max value and
 * hides the second and third fields. It also sets the title and tip strings and installs the
 * layout as the dialog content. The getters return views assigned in findViews, so they are null
 * until it has run.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class LoginPasswordModalDialog extends BCModalDialog {

    private final String TAG = LoginPasswordModalDialog.class.getSimpleName();

    private TextView mDescriptionView;
    private BaseClearEdit mEditTextView1;
    private BaseClearEdit mEditTextView2;
    private BaseClearEdit mEditTextView3;
    private LinearLayout mDialogContent;
    private TextView mTipText;

    public LoginPasswordModalDialog(Context context) {
        super(context);
    }

    public LoginPasswordModalDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void findViews() {
        super.findViews();
        // Inflated with no parent, so the layout is attached only through setContent at the end of
        // this method; mLayoutInflater and mContext come from the base dialog.
        mDialogContent = (LinearLayout) mLayoutInflater.inflate(R.layout.base_local_password_dialog_layout, null);

        mEditTextView1 = mDialogContent.findViewById(R.id.base_dialog_input_editText1);
        mEditTextView2 = mDialogContent.findViewById(R.id.base_dialog_input_editText2);
        mEditTextView3 = mDialogContent.findViewById(R.id.base_dialog_input_editText3);

        mTipText = mDialogContent.findViewById(R.id.base_dialog_tip_textview);

        mDescriptionView = mDialogContent.findViewById(R.id.base_dialog_descript_textview);

        mEditTextView1.getEditText().setTypeface(Typeface.SANS_SERIF);
        //选择性[输入] "*"方式显示
        mEditTextView1.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mEditTextView2.getEditText().setTypeface(Typeface.SANS_SERIF);
        //选择性[输入] "*"方式显示
        mEditTextView2.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mEditTextView3.getEditText().setTypeface(Typeface.SANS_SERIF);
        //选择性[输入] "*"方式显示
        mEditTextView3.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Only the first field gets a hint, because the other two are hidden just below and a
        // single input is what shows by default.
        Utility.setEditHint(mEditTextView1.getEditText(), mContext, R.string.welcome_page_password_protected_dialog_input_password);
        // setMaxNum is a BaseClearEdit setting; all three fields get the same value of 10, so a
        // field revealed later behaves like the first.
        mEditTextView1.setMaxNum(10);
        mEditTextView2.setMaxNum(10);
        mEditTextView3.setMaxNum(10);

        // GONE rather than INVISIBLE, so the hidden fields take no space and the dialog shrinks to
        // one input.
        mEditTextView2.setVisibility(View.GONE);
        mEditTextView3.setVisibility(View.GONE);

        this.setTitle(R.string.welcome_page_password_protected_dialog_title);
        mTipText.setText(R.string.welcome_page_password_protected_dialog_message);
        // Cleared so the description line starts empty; callers fill it through
        // getDescriptTextView.
        mDescriptionView.setText("");


        // The content fills the dialog body's width but takes only the height it needs.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        setContent(layoutParams, mDialogContent);
    }


    /**
     * Returns the inner EditText of the first field, the one visible by default, from which
     * callers read the typed password.
     */
    public EditText getInputEditText1() {
        return mEditTextView1.getEditText();
    }

    /**
     * Returns the inner EditText of the second field, which stays hidden unless a caller makes it
     * visible.
     */
    public EditText getInputEditText2() {
        return mEditTextView2.getEditText();
    }

    public EditText getInputEditText3() {
        return mEditTextView3.getEditText();
    }

    public TextView getDescriptTextView() {
        return mDescriptionView;
    }

    public TextView getTipText() {
        return mTipText;
    }
}
