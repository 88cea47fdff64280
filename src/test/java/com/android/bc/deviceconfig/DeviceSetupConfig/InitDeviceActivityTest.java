package com.android.bc.deviceconfig.DeviceSetupConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * D19: the first-time setup wizard opens the device and asks it for its settings; when the
 * device doesn't answer, the page offers to retry or leave.
 */
@RunWith(RobolectricTestRunner.class)
public class InitDeviceActivityTest {

    @Test
    public void unansweredDeviceOffersRetry() throws Exception {
        BaseActivity.sAgreed = true;
        Device device = new Device();
        device.setDeviceUid("95270000INITDEV1");
        device.setDeviceName("Shed");
        device.setLoginType(1);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        device.setHasAbilityData(true);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitDeviceActivity.class)
                .putExtra("DEVICE_OBJ", device);
        InitDeviceActivity activity = Robolectric.buildActivity(InitDeviceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.title_tv);
        assertNotNull("the wizard did not start", title);
        assertEquals(activity.getString(R.string.common_view_init_tip), title.getText().toString());

        View retry = activity.findViewById(R.id.retry_btn);
        for (int i = 0; i < 60 && retry.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(activity.getString(R.string.common_failed_to_get_info),
                ((TextView) activity.findViewById(R.id.state_tv)).getText().toString());
    }
}
