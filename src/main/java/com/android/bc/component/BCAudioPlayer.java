/*
 * Every public method is synchronized, so blocks pushed from one thread and start or stop calls
 * from another see the same track and format fields. pushAudioData drops blocks while stopped and
 * builds a streaming 16-bit PCM AudioTrack on demand from the block's format before writing.
 * stopPlay releases the track, so playback after the next startPlay builds a new one from the next
 * block.
 */
package com.android.bc.component;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import com.android.bc.devicemanager.BCAudioData;

/* 封装放音功能 */
public class BCAudioPlayer {
    /**
     * Plays the PCM blocks that a channel delivers, while the sound is on (between startPlay and
     * stopPlay). The AudioTrack is made again whenever the sample rate, channel count or stream
     * type of the blocks changes.
     */
    private static final String TAG = "BCAudioPlayer";

    private AudioTrack mAudioTrack = null;
    private boolean mIsPlaying = false;
    private int mSampleRate = 0;
    private int mChannels = 0;
    /**
     * Format of the current track; it is meaningful only while mAudioTrack is non-null.
     */
    private int mStreamType = -1;

    public synchronized void startPlay() {
        mIsPlaying = true;
    }

    public synchronized void stopPlay() {
        mIsPlaying = false;
        releaseTrack();
    }

    public synchronized void pushAudioData(BCAudioData audioData) {
        // Blocks that arrive while stopped, or that are empty, are dropped rather than queued.
        if (!mIsPlaying || audioData == null || audioData.getData() == null || audioData.getDataLen() <= 0) {
            return;
        }
        // A format change mid-stream rebuilds the track, so samples are never played at the wrong
        // rate or channel layout.
        if (mAudioTrack == null || mSampleRate != audioData.getSampleRate()
                || mChannels != audioData.getChannels() || mStreamType != audioData.getStreamType()) {
            releaseTrack();
            // On failure the track stays null, so the next block tries to create it again.
            if (!createTrack(audioData.getSampleRate(), audioData.getChannels(), audioData.getStreamType())) {
                return;
            }
        }
        mAudioTrack.write(audioData.getData(), 0, audioData.getDataLen());
    }

    private boolean createTrack(int sampleRate, int channels, int streamType) {
        // Any channel count other than 2 is played as mono.
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        // getMinBufferSize returns a negative error code for parameters the device cannot play,
        // and the check below rejects it.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            Log.e(TAG, "(createTrack) --- bad audio format, sampleRate = " + sampleRate + ", channels = " + channels);
            return false;
        }
        try {
            mAudioTrack = new AudioTrack(streamType, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        } catch (Exception e) {
            Log.e(TAG, "(createTrack) --- " + e);
            // Clears a track that was built but failed to play. The format fields keep their old
            // values, so the next block also sees a mismatch and retries.
            releaseTrack();
            return false;
        }
        mSampleRate = sampleRate;
        mChannels = channels;
        mStreamType = streamType;
        return true;
    }

    private void releaseTrack() {
        if (mAudioTrack != null) {
            try {
                // stop throws IllegalStateException on a track that never initialized; catching it
                // lets release still run.
                mAudioTrack.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "(releaseTrack) --- " + e);
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }
}
