/*
 * Shows a page where the user picks the SMTP server for an email alert sender, either one of three
 * presets or a custom server, and writes the choice into a shared EmailInfo. The push adapter type
 * decides which preset group is offered, and the same test is repeated wherever the code asks
 * whether a server counts as custom. EmailInfo is the shared state: its SMTP server, port and SSL
 * fields hold the active choice, and its currentOtherServer fields remember the last custom server
 * so it can be restored after a preset was tried. On creation the list is built from EmailInfo,
 * clicks update selectedServer and EmailInfo, and the back action validates the port, saves the
 * preset values and clears the parent page's sender fields if the server changed.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.component.RemoteSubItemView;
import com.android.bc.component.SwitchButton;
import com.android.bc.info.AppClient;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * A preset choice sets the SSL switch and port in the UI but writes them to EmailInfo only when
 * going back, while a custom choice is written to EmailInfo as soon as it is selected.
 */
public class RemoteEmailServerFragment extends BCFragment implements View.OnClickListener {

    /**
     * Values for parentFragmentType; onBackPressed uses them to decide which parent fragment class
     * to look up by tag and clear.
     */
    public static final int RemoteEmailFirstTimeSettingFragmentType = 0;
    public static final int RemoteEmailEditSenderFragmentType = 1;

    private BCNavigationBar navigationBar;
    private SwitchButton emailSSLSwitch;

    private RemoteEditLayout emailSmtpPortTv;
    private LinearLayout defaultSettingLayout;
    private TextView defaultSettingTips;

    /**
     * Shared with the parent and the custom-server sub-fragment, so changes made here are seen by
     * them without copying.
     */
    private EmailInfo globalEmailInfo;

    private int parentFragmentType;

    private RecyclerView mServerTypeRecyclerView;

    private RemoteSubItemView mOtherSeverSettingItem;

    private ArrayList<RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel> mServerTypeList;

    private RemoteEmailServerTypeRecyclerViewAdapter mServerTypeRecyclerViewAdapter;

    /**
     * Server currently chosen on this page; set from EmailInfo in
     * validateServerTypeRecyclerViewList, so it is non-null only after initView has run.
     */
    private String selectedServer;
    /**
     * SMTP server at the time the page was opened, compared with selectedServer on back to detect
     * a change.
     */
    private String beforeSelectedServer;

    private TextView mEmailServerHelpButton;

    /**
     * Must be used instead of the constructor, because initView and onBackPressed read
     * globalEmailInfo and beforeSelectedServer without null checks.
     */
    public static RemoteEmailServerFragment newInstance(EmailInfo info, int parentFragmentType) {
        RemoteEmailServerFragment fragment = new RemoteEmailServerFragment();
        fragment.parentFragmentType = parentFragmentType;
        fragment.globalEmailInfo = info;
        fragment.beforeSelectedServer = info.getSMTPServer();
        return fragment;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Runs again whenever the page becomes visible, so returning from the custom-server page
        // re-marks the row whose server matches EmailInfo's SMTP server.
        refreshList();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View layout = inflater.inflate(R.layout.remote_config_email_server_fragment, viewGroup, false);

        // initView must come before initListener, which attaches listeners to the views initView
        // looks up.
        initView(layout);

        initListener();


        setHideKeyboardListener(layout);
        return layout;
    }

