/*
 * Drives one page of a Wi-Fi setup wizard: it inflates the layout, marks step two on the step
 * indicator, and fills a success hint and a failure hint, each with a blue phrase and a bold
 * action word. onActivityCreated runs findViews before setListener, because setListener attaches
 * listeners to buttons that findViews assigns. Each button opens a yes/no dialog. Confirming
 * failure returns to the previous fragment, and confirming success moves on to a
 * StepTwoSwitchWifiFragment. setWifiInfo, when run, opens the current device on that device's post
 * queue and sends it the SSID and password held by the edit device.
 */
package com.android.bc.deviceconfig.SwannWifiSetUpWizard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.AutoFitImageView;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.SwannWifiSetUpWizardIndicator;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

public class StepTwoWifiConnectFragment extends BCFragment {
    private static final String TAG = "StepTwoWifiConnectFragment";

    private SwannWifiSetUpWizardIndicator mSetUpWizardComponent;
    private ImageView mCenterImage;

    private TextView mConnectSuccessHint;
    private TextView mConnectFailHint;

    private Button mConnectSuccessButton;
    private Button mConnectFailButton;

    public StepTwoWifiConnectFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false so the fragment machinery, not the inflater, adds the returned
        // view to container.
        return inflater.inflate(R.layout.wizard_step_two_wifi_connect_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findViews must run first: it assigns the buttons setListener uses, and it reads them
        // through getView(), which by this point returns the view created in onCreateView.
        findViews();
        setListener();
    }

    private void setListener() {
        mConnectFailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button has a null listener, so No just closes the dialog; only Yes
                // leaves this page, going back to the previous fragment.
                new BCDialogBuilder(getContext())
                        .setTitle(R.string.setup_wizard_wifi_settings_page_dialog_titile)
                        .setMessage(R.string.setup_wizard_wifi_settings_page_failed_dialog_message)
                        .setPositiveButton(R.string.common_dialog_yes_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        backToLastFragment();
                                    }
                                })
                        .setNegativeButton(R.string.common_dialog_no_button, null)
                        .create().show();
            }
        });
        mConnectSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BCDialogBuilder(getContext())
                        .setTitle(R.string.setup_wizard_wifi_settings_page_dialog_titile)
                        .setMessage(R.string.setup_wizard_wifi_settings_page_succeed_dialog_message)
                        .setPositiveButton(R.string.common_dialog_yes_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A new StepTwoSwitchWifiFragment is built on each
                                        // confirmation and pushed as a sub-fragment.
                                        StepTwoSwitchWifiFragment stepTwoSwitchWifiFragment =
                                                new StepTwoSwitchWifiFragment();
                                        goToSubFragment(stepTwoSwitchWifiFragment);
                                    }
                                })
                        .setNegativeButton(R.string.common_dialog_no_button, null)
                        .create().show();
            }
        });
    }

    private void findViews() {
        mSetUpWizardComponent = getView().findViewById(R.id.step_two_connect_indicator);
        // With no current device the null check below skips hideStepThree, so step three stays
        // visible in that case.
        mSetUpWizardComponent.showStep(2);
        // no step three when the device no longer uses the default username and password
        Device selDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (null != selDevice && !selDevice.isDeviceUsernamePasswordDefault()) {
            mSetUpWizardComponent.hideStepThree();
        }
        mConnectSuccessHint = getView().findViewById(R.id.connect_success_hint);
        mConnectFailHint = getView().findViewById(R.id.connect_fail_hint);
        mConnectFailButton = getView().findViewById(R.id.connect_fail_button);
        mConnectSuccessButton = getView().findViewById(R.id.connect_success_button);
        AutoFitImageView centerImage = getView().findViewById(R.id.wifi_connecting_center_image);
        centerImage.setImageResourceAutoFit(R.drawable.wifi_test_center_image);
        // set up the 'next step' text views
        String nextTipBoldString = Utility.getResString(R.string.setup_wizard_complete_next);
        String highlightString = Utility.getResString(R.string.setup_wizard_wifi_settings_connect_succeed_voice_prompt);
        // The format resource takes the blue phrase as its first argument and the bold word as its
        // second; both must appear verbatim in the result for the spans below to find them.
        String nextTipString = String.format(Utility.getResString(R.string.setup_wizard_wifi_settings_connecting_tip), highlightString, nextTipBoldString);
        SpannableStringBuilder nextTipStringBuilder = new SpannableStringBuilder(nextTipString);
        // bold the 'next' text
        Utility.boldPartOfTextView(nextTipStringBuilder, nextTipString, nextTipBoldString);
        // set the highlight text to blue color
        int startIndexHighlight = nextTipString.indexOf(highlightString);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.remote_blue_text));
        // indexOf gives the first occurrence, so a phrase of length 5 found at index 12 is
        // coloured from 12 up to 17, end exclusive. If the phrase were absent, indexOf would
        // return -1 and setSpan would throw on the negative start. INCLUSIVE_INCLUSIVE would also
        // colour text inserted at either edge of the phrase.
        nextTipStringBuilder.setSpan(foregroundColorSpan, startIndexHighlight, startIndexHighlight + highlightString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mConnectSuccessHint.setText(nextTipStringBuilder);

        // set up the 'retry' text views
        String failTipBoldString = Utility.getResString(R.string.setup_wizard_retry);
        String failTipHighlightString = Utility.getResString(R.string.setup_wizard_wifi_settings_connect_failed_voice_prompt);
        // Built the same way as the success hint, with the failure prompt as the blue phrase and
        // the retry word as the bold one.
        String failTipString = String.format(Utility.getResString(R.string.setup_wizard_wifi_settings_connecting_retry_tip), failTipHighlightString, failTipBoldString);
        SpannableStringBuilder failTipStringBuilder = new SpannableStringBuilder(failTipString);
        // bold the 'retry' text
        Utility.boldPartOfTextView(failTipStringBuilder, failTipString, failTipBoldString);
        // set the highlight text to blue color
        int startIndexHighlightFailTip = failTipString.indexOf(failTipHighlightString);
        ForegroundColorSpan foregroundColorFailTipSpan = new ForegroundColorSpan(getResources().getColor(R.color.remote_blue_text));
        failTipStringBuilder.setSpan(foregroundColorFailTipSpan, startIndexHighlightFailTip, startIndexHighlightFailTip + failTipHighlightString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mConnectFailHint.setText(failTipStringBuilder);
    }


    private void setWifiInfo() {
        BC_CMD_E ret = BC_CMD_E.E_BC_CMD_SET_WIFI_INFO;

        final Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        final Device globalSelDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

        // Both devices are required: the current device receives the settings, while the edit
        // device only supplies the Wi-Fi info; if either is null nothing is sent.
        if (null == editDevice || null == globalSelDevice) {
            Log.e(TAG, "(initChannelViews) --- null == editDevice || null == globalSelDevice");
            return;
        }

        // The work runs through the device's post queue, not the caller's thread. openDevice comes
        // first, and the SSID and password are sent only if the state afterwards reads
        // open-succeeded, so a failed open skips the send without any message.
        globalSelDevice.post(new Runnable() {
            @Override
            public void run() {
                // open the device
                globalSelDevice.openDevice();
                // the device open succeed
                if (globalSelDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    BCWifiInfo bcWifiInfo = editDevice.getDeviceRemoteManager().getWifiInfo();
                    globalSelDevice.remoteSetWifiInfoJni(bcWifiInfo.getSSid(), bcWifiInfo.getPassword());
                }
            }
        });
    }
}
