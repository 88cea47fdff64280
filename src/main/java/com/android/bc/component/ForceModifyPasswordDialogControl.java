/*
 * Shows an alert dialog that asks for a new password twice, checks it, and passes it to a
 * delegate. The constructor inflates the content, builds the dialog and wires up the views;
 * showDialog clears both fields, shows the dialog and only then attaches the button handlers, so
 * validation can keep the dialog open. setMaxPasswordLength adds text watchers that trim either
 * field to the limit as the user types. The OK check and the watchers share one description view
 * for messages, so each can overwrite or clear what the other wrote. Call
 * setPasswordDialogDelegate before showDialog, because without a delegate neither button does
 * anything.
 */
package com.android.bc.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.R;

public class ForceModifyPasswordDialogControl
{
    private Context mContext = null;
    private AlertDialog.Builder mBuilder = null;
    private AlertDialog mAlertDialog = null;
    private View mContentLayout = null;
    private PasswordDialogDelegate mDelegate = null;

    private TextView mTipTextView = null;
    private BaseClearEdit mNewPassEditText = null;
    private BaseClearEdit mConfirmPassEditText = null;
    private TextView mDescriptTextView = null;
    /**
     * Upper limit read by the text watchers; it stays 0 until setMaxPasswordLength is called, and
     * the watchers exist only after that call.
     */
    private int mMaxPasswordLength = 0;

    public ForceModifyPasswordDialogControl(Context context)
    {
        mContext = context;
        mContentLayout = LayoutInflater.from(mContext).inflate(R.layout.base_password_dailog, null);

        mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(R.string.device_password_dialog_titile);
        // Null listeners only create the buttons; their real click handlers are set in showDialog
        // once the dialog is shown.
        mBuilder.setPositiveButton(R.string.common_dialog_ok_button, null);
        mBuilder.setNegativeButton(R.string.common_dialog_cancel_button, null);

        mAlertDialog = mBuilder.create();
        mAlertDialog.setView(mContentLayout);

        findViews();
    }

