/*
 * Records which features a channel supports, as flags set one at a time and read back through
 * getters. The first group are primitive booleans that start false. The ISP group are Boolean
 * wrappers that stay null until set, and their getters unbox them, so each one must be set before
 * it is read. A separate flag, isAbilityEverCallback, is stored and read the same way as the
 * primitive ones.
 */
package com.android.bc.devicemanager;

public class ChannelAbilityInfo implements Cloneable {
    /**
     * Primitive flags read false until a setter runs, so an unset ability reads as unsupported.
     */
    private boolean mIsSupportPtzPreset;
    private boolean mIsSupportPt;
    private boolean mIsSupportAutoFocus;
    private boolean mIsSupportZoomAndFocus;
    private boolean mIsSupportLedControl;
    private boolean mIsSupportCropSnap;
    private boolean mIsSupportCameraMode;
    private boolean mIsSupportExtenCfg;
    private boolean mIsSupportAudio;
    private boolean mIsSupportClip;
    private boolean mIsSupportZoomAndFocusSlider;
    private boolean mIsSupportOsdWaterMask;

    /**
     * Null in these fields means the value was never set; that state is visible only inside the
     * class, because the getters return primitives.
     */
    private Boolean isSupportIspAntiFlick;
    private Boolean isSupportIspExposureMode;
    private Boolean isSupportIspWhiteBalance;
    private Boolean isSupportIspBacklight;
    private Boolean isSupportIsp3dnr;
    private Boolean isSupportIspMirror;
    private Boolean isSupportIspFlip;

    /**
     * A second ISP group (bright, saturation, hue, sharpen, contrast) with the same null-until-set
     * rule.
     */
    private Boolean isSupportIspBright;
    private Boolean isSupportIspSatruation;
    private Boolean isSupportIspHue;
    private Boolean isSupportIspSharpen;
    private Boolean isSupportIspContrast;

    /**
     * A plain boolean: false on a new object, and carried over by clone like every other field.
     */
    private boolean isAbilityEverCallback;

    /**
     * Object.clone copies every field one by one. The Boolean fields end up pointing at the same
     * wrapper objects, which cannot change, so later setter calls on either copy do not affect the
     * other. The method stays protected, so only this package and subclasses can call it.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isSupportPtzPreset() {
        return mIsSupportPtzPreset;
    }

    public void setIsSupportPtzPreset(boolean mIsSupportPtzPreset) {
        this.mIsSupportPtzPreset = mIsSupportPtzPreset;
    }

    public boolean isSupportPt() {
        return mIsSupportPt;
    }

    public boolean isSupportAutoFocus() {
        return mIsSupportAutoFocus;
    }

    public void setIsSupportPt(boolean mIsSupportPt) {
        this.mIsSupportPt = mIsSupportPt;
    }

    public void setIsSupportAutoFocus(boolean mIsSupportAutoFocus) {
        this.mIsSupportAutoFocus = mIsSupportAutoFocus;
    }

    public boolean isSupportZoomAndFocus() {
        return mIsSupportZoomAndFocus;
    }

    public void setIsSupportZoomAndFocus(boolean mIsSupportZoomAndFocus) {
        this.mIsSupportZoomAndFocus = mIsSupportZoomAndFocus;
    }

    public boolean isSupportLedControl() {
        return mIsSupportLedControl;
    }

    public void setIsSupportLedControl(boolean mIsSupportLedControl) {
        this.mIsSupportLedControl = mIsSupportLedControl;
    }

    public boolean isSupportCropSnap() {
        return mIsSupportCropSnap;
    }

    public void setIsSupportCropSnap(boolean mIsSupportCropSnap) {
        this.mIsSupportCropSnap = mIsSupportCropSnap;
    }

    public boolean isSupportCameraMode() {
        return mIsSupportCameraMode;
    }

    public void setIsSupportCameraMode(boolean mIsSupportCameraMode) {
        this.mIsSupportCameraMode = mIsSupportCameraMode;
    }

    public boolean isSupportExtenCfg() {
        return mIsSupportExtenCfg;
    }

    public void setIsSupportExtenCfg(boolean mIsSupportExtenCfg) {
        this.mIsSupportExtenCfg = mIsSupportExtenCfg;
    }

    public boolean isSupportAudio() {
        return mIsSupportAudio;
    }

    public void setIsSupportAudio(boolean mIsSupportAudio) {
        this.mIsSupportAudio = mIsSupportAudio;
    }

    public boolean isSupportClip() {
        return mIsSupportClip;
    }

    public void setIsSupportClip(boolean mIsSupportClip) {
        this.mIsSupportClip = mIsSupportClip;
    }

    /**
     * The ISP setters take Boolean, so they accept null and return the field to its unset state.
     */
    public void setSupportIspAntiFlick(Boolean mIsSupportIspAntiFlick) {
        this.isSupportIspAntiFlick = mIsSupportIspAntiFlick;
    }

