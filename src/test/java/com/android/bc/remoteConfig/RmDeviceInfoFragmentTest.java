package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device Information shows the version the camera reports. */
@RunWith(RobolectricTestRunner.class)
public class RmDeviceInfoFragmentTest {

    @Test
    public void showsTheFirmwareVersion() {
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        View page = RemoteTestSupport.open(activity, new RmDeviceInfoFragment()).getView();

        // The value arrives after the page opens, so asserting at once could see "".
        RemoteTestSupport.waitFor(() -> !"".equals(valueOf(page, "Firmware version")));

        assertEquals("v1.0.0.1", valueOf(page, "Firmware version"));
    }

    /** The value shown in the row titled title, "" while it has none. */
    private static String valueOf(View root, String title) {
        // A measure spec of 0 means UNSPECIFIED with size 0, so only the 1080 px width is fixed;
        // the layout height is then at least 4000 px.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        root.layout(0, 0, 1080, Math.max(root.getMeasuredHeight(), 4000));
        return find(root, title);
    }

    private static String find(View v, String title) {
        if (v instanceof TextView && title.contentEquals(((TextView) v).getText())) {
            // The value is the tv_sub_right view under the title's parent, so it belongs to the
            // same row; a row without one gives "".
            TextView value = ((View) v.getParent()).findViewById(R.id.tv_sub_right);
            return value == null ? "" : value.getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String found = find(((ViewGroup) v).getChildAt(i), title);
            // An empty result counts as not found, so a matching row with no value yet does not
            // end the walk, and "" comes back only when no row has a value.
            if (!found.isEmpty()) {
                return found;
            }
        }
        return "";
    }
}
