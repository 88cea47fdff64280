package com.android.bc.deviceList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * D1: the device list shows the saved devices, each with its name and state.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
    }

    private static RecyclerView showList(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = activity.findViewById(R.id.rcy_device_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    private static TextView findTitle(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.recycle_item_title);
            if (tv != null && title.contentEquals(tv.getText())) {
                return tv;
            }
        }
        return null;
    }

    /** A saved camera is listed by its name, with a state line under it. */
    @Test
    public void savedDeviceIsListedWithState() {
        Device device = new Device();
        device.setDeviceUid("95270000LISTED01");
        device.setDeviceName("Front Door");
        device.setLoginType(1);
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = showList(activity);

        TextView title = findTitle(list, "Front Door");
        assertTrue("the device is not listed", title != null);
        View row = (View) title.getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        TextView state = row.findViewById(R.id.recycle_item_subtitle);
        assertFalse(state.getText().toString().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.when_no_device).getVisibility());
    }

    /** With no device the list tells how to add one. */
    @Test
    public void emptyListShowsHint() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        showList(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.when_no_device).getVisibility());
    }
}
