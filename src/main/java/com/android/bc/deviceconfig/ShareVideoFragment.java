package com.android.bc.deviceconfig;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;

import java.io.File;

/**
 * "Share to our website": the web page where the user posts a video or picture recorded by a
 * camera. Arguments: "SHARE_PATH" the file to share, "model" the camera's model (for the page),
 * "usage" what the page is opened for ("share"). When the page asks for a file, it gets the shared
 * file; other file requests go to the system chooser (DefaultWebChromeClient, whose result comes
 * back through the activity's ResultHandler).
 */
public class ShareVideoFragment extends BCFragment {

    private static final String SHARE_PAGE_URL = "https://vendor.example/share-your-video/";

    private WebView mWebView;
    private String mSharePath;

    /**
     * Receives the result of an activity started for the page (request code 10501).
     */
    public interface ResultHandler {
        void onActivityResultInternal(int resultCode, Intent intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_video_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        BCNavigationBar navigationBar = view.findViewById(R.id.share_video_navigation_bar);
        navigationBar.setTitle(R.string.share_video_page_title);
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle args = getArguments();
        String model = null;
        String usage = null;
        if (args != null) {
            mSharePath = args.getString("SHARE_PATH");
            model = args.getString("model");
            usage = args.getString("usage");
        }

        ProgressBar progressBar = view.findViewById(R.id.share_video_progress_bar);
        mWebView = view.findViewById(R.id.share_video_web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        mWebView.setWebViewClient(new WebViewClient());

        DefaultWebChromeClient chromeClient = new DefaultWebChromeClient(getActivity(), progressBar) {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The page asks for the file to upload: it is the one being shared.
                if (!TextUtils.isEmpty(mSharePath) && new File(mSharePath).exists()) {
                    filePathCallback.onReceiveValue(new Uri[]{Uri.fromFile(new File(mSharePath))});
                    return true;
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        };
        mWebView.setWebChromeClient(chromeClient);
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setResultHandler(chromeClient);
        }

        Uri.Builder builder = Uri.parse(SHARE_PAGE_URL).buildUpon();
        if (!TextUtils.isEmpty(usage)) {
            builder.appendQueryParameter("usage", usage);
        }
        if (!TextUtils.isEmpty(model)) {
            builder.appendQueryParameter("model", model);
        }
        mWebView.loadUrl(builder.build().toString());
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setResultHandler(null);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Back goes back in the page first, then leaves it; alone in its activity it closes it.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            backToLastFragment();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }
}
