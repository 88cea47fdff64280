/*
 * Shows the talk-noise help screen from the talk_noisy_help layout, with the navigation bar's
 * right button hidden and the help page title set. The left navigation button and the got-it
 * button both return to the previous fragment.
 */
package com.android.bc.realplay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;

/**
 * 对讲噪声帮助界面
 */

public class TalkHelpFragment extends BCFragment
{
    private static final String TAG = "TalkHelpFragment";

    protected BCNavigationBar mNavigationBar;

    private ImageView         mLeftButton;

    private Button            mConfirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.talk_noisy_help, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    /**
     * Views are looked up here because getView() only returns the inflated layout after
     * onCreateView has finished.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
    }

    private void findViews()
    {
        mNavigationBar = (BCNavigationBar) getView().findViewById(R.id.talk_help_navigation);
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mNavigationBar.setTitle(R.string.help_page_title);
        mLeftButton = mNavigationBar.getLeftButton();

        mConfirmButton = (Button) getView().findViewById(R.id.talk_help_got_it);
    }

    private void setListener()
    {
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                backToLastFragment();
            }
        });
    }

    /**
     * Runs the base handling, then returns to the last fragment and returns true to report the
     * press as consumed; the left navigation button goes through this path as well.
     */
    @Override
    public boolean onBackPressed()
    {
        super.onBackPressed();
        backToLastFragment();
        return true;
    }
}
