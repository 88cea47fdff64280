package com.android.bc.devicemanager;

import android.media.AudioManager;

/**
 * One block of decoded PCM audio of a channel (preview or playback), with its sample rate,
 * channel count and the audio stream it is to be played on.
 */
public class BCAudioData implements Cloneable {
    private byte[] mData;
    private int mDataLen;
    private int mSampleRate;
    private int mChannels;
    private int mStreamType = AudioManager.STREAM_MUSIC;

    /**
     * Copies the first dataLen bytes of data; the buffer is reused while it is large enough.
     */
    public void putDataWithByteBuffer(byte[] data, int dataLen) {
        if (data == null || dataLen <= 0) {
            mDataLen = 0;
            return;
        }
        int len = Math.min(dataLen, data.length);
        if (mData == null || mData.length < len) {
            mData = new byte[len];
        }
        System.arraycopy(data, 0, mData, 0, len);
        mDataLen = len;
    }

    public byte[] getData() {
        return mData;
    }

    public int getDataLen() {
        return mDataLen;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public void setChannels(int channels) {
        mChannels = channels;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    /**
     * The copy gets its own data buffer.
     */
    @Override
    public Object clone() {
        BCAudioData audioData = null;
        try {
            audioData = (BCAudioData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
        if (mData != null) {
            audioData.mData = mData.clone();
        }
        return audioData;
    }
}
