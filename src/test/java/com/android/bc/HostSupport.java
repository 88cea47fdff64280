package com.android.bc;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a phone does for the app and Robolectric doesn't, done before the first
 * activity (Start and the tests share it): the phone is on Wi-Fi, the manifest's content providers
 * are created, external storage is mounted with room, the media player knows the app's own sounds
 * and the length of each video file (its MP4 movie header), the system's media store
 * answers and its scanner adds the files the app announces, the services started for the app run
 * (FCM's stand-in has started the app's messaging service with this install's token) and its own
 * services bind, and the display's frames come as the clock passes.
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
        // the phone is on the Wi-Fi network the cameras are on (Robolectric's phone is on mobile data)
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a phone's storage has room: 1 GB free of 4 GB (4 kB blocks)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(store.durationOf(source, 500), 0));
        // the media scanner: what is on the storage now, then each file the app announces
        store.scan(Environment.getExternalStorageDirectory());
        IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFile.addDataScheme("file");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                store.scan(new File(intent.getData().getPath()));
            }
        }, scanFile);
        // bindService of the app's own service creates it and hands its onBind binder
        System.setProperty("robolectric.bindRealServices", "true");
        // a frame comes at the display's next vsync as time passes, not at once with the clock
        // moved on for it (an animation that never ends would never let the looper rest)
        ShadowChoreographer.setPaused(true);
        // the app's own services; no other app (e.g. play services) is installed here
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent() != null && service.getComponent().getPackageName().equals(app.getPackageName())) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                        service).create().startCommand(0, 1);
            }
        }
    }
}
