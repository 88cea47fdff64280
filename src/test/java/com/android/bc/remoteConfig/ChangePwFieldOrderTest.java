/*
 * Checks the change-password page's layout and its refusal path in one pass. It opens the camera,
 * reads the device's current password, opens ChangePwFragment in a remote activity, and asserts
 * that the three password items sit at child indexes 0, 1 and 2 of one shared parent. The same
 * parent's children are then filled by index, so the typing order follows the layout just
 * asserted. The last asserts check the tip text and the password read before the page opened.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.devicemanager.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The change-password page lists Old, New, Confirm from the top, as a user fills them; a
 * confirmation typed last that differs from the new password is refused there.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePwFieldOrderTest {

    @Test
    public void fieldsReadOldNewConfirmAndAMismatchIsRefused() {
        Device device = RemoteTestSupport.openCamera();
        // Read before anything is typed, so the last assert can show that the refused change left
        // the device password as it was.
        String password = device.getPassword();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        ChangePwFragment page = RemoteTestSupport.open(activity, new ChangePwFragment());
        // The parent is taken from the old-password item, so the three indexOfChild checks below
        // compare siblings of one container.
        ViewGroup fields = (ViewGroup) page.getView().findViewById(R.id.original_pw).getParent();
        assertEquals(0, fields.indexOfChild(page.getView().findViewById(R.id.original_pw)));
        assertEquals(1, fields.indexOfChild(page.getView().findViewById(R.id.new_pw)));
        assertEquals(2, fields.indexOfChild(page.getView().findViewById(R.id.confirm_pw)));

        // filled from the top: old, new, then a confirmation that differs
        ((CommonEditPasswordItem) fields.getChildAt(0)).getEditText().setText(password);
        ((CommonEditPasswordItem) fields.getChildAt(1)).getEditText().setText("abc123");
        ((CommonEditPasswordItem) fields.getChildAt(2)).getEditText().setText("abc124");
        ((BCNavigationBar) page.getView().findViewById(R.id.base_navigation_bar)).getRightTv().performClick();
        RemoteTestSupport.idle();

        // "abc123" and "abc124" differ only in the last character, so the tip under the third
        // item, the confirm field, must carry the mismatch string.
        assertEquals(activity.getString(R.string.common_password_comfirm_password_not_match),
                ((TextView) fields.getChildAt(2).findViewById(R.id.tv_tip)).getText().toString());
        // No password is sent for a mismatch, so the device still holds the value read at the
        // start.
        assertEquals(password, device.getPassword());
    }
}
