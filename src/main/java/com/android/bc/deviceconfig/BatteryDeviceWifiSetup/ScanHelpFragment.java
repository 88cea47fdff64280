/*
 * Help page for QR scanning that shows a help image and a two-part tip whose second part is
 * coloured. Both the navigation bar's left button and the confirm button return to the previous
 * fragment. Views are looked up in onActivityCreated, after onCreateView has inflated the layout,
 * and listeners are attached only after findViews has set the fields they use.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;

public class ScanHelpFragment extends BCFragment {
    private static final String TAG = "ScanHelpFragment";
    protected BCNavigationBar mNavigationBar;
    protected ImageView mHelpImage;
    private Button mConfirmButton;
    private TextView mScanHelpResultText;
    private ImageView mLeftButton;

    public ScanHelpFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_qr_help_layout,container,false);
    }

    @Override
    public void onCreate(Bundle mBundle) {
        super.onCreate(mBundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
    }

    private void findViews(){
        //导航栏相关
        this.mNavigationBar = (BCNavigationBar)getView().findViewById(R.id.scan_qr_help_navigation);
        this.mNavigationBar.getRightButton().setVisibility(View.GONE);
        this.mNavigationBar.setTitle(R.string.smart_config_scan_qr_code_help_page_titile);
        this.mLeftButton = this.mNavigationBar.getLeftButton();

        this.mHelpImage = (ImageView)getView().findViewById(R.id.scan_qr_help_animation);

        this.mConfirmButton = (Button)getView().findViewById(R.id.scan_qr_help_confirm_button);

        this.mScanHelpResultText = (TextView)getView().findViewById(R.id.scan_help_result_text);
        // The two tip strings are joined by a newline. The highlight starts at the first string's
        // length, so it covers the newline and the whole second string; for a first string of 12
        // characters, the coloured span runs from 12 to the end.
        String tipString = getResources().getString(R.string.smart_config_wifi_page_hear_tip) + "\n"
                + getResources().getString(R.string.smart_config_scan_qr_code_page_scan_voice_prompt);
        int indexOfStartHighLight = getResources().getString(R.string.smart_config_wifi_page_hear_tip).length();
        int indexOfEndHighLight = tipString.length();
        SpannableStringBuilder style = new SpannableStringBuilder(tipString);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.wifi_setting_highlight_text)),
                indexOfStartHighLight, indexOfEndHighLight, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mScanHelpResultText.setText(style);
    }

    private void setListener(){
        this.mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });

        this.mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToLastFragment();
            }
        });
    }

    public static String getClassName() {
        // Returns the fixed tag string, which can serve as a name for this fragment class.
        return TAG;
    }

}
