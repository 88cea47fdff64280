package com.android.bc;

import com.android.bc.component.BCSnackbar;
import com.android.bc.global.NetworkChangeReceiver;

import android.support.v4.content.FileProvider;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Timer;

/**
 * The host's part before each test's app starts: a phone's process holds one app, while the tests
 * run one after another in one process, and a test ends while its app's snackbar (e.g. the night's
 * dark-mode tip, shown for 5 s) is still up. What the app before holds process-wide goes with it:
 * its snackbar's timer (which would take the old window away in this test, off its own looper's
 * state), the network receiver with that app's observers, and FileProvider's folders (each test's
 * app has new ones).
 */
public class OneAppPerTest implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        BCSnackbar snackbar = ReflectionHelpers.getStaticField(BCSnackbar.class, "mCurrentSnackBar");
        if (snackbar != null) {
            Timer timer = ReflectionHelpers.getField(snackbar, "timer");
            timer.cancel();
            ReflectionHelpers.setStaticField(BCSnackbar.class, "mCurrentSnackBar", null);
        }
        ReflectionHelpers.setStaticField(NetworkChangeReceiver.class, "mInstance",
                ReflectionHelpers.callConstructor(NetworkChangeReceiver.class));
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }
}
