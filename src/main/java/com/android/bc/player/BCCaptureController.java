/*
 * Shows a floating popup after a snapshot or a recording, and routes taps on it to a
 * CaptureClickCallback. Each show call throws away the previous popup and its animators, inflates
 * a fresh landscape or portrait layout at the given translation, and after 30 ms animates a
 * thumbnail from the player's selected cell into the popup's image. The popup fades out after 3 s
 * in landscape or 5 s in portrait, and a left fling slides it off instead. All fields are shared
 * between show calls, and all posting uses a main-looper Handler. Record popups have a two-stage
 * share button that first reveals a second share option.
 */
package com.android.bc.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;

public class BCCaptureController implements View.OnClickListener {

    private final static String TAG = "BCCaptureController";

    /**
     * Recreated by every setupPopupLayout call; the popup's touch listener reads this field at
     * touch time, so it always uses the latest detector.
     */
    private GestureDetector mGestureDetector;
    private Activity mActivity;
    private BCPlayerController mPlayerController;
    private Handler mUIHandler;
    private CaptureClickCallback callback;
    private ObjectAnimator mFadeAnimator;
    private ValueAnimator mFlyAwayAnimator;
    private boolean mIsLandScape;
    /**
     * Stored by each show call and passed to every callback from onClick.
     */
    private String mFileName;
    private ViewGroup mRecordParent;
    private View mPopupLayout;
    private boolean mIsRecord = false;

    /**
     * Created once and reused, so removeCallbacks can cancel the pending fade before a new delay
     * is posted.
     */
    private Runnable mPopupRunnable;

    /**
     * Measured in MotionEvent x pixels; with a minimum velocity of 0, any non-zero horizontal
     * velocity qualifies.
     */
    private static final int FLING_MIN_DISTANCE = 50;
    private static final int FLING_MIN_VELOCITY = 0;
    private TextView tvShareDes;
    private View mShareToOthers;
    /**
     * True while the record popup shows its second share button; the first btn_share_1 tap sets it
     * and the next one calls onShareToWebClick.
     */
    private boolean mIsExpand;

    BCCaptureController(Activity activity, BCPlayerController playerController) {
        this.mActivity = activity;
        mUIHandler = new Handler(Looper.getMainLooper());
        this.mPlayerController = playerController;
    }

    private Context getContext() {
        return mActivity;
    }

    /**
     * Adds a temporary overlay to the decor view, sized and placed over the player's selected cell
     * and showing the drawable under a white cover. Over 500 ms it moves and resizes the overlay
     * onto targetView, then sets the drawable on the target and removes the overlay. It returns
     * without doing anything if any input or field is null.
     */
    private void showCaptureAnimation(final Drawable drawable, final ImageView targetView) {
        if (mActivity == null || mPlayerController == null) {
            return;
        }

        if (drawable == null || targetView == null) {
            return;
        }

        int[] targetPos = new int[2];
        targetView.getLocationInWindow(targetPos);

        final ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();

        int[] rect = new int[4];
        // rect[0] and rect[1] are the cell's window x and y, and rect[2] and rect[3] are its width
        // and height, as read below.
        mPlayerController.getPlayerSelectedCellRectInWindow(rect);

        final FrameLayout frameLayout = new FrameLayout(mActivity);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(rect[2], rect[3]));
        decorView.addView(frameLayout);
        // Subtracting the frame's own left/top and the decor view's top turns window coordinates
        // into a translation within the decor view; endY below uses the same offset so both ends
        // share one coordinate space.
        frameLayout.setTranslationX(rect[0] - frameLayout.getLeft());
        frameLayout.setTranslationY(rect[1] - frameLayout.getTop() - decorView.getTop());

