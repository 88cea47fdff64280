/*
 * Shows a bitmap as a textured rectangle on an OpenGL ES 2.0 surface, and can swap to a second
 * "selection" bitmap while a touch is held. The outer class keeps the normal and selection bitmaps
 * and forwards the one that should show to its nested Program. Program only records that bitmap
 * and raises a dirty flag. On the next draw, Program uploads the recorded bitmap into a fresh
 * texture and renders it into the area given by the inherited position and size values. Touch
 * handling is wired only when the constructor's tapable argument is true, and the click listener
 * then hears single and double taps.
 */
package com.android.bc.bcsurface;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.view.MotionEvent;

public class GLImageSurfaceMeta extends GLSurfaceMeta {
    private static final String TAG = "GLImageSurfaceMeta";

    private Bitmap mBitmap = null;
    private Bitmap mSelectionBitmap = null;
    private OnClickListener mOnClickListener = null;
    private boolean mIsSelected = false;

    /**
     * With tapable true, a press switches the program to the selection bitmap, if one was given. A
     * release or any tap switches back to the normal bitmap. With false the tap listener is
     * cleared, so none of this happens.
     */
    GLImageSurfaceMeta(boolean tapable) {
        if(tapable) {
            setOnTapListener(new IGLSurfaceMeta.IOnTapListener() {
                @Override
                public void onDown(MotionEvent e) {
                    if (null != mProgram && null != mSelectionBitmap) {
                        ((Program) mProgram).setBitmap(mSelectionBitmap);
                        invalidate();
                    }
                }
                @Override
                public void onSingleTap(MotionEvent e) {
                    // The listener is told of the tap before the normal bitmap is restored; a null
                    // listener just skips the notification.
                    if(null != mOnClickListener) {
                        mOnClickListener.onSingleTap();
                    }
                    if(null != mProgram && null != mBitmap) {
                        ((Program) mProgram).setBitmap(mBitmap);
                        invalidate();
                    }
                }
                @Override
                public void onDoubleTap(MotionEvent e) {
                    if(null != mOnClickListener) {
                        mOnClickListener.onDoubleTap();
                    }
                    if(null != mProgram && null != mBitmap) {
                        ((Program) mProgram).setBitmap(mBitmap);
                        invalidate();
                    }
                }
                @Override
                public void onUp(MotionEvent e) {
                    if (null != mProgram && null != mBitmap) {
                        ((Program) mProgram).setBitmap(mBitmap);
                        invalidate();
                    }
                }
            });
        }
        else {
            setOnTapListener(null);
        }
    }

    /**
     * Defaults to non-tapable, so the surface ignores taps.
     */
    GLImageSurfaceMeta() {
        this(false);
    }

    static class Program extends GLProgram {
        private final static String TAG = "GLImageSurfaceMeta.Program";
        /**
         * Each vertex passes through unchanged. Texture coordinates map the rectangle with
         * top-left (px, py), width sw and height sh onto 0..1, with y flipped. Example: px=-1,
         * py=1, sw=2, sh=2 maps (-1,1) to (0,0) and (1,-1) to (1,1), so the whole bitmap fills the
         * viewport.
         */
        private static final String VERTEX_SHADER =
                "\n" +
                        "uniform float px;\n" +
                        "uniform float py;\n" +
                        "uniform float sw;\n" +
                        "uniform float sh;\n" +
                        "attribute vec4 vPosition;\n" +
                        "varying vec2 tc;\n" +
                        "void main() {\n" +
                        "gl_Position = vPosition;\n" +
                        "tc = (vec2(vPosition.x, vPosition.y) - vec2(px, py)) * vec2(1.0/sw, -1.0/sh);\n" +
                        "}\n";

        private static final String FRAGMENT_SHADER =
                " \n" +
                        "#ifdef GL_ES\n" +
                        "precision highp float;\n" +
                        "#endif \n" +
                        "uniform sampler2D tex_rgb;\n" +
                        "varying vec2 tc;\n" +
                        "void main() {\n" +
                        "gl_FragColor = texture2D(tex_rgb, tc);\n" +
                        "}\n";

        /**
         * Texture unit 0; draw passes its offset from GL_TEXTURE0, here 0, as the sampler value.
         */
        private int _textureI = GLES20.GL_TEXTURE0 + 0;
        private int _positionHandle = -1;
        private int _texhandle = -1;
        private int _xHandle = -1;
        private int _yHandle = -1;
        private int _wHandle = -1;
        private int _hHandle = -1;
        /**
         * Texture name, or -1 when none exists; it stays -1 until a non-null bitmap is uploaded.
         */
        private int _textid = -1;
        private Bitmap _bitmap = null;
        /**
         * Starts true so the first draw uploads whatever bitmap has been set.
         */
        private boolean _isBitmapChanged = true;

