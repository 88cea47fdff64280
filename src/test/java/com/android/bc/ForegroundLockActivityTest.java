package com.android.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.bc.component.EditLocalPasswordItem;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The passcode lock screen lets the app in only with the stored passcode.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundLockActivityTest {

    @Test
    public void rightPasscodeOpensHomeWrongOneShowsTip() {
        BaseActivity.sAgreed = true;
        GlobalApplication.getInstance().getLocalPasswordManager().setLocalPassword(Utility.getMD5("2468"));
        GlobalApplication.getInstance().getLocalPasswordManager().setIsSetLocalPassword(true);
        ForegroundLockActivity activity = Robolectric.buildActivity(ForegroundLockActivity.class).setup().get();
        EditLocalPasswordItem item = activity.findViewById(R.id.unlock_item);
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens started before the passcode is typed are not the unlock's
        }

        item.getEditText().setText("1111");
        activity.findViewById(R.id.unlock_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_tip).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        item.getEditText().setText("2468");
        activity.findViewById(R.id.unlock_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
