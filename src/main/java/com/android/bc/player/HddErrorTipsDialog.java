/*
 * Shows a dialog with a device image about a disk error and a single confirm button. The
 * constructor records the orientation, inflates the matching portrait or landscape layout, finds
 * the image and the button, and wires the button; only after that does it apply the bitmap and
 * store the delegate. Pressing confirm dismisses the dialog and then calls the delegate's
 * onDismiss, if a delegate was given.
 */
package com.android.bc.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

public class HddErrorTipsDialog extends Dialog {

    private ImageView mDeviceImageView;
    private TextView mConfirmButton;

    private boolean mIsLandScape;

    private HddErrorTipsDialogDelegate mDelegate;

    public interface HddErrorTipsDialogDelegate {
        void onDismiss();
    }

    public HddErrorTipsDialog(@NonNull Context context, Bitmap mDeviceHddTipsImageBitmap,
                              HddErrorTipsDialogDelegate delegate, boolean landscape) {
        super(context);

        // Set before initDialog, because that method reads it to choose the layout.
        mIsLandScape = landscape;

        initDialog(context);
        mDeviceImageView.setImageBitmap(mDeviceHddTipsImageBitmap);
        // Storing the delegate after initDialog still works, because the click handler reads
        // mDelegate only when the button is pressed.
        mDelegate = delegate;

    }

    private void initDialog(Context context) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null) {
            View view;

            if (mIsLandScape) {
                view = layoutInflater.inflate(R.layout.landscape_hdd_error_tips_dialog,
                        null, false);
            } else {
                view = layoutInflater.inflate(R.layout.hdd_error_tips_dialog,
                        null, false);
            }

            if (getWindow() != null) {
                // A transparent window background means only the inflated layout's own drawing
                // shows, with no default dialog background.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            setContentView(view);

            findView(view);
            initListener();

            // Touches outside the dialog do not dismiss it, so those taps never reach the
            // delegate.
            setCanceledOnTouchOutside(false);
        }
    }

    private void initListener() {
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mDelegate != null) {
                    mDelegate.onDismiss();
                }
            }
        });
    }

    private void findView(View view) {
        mDeviceImageView = view.findViewById(R.id.hdd_error_tip_dialog_image);
        mConfirmButton = view.findViewById(R.id.hdd_error_dialog_confirm_button);
    }
}
