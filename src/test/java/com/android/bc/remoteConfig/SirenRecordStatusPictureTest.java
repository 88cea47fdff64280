package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The custom siren page (recording a sound for the camera): its round status view draws the
 * status picture it names by resource number (drawable://2130838606 by day, …607 at night, pinned
 * in values/public.xml), so the page shows instead of failing on a missing picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SirenRecordStatusPictureTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    @Test
    public void statusViewDrawsTheRecordingPicture() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "audioAlarmEnable,customRingtone");
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        SetupCustomAlarmFragment page = RemoteTestSupport.open(activity, new SetupCustomAlarmFragment());
        View status = page.getView().findViewById(R.id.record_status_view);
        RemoteTestSupport.waitFor(() -> status.isShown() && status.getWidth() > 0);

        final Bitmap[] picture = new Bitmap[1];
        status.draw(new Canvas(Bitmap.createBitmap(status.getWidth(), status.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                picture[0] = bitmap;
                super.drawBitmap(bitmap, src, dst, paint);
            }
        });

        // the picture of a recording not yet finished
        assertNotNull(picture[0]);
        int expected = Utility.getIsNightMode() ? Color.rgb(0x8E, 0x1C, 0x1A) : Color.rgb(0xE5, 0x39, 0x35);
        assertEquals(Integer.toHexString(expected), Integer.toHexString(picture[0].getPixel(picture[0].getWidth() / 2, picture[0].getHeight() / 2)));
        page.backToLastFragment();
        RemoteTestSupport.idle();
    }
}
