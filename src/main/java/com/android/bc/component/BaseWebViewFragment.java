/*
 * Each caller setting is kept in a field, and its apply method pushes it to the view only while
 * the view exists. onViewCreated runs all the apply methods after wiring the views, so the setters
 * work before or after the view is created. The WebViewClient sends non-web links to other apps
 * and shows the progress bar during each page load. The WebChromeClient feeds load progress and
 * the page's title. onDestroyView destroys and nulls the web view, which the null checks in the
 * loading, zoom and back methods rely on.
 */
package com.android.bc.component;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.bc.R;

/**
 * The in-app web page: a navigation bar with the page title over a web view. Back goes back in
 * the page history first; at its start the page closes through the {@link WebViewCloseListener}.
 * The URL, title and navigation-bar extras may be set before the view exists: they are applied
 * when it is created.
 */
public class BaseWebViewFragment extends BCFragment {

    private static final String TAG = "BaseWebViewFragment";

    private BCNavigationBar mNavigationBar;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    private String mUrl;
    private String mTitle;
    private String mConfirmText;
    private View.OnClickListener mConfirmListener;
    /**
     * -1 means no size was set; applyRightTextSize ignores any size of 0 or less.
     */
    private float mRightTextSize = -1;
    private boolean mIsDisplayZoomControls = true;
    private WebViewCloseListener mWebViewCloseListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_web_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNavigationBar = view.findViewById(R.id.base_web_view_nav);
        mProgressBar = view.findViewById(R.id.base_web_view_progress);
        mWebView = view.findViewById(R.id.base_web_view);

        // Only the right button is hidden; the confirm text is shown separately by
        // applyConfirmText.
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's back arrow takes the same path as the system back press: page history
                // first, then the close listener.
                onBackPressed();
            }
        });
        // Settings and clients are set up before any loadUrl below, so the first page already uses
        // them.
        initWebView();

        applyTitle();
        applyConfirmText();
        applyRightTextSize();
        applyDisplayZoomControls();
        // A null or empty URL loads nothing; a later loadWebViewWithURL call can still load one.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With a wide viewport and overview mode, the page is laid out at its declared viewport
        // width and zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Pinch zoom is enabled here; whether the on-screen zoom buttons also appear is set by
        // applyDisplayZoomControls.
        settings.setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web and bundled pages open here; mail, phone and store links go to the app
                // that handles them.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
                    // Returning false lets the web view load the URL itself. The prefix test is
                    // case-sensitive.
                    return false;
                }
                try {
                    // Example: a mailto: or tel: link opens the app registered for it. If no app
                    // handles the link, it is logged and nothing else happens.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "(shouldOverrideUrlLoading) --- no app for " + url);
                }
                // true is returned even when no app was found, so the web view never tries to load
                // a non-web scheme itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at the start of every page load, redirects included, and hidden again in
                // onPageFinished.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100.
                mProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title is shown only when the caller gave none.
                if (TextUtils.isEmpty(mTitle) && mNavigationBar != null) {
                    mNavigationBar.setTitle(title);
                }
            }
        });
    }

    public void loadWebViewWithURL(String url) {
        // Kept so that onViewCreated loads it if the view does not exist yet; otherwise it loads
        // at once.
        mUrl = url;
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    public void setWebViewTitle(String title) {
        // A null title leaves the bar as it is. An empty title clears the bar's title, and later
        // page titles then replace it.
        mTitle = title;
        applyTitle();
    }

    public void setNavigationConfirmText(String text, View.OnClickListener listener) {
        mConfirmText = text;
        // A null text leaves the bar as it is.
        mConfirmListener = listener;
        applyConfirmText();
    }

    public void setNavigationBarRightTextSize(float size) {
        mRightTextSize = size;
        applyRightTextSize();
    }

    public void setWebViewDisplayZoomControls(boolean isDisplay) {
        mIsDisplayZoomControls = isDisplay;
        applyDisplayZoomControls();
    }

    public void setWebViewCloseListener(WebViewCloseListener webViewCloseListener) {
        mWebViewCloseListener = webViewCloseListener;
    }

    private void applyTitle() {
        if (mNavigationBar != null && mTitle != null) {
            mNavigationBar.setTitle(mTitle);
        }
    }

    private void applyConfirmText() {
        if (mNavigationBar != null && mConfirmText != null) {
            mNavigationBar.showConfirmTv(mConfirmText, mConfirmListener);
        }
    }

    private void applyRightTextSize() {
        if (mNavigationBar != null && mRightTextSize > 0) {
            mNavigationBar.setRightTextSize(mRightTextSize);
        }
    }

    private void applyDisplayZoomControls() {
        if (mWebView != null) {
            mWebView.getSettings().setDisplayZoomControls(mIsDisplayZoomControls);
        }
    }

    /**
     * Goes back in the page history when it can. At the first page the web view closes through
     * the listener; without a listener the back press is left to the caller.
     */
    @Override
    public boolean onBackPressed() {
        // After onDestroyView mWebView is null, so the press goes straight to the close listener.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        if (mWebViewCloseListener != null) {
            mWebViewCloseListener.onWebViewClose();
            return true;
        }
        // false tells the caller the press was not handled, so the caller's own back handling
        // runs.
        return false;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Loading stops before destroy. Nulling the field makes later setters and back presses
            // skip the web view.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    public interface WebViewCloseListener {
        void onWebViewClose();
    }
}
