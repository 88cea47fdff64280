/*
 * Shows a static help page reached from the Wi-Fi setup flow. It inflates its layout, then sets up
 * the navigation bar with a title, no save button, and a back button that returns to the previous
 * fragment.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;

public class WifiNvrHelp extends BCFragment {

    private BCNavigationBar mNv;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View baseFragment = inflater.inflate(R.layout.int_nvr_help, container, false);
        return baseFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNv = (BCNavigationBar) getView().findViewById(R.id.nv_bar);
        mNv.hideSaveButton();
        mNv.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mNv.setTitle(R.string.help_page_title);
    }
    /**
     * Returns true to mark the back press as handled after moving back one fragment.
     */
    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }
}
