/*
 * Shows a page reporting that a scanned QR code does not match the device being edited. The tip
 * text ends with the last four characters of that device's UID. Both the toolbar back button and
 * the system back key step back one page.
 */
package com.android.bc.deviceconfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

public class NoMatchFragment extends BCFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_help, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BCNavigationBar nav = getView().findViewById(R.id.navigation_help);
        nav.hideSaveButton();
        nav.setTitle(Utility.getResString(R.string.smart_config_scan_qr_code_not_match_page_title));
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToLastFragment();
            }
        });

        // Requires an edit device to be set and its UID to have at least four characters, or
        // substring throws. For example, UID "ABCD1234" gives len 8, substring(4, 8) returns
        // "1234", and that value is passed to String.format as the tip's argument.
        String uid = GlobalAppManager.getInstance().getEditDevice().getDeviceUid();
        int len = uid.length();
        String uidEnd = uid.substring(len - 4, len);
        TextView tvCheck = getView().findViewById(R.id.check_number_text);
        String text = Utility.getResString(R.string.smart_config_scan_qr_code_not_match_page_uid_not_match_tip);
        tvCheck.setText(String.format (text, uidEnd));
    }

    /**
     * Returning true marks the back press as handled after stepping back one page.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }
}
