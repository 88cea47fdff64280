/*
 * Shows the capture and download folder paths, both built from AppClient.getShowingPath(), as
 * read-only text, with a back button. The views are looked up in onActivityCreated through
 * findViews, which runs after onCreateView has inflated the layout, so getView() is set by then.
 */
package com.android.bc.sysconfig.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.info.AppClient;

public class StorageFragment extends BCFragment {

    private static final String TAG = StorageFragment.class.getSimpleName();

    protected ImageView mLeftButton;
    private BCNavigationBar mBCNavigationBar;
    private TextView mCaptureRecordPathItem;
    private TextView mDownloadPathItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.storage_path_page_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run after the view exists, because findViews reads getView() directly.
        findViews();
    }

    public void findViews() {
        mBCNavigationBar = (BCNavigationBar) getView().findViewById(R.id.navigation_bar);
        mLeftButton = mBCNavigationBar.getLeftButton();

        mBCNavigationBar.getRightButton().setVisibility(View.GONE);
        mBCNavigationBar.setTitle(R.string.help_config_storage_page_title);
        // capture record path
        mCaptureRecordPathItem = (TextView) getView().findViewById(R.id.capture_record_path_text);
        // "capture/" is appended to the base path as-is, with no separator added in between.
        mCaptureRecordPathItem.setText(AppClient.getShowingPath() + "capture/");
        // A null listener leaves the path text with no click action.
        mCaptureRecordPathItem.setOnClickListener(null);

        // download path
        mDownloadPathItem = (TextView) getView().findViewById(R.id.download_path_text);
        mDownloadPathItem.setText(AppClient.getShowingPath() + "download/");
        mDownloadPathItem.setOnClickListener(null);

        setListener();
    }

    private void setListener() {
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the left button through onBackPressed, so both exits use the same steps.
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Runs the superclass handling first, then returns to the previous fragment, and returns
        // true to mark the back press as handled.
        super.onBackPressed();
        backToLastFragment();
        return true;
    }
}
