package com.android.bc.deviceconfig;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Drives an optional page-progress bar and sends file-upload requests from the page to a system
 * chooser. The picked file comes back through ResultHandler.
 */
public class DefaultWebChromeClient extends WebChromeClient implements ShareVideoFragment.ResultHandler {

    private Activity mActivity;
    private ProgressBar mWebProgressBar;
    private ValueCallback<Uri> mUploadMessage;

    public DefaultWebChromeClient(Activity activity, ProgressBar mWebProgressBar) {
        this.mActivity = activity;
        this.mWebProgressBar = mWebProgressBar;
    }

    /**
     * With no progress bar, onProgressChanged only calls super.
     */
    public DefaultWebChromeClient(Activity activity) {
        this.mActivity = activity;
    }


    /**
     * Tell the client to open a file chooser.
     *
     * @param uploadMsg A ValueCallback instance, used to return a file of content URI type.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "", "");
    }

    /**
     * Tell the client to open a file chooser.
     *
     * @param uploadMsg A ValueCallback instance, used to return a file of content URI type.
     * @param acceptType An acceptType
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, "");
    }

    /**
     * Shows the progress bar while the page is loading and hides it once
     * the progress reaches 90.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (this.mWebProgressBar != null) {
            // Visible below 90 and hidden from 90 up. For example, 89 shows the bar and 90 hides
            // it.
            this.mWebProgressBar.setVisibility(newProgress < 90 ? View.VISIBLE : View.GONE);
            this.mWebProgressBar.setProgress(newProgress);
        }
    }

    /**
     * Tell the client to open a file chooser.
     *
     * @param uploadMsg A ValueCallback instance, used to return a file of content URI type.
     * @param acceptType An AcceptType
     * @param capture An capture
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Only one pending callback is kept; a second request replaces the first.
        this.mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // The acceptType and capture arguments are ignored, so the chooser always offers images.
        i.setType("image/*");
        this.mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 10501);
    }

    @Override
    public void onActivityResultInternal(int resultCode, final Intent intent) {
        if (this.mUploadMessage != null) {
            // A cancel or a missing intent delivers null, so the pending request still gets an
            // answer.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (this.mUploadMessage != null) {
                this.mUploadMessage.onReceiveValue(result);
                // Cleared so a later result cannot answer the same callback twice.
                this.mUploadMessage = null;
            }
        }
    }
}
