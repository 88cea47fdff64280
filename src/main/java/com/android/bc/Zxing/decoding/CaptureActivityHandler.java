/*
 * Runs the scan loop between the main thread and a decode thread with its own looper, driven by
 * message ids. The camera hands one frame to the decode thread, which answers with
 * decode_succeeded or decode_failed. A failure requests the next frame; a success pauses the loop
 * until restartPreviewAndDecode. mState gates the loop: PREVIEW while scanning, SUCCESS after a
 * result or before the first frame, and DONE after quitSynchronously.
 */
package com.android.bc.Zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.Zxing.CaptureFragment;
import com.android.bc.Zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The scanner's state machine, on the main thread: asks the camera for a preview frame, lets a
 * decode thread look for a code in it, asks for the next frame when none was found and gives the
 * result to CaptureFragment.handleDecode when one was. It keeps the camera focusing meanwhile.
 */
public final class CaptureActivityHandler extends Handler {

    private static final String TAG = CaptureActivityHandler.class.getSimpleName();

    private final CaptureFragment mFragment;
    private final Vector<BarcodeFormat> mDecodeFormats;
    private final String mCharacterSet;
    private DecodeThread mDecodeThread;
    private State mState;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    public CaptureActivityHandler(CaptureFragment fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        mFragment = fragment;
        mDecodeFormats = decodeFormats;
        mCharacterSet = characterSet;
        startDecoding();
    }

    private void startDecoding() {
        mDecodeThread = new DecodeThread(mFragment, mDecodeFormats, mCharacterSet);
        mDecodeThread.start();
        // Setting SUCCESS here makes the restartPreviewAndDecode call below take the branch that
        // requests the first frame and the first focus.
        mState = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        // CameraManager posts this message 1500 ms after each focus attempt. Asking again only in
        // PREVIEW ends the focus cycle once a code is found or scanning is done.
        if (message.what == R.id.auto_focus) {
            // Focus again while scanning.
            if (mState == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // No new frame is requested here, so decoding pauses until restartPreviewAndDecode is
            // called.
            mState = State.SUCCESS;
            mFragment.handleDecode((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            // Nothing found in that frame: try the next one.
            mState = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
        }
    }

    /**
     * Stops the preview and the decode thread and waits for the thread to end.
     */
    public void quitSynchronously() {
        mState = State.DONE;
        CameraManager.get().stopPreview();
        // getHandler blocks until the decode thread has created its handler, so the quit message
        // has a target.
        Message quit = Message.obtain(mDecodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Waits at most 500 ms. A thread still decoding ends once it reaches the quit message.
            mDecodeThread.join(500L);
        } catch (InterruptedException e) {
            Log.e(TAG, "(quitSynchronously) --- interrupted");
        }
        // Drops results already posted by the decode thread, so none reaches the fragment after
        // quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * Scans again after a result was handled, or after quitSynchronously (then with a new decode
     * thread).
     */
    public void restartPreviewAndDecode() {
        // After quitSynchronously the old thread has ended, so a new one is started. In PREVIEW
        // nothing happens, so a scan that is already running is not started twice.
        if (mState == State.DONE) {
            startDecoding();
            return;
        }
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            mFragment.drawViewfinder();
        }
    }

    /**
     * The thread that decodes preview frames, with its own looper.
     */
    private static final class DecodeThread extends Thread {
        private final CaptureFragment mFragment;
        private final Hashtable<DecodeHintType, Object> mHints;
        private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);
        private Handler mHandler;

        DecodeThread(CaptureFragment fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
            mFragment = fragment;
            mHints = new Hashtable<>();
            // Without given formats: the device codes are QR codes.
            if (decodeFormats == null || decodeFormats.isEmpty()) {
                decodeFormats = new Vector<>();
                decodeFormats.add(BarcodeFormat.QR_CODE);
            }
            mHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            if (characterSet != null) {
                mHints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
        }

        /**
         * The latch blocks the caller until run has created mHandler, which can only happen after
         * Looper.prepare on the decode thread. If the wait is interrupted, mHandler may still be
         * null.
         */
        Handler getHandler() {
            try {
                mHandlerInitLatch.await();
            } catch (InterruptedException e) {
                Log.e(TAG, "(getHandler) --- interrupted");
            }
            return mHandler;
        }

        @Override
        public void run() {
            Looper.prepare();
            mHandler = new DecodeHandler(mFragment, mHints);
            mHandlerInitLatch.countDown();
            Looper.loop();
        }
    }

    private static final class DecodeHandler extends Handler {
        private final CaptureFragment mFragment;
        private final MultiFormatReader mMultiFormatReader;

        DecodeHandler(CaptureFragment fragment, Hashtable<DecodeHintType, Object> hints) {
            mFragment = fragment;
            mMultiFormatReader = new MultiFormatReader();
            mMultiFormatReader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == R.id.decode) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == R.id.quit) {
                Looper.myLooper().quit();
            }
        }

        /**
         * Looks for a code in the framing square of a (landscape) preview frame, turned to portrait
         * first.
         */
        private void decode(byte[] data, int width, int height) {
            // Only the first width*height bytes, the luminance plane of the YUV frame, are turned;
            // the colour data after them is ignored.
            byte[] rotatedData = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Turns the frame 90° clockwise: pixel (x, y) lands in row x, column
                    // height-1-y of an image that is height wide. For example, with width 4 and
                    // height 2, pixel (1, 0) goes to index 1*2+2-0-1 = 3, which is row 1, column
                    // 1.
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
            }
            Result rawResult = null;
            try {
                // Width and height are swapped because the data is now portrait, which matches the
                // portrait coordinates of getFramingRectInPreview.
                PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, height, width);
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                rawResult = mMultiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // no code in this frame
            } catch (RuntimeException e) {
                Log.e(TAG, "(decode) --- " + e.getMessage());
            } finally {
                mMultiFormatReader.reset();
            }

            Handler captureHandler = mFragment.getHandler();
            // Without a handler from the fragment, the result is dropped and no next frame is
            // requested, so the loop stops.
            if (captureHandler == null) {
                return;
            }
            if (rawResult != null) {
                Message message = Message.obtain(captureHandler, R.id.decode_succeeded, rawResult);
                message.sendToTarget();
            } else {
                // A ReaderException and any other runtime error both end here, so the main thread
                // requests the next frame.
                Message message = Message.obtain(captureHandler, R.id.decode_failed);
                message.sendToTarget();
            }
        }
    }
}
