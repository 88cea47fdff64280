package com.android.bc;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a phone does for the app and Robolectric doesn't, done before the first
 * activity (Start and the tests share it): the manifest's content providers are created, external
 * storage is mounted with room, the media player knows the app's own sounds, the system's media store
 * answers, and the services started for the app run (FCM's stand-in has started the app's
 * messaging service with this install's token).
 */
public final class HostSupport {

    private HostSupport() {
    }

    public static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a phone's storage has room: 1 GB free of 4 GB (4 kB blocks)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // the app's own services; no other app (e.g. play services) is installed here
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent() != null && service.getComponent().getPackageName().equals(app.getPackageName())) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                        service).create().startCommand(0, 1);
            }
        }
    }
}
