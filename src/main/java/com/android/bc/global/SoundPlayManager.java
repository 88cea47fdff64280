/*
 * Holds one app-wide SoundPool with up to ten streams. It is built through SoundPool.Builder on
 * Lollipop and later, and through the older constructor on the music stream before that. A
 * load-complete listener plays each sample as soon as it finishes loading, once and at normal
 * rate, so loading a sample is what starts its playback.
 */
package com.android.bc.global;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundPlayManager {

    private static final String TAG = "SoundPlayManager";

    private static SoundPlayManager mInstance = null;
    private SoundPool mCaptureSound;

    public static SoundPlayManager getInstance() {
        if (mInstance == null) {
            synchronized (SoundPlayManager.class) {
                if (mInstance == null) {
                    mInstance = new SoundPlayManager();
                }
            }
        }

        return mInstance;
    }

    private SoundPlayManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder sb = new SoundPool.Builder();
            sb.setMaxStreams(10);
            mCaptureSound = sb.build();
        } else {
            mCaptureSound = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        }

        mCaptureSound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                try {
                    AudioManager mgr = (AudioManager) GlobalApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                    // For example, alarm volume 3 of a maximum of 7 gives about 0.43, and 7 of 7
                    // gives 1.0.
                    float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_ALARM)
                            / (float) mgr.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                    // Both channels take the current alarm-stream volume from AudioManager, as a fraction of its maximum.
                    mCaptureSound.play(sampleId, streamVolumeCurrent, streamVolumeCurrent, 0, 0, 1.f);
                } catch (Exception e) {
                    // Errors such as a failed AudioManager lookup are only printed, and that
                    // sample is not played.
                    e.printStackTrace();
                }
            }
        });
    }

    public void playCaptureSound() {
    }
}
