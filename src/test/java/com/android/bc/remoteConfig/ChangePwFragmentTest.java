/*
 * Drives the change-password page twice on the same views. The first Save, with "abc123" and
 * "abc124", must put the mismatch string in the confirm item's tip. The confirmation is then
 * retyped to match and Save is tapped again. The second pass succeeds only once the device object
 * reports "abc123", so it depends on the page sending the change and the device being updated
 * after the camera's reply.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.devicemanager.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device password. A confirmation that differs from the new password shows its message
 * and nothing is sent; a matching one is sent and kept once the camera confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePwFragmentTest {

    @Test
    public void mismatchIsRefusedAndMatchingPasswordIsKept() {
        Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        ChangePwFragment page = RemoteTestSupport.open(activity, new ChangePwFragment());
        CommonEditPasswordItem newPw = page.getView().findViewById(R.id.new_pw);
        CommonEditPasswordItem confirmPw = page.getView().findViewById(R.id.confirm_pw);
        BCNavigationBar bar = page.getView().findViewById(R.id.base_navigation_bar);

        // Only the new and confirm fields are typed here; the old-password field is left
        // untouched.
        newPw.getEditText().setText("abc123");
        confirmPw.getEditText().setText("abc124");
        bar.getRightTv().performClick();
        RemoteTestSupport.idle();
        assertEquals(activity.getString(R.string.common_password_comfirm_password_not_match),
                ((TextView) confirmPw.findViewById(R.id.tv_tip)).getText().toString());

        // The same field and bar are reused, and only the confirmation changes, so the new field
        // still holds "abc123".
        confirmPw.getEditText().setText("abc123");
        bar.getRightTv().performClick();
        // The device password changes only after the round trip to the camera, so the test waits
        // on the value rather than asserting straight after the click.
        RemoteTestSupport.waitFor(() -> "abc123".equals(device.getPassword()));
        assertEquals("abc123", device.getPassword());
    }
}
