/*
 * Shows a two-button confirmation overlay by adding an inflated view straight to the WindowManager
 * instead of using a Dialog. The constructor inflates the layout and wires both buttons. The text
 * setters take string resource ids, and showOnWindow adds the view full-screen. Either button
 * first removes the view and then calls its delegate. showOnWindow must run before cancel, because
 * the WindowManager field is only assigned there.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteSaveDialog {

    private Context              context;
    /**
     * Null until showOnWindow is called.
     */
    private WindowManager        wdm;
    private TextView             canelButton;
    private TextView             saveButton;
    private View                 containerView;
    private TextView             messageTv;
    private WindowManager.LayoutParams params;
    /**
     * Both delegates may be null; a button then only closes the overlay.
     */
    private onSaveClickedDelegate                 saveDelegate;
    private onCancelClickedDelegate               cancelDelegate;

    public RemoteSaveDialog(Context context, onCancelClickedDelegate cancelDelegate,
                            onSaveClickedDelegate saveDelegate) {
        this.context = context;
        this.cancelDelegate = cancelDelegate;
        this.saveDelegate = saveDelegate;

        LayoutInflater     inflater   = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; its window layout params come from showOnWindow.
        containerView = inflater.inflate(R.layout.remote_config_display_quality_detail_save_dialog, null);

        initView(containerView);
    }

    private void initView(View parentView) {
        messageTv = (TextView) parentView.findViewById(R.id.message_tv);
        canelButton = (TextView) parentView.findViewById(R.id.display_cancel_button);
        saveButton = (TextView) parentView.findViewById(R.id.display_sure_button);
        canelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is already removed when the delegate runs.
                cancel();

                if (cancelDelegate != null) {
                    cancelDelegate.onCancelCliked();
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();

                if(saveDelegate!=null){
                    saveDelegate.onSaveCliked();
                }
            }
        });
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setMessageTv(int messageTvText) {
        messageTv.setText(messageTvText);
    }

    public void setSaveButton(int saveButtonText) {
        saveButton.setText(saveButtonText);
    }

    public void setCancelButton(int cancelButtonText) {
        canelButton.setText(cancelButtonText);
    }

    /**
     * Relies on wdm set by showOnWindow, and each shown view must be removed only once, since
     * WindowManager rejects removing a view it does not hold.
     */
    public void cancel() {
        wdm.removeView(containerView);
    }

    public void showOnWindow() {
        wdm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Fresh params are built on every show.
        params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // TRANSLUCENT lets a semi-transparent layout background show the screen behind it.
        params.format = PixelFormat.TRANSLUCENT;
        // An application-type window needs a window token, so the context should be an Activity.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.setTitle("Dialog");
        // Assigning flags replaces the defaults, leaving only keep-screen-on. The window fills the
        // screen, so touches outside the buttons do not reach the page underneath.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.gravity = Gravity.CENTER;

        wdm.addView(containerView, params);
    }

    public interface onCancelClickedDelegate {
        void onCancelCliked();
    }

    public interface onSaveClickedDelegate{
        void onSaveCliked();
    }
}
