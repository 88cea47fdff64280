/*
 * Wraps an AudioRecord that streams raw audio to a delegate from a background thread. startRecord
 * first probes the microphone with a throwaway recorder in getRecordState. It builds the real
 * recorder through initRecord when none is initialized, then starts recording and a RecordRunnable
 * that reads fixed-size chunks and passes each one to the IRecordDelegate. stopRecord ends the
 * loop, releases the recorder and its effects, and clears mIsInit so the next start rebuilds them.
 * The caller and the reader thread share the recorder field, and start, stop and release change it
 * while holding this object's lock.
 */
package com.android.bc.component;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

/* 封装录音功能 */
public class BCAudioRecord {
    private static final String TAG = "BCAudioRecord";

    private AudioRecord mAudioRecord = null;
    private int mSampleRate = 0;
    private int mChannelConfig = 0;
    private int mRecordEncodeType;
    private int mBufferSize = 0;
    private Boolean mIsInit = false;
    private Boolean mIsRecording = false;
    private Thread mRecordThread = null;
    private RecordRunnable mRecordRunnable = null;
    private IRecordDelegate mDelegate = null;
    private AcousticEchoCanceler mAcousticEchoCanceler;
    private NoiseSuppressor mNoiseSuppressor;

    /**
     * Codes returned by getRecordState, which startRecord passes on unchanged. startRecord itself
     * returns 0 on success and -1 on its own failures.
     */
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_PERMISSION = -2;
    public static final int STATE_RECORDING = -3;

    public static final int SAMPLE_RATE_16000 = 16000;

    /**
     * The recorder's buffer size, the length of each read, and the smallest chunk handed to the
     * delegate.
     */
    public static final int BUFFER_MIN_SIZE = 2048;

    /**
     * Returns 0 at once if already initialized, keeping the old parameters. An existing recorder
     * is reused as it is; only a null one is rebuilt, with a fixed 2048-byte buffer. Returns -1 if
     * the constructor throws; a recorder built in an uninitialized state is caught by
     * startRecord's getState check.
     */
    public int initRecord(int channelConfig, int recordEncodeType, int sampleRateInHz) {
        if (mIsInit) {
            return 0;
        }

        mChannelConfig = channelConfig;
        mRecordEncodeType = recordEncodeType;
        mSampleRate = sampleRateInHz;
        int audioSource;
        if (chkNewDev()) {
            audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        } else {
            audioSource = MediaRecorder.AudioSource.MIC;
        }

        if (mAudioRecord == null) {
            mBufferSize = BUFFER_MIN_SIZE;

            try {
                mAudioRecord = new AudioRecord(audioSource, mSampleRate, mChannelConfig, mRecordEncodeType,
                        mBufferSize);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        // Effects are attached to this recorder's session only when the device offers them. A
        // create call that returns null is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //判断 API 版本
            int audioSession = mAudioRecord.getAudioSessionId();
            if (AcousticEchoCanceler.isAvailable()) { //判断设备是否支持回声消除
                mAcousticEchoCanceler = AcousticEchoCanceler.create(audioSession);
                if(mAcousticEchoCanceler != null && !mAcousticEchoCanceler.getEnabled()){
                    mAcousticEchoCanceler.setEnabled(true);  //打开回声抑制
                }
            }
            if (NoiseSuppressor.isAvailable()) { //判断设备是否支持噪音抑制
                mNoiseSuppressor = NoiseSuppressor.create(audioSession);
                if(mNoiseSuppressor != null && !mNoiseSuppressor.getEnabled()){
                    mNoiseSuppressor.setEnabled(true);  //打开噪音抑制
                }
            }
        }

        mIsInit = true;
        return 0;
    }

    /**
     * The arguments are used only when no recorder is initialized. The permission probe runs
     * before init, so a refused microphone returns its code without building the real recorder.
     */
    public int startRecord(int channelConfig, int recordEncodeType, int sampleRateInHz) {
        if (mIsRecording) {
            return 0;
        }

        int ret = getRecordState();
        if (ret != BCAudioRecord.STATE_SUCCESS) {
            return ret;
        }

        if (!mIsInit) {
            ret = initRecord(channelConfig, recordEncodeType, sampleRateInHz);
            if (ret < 0) {
                Log.e(TAG, "(startRecord) --- init failed");
                return -1;
            }
        }

        if (mAudioRecord == null) {
            Log.e(TAG, "(startRecord) --- mAudioRecord is null");
            return -1;
        }

        synchronized (this) {
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return -1;
            }
            // Both flags are set before the thread starts, so the loop does not see false on its
            // first check.
            mIsRecording = true;
            mAudioRecord.startRecording();
            mRecordRunnable = new RecordRunnable();
            mRecordRunnable.setRecordThreadRunning(true);
            mRecordThread = new Thread(mRecordRunnable);
            mRecordThread.start();
        }

        return 0;
    }

