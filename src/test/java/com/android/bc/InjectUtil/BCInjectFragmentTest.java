package com.android.bc.InjectUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.SupportCentreActivity;
import com.android.bc.component.BCFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The injection annotations are read at run time: the layout, the view and the click method of
 * TestFragment come from them.
 */
@RunWith(RobolectricTestRunner.class)
public class BCInjectFragmentTest {

    @Test
    public void annotationsGiveLayoutViewAndClick() {
        BaseActivity.sAgreed = true;
        SupportCentreActivity host = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = host.getSupportFragmentManager();
        BCFragment bottom = (BCFragment) fm.findFragmentById(R.id.support_center_container);
        bottom.goToSubFragment(new TestFragment());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fm.getBackStackEntryCount());

        assertNotNull(host.findViewById(R.id.navigation_help));
        host.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fm.getBackStackEntryCount());
    }
}
