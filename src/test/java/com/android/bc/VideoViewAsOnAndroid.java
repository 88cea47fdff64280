package com.android.bc;

import android.net.Uri;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host support: android.widget.VideoView as the system runs it, playing its video with the media
 * player once its surface is there, as a phone gives a video view its surface. Robolectric's own
 * shadow, which this one replaces (robolectric.properties), only records what it is asked; its
 * surface view's holder tells no one of a surface.
 */
@Implements(VideoView.class)
public class VideoViewAsOnAndroid extends ShadowSurfaceView {

    @RealObject
    private VideoView mVideoView;

    @Implementation
    protected void setVideoURI(Uri uri, Map<String, String> headers) {
        reflector(VideoViewReflector.class, mVideoView).setVideoURI(uri, headers);
        SurfaceHolder holder = mVideoView.getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    @ForType(VideoView.class)
    interface VideoViewReflector {
        @Direct
        void setVideoURI(Uri uri, Map<String, String> headers);
    }
}
