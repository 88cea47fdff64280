/*
 * Shows a guide screen for adding a base, whose button clears back to the bottom fragment and then
 * opens the QR capture screen. Every text is filled by substituting the literal "Base" into format
 * strings: the button, the navigation title and a description that takes it three times. The views
 * are wired in onActivityCreated, after the layout inflated in onCreateView exists.
 */
package com.android.bc.deviceconfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

public class GuideAddBaseFragment extends BCFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.guide_add_base_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setListener();
    }

    private void setListener()
    {
        Button button = (Button) getView().findViewById(R.id.guide_base_btn);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing to the bottom first means the capture screen opens on top of the root
                // fragment rather than on top of this guide.
                backToBottomFragment();
                goToSubFragment(new CaptureFragment());
            }
        });
        button.setText(String.format(
                Utility.getResString(R.string.smart_config_add_base_page_add_button),
                "Base"));

        BCNavigationBar nav = (BCNavigationBar) getView().findViewById(R.id.nav);
        nav.getLeftButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                backToLastFragment();
            }
        });
        // Only the left back button is used on this screen.
        nav.getRightButton().setVisibility(View.GONE);
        nav.setTitle(String.format(Utility.getResString(R.string.smart_config_add_base_page_title),
                "Base"));

        ((TextView) getView().findViewById(R.id.description)).setText(String.format(
                Utility.getResString(R.string.smart_config_add_base_page_description), "Base",
                "Base", "Base"));
    }
}
