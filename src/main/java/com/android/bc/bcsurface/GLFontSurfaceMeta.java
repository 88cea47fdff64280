/*
 * Renders a string into a bitmap and shows it as an image meta whose frame takes the measured text
 * size. Changing the text, colour or size calls textChanged. It recycles the old bitmap, measures
 * the text, resizes the frame through the superclass and draws a new bitmap for setBitmap. The
 * public setFrame overrides do nothing, so the text is placed only by setFrameOrigin and
 * setFrameCenterOfFrame, which keep the measured size.
 */
package com.android.bc.bcsurface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.text.TextPaint;

import com.android.bc.util.Utility;

public class GLFontSurfaceMeta extends GLImageSurfaceMeta {

    private String mText = null;
    private Bitmap mBitmap = null;
    private TextPaint mPaint = new TextPaint();
    private Canvas mCanvas = new Canvas();

    public GLFontSurfaceMeta() {
        // Defaults are opaque red, 12 dp and antialiased.
        mPaint.setColor(0xFFFF0000);
        mPaint.setTextSize(Utility.dip2px(12.0f));
        mPaint.setAntiAlias(true);
    }

    public void setText(String text) {
        if (null == text) {
            text = "";
        }

        // Null is treated as an empty string. Only a changed string triggers a redraw.
        if (mText == null || !mText.equals(text)) {
            mText = new String(text);
            textChanged();
        }
    }

    /**
     * Colour and size changes redraw every time, even when the value is unchanged.
     */
    public void setFontColor(@ColorInt int color) {
        mPaint.setColor(color);
        textChanged();
    }

    public void setFontSize(float size) {
        mPaint.setTextSize(size);
        textChanged();
    }

    private void textChanged() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        try {
            Rect rect = new Rect();
            mPaint.getTextBounds(mText, 0, mText.length(), rect);
            // For an empty string the bounds are empty, so no bitmap is made, setBitmap receives
            // null and the frame keeps its old size.
            if (rect.width() > 0 && rect.height() > 0) {
                // The frame height is 1.2 times the text bounds, and the bitmap adds 2 px each
                // way. For example, 40×10 bounds give a 40×12 frame and a 42×14 bitmap.
                super.setFrame(getFrame().origin.x, getFrame().origin.y, rect.width(),
                        rect.height() * 1.2f);
                mBitmap =
                        Bitmap.createBitmap(rect.width() + 2, (int) (rect.height() * 1.2 + 2),
                                Bitmap.Config.ARGB_8888);
                mCanvas.setBitmap(mBitmap);
                // Draws with the baseline at the bounds height from the top and x at 0.
                mCanvas.drawText(mText, 0, rect.height(), mPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setBitmap(mBitmap);
    }

    public void setFrameOrigin(float x, float y) {
        super.setFrame(x, y, getFrame().size.width, getFrame().size.height);
    }


    /**
     * Centres the text in the given box. For example, a 40×12 text in the box (0,0,100,20) gets
     * origin (30,4).
     */
    public void setFrameCenterOfFrame(float x, float y, float w, float h) {
        float nx = (w - getFrame().size.width) / 2;
        float ny = (h - getFrame().size.height) / 2;

        setFrameOrigin(x + nx, y + ny);
    }

    /**
     * Frames set from outside are ignored so the measured text size is kept.
     */
    @Override
    public void setFrame(Frame frame) {
        // do nothing
    }

    @Override
    public void setFrame(float x, float y, float w, float h) {
        // do nothing
    }
}
