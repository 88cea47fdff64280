package com.android.bc.component;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.android.bc.R;

/**
 * A message dialog with OK and Cancel: both buttons go to the {@link DialogDelegate}, which
 * decides when the dialog closes.
 */
public class NormalDialogControl {

    private final AlertDialog mAlertDialog;
    private DialogDelegate mDialogDelegate;

    public NormalDialogControl(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.common_dialog_ok_button, null);
        builder.setNegativeButton(R.string.common_dialog_cancel_button, null);
        mAlertDialog = builder.create();
    }

    public void setMessage(String message) {
        mAlertDialog.setMessage(message);
    }

    public void showDialog() {
        mAlertDialog.show();
        // Set after show: the buttons exist only then, and a click no longer closes the dialog
        // by itself.
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogDelegate != null) {
                    mDialogDelegate.okClick(v);
                }
            }
        });
        mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogDelegate != null) {
                    mDialogDelegate.cancelClick(v);
                }
            }
        });
    }

    public void hideDialog() {
        mAlertDialog.dismiss();
    }

    public void setDialogDelegate(DialogDelegate dialogDelegate) {
        mDialogDelegate = dialogDelegate;
    }

    public interface DialogDelegate {
        void okClick(View view);

        void cancelClick(View view);
    }
}