        ImageView imageView = new ImageView(mActivity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        frameLayout.addView(imageView);
        imageView.setBackgroundDrawable(drawable);

        final FrameLayout coverLayout = new FrameLayout(mActivity);
        coverLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        frameLayout.addView(coverLayout);

        final ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        final float startX = frameLayout.getTranslationX();
        final float startY = frameLayout.getTranslationY();
        final float startW = layoutParams.width;
        final float startH = layoutParams.height;

        final float endX = targetPos[0];
        final float endY = targetPos[1] - decorView.getTop();
        // These are measured sizes, so if the target has not been measured yet, the overlay
        // shrinks toward 0×0.
        final float endW = targetView.getMeasuredWidth();
        final float endH = targetView.getMeasuredHeight();

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            AnticipateInterpolator anticipateInterpolator = new AnticipateInterpolator(0.5f);

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (float) animation.getAnimatedValue();

                // Gives a white flash that fades out three times faster than the elapsed fraction:
                // 255 at 0, (1−0.6)·255 = 102 at 0.4, and clamped to 0 from about 0.667 onward. It
                // uses the linear value because the anticipate curve is applied only after this
                // step.
                int alpha = (int) ((1 - curValue * 1.5) * 255);
                if (alpha < 0) alpha = 0;
                coverLayout.setBackgroundColor(Color.argb(alpha, 255, 255, 255));

                // With tension 0.5, the curve first dips slightly below 0 before rising to 1, so
                // the overlay briefly moves back from the target before flying to it.
                curValue = anticipateInterpolator.getInterpolation(curValue);

                float x = startX + (endX - startX) * curValue;
                float y = startY + (endY - startY) * curValue;

                float w = startW + (endW - startW) * curValue;
                float h = startH + (endH - startH) * curValue;

                frameLayout.setTranslationX(x);
                frameLayout.setTranslationY(y);
                // Size goes through layout params on every frame, which requests a new layout each
                // time.
                layoutParams.width = (int) w;
                layoutParams.height = (int) h;
                frameLayout.setLayoutParams(layoutParams);
            }
        });
        // Linear, so the animated value is the plain elapsed fraction and each listener can shape
        // it on its own.
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //显示截图
                targetView.setImageDrawable(drawable);
                // Removes the overlay once the target holds the image.
                decorView.removeView(frameLayout);
            }
        });
        animator.start();
    }



    /**
     * Shared by both show methods: it detaches the old popup, inflates a new one, cancels old
     * animations, places and attaches the popup, schedules the thumbnail flight and restarts the
     * fade timer. The caller must set mIsLandScape first because setupPopupLayout picks the layout
     * from it.
     */
    private void showPopup(final Drawable drawable, ViewGroup popupParent, float left, float top, String recodeFolderPath) {
        if (drawable == null || popupParent == null) {
            return;
        }
        // The old view is removed, never reused; setupPopupLayout below replaces mPopupLayout with
        // a freshly inflated one.
        if (mPopupLayout != null && mPopupLayout.getParent() != null) {
            ViewGroup parent = (ViewGroup) mPopupLayout.getParent();
            parent.removeView(mPopupLayout);
        }
        setupPopupLayout();

        // Listeners are removed before cancel because cancel fires onAnimationEnd, and those
        // listeners would otherwise clear and detach the new mPopupLayout.
        if (mFadeAnimator != null) {
            mFadeAnimator.removeAllListeners();
            mFadeAnimator.cancel();
            mFadeAnimator = null;
        }
        if (mFlyAwayAnimator != null) {
            mFlyAwayAnimator.removeAllListeners();
            mFlyAwayAnimator.cancel();
            mFlyAwayAnimator = null;
        }

        final ImageView imageView = mPopupLayout.findViewById(R.id.capture_image);
        imageView.setOnClickListener(this);
        mPopupLayout.setTranslationX(left);
        mPopupLayout.setTranslationY(top);

        // A freshly inflated view with a null root has no parent, so it is attached here.
        if (mPopupLayout.getParent() == null) {
            popupParent.addView(mPopupLayout);
        }
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCaptureAnimation(drawable, imageView);
            }
        }, 30);

        //显示截图时间，设置隐藏
        mPopupLayout.setAlpha(1);
        if (mPopupRunnable == null) {
            mPopupRunnable = new Runnable() {
                @Override
                public void run() {
                    startFadeAwayAnimation();
                }
            };
        }
        // Removing first keeps at most one fade pending; each new popup restarts the full
        // 3000/5000 ms dwell.
        mUIHandler.removeCallbacks(mPopupRunnable);
        mUIHandler.postDelayed(mPopupRunnable, mIsLandScape ? 3000 : 5000);
    }

    /**
     * 显示多窗口截图框
     * @param drawable
     * @param popupParent
     * @param left
     * @param top
     */
    public void showCapturePopup(final Drawable drawable, ViewGroup popupParent, float left, float top, String fileName) {
        // Orientation comes from the current configuration, and in landscape the popup is raised
        // by 20 dp.
        mIsRecord = false;
        mFileName = fileName;
        mIsLandScape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        String snapFolderPath = GlobalApplication.getInstance().getAppUserCaptureFolder();
        showPopup(drawable, popupParent, left, mIsLandScape ? top - Utility.dip2px(20) : top, snapFolderPath);
        // Capture popups leave tvShareDes and mShareToOthers untouched; mIsRecord is false, so the
        // onClick branches that use them are skipped.
        final View popupView = mPopupLayout;
        popupView.findViewById(R.id.fr_bg).setOnClickListener(this);
        popupView.findViewById(R.id.im_to_photos).setOnClickListener(this);
        popupView.findViewById(R.id.btn_share_1).setOnClickListener(this);
        popupView.findViewById(R.id.im_more).setVisibility(View.GONE);
    }

    /**
     * 显示录像分享框
     * @param drawable
     * @param popupParent
     * @param left
     * @param top
     * @param isWorkingForPlayback 是否为回放录像
     * @param isLandscape
     */
    public void showRecordPopup(final Drawable drawable, ViewGroup popupParent, float left, float top, String fileName, final boolean isWorkingForPlayback, final boolean isLandscape) {
        // Reports an analytics event through BaseActivity, so the activity must be one. With no
        // activity nothing is shown.
        if (mActivity != null) {
            ((BaseActivity) mActivity).reportEvent(isWorkingForPlayback ? "Playback" : "Live", isWorkingForPlayback ? "playbackRecordShowShare" : "liveRecordShowShare");
        } else {
            return;
        }

        mIsRecord = true;
        // Unlike capture popups, orientation here comes from the caller, not the configuration.
        mIsLandScape = isLandscape;
        mIsExpand = false;
        mFileName = fileName;
        String path = GlobalApplication.getInstance().getAppRecordFolder();
        showPopup(drawable, popupParent, left, isLandscape ? top - Utility.dip2px(20) : top, path);
        final View popupView = mPopupLayout;
        popupView.findViewById(R.id.fr_bg).setOnClickListener(this);
        popupView.findViewById(R.id.im_to_photos).setOnClickListener(this);
        popupView.findViewById(R.id.btn_share_1).setOnClickListener(this);
        // Kept so onClick can switch the record popup between its collapsed and expanded share
        // states.
        tvShareDes = (TextView) popupView.findViewById(R.id.tv_share_des);
        mShareToOthers = popupView.findViewById(R.id.btn_share_2);
        mShareToOthers.setOnClickListener(this);
    }

    /**
     * Inflates the orientation-specific popup with no parent and routes its touches through a new
     * gesture detector.
     */
    private void setupPopupLayout() {
        mPopupLayout = View.inflate(getContext(), mIsLandScape ? R.layout.dialog_record_land : R.layout.dialog_record1, null );
        mPopupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returns true only when the popup is visible and fully opaque. Returning false
                // here makes the detector ignore the rest of the gesture, so a popup that is
                // fading cannot be flung, and onTouch lets the touch pass on.
                return mPopupLayout.isShown() && !(mPopupLayout.getAlpha() < 1) ? true : false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A left swipe starts the fly-away, for example a down at x=300 and an up at x=220
                // gives 80 > 50. A right swipe only consumes the event.
                if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    startFlyAwayAnimation();
                } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {

                }

                return true;
            }
        });
    }

    //截图淡出
    private void startFadeAwayAnimation() {
        // Fly-away takes precedence: a running fly-away or a popup that is already detached means
        // no fade.
        if (mFlyAwayAnimator != null && mFlyAwayAnimator.isRunning()) {
            return;
        }
        if (mPopupLayout == null || mPopupLayout.getParent() == null) {
            return;
        }
        // Fades alpha from 1 to 0 over 300 ms, then clears the thumbnail and detaches the popup.
        mFadeAnimator = ObjectAnimator.ofFloat(mPopupLayout, "alpha", 1, 0f);
        mFadeAnimator.setDuration(300);
        mFadeAnimator.start();
        mFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ((ImageView) mPopupLayout.findViewById(R.id.capture_image)).setImageDrawable(null);
                if (mPopupLayout.getParent() != null) {
                    ((ViewGroup) mPopupLayout.getParent()).removeView(mPopupLayout);
                }
            }
        });
    }

    //停止停留
    public void removeView() {
        // Ends the dwell early by running the fade now rather than waiting for the delayed post.
        if (mPopupLayout != null) {
            mUIHandler.post(mPopupRunnable);
        }
    }

    //飞走动画
    private void startFlyAwayAnimation() {
        // A fade already in progress wins; otherwise the finished fade is dropped and the pending
        // fade timer is cancelled so it cannot start during the slide.
        if (mFadeAnimator != null && mFadeAnimator.isRunning()) {
            return;
        }
        if (mFadeAnimator != null) {
            mFadeAnimator.removeAllListeners();
            mFadeAnimator = null;
        }
        if (mPopupRunnable != null) {
            mUIHandler.removeCallbacks(mPopupRunnable);
        }

        final float startX = mPopupLayout.getTranslationX();
        // The popup slides from its current translation to a fixed −200 dp, regardless of its
        // width, over 300 ms with the animator's default interpolation.
        final float endX = -Utility.dip2px(200);
        mFlyAwayAnimator = ValueAnimator.ofFloat(0, 1f);
        mFlyAwayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (float) animation.getAnimatedValue();
                float x = startX + (endX - startX) * curValue;
                mPopupLayout.setTranslationX(x);
            }
        });
        mFlyAwayAnimator.setDuration(300);
        mFlyAwayAnimator.start();
        mFlyAwayAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Same cleanup as the fade: clear the thumbnail so the drawable is released, then
                // detach.
                super.onAnimationEnd(animation);
                ((ImageView) mPopupLayout.findViewById(R.id.capture_image)).setImageDrawable(null);
                if (mPopupLayout.getParent() != null) {
                    ((ViewGroup) mPopupLayout.getParent()).removeView(mPopupLayout);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The thumbnail and the album button both open the album for the stored file name.
            case R.id.capture_image:
            case R.id.im_to_photos:
                if (callback != null) {
                    callback.goToAlbumFragment(mFileName);
                }
                break;
            case R.id.btn_share_1:
                // The two-stage share applies only to record popups when the AppClient client
                // check is true; everything else shares directly through onShareToOthers.
                if (mIsRecord && AppClient.getIsReolinkClient()) {
                    if (mIsExpand) {
                        if (callback != null) {
                            callback.onShareToWebClick(mFileName);
                        }
                    } else {
                        v.findViewById(R.id.im_more).setVisibility(View.GONE);
                        // While expanded, the popup has no fade timer and stays until the
                        // background is tapped or it is removed.
                        mUIHandler.removeCallbacks(mPopupRunnable);
                        mShareToOthers.setVisibility(View.VISIBLE);
                        // The description text depends on isCaptureSalesOn and is formatted with
                        // the app name.
                        int shareDescRes = GlobalApplication.getInstance().isCaptureSalesOn() ? R.string.capture_video_share_description : R.string.capture_video_share_description_no_gift;
                        tvShareDes.setText(String.format(Utility.getResString(shareDescRes), AppClient.getAppName()));
                        mIsExpand = true;
                    }
                } else {
                    if (callback != null) {
                        callback.onShareToOthers(mFileName, mIsRecord);
                    }
                }
                break;
            case R.id.btn_share_2:
                if (callback != null) {
                    callback.onShareToOthers(mFileName, mIsRecord);
                }
                break;
            case R.id.im_close:
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) mRecordParent.findViewById(R.id.capture_image)).setImageDrawable(null);
                        mRecordParent.removeView(mRecordParent.getChildAt(mRecordParent.getChildCount() - 1));
                    }
                });
                break;
            // Tapping the background collapses an expanded record popup: it restores im_more,
            // restarts the dwell timer, hides the second share button while keeping its space, and
            // resets the label. Capture popups ignore it.
            case R.id.fr_bg:
                if (mIsRecord) {
                    ((ViewGroup) v.getParent()).findViewById(R.id.im_more).setVisibility(View.VISIBLE);
                    mUIHandler.removeCallbacks(mPopupRunnable);
                    mUIHandler.postDelayed(mPopupRunnable, mIsLandScape ? 3000 : 5000);
                    mShareToOthers.setVisibility(View.INVISIBLE);
                    tvShareDes.setText(R.string.common_share_button);
                    mIsExpand = false;
                }
                break;

        }
    }

    /**
     * Every call site checks for null, so leaving the callback unset only disables the popup's
     * actions.
     */
    public interface CaptureClickCallback {
        void goToAlbumFragment(String fileName);
        void onShareToWebClick(String fileName);
        void onShareToOthers(String fileName, boolean isRecord);
    }

    public void setCallback(CaptureClickCallback callback) {
        this.callback = callback;
    }
}
