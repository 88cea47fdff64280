package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.UIHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Email alert recipients. A malformed address shows its error and is not sent; a valid one
 * is sent and kept once the camera confirms, and shows when the page is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteEmailEditRecipientFragmentTest {

    @Test
    public void badAddressIsRefusedAndGoodAddressIsSaved() {
        Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        // the e-mail page asks the camera for its e-mail settings
        RemoteTestSupport.open(activity, new RemoteEmailFragment());
        RemoteTestSupport.waitFor(() -> device.getDeviceRemoteManager().getEmailInfo() != null);
        RemoteEmailEditRecipientFragment page = RemoteTestSupport.open(activity,
                RemoteEmailEditRecipientFragment.newInstance(false));
        LinearLayout rows = page.getView().findViewById(R.id.remote_config_email_recipient_container);
        RemoteEmailRecipientView row = (RemoteEmailRecipientView) rows.getChildAt(0);
        BCNavigationBar bar = page.getView().findViewById(R.id.remote_config_email_edit_recipient_navigationbar);

        row.getRightEt().setText("not-an-address");
        // the field loses focus: the address is checked
        row.getRightEt().getOnFocusChangeListener().onFocusChange(row.getRightEt(), false);
        bar.getRightTv().performClick();
        assertTrue(row.isShowingError());
        assertFalse(UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_SET_EMAIL) > 0);

        row.getRightEt().setText("me@example.test");
        bar.getRightTv().performClick();
        RemoteTestSupport.waitFor(() -> "me@example.test".equals(device.getDeviceRemoteManager().getEmailInfo().getRecAdd1()));
        assertEquals("me@example.test", device.getDeviceRemoteManager().getEmailInfo().getRecAdd1());

        // opened again: the e-mail page asks the camera, and the recipient page shows its answer
        final RemoteEmailFragment home = RemoteTestSupport.open(activity, new RemoteEmailFragment());
        RemoteTestSupport.waitFor(() -> ((RecyclerView) home.getView().findViewById(R.id.remote_eamil_home_recycleri_view)).getAdapter().getItemCount() > 0);
        RemoteEmailEditRecipientFragment again = RemoteTestSupport.open(activity, RemoteEmailEditRecipientFragment.newInstance(false));
        LinearLayout shown = again.getView().findViewById(R.id.remote_config_email_recipient_container);
        assertEquals("me@example.test", ((RemoteEmailRecipientView) shown.getChildAt(0)).getRightEt().getText().toString());
        activity.finish();
    }
}
