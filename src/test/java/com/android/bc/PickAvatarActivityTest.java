package com.android.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Changing the avatar, from the picker sheet to the gallery or camera and on to the crop.
 */
@RunWith(RobolectricTestRunner.class)
public class PickAvatarActivityTest {

    private ActivityController<PickAvatarActivity> mController;

    private PickAvatarActivity start() {
        BaseActivity.sAgreed = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);
        mController = Robolectric.buildActivity(PickAvatarActivity.class).setup();
        PickAvatarActivity activity = mController.get();
        activity.findViewById(R.id.btn_pick).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void choose(int rowId) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumPickGoesOnToCrop() {
        PickAvatarActivity activity = start();
        choose(R.id.select_picture_from_album);

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals(UCrop.REQUEST_CROP, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cameraPickWritesToOwnFile() {
        PickAvatarActivity activity = start();
        choose(R.id.select_picture_take_photo);

        Intent take = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        Uri output = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.mcu.unidensolo.fileProvider", output.getAuthority());
    }

    /** The page is recreated (a rotation) on its return from the camera app: the crop opens the shot taken. */
    @Test
    public void cameraShotSurvivesRecreation() throws Exception {
        PickAvatarActivity activity = start();
        choose(R.id.select_picture_take_photo);
        Intent take = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "OriPicture/" + output.getLastPathSegment());

        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[] {1, 2, 3});
        }
        activity = mController.recreate().get();
        shadowOf(activity).receiveResult(take, Activity.RESULT_OK, new Intent());
        Uri cropped = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("ucrop.input");
        assertEquals(shot.getPath(), cropped.getPath());
        assertEquals(3, shot.length());
    }
}