    /**
     * Starts a separate 44100 Hz mono 16-bit recorder and reads one minimum-size frame. An
     * exception on start, or a read of zero or fewer, gives STATE_NO_PERMISSION; not entering the
     * recording state gives STATE_RECORDING; a good read gives STATE_SUCCESS. An exception
     * elsewhere, such as in the constructor, is printed and STATE_SUCCESS is returned.
     */
    public int getRecordState() {
        try {
            int minFrameSize = AudioRecord.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                    44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minFrameSize * 100);

            short[] point = new short[minFrameSize];
            try {
                audioRecord.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
                if (audioRecord != null) {
                    audioRecord.release();
                    Log.e(TAG, "startRecording Exception");
                }
                return STATE_NO_PERMISSION;

            }

            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    Log.e(TAG, "AudioRecord is in RECORDSTATE_RECORDING");
                }
                return STATE_RECORDING;
            }

            int readSize = audioRecord.read(point, 0, point.length);
            if (readSize <= 0) {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                }
                Log.e(TAG, "readSize <= 0");
                return STATE_NO_PERMISSION;
            }

            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            }

            return STATE_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return STATE_SUCCESS;
    }

    /**
     * Clears mIsInit after releasing, so the next startRecord builds a new recorder with the
     * parameters it is given. Echo and noise effects are released together with the recorder.
     */
    public int stopRecord() {
        if (!mIsRecording) {
            return 0;
        }

        // Cleared before taking the lock, so a second call returns at the top while the first is
        // still releasing.
        mIsRecording = false;
        synchronized (this) {
            if (mAudioRecord != null) {
                // Cleared before stop, so the reader leaves its loop once the current read
                // returns.
                mRecordRunnable.setRecordThreadRunning(false);
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
                if (mAcousticEchoCanceler != null) {
                    mAcousticEchoCanceler.release();
                    mAcousticEchoCanceler = null;
                }
                if (mNoiseSuppressor != null) {
                    mNoiseSuppressor.release();
                    mNoiseSuppressor = null;
                }
                mIsInit = false;
            }
        }
        return 0;
    }

    /**
     * Releases the recorder and any effects without stopping it first or changing mIsInit,
     * mIsRecording or the reader's flag.
     */
    public void release() {
        if (mAudioRecord == null) {
            Log.e(TAG, "(release) --- is null");
            return;
        }

        synchronized (this) {
            mAudioRecord.release();
            mAudioRecord = null;
            if (mAcousticEchoCanceler != null) {
                mAcousticEchoCanceler.release();
            }
            if (mNoiseSuppressor != null) {
                mNoiseSuppressor.release();
            }
        }
    }

    public IRecordDelegate getDelegate() {
        return mDelegate;
    }

    public Boolean getIsRecording() {
        return mIsRecording;
    }

    /**
     * Computes 10·log10 of the mean square of signed byte samples. Returns -1 for a null buffer or
     * when fewer bytes were read than the buffer holds. Example: 2048 bytes all equal to 10 give a
     * sum of 204800, a mean of 100 and a result of 20. An all-zero buffer gives negative infinity,
     * which the int cast turns into Integer.MIN_VALUE.
     */
    public int getSoundValue(int bufferReadResult, byte[] buffer) {
        if (buffer == null) {
            Log.e(TAG, "(getSoundValue) --- readBuffer is null");
            return -1;
        }

        if (bufferReadResult < buffer.length) {
            return -1;
        }

        int v = 0;
        // 将 buffer 内容取出，进行平方和运算
        for (int i = 0; i < bufferReadResult; i++) {
            v += buffer[i] * buffer[i];
        }
        // 平方和除以数据总长度，得到音量大小。
        double db = 10 * Math.log10(v / (double) bufferReadResult);
        return (int) db;
    }

    public void setDelegate(IRecordDelegate delegate) {
        mDelegate = delegate;
    }

    private class RecordRunnable implements Runnable {

        private Boolean mRecordThreadRunning = false;

        @Override
        public void run() {
            byte[] readBuffer = new byte[mBufferSize];

            while (mRecordThreadRunning) {
                // Read once: stopRecord may null the field between the check and the read, and a
                // recorder released meanwhile gives a negative result, which ends the loop.
                AudioRecord audioRecord = mAudioRecord;
                if (audioRecord == null) {
                    Log.e(TAG, "(run) --- mAudioRecord is null");
                    break;
                }
                int bufferReadResult = audioRecord.read(readBuffer, 0, mBufferSize);
                if (bufferReadResult < 0) {
                    Log.e(TAG, "(run) --- read error bufferReadResult " + bufferReadResult);
                    break;
                }

                // Reads shorter than BUFFER_MIN_SIZE are dropped. Because initRecord sets
                // mBufferSize to that same value, only reads that fill the buffer reach the
                // delegate.
                if (BUFFER_MIN_SIZE <= bufferReadResult) {
                    if (bufferReadResult != mBufferSize) {
                        Log.d(TAG, "(run) --- bufferReadResult != mBufferSize");
                        byte[] tempBuffer = new byte[bufferReadResult];
                        System.arraycopy(readBuffer, 0, tempBuffer, 0, bufferReadResult);
                        readBuffer = tempBuffer;
                    }

                    // Called on the reader thread, not on the thread that started recording.
                    if (mDelegate != null) {
                        mDelegate.recordDataUpdate(readBuffer, bufferReadResult);
                    }
                }
            }
        }

        public Boolean getRecordThreadRunning() {
            return mRecordThreadRunning;
        }

        public void setRecordThreadRunning(Boolean recordThreadRunning) {
            mRecordThreadRunning = recordThreadRunning;
        }
    }

    public interface IRecordDelegate {
        void recordDataUpdate(byte[] buffer, int bufferReadResult);
    }

    /**
     * True on API level 16 and above, where initRecord picks the VOICE_COMMUNICATION source
     * instead of MIC.
     */
    public static boolean chkNewDev() {
        boolean bRet = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //判断 API 版本
            bRet = true;
        }
        return bRet;
    }
}
