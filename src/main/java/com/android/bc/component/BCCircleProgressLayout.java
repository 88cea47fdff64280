/*
 * FrameLayout that draws an animated circular progress ring over its children and sizes itself to
 * a square on its smaller measured side. setProgress turns a percentage into degrees and restarts
 * a linear ValueAnimator from one past the current angle to that target. Each animation update
 * adds an arc to progressPath and redraws it with the normal paint. When the angle reaches 360 the
 * ring switches to the success paint and is cleared a second later, or switches to the failed
 * paint and stays. resetProgress cancels the animation and empties the path; onDraw draws nothing
 * until the first update has set mProgressPaint.
 */
package com.android.bc.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCCircleProgressLayout extends FrameLayout {
   /**
    * Always empty; pointing mPath at it blanks the ring without discarding progressPath.
    */
   Path cleanPath;
   private Paint normalPaint;
   private Paint successfulPaint;
   private Paint failedPaint;
   private boolean isAllSuccess = false;
   private ValueAnimator circleBarAnimation;
   /**
    * Stays 0, so every arc starts at the canvas's 0-degree position at the right of the circle.
    */
   private int mStartAngle = 0;
   private int mEndAngle = 0;
   private int currentAngle = 0;
   private Paint mProgressPaint;
   private RectF mPaintRect;
   /**
    * Stroke width in pixels, also used to inset the drawing rectangle.
    */
   private int paintWidth = 5;
   private int animationTime = 2000;

   public BCCircleProgressLayout(@NonNull Context context) {
      super(context);
      init();
   }

   public BCCircleProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   public BCCircleProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      init();
   }

   private void init() {
      normalPaint = new Paint();
      normalPaint.setStyle(Paint.Style.STROKE);
      normalPaint.setColor(Utility.getResColor(R.color.mode_normal_color));
      normalPaint.setAntiAlias(true);
      normalPaint.setStrokeWidth(paintWidth);

      successfulPaint = new Paint();
      successfulPaint.setStyle(Paint.Style.STROKE);
      successfulPaint.setColor(Utility.getResColor(R.color.mode_successful_color));
      successfulPaint.setAntiAlias(true);
      successfulPaint.setStrokeWidth(paintWidth);

      failedPaint = new Paint();
      failedPaint.setStyle(Paint.Style.STROKE);
      failedPaint.setColor(Utility.getResColor(R.color.common_red_text));
      failedPaint.setAntiAlias(true);
      failedPaint.setStrokeWidth(paintWidth);

      setWillNotDraw(false);

      // The 0 to 100 range is replaced in startAnimation. setAnimationTime and setPaintWidth
      // update the duration and the paints' stroke width.
      circleBarAnimation = ValueAnimator.ofInt(0, 100);
      circleBarAnimation.setDuration(animationTime);
      circleBarAnimation.setInterpolator(new LinearInterpolator());

      circleBarAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public void onAnimationUpdate(ValueAnimator animation) {//监听的进度调用
            // The animated value is the sweep in degrees.
            currentAngle = (int) animation.getAnimatedValue();
            mPath = progressPath;
            mProgressPaint = normalPaint;
            // Arcs accumulate on progressPath across frames until resetProgress clears it.
            progressPath.addArc(mPaintRect, mStartAngle, currentAngle);
            postInvalidate();
            // Reached only when setProgress was given 100 or more, since 100 * 360 / 100 = 360.
            if (currentAngle >= 360) {
               if (isAllSuccess) {
                  mProgressPaint = successfulPaint;
                  // The success ring stays visible for 1000 ms, then mPath switches to the empty
                  // path.
                  postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        mPath = cleanPath;
                        postInvalidate();
                     }
                  }, 1000L);
               } else {
                  mProgressPaint = failedPaint;
               }
               postInvalidate();
            }
         }
      });
      // Created before any animation can start, so the listener above never sees a null path.
      progressPath = new Path();
      mPath = progressPath;
      cleanPath = new Path();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
      int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
      // A 300 x 200 spec gives a 200 x 200 view.
      int px = measureWidth <= measureHeight ? measureWidth : measureHeight;  //只定义xml中 宽或高中最小的那个值做为控件宽高
      setMeasuredDimension(px, px);  //必须要写的一行，调用该方法设置该view的真实大小
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // Insets by half the stroke so it is not clipped, and uses w for both axes because the view
      // is square. For example w 200 and stroke 5 give 2..198 after integer division.
      mPaintRect = new RectF(paintWidth / 2, paintWidth / 2, w - paintWidth / 2, w - paintWidth / 2);
   }


   Path mPath;

   @Override
   protected void onDraw(Canvas canvas) {
      if (mProgressPaint != null && mPath != null) {
         canvas.drawPath(mPath, mProgressPaint);
      }
   }


   Path progressPath;

   private void startAnimation() {
      // The new range is set before restarting. For example, at 90 degrees, setProgress(50)
      // targets 180 and animates 91 to 180.
      circleBarAnimation.setIntValues(currentAngle + 1, mEndAngle);
      circleBarAnimation.cancel();
      circleBarAnimation.start();
   }

   public void setProgress(int progress) {
      // Integer maths: 25 gives 90 degrees and 33 gives 11880 / 100 = 118.
      mEndAngle = progress * 360 / 100;
      startAnimation();
   }

   public void resetProgress() {
      // Cancelled first so that no pending update adds an arc back after the path is reset.
      circleBarAnimation.cancel();
      mStartAngle = 0;
      mEndAngle = 0;
      currentAngle = 0;
      progressPath.reset();
      postInvalidate();
   }

   public void setIsAllSuccess(boolean isAllSuccess) {
      this.isAllSuccess = isAllSuccess;
   }

   public void setAnimationTime(int time) {
      animationTime = time;
      circleBarAnimation.setDuration(animationTime);
   }

   public void setPaintWidth(int paintWidth) {
      // mPaintRect keeps its old inset until the next size change.
      this.paintWidth = paintWidth;
      normalPaint.setStrokeWidth(paintWidth);
      successfulPaint.setStrokeWidth(paintWidth);
      failedPaint.setStrokeWidth(paintWidth);
   }
}
