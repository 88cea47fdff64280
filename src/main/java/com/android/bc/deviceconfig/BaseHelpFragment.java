/*
 * Shows a help page describing Base. The layout is inflated in onCreateView, and once the activity
 * exists the navigation bar gets no save button, the title "Base" and a back action, and the body
 * text is filled in. Both the bar's back button and the system back return to the previous
 * fragment.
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
import com.android.bc.util.Utility;

public class BaseHelpFragment extends BCFragment {
    private static final String TAG = "BaseHelpFragment";


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.what_is_base, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This setup runs here rather than in onCreateView because getView returns the inflated
        // layout only after onCreateView has returned it.
        BCNavigationBar nav = (BCNavigationBar) getView().findViewById(R.id.navigation_help);
        nav.hideSaveButton();
        nav.setTitle("Base");
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });
        TextView bodyText = (TextView) getView().findViewById(R.id.textView);
        String text = Utility.getResString(R.string.smart_config_base_help_page_base_description);
        // The resource string is a format pattern, and "Base" fills its placeholder.
        String body = String.format(text,"Base");
        bodyText.setText(body);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Returning true marks the back press as handled.
        return true;
    }
}
