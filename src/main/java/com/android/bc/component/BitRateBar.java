/*
 * Shows the total bitrate as text, updated once a second while polling is on. setIsGetBitRateOpen
 * posts a runnable to a Handler, which reads the rate through JniAPI, sends the formatted string
 * back as a message and posts itself again after 1000 ms. Turning polling off removes pending
 * runs, and a run that finds the flag false stops without posting again.
 */
package com.android.bc.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.android.bc.api.JniAPI;

public class BitRateBar extends AppCompatTextView {
    private static final String TAG = "BitRateBar";
    private Boolean mIsGetBitRateOpen = false;
    private GetBitRateRunnable mGetBitRateRunnable;
    private BitHandle           mHandler;

    public BitRateBar(Context context) {
        super(context);
        findViews();
    }

    public BitRateBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        findViews();
    }

    public BitRateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findViews();
    }

    public void findViews() {
        // The Handler is bound to the looper of the thread that builds the view, so setText in
        // handleMessage runs on that thread.
        mHandler = new BitHandle();
        mGetBitRateRunnable = new GetBitRateRunnable();
    }

    public Boolean getIsGetBitRateOpen() {
        return mIsGetBitRateOpen;
    }

    public void setIsGetBitRateOpen(Boolean isGetBitRateOpen) {
        synchronized (mGetBitRateRunnable) {
            if (isGetBitRateOpen) {
                // Opening when already open returns early, so no second polling chain starts.
                if (getIsGetBitRateOpen()) {
                    return;
                }
                // Any pending run is removed before posting, so at most one chain of self-posting
                // runs is queued.
                mHandler.removeCallbacks(mGetBitRateRunnable);

                mHandler.post(mGetBitRateRunnable);
            } else {
                mIsGetBitRateOpen = false;

                mHandler.removeCallbacks(mGetBitRateRunnable);
            }

            mIsGetBitRateOpen = isGetBitRateOpen;
        }
    }

    private class BitHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            setText((String) msg.obj);
        }
    }

    class GetBitRateRunnable implements Runnable {
        @Override
        public void run() {
            long bitRate = 0;
            String bitStr;
            synchronized (mIsGetBitRateOpen) {
                if (!mIsGetBitRateOpen)
                    return;
                bitRate = JniAPI.nativeGetTotalBitrate();
                // Divides by 1024 and keeps two decimals; 2048 gives "2.00 kbps".
                bitStr = String.format("%.2f kbps", bitRate / 1024f);
                mHandler.sendMessage(mHandler.obtainMessage(100, bitStr));
                mHandler.postDelayed(this, 1000);
            }
        }
    }
}
