/*
 * Full-screen dialog that edits the speed (1 to 64) and time (1 to 300) of one CruiseItemData in
 * place, and reports the item when the dialog closes. show(CruiseItemData) stores the item and
 * clears the delete flag. onCreate inflates the layout once, wires the listeners and draws the
 * values. The four step buttons share one GestureDetector: a tap steps the value once, and a long
 * press starts a Runnable that repeats the step every 200 ms. Every step goes through updateSpeed
 * or updateTime, and closing the dialog passes the item and the delete flag to OnFinishListener.
 */
package com.android.bc.component.Cruise;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

/**
 * 用于编辑巡航
 */

public class EditCruiseDialog extends Dialog {

    public EditCruiseDialog(@NonNull Context context) {
        super(context);
    }

    public EditCruiseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected EditCruiseDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Inflated once and kept across onCreate calls, so the child views and the listeners set on
     * them are also created only once.
     */
    private View mContentView;
    private TextView mDefaultBtn;
    private ImageView mTimeAddBtn;
    private ImageView mTimeReduceBtn;
    private ImageView mSpeedAddBtn;
    private ImageView mSpeedReduceBtn;
    private TextView mDeleteBtn;
    private TextView mTitleTv;

    private TextView mTimeTv;
    private TextView mSpeedTv;

