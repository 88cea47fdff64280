/*
 * Shows a dismissible stream tip with a close button. showTip always updates the text. If the tip
 * is hidden, showTip shows it unless the user closed it less than five minutes ago. The close
 * button records the close time, hides the tip and notifies the optional close listener. reset
 * clears that time, so the next showTip shows the tip immediately.
 */
package com.android.bc.player;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;

public class PlayerStreamTip
{
    private static final String TAG = "PlayerStreamTip";

    /**
     * This item is used to record the time when is the last time the tester
     * clicks the close btn
     */
    private long mLastCloseMillis = -1;

    private TextView mTipTextView;

    private View     mTipCloseButton;

    private View     mTipContentView;

    private OnCloseTipListener mOnCloseTipListener;

    public PlayerStreamTip(View parentView)
    {
        // parentView must contain this view, because initViews looks up the text and the close
        // button on it without a null check.
        this.mTipContentView = parentView.findViewById(R.id.player_stream_tip_content);
        initViews();
    }

    private void initViews()
    {
        mTipTextView = (TextView)mTipContentView.findViewById(R.id.player_stream_tip);
        mTipCloseButton = mTipContentView.findViewById(R.id.player_stream_tip_button);
        mTipCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The time is recorded before hiding, so the five-minute wait in showTip is
                // measured from this click.
                mLastCloseMillis = System.currentTimeMillis();
                hideTip();
                if (mOnCloseTipListener != null)
                {
                    mOnCloseTipListener.onClose(v);
                }
            }
        });
    }

    public void setOnCloseTipListener(OnCloseTipListener onCloseTipListener)
    {
        this.mOnCloseTipListener = onCloseTipListener;
    }

    public void reset()
    {
        mLastCloseMillis = -1;
    }

    public void showTip(CharSequence tip)
    {
        if (mTipContentView == null)
        {
            return;
        }

        // The text is updated even if the tip stays hidden, so a later show displays the latest
        // text.
        if (mTipTextView != null && tip != null)
        {
            mTipTextView.setText(tip);
        }

        // The five-minute check applies only while the tip is hidden; an already visible tip just
        // gets its new text.
        if (mTipContentView.getVisibility() != View.VISIBLE)
        {

            boolean shouldShow = false;

            // gurantee that if the tester clicks the close button, the tip will
            // not shown in 5 minutes
            if (mLastCloseMillis <= 0)
            {
                shouldShow = true;
            }
            else
            {
                // 5 * 60 * 1000 = 300000 ms; e.g. a call 299999 ms after closing keeps the tip
                // hidden, and a call at 300000 ms shows it.
                shouldShow = System.currentTimeMillis() - mLastCloseMillis >= 5 * 60 * 1000;
            }

            if (shouldShow)
            {
                mTipContentView.setVisibility(View.VISIBLE);
                // bringToFront draws the tip above its sibling views.
                mTipContentView.bringToFront();
            }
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

    public void setTextClickListener(View.OnClickListener onClickListener)
    {
        if (mTipTextView != null)
        {
            // The listener is attached to the text only, separate from the close button's handler.
            mTipTextView.setOnClickListener(onClickListener);
        }
    }

    public interface OnCloseTipListener
    {
        void onClose(View view);
    }

}
