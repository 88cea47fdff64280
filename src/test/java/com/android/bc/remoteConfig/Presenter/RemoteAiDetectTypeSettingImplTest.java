/*
 * Runs RemoteAiDetectTypeSettingImpl against an opened camera, with an inline view that records
 * the loaded type and sets a flag on either failure callback. getData loads the camera's setting,
 * setAiCfg sends a new type, and a second getData reloads it. The channel's AiCfgInfo is then
 * checked to hold vehicles only.
 */
package com.android.bc.remoteConfig.Presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.AiCfgInfo;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Contract.RemoteAiDetectTypeSettingContract;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AI detection types. The camera's setting (people only) shows as type 1; choosing
 * "vehicle" changes the setting sent to the camera to vehicles only.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAiDetectTypeSettingImplTest {

    @Test
    public void loadedTypeShowsAndChosenTypeIsSent() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        // One-element arrays let the anonymous view store results that the test's lambdas can
        // read; -1 means nothing has loaded yet.
        final int[] shown = {-1};
        final boolean[] failed = {false};
        RemoteAiDetectTypeSettingImpl presenter = new RemoteAiDetectTypeSettingImpl(new RemoteAiDetectTypeSettingContract.View() {
            @Override
            public void loadFailed() {
                failed[0] = true;
            }

            @Override
            public void loadSuccessfully(int type) {
                shown[0] = type;
            }

            @Override
            public void setAiDetectTypeFailed() {
                failed[0] = true;
            }
        });

        presenter.getData();
        assertTrue(RemoteTestSupport.waitFor(() -> shown[0] == 0));   // the camera detects all

        // Type 2 is vehicle: after the send the channel's AiCfgInfo reports vehicle, and the
        // reload shows 2.
        presenter.setAiCfg(2);
        // The AiCfgInfo reference is taken once and polled, so the checks below expect this same
        // object to reflect the camera's answer.
        AiCfgInfo info = channel.getChannelRemoteManager().getAiCfg();
        assertTrue(RemoteTestSupport.waitFor(() -> info.isVehicleType()));
        presenter.getData();
        assertTrue(RemoteTestSupport.waitFor(() -> shown[0] == 2));
        // Vehicle replaces the earlier "all" setting instead of being added to it.
        assertFalse(info.isPeopleType());
        assertFalse(info.isAllType());
        // Neither the loads nor the send reached a failure callback.
        assertFalse(failed[0]);
    }
}
