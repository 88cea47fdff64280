/*
 * Shows the About settings page as rows for app version, about-us, follow, system diagnosis, terms
 * and privacy policy, and each row opens a sub-fragment when tapped. onActivityCreated binds the
 * views through findViews, which then fills texts and visibility through initViews. Only after
 * that does setListener attach the click handlers, so every row field is already bound when it
 * runs. The version row shows the installed version name and a red dot driven by the global
 * new-version flag, kept current by a UIHandler state callback that is removed in onDestroyView.
 * Web-backed rows open a BaseWebViewFragment that pops back to this page when closed.
 */
package com.android.bc.sysconfig.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.global.BaseStateChangeCallback;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;

public class AboutFragment extends BCFragment {
    private static String TAG = "SettingsFragment";

    private SettingsItemLayout mAppUpgradeLayout;
    private SettingsItemLayout mAboutItem;
    private SettingsItemLayout mFollowItemLayout;
    private SettingsItemLayout mDiagnoseItem;
    private SettingsItemLayout mTermsLayout;
    private SettingsItemLayout mPolicyLayout;

    private BCNavigationBar mNavigationLayout;
    private TextView mTitle;
    private Button mRightButton;

    /**
     * Red-dot updater created and registered in setListener. It touches mAppUpgradeLayout, so it
     * is unregistered in onDestroyView once that view is gone.
     */
    private BaseStateChangeCallback mUpdateCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.app_about_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Returning false does not consume the back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes exactly the callback added in setListener, so a later new-version notification
        // no longer reaches the views of a destroyed layout.
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE, mUpdateCallback);
    }

    /**
     * Needs the fragment view to exist (getView() non-null). It ends by calling initViews, so
     * every row field is assigned before that call.
     */
    private void findViews() {
        mAppUpgradeLayout = (SettingsItemLayout) getView().findViewById(R.id.app_version_item_layout);
        mAboutItem = (SettingsItemLayout) getView().findViewById(R.id.about_item_layout);
        // The about row is shown only when the about page path is non-empty; gotoAboutFragment
        // loads the same path.
        if(TextUtils.isEmpty("file:///android_asset/about_us/AboutUs.html")){
            mAboutItem.setVisibility(View.GONE);
        }else{
            mAboutItem.setVisibility(View.VISIBLE);
        }
        mFollowItemLayout= (SettingsItemLayout) getView().findViewById(R.id.follow_item_layout);

        if(TextUtils.isEmpty("")&& TextUtils.isEmpty("")
                && TextUtils.isEmpty("") &&  TextUtils.isEmpty("")) {
            mFollowItemLayout.setVisibility(View.GONE);
        }else{
            mFollowItemLayout.setVisibility(View.VISIBLE);
        }
        mDiagnoseItem = (SettingsItemLayout) getView().findViewById(R.id.diagnosis_item_layout);
        mTermsLayout = (SettingsItemLayout) getView().findViewById(R.id.terms_item_layout);
        mPolicyLayout = (SettingsItemLayout) getView().findViewById(R.id.policy_item_layout);
        mNavigationLayout = (BCNavigationBar) getView().findViewById(R.id.about_navigation_bar);
        mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
        mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);
        // INVISIBLE hides the button but keeps its space in the bar, unlike GONE.
        mRightButton.setVisibility(View.INVISIBLE);
        initViews();
    }

    public void initViews(){

        mTitle.setText(R.string.sidebar_about_page_title);

        mAppUpgradeLayout.setText(R.string.sidebar_about_page_app_version_item);
        // Reads versionName from the package info of the app's own package. If the lookup throws,
        // the end text is hidden, so the row shows no version.
        String pkName = getContext().getPackageName();
        String versionName;
        try {
            versionName = getContext().getPackageManager().getPackageInfo(pkName,0).versionName;
            mAppUpgradeLayout.setEndText(versionName);
            mAppUpgradeLayout.showEndText();

        } catch (Exception e) {
            e.printStackTrace();
            mAppUpgradeLayout.hideEndText();
        }

        // Sets the red dot from the global flag once at setup; later changes arrive through
        // mUpdateCallback.
        if(GlobalApplication.getInstance().getIsHasNewVersionInSettings()) {
            mAppUpgradeLayout.showRedDot();

        } else {
            mAppUpgradeLayout.hideRedDot();
        }
        mAboutItem.setText(R.string.sidebar_about_page_app_about_us_item);
        mFollowItemLayout.setText(R.string.sidebar_about_page_app_follow_us_item);

        mDiagnoseItem.setText(R.string.settings_help_system_status_item_label);

        // Each legal row is kept only when its address string is non-empty. The four branches
        // cover both, only policy, only terms, or neither, and they hide rows with GONE so the
        // list closes the gap.
        boolean moreTerms =  !TextUtils.isEmpty("https://www.vendor.example/terms-conditions/");

        boolean morePrivacyPolicy =  !TextUtils.isEmpty("https://www.vendor.example/privacy-policy/");
        if(moreTerms && morePrivacyPolicy){
            mTermsLayout.setText(R.string.help_config_page_terms_item_label);
            mPolicyLayout.setText(R.string.help_config_page_privacy_policy_item_label);

        }else if(!moreTerms && morePrivacyPolicy){
            mTermsLayout.setVisibility(View.GONE);
            mPolicyLayout.setText(R.string.help_config_page_privacy_policy_item_label);
        }else if(moreTerms && !morePrivacyPolicy){
            mTermsLayout.setText(R.string.help_config_page_terms_item_label);
            mPolicyLayout.setVisibility(View.GONE);
        }else {
            mTermsLayout.setVisibility(View.GONE);
            mPolicyLayout.setVisibility(View.GONE);
        }

        // The back arrow finishes the whole hosting activity instead of popping a fragment.
        mNavigationLayout.getLeftButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
    }

    /**
     * Wires each row to its navigation helper and registers mUpdateCallback. It runs after
     * findViews, so all row fields are non-null here.
     */
    private void setListener() {
        mAppUpgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoUpgradeFragment();
            }
        });

        mDiagnoseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDiagnoseFragment();
            }
        });

        mAboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAboutFragment();
            }
        });

        mFollowItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowFragment fragment = new FollowFragment();
                goToSubFragment(fragment);
            }
        });

        mTermsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTermsFragment();
            }
        });

        mPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPolicyFragment();
            }
        });

        // Re-reads the global flag on each notification and ignores callbackObj, so the dot
        // follows GlobalApplication's current value.
        mUpdateCallback = new BaseStateChangeCallback() {
            @Override
            public void onStateChange(Object callbackObj) {
                boolean isHasNewVersion = GlobalApplication.getInstance().getIsHasNewVersionInSettings();
                if(isHasNewVersion) {
                    mAppUpgradeLayout.showRedDot();
                } else {
                    mAppUpgradeLayout.hideRedDot();
                }
            }
        };
        UIHandler.getInstance().addStateChangeCallback(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE, mUpdateCallback);
    }

    @Override
    public void onDestroy() {
        // Calls removeCallbackToAll for the new-version command without naming a callback, before
        // super.onDestroy runs.
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.NOTIFY_NEW_VERSION_STATE_CHANGE);

        super.onDestroy();
    }

    /**
     * Pushes AppUpgradeFragment. Its onDestroy also calls removeCallbackToAll for the same command
     * this page listens on.
     */
    public void gotoUpgradeFragment() {
        AppUpgradeFragment fragment = new AppUpgradeFragment();
        goToSubFragment(fragment);
    }

    public void gotoDiagnoseFragment() {
        DiagnoseFragment fragment = new DiagnoseFragment();
        goToSubFragment(fragment);
    }

    public void gotoHelpFragment() {
        BaseWebViewFragment fragment = new BaseWebViewFragment();
        goToSubFragment(fragment);
        fragment.setWebViewTitle(Utility.getResString(R.string.help_page_title));
        fragment.loadWebViewWithURL("file:///android_asset/help/Help.html");

        fragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
            @Override
            public void onWebViewClose() {
                backToLastFragment();
            }
        });
    }

    /**
     * Shared web-view pattern, also used by the terms and policy helpers: push the fragment, then
     * set its title and address, and register a close listener that pops back to this page.
     */
    public void gotoAboutFragment() {
        BaseWebViewFragment fragment = new BaseWebViewFragment();
        goToSubFragment(fragment);
        fragment.setWebViewTitle(Utility.getResString(R.string.sidebar_about_page_app_about_us_item));
        fragment.loadWebViewWithURL("file:///android_asset/about_us/AboutUs.html");

        fragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
            @Override
            public void onWebViewClose() {
                backToLastFragment();
            }
        });
    }

    /**
     * Opens the terms address in a web view titled with the same label as the terms row.
     */
    public void gotoTermsFragment() {
        BaseWebViewFragment fragment = new BaseWebViewFragment();
        goToSubFragment(fragment);
        fragment.setWebViewTitle(Utility.getResString(R.string.help_config_page_terms_item_label));
        fragment.loadWebViewWithURL("https://www.vendor.example/terms-conditions/");

        fragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
            @Override
            public void onWebViewClose() {
                backToLastFragment();
            }
        });
    }

    /**
     * Opens the privacy policy address in a web view titled with the same label as the policy row.
     */
    public void gotoPolicyFragment() {
        BaseWebViewFragment fragment = new BaseWebViewFragment();
        goToSubFragment(fragment);
        fragment.setWebViewTitle(Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
        fragment.loadWebViewWithURL("https://www.vendor.example/privacy-policy/");
        fragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
            @Override
            public void onWebViewClose() {
                backToLastFragment();
            }
        });
    }
}
