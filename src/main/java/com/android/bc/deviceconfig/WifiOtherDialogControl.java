package com.android.bc.deviceconfig;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BaseEditDialogControl;

/**
 * Adds a Wi-Fi network that is not in the scanned list: the first field is the network name
 * (SSID), the second its password; the description line tells of a missing name.
 */
public class WifiOtherDialogControl extends BaseEditDialogControl {

    public WifiOtherDialogControl(Context context) {
        super(context);
        mEditView3.setVisibility(View.GONE);
        mTipTextView.setText(R.string.wifi_config_page_network_list_other);
        getEditText1().setHint(R.string.wifi_config_other_dialog_ssid_placeholder);
        getEditText2().setHint(R.string.wifi_config_page_input_password);
        getEditText2().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
