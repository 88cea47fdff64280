/*
 * Bottom-anchored dialog that edits one cruise item's duration (1–300) and speed (1–64), writing
 * changes straight into the mCruiseItemData object it was given. The seek bars store their value
 * when the user lifts the thumb. The four +/- buttons feed touches into one shared
 * GestureDetector, whose listener is told which button is active, so a tap runs that button's
 * single-step click method and a long press starts its repeating runnable, stopped on ACTION_UP or
 * ACTION_CANCEL. Restore resets speed to 6 and time to 1, and delete sets mIsDeleted and
 * dismisses. Each dismissal reports the data and the delete flag to mOnFinishListener when one is
 * set; updateViews must be called to show the data, since the constructor does not.
 */
package com.android.bc.component.Cruise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCSeekBarWithNumber;

public class CruiseSettingDialog extends EditCruiseDialog {

    private TextView mTitleTv;
    private TextView mRestoreButton;

    private ImageView mDurationMinusButton;
    private ImageView mDurationAddButton;
    private ImageView mSpeedMinusButton;
    private ImageView mSpeedAddButton;

    private BCSeekBarWithNumber mDurationMinusSeekBar;
    private BCSeekBarWithNumber mSpeedMinusSeekBar;

    private View mDeleteButton;
    private View mCancelButton;
    private MyOnGestureListener mOnGestureListener;

