package com.android.bc.remoteConfig;

import android.system.ErrnoException;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host support: android.system.Os.dup2 as the system does it. Robolectric leaves libcore's
 * natives empty, so its dup2 does nothing; android-gif-drawable (GifDrawable from a resource, on
 * Android 28+) needs it to hand the resource's descriptor to its decoder. The dup2 itself is in
 * the decoder's stand-in library (stubs/native/pl_droidsonroids_gif.c).
 */
@Implements(className = "libcore.io.ForwardingOs", isInAndroidSdk = false)
public class ShadowForwardingOs {

    static {
        System.loadLibrary("pl_droidsonroids_gif");
    }

    private static native int nativeDup2(int oldFd, int newFd);

    @Implementation
    protected static FileDescriptor dup2(FileDescriptor oldFd, int newFd) throws ErrnoException {
        try {
            Field fd = FileDescriptor.class.getDeclaredField("fd");
            fd.setAccessible(true);
            if (nativeDup2(fd.getInt(oldFd), newFd) == -1) {
                throw new ErrnoException("dup2", 9);   // EBADF
            }
            FileDescriptor result = new FileDescriptor();
            fd.setInt(result, newFd);
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
