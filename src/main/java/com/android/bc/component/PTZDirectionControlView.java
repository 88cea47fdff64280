/*
 * Draws a joystick: a round base with a square knob button centered on it, and turns touches into
 * eight-way direction commands for a delegate. A touch that lands on the knob is handled by the
 * inner listener, which drags the knob inside a circle around the center. A press on the base
 * outside the knob jumps the knob to the rim in that direction. Both paths turn the finger's
 * offset from the center into a compass angle in sendAction, which sends a PTZ_ACTION only when
 * the eight-way sector changes; the last one sent is kept in mPtzDirAction. Releasing or
 * cancelling recenters the knob, sends STOP and then calls touchUp.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.util.Utility;

public class PTZDirectionControlView extends BaseLayout{
    private static final String TAG = "PTZDirectionControlView";

    /**
     * Knob side length in pixels. mWidth and mHeight are read from the same dimension, so the knob
     * is square, which lets the touch math use half its width as its radius.
     */
    private int                mWidth;
    private int                mHeight;
    private ImageButton        mPTZDirCenterButton;
    private IPTZDirectionDelegate mIPTZDirectionDelegate;
    /**
     * Last direction sent to the delegate. It starts null, so the first sector reached always
     * sends, and it is set to STOP on release, so pressing the same direction again resends it.
     */
    private PTZ_ACTION mPtzDirAction;

    public PTZDirectionControlView(Context context) {
        super(context);
        initViews(context);
    }

    public PTZDirectionControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PTZDirectionControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Returns true whether or not the knob or onTouchEvent consumed the event, so this view keeps
     * receiving the rest of each gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        //事件处理,防止上层容器(ViewPager,ScollView等)劫持事件
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /**
     * Reached for touches on the base outside the knob, since the knob's listener consumes its own
     * touches. Only press and release are handled, so moving the finger after such a press neither
     * moves the knob nor changes direction. The delegate must be set before touches arrive,
     * because press and release call it without a check.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        float center_x = getWidth() / 2;
        float center_y = getHeight() / 2;
        // The outer radius reaches 10dp past the base edge; the knob's center may travel up to
        // bigRaw - smallRaw from the view center.
        float bigRaw = getWidth() /2 + Utility.dip2px(10);
        float smallRaw = mPTZDirCenterButton.getWidth() / 2;
        float toCenterDistant = this.getDistant(event.getX(), event.getY(), center_x, center_y);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIPTZDirectionDelegate.touchDown();

            int down_x = (int) event.getX();
            int down_y = (int) event.getY();
            // Arguments are (dy, dx), with screen y growing downward, which is the order
            // sendAction expects.
            sendAction(down_y - center_y, down_x - center_x);

            // Places the knob center on the ray from the center through the touch, at the full
            // travel radius. For example, with a travel of 80 and a touch 40 right of center, the
            // knob center lands 80 right of center.
            float new_x = center_x + (bigRaw - smallRaw) * (event.getX() - center_x) / toCenterDistant;
            float new_y = center_y + (bigRaw - smallRaw) * (event.getY() - center_y) / toCenterDistant;

            // setX and setY take the top-left corner, so the knob radius is subtracted from the
            // target center.
            mPTZDirCenterButton.setX(new_x - smallRaw);
            mPTZDirCenterButton.setY(new_y - smallRaw);

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mIPTZDirectionDelegate.ptzDirAction(PTZ_ACTION.STOP);
            mPtzDirAction = PTZ_ACTION.STOP;
            mIPTZDirectionDelegate.touchUp();

            // Clearing the translation returns the knob to its centered layout position, which
            // undoes the setX/setY above.
            mPTZDirCenterButton.setTranslationX(0);
            mPTZDirCenterButton.setTranslationY(0);
        }

        return true;
    }

    /**
     * Drags the knob with the finger while it is held, keeping it inside the travel circle, and
     * sends a direction once the finger is far enough from the center.
     */
    private class PTZCenterButtonOnTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            int width = getWidth();
            int height = getHeight();
            int center_x = width / 2;
            int center_y = height / 2;

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mIPTZDirectionDelegate.touchDown();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Event coordinates are relative to the knob, so adding the knob's current X
                    // and Y gives the finger position in this view's coordinates.
                    int move_x = (int) motionEvent.getX();
                    int move_y = (int) motionEvent.getY();

                    float bigRaw = getWidth() /2 + Utility.dip2px(10);
                    float smallRaw = view.getWidth() / 2;
                    int dst_x = (int) (view.getX() + move_x);
                    int dst_y = (int) (view.getY() + move_y);

                    float toCenterDistant = PTZDirectionControlView.this.getDistant(view.getX() + move_x, view.getY() + move_y, center_x, center_y);
                    // Inside the travel circle the knob center follows the finger. Outside it, the
                    // knob is pinned to the rim along the same ray; for example, with a travel of
                    // 80, a finger 160 right of center puts the knob center 80 right of center.
                    if (toCenterDistant <= bigRaw - smallRaw) {
                        view.setX(dst_x - smallRaw);
                        view.setY(dst_y - smallRaw);
                    } else {
                        float new_x = center_x + (bigRaw - smallRaw) * (view.getX() + move_x - center_x) / toCenterDistant;
                        float new_y = center_y + (bigRaw - smallRaw) * (view.getY() + move_y - center_y) / toCenterDistant;
                        view.setX(new_x - smallRaw);
                        view.setY(new_y - smallRaw);
                    }

                    // The dead zone is 1.5 knob radii, measured on the unclamped finger point.
                    // Inside it, mPtzDirAction keeps the previous direction, so returning outward
                    // into the same sector sends nothing new.
                    if (toCenterDistant < 3 * smallRaw / 2) {
                        // too close to the center, no direction sent
                    } else {
                        sendAction(view.getY() + move_y - center_y, view.getX() + move_x - center_x);
                    }

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Recenters by absolute position, computed from the current widths and heights
                    // of this view and the knob.
                    view.setX(getWidth() / 2 - view.getWidth() / 2);
                    view.setY(getHeight() / 2 - view.getHeight() / 2);

                    // STOP goes out before touchUp, so the delegate sees the stop while the touch
                    // is still open.
                    mIPTZDirectionDelegate.ptzDirAction(PTZ_ACTION.STOP);
                    mPtzDirAction = PTZ_ACTION.STOP;
                    mIPTZDirectionDelegate.touchUp();
                    break;

                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Builds the knob only when the dimension is non-zero and no knob exists yet, so repeated
     * calls add at most one knob.
     */
    private void initCenterImageView(Context context) {
        mWidth = (int) context.getResources().getDimension(R.dimen.ptz_direction_control_view_radius);
        mHeight = (int) context.getResources().getDimension(R.dimen.ptz_direction_control_view_radius);

        if (mWidth != 0 && mHeight != 0 && mPTZDirCenterButton == null) {
            mPTZDirCenterButton = new ImageButton(mContext);
            mPTZDirCenterButton.setImageResource(R.drawable.rocker);
            mPTZDirCenterButton.setBackgroundColor(Color.TRANSPARENT);
            mPTZDirCenterButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mPTZDirCenterButton.setLayoutParams(layoutParams);
            addView(mPTZDirCenterButton);
            mPTZDirCenterButton.setOnTouchListener(new PTZCenterButtonOnTouchListener());
        }
    }

    private void initViews(Context context) {
        this.setBackgroundResource(R.drawable.rocker_bottom);
        initCenterImageView(context);
    }

    /**
     * Converts the offset (y, x) from the center into an angle in degrees measured clockwise from
     * straight up, where up is negative y: right is 90, down 180, left 270, and up is 360 or just
     * above 0. For example, x=30 and y=-10 give atan(1/3), about 18.4, so the angle is about 71.6
     * and DIR_RIGHT is chosen.
     */
    private void sendAction(float y, float x){
        double angle   = 0.0f;

        // Each quadrant branch turns atan(|y/x|) into the clockwise angle. A y of 0 goes to the
        // upper branches, which gives exactly 90 for right and 270 for left.
        if(x!=0){
            float k = Math.abs(y / x);
            Double d = Math.atan(k);
            if(y <= 0.0f && x > 0.0f){
                angle = (float)(90.0- Math.toDegrees(d));
            }else if(y > 0.0f && x > 0.0f){
                angle = (float)(90.0-Math.toDegrees(-d));
            }else if(y > 0.0f && x < 0.0f){
                angle = (float)(90.0-Math.toDegrees(d))+180.0f;
            }else if(y <= 0.0f && x < 0.0f){
                angle = (float)(90.0-Math.toDegrees(-d))+180.0f;
            }
        }else{
            // A zero offset leaves the angle at 0, which matches no sector below, so nothing is
            // sent.
            if(y > 0.0f){
                angle = 180.0;
            }else if(y < 0.0f){
                angle = 360.0;
            }
        }

        // Eight 45-degree sectors, centered on up, up-right, right and so on clockwise, each open
        // at its lower bound and closed at its upper. A sector sends only when it differs from the
        // last direction sent.
        if ((angle>0 && angle<=22.5)
                ||(angle>337.5 && angle<=360)
                ){
            if (mPtzDirAction != PTZ_ACTION.DIR_UP){
                // Without a delegate the call is logged and skipped, and mPtzDirAction is left
                // unchanged, so the same direction is tried again on the next event.
                if(mIPTZDirectionDelegate == null){
                    Log.e(TAG, "(onTouch) --- is null");
                    return;
                }
                mIPTZDirectionDelegate.ptzDirAction(PTZ_ACTION.DIR_UP);
                mPtzDirAction = PTZ_ACTION.DIR_UP;
            }

        }else if(angle>22.5 && angle<=67.5){
            if (mPtzDirAction != PTZ_ACTION.DIR_UP_RIGHT){
                if(mIPTZDirectionDelegate == null){
                    Log.e(TAG, "(onTouch) --- is null");
                    return ;
                }

              mIPTZDirectionDelegate.ptzDirAction(PTZ_ACTION.DIR_UP_RIGHT);
              mPtzDirAction = PTZ_ACTION.DIR_UP_RIGHT;
            }

        }else if(angle>67.5 && angle<=112.5){
             if (mPtzDirAction != PTZ_ACTION.DIR_RIGHT){
                 if(mIPTZDirectionDelegate == null){
                     Log.e(TAG, "(onTouch) --- is null");
                     return ;
                 }
                    mIPTZDirectionDelegate.ptzDirAction(PTZ_ACTION.DIR_RIGHT);
                    mPtzDirAction = PTZ_ACTION.DIR_RIGHT;
             }

        }else if(angle>112.5 && angle<=157.5){
               if (mPtzDirAction != PTZ_ACTION.DIR_DOWN_RIGHT){
                   if(mIPTZDirectionDelegate == null){
                       Log.e(TAG, "(onTouch) --- is null");
                       return ;
                   }
                   mIPTZDirectionDelegate.ptzDirAction(PTZ_ACTION.DIR_DOWN_RIGHT);
                   mPtzDirAction = PTZ_ACTION.DIR_DOWN_RIGHT;
             }

        }else if(angle>157.5 && angle<=202.5){
               if (mPtzDirAction != PTZ_ACTION.DIR_DOWN){
                   if(mIPTZDirectionDelegate == null){
                       Log.e(TAG, "(onTouch) --- is null");
                       return ;
                   }
                   mIPTZDirectionDelegate.ptzDirAction(PTZ_ACTION.DIR_DOWN);
                   mPtzDirAction = PTZ_ACTION.DIR_DOWN;
             }

        }else if(angle>202.5 && angle<=247.5){
               if (mPtzDirAction != PTZ_ACTION.DIR_DOWN_LEFT){
                   if(mIPTZDirectionDelegate == null){
                       Log.e(TAG, "(onTouch) --- is null");
                       return ;
                   }
                   mIPTZDirectionDelegate.ptzDirAction(PTZ_ACTION.DIR_DOWN_LEFT);
                   mPtzDirAction = PTZ_ACTION.DIR_DOWN_LEFT;
             }

        }else if(angle>247.5 && angle<=292.5){
               if (mPtzDirAction != PTZ_ACTION.DIR_LEFT){
                   if(mIPTZDirectionDelegate == null){
                       Log.e(TAG, "(onTouch) --- is null");
                       return ;
                   }
                   mIPTZDirectionDelegate.ptzDirAction(PTZ_ACTION.DIR_LEFT);
                   mPtzDirAction = PTZ_ACTION.DIR_LEFT;
             }

        }else if(angle>292.5 && angle<=337.5){
               if (mPtzDirAction != PTZ_ACTION.DIR_UP_LEFT){
                   if(mIPTZDirectionDelegate == null){
                       Log.e(TAG, "(onTouch) --- is null");
                       return ;
                   }
                   mIPTZDirectionDelegate.ptzDirAction(PTZ_ACTION.DIR_UP_LEFT);
                   mPtzDirAction = PTZ_ACTION.DIR_UP_LEFT;
             }
        }
    }

    /**
     * Euclidean distance between two points in the same coordinate space.
     */
    public float getDistant(float x1, float y1, float x2, float y2) {
        return (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Implemented by the owner of the view. Each touch brings touchDown first, then zero or more
     * direction actions, then STOP followed by touchUp.
     */
    public interface IPTZDirectionDelegate {
        void ptzDirAction(PTZ_ACTION action);/* 云台转动 */

        void touchDown();

        void touchUp();
    }

    public IPTZDirectionDelegate getIPTZDirectionDelegate() {
        return mIPTZDirectionDelegate;
    }

    public void setIPTZDirectionDelegate(IPTZDirectionDelegate IPTZDirectionDelegate) {
        mIPTZDirectionDelegate = IPTZDirectionDelegate;
    }
}
