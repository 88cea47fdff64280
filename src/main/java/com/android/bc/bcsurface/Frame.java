/*
 * A mutable float rectangle with an origin and a size. origin and size are public fields that are
 * edited in place, so code holding a Frame from getFrame can change it directly.
 */
package com.android.bc.bcsurface;

import android.graphics.PointF;

public class Frame {
    public PointF origin;
    public Size size;

    public Frame() {
        this(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public Frame(float x, float y, float w, float h) {
        origin = new PointF(x, y);
        size = new Size(w, h);
    }

    /**
     * A null frame is ignored and leaves the values unchanged.
     */
    public void set(Frame frame) {
        if (frame != null) {
            set(frame.origin.x, frame.origin.y, frame.size.width, frame.size.height);
        }
    }

    public void set(float x, float y, float w, float h) {
        origin.x = x;
        origin.y = y;
        size.width = w;
        size.height = h;
    }

    /**
     * All edges are inclusive; for example, frame (0,0,10,10) contains (10,10) and (0,0).
     */
    public boolean contain(float x, float y) {
        return x >= origin.x
                && x <= origin.x + size.width
                && y >= origin.y
                && y <= origin.y + size.height;
    }

    /**
     * The larger y edge: origin.y plus height.
     */
    public float bottom() {
        return origin.y + size.height;
    }

    public float top() {
        return origin.y;
    }

    @Override
    public String toString() {
        return " x:" + origin.x +
                " y:" + origin.y +
                " w:" + size.width +
                " h:" + size.height;
    }

    public static class Size {
        public float width, height;

        public Size() {
            this(0.0f, 0.0f);
        }

        public Size(float w, float h) {
            width = w;
            height = h;
        }
    }
}
