package com.android.bc.deviceList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.RegisterProductActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The warranty registration page starts with the user's country, taken from the country
 * list that comes with the app (raw/z_country_code).
 */
@RunWith(RobolectricTestRunner.class)
public class ProductRegisterFragmentTest {

    private ActivityController<RegisterProductActivity> mController;

    /** The page goes, and with it its listeners and receivers. */
    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    @Test
    public void countryOfThePhoneIsPreselected() {
        BaseActivity.sAgreed = true;
        mController = Robolectric.buildActivity(RegisterProductActivity.class).setup();
        RegisterProductActivity activity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView country = activity.findViewById(R.id.tv_select_country);
        assertEquals("United States", country.getText().toString());
    }
}
