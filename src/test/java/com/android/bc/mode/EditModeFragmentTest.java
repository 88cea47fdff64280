package com.android.bc.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * D8: scenes are created from the device list and deleted from their edit page; both are kept
 * in the app's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class EditModeFragmentTest {

    private MainActivity mActivity;

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T child = find(f.getChildFragmentManager(), cls);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static void answerLatestDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(button).performClick();
        idle();
    }

    /** The device list's "+" of the scene card opens a new scene, which Save keeps. */
    @Test
    public void newSceneIsSaved() {
        mActivity.findViewById(R.id.add_mode_image_view).performClick();
        idle();
        EditModeFragment page = find(mActivity.getSupportFragmentManager(), EditModeFragment.class);
        assertNotNull("the scene page did not open", page);

        BCNavigationBar nav = page.getView().findViewById(R.id.edit_mode_navigationBar);
        nav.getRightTv().performClick();
        idle();
        // no camera chosen: "skip" saves the scene anyway
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(1, ModeInfoList.getModeInfoListFromSp().getModeInfoList().size());
    }

    /** A saved scene is removed from its edit page after the confirmation. */
    @Test
    public void sceneIsDeleted() {
        ModeInfoList list = ModeInfoList.getModeInfoListFromSp();
        ModeInfo scene = ModeInfo.getCreateModeInfo();
        scene.setModeName("Away");
        list.getModeInfoList().add(scene);
        list.saveObjectToSp();

        MainFragment main = find(mActivity.getSupportFragmentManager(), MainFragment.class);
        EditModeFragment page = EditModeFragment.newEditInstance(0);
        main.goToSubFragment(page);
        idle();
        page.getView().findViewById(R.id.mode_delete_button).performClick();
        idle();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, ModeInfoList.getModeInfoListFromSp().getModeInfoList().size());
    }
}
