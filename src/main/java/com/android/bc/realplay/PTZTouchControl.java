/*
 * Turns gestures on one view into PTZ commands for a delegate. The touch listener does nothing,
 * and returns false, unless a delegate is set and accepts touches. A one-finger drag of at least
 * 20 pixels becomes one of eight directions, computed from the angle between the down point and
 * the current point, and is delivered through PTZRunnable on a Handler. A two-finger pinch sends
 * zoom in or out, lifting the second finger sends STOP, and a short tap reports a click.
 * touchControlTouchDown and touchControlTouchUp bracket each gesture.
 */
package com.android.bc.realplay;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;

public class PTZTouchControl {

    private static final String TAG = "PTZTouchControl";
    /**
     * Minimum drag distance, in pixels, before a direction is computed; the straight up or down
     * case also requires it along the vertical axis.
     */
    public static final int CAN_CONTROL_DEFAULT_SPACE = 20;
    /**
     * handler
     */
    private Handler mHandler;

    /**
     * Touch View
     */
    private View mOnTouchView;


    /**
     * Run ptz cmd
     */
    private PTZRunnable mRunnable;

    /**
     * ptz control delegate
     */

    private IPTZPopTouchDelegate mDelegate;

    /**
     * Touch modes decide what ACTION_MOVE does; zoom modes stop the same zoom command from being
     * repeated.
     */
    private static final int TOUCH_MODE_DRAG = 0;
    private static final int TOUCH_MODE_SCALE = 1;
    private static final int TOUCH_MODE_NONE = 2;
    private static final int ZOOM_MODE_IN = 0;
    private static final int ZOOM_MODE_OUT = 1;
    private static final int ZOOM_MODE_NONE = 2;

    public PTZTouchControl(Context context, View touchView) {
        findViews(context, touchView);
        setListener();
    }

    private void findViews(Context context, View touchView) {
        // The no-argument Handler binds to the looper of the thread that builds this object, and
        // every PTZRunnable runs there.
        mHandler = new Handler();
        mOnTouchView = touchView;
    }

    private void setListener() {
        mOnTouchView.setOnTouchListener(new PTZDirFrameOnTouchListener());
    }

    /**
     * The delegate is read at event time and at run time, so it can be set or replaced after
     * construction.
     */
    public void setPTZPopTouchDelgate(IPTZPopTouchDelegate ptzPopTouchDelgate) {
        mDelegate = ptzPopTouchDelgate;
    }


    private class PTZDirFrameOnTouchListener implements View.OnTouchListener {

        /**
         * Gesture state is held on the single listener instance and carries across events until
         * the next ACTION_DOWN resets part of it.
         */
        float downX = 0, downY = 0;
        float moveX = 0, moveY = 0;
        float upX = 0, upY = 0;
        float oldDistance = 0.0F;
        float newDistance = 0.0F;
        int touchMode = TOUCH_MODE_NONE;
        int zoomMode = ZOOM_MODE_NONE;
        int PTZSpeed = 0;
        int getPTZSpeed = 0;
        PTZ_ACTION ptzDirection = PTZ_ACTION.NONE,lastPtzDirection = PTZ_ACTION.NONE;


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isTouch = false;
            // Touches are ignored unless the delegate accepts them, so no state changes and no
            // command is sent while it refuses.
            if(mDelegate != null && mDelegate.touchControlAcceptTouchListener()) {
                isTouch = true;
                // Masking removes the pointer index, so second-finger down and up events match the
                // POINTER cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (mDelegate != null) {
                            mDelegate.touchControlTouchDown();
                        }
                        downX = event.getX();
                        downY = event.getY();
                        touchMode = TOUCH_MODE_DRAG;
                        PTZSpeed = 0;
                        // Resetting the last direction makes the first sector reached in a new
                        // drag always produce a command in the non-speed path.
                        lastPtzDirection = PTZ_ACTION.NONE;
                        break;
                    // Lifting one of two fingers stops zooming; mode NONE also makes the remaining
                    // finger's moves do nothing until a new ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        if (mDelegate != null) {
                            mDelegate.touchControlScaleAction(PTZ_ACTION.STOP);
                        } else {
                            Log.e(TAG, "(onTouch) --- mDelegate is null");
                        }
                        ptzDirection = PTZ_ACTION.STOP;
                        touchMode = TOUCH_MODE_NONE;
                        zoomMode = ZOOM_MODE_NONE;
                        break;
                    // The baseline distance between two fingers; from here on, moves zoom instead
                    // of steering.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDistance = Utility.spacing(event);
                        touchMode = TOUCH_MODE_SCALE;
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();

