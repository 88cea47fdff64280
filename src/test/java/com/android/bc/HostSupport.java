package com.android.bc;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a phone does for the app and Robolectric doesn't, done before the first
 * activity (Start and the tests share it): the phone is on Wi-Fi, the manifest's content providers
 * are created, external storage is mounted with room, the media player knows the app's own sounds
 * and the length of each video file or video resource (its MP4 movie header), the system's media store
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            Uri uri = Uri.parse(ReflectionHelpers.<String>getField(source, "dataSource"));
            if (!ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) {
                return new ShadowMediaPlayer.MediaInfo(store.durationOf(source, 500), 0);
            }
            // one of the app's own resources: a video's length from its movie header; no such resource, nothing to play
            long ms = rawDurationMs(app, uri);
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo(ms > 0 ? (int) ms : 500, 0);
        });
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
        // the microphone gives its sound as it comes: a read waits for its samples (16-bit, at the
        // recording's rate, else the phone's 48 kHz); Robolectric's hands them at once, without end
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                try {
                    Thread.sleep(size * 1000L / (2L * Math.max(1, record.getChannelCount())
                            * (record.getSampleRate() > 0 ? record.getSampleRate() : 48000)));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // the app's own services; no other app (e.g. play services) is installed here
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent() != null && service.getComponent().getPackageName().equals(app.getPackageName())) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                        service).create().startCommand(0, 1);
            }
        }
    }

    /** The length of an MP4 among the app's resources (android.resource://package/id or /type/name): 0 without a movie header, -1 if there is no such resource. */
    private static long rawDurationMs(Application app, Uri uri) {
        List<String> path = uri.getPathSegments();
        int id = path.size() == 1 ? Integer.parseInt(path.get(0))
                : app.getResources().getIdentifier(path.get(1), path.get(0), uri.getAuthority());
        try (InputStream in = app.getResources().openRawResource(id)) {
            File copy = File.createTempFile("resource", ".mp4");
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            long ms = MediaStoreStandIn.durationMs(copy);
            copy.delete();
            return ms;
        } catch (Resources.NotFoundException | IOException e) {
            return -1;
        }
    }
}
