/*
 * Opens the FTP page for the test camera, waits for its rows, and saves with the server address
 * empty to get the blank-address toast. It then types a server and port into rows found by their
 * titles, saves, and waits for the page to leave the top. A fresh FTPSettingFragment is opened
 * next, and it must show the same two values. They therefore come from stored configuration, not
 * from the old page's views. The field helper finds rows by the text of their title view.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.component.BCNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * FTP upload settings. The page shows the configuration the camera holds, refuses an empty
 * server address, and a server and port the user saved show when the page is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class FTPSettingFragmentTest {

    @Test
    public void savedServerAndPortShowWhenReopened() {
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        FTPSettingFragment page = RemoteTestSupport.open(activity, new FTPSettingFragment());
        // The rows appear only after the page has loaded its configuration; until then the field
        // lookup returns null.
        RemoteTestSupport.waitFor(() -> field(page, R.string.common_server_address) != null);
        BCNavigationBar bar = page.getView().findViewById(R.id.base_navigation_bar);

        bar.getRightTv().performClick();
        // The blank-address message is compared as a literal string, not as a resource.
        assertEquals("server address can not be blank", RemoteTestSupport.latestToastText());

        field(page, R.string.common_server_address).setText("ftp.example.test");
        field(page, R.string.common_port).setText("2121");
        bar.getRightTv().performClick();
        // The page leaving the top is taken as the sign that the save went through.
        RemoteTestSupport.waitFor(() -> RemoteTestSupport.top(activity) != page);

        // A new instance is opened, so nothing typed earlier can carry over through view state.
        FTPSettingFragment again = RemoteTestSupport.open(activity, new FTPSettingFragment());
        RemoteTestSupport.waitFor(() -> field(again, R.string.common_server_address) != null);
        assertEquals("ftp.example.test", field(again, R.string.common_server_address).getText().toString());
        assertEquals("2121", field(again, R.string.common_port).getText().toString());
        // Finishes the activity once the checks are done.
        activity.finish();
    }

    /** The text field of the page's row titled title, once the page shows it. */
    private static EditText field(FTPSettingFragment page, int title) {
        RecyclerView rows = page.getView().findViewById(R.id.rcy);
        // Only the rows currently attached as children are searched, so a row scrolled out of view
        // would read as null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_remote_edit);
            if (name != null && page.getString(title).equals(name.getText().toString())) {
                // Returns the row's edt_remote_common field; a title with no such field in its row
                // gives null here as well.
                return row.findViewById(R.id.edt_remote_common);
            }
        }
        return null;
    }
}
