package com.android.bc.deviceList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

/**
 * Help of the product selection page of the warranty registration: why a device can be missing
 * from the list (already registered, activated over three years ago, offline or without admin
 * rights).
 */
public class ProductRegHelpFragment extends BCFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_reg_help_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BCNavigationBar nav = getView().findViewById(R.id.product_reg_help_nav);
        nav.setTitle(Utility.getResString(R.string.warranty_page_select_product_help_title));
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }
}
