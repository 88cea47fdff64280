package com.android.bc.remoteConfig.Presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Contract.RemoteSettingsContract;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * M3: the settings-home presenter. Turning recorded sound on sends it for every stream; once the
 * camera confirms, the channel remembers that its video carries sound and the page is told.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsPresenterImplTest {

    @Test
    public void soundSwitchedOnIsKeptForTheChannel() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        channel.remoteGetEncodeCfgJni();   // the channel's current encoding, as the page loads it
        RemoteTestSupport.waitFor(() -> channel.getChannelRemoteManager().getEncodeCurrentSel() != null);
        channel.getDBChannelInfo().setIsEncodeAudio(false);
        final List<String> told = new ArrayList<>();
        RemoteSettingsContract.View view = (RemoteSettingsContract.View) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{RemoteSettingsContract.View.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("refreshUiOnSetSoundEncodeFinish")) {
                        told.add(String.valueOf(args[0]));
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                });
        RemoteSettingsPresenterImpl presenter = new RemoteSettingsPresenterImpl(view);

        presenter.setSoundOpenData(true);
        RemoteTestSupport.waitFor(() -> !told.isEmpty());

        assertTrue(channel.getDBChannelInfo().getIsEncodeAudio());
        assertEquals("[true]", told.toString());
    }
}
