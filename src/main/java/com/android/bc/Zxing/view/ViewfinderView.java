/*
 * Each onDraw works out the framing square, from the camera manager or a centred fallback, and
 * dims the area around it. It then either draws the message view into the square and stops, or
 * draws the corner marks, advances the scan line one step and places the torch button. A normal
 * draw ends with a delayed redraw of the square alone, which animates the line. The setters change
 * flags and invalidate the whole view, and the torch rectangle found while drawing is what
 * onTouchEvent tests.
 */
package com.android.bc.Zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.Zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens everything but the framing square, marks its corners,
 * runs a scan line through it and shows the torch button under it. Instead of the square it can
 * show the "no camera permission" or "no QR code found" message (NoCameraPermissionLayout); while
 * one of them shows, a tap on the view is for the page (see CaptureFragment).
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    private static final int SCAN_LINE_STEP = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half-transparent black, used for the dimmed area outside the square.
     */
    private final int mMaskColor = 0x80000000;
    private final int mFrameColor = Color.WHITE;
    private final int mScanLineColor = 0xff39a0ff;
    private final Rect mFlashLightRect = new Rect();

    /**
     * -1 lies above any frame, so the first draw starts the line at the top.
     */
    private int mScanLineTop = -1;
    private boolean mIsFlashLightButtonSelected;
    private boolean mIsShowPermissionDenied;
    private boolean mIsShowDecodeFailed;
    private NoCameraPermissionLayout mAbnormalView;
    private FlashLightButtonDelegate mFlashLightDelegate;

    public interface FlashLightButtonDelegate {
        void onFlashLightClick();
    }

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the view that tells of a missing camera permission or of a picture without a code.
     */
    public void initAbnormalView() {
        // Until this is called, isShowAbnormalView stays false and neither message can show.
        mAbnormalView = new NoCameraPermissionLayout(getContext());
    }

    public void setFlashLightDelegate(FlashLightButtonDelegate flashLightDelegate) {
        mFlashLightDelegate = flashLightDelegate;
    }

    public boolean isFlashLightButtonSelected() {
        return mIsFlashLightButtonSelected;
    }

    /**
     * Shows the torch button as on (selected) or off.
     */
    public void onFlashLightClick(boolean isSelected) {
        mIsFlashLightButtonSelected = isSelected;
        invalidate();
    }

    public void setIsShowPermissionDenied(boolean isShowPermissionDenied) {
        mIsShowPermissionDenied = isShowPermissionDenied;
        invalidate();
    }

    public boolean isShowDecodeFailed() {
        return mIsShowDecodeFailed;
    }

    public void setIsShowDecodeFailed(boolean isShowDecodeFailed) {
        mIsShowDecodeFailed = isShowDecodeFailed;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    private Rect getFrame() {
        CameraManager cameraManager = CameraManager.get();
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        // The camera's rectangle is used only when it exists and fits inside the view. Otherwise a
        // square of 5/8 of the shorter side is centred; for example, 1080×1920 gives size 675 at
        // left 202, top 622.
        if (frame == null || frame.right > getWidth() || frame.bottom > getHeight()) {
            int size = Math.min(getWidth(), getHeight()) * 5 / 8;
            int left = (getWidth() - size) / 2;
            int top = (getHeight() - size) / 2;
            frame = new Rect(left, top, left + size, top + size);
        }
        return frame;
    }

    private boolean isShowAbnormalView() {
        return mAbnormalView != null && (mIsShowPermissionDenied || mIsShowDecodeFailed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        Rect frame = getFrame();

        // the mask around the square
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mMaskColor);
        // Four strips: full width above and below the square, and to its left and right between
        // its top and bottom, so no pixel is dimmed twice.
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);

        if (isShowAbnormalView()) {
            // When both flags are set, the decode failure message wins over the permission
            // message.
            if (mIsShowDecodeFailed) {
                mAbnormalView.showNoQrCodeLayout();
            } else {
                mAbnormalView.showNoCameraPermissionLayout();
            }
            // The message view is measured and laid out to exactly the square's size at its own
            // origin, then drawn with the canvas shifted to the square's corner. Returning here
            // skips the delayed redraw, so the animation pauses until the next invalidate.
            mAbnormalView.measure(MeasureSpec.makeMeasureSpec(frame.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(frame.height(), MeasureSpec.EXACTLY));
            mAbnormalView.layout(0, 0, frame.width(), frame.height());
            canvas.save();
            canvas.translate(frame.left, frame.top);
            mAbnormalView.draw(canvas);
            canvas.restore();
            return;
        }

        // the corners of the square
        mPaint.setColor(mFrameColor);
        // A 675 px square gives corners 67 px long and 11 px thick, and the thickness never drops
        // below 4 px. Each corner is two rectangles that form an L.
        int cornerLength = frame.width() / 10;
        int cornerWidth = Math.max(4, frame.width() / 60);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, mPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, mPaint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, mPaint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, mPaint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, mPaint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, mPaint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, mPaint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, mPaint);

        // the scan line, moving down the square
        if (mScanLineTop < frame.top || mScanLineTop >= frame.bottom - SCAN_LINE_STEP) {
            mScanLineTop = frame.top;
        } else {
            mScanLineTop += SCAN_LINE_STEP;
        }
        mPaint.setColor(mScanLineColor);
        canvas.drawRect(frame.left + cornerWidth, mScanLineTop, frame.right - cornerWidth, mScanLineTop + 2, mPaint);

        // the torch button under the square
        int radius = Math.max(cornerLength / 2, 24);
        int centerX = frame.centerX();
        int centerY = Math.min(frame.bottom + radius * 3, height - radius);
        mFlashLightRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        mPaint.setStyle(mIsFlashLightButtonSelected ? Paint.Style.FILL : Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(mIsFlashLightButtonSelected ? mScanLineColor : mFrameColor);
        canvas.drawOval(new RectF(mFlashLightRect), mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mFrameColor);
        mPaint.setTextSize(radius * 0.6f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The label's baseline is five radii below the square, just under the circle's lowest
        // point at four radii.
        canvas.drawText(getResources().getString(R.string.device_qr_code_page_flash_light), centerX, frame.bottom + radius * 5, mPaint);

        // Only the square is redrawn on each tick, so the mask and the torch button change only on
        // a full invalidate, which every setter issues.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The torch button works while the square is shown; otherwise taps are the page's clicks.
        if (!isShowAbnormalView() && mFlashLightRect.contains((int) event.getX(), (int) event.getY())) {
            if (event.getAction() == MotionEvent.ACTION_UP && mFlashLightDelegate != null) {
                mFlashLightDelegate.onFlashLightClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
