package com.android.bc.bcsurface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws only the border of its rectangle, lineWidth pixels wide inside the rectangle (1 px at
 * first).
 */
public class GLLineRectMeta extends GLColorRectMeta {
    private static final String TAG = "GLLineRectMeta";

    static class Program extends GLColorRectMeta.Program {
        private volatile float _lineWidth = 1.0f;
        /**
         * Outer and inner corners taken in turn round the rectangle and back to the first pair:
         * a triangle strip of 10 vertices that covers the border.
         */
        private final FloatBuffer _borderBuffer =
                ByteBuffer.allocateDirect(10 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        void setLineWidth(float lineWidth) {
            _lineWidth = lineWidth;
        }

        @Override
        protected FloatBuffer getDrawVertices() {
            float lineW = mViewWidth > 0 ? _lineWidth * 2.0f / mViewWidth : 0;
            float lineH = mViewHeight > 0 ? _lineWidth * 2.0f / mViewHeight : 0;
            lineW = Math.min(lineW, mSizW / 2);
            lineH = Math.min(lineH, mSizH / 2);
            float left = mPosX;
            float top = mPosY;
            float right = mPosX + mSizW;
            float bottom = mPosY - mSizH;
            _borderBuffer.position(0);
            _borderBuffer.put(new float[] {
                    left, top, left + lineW, top - lineH,
                    right, top, right - lineW, top - lineH,
                    right, bottom, right - lineW, bottom + lineH,
                    left, bottom, left + lineW, bottom + lineH,
                    left, top, left + lineW, top - lineH });
            _borderBuffer.position(0);
            return _borderBuffer;
        }

        @Override
        protected int getDrawVertexCount() {
            return 10;
        }
    }

    @Override
    protected Class getProgramClass() {
        return Program.class;
    }

    public void setLineWidth(float lineWidth) {
        if (mProgram instanceof Program) {
            ((Program) mProgram).setLineWidth(lineWidth);
        }
        invalidate();
    }
}
