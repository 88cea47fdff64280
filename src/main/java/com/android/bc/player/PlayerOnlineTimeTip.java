/*
 * Shows a tip banner with a 10-second countdown whose text is rebuilt every second, followed by a
 * clickable keep-watching link. The countdown and the link are the only two ways a shown tip ends.
 * If the countdown runs out, the view hides and each listener gets onInteractTimeout. If the link
 * is clicked, the countdown is cancelled, the view hides and each listener gets onContinueClick.
 * The listener list is cleared in both cases, so callers must register again with setListener
 * before the next showTip. Calling showTip again cancels the running countdown, so only one
 * countdown drives the text.
 */
package com.android.bc.player;

import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class PlayerOnlineTimeTip
{
    private TextView mTipTextView;

    private View mTipContentView;

    private ArrayList<HideTipListener> mListeners = new ArrayList<>();

    /**
     * The countdown started by the latest showTip; it is cancelled before a new one replaces it
     * and when the link is clicked.
     */
    private CountDownTimer mLastCountDownTimer;

    public PlayerOnlineTimeTip(View parentView)
    {
        // parentView must contain this view, because initViews calls findViewById on it without a
        // null check.
        this.mTipContentView = parentView.findViewById(R.id.player_online_time_tip_content);
        initViews();
    }

    private void initViews()
    {
        mTipTextView = (TextView)mTipContentView.findViewById(R.id.player_online_time_tip);
    }

    public void showTip(final CharSequence tip, final CharSequence deviceName)
    {
        if (mTipContentView == null || tip == null)
        {
            return;
        }
        if (mLastCountDownTimer != null)
        {
            mLastCountDownTimer.cancel();
        }
        if (!isVisible())
        {
            mTipContentView.setVisibility(View.VISIBLE);
        }
        // Countdown length in seconds; it is also the time shown right away, before the first tick
        // arrives.
        int bindIntervalTime = 10;
        showTimeTip(tip, deviceName, bindIntervalTime);
        // Total 10 * 1000 = 10000 ms, with a tick every 1000 ms.
        mLastCountDownTimer = new CountDownTimer((long)bindIntervalTime * 1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // The cast to int applies before the division, so the shown seconds are truncated;
                // e.g. 8990 ms left shows 8.
                showTimeTip(tip.toString(), deviceName.toString(), (int)millisUntilFinished / 1000);
            }

            @Override
            public void onFinish()
            {
                hideTip();
                // Listeners are notified first and then cleared, so each registration receives at
                // most one callback.
                for (HideTipListener listener : mListeners)
                {
                    listener.onInteractTimeout();
                }
                mListeners.clear();
            }
        };
        mLastCountDownTimer.start();
    }

    private void showTimeTip(CharSequence tip, CharSequence deviceName, int time)
    {
        if (mTipTextView != null)
        {
            SpannableStringBuilder style = new SpannableStringBuilder();
            // The format string gets three arguments in this order: device name, the constant 20,
            // and the remaining seconds.
            String fontTip =
                String.format(tip.toString(), deviceName.toString(), 20, time);
            String keepWatchTip =
                Utility.getResString(R.string.player_views_about_battery_too_much_keep_watching);
            style.append(fontTip).append(keepWatchTip);
            // The link covers only the appended keep-watching text; e.g. with fontTip of 30 chars
            // and keepWatchTip of 12, the span is [30, 42).
            style.setSpan(clickableSpan, fontTip.length(), fontTip.length() + keepWatchTip.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTipTextView.setText(style);
            ForegroundColorSpan foregroundColorSpan =
                new ForegroundColorSpan(Utility.getResColor(R.color.player_menu_color));
            style.setSpan(foregroundColorSpan, fontTip.length(), fontTip.length() + keepWatchTip.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            mTipTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // The text is set again after the color span is added, so the displayed text carries
            // both spans.
            mTipTextView.setText(style);
        }
    }

    public void hideTip()
    {
        if (mTipContentView != null)
        {
            mTipContentView.setVisibility(View.GONE);
        }
    }

    public boolean isVisible()
    {
        return mTipContentView != null && mTipContentView.getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks come only from text built by showTimeTip; showTip assigns mLastCountDownTimer right
     * after building that text, before any tap can be handled.
     */
    ClickableSpan clickableSpan = new ClickableSpan()
    {
        @Override
        public void onClick(View widget)
        {
            mLastCountDownTimer.cancel();
            hideTip();
            for (HideTipListener listener : mListeners)
            {
                listener.onContinueClick();
            }
            mListeners.clear();
        }
    };

    public void setListener(HideTipListener listener)
    {
        // There is no duplicate check, so a listener added twice is called twice.
        mListeners.add(listener);
    }

    public void removeAllListener()
    {
        mListeners.clear();
    }

    /**
     * Exactly one of these is called per shown countdown, depending on whether the link or the
     * timer ends it first.
     */
    interface HideTipListener
    {
        /**
         * Time interaction continue.
         */
        void onContinueClick();

        /**
         * Time interaction timeout.
         */
        void onInteractTimeout();
    }
}
