package com.android.bc.remoteConfig.Presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.player.PlayerTestSupport;
import com.android.bc.remoteConfig.Contract.RemoteSettingsContract;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings-home presenter. On the way in it reads the current encoding of a camera with
 * sound (the `audio` ability); turning recorded sound on sends it for every stream; once the
 * camera confirms, the channel remembers that its video carries sound and the page is told.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsPresenterImplTest {

    /** A camera of its own: its encoding carries no sound until the app sets it. */
    private static final String CAMERA = "95270000SOUNDSET";

    @After
    public void tearDown() {
        RemoteTestSupport.forget(CAMERA);
    }

    @Test
    public void soundSwitchedOnIsKeptForTheChannel() {
        // its password changed from the default (else the page offers the set-up wizard instead)
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(PlayerTestSupport.loggedInDevice(CAMERA, 1, "audio"));
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        final List<String> told = new ArrayList<>();
        final List<String> loaded = new ArrayList<>();
        RemoteSettingsContract.View view = (RemoteSettingsContract.View) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{RemoteSettingsContract.View.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("refreshUiOnSetSoundEncodeFinish")) {
                        told.add(String.valueOf(args[0]));
                    } else if (method.getName().equals("refreshUIAfterLoaded")) {
                        loaded.add(method.getName());
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                });
        RemoteSettingsPresenterImpl presenter = new RemoteSettingsPresenterImpl(view);
        presenter.login(false);
        RemoteTestSupport.waitFor(() -> !loaded.isEmpty());
        assertFalse(channel.getDBChannelInfo().getIsEncodeAudio());

        presenter.setSoundOpenData(true);
        RemoteTestSupport.waitFor(() -> !told.isEmpty());

        assertTrue(channel.getDBChannelInfo().getIsEncodeAudio());
        assertEquals("[true]", told.toString());

        // turned off again: the channel remembers off
        presenter.setSoundOpenData(false);
        RemoteTestSupport.waitFor(() -> told.size() == 2);
        assertFalse(channel.getDBChannelInfo().getIsEncodeAudio());
    }
}
