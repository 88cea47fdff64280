/*
 * Stands in for libpl_droidsonroids_gif, the native GIF decoder of android-gif-drawable
 * (pl.droidsonroids.gif, the AAR ships it only for Android), which GifInfoHandle loads. Only the
 * native methods of GifInfoHandle that a GifDrawable made from a resource calls (open, size,
 * render, start/stop, free) are here. It decodes no image data: opening reads the GIF header and
 * its logical screen size, and the GIF is reported as one frame of that size whose pixels stay
 * blank (the Java side's bitmap is left as it is); a one-frame GIF has no next frame, so nothing
 * is scheduled after it. Input that is not a GIF fails as the library does (GifIOException).
 */
#include <jni.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* GifError codes of the library */
#define GIF_OPEN_FAILED 101
#define GIF_READ_FAILED 102
#define GIF_NOT_GIF_FILE 103

typedef struct {
    int width;
    int height;
} GifInfo;

static void throw_gif_io_exception(JNIEnv *env, int code) {
    jclass cls = (*env)->FindClass(env, "pl/droidsonroids/gif/GifIOException");
    if (cls == NULL) {
        return;
    }
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    if (ctor == NULL) {
        return;
    }
    jobject ex = (*env)->NewObject(env, cls, ctor, (jint) code, (jstring) NULL);
    if (ex != NULL) {
        (*env)->Throw(env, (jthrowable) ex);
    }
}

/* An empty descriptor that the Java side dup2()s the resource's descriptor onto. */
JNIEXPORT jint JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_createTempNativeFileDescriptor(JNIEnv *env, jclass clazz) {
    int fd = open("/dev/null", O_RDONLY | O_CLOEXEC);
    if (fd == -1) {
        throw_gif_io_exception(env, GIF_OPEN_FAILED);
    }
    return fd;
}

/* Takes the descriptor over: reads the header at offset (signature and logical screen size). */
JNIEXPORT jlong JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_openNativeFileDescriptor(JNIEnv *env, jclass clazz, jint fd, jlong offset) {
    unsigned char header[10];
    size_t got = 0;
    if (lseek(fd, (off_t) offset, SEEK_SET) == -1) {
        close(fd);
        throw_gif_io_exception(env, GIF_OPEN_FAILED);
        return 0;
    }
    while (got < sizeof(header)) {
        ssize_t n = read(fd, header + got, sizeof(header) - got);
        if (n <= 0) {
            break;
        }
        got += (size_t) n;
    }
    close(fd);
    if (got < sizeof(header)) {
        throw_gif_io_exception(env, GIF_READ_FAILED);
        return 0;
    }
    if (memcmp(header, "GIF87a", 6) != 0 && memcmp(header, "GIF89a", 6) != 0) {
        throw_gif_io_exception(env, GIF_NOT_GIF_FILE);
        return 0;
    }
    GifInfo *info = malloc(sizeof(GifInfo));
    if (info == NULL) {
        throw_gif_io_exception(env, GIF_OPEN_FAILED);
        return 0;
    }
    info->width = header[6] | (header[7] << 8);
    info->height = header[8] | (header[9] << 8);
    return (jlong) (intptr_t) info;
}

JNIEXPORT jint JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_getWidth(JNIEnv *env, jclass clazz, jlong ptr) {
    return ptr == 0 ? 0 : ((GifInfo *) (intptr_t) ptr)->width;
}

JNIEXPORT jint JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_getHeight(JNIEnv *env, jclass clazz, jlong ptr) {
    return ptr == 0 ? 0 : ((GifInfo *) (intptr_t) ptr)->height;
}

JNIEXPORT jint JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_getNumberOfFrames(JNIEnv *env, jclass clazz, jlong ptr) {
    return ptr == 0 ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_getCurrentFrameIndex(JNIEnv *env, jclass clazz, jlong ptr) {
    return ptr == 0 ? -1 : 0;
}

/* Blank pixels are transparent. */
JNIEXPORT jboolean JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_isOpaque(JNIEnv *env, jclass clazz, jlong ptr) {
    return JNI_FALSE;
}

/* Renders the one frame (nothing to draw) and answers -1: there is no next frame to wait for. */
JNIEXPORT jlong JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_renderFrame(JNIEnv *env, jclass clazz, jlong ptr, jobject bitmap) {
    return -1;
}

/* With one frame no time is left over between frames: nothing to keep on stop, nothing to resume. */
JNIEXPORT void JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_saveRemainder(JNIEnv *env, jclass clazz, jlong ptr) {
}

JNIEXPORT jlong JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_restoreRemainder(JNIEnv *env, jclass clazz, jlong ptr) {
    return -1;
}

JNIEXPORT void JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_free(JNIEnv *env, jclass clazz, jlong ptr) {
    free((GifInfo *) (intptr_t) ptr);
}

/*
 * Not part of the library: the host's dup2. On Android 28+ the library's Java side hands the
 * resource's descriptor over with android.system.Os.dup2 onto the descriptor made above; under
 * Robolectric that call does nothing (libcore's natives are left empty), so the shadow every run
 * gets (robolectric.properties), com.android.bc.remoteConfig.ShadowForwardingOs, does the dup2 here.
 */
JNIEXPORT jint JNICALL Java_com_android_bc_remoteConfig_ShadowForwardingOs_nativeDup2(JNIEnv *env, jclass clazz, jint oldFd, jint newFd) {
    return dup2(oldFd, newFd);
}