    /**
     * Unboxes the stored Boolean: true and false pass through, but a field that is still null
     * throws NullPointerException instead of returning false.
     */
    public boolean getIsSupportIspAntiFlick() {
        return isSupportIspAntiFlick;
    }

    public void setIsSupportIspExposureMode(Boolean mIsSupportIspExposureMode) {
        this.isSupportIspExposureMode = mIsSupportIspExposureMode;
    }

    public boolean getIsSupportIspExposureMode() {
        return isSupportIspExposureMode;
    }

    public void setIsSupportIspWhiteBalance(Boolean mIsSupportIspWhiteBalance) {
        this.isSupportIspWhiteBalance = mIsSupportIspWhiteBalance;
    }

    public boolean getIsSupportIspWhiteBalance() {
        return isSupportIspWhiteBalance;
    }

    public void setIsSupportIspBacklight(Boolean mIsSupportIspBacklight) {
        this.isSupportIspBacklight = mIsSupportIspBacklight;
    }

    public boolean getIsSupportIspBacklight() {
        return isSupportIspBacklight;
    }

    public void setIsSupportIsp3dnr(Boolean mIsSupportIsp3dnr) {
        this.isSupportIsp3dnr = mIsSupportIsp3dnr;
    }

    public boolean getIsSupportIsp3dnr() {
        return isSupportIsp3dnr;
    }


    /**
     * Assigns without this., which works because the parameter name differs from the field.
     */
    public void setIsSupportIspMirror(Boolean SupportIspMirror) {
        isSupportIspMirror = SupportIspMirror;
    }

    public boolean getIsSupportIspMirror() {
        return isSupportIspMirror;
    }

    public void setIsSupportIspFlip(Boolean mIsSupportIspFlip) {
        this.isSupportIspFlip = mIsSupportIspFlip;
    }

    public boolean getIsSupportIspFlip() {
        return isSupportIspFlip;
    }

    public void setIsSupportIspBright(Boolean mIsSupportIspBright) {
        this.isSupportIspBright = mIsSupportIspBright;
    }

    /**
     * Same unboxing rule as the other ISP getters: setIsSupportIspBright must have run before this
     * is read.
     */
    public boolean getIsSupportIspBright() {
        return isSupportIspBright;
    }

    public void setIsSupportIspSatruation(Boolean mIsSupportIspSatruation) {
        this.isSupportIspSatruation = mIsSupportIspSatruation;
    }

    public boolean getIsSupportIspSatruation() {
        return isSupportIspSatruation;
    }

    public void setIsSupportIspHue(Boolean mIsSupportIspHue) {
        this.isSupportIspHue = mIsSupportIspHue;
    }

    public boolean getIsSupportIspHue() {
        return isSupportIspHue;
    }

    public void setIsSupportIspSharpen(Boolean mIsSupportIspSharpen) {
        this.isSupportIspSharpen = mIsSupportIspSharpen;
    }

    public boolean getIsSupportIspSharpen() {
        return isSupportIspSharpen;
    }

    public void setIsSupportIspContrast(Boolean mIsSupportIspContrast) {
        this.isSupportIspContrast = mIsSupportIspContrast;
    }

    public boolean getIsSupportIspContrast() {
        return isSupportIspContrast;
    }

    public boolean isAbilityEverCallback() {
        return isAbilityEverCallback;
    }

    /**
     * The parameter name differs from the field; the value is stored in isAbilityEverCallback.
     */
    public void setAbilityEverCallback(boolean mIsAbilityEverInit) {
        this.isAbilityEverCallback = mIsAbilityEverInit;
    }

    /**
     * The getter keeps the isIs prefix as written, so callers must use that exact name.
     */
    public boolean isIsSupportZoomAndFocusSlider() {
        return mIsSupportZoomAndFocusSlider;
    }

    public void setIsSupportZoomAndFocusSlider(boolean mIsSupportZoomAndFocusSlider) {
        this.mIsSupportZoomAndFocusSlider = mIsSupportZoomAndFocusSlider;
    }

    public boolean isSupportOsdWaterMask() {
        return mIsSupportOsdWaterMask;
    }

    /**
     * Primitive like the first group, so it reads false until set.
     */
    public void setIsSupportOsdWaterMask(boolean mIsSupportOsdWaterMask) {
        this.mIsSupportOsdWaterMask = mIsSupportOsdWaterMask;
    }
}