                        // A tap is movement under 10 pixels on both axes; for example, down at
                        // (100,100) and up at (105,108) counts as a click.
                        if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                            if(mDelegate != null) {
                                mDelegate.touchControlClickAction();
                            }
                        }

                        // This cancels only a delayed speed-path runnable; ptzDirection becomes
                        // STOP but is not sent, so the end of movement is left to
                        // touchControlTouchUp.
                        if (mRunnable != null) {
                            mHandler.removeCallbacks(mRunnable);
                        }
                        ptzDirection = PTZ_ACTION.STOP;

                        touchMode = TOUCH_MODE_NONE;
                        zoomMode = ZOOM_MODE_NONE;

                        if (mDelegate != null) {
                            mDelegate.touchControlTouchUp();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == TOUCH_MODE_DRAG) {
                            moveX = event.getX();
                            moveY = event.getY();

                            // angle is measured clockwise from straight up
                            float angle = 0;

                            if ((moveX - downX) != 0) {
                                // Drags shorter than the threshold send nothing; for example,
                                // dx=12 and dy=-15 give about 19.2 pixels, so the move is ignored.
                                if((float) Math.sqrt((moveY - downY) * (moveY - downY) + (moveX - downX) * (moveX - downX)) < CAN_CONTROL_DEFAULT_SPACE) {
                                    break;
                                }
                                final int w = v.getWidth() / 2;

                                final int h = v.getHeight() / 2;
                                final float radius = Math.min(w, h);
                                // Slope magnitude; the four quadrant branches below turn it into a
                                // clockwise angle, taking negative dy as up because screen y grows
                                // downward.
                                final float k = Math.abs((moveY - downY) / (moveX - downX));

                                Double atan_val = Math.atan(k);
                                // For example, dx=30 and dy=-30 give atan 45°, so the angle is 45;
                                // the same magnitudes give 135 right-down, 225 left-down and 315
                                // left-up.
                                if ((moveY - downY) <= 0 && (moveX - downX) > 0) {// right  up
                                    angle = (float) (90 - Math.toDegrees(atan_val));
                                } else if ((moveY - downY) > 0 && (moveX - downX) > 0) {// right down
                                    angle = (float) (90 - Math.toDegrees(-atan_val));
                                } else if ((moveY - downY) > 0 && (moveX - downX) < 0) {// left down
                                    angle = (float) (90 - Math.toDegrees(atan_val)) + 180;
                                } else if ((moveY - downY) <= 0 && (moveX - downX) < 0) {// left up
                                    angle = (float) (90 - Math.toDegrees(-atan_val)) + 180;
                                }
                            } else if ((moveX - downX) == 0 && (moveY - downY) <= -CAN_CONTROL_DEFAULT_SPACE) {
                                angle = 360.0F;
                            } else if ((moveX - downX) == 0 && (moveY - downY) >= CAN_CONTROL_DEFAULT_SPACE) {
                                angle = 180.0F;
                            }
                            // Eight 45° sectors centred on the compass directions; for example, 20
                            // and 350 both mean up, and 90 means right.
                            if ((angle > 0 && angle <= 22.5) || (angle > 337.5 && angle <= 360)) {
                                ptzDirection = PTZ_ACTION.DIR_UP;

                            } else if (angle > 22.5 && angle <= 67.5) {
                                ptzDirection = PTZ_ACTION.DIR_UP_RIGHT;
                            } else if (angle > 67.5 && angle <= 112.5) {
                                ptzDirection = PTZ_ACTION.DIR_RIGHT;
                            } else if (angle > 112.5 && angle <= 157.5) {
                                ptzDirection = PTZ_ACTION.DIR_DOWN_RIGHT;
                            } else if (angle > 157.5 && angle <= 202.5) {
                                ptzDirection = PTZ_ACTION.DIR_DOWN;
                            } else if (angle > 202.5 && angle <= 247.5) {
                                ptzDirection = PTZ_ACTION.DIR_DOWN_LEFT;
                            } else if (angle > 247.5 && angle <= 292.5) {
                                ptzDirection = PTZ_ACTION.DIR_LEFT;
                            } else if (angle > 292.5 && angle <= 337.5) {
                                ptzDirection = PTZ_ACTION.DIR_UP_LEFT;
                            }

                            // In speed mode a command is rescheduled only when the tracked speed
                            // changes; the pending runnable is cancelled and a new one is posted
                            // 250 ms later, so quick changes collapse into one.
                            if (AppClient.getIsPTZControlSpeed()) {// speed control on cmd
                                if (PTZSpeed != getPTZSpeed) {
                                    PTZSpeed = getPTZSpeed;
                                    if (mRunnable != null) {
                                        mHandler.removeCallbacks(mRunnable);
                                    }

                                    mRunnable = new PTZRunnable(ptzDirection, PTZSpeed);
                                    mHandler.postDelayed(mRunnable, 250L);
                                    lastPtzDirection = ptzDirection;
                                }
                            } else {// no speed control on cmd
                                // Without speed control a command goes out, at once and at fixed
                                // speed 32, only when the drag crosses into a new sector; moving
                                // within one sector sends nothing more.
                                if (lastPtzDirection != ptzDirection) {
                                    mHandler.post(new PTZRunnable(ptzDirection, 32));
                                    lastPtzDirection = ptzDirection;
                                }
                            }
                        } else if (touchMode == TOUCH_MODE_SCALE) {
                            // Distances are compared against the previous move event, not the
                            // pinch start, because oldDistance is updated on every move.
                            newDistance = Utility.spacing(event);

                            float space = newDistance - oldDistance;
                            final float compareVal = 20f;
                            // A change of more than 20 pixels between two move events is needed;
                            // for example, 200 to 225 sends ZOOM_IN once, and later growth is not
                            // resent while the mode stays IN.
                            if ((newDistance > oldDistance) && (Math.abs(space) > compareVal) && (zoomMode != ZOOM_MODE_IN)) {
                                zoomMode = ZOOM_MODE_IN;
                                if (mDelegate != null) {
                                    mDelegate.touchControlScaleAction(PTZ_ACTION.ZOOM_IN);
                                }
                            } else if ((newDistance < oldDistance) && (Math.abs(space) > compareVal) && (zoomMode != ZOOM_MODE_OUT)) {
                                zoomMode =ZOOM_MODE_OUT;
                                if (mDelegate != null) {
                                    mDelegate.touchControlScaleAction(PTZ_ACTION.ZOOM_OUT);
                                }
                            } else if (newDistance == oldDistance &&zoomMode != ZOOM_MODE_NONE) {
                                zoomMode = ZOOM_MODE_NONE;
                            }
                            oldDistance = newDistance;
                        }
                        break;
                }
            }
            // Returning false lets the view handle the event itself; after a refused ACTION_DOWN,
            // the rest of that gesture is not delivered here.
            return isTouch;
        }
    }

    /**
     * Carries one direction command and speed, and looks up the delegate when it runs rather than
     * when it is posted.
     */
    private class PTZRunnable implements Runnable {

        public PTZ_ACTION mPtzCommand;
        public int mPtzSpeed;

        public PTZRunnable(PTZ_ACTION command, int speed) {
            this.mPtzCommand = command;
            this.mPtzSpeed = speed;
        }

        @Override
        public void run() {
            if (mDelegate != null) {
                mDelegate.touchControlDirectionAction(mPtzCommand, mPtzSpeed);
            } else {
                Log.e(TAG, "(onTouch) --- mDelegate is null");
            }
        }
    }

    /**
     * Receiver of touch results; touchControlAcceptTouchListener gates every other callback, and
     * touchControlScaleAction receives both the zoom commands and the STOP sent on a second-finger
     * lift.
     */
    public interface IPTZPopTouchDelegate {

        void touchControlDirectionAction(PTZ_ACTION action, int speed);

        void touchControlClickAction();

        void touchControlTouchUp();

        void touchControlTouchDown();

        void touchControlScaleAction(PTZ_ACTION action);



        boolean touchControlAcceptTouchListener();

    }
}
