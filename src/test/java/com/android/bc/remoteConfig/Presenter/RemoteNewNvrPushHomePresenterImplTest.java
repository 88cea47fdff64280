/*
 * Checks the NVR push page presenter's first data load. The test describes a four-channel NVR with
 * the devicePushEnable ability, opens it, and turns push on both in the app's device flag and
 * through the NVR's enable call. It then calls getData and waits for the push callback. The
 * callbacks are appended to one buffer so their order is asserted as well. The set-push callbacks
 * are left empty because nothing in this test sets push.
 */
package com.android.bc.remoteConfig.Presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.RemoteNewNvrPushContract;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The NVR push page. For an NVR that has the push switch, the page asks the NVR for it and
 * shows it on when the NVR pushes and this phone is registered.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteNewNvrPushHomePresenterImplTest {

    /**
     * A UID used only by this class; tearDown forgets what was given for it after every test.
     */
    private static final String NVR = "95270000NVR00001";

    @After
    public void tearDown() {
        RemoteTestSupport.forget(NVR);
    }

    @Test
    public void pushSwitchShowsTheNvrAnswer() {
        // Type, channel count and abilities are all given before openDevice, which then opens the
        // device with them.
        RemoteTestSupport.give(NVR, "type", "NVR");
        RemoteTestSupport.give(NVR, "channels", "4");
        RemoteTestSupport.give(NVR, "abilities", "devicePushEnable");
        Device nvr = RemoteTestSupport.openDevice(NVR);
        // This is the app-side flag; the NVR-side enable is set separately just before getData.
        nvr.setIsPushOn(true);
        final StringBuilder events = new StringBuilder();
        RemoteNewNvrPushHomePresenterImpl presenter = new RemoteNewNvrPushHomePresenterImpl(new RemoteNewNvrPushContract.View() {
            @Override
            public void updateViewByAbility(boolean isSupportForChange, boolean isSupportTask) {
                events.append("ability ").append(isSupportForChange).append(' ').append(isSupportTask).append(';');
            }

            @Override
            public void stopLoading() {
                events.append("stop;");
            }

            @Override
            public void getPushEnableInfoSuccess(boolean isEnable) {
                events.append("push ").append(isEnable).append(';');
            }

            @Override
            public void getPushEnableInfoFailed() {
                events.append("failed;");
            }

            @Override
            public void setPushSuccess() {
            }

            @Override
            public void setPushFailed(boolean old) {
            }
        });

        nvr.remoteSetPushEnableJni(true);   // set on the NVR earlier
        // getData reports the abilities first and then the NVR's answer, so waiting on "push"
        // covers both callbacks.
        presenter.getData();
        RemoteTestSupport.waitFor(() -> events.toString().contains("push"));

        // Switch changeable, no task row; no stop or failed event came before the push answer.
        assertEquals("ability true false;push true;", events.toString());
    }
}
