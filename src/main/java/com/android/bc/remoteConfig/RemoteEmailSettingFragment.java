/*
 * Shows a device's email alert settings and lets the user open sub-screens to edit the sender, the
 * recipients, the attachment type and the send interval. On becoming visible it shows a loading
 * view and asks the presenter for the email data. The presenter answers through
 * refreshViewAfterGetEmailData or onLoadFailed, which switch the loading view to the content or to
 * a retry state. The test button runs local field checks before asking the presenter for a test
 * send, and onEmailTestCallback turns the result into a dialog. Leaving the screen can also start
 * a test send and ask the parent email fragment to show its dialog, if no test was sent here.
 */
package com.android.bc.remoteConfig;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Contract.RemoteEmailSettingContract;
import com.android.bc.remoteConfig.Presenter.RemoteEmailSettingPresenterImpl;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class RemoteEmailSettingFragment extends BCFragment implements View.OnClickListener,
        RemoteEmailSettingContract.View {

    /**
     * Number of recipient rows in the layout; refreshViewAfterGetEmailData loops over exactly this
     * many slots in recipientLayoutList and recipientTvList.
     */
    private static final int recipientAddressMaxCount = 3;
    private CardView emptySenderCard;
    private CardView notEmptySenderCard;
    private CardView emptyRecipientCard;
    private CardView notEmptyRecipientCard;
    private TextView firstRecipientTv;
    private TextView secondRecipientTv;
    private TextView thirdRecipientTv;
    private LinearLayout firstRecipientLayout;
    private LinearLayout secondRecipientLayout;
    private LinearLayout thirdRecipientLayout;
    /**
     * Filled in first, second, third order in initView, so index i is the row for the i-th
     * non-empty recipient.
     */
    private ArrayList<TextView> recipientTvList;
    private ArrayList<LinearLayout> recipientLayoutList;
    private LinearLayout emailNameLayout;
    private ImageView senderImage;
    private ImageView recipientImage;
    private TextView senderNameTv;
    private TextView senderEmailTv;
    private BCNavigationBar bcNavigationBar;
    private LinearLayout attachmentLayout;
    private LinearLayout emailIntervalLayout;
    private TextView attachmentTv;
    private TextView emailIntervalTextView;
    private TextView noReceivedTextview;

    /**
     * Assigned only through setPresenter; newInstance uses it right after construction, so it must
     * already be set once the constructor returns.
     */
    private RemoteEmailSettingContract.presenter mPresenter;

    private LinearLayout firstSenderEmailTips;
    private LinearLayout secondSenderEmailTips;
    private LinearLayout thirdSenderEmailTips;

    private LinearLayout containLayout;
    private LoadDataView loadDataView;
    private ImageView senderTypeImage;

    private BCLoadButton mEmailTestButton;
    /**
     * Blocks a second test send while one is in flight; cleared in onEmailTestCallback.
     */
    private boolean mIsCanSendEmailTest = true;
    /**
     * Set once a manual test has been sent, so onBackPressed does not send another test on exit.
     */
    private boolean mIsHaveSentEmailTest = false;
    /**
     * Kept so the help link inside the failure message can dismiss the dialog before it navigates
     * away.
     */
    private AlertDialog mEmailTestDialog;

    public RemoteEmailSettingFragment() {
        // The result is discarded; the presenter is reachable only if it is handed back through
        // setPresenter during this call.
        new RemoteEmailSettingPresenterImpl(this);
    }

    public static RemoteEmailSettingFragment newInstance(EmailInfo emailInfo) {
        RemoteEmailSettingFragment remoteEmailSettingFragment = new RemoteEmailSettingFragment();
        if (emailInfo != null) {
            // A null emailInfo leaves the presenter's own data in place.
            remoteEmailSettingFragment.mPresenter.setEmailInfo(emailInfo);
        }
        return remoteEmailSettingFragment;
    }

    @Override
    protected void onFragmentVisible() {
        // Resets the view before the request so a reply cannot be overwritten by the loading
        // state.
        setViewBeforeGetData();
        mPresenter.getEmailData();
        super.onFragmentVisible();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Stops presenter callbacks while hidden so they do not update views of a fragment that is
        // not showing.
        mPresenter.removeCallBack();
    }

    private void setViewBeforeGetData() {
        // The same-as-sender tips are only ever made visible in refreshViewAfterGetEmailData, so
        // they must be hidden here before each load or old tips would stay on screen.
        firstSenderEmailTips.setVisibility(View.GONE);
        secondSenderEmailTips.setVisibility(View.GONE);
        thirdSenderEmailTips.setVisibility(View.GONE);
        containLayout.setVisibility(View.GONE);
        loadDataView.setVisibility(View.VISIBLE);
        loadDataView.setLoading(R.string.nothing);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_config_email_setting_fragment, container, false);
        initView(view);
        initListener();
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        attachmentLayout.setOnClickListener(this);
        emailIntervalLayout.setOnClickListener(this);
        noReceivedTextview.setOnClickListener(this);
        notEmptySenderCard.setOnClickListener(this);
        notEmptyRecipientCard.setOnClickListener(this);
        // Replaced by the listener set at the end of this method, because a view holds only one
        // click listener; taps on the test button reach onEmailTest, not onClick.
        mEmailTestButton.setOnClickListener(this);
        // Swaps the sender icon to its pressed look while the finger is down and navigates on
        // release.
        emptySenderCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(getClass().toString(),"onTouch: ACTION_DOWN");
                        senderImage.setImageResource(R.drawable.setting_email_sender_click_icon);
                        // Returning true on ACTION_DOWN is needed for this view to receive the
                        // later ACTION_UP; returning false here would mean neither the icon reset
                        // nor the navigation ever runs.
                        return true;
                    case MotionEvent.ACTION_UP:
                        Log.d(getClass().toString(),"onTouch: ACTION_UP");
                        senderImage.setImageResource(R.drawable.setting_email_sender_icon);
                        gotoEditSenderFragment();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Same pressed-icon handling as the sender card, for the empty recipient card.
        emptyRecipientCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d(getClass().toString(),"onTouch: ACTION_DOWN");
                        recipientImage.setImageResource(R.drawable.setting_email_reciplent_click_icon);
                        return true;
                    case MotionEvent.ACTION_UP:
                        Log.d(getClass().toString(),"onTouch: ACTION_UP");
                        recipientImage.setImageResource(R.drawable.setting_email_reciplent_icon);
                        gotoEditRecipientFragment();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mEmailTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmailTest();
            }
        });
    }

    private void onEmailTest() {
        // Checks run in this order and only the first missing field is reported: sender, then
        // server, then port, then recipient.
        if (mPresenter.isSenderEmpty()) {
            String errorText = String.format(Utility.getResString(R.string.common_please_input_sth), Utility.getResString(R.string.email_settings_page_sender_address));
            BCToast.showToast(getContext(), errorText);
        } else if (mPresenter.isServerEmpty()) {
            String errorText = String.format(Utility.getResString(R.string.common_please_input_sth), Utility.getResString(R.string.email_settings_page_server_type_label));
            BCToast.showToast(getContext(), errorText);
        } else if (mPresenter.isPortEmpty()) {
            String errorText = String.format(Utility.getResString(R.string.common_please_input_sth), Utility.getResString(R.string.email_server_page_smtp_port_label));
            BCToast.showToast(getContext(), errorText);
        } else if (mPresenter.isRecipientEmpty()) {
            String errorText = String.format(Utility.getResString(R.string.common_please_input_sth), Utility.getResString(R.string.email_settings_page_recipient_label));
            BCToast.showToast(getContext(), errorText);
        } else if (mIsCanSendEmailTest) {
            mEmailTestButton.showLoading();
            // The true flag marks this as a user-started test, unlike the exit-time call in
            // onBackPressed, which passes false.
            mPresenter.testEmail(BC_CMD_E.E_BC_CMD_EMAILTEST, true);
            mIsCanSendEmailTest = false;
            mIsHaveSentEmailTest = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remote_config_email_setting_attachment_layout:
                RemoteEmailAttachmentFragment remoteEmailAttachmentFragment =
                        RemoteEmailAttachmentFragment.newInstance(GlobalAppManager.getInstance().getCurrentGlDevice().getDeviceRemoteManager().getEmailInfo(), 1);
                goToSubFragment(remoteEmailAttachmentFragment);
                break;
            case R.id.remote_config_email_setting_email_interval_layout:
                RemoteEmailIntervalFragment remoteEmailIntervalFragment =
                        RemoteEmailIntervalFragment.newInstance(GlobalAppManager.getInstance().getCurrentGlDevice().getDeviceRemoteManager().getEmailInfo(), 1);
                goToSubFragment(remoteEmailIntervalFragment);
                break;
            case R.id.remote_config_email_setting_not_empty_sender_card:
                gotoEditSenderFragment();
                break;
            case R.id.remote_config_email_setting_not_empty_recipient_card:
                gotoEditRecipientFragment();
                break;
            case R.id.no_mail_received_textview:
                RemoteEmailHelpFragment remoteEmailHelpFragment = RemoteEmailHelpFragment.newInstance();
                goToSubFragment(remoteEmailHelpFragment);
                break;
            // Other ids, such as the test button's, need no handling here.
            default:
        }
    }

    private void initView(View view) {
        bcNavigationBar = view.findViewById(R.id.remote_config_email_setting_navigatebar);
        bcNavigationBar.setTitle(R.string.email_settings_page_title);
        bcNavigationBar.hideSaveButton();
        bcNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        emptySenderCard = view.findViewById(R.id.remote_config_email_setting_sender_card);
        notEmptySenderCard = view.findViewById(R.id.remote_config_email_setting_not_empty_sender_card);
        senderImage = view.findViewById(R.id.remote_config_email_setting_sender_image);
        senderNameTv = view.findViewById(R.id.remote_config_email_setting_sender_name_tv);
        senderEmailTv = view.findViewById(R.id.remote_config_email_setting_sender_email_tv);
        emptyRecipientCard = view.findViewById(R.id.remote_config_email_setting_reciplent_card);
        notEmptyRecipientCard = view.findViewById(R.id.remote_config_email_setting_not_empty_recipient_card);
        firstRecipientTv = view.findViewById(R.id.remote_config_email_setting_first_recipients_tv);
        secondRecipientTv = view.findViewById(R.id.remote_config_email_setting_second_recipients_tv);
        thirdRecipientTv = view.findViewById(R.id.remote_config_email_setting_third_recipients_tv);
        firstRecipientLayout = view.findViewById(R.id.remote_config_email_setting_first_recipients_layout);
        secondRecipientLayout = view.findViewById(R.id.remote_config_email_setting_second_recipients_layout);
        thirdRecipientLayout = view.findViewById(R.id.remote_config_email_setting_third_recipients_layout);
        emailNameLayout = view.findViewById(R.id.remote_config_email_setting_email_name_layout);
        recipientImage = view.findViewById(R.id.remote_config_email_setting_reciplent_image);
        attachmentLayout = view.findViewById(R.id.remote_config_email_setting_attachment_layout);
        attachmentTv = view.findViewById(R.id.email_attachment_selected_textview);
        emailIntervalLayout = view.findViewById(R.id.remote_config_email_setting_email_interval_layout);
        emailIntervalTextView = view.findViewById(R.id.remote_config_email_setting_email_interval_textview);
        noReceivedTextview = view.findViewById(R.id.no_mail_received_textview);
        firstSenderEmailTips = view.findViewById(R.id.first_sender_email_tips);
        secondSenderEmailTips = view.findViewById(R.id.second_sender_email_tips);
        thirdSenderEmailTips = view.findViewById(R.id.third_sender_email_tips);
        containLayout = view.findViewById(R.id.email_setting_contain_layout);
        loadDataView = view.findViewById(R.id.email_contain_load_data_view);
        senderTypeImage = view.findViewById(R.id.email_sender_image);
        mEmailTestButton = view.findViewById(R.id.email_test_button);
        mEmailTestButton.setText(R.string.email_setting_page_test_btn);

        // Both lists are rebuilt on each view inflation so they always point at the current view's
        // rows.
        recipientTvList = new ArrayList<>();
        recipientTvList.add(firstRecipientTv);
        recipientTvList.add(secondRecipientTv);
        recipientTvList.add(thirdRecipientTv);

        recipientLayoutList = new ArrayList<>();
        recipientLayoutList.add(firstRecipientLayout);
        recipientLayoutList.add(secondRecipientLayout);
        recipientLayoutList.add(thirdRecipientLayout);
    }

    /**
     * Maps attachType to a label: 0 gives no attachment, 2 gives video, 1 gives picture when
     * getPictureAttachType() is 0 and picture plus text otherwise; any other value also shows no
     * attachment.
     */
    public void setAttachmentTv(EmailInfo emailInfo) {
        int attachSel;
        int attachType = emailInfo.getAttachType();
        if (attachType == 0) {
            attachSel = R.string.email_attach_page_no_attach_item;
        } else if (2 == attachType) {
            attachSel = R.string.email_attach_page_attach_video_item;
        } else if (1 == attachType) {
            if (emailInfo.getPictureAttachType() == 0) {
                attachSel = R.string.email_attach_page_attach_picture_item;
            } else {
                attachSel = R.string.email_attach_page_attach_picture_and_text_item;
            }
        } else {
            attachSel = R.string.email_attach_page_no_attach_item;
        }

        attachmentTv.setText(attachSel);
    }

    public void setEmailIntervalTextview(String emailInterval) {
        emailIntervalTextView.setText(emailInterval);
    }

    private void gotoEditSenderFragment() {
        // Both editors open with false; the meaning of that flag is defined by the editor
        // fragments.
        RemoteEmailEditSenderFragment remoteEmailEditSenderFragment = RemoteEmailEditSenderFragment.newInstance(false);
        goToSubFragment(remoteEmailEditSenderFragment);
    }

    private void gotoEditRecipientFragment() {
        RemoteEmailEditRecipientFragment remoteEmailEditRecipientFragment = RemoteEmailEditRecipientFragment.newInstance(false);
        goToSubFragment(remoteEmailEditRecipientFragment);
    }


    @Override
    public boolean onBackPressed() {
        // Without a fragment manager the exit test is skipped but the back navigation still runs.
        if(getFragmentManager() != null) {
            RemoteEmailFragment remoteEmailFragment = (RemoteEmailFragment) getFragmentManager().findFragmentByTag(RemoteEmailFragment.class.getName());
            // An exit-time test is sent only when no manual test was sent here, the email info
            // exists, and both a sender and a recipient are set and differ; the parent email
            // fragment then shows its dialog.
            if(!mIsHaveSentEmailTest && !mPresenter.isEmailInfoNull() && mPresenter.haveSenderAndRecipient() && mPresenter.isSenderAndRecipientDifferent()) {
                mPresenter.testEmail(BC_CMD_E.E_BC_CMD_EMAILTEST, false);
                remoteEmailFragment.showDialog();
            }
        }
        // Runs whether or not the test was sent.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void setPresenter(RemoteEmailSettingContract.presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void refreshViewAfterGetEmailData(final EmailInfo emailInfo, final boolean isShowEmailInterval) {
        // Presenter results are posted to the UI thread because Android views may only be changed
        // from it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDataView.loadSuccess();
                loadDataView.setVisibility(View.GONE);
                containLayout.setVisibility(View.VISIBLE);

                // The sender counts as empty only when both nickname and address are empty
                // strings; one of the two is enough to show the filled card.
                if (emailInfo.getSenderNickname().equals("") && emailInfo.getSenderAddress().equals("")) {
                    notEmptySenderCard.setVisibility(View.GONE);
                    emptySenderCard.setVisibility(View.VISIBLE);
                } else {
                    emptySenderCard.setVisibility(View.GONE);
                    notEmptySenderCard.setVisibility(View.VISIBLE);
                    senderNameTv.setText(emailInfo.getSenderNickname());
                    senderEmailTv.setText(emailInfo.getSenderAddress());
                    setImageTypeByServerType(senderTypeImage, emailInfo.getSMTPServer());
                }

                // Hides the name row when there is no nickname, even if an address is shown.
                if (emailInfo.getSenderNickname().equals("")) {
                    emailNameLayout.setVisibility(View.GONE);
                } else {
                    emailNameLayout.setVisibility(View.VISIBLE);
                }

                // Non-empty addresses are packed in order, so empty slots leave no gaps in the
                // shown rows.
                ArrayList<String> recipientName = new ArrayList<>();
                LinearLayout[] senderEmailTips = {firstSenderEmailTips, secondSenderEmailTips, thirdSenderEmailTips};
                if (!emailInfo.getRecAdd1().equals("")) {
                    recipientName.add(emailInfo.getRecAdd1());
                    if (emailInfo.getRecAdd1().equals(emailInfo.getSenderAddress())) {
                        // The tip index is the packed position, not the slot number: with RecAdd1
                        // empty and RecAdd2 equal to the sender, recipientName has size 1 and the
                        // first tip is shown.
                        senderEmailTips[recipientName.size() - 1].setVisibility(View.VISIBLE);
                    }
                }
                if (!emailInfo.getRecAdd2().equals("")) {
                    recipientName.add(emailInfo.getRecAdd2());
                    if (emailInfo.getRecAdd2().equals(emailInfo.getSenderAddress())) {
                        senderEmailTips[recipientName.size() - 1].setVisibility(View.VISIBLE);
                    }
                }
                if (!emailInfo.getRecAdd3().equals("")) {
                    recipientName.add(emailInfo.getRecAdd3());
                    if (emailInfo.getRecAdd3().equals(emailInfo.getSenderAddress())) {
                        senderEmailTips[recipientName.size() - 1].setVisibility(View.VISIBLE);
                    }
                }
                // With no non-empty address the empty card is shown and the row views are left
                // untouched.
                if(recipientName.size() == 0) {
                    emptyRecipientCard.setVisibility(View.VISIBLE);
                    notEmptyRecipientCard.setVisibility(View.GONE);
                } else {
                    emptyRecipientCard.setVisibility(View.GONE);
                    notEmptyRecipientCard.setVisibility(View.VISIBLE);
                    // Shows the first size rows and hides the rest; with two recipients rows 0 and
                    // 1 are filled and row 2 is hidden.
                    for (int i = 0; i < recipientAddressMaxCount; i++) {
                        if (i < recipientName.size()) {
                            recipientLayoutList.get(i).setVisibility(View.VISIBLE);
                            recipientTvList.get(i).setText(recipientName.get(i));
                        } else {
                            recipientLayoutList.get(i).setVisibility(View.GONE);
                        }
                    }
                }

                // Whether the interval row is offered comes from the presenter, not from the
                // EmailInfo.
                if (isShowEmailInterval) {
                    emailIntervalLayout.setVisibility(View.VISIBLE);
                } else {
                    emailIntervalLayout.setVisibility(View.GONE);
                }

                setAttachmentTv(emailInfo);
                // The interval number is turned into display text by DeviceRemoteManager before it
                // is shown.
                setEmailIntervalTextview(DeviceRemoteManager.getEmailIntervalString(emailInfo.getInterval()));
            }
        });
    }

    /**
     * Picks the sender icon by exact string match against the three known server constants; any
     * other server string, including an empty one, gets the generic icon.
     */
    private void setImageTypeByServerType(ImageView imageView, String serverType) {
        if (serverType.equals(EmailInfo.GMAIL_SERVER)) {
            imageView.setImageResource(R.drawable.setting_email_gamil_icon);
        } else if (serverType.equals(EmailInfo.YAHOO_SERVER)) {
            imageView.setImageResource(R.drawable.setting_email_yahoo_icon);
        } else if (serverType.equals(EmailInfo.OUTLOOK_SERVER)) {
            imageView.setImageResource(R.drawable.setting_email_outlook_icon);
        } else {
            imageView.setImageResource(R.drawable.setting_email_other_icon);
        }
    }

    @Override
    public void onLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDataView.setLoadFailedState(R.string.nothing);
                // Retry resets the view the same way as becoming visible, then asks the presenter
                // to load again through loadEmailData.
                loadDataView.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setViewBeforeGetData();
                        mPresenter.loadEmailData();
                    }
                });
            }
        });
    }

    @Override
    public void onEmailTestCallback(int ret) {
        // Re-enables the test button for any result, success or failure.
        mEmailTestButton.stopLoading();
        mIsCanSendEmailTest = true;
        BCDialogBuilder builder = new BCDialogBuilder(getContext());
        SpannableStringBuilder messageStringBuilder = new SpannableStringBuilder();
        // A success shows only the sent-email tip with no title; any other code shows the failure
        // title and message.
        if (BC_RSP_CODE.E_BC_RSP_OK.getValue() == ret) {
            messageStringBuilder.append(Utility.getResString(R.string.email_settings_page_send_email_tip));
        } else {
            String title = Utility.getResString(R.string.email_setting_page_test_failed_dialog_title);
            String solution = Utility.getResString(R.string.email_setting_page_test_failed_solution);
            // The solution text is inserted into the failure message so that part can become a
            // tappable link.
            String message = String.format(Utility.getResString(R.string.email_setting_page_test_failed_dialog_msg), solution);
            messageStringBuilder.append(message);
            ForegroundColorSpan what = new ForegroundColorSpan(Utility.getResColor(R.color.hyperlink_text_color));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if(mEmailTestDialog != null && mEmailTestDialog.isShowing()) {
                        mEmailTestDialog.dismiss();
                    }
                    RemoteEmailHelpFragment remoteEmailHelpFragment = RemoteEmailHelpFragment.newInstance();
                    goToSubFragment(remoteEmailHelpFragment);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the link colour from the foreground span but drops the default
                    // underline.
                    ds.setUnderlineText(false);
                }
            };
            // The span assumes the solution text ends the message and is followed by exactly one
            // character: for a message of length 40 whose solution is "Help", the span covers 35
            // to 39, the four characters before the last one.
            int clickableStartIndex = message.length() - solution.length() - 1;
            int clickableEndIndex = message.length() - 1;
            Log.d(getClass().toString(), "onEmailTestCallback: clickableStartIndex = " + clickableStartIndex + " clickableEndIndex = " + clickableEndIndex);
            // The clickable span and the colour span share the same range, so exactly the coloured
            // text reacts to taps.
            messageStringBuilder.setSpan(clickableSpan,
                    clickableStartIndex,
                    clickableEndIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageStringBuilder.setSpan(what,
                    clickableStartIndex,
                    clickableEndIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setTitle(title);
        }
        mEmailTestDialog = builder.setMessage(messageStringBuilder)
                .setMovementMethod(LinkMovementMethod.getInstance())
                .setPositiveButton(R.string.common_i_got_it_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        // The dialog can be closed with the button but not by tapping outside it.
        mEmailTestDialog.setCanceledOnTouchOutside(false);
        mEmailTestDialog.show();
    }
}
