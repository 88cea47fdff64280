/*
 * The constructor inflates the content once, finds its views and builds an AlertDialog whose OK
 * and Cancel buttons have no listener yet; the same dialog is reused for every show. showDialog
 * clears the description and shows the dialog, then sets the button listeners. From then on a
 * click reaches only the delegate, and the dialog stays open until hideDialog. The third field and
 * the tip view are reached only by subclasses, through the protected fields.
 */
package com.android.bc.component;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.R;

/**
 * A dialog with up to three input fields, a tip and a description line, and OK / Cancel buttons
 * that go to the {@link EditDialogDelegate}. It can carry one piece of data for the caller (e.g.
 * the network the password is for).
 */
public class BaseEditDialogControl {

    protected Context mContext;
    protected AlertDialog mAlertDialog;
    protected View mContentLayout;
    protected BaseClearEdit mEditView1;
    protected BaseClearEdit mEditView2;
    protected BaseClearEdit mEditView3;
    protected TextView mTipTextView;
    protected TextView mDescriptTextView;
    private EditDialogDelegate mEditDialogDelegate;
    private Object mData;

    public BaseEditDialogControl(Context context) {
        mContext = context;
        // Inflated with no parent, so the root's layout params from the XML are not applied.
        mContentLayout = LayoutInflater.from(context).inflate(R.layout.base_local_password_dialog_layout, null);
        // The layout's views with these ids must be BaseClearEdit; the generic findViewById casts
        // to the field's type.
        mEditView1 = mContentLayout.findViewById(R.id.base_dialog_input_editText1);
        mEditView2 = mContentLayout.findViewById(R.id.base_dialog_input_editText2);
        mEditView3 = mContentLayout.findViewById(R.id.base_dialog_input_editText3);
        mTipTextView = mContentLayout.findViewById(R.id.base_dialog_tip_textview);
        mDescriptTextView = mContentLayout.findViewById(R.id.base_dialog_descript_textview);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null listener here only makes the button appear; its click handling is set in
        // showDialog.
        builder.setPositiveButton(R.string.common_dialog_ok_button, null);
        builder.setNegativeButton(R.string.common_dialog_cancel_button, null);
        mAlertDialog = builder.create();
        // The view must be set before the first show to be part of the dialog.
        mAlertDialog.setView(mContentLayout);
    }

    public void showDialog() {
        // Only the description is reset on each show; the input fields keep their text from the
        // previous show.
        mDescriptTextView.setText("");
        mAlertDialog.show();
        // Set after show so that a click leaves closing the dialog to the delegate.
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate is read at click time, so a delegate set after showDialog still
                // gets the click. With no delegate the click does nothing and the dialog stays
                // open.
                if (mEditDialogDelegate != null) {
                    mEditDialogDelegate.okClick(v);
                }
            }
        });
        mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditDialogDelegate != null) {
                    mEditDialogDelegate.cancelClick(v);
                }
            }
        });
    }

    public void hideDialog() {
        mAlertDialog.dismiss();
    }

    public void setEditDialogDelegate(EditDialogDelegate editDialogDelegate) {
        mEditDialogDelegate = editDialogDelegate;
    }

    public EditText getEditText1() {
        return mEditView1.getEditText();
    }

    public EditText getEditText2() {
        return mEditView2.getEditText();
    }

    public TextView getDescriptTextView() {
        return mDescriptTextView;
    }

    /**
     * Not cleared by showing or hiding, so a value stays until setData replaces it.
     */
    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }

    public interface EditDialogDelegate {
        void okClick(View view);

        void cancelClick(View view);
    }
}
