/*
 * Shows a help page for users who have no sender email account. The navigation bar has no save
 * button, and its back button returns to the previous fragment. A help button opens a guide web
 * page in a sub fragment, but it is shown only for one push adapter type combined with a client
 * flag.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.info.AppClient;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;

/**
 * Email help Fragment
 */
public class RemoteEmailHelpFragment extends BCFragment {
    private BCNavigationBar navigationBar;
    private View mGetSMTPHelpButton;

    /**
     * Initiate the new instance of EmailHelpFragment
     *
     * @return the new instance of EmailHelpFragment
     */
    public static RemoteEmailHelpFragment newInstance() {
        // Takes no arguments; all state is set up in onCreateView.
        RemoteEmailHelpFragment remoteEmailHelpFragment = new RemoteEmailHelpFragment();
        return remoteEmailHelpFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_config_email_help_fragment,
                container, false);
        initView(view);
        // Same visibility rule as the server-tips link on the sender edit page: this push adapter
        // type and the client flag must both match.
        if (PushManager.getPushAdapter().getType().equals("reo_fcm")
                && AppClient.getIsReolinkClient()) {
            mGetSMTPHelpButton.setVisibility(View.VISIBLE);
        } else {
            mGetSMTPHelpButton.setVisibility(View.GONE);
        }
        mGetSMTPHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to the guide web page
                BaseWebViewFragment webViewFragment = new BaseWebViewFragment();
                // The guide opens without zoom controls, titled with the common guide string.
                webViewFragment.setWebViewDisplayZoomControls(false);
                webViewFragment.loadWebViewWithURL("https://support.vendor.example/hc/en-us/articles/900000460426");
                webViewFragment.setWebViewTitle(Utility.getResString(R.string.common_guide));
                webViewFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
                    @Override
                    public void onWebViewClose() {
                        // Closing the web view pops it and returns to this help page.
                        backToLastFragment();
                    }
                });
                goToSubFragment(webViewFragment);
            }
        });
        return view;
    }

    private void initView(View view){
        navigationBar = (BCNavigationBar) view.findViewById(R.id
                .remote_config_email_help_navigationbar);
        mGetSMTPHelpButton = view.findViewById(R.id.get_smtp_help_tv);
        navigationBar.setTitle(R.string.email_setting_no_email_help_page_title);
        // The page only displays content, so the save button is hidden.
        navigationBar.hideSaveButton();
        // The bar's back button takes the same path as the system back key.
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Leaves this page first, then lets the base class handle the back press.
        backToLastFragment();
        return super.onBackPressed();
    }
}
