/*
 * Starts the crop for result with REQUEST_CROP 69, as uCrop does, but under extra names of its own
 * that only this package's UCropActivity reads; that activity uses only the two Uris, the ratio
 * and the largest size. The Options entries are stored and passed along, but nothing reads them,
 * unlike the library, whose crop screen applies them.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stands in for uCrop's UCrop (com.yalantis.ucrop), used by PickAvatarActivity: starts
 * UCropActivity for result (REQUEST_CROP) with the image to crop, the Uri the cropped image is
 * written to, the aspect ratio and the largest size of the result.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;

    static final String EXTRA_INPUT_URI = "ucrop.input";
    static final String EXTRA_OUTPUT_URI = "ucrop.output";
    static final String EXTRA_ASPECT_RATIO_X = "ucrop.aspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "ucrop.aspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "ucrop.maxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "ucrop.maxSizeY";

    private final Bundle mCropOptionsBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        mCropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        mCropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        mCropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
        mCropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        mCropOptionsBundle.putInt(EXTRA_MAX_SIZE_X, width);
        mCropOptionsBundle.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        mCropOptionsBundle.putAll(options.getOptionBundle());
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtras(mCropOptionsBundle);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The look and gestures of the crop screen. The stand-in's UCropActivity crops without a
     * screen of its own, so these are only carried along.
     */
    public static class Options {

        private final Bundle mOptionBundle = new Bundle();

        Bundle getOptionBundle() {
            return mOptionBundle;
        }

        public void setToolbarColor(int color) {
            mOptionBundle.putInt("ucrop.option.toolbarColor", color);
        }

        public void setStatusBarColor(int color) {
            mOptionBundle.putInt("ucrop.option.statusBarColor", color);
        }

        public void setToolbarWidgetColor(int color) {
            mOptionBundle.putInt("ucrop.option.toolbarWidgetColor", color);
        }

        public void setToolbarTitle(String text) {
            mOptionBundle.putString("ucrop.option.toolbarTitle", text);
        }

        public void setHideBottomControls(boolean hide) {
            mOptionBundle.putBoolean("ucrop.option.hideBottomControls", hide);
        }

        public void setShowCropGrid(boolean show) {
            mOptionBundle.putBoolean("ucrop.option.showCropGrid", show);
        }

        public void setShowCropFrame(boolean show) {
            mOptionBundle.putBoolean("ucrop.option.showCropFrame", show);
        }

        public void setFreeStyleCropEnabled(boolean enable) {
            mOptionBundle.putBoolean("ucrop.option.freeStyleCrop", enable);
        }

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            mOptionBundle.putIntArray("ucrop.option.allowedGestures", new int[]{tabScale, tabRotate, tabAspectRatio});
        }
    }
}
