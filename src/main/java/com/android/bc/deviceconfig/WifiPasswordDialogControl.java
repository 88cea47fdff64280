package com.android.bc.deviceconfig;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BaseEditDialogControl;

/**
 * Asks for the password of a scanned Wi-Fi network: one password field, the network's name as
 * the tip and the network kept as the dialog's data.
 */
public class WifiPasswordDialogControl extends BaseEditDialogControl {

    public WifiPasswordDialogControl(Context context) {
        super(context);
        mEditView2.setVisibility(View.GONE);
        mEditView3.setVisibility(View.GONE);
        getEditText1().setHint(R.string.wifi_config_page_input_password);
        getEditText1().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Shows which network the password is for.
     */
    public void setTipKey(String ssid) {
        mTipTextView.setText(ssid);
        getEditText1().setText("");
    }
}