        /**
         * Called from draw, where the GL calls are made. It shares the Program's monitor with
         * setBitmap, so the bitmap and flag are read and cleared together. A setBitmap call made
         * during an upload waits, then flags another rebuild for the next draw.
         */
        private void buildTextures() {

            synchronized (this) {
                if (_isBitmapChanged) {
                    _isBitmapChanged = false;

                    // The old texture is deleted and a new name generated, rather than
                    // re-uploading into the same name. If _bitmap is null at this point, the
                    // texture is left at -1.
                    if (_textid >= 0) {
                        GLES20.glDeleteTextures(1, new int[] { _textid }, 0);
                        checkGlError("glDeleteTextures");
                        _textid = -1;
                    }
                    if (null != _bitmap) {
                        if (_textid < 0) {
                            int[] textures = new int[1];
                            GLES20.glGenTextures(1, textures, 0);
                            checkGlError("glGenTextures");
                            _textid = textures[0];
                        }
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textid);
                        checkGlError("glBindTexture");

                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, _bitmap, 0);
                        checkGlError("glTexImage2D");

                        // Nearest filtering and edge clamping; clamping keeps coordinates outside
                        // 0..1 from repeating the image.
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                                GLES20.GL_NEAREST);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                                GLES20.GL_NEAREST);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                                GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                                GLES20.GL_CLAMP_TO_EDGE);
                    }
                }
            }
        }

        /**
         * Makes no GL calls, only records the bitmap; the texture is rebuilt lazily on the next
         * draw.
         */
        public void setBitmap(Bitmap bitmap) {
            synchronized (this) {
                _bitmap = bitmap;
                _isBitmapChanged = true;
            }
        }

        @Override
        protected String getVertexShader() {
            return VERTEX_SHADER;
        }

        @Override
        protected String getFragmentShader() {
            return FRAGMENT_SHADER;
        }

        /**
         * Resolves the position attribute and five uniforms in the program named by mProgram. Any
         * missing location throws, so a shader edit that drops or renames one fails here instead
         * of silently drawing nothing.
         */
        @Override
        protected void onProgramCreated() {
            _positionHandle = -1;
            _positionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
            checkGlError("glGetAttribLocation vPosition");
            if (-1 == _positionHandle) {
                throw new RuntimeException("Could not get attribute location for vPosition");
            }

            _xHandle = -1;
            _xHandle = GLES20.glGetUniformLocation(mProgram, "px");
            checkGlError("glGetAttribLocation px");
            if (-1 == _xHandle) {
                throw new RuntimeException("Could not get attribute location for px");
            }

            _yHandle = -1;
            _yHandle = GLES20.glGetUniformLocation(mProgram, "py");
            checkGlError("glGetAttribLocation py");
            if (-1 == _yHandle) {
                throw new RuntimeException("Could not get attribute location for py");
            }

            _wHandle = -1;
            _wHandle = GLES20.glGetUniformLocation(mProgram, "sw");
            checkGlError("glGetAttribLocation sw");
            if (-1 == _wHandle) {
                throw new RuntimeException("Could not get attribute location for sw");
            }

            _hHandle = -1;
            _hHandle = GLES20.glGetUniformLocation(mProgram, "sh");
            checkGlError("glGetAttribLocation sh");
            if (-1 == _hHandle) {
                throw new RuntimeException("Could not get attribute location for sh");
            }

            _texhandle = -1;
            _texhandle = GLES20.glGetUniformLocation(mProgram, "tex_rgb");
            checkGlError("glGetUniformLocation tex_rgb");
            if (_texhandle == -1) {
                throw new RuntimeException("Could not get uniform location for tex_rgb");
            }
        }

        @Override
        protected void draw() {
            // Nothing is drawn until a bitmap has been set.
            if(null != _bitmap) {
                buildTextures();

                if(_textid < 0
                        || _texhandle < 0
                        || _xHandle < 0
                        || _yHandle < 0
                        || _wHandle < 0
                        || _hHandle < 0) {
                    return;
                }

                GLES20.glUseProgram(mProgram);
                checkGlError("glUseProgram");

                // Two floats per vertex with a stride of 2*4 = 8 bytes, read from the inherited
                // vertex buffer; the four vertices are drawn as a triangle strip below.
                GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false,
                        2 * 4, mVerticeBuffer);
                checkGlError("glVertexAttribPointer mPositionHandle");
                GLES20.glEnableVertexAttribArray(_positionHandle);

                // Feeds the shader's px, py, sw and sh from the inherited position and size.
                GLES20.glUniform1f(_xHandle, mPosX);
                GLES20.glUniform1f(_yHandle, mPosY);
                GLES20.glUniform1f(_wHandle, mSizW);
                GLES20.glUniform1f(_hHandle, mSizH);
                checkGlError("glUniform1i");

                GLES20.glActiveTexture(_textureI);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textid);
                GLES20.glUniform1i(_texhandle, _textureI - GLES20.GL_TEXTURE0);
                checkGlError("glUniform1i");

                // Draw the rectangle.
                GLES20.glEnable(GLES20.GL_BLEND);
                // Blending uses the bitmap's alpha, so transparent pixels show what was drawn
                // beneath. Blending, the attribute array and the program are all reset afterwards,
                // so later draws start from default state.
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                GLES20.glDisable(GLES20.GL_BLEND);
                GLES20.glDisableVertexAttribArray(_positionHandle);

                GLES20.glUseProgram(0);
            }
        }
    }

    public static interface OnClickListener  {
        public void onSingleTap();
        public void onDoubleTap();
    }

    /**
     * Only has an effect on an instance built tapable, since only that constructor installs the
     * handler that calls this listener.
     */
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    protected Class getProgramClass() {
        return Program.class;
    }

    public boolean hasBitmap()
    {
        return null != mBitmap;
    }
    public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, null);
    }

    /**
     * The selection bitmap is only kept for the press handler. The program gets the normal bitmap
     * right away if it exists, and invalidate requests a redraw.
     */
    public void setBitmap(Bitmap bitmap, Bitmap bitmapSelection) {
        mBitmap = bitmap;
        mSelectionBitmap = bitmapSelection;
        if (null != mProgram) {
            ((Program) mProgram).setBitmap(bitmap);
        }
        invalidate();
    }
    public boolean isSelected() {
        return mIsSelected;
    }
    public void setSelected(boolean select) {
        mIsSelected = select;
    }
}
