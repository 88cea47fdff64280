/*
 * Checks the notification sound page against a LocalCloudServer push server started by
 * CloudTestSupport. setUp stores a push client id in the app's shared preferences and registers
 * the same id with the server before SettingsActivity is built, so the page can find this phone's
 * listener on opening. The test picks the third sound, waits until the choice is stored locally,
 * goes back and reopens the page, then checks that the check mark is on row 2 and not on row 0.
 * tearDown destroys the activity before it stops the server.
 */
package com.android.bc.sysconfig.settings;

import static com.android.bc.account.CloudTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.SettingsActivity;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import localcloud.LocalCloudServer;

/**
 * Notification sound: the settings page reads this phone's push listener from the push
 * server and saves the chosen sound there.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSoundFragmentTest {

    private LocalCloudServer mCloud;
    private ActivityController<SettingsActivity> mController;

    @Before
    public void setUp() throws Exception {
        BaseActivity.sAgreed = true;
        // The server has to be running before the id is registered and before the activity is
        // built.
        mCloud = CloudTestSupport.start();
        // The phone's push client id as an earlier run left it, registered with the push server.
        String phone = "FEDCBA9876543210FEDCBA9876543210";
        // commit writes synchronously, so the id is stored before the activity starts.
        Utility.getBCSharedPreferences(GlobalApplication.getInstance()).edit()
                .putString("SHARE_PUSH_CLIENT_ID_VER2_CONTENT", phone).commit();
        // Registered under the same id as the one stored in preferences.
        mCloud.addPushDevice(phone, "95270000PUSH0001", "s3cret");
        mController = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
        CloudTestSupport.stop(mCloud);
    }

    /** The page opened from the settings list, once it shows the sounds (the listener loaded). */
    private static RecyclerView openSounds(SettingsActivity activity) {
        activity.findViewById(R.id.message_sound_item).performClick();
        await(() -> CloudTestSupport.top(activity) instanceof PushSoundFragment);
        RecyclerView list = CloudTestSupport.top(activity).getView().findViewById(R.id.rcy);
        // The page counts as ready once the adapter holds one item per entry of SOUNDS_EXACT.
        await(() -> list.getAdapter().getItemCount() == PushSoundFragment.SOUNDS_EXACT.length);
        // A RecyclerView binds view holders only during layout; measuring and laying it out at 720
        // by 4000 px gives every row a holder, so findViewHolderForAdapterPosition does not return
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    @Test
    public void chosenSoundIsSavedOnThePushServer() {
        SettingsActivity activity = mController.get();
        openSounds(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The stored value is the chosen index, 2 for the third row; the default of -1 keeps the
        // wait going until something is written.
        await(() -> Integer.valueOf(2).equals(Utility.getShareFileData(activity, "SHARE_FILE_KEY_PUSH_SOUND", -1)));

        // opened again: the push server's sound is the chosen one
        activity.onBackPressed();
        // Reopening builds the page again, so its marks are read afresh.
        RecyclerView list = openSounds(activity);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.im_check).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_check).getVisibility());
    }
}