    /**
     * Edited directly, with no copy, so the caller's object already holds the new values when
     * onFinishEdit runs.
     */
    CruiseItemData mCruiseItemData;
    /**
     * 刚弹出后是否删除
     */
    boolean mIsDeleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Android requires window features to be requested before content is added, so this has to
        // precede setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A reused content view may still be attached to an earlier window's parent; it must be
        // detached first, or adding it again would fail because a view can have only one parent.
        if (mContentView != null && mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup)mContentView.getParent()).removeView(mContentView);
        }
        if (mContentView == null){
            mContentView = LayoutInflater.from(getContext()).inflate(R.layout.edit_cruise_layout, null);
            mDefaultBtn = mContentView.findViewById(R.id.default_btn);
            mDeleteBtn = mContentView.findViewById(R.id.delete_btn);
            mTimeTv = mContentView.findViewById(R.id.time_tv);
            mSpeedTv = mContentView.findViewById(R.id.speed_tv);
            mSpeedAddBtn = mContentView.findViewById(R.id.speed_add_btn);
            mSpeedReduceBtn = mContentView.findViewById(R.id.speed_reduce_btn);
            mTimeAddBtn = mContentView.findViewById(R.id.time_add_btn);
            mTimeReduceBtn = mContentView.findViewById(R.id.time_reduce_btn);
            mTitleTv = mContentView.findViewById(R.id.title);
            setListeners();
        }
        setContentView(mContentView);
        // A transparent background and MATCH_PARENT size make the layout cover the whole screen,
        // so taps outside the editing panel land on blank_space and close the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Draws the values if show(CruiseItemData) set the item before the first show() triggered
        // onCreate; otherwise updateViews returns early.
        updateViews();
        // The repeat Runnables post to this Handler, so a long press only works after onCreate has
        // run.
        mHandler = new Handler();
    }

    /**
     * Wires every control once. Closing paths: blank_space dismisses with mIsDeleted still false,
     * and the delete button sets it to true first. Both end in the single dismiss listener, which
     * reports to mOnFinishListener.
     */
    protected void setListeners(){
        mContentView.findViewById(R.id.blank_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs on every dismissal, including back-press, so the listener always receives the
        // edited item together with the delete flag.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnFinishListener != null) {
                    Log.d(getClass().getName(), "fortest (onDismiss) --- ");
                    mOnFinishListener.onFinishEdit(mCruiseItemData, mIsDeleted);
                }
            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsDeleted = true;
                dismiss();
            }
        });
        // Resets both values to the defaults (speed 6, time 1) and redraws them along with the
        // step buttons' enabled state.
        mDefaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCruiseItemData == null) {
                    Log.e(getClass().getName(), "(onClick) --- mCruiseItemData is null");
                } else {
                    // 默认巡航的速度和时间
                    mCruiseItemData.speed = 6;
                    mCruiseItemData.time = 1;
                    updateSpeed();
                    updateTime();
                }
            }
        });

        // One detector serves all four buttons. Each onTouch first records its button with
        // setOperationView, so the gesture callbacks know which value to change.
        mOnGestureListener = new MyOnGestureListener();
        mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);
        // Keeps the pressed look itself and stops any repeat on UP or CANCEL before handing the
        // event on. Because onDown returns true, the detector claims the whole touch stream, so it
        // can later report a tap or a long press.
        mSpeedAddBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mOnGestureListener.setOperationView(v);
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN :
                        mSpeedAddBtn.setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL :
                    case MotionEvent.ACTION_UP :
                        stopAddingSpeedRunnable();
                        mSpeedAddBtn.setPressed(false);
                        break;
                    default :
                        break;
                }
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mSpeedReduceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mOnGestureListener.setOperationView(v);
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN :
                        mSpeedReduceBtn.setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL :
                    case MotionEvent.ACTION_UP :
                        stopReducingSpeedRunnable();
                        mSpeedReduceBtn.setPressed(false);
                        break;
                    default :
                        break;
                }
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mTimeAddBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mOnGestureListener.setOperationView(v);
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN :
                        mTimeAddBtn.setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL :
                    case MotionEvent.ACTION_UP :
                        stopAddingTimeRunnable();
                        mTimeAddBtn.setPressed(false);
                        break;
                    default :
                        break;
                }
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mTimeReduceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mOnGestureListener.setOperationView(v);
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN :
                        mTimeReduceBtn.setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL :
                    case MotionEvent.ACTION_UP :
                        stopReducingTimeRunnable();
                        mTimeReduceBtn.setPressed(false);
                    default :
                        break;
                }
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    GestureDetector mGestureDetector;
    MyOnGestureListener mOnGestureListener;
    Handler mHandler;

    /**
     * Shows the current speed and re-checks both speed buttons against the 1..64 range. It logs
     * and does nothing if no item is set.
     */
    void updateSpeed() {
        if (mCruiseItemData == null) {
            Log.e(getClass().getName(), "(updateSpeed) --- mCruiseItemData is null");
        } else {
            mSpeedTv.setText(mCruiseItemData.speed + "");
            updateSpeedAddEnable();
            updateSpeedReduceEnable();
        }
    }

    /**
     * Same as updateSpeed, but for time and the 1..300 range.
     */
    void updateTime() {
        if (mCruiseItemData == null) {
            Log.e(getClass().getName(), "(updateTime) --- mCruiseItemData is null");
        } else {
            mTimeTv.setText(mCruiseItemData.time + "");
            updateTimeAddEnable();
            updateTimeReduceEnable();
        }
    }

    /**
     * Entry point for callers. It sets the item and resets mIsDeleted before show(), so the first
     * onCreate already sees them; it also redraws when the dialog is already open.
     */
    public void show(CruiseItemData cruiseItemData) {
        mCruiseItemData = cruiseItemData;
        mIsDeleted = false;
        if (!isShowing()) {
            show();
        }
        updateViews();
    }

    /**
     * Does nothing until both the layout and an item exist, which lets it run safely from both
     * onCreate and show(CruiseItemData).
     */
    protected void updateViews() {
        if (mContentView == null || mCruiseItemData == null) {
            return;
        }
        updateTime();
        updateSpeed();
        mTitleTv.setText(mCruiseItemData.presetName);
    }

    /**
     * Disabled at the lower bound of 1 or when no item is set. The selected state is set to the
     * opposite of enabled, so the drawable can mark the bound.
     */
    protected void updateSpeedReduceEnable() {
        boolean isEnable = mCruiseItemData != null && mCruiseItemData.speed > 1;
        mSpeedReduceBtn.setEnabled(isEnable);
        mSpeedReduceBtn.setSelected(!isEnable);
    }

    /**
     * Disabled once speed reaches 64. For example, speed 63 leaves the button enabled, and one
     * more step to 64 disables it.
     */
    protected void updateSpeedAddEnable() {
        boolean isEnable = mCruiseItemData != null && mCruiseItemData.speed < 64;
        mSpeedAddBtn.setEnabled(isEnable);
        mSpeedAddBtn.setSelected(!isEnable);
    }

    protected void updateTimeReduceEnable() {
        boolean isEnable = mCruiseItemData != null && mCruiseItemData.time > 1;
        mTimeReduceBtn.setEnabled(isEnable);
        mTimeReduceBtn.setSelected(!isEnable);
    }

    /**
     * Upper time bound is 300, and the lower bound of 1 is checked in updateTimeReduceEnable.
     */
    protected void updateTimeAddEnable() {
        boolean isEnable = mCruiseItemData != null && mCruiseItemData.time < 300;
        mTimeAddBtn.setEnabled(isEnable);
        mTimeAddBtn.setSelected(!isEnable);
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        mOnFinishListener = onFinishListener;
    }

    protected OnFinishListener mOnFinishListener;

    /**
     * Called exactly once per dismissal, with the item as edited and true only if the delete
     * button closed the dialog.
     */
    public interface OnFinishListener {
        void onFinishEdit(CruiseItemData cruiseItemData, boolean isDeleted);
    }

    /**
     * Single-tap step. The bound check stops the value at 300, even though the detector keeps
     * delivering taps to a disabled button.
     */
    void onTimeAddClick() {
        if (mCruiseItemData.time < 300) {
            mCruiseItemData.time ++;
            updateTime();
        }
    }

    void onTimeReduceClick() {
        if (mCruiseItemData.time > 1) {
            mCruiseItemData.time --;
            updateTime();
        }
    }

    void onSpeedReduceClick() {
        if (mCruiseItemData.speed > 1) {
            mCruiseItemData.speed --;
            updateSpeed();
        }
    }

    void onSpeedAddClick() {
        if (mCruiseItemData.speed < 64) {
            mCruiseItemData.speed ++;
            updateSpeed();
        }
    }

        /**
         * Translates detector callbacks for whichever button set operatingView: onSingleTapUp
         * steps once, and onLongPress starts the matching repeat Runnable. The touch listeners
         * stop that Runnable on release.
         */
        protected class MyOnGestureListener implements GestureDetector.OnGestureListener {
            private View operatingView;
            @Override
            public boolean onDown(MotionEvent e) {
                Log.d(getClass().getName(), "fortest (onDown) --- ");
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d(getClass().getName(), "fortest (onSingleTapUp) --- ");
                if (operatingView == mSpeedAddBtn) {
                    onSpeedAddClick();
                } else if ( operatingView == mSpeedReduceBtn) {
                    onSpeedReduceClick();
                } else if ( operatingView == mTimeReduceBtn) {
                    onTimeReduceClick();
                } else if ( operatingView == mTimeAddBtn) {
                    onTimeAddClick();
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Log.d(getClass().getName(), "fortest (onLongPress) --- ");
                if (operatingView == mSpeedAddBtn) {
                    startAddingSpeedRunnable();
                } else if ( operatingView == mSpeedReduceBtn) {
                    startReducingSpeedRunnable();
                } else if ( operatingView == mTimeAddBtn) {
                    startAddingTimeRunnable();
                } else if ( operatingView == mTimeReduceBtn) {
                    startReducingTimeRunnable();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            public void setOperationView(View view) {
                operatingView = view;
            }
        }

    /**
     * At most one Runnable of each kind is tracked. Starting a new one stops the previous one
     * through its isStop flag.
     */
    private AddingSpeedRunnable mAddingSpeedRunnable;
    private AddingTimeRunnable mAddingTimeRunnable;
    private ReducingSpeedRunnable mReducingSpeedRunnable;
    private ReducingTimeRunnable mReducingTimeRunnable;

    /**
     * Stops any earlier Runnable before posting a new one, so two loops never step the same value
     * at once.
     */
    void startAddingSpeedRunnable() {
        Log.d(getClass().getName(), "fortest (startAddingSpeedRunnable) --- ");
        stopAddingSpeedRunnable();
        mAddingSpeedRunnable = new AddingSpeedRunnable();
        mHandler.post(mAddingSpeedRunnable);
    }

    /**
     * Only sets the flag; a run already posted still executes once, sees isStop and ends without
     * stepping or reposting.
     */
    void stopAddingSpeedRunnable() {
        Log.d(getClass().getName(), "fortest (stopAddingSpeedRunnable) --- ");
        if (mAddingSpeedRunnable != null) {
            mAddingSpeedRunnable.stop();
        }
    }

    void startReducingSpeedRunnable() {
        Log.d(getClass().getName(), "fortest (startReducingSpeedRunnable) --- ");
        stopReducingSpeedRunnable();
        mReducingSpeedRunnable = new ReducingSpeedRunnable();
        mHandler.post(mReducingSpeedRunnable);
    }

    void stopReducingSpeedRunnable() {
        Log.d(getClass().getName(), "fortest (stopReducingSpeedRunnable) --- ");
        if (mReducingSpeedRunnable != null) {
            mReducingSpeedRunnable.stop();
        }
    }

    void startAddingTimeRunnable() {
        Log.d(getClass().getName(), "fortest (startAddingTimeRunnable) --- ");
        stopAddingTimeRunnable();
        mAddingTimeRunnable = new AddingTimeRunnable();
        mHandler.post(mAddingTimeRunnable);
    }

    void stopAddingTimeRunnable() {
        Log.d(getClass().getName(), "fortest (stopAddingTimeRunnable) --- ");
        if (mAddingTimeRunnable != null) {
            mAddingTimeRunnable.stop();
        }
    }

    void startReducingTimeRunnable() {
        Log.d(getClass().getName(), "fortest (startReducingTimeRunnable) --- ");
        stopReducingTimeRunnable();
        mReducingTimeRunnable = new ReducingTimeRunnable();
        mHandler.post(mReducingTimeRunnable);
    }

    void stopReducingTimeRunnable() {
        Log.d(getClass().getName(), "fortest (stopReducingTimeRunnable) --- ");
        if (mReducingTimeRunnable != null) {
            mReducingTimeRunnable.stop();
        }
    }

    /**
     * Repeats while the finger is held: each run decrements time by one and reposts itself after
     * 200 ms, until stopped or time reaches 1. For example, from time 4 it steps to 3, 2, 1, about
     * 200 ms apart, then ends.
     */
    class ReducingTimeRunnable implements Runnable {
        boolean isStop;

        @Override
        public void run() {
            boolean isLimit = mCruiseItemData.time <= 1;
            if (!isStop && !isLimit) {
                mCruiseItemData.time --;
                updateTime();
                mHandler.postDelayed(this, 200);
            }
        }

        public void stop() {
            isStop =true;
        }
    }

    class AddingTimeRunnable implements Runnable {
        boolean isStop;

        @Override
        public void run() {
            // Checked before incrementing, so time never passes 300. For example, from 298 it
            // steps to 299 and 300, and the next run finds the limit and ends the loop.
            boolean isLimit = mCruiseItemData.time >= 300;
            if (!isStop && !isLimit) {
                mCruiseItemData.time ++;
                updateTime();
                mHandler.postDelayed(this, 200);
            }
        }

        public void stop() {
            isStop =true;
        }
    }

    class ReducingSpeedRunnable implements Runnable {
        boolean isStop;

        @Override
        public void run() {
            boolean isLimit = mCruiseItemData.speed <= 1;
            if (!isStop && !isLimit) {
                mCruiseItemData.speed --;
                updateSpeed();
                mHandler.postDelayed(this, 200);
            }
        }

        public void stop() {
            isStop =true;
        }
    }

    class AddingSpeedRunnable implements Runnable {
        boolean isStop;
        @Override
        public void run() {
            // Same loop for speed. From 62 it reaches 64 in two runs about 200 ms apart, and the
            // third run stops.
            boolean isLimit = mCruiseItemData.speed >= 64;
            if (!isStop && !isLimit) {
                mCruiseItemData.speed ++;
                updateSpeed();
                mHandler.postDelayed(this, 200);
            }
        }

        public void stop() {
            isStop =true;
        }
    }

}