    public CruiseSettingDialog(@NonNull Context context, CruiseItemData cruiseItemData) {
        super(context);

        // Kept by reference, so every edit below changes the caller's object directly.
        mCruiseItemData = cruiseItemData;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View mLayout = inflater.inflate(R.layout.cruise_setting_dialog_layout, null, false);
            initView(mLayout);
            setListeners();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, content height.
            addContentView(mLayout, new ViewGroup.LayoutParams(-1, -2));

            // Created on the thread that builds the dialog and bound to that thread's Looper.
            mHandler = new Handler();
        }
    }

    private void initView(View mLayout) {
        mTitleTv = mLayout.findViewById(R.id.dialog_title_text_view);
        mRestoreButton = mLayout.findViewById(R.id.store_cruise_button);
        mDurationMinusButton = mLayout.findViewById(R.id.duration_minus_button);
        mDurationAddButton = mLayout.findViewById(R.id.duration_add_button);
        mSpeedMinusButton = mLayout.findViewById(R.id.speed_minus_button);
        mSpeedAddButton = mLayout.findViewById(R.id.speed_add_button);
        mDurationMinusSeekBar = mLayout.findViewById(R.id.cruise_duration_seek_bar);
        mSpeedMinusSeekBar = mLayout.findViewById(R.id.cruise_speed_seek_bar);
        mDeleteButton = mLayout.findViewById(R.id.delete_cruise_button);
        mCancelButton = mLayout.findViewById(R.id.cruise_dialog_cancel_button);

        // These ranges match the limits checked in the update*Enable methods: speed 1..64, time
        // 1..300.
        mSpeedMinusSeekBar.setMax(64);
        mSpeedMinusSeekBar.setMinProgress(1);
        mDurationMinusSeekBar.setMax(300);
        mDurationMinusSeekBar.setMinProgress(1);

        mDurationMinusSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar) {
                // Written only when the thumb is released, so values passed while dragging never
                // reach the data.
                mCruiseItemData.time = (int)seekBar.getProgress();
            }
        });
        mSpeedMinusSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar) {
                mCruiseItemData.speed = (int)seekBar.getProgress();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Transparent window background lets the layout's own background show; with full width and
        // BOTTOM gravity the dialog sits as a sheet at the screen's bottom edge. A tap outside
        // cancels, which also runs the dismiss listener.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
            setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Pushes the current data into both seek bars and the title; mCruiseItemData must be non-null
     * here, as it is read without a check.
     */
    public void updateViews() {
        updateDurationAndSpeed();

        mTitleTv.setText(mCruiseItemData.presetName);
    }

    private void updateDurationAndSpeed() {
        mDurationMinusSeekBar.setProgress(mCruiseItemData.time);
        mSpeedMinusSeekBar.setProgress(mCruiseItemData.speed);
    }

    /**
     * Null data or speed at the minimum of 1 disables the button; selected is always the inverse
     * of enabled.
     */
    protected void updateSpeedReduceEnable() {
        boolean isEnable = mCruiseItemData != null && mCruiseItemData.speed > 1;
        mSpeedMinusButton.setEnabled(isEnable);
        mSpeedMinusButton.setSelected(!isEnable);
    }

    protected void updateSpeedAddEnable() {
        // Example: speed 64 gives isEnable=false, so the add button is disabled and selected.
        boolean isEnable = mCruiseItemData != null && mCruiseItemData.speed < 64;
        mSpeedAddButton.setEnabled(isEnable);
        mSpeedAddButton.setSelected(!isEnable);
    }

    protected void updateTimeReduceEnable() {
        boolean isEnable = mCruiseItemData != null && mCruiseItemData.time > 1;
        mDurationMinusButton.setEnabled(isEnable);
        mDurationMinusButton.setSelected(!isEnable);
    }

    protected void updateTimeAddEnable() {
        boolean isEnable = mCruiseItemData != null && mCruiseItemData.time < 300;
        mDurationAddButton.setEnabled(isEnable);
        mDurationAddButton.setSelected(!isEnable);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void setListeners() {
        // Runs for every dismissal (delete, cancel button, outside tap), reporting mIsDeleted,
        // which stays false unless delete was pressed.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnFinishListener != null) {
                    Log.d(getClass().getName(), "fortest (onDismiss) --- ");
                    mOnFinishListener.onFinishEdit(mCruiseItemData, mIsDeleted);
                }
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsDeleted = true;
                dismiss();
            }
        });
        mRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restore resets the values and refreshes the seek bars but does not close the
                // dialog.
                if (mCruiseItemData == null) {
                    Log.e(getClass().getName(), "(onClick) --- mCruiseItemData is null");
                } else {
                    mCruiseItemData.speed = 6;
                    mCruiseItemData.time = 1;
                    updateDurationAndSpeed();
                }
            }
        });

        // One detector serves all four buttons; each touch listener calls setOperationView before
        // passing the event in, so callbacks act on the button that was touched.
        mOnGestureListener = new MyOnGestureListener();
        mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);
        mSpeedAddButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The switch runs before the detector sees the event, so on ACTION_UP the repeat
                // is stopped before any tap callback fires.
                mOnGestureListener.setOperationView(view);
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mSpeedAddButton.setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        stopAddingSpeedRunnable();
                        mSpeedAddButton.setPressed(false);
                        break;
                    default:
                        break;
                }
                // onDown returns true, so ACTION_DOWN is consumed and this button keeps receiving
                // the rest of the gesture.
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mSpeedMinusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mOnGestureListener.setOperationView(view);
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mSpeedMinusButton.setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        stopReducingSpeedRunnable();
                        mSpeedMinusButton.setPressed(false);
                        break;
                    default:
                        break;
                }
                return mGestureDetector.onTouchEvent(event);
            }
        });

        mDurationAddButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mOnGestureListener.setOperationView(view);
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mDurationAddButton.setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        stopAddingTimeRunnable();
                        mDurationAddButton.setPressed(false);
                        break;
                    default:
                        break;
                }
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mDurationMinusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mOnGestureListener.setOperationView(view);
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mDurationMinusButton.setPressed(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        stopReducingTimeRunnable();
                        mDurationMinusButton.setPressed(false);
                        break;
                    default:
                        break;
                }
                return mGestureDetector.onTouchEvent(event);
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Both hooks refresh both bars, since updateDurationAndSpeed sets time and speed together.
     */
    @Override
    void updateSpeed() {
        updateDurationAndSpeed();
    }

    @Override
    void updateTime() {
        updateDurationAndSpeed();
    }

    /**
     * Turns detector callbacks into actions on whichever button is stored in operatingView; a view
     * that is not one of the four buttons is ignored.
     */
    protected class MyOnGestureListener implements GestureDetector.OnGestureListener {

        private View operatingView;

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            Log.d(getClass().getName(), "fortest (onDown) --- ");
            // Returning true is required, or the detector would not track the gesture far enough
            // to report a tap or long press.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) { }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            Log.d(getClass().getName(), "fortest (onSingleTapUp) --- ");
            // A short tap changes the value by one step through the inherited click method for
            // that button.
            if (operatingView == mSpeedAddButton) {
                onSpeedAddClick();
            } else if (operatingView == mSpeedMinusButton) {
                onSpeedReduceClick();
            }else if (operatingView == mDurationMinusButton){
                onTimeReduceClick();
            }else if (operatingView == mDurationAddButton){
                onTimeAddClick();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2,
                                float v, float v2) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            Log.d(getClass().getName(), "fortest (onLongPress) --- ");
            // Fires while the finger is still down and starts that button's repeating runnable;
            // the touch listener stops it on release or cancel.
            if (operatingView == mSpeedAddButton) {
                startAddingSpeedRunnable();
            } else if (operatingView == mSpeedMinusButton) {
                startReducingSpeedRunnable();
            }else if (operatingView == mDurationAddButton){
                startAddingTimeRunnable();
            }else if (operatingView == mDurationMinusButton) {
                startReducingTimeRunnable();
            }
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2,
                               float v, float v2) {
            return false;
        }

        /**
         * Called on every event, so the target follows the most recently touched button.
         */
        public void setOperationView(View view) {
            operatingView = view;
        }
    }
}
