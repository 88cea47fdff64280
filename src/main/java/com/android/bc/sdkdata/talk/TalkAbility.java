package com.android.bc.sdkdata.talk;

import com.android.bc.sdkdata.BCCmpSerializableObject;

/**
 * Talk ability of a channel: the audio formats its two-way talk accepts. The table starts with
 * one config, which Channel.talkAbilityCallBack fills.
 */
public class TalkAbility extends BCCmpSerializableObject implements Cloneable {
    private AudioConfigTable mAudioConfigTable = new AudioConfigTable();

    public AudioConfigTable getAudioConfigTable() {
        return mAudioConfigTable;
    }

    /**
     * The copy gets its own table and configs.
     */
    @Override
    public Object clone() {
        TalkAbility ability = null;
        try {
            ability = (TalkAbility) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
        ability.mAudioConfigTable = mAudioConfigTable.copy();
        return ability;
    }

    public static class AudioConfigTable extends BCCmpSerializableObject {
        private AudioConfig[] mAudioConfigs = new AudioConfig[]{new AudioConfig()};

        public AudioConfig[] getAudioConfigs() {
            return mAudioConfigs;
        }

        private AudioConfigTable copy() {
            AudioConfigTable table = new AudioConfigTable();
            table.mAudioConfigs = new AudioConfig[mAudioConfigs.length];
            for (int i = 0; i < mAudioConfigs.length; i++) {
                table.mAudioConfigs[i] = (AudioConfig) mAudioConfigs[i].clone();
            }
            return table;
        }
    }

    /**
     * One audio format: type, sample rate, sample precision in bits, bytes per encoded frame and
     * sound track (0: mono, 1: stereo).
     */
    public static class AudioConfig extends BCCmpSerializableObject implements Cloneable {
        private int mAudioType;
        private int mSampleRate;
        private int mSamplePrecision;
        private int mLengthPerEncoder;
        private int mSoundTrack;

        public int getAudioType() {
            return mAudioType;
        }

        public void setAudioType(int audioType) {
            mAudioType = audioType;
        }

        public int getSampleRate() {
            return mSampleRate;
        }

        public void setSampleRate(int sampleRate) {
            mSampleRate = sampleRate;
        }

        public int getSamplePrecision() {
            return mSamplePrecision;
        }

        public void setSamplePrecision(int samplePrecision) {
            mSamplePrecision = samplePrecision;
        }

        public int getLengthPerEncoder() {
            return mLengthPerEncoder;
        }

        public void setLengthPerEncoder(int lengthPerEncoder) {
            mLengthPerEncoder = lengthPerEncoder;
        }

        public int getSoundTrack() {
            return mSoundTrack;
        }

        public void setSoundTrack(int soundTrack) {
            mSoundTrack = soundTrack;
        }

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