    private void initListener() {
        emailSmtpPortTv.getRightEt().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The port is checked only when the field loses focus, and checked again in
                // onBackPressed for presets.
                if (!hasFocus) {
                    checkPortCurrent();
                }
            }
        });

        mOtherSeverSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RemoteUseOtherEmailServerFragment otherEmailServerFragment = RemoteUseOtherEmailServerFragment.newInstance(globalEmailInfo);
                goToSubFragment(otherEmailServerFragment);
            }
        });

        mEmailServerHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide page closes itself through backToLastFragment, which returns to this
                // page.
                BaseWebViewFragment webViewFragment = new BaseWebViewFragment();
                webViewFragment.setWebViewDisplayZoomControls(false);
                webViewFragment.loadWebViewWithURL("https://support.example/hc/en-us/articles/900000460426");
                webViewFragment.setWebViewTitle(Utility.getResString(R.string.common_guide));
                webViewFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
                    @Override
                    public void onWebViewClose() {
                        backToLastFragment();
                    }
                });
                goToSubFragment(webViewFragment);
            }
        });
    }


    /**
     * Accepts ports from 0 to 65535 by comparing decimal strings, shows an error on the field
     * otherwise, and reports the result. For "465", its length 3 is below 5 and above 1, so it
     * passes; "70000" has length 5 and compares above "65535", so it fails; an empty field is
     * shorter than "0" and fails.
     */
    private boolean checkPortCurrent() {
        String port = emailSmtpPortTv.getContent();
        if (compareNumber(port, "65535") <= 0 && compareNumber(port, "0") >= 0) {
            return true;
        } else {
            emailSmtpPortTv.showError(R.string.common_view_string_enter_error);
            return false;
        }
    }

    /**
     * Updates visibility, the SSL switch and the port for selectedServer. For a custom server it
     * restores SSL and port from EmailInfo and shows the custom-server row; for a preset it shows
     * the default-setting tips and forces SSL on, with port 587 for the Outlook constant and 465
     * for every other preset.
     */
    private void refreshViews() {
        // Checked first, so a preset of the group not offered under the current push adapter type
        // takes this branch and counts as custom.
        if (isOtherServer(selectedServer)) {
            defaultSettingTips.setVisibility(View.GONE);
            defaultSettingLayout.setVisibility(View.GONE);
            mOtherSeverSettingItem.setVisibility(View.VISIBLE);
            emailSSLSwitch.setState(globalEmailInfo.getIsEnableSSl());
            emailSmtpPortTv.getRightEt().setText(globalEmailInfo.getSMTPPort());
        } else if (selectedServer.equals(EmailInfo.GMAIL_SERVER)) {
            defaultSettingTips.setVisibility(View.VISIBLE);
            defaultSettingLayout.setVisibility(View.VISIBLE);
            emailSSLSwitch.setState(true);
            emailSmtpPortTv.getRightEt().setText("465");
            mOtherSeverSettingItem.setVisibility(View.GONE);
        } else if (selectedServer.equals(EmailInfo.YAHOO_SERVER)) {
            defaultSettingTips.setVisibility(View.VISIBLE);
            defaultSettingLayout.setVisibility(View.VISIBLE);
            emailSSLSwitch.setState(true);
            emailSmtpPortTv.getRightEt().setText("465");
            mOtherSeverSettingItem.setVisibility(View.GONE);
        } else if (selectedServer.equals(EmailInfo.OUTLOOK_SERVER)) {
            defaultSettingTips.setVisibility(View.VISIBLE);
            defaultSettingLayout.setVisibility(View.VISIBLE);
            emailSSLSwitch.setState(true);
            emailSmtpPortTv.getRightEt().setText("587");
            mOtherSeverSettingItem.setVisibility(View.GONE);
        } else if (selectedServer.equals("smtp.163.com")) {
            defaultSettingTips.setVisibility(View.VISIBLE);
            defaultSettingLayout.setVisibility(View.VISIBLE);
            mOtherSeverSettingItem.setVisibility(View.GONE);
            emailSSLSwitch.setState(true);
            emailSmtpPortTv.getRightEt().setText("465");
        } else if (selectedServer.equals("smtp.126.com")) {
            defaultSettingTips.setVisibility(View.VISIBLE);
            defaultSettingLayout.setVisibility(View.VISIBLE);
            emailSSLSwitch.setState(true);
            mOtherSeverSettingItem.setVisibility(View.GONE);
            emailSmtpPortTv.getRightEt().setText("465");
        } else if (selectedServer.equals("smtp.qq.com")) {
            defaultSettingTips.setVisibility(View.VISIBLE);
            defaultSettingLayout.setVisibility(View.VISIBLE);
            mOtherSeverSettingItem.setVisibility(View.GONE);
            emailSSLSwitch.setState(true);
            emailSmtpPortTv.getRightEt().setText("465");
        }
    }


    @Override
    public void onClick(View v) {
        // Only the container id is handled: tapping the page background hides the keyboard.
        switch (v.getId()) {
            case R.id.container:
                hideSoftInput();
                break;
        }
    }


    private void initView(View layout) {
        navigationBar = layout.findViewById(R.id.remote_config_email_server_navigationbar);
        navigationBar.setTitle(R.string.email_server_page_title);
        navigationBar.hideSaveButton();
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        emailSSLSwitch = layout.findViewById(R.id.email_SSL_switch);
        emailSmtpPortTv = layout.findViewById(R.id.email_SMTP_tv);
        defaultSettingTips = layout.findViewById(R.id.textView4);
        defaultSettingLayout = layout.findViewById(R.id.email_server_default_setting_layout);

        mServerTypeRecyclerView = layout.findViewById(R.id.remote_email_server_type_recycler_view);

        mOtherSeverSettingItem = layout.findViewById(R.id.other_sever_setting_layout);

        mEmailServerHelpButton = layout.findViewById(R.id.email_server_tips_tv);

        // The help link is shown only when both the push adapter type and the client check match;
        // otherwise it is removed from layout.
        if (PushManager.getPushAdapter().getType().equals("reo_fcm") && AppClient.getIsReolinkClient()) {
            mEmailServerHelpButton.setVisibility(View.VISIBLE);
        } else {
            mEmailServerHelpButton.setVisibility(View.GONE);
        }

        // Also sets selectedServer and may seed the remembered custom-server values, so it has to
        // run before the EmailInfo fields are shown below.
        validateServerTypeRecyclerViewList();


        emailSmtpPortTv.setData(Utility.getResString(R.string.email_server_page_smtp_port_label), "", Utility.getResString(R.string.email_server_page_smtp_port_placeholder), false, false, 31, 3);
        emailSmtpPortTv.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);


        // The initial switch and port come from EmailInfo even for presets; refreshViews only
        // overrides them after a list click.
        emailSSLSwitch.setState(globalEmailInfo.getIsEnableSSl());
        emailSmtpPortTv.getRightEt().setText(globalEmailInfo.getSMTPPort());

        if (isOtherServer(globalEmailInfo)) {
            defaultSettingTips.setVisibility(View.GONE);
            defaultSettingLayout.setVisibility(View.GONE);
            mOtherSeverSettingItem.setVisibility(View.VISIBLE);
        } else {
            defaultSettingTips.setVisibility(View.VISIBLE);
            defaultSettingLayout.setVisibility(View.VISIBLE);
            mOtherSeverSettingItem.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the selected preset server settings and, if the server changed, clears the sender fields
     * of the parent page.
     */
    @Override
    public boolean onBackPressed() {
        // Custom server values are already in EmailInfo when the row is chosen, so only a preset
        // needs writing here.
        if (!isOtherServer(selectedServer)) {
            if (!checkPortCurrent()) {
                // Returning false keeps the user on this page with the port error shown.
                return false;
            }
            globalEmailInfo.setSMTPServer(selectedServer);
            globalEmailInfo.setIsEnableSSl(emailSSLSwitch.getState());
            globalEmailInfo.setSMTPPort(emailSmtpPortTv.getContent());
        }

        // Compares with the server from page open, so going to another server and back to the
        // original leaves the sender fields alone.
        if (!beforeSelectedServer.equals(selectedServer)) {
            if (parentFragmentType == RemoteEmailEditSenderFragmentType) {
                // The parent is found by its class name as tag; this assumes it was added under
                // that tag.
                RemoteEmailEditSenderFragment editSenderFragment = (RemoteEmailEditSenderFragment) getFragmentManager().findFragmentByTag(RemoteEmailEditSenderFragment.class.getName());
                editSenderFragment.cleanAllEditText();
            } else if (parentFragmentType == RemoteEmailFirstTimeSettingFragmentType) {
                RemoteEmailFirstTimeSettingFragment oneTimeSettingFragment = (RemoteEmailFirstTimeSettingFragment) getFragmentManager().findFragmentByTag(RemoteEmailFirstTimeSettingFragment.class.getName());
                oneTimeSettingFragment.cleanSenderEditText();
            }
        }

        backToLastFragment();
        return super.onBackPressed();
    }


    /**
     * Orders two non-negative decimal strings without parsing: a longer string is larger, and
     * strings of equal length compare by characters. Example: "587" against "65535" returns -1
     * from the lengths alone; "65536" against "65535" reaches compareTo and returns a positive
     * value.
     */
    private int compareNumber(String num1, String num2) {
        int len1 = num1.length();
        int len2 = num2.length();
        if (len1 > len2)
            return 1;
        else if (len1 < len2)
            return -1;
        else
            return num1.compareTo(num2);
    }


    private void validateServerTypeRecyclerViewList() {
        // Starts true and is cleared only when the current server equals one of the three presets
        // of the active group.
        boolean otherChecked = true;

        mServerTypeList = new ArrayList<>();

        selectedServer = globalEmailInfo.getSMTPServer();

        boolean gmailChecked = selectedServer.equals(EmailInfo.GMAIL_SERVER);
        boolean yahooChecked = selectedServer.equals(EmailInfo.YAHOO_SERVER);
        boolean outlookChecked = selectedServer.equals(EmailInfo.OUTLOOK_SERVER);
        boolean wangyi126Checked = selectedServer.equals("smtp.126.com");
        boolean qqChecked = selectedServer.equals("smtp.qq.com");
        boolean wangyi163Checked = selectedServer.equals("smtp.163.com");

        // The preset group depends on the push adapter type; isOtherServer uses the same test, so
        // both must change together.
        if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            mServerTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(gmailChecked, Utility.getResString(R.string.email_server_page_gmail_label), EmailInfo.GMAIL_SERVER, false, 1));
            mServerTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(yahooChecked, Utility.getResString(R.string.email_server_page_yahoo_label), EmailInfo.YAHOO_SERVER, false, 1));
            mServerTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(outlookChecked, Utility.getResString(R.string.email_server_page_outlook_label), EmailInfo.OUTLOOK_SERVER, false, 1));

            if (gmailChecked || yahooChecked || outlookChecked) {
                otherChecked = false;
            }

        } else {
            mServerTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(wangyi163Checked, "163", "smtp.163.com", false, 1));
            mServerTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(qqChecked, "QQ", "smtp.qq.com", false, 1));
            mServerTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(wangyi126Checked, "126", "smtp.126.com", false, 1));

            if (wangyi126Checked || qqChecked || wangyi163Checked) {
                otherChecked = false;
            }
        }

        String serverType;
        // The current server is custom, so it becomes the remembered custom server, including its
        // SSL and port.
        if (otherChecked) {
            serverType = globalEmailInfo.getSMTPServer();
            globalEmailInfo.setCurrentOtherServerSmtp(globalEmailInfo.getSMTPServer());
            globalEmailInfo.setCurrentOtherServerIsEnableSSl(globalEmailInfo.getIsEnableSSl());
            globalEmailInfo.setCurrentOtherServerSMTPPort(globalEmailInfo.getSMTPPort());
        } else if (TextUtils.isEmpty(globalEmailInfo.getCurrentOtherServerSmtp())) {
            // No custom server yet: start it with default SSL settings
            serverType = "";
            globalEmailInfo.setCurrentOtherServerSmtp("");
            globalEmailInfo.setCurrentOtherServerSMTPPort("465");
            globalEmailInfo.setCurrentOtherServerIsEnableSSl(true);
        } else {
            // The current server is a preset, and the custom row shows the custom server
            // remembered earlier.
            serverType = globalEmailInfo.getCurrentOtherServerSmtp();
        }
        mOtherSeverSettingItem.setData(R.string.email_settings_page_change_server_info, serverType, false);
        mOtherSeverSettingItem.hideBottomLine();


        // The custom row is appended last, which is why the other index set below is size - 1,
        // that is 3.
        mServerTypeList.add(new RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel(otherChecked, Utility.getResString(R.string.email_server_page_other_server), serverType, true, 0));

        mServerTypeRecyclerViewAdapter = new RemoteEmailServerTypeRecyclerViewAdapter(mServerTypeList, new RemoteEmailServerTypeRecyclerViewAdapter.RemoteEmailServerTypeRecyclerViewDelegate() {
            @Override
            public void onItemSelect(String serverType) {
                // Every list click, preset or custom row, goes through doSomethingOnItemClick.
                doSomethingOnItemClick(serverType);
            }
        });

        mServerTypeRecyclerViewAdapter.setOtherTypeIndex(mServerTypeList.size() - 1);

        mServerTypeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mServerTypeRecyclerView.setAdapter(mServerTypeRecyclerViewAdapter);
    }


    /**
     * Marks selected only the row whose server string equals EmailInfo's SMTP server; if none
     * match, no row is marked. Also refreshes the custom-server row text from the remembered
     * custom server.
     */
    private void refreshList() {
        String serverType = globalEmailInfo.getSMTPServer();

        for (RemoteEmailServerTypeRecyclerViewAdapter.EmailServerTypeListModel model : mServerTypeList) {
            if (model.mEmailServer.equals(serverType)) {
                model.mIsSelected = true;
            } else {
                model.mIsSelected = false;
            }
        }
        mServerTypeRecyclerViewAdapter.notifyDataSetChanged();

        // Replaces a null remembered server with an empty string before display.
        String serverTypeOther = TextUtils.isEmpty(globalEmailInfo.getCurrentOtherServerSmtp()) ? "" : globalEmailInfo.getCurrentOtherServerSmtp();
        mOtherSeverSettingItem.setData(R.string.email_settings_page_change_server_info, serverTypeOther, false);
        mOtherSeverSettingItem.hideBottomLine();
    }

    /**
     * Handles a row click. A custom row with no remembered server opens the custom-server page and
     * leaves selectedServer unchanged; with a remembered server, that server's SMTP, port and SSL
     * are copied back into the active fields. A preset only stores the server name now, and its
     * SSL and port are stored in onBackPressed. refreshViews runs in each case.
     */
    private void doSomethingOnItemClick(String serverType) {
        if (isOtherServer(serverType)) {
            if (TextUtils.isEmpty(globalEmailInfo.getCurrentOtherServerSmtp())) {
                RemoteUseOtherEmailServerFragment otherEmailServerFragment = RemoteUseOtherEmailServerFragment.newInstance(globalEmailInfo);
                goToSubFragment(otherEmailServerFragment);
            } else {
                globalEmailInfo.setSMTPServer(globalEmailInfo.getCurrentOtherServerSmtp());
                globalEmailInfo.setSMTPPort(globalEmailInfo.getCurrentOtherServerSMTPPort());
                globalEmailInfo.setIsEnableSSl(globalEmailInfo.getCurrentOtherServerIsEnableSSl());
                selectedServer = serverType;
            }
        } else {
            selectedServer = serverType;
            globalEmailInfo.setSMTPServer(serverType);
        }
        refreshViews();
    }

    /**
     * Makes the saved custom server the selection and copies EmailInfo's active SMTP, port and SSL
     * into the remembered custom-server fields, so a later switch to a preset and back restores
     * them. refreshViews runs first and reads SSL and port from EmailInfo, so those must already
     * hold the custom values when this is called.
     */
    public void onSaveOtherServerType(String otherServerType) {

        selectedServer = otherServerType;
        refreshViews();

        globalEmailInfo.setCurrentOtherServerSmtp(globalEmailInfo.getSMTPServer());
        globalEmailInfo.setCurrentOtherServerSMTPPort(globalEmailInfo.getSMTPPort());
        globalEmailInfo.setCurrentOtherServerIsEnableSSl(globalEmailInfo.getIsEnableSSl());

        mServerTypeRecyclerViewAdapter.setOtherServerType(globalEmailInfo.getSMTPServer());
        mServerTypeRecyclerViewAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Hides the keyboard synchronously when the page is hidden, so it does not stay open over
        // the next page.
        hideSoftInputSync();
    }

    /**
     * Reports whether the EmailInfo's SMTP server is outside the three presets of the active
     * group; used once, when the view is first built.
     */
    private boolean isOtherServer(EmailInfo info) {
        boolean otherChecked = true;

        if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            boolean gmailChecked = info.getSMTPServer().equals(EmailInfo.GMAIL_SERVER);
            boolean yahooChecked = info.getSMTPServer().equals(EmailInfo.YAHOO_SERVER);
            boolean outlookChecked = info.getSMTPServer().equals(EmailInfo.OUTLOOK_SERVER);

            if (gmailChecked || yahooChecked || outlookChecked) {
                otherChecked = false;
            }
        } else {
            boolean wangyi126Checked = info.getSMTPServer().equals("smtp.126.com");
            boolean qqChecked = info.getSMTPServer().equals("smtp.qq.com");
            boolean wangyi163Checked = info.getSMTPServer().equals("smtp.163.com");

            if (wangyi126Checked || qqChecked || wangyi163Checked) {
                otherChecked = false;
            }
        }
        return otherChecked;
    }


    /**
     * Same test as the EmailInfo overload but on a server string; an empty string or a preset of
     * the group not offered counts as custom.
     */
    private boolean isOtherServer(String serverType) {
        boolean otherChecked = true;

        if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            boolean gmailChecked = serverType.equals(EmailInfo.GMAIL_SERVER);
            boolean yahooChecked = serverType.equals(EmailInfo.YAHOO_SERVER);
            boolean outlookChecked = serverType.equals(EmailInfo.OUTLOOK_SERVER);

            if (gmailChecked || yahooChecked || outlookChecked) {
                otherChecked = false;
            }
        } else {
            boolean wangyi126Checked = serverType.equals("smtp.126.com");
            boolean qqChecked = serverType.equals("smtp.qq.com");
            boolean wangyi163Checked = serverType.equals("smtp.163.com");

            if (wangyi126Checked || qqChecked || wangyi163Checked) {
                otherChecked = false;
            }
        }

        return otherChecked;
    }

}
