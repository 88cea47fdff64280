/*
 * Shows a short text tip in a non-focusable popup centered above an anchor view and dismisses it
 * about one second later. The constructor inflates and measures the content once, so its size is
 * known before the first show. Each showPopupWindow call closes any visible tip, cancels the
 * previous timer and starts a new one, so an earlier tip's timer does not dismiss a later tip.
 */
package com.android.bc.mode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.global.UIHandler;

import java.util.Timer;
import java.util.TimerTask;

public class ModeStateTipPopupUtil {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mContentView;
    private TextView mModeStateTv;

    Timer timer;
    TimerTask timerTask;


    public ModeStateTipPopupUtil(Context context) {
        mContext = context;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.mode_state_tip_layout, null, false);

        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the content's natural size, which showPopupWindow
        // uses for its offsets.
        mContentView.measure(w, h);
        mModeStateTv = mContentView.findViewById(R.id.mode_state_tip_text_view);

        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        mPopupWindow.setAnimationStyle(R.style.ModeStateTipsAnimationStyle);
    }

    public void showPopupWindow(String tip, View anchor){
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

        // Without this cancel, an older timer could fire and dismiss the tip shown by this call.
        if (timer != null) {
            timer.cancel();
        }

        mModeStateTv.setText(tip);

        // showAsDropDown places the popup below the anchor, so these offsets lift it by its own
        // height, the anchor's height and 10 pixels, and center it horizontally: content 200x40
        // over a 100x50 anchor gives x -50 and y -100.
        mPopupWindow.showAsDropDown(anchor, -mContentView.getMeasuredWidth()/2 + anchor.getWidth()/2,
                 -mContentView.getMeasuredHeight() - anchor.getHeight() -10);

        // The task captures this local timer rather than the field, so it cancels its own timer
        // even after a later call replaces timer.
        final Timer currentTimer = new Timer();
        timer = currentTimer;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                currentTimer.cancel();
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    // The task runs on the timer's own thread, so the dismiss is posted through
                    // UIHandler instead of being done here.
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            mPopupWindow.dismiss();
                        }
                    });
                }
            }
        };
        timer.schedule(timerTask, 1000);
    }
}
