package com.android.bc.bcsurface;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One OpenGL ES 2 program that draws one meta. The meta gives the rectangle to draw in view
 * pixels; the program keeps it in clip space too (mPosX, mPosY = top-left corner, mSizW, mSizH =
 * size) and the four corners in mVerticeBuffer in triangle-strip order (top-left, top-right,
 * bottom-left, bottom-right). The GL program itself is built on the GL thread at the first draw.
 */
public abstract class GLProgram {
    private static final String TAG = "GLProgram";

    protected int mProgram = 0;
    protected FloatBuffer mVerticeBuffer = null;

    protected float mPosX = -1.0f;
    protected float mPosY = 1.0f;
    protected float mSizW = 2.0f;
    protected float mSizH = 2.0f;

    protected float mRectX = 0;
    protected float mRectY = 0;
    protected float mRectWidth = 0;
    protected float mRectHeight = 0;
    protected int mViewWidth = 0;
    protected int mViewHeight = 0;

    private boolean mIsCreated = false;

    public GLProgram() {
        mVerticeBuffer = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    protected abstract String getVertexShader();

    protected abstract String getFragmentShader();

    protected abstract void onProgramCreated();

    protected abstract void draw();

    /**
     * x, y, w, h: the meta's rectangle in view pixels, relative to the view's top-left corner.
     */
    void setRect(float x, float y, float w, float h, int viewWidth, int viewHeight) {
        mRectX = x;
        mRectY = y;
        mRectWidth = w;
        mRectHeight = h;
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        mPosX = x / viewWidth * 2.0f - 1.0f;
        mPosY = 1.0f - y / viewHeight * 2.0f;
        mSizW = w / viewWidth * 2.0f;
        mSizH = h / viewHeight * 2.0f;

        mVerticeBuffer.position(0);
        mVerticeBuffer.put(new float[] {
                mPosX, mPosY,
                mPosX + mSizW, mPosY,
                mPosX, mPosY - mSizH,
                mPosX + mSizW, mPosY - mSizH });
        mVerticeBuffer.position(0);
    }

    /**
     * Builds the program if it is not built yet, then draws. A program that failed to build draws
     * nothing.
     */
    void render() {
        if (!mIsCreated) {
            mIsCreated = true;
            mProgram = createProgram(getVertexShader(), getFragmentShader());
            if (0 != mProgram) {
                onProgramCreated();
            }
        }
        if (0 != mProgram) {
            draw();
        }
    }

    /**
     * The GL context was lost (the surface was created again): the program is built again at the
     * next draw.
     */
    void release() {
        mIsCreated = false;
        mProgram = 0;
    }

    protected void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, "***** " + op + ": glError " + error);
        }
    }

    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (0 == vertexShader) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (0 == pixelShader) {
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (0 != program) {
            GLES20.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, pixelShader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    private int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (0 != shader) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (0 == compiled[0]) {
                Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }
}