    public void showDialog()
    {
        // Clearing both fields and the message line lets a reused dialog start empty each time it
        // is shown.
        mNewPassEditText.getEditText().setText("");
        mConfirmPassEditText.getEditText().setText("");
        mDescriptTextView.setText("");

        String userString = mNewPassEditText.getEditText().getText().toString();
        String passwordString = mConfirmPassEditText.getEditText().getText().toString();
        // The fields were just cleared, so both cursors land at position 0.
        mNewPassEditText.getEditText().setSelection(userString.length());
        mConfirmPassEditText.getEditText().setSelection(passwordString.length());

        mAlertDialog.show();

        // getButton returns the button only after show(). Replacing its click listener also stops
        // the dialog's automatic dismiss, so a failed check leaves the dialog open with the error
        // shown.
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(null == mDelegate)
                {
                    return;
                }

                mDescriptTextView.setText("");

                boolean checkNewPass = true;
                String descriptStr = "";
                String newPassStr = mNewPassEditText.getEditText().getText().toString();
                String confirmPassStr = mConfirmPassEditText.getEditText().getText().toString();
                // Length is checked before equality, so a short password reports only the length
                // error: "abc" with "abc" fails as too short, while "abcdef" with "abcdeg" fails
                // as not the same.
                if(newPassStr.length() < 6)
                {
                    checkNewPass = false;
                    descriptStr = mContext.getResources().getString(R.string.device_password_dialog_err_at_least_6);
                }
                else if(!newPassStr.equals(confirmPassStr))
                {
                    checkNewPass = false;
                    descriptStr = mContext.getResources().getString(R.string.device_password_dialog_err_not_the_same);
                }

                if(checkNewPass)
                {
                    // The dialog is dismissed before the delegate is called, so okClick receives a
                    // password that passed both checks while the dialog is already gone.
                    hideDialog();
                    mDelegate.okClick(v, newPassStr);
                }
                else
                {
                    mDescriptTextView.setText(descriptStr);
                }
            }
        });

        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel closes the dialog only when a delegate is set.
                if(null != mDelegate)
                {
                    hideDialog();
                    mDelegate.cancelClick(v);
                }
            }
        });
    }

    public void setPasswordDialogDelegate(PasswordDialogDelegate passwordDialogDelegate)
    {
        mDelegate = passwordDialogDelegate;
    }

    /**
     * The limit is read on every text change, so a new value applies to the next edit.
     */
    public void setMaxPasswordLength(int maxPWLength)
    {
        mMaxPasswordLength = maxPWLength;
        setMaxLengthListener();
    }

    private void setMaxLengthListener()
    {
        EditText newPasswordEditText = mNewPassEditText.getEditText();
        newPasswordEditText.addTextChangedListener(new TextWatcher()
        {
            private CharSequence changedText;
            private int selectionStart;
            private int selectionEnd;
            private boolean isPasswordBeyondMax;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                changedText = s;
                // Any edit within the limit clears the message line, which also removes an earlier
                // too-short or mismatch error from the OK check.
                isPasswordBeyondMax = changedText.length() > mMaxPasswordLength;
                if(isPasswordBeyondMax)
                {
                    mDescriptTextView.setText(R.string.device_password_dialog_err_no_more_than_31);
                }
                else if(null != mDescriptTextView.getText() &&
                        !mDescriptTextView.getText().toString().isEmpty())
                {
                    mDescriptTextView.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                selectionStart = newPasswordEditText.getSelectionStart();
                selectionEnd = newPasswordEditText.getSelectionEnd();
                // Over the maximum, the excess characters before the cursor, plus any selected text,
                // are removed, then the text and cursor are set again.
                if(changedText.length() > mMaxPasswordLength)
                {
                    //Delete redundant characters
                    int excess = s.length() - mMaxPasswordLength;
                    // With a limit of 31, typing a 32nd character at the end leaves the cursor at
                    // 32: excess 1, deleteStart 31, deleteEnd 32, so the new character is removed.
                    // Pasting 5 characters at position 5 of a 30-character text gives 35
                    // characters with the cursor at 10: excess 4, deleteStart 6, deleteEnd 10, so
                    // the last 4 pasted characters go.
                    int deleteStart = Math.max(0, selectionStart - excess);
                    int deleteEnd = Math.max(selectionEnd, deleteStart + excess);
                    s.delete(deleteStart, deleteEnd);
                    // s.delete and setText fire this watcher again, but the text is now at most
                    // the limit, so the nested calls do not trim again.
                    newPasswordEditText.setText(s);
                    // setText moves the cursor, so it is put back where the removed run began.
                    newPasswordEditText.setSelection(deleteStart);
                }
            }
        });

        EditText confirmEditText = mConfirmPassEditText.getEditText();
        confirmEditText.addTextChangedListener(new TextWatcher()
        {
            private CharSequence changedText;
            private int selectionStart;
            private int selectionEnd;
            private boolean isPasswordBeyondMax;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                changedText = s;
                isPasswordBeyondMax = changedText.length() > mMaxPasswordLength;
                if(isPasswordBeyondMax)
                {
                    mDescriptTextView.setText(R.string.device_password_dialog_err_no_more_than_31);
                }
                else if(null != mDescriptTextView.getText() &&
                        !mDescriptTextView.getText().toString().isEmpty())
                {
                    mDescriptTextView.setText("");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Same trimming rules as the new-password watcher above, applied to the
                // confirmation field.
                EditText confirmEditText = mConfirmPassEditText.getEditText();
                selectionStart = confirmEditText.getSelectionStart();
                selectionEnd = confirmEditText.getSelectionEnd();
                if(changedText.length() > mMaxPasswordLength)
                {
                    //Delete redundant characters
                    int excess = s.length() - mMaxPasswordLength;
                    int deleteStart = Math.max(0, selectionStart - excess);
                    int deleteEnd = Math.max(selectionEnd, deleteStart + excess);
                    s.delete(deleteStart, deleteEnd);
                    confirmEditText.setText(s);
                    confirmEditText.setSelection(deleteStart);
                }
            }
        });
    }

    public void hideDialog()
    {
        mAlertDialog.dismiss();
    }

    private void findViews()
    {
        // The views come from the inflated content layout, so this must run after mContentLayout
        // is set in the constructor.
        mTipTextView = (TextView)mContentLayout.findViewById(R.id.password_dialog_tip_textview);
        mNewPassEditText = (BaseClearEdit)mContentLayout.findViewById(R.id.password_dialog_new_editText);
        mConfirmPassEditText = (BaseClearEdit) mContentLayout.findViewById(R.id.password_dialog_confirm_editText);
        mDescriptTextView = (TextView)mContentLayout.findViewById(R.id.password_dialog_descript_textview);

        mNewPassEditText.getEditText().setTypeface(Typeface.SANS_SERIF);
        mNewPassEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mConfirmPassEditText.getEditText().setTypeface(Typeface.SANS_SERIF);
        mConfirmPassEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        //set hint size
        AbsoluteSizeSpan abSpan = new AbsoluteSizeSpan(12, true);
        String newPassHintStr = mContext.getResources().getString(R.string.device_password_dialog_new_password_placeholder);
        SpannableString newPassHint = new SpannableString(newPassHintStr);
        // The 12 dip size span covers only the hint text, so typed characters keep the field's
        // normal size.
        newPassHint.setSpan(abSpan, 0, newPassHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNewPassEditText.getEditText().setHint(newPassHint);
        mNewPassEditText.setMaxNum(31);

        String confirmPassHintStr = mContext.getResources().getString(R.string.device_password_dialog_confirm_password_placeholder);
        SpannableString confirmPassHint = new SpannableString(confirmPassHintStr);
        confirmPassHint.setSpan(abSpan, 0, confirmPassHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mConfirmPassEditText.getEditText().setHint(confirmPassHint);
        mConfirmPassEditText.setMaxNum(31);

        mTipTextView.setText(R.string.device_password_dialog_message);
    }

    /**
     * Receives the dialog's result: okClick gets the new password only after it has at least 6
     * characters and matches the confirmation, and cancelClick runs after Cancel dismisses the
     * dialog.
     */
    public interface PasswordDialogDelegate
    {
        void okClick(View v, String password);

        void cancelClick(View v);
    }
}
