/*
 * Robolectric tests of behaviour that SupportCentreActivity gets from BaseActivity: the statement
 * dialog when no agreement is stored, the update dialog when GlobalApplication flags a new
 * version, and the set-up dialog when a device reported through RemoteTestSupport is in AP mode.
 * Each test finds its dialog with lastDialogOf, which matches a shown dialog to the activity by
 * unwrapping the dialog's context. Each test then clicks a button and checks the stored state or
 * the intent the activity starts next.
 */
package com.android.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.bc.component.StatementDialog;
import com.android.bc.deviceconfig.SwannWifiSetUpWizard.SetupWizardActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * What every screen does through BaseActivity: the terms check-in, the app-update prompt
 * and the AP-mode device prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellBaseActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last dialog that this activity showed. */
    private static Dialog lastDialogOf(Activity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searching from the end returns the most recently shown dialog that belongs to the
        // activity.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            // A dialog's context is often a wrapper around the activity, such as a theme wrapper,
            // so base contexts are unwrapped until the activity or a non-wrapper is reached.
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity) {
                return dialogs.get(i);
            }
        }
        // Returns null when no shown dialog belongs to the activity; the AP-mode test polls on
        // this.
        return null;
    }

    /** Without the stored agreement the statement shows; Agree stores it and closes. */
    @Test
    public void statementAgreeIsStored() {
        // Both the static flag and the stored preference are cleared, because the test expects the
        // dialog to show and Agree to set both again.
        BaseActivity.sAgreed = false;
        Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(),
                "SHARE_FILE_KEY_IS_AGREE_STATEMENT", false);
        SupportCentreActivity activity = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        idle();

        Dialog dialog = lastDialogOf(activity);
        assertTrue(dialog instanceof StatementDialog);
        dialog.findViewById(R.id.bottom_button).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertTrue(BaseActivity.sAgreed);
        assertTrue((Boolean) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(),
                "SHARE_FILE_KEY_IS_AGREE_STATEMENT", false));
    }

    /** A new version on the store brings the update prompt; OK opens the store page. */
    @Test
    public void newVersionPromptOpensStore() {
        BaseActivity.sAgreed = true;
        SupportCentreActivity activity = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        // The flag is raised after the activity exists, and the idle that follows runs whatever
        // main-looper work the change posts.
        GlobalApplication.getInstance().setIsShowHasNewVersionInSettings(true);
        idle();

        Dialog dialog = lastDialogOf(activity);
        assertNotNull(dialog);
        TextView title = dialog.findViewById(R.id.title);
        assertEquals(activity.getString(R.string.update_app_dialog_title), title.getText().toString());
        dialog.findViewById(R.id.sure_button).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getData().toString().contains(activity.getPackageName()));
        // Clearing the flag keeps the shared GlobalApplication state from carrying the prompt into
        // later tests.
        GlobalApplication.getInstance().setIsShowHasNewVersionInSettings(false);
        idle();
    }

    /** A camera that logs in in AP mode brings the set-up prompt; OK opens the set-up wizard. */
    @Test
    public void apModeDevicePromptOpensWizard() {
        BaseActivity.sAgreed = true;
        SupportCentreActivity activity = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        // The SSID given here for AP_CAMERA is checked later on the device as its AP SSID.
        RemoteTestSupport.give(AP_CAMERA, "apmode", "Camera-AP");
        Device device = RemoteTestSupport.openDevice(AP_CAMERA);
        // The prompt does not appear within a single idle after the device is opened, so waitFor
        // polls until a dialog for this activity is shown.
        RemoteTestSupport.waitFor(() -> lastDialogOf(activity) != null);

        Dialog dialog = lastDialogOf(activity);
        TextView message = dialog.findViewById(R.id.message_tv);
        assertTrue(message.getText().toString().contains("Garden"));
        dialog.findViewById(R.id.sure_button).performClick();

        assertEquals(SetupWizardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Camera-AP", device.getApDeviceSSID());
        // Forgetting the camera and removing the device from the DB and device manager keep later
        // tests from seeing it.
        RemoteTestSupport.forget(AP_CAMERA);
        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
    }

    private static final String AP_CAMERA = "95270000APMODE01";
}
