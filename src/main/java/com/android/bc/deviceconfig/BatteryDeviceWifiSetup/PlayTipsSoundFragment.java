/*
 * Shared base for setup screens that play voice prompts. It decides from the edited device's
 * profile whether the device supports sound tips, and maps the app language to a prompt-language
 * code. It also owns two MediaPlayer instances, a main prompt and a failure prompt. Subclasses
 * call initMediaPlayer before attaching completion listeners, because the listener setters do
 * nothing while a player is null. The play methods switch between pausing and restarting from the
 * start; onFragmentInVisible pauses both players and onDestroy releases them. The language methods
 * read the device list from getQrScan().getLanguages() and share the cached mLanguage field.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.media.MediaPlayer;

import com.android.bc.component.BCFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

import java.util.Locale;

public class PlayTipsSoundFragment extends BCFragment {
    private MediaPlayer mMediaPlayer;
    private MediaPlayer mFailedMediaPlayer;
    /**
     * Overwritten by each isShowSoundTipsDeviceMode call, so the true default holds only until the
     * first check runs.
     */
    private boolean mIsSupportSoundTipsDevice = true;//default play sounds

    /**
     * Null until getSystemLanguage runs; any language not in its list becomes "se-se".
     */
    private String mLanguage;//Sound tip language code derived from the app language

    /**
     * Returns true only when the device profile lists "se-se", compared case-insensitively; a null
     * profile or null language array gives false. For example ["en-us","SE-SE"] yields true and
     * ["en-us"] yields false.
     */
    protected boolean isShowSoundTipsDeviceMode() {
        Device device = GlobalAppManager.getInstance().getEditDevice();
        ProfileDeviceInfoBean profileDeviceInfoBean = device.getProfileDeviceInfo();
        if (profileDeviceInfoBean != null && profileDeviceInfoBean.getQrScan().getLanguages() != null) {
            String[] languages = profileDeviceInfoBean.getQrScan().getLanguages();
            // Assume unsupported until the list proves otherwise, so an empty array also gives
            // false.
            mIsSupportSoundTipsDevice = false;
            for (String language : languages) {
                if ("se-se".equalsIgnoreCase(language)) {
                    mIsSupportSoundTipsDevice = true;
                    break;
                }
            }
        } else {
            mIsSupportSoundTipsDevice = false;
        }
        return mIsSupportSoundTipsDevice;
    }

    /**
     * MediaPlayer.create returns null when it cannot prepare the resource, which is why every
     * other method checks for null. Call this before setMediaPlayerCompletionListener.
     */
    protected void initMediaPlayer(int res) {
        mMediaPlayer = MediaPlayer.create(getContext(), res);
    }

    /**
     * Creates both the main and the failure players; each can end up null on its own.
     */
    protected void initMediaPlayer(int res, int resFail) {
        mMediaPlayer = MediaPlayer.create(getContext(), res);
        mFailedMediaPlayer = MediaPlayer.create(getContext(), resFail);
    }

    /**
     * Ignored while the main player is null, so the listener is lost if this runs before
     * initMediaPlayer.
     */
    protected void setMediaPlayerCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(listener);
        }
    }

    protected void setFailedMediaPlayerCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        if (mFailedMediaPlayer != null) {
            mFailedMediaPlayer.setOnCompletionListener(listener);
        }
    }

    /**
     * Works as a toggle: a playing sound is paused, otherwise it rewinds to 0 and starts, so a
     * paused sound restarts from the beginning instead of resuming.
     */
    protected void playOrStopTheSound() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            } else {
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
            }
        }
    }

    /**
     * Same toggle as playOrStopTheSound, applied to the failure player, and it also sets the
     * volume after starting.
     */
    protected void playOrStopTheFailedSound() {
        if (mFailedMediaPlayer != null) {
            if (mFailedMediaPlayer.isPlaying()) {
                mFailedMediaPlayer.pause();
            } else {
                mFailedMediaPlayer.seekTo(0);
                mFailedMediaPlayer.start();
                mFailedMediaPlayer.setVolume(3, 3);
            }
        }
    }

    /**
     * Re-reads the app language on every call, then returns true only when the device lists that
     * code and it is not "se-se". Example: app language "de" becomes "de-de", and with device
     * languages ["se-se","de-de"] the result is true. An unlisted app language becomes "se-se" and
     * always yields false.
     */
    protected boolean isUseSupportLanguage() {
        getSystemLanguage();
        Device device = GlobalAppManager.getInstance().getEditDevice();
        boolean isUseSupportLanguage = false;
        ProfileDeviceInfoBean profileDeviceInfoBean = device.getProfileDeviceInfo();
        if (profileDeviceInfoBean != null && profileDeviceInfoBean.getQrScan().getLanguages() != null) {
            String[] languages = profileDeviceInfoBean.getQrScan().getLanguages();
            for (String language : languages) {
                if (mLanguage.equalsIgnoreCase(language)) {
                    if (!mLanguage.equalsIgnoreCase("se-se")) {
                        isUseSupportLanguage = true;
                    }
                    // Stops at the first case-insensitive match even when it is "se-se", so
                    // duplicate entries change nothing.
                    break;
                }
            }
        }
        return isUseSupportLanguage;
    }

    /**
     * Compares the two-letter language from Utility.getLanguageOfCountry with Locale language
     * strings and stores the matching prompt code; anything not listed falls through to "se-se".
     */
    private void getSystemLanguage() {
        String lanString = Utility.getLanguageOfCountry();
        if (lanString.equals(new Locale("en").getLanguage())) {
            mLanguage = "en-us";
        } else if (lanString.equals(new Locale("de").getLanguage())) {
            mLanguage = "de-de";
        } else if (lanString.equals(new Locale("es").getLanguage())) {
            mLanguage = "es-es";
        } else if (lanString.equals(new Locale("it").getLanguage())) {
            mLanguage = "it-it";
        } else if (lanString.equals(new Locale("ja").getLanguage())) {
            mLanguage = "ja-ja";
        } else if (lanString.equals(new Locale("zh").getLanguage())) {
            mLanguage = "zh-hk";
        } else if (lanString.equals(new Locale("tr").getLanguage())) {
            mLanguage = "tr-tr";
        } else if (lanString.equals(new Locale("sv").getLanguage())) {
            mLanguage = "sv-se";
        } else if (lanString.equals(new Locale("nl").getLanguage())) {
            mLanguage = "nl-nl";
        } else if (lanString.equals(new Locale("ru").getLanguage())) {
            mLanguage = "ru-ru";
        } else if (lanString.equals(new Locale("ko").getLanguage())) {
            mLanguage = "ko-ko";
        } else if (lanString.equals(new Locale("fr").getLanguage())) {
            mLanguage = "fr-fr";
        } else if (lanString.equals(new Locale("pl").getLanguage())) {
            mLanguage = "pl-pl";
        } else if (lanString.equals(new Locale("fi").getLanguage())) {
            mLanguage = "fi-fi";
        } else {
            mLanguage = "se-se";
        }
    }

    /**
     * Unlike isUseSupportLanguage, this computes mLanguage only when it is still null, so a cached
     * code is reused. It returns mLanguage when the device lists it and it isn't "se-se",
     * otherwise "se-se". Example: cached "fr-fr" with device list ["fr-fr"] gives "fr-fr", and
     * with ["en-us"] gives "se-se".
     */
    protected String getDeviceLanguage() {
        if (mLanguage == null) {
            getSystemLanguage();
        }
        String language = "se-se";
        Device device = GlobalAppManager.getInstance().getEditDevice();
        ProfileDeviceInfoBean profileDeviceInfoBean = device.getProfileDeviceInfo();
        if (profileDeviceInfoBean != null && profileDeviceInfoBean.getQrScan().getLanguages() != null) {
            String[] languages = profileDeviceInfoBean.getQrScan().getLanguages();
            for (String tempLanguage : languages) {
                if (mLanguage.equalsIgnoreCase(tempLanguage)) {
                    if (!mLanguage.equalsIgnoreCase("se-se")) {
                        language = mLanguage;
                    }
                    break;
                }
            }
        }
        return language;
    }

    /**
     * Pauses rather than releases, so the players can still be used when the fragment becomes
     * visible again.
     */
    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        if (mFailedMediaPlayer != null && mFailedMediaPlayer.isPlaying()) {
            mFailedMediaPlayer.pause();
        }
    }

    /**
     * Releases both players' native resources; neither player may be used after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        if (mFailedMediaPlayer != null) {
            mFailedMediaPlayer.release();
        }
    }

    /**
     * Null until getSystemLanguage has run through isUseSupportLanguage or getDeviceLanguage.
     */
    public String getLanguage() {
        return mLanguage;
    }
}
