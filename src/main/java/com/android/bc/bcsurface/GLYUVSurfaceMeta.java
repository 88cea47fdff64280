/*
 * Turns YUV frames pushed from any thread into a textured quad drawn on the GL thread. update2,
 * clear and setTransformWithMatrix pass their data to the inner Program under its monitor and then
 * ask the root surface to redraw. On the next draw the Program uploads any changed planes to up to
 * three textures, maps the picture's corners through the matrix into clip space, and draws a
 * triangle strip scissored to the meta's rectangle. Frames are copied into buffers the Program
 * owns, and release marks the frame changed so a new GL context gets the planes uploaded again.
 */
package com.android.bc.bcsurface;

import android.graphics.Matrix;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws video frames given as YUV planes (I420, YV12, NV12, NV21) and converts them to RGB in
 * the fragment shader. The picture fills xPercentage by yPercentage of the rectangle, centred;
 * the transform matrix (scale and move, about the rectangle's centre) zooms and pans it, and the
 * rectangle clips it.
 */
public class GLYUVSurfaceMeta extends GLSurfaceMeta {
    private static final String TAG = "GLYUVSurfaceMeta";

    /**
     * Built by GLSurfaceMeta's constructor from getProgramClass; the frame fields below are shared
     * between update on the caller's thread and draw on the GL thread, guarded by this object's
     * monitor.
     */
    static class Program extends GLProgram {
        private static final String VERTEX_SHADER =
                "attribute vec4 vPosition;\n" +
                        "attribute vec2 vTexCoord;\n" +
                        "varying vec2 tc;\n" +
                        "void main() {\n" +
                        "gl_Position = vPosition;\n" +
                        "tc = vTexCoord;\n" +
                        "}\n";

        /**
         * For NV12 the second texture holds U in luminance and V in alpha; for NV21 the reverse.
         * For the planar types the chroma planes are in their own textures.
         */
        private static final String FRAGMENT_SHADER =
                "#ifdef GL_ES\n" +
                        "precision highp float;\n" +
                        "#endif\n" +
                        "uniform sampler2D tex_y;\n" +
                        "uniform sampler2D tex_u;\n" +
                        "uniform sampler2D tex_v;\n" +
                        "uniform int yuv_type;\n" +
                        "varying vec2 tc;\n" +
                        "void main() {\n" +
                        "float y = texture2D(tex_y, tc).r;\n" +
                        "float u;\n" +
                        "float v;\n" +
                        "if (yuv_type == 2) {\n" +
                        "vec4 uv = texture2D(tex_u, tc);\n" +
                        "u = uv.r;\n" +
                        "v = uv.a;\n" +
                        "} else if (yuv_type == 3) {\n" +
                        "vec4 vu = texture2D(tex_u, tc);\n" +
                        "v = vu.r;\n" +
                        "u = vu.a;\n" +
                        "} else {\n" +
                        "u = texture2D(tex_u, tc).r;\n" +
                        "v = texture2D(tex_v, tc).r;\n" +
                        "}\n" +
                        "y = 1.164 * (y - 0.0625);\n" +
                        "u = u - 0.5;\n" +
                        "v = v - 0.5;\n" +
                        "gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n" +
                        "}\n";

        /**
         * Corners in the same order as the vertices of buildVideoVertices (top-left, top-right,
         * bottom-left, bottom-right), so texture row 0, the first uploaded row, lands at the top
         * of the picture.
         */
        private static final float[] TEXTURE_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

        /**
         * Stay -1 until onProgramCreated; draw returns early while the position or coordinate
         * handle is negative.
         */
        private int _positionHandle = -1;
        private int _coordHandle = -1;
        private int _yHandle = -1;
        private int _uHandle = -1;
        private int _vHandle = -1;
        private int _typeHandle = -1;
        /**
         * Texture unit per index: 0 is Y, 1 is U or the interleaved chroma, 2 is V; -1 means no
         * texture name yet, and bindTexture generates one on demand.
         */
        private final int[] _textures = {-1, -1, -1};

        /**
         * Four vertices of two floats of four bytes, direct and in native order because GL reads
         * them outside the Java heap.
         */
        private final FloatBuffer _videoBuffer =
                ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        private final FloatBuffer _coordBuffer =
                ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        // Frame data, written by update on any thread and read by draw on the GL thread.
        private ByteBuffer _yData = null;
        /**
         * Holds all chroma bytes, width * height / 2; for 640x480 that is 153600 bytes, two planes
         * of 320x240 = 76800 each for the planar types.
         */
        private ByteBuffer _uvData = null;
        private int _width = 0;
        private int _height = 0;
        private int _yuvType = YUVFrameData.YUV_TYPE_I420;
        /**
         * _hasFrame decides whether anything is drawn, while _isFrameChanged decides whether the
         * planes must be uploaded again.
         */
        private boolean _hasFrame = false;
        private boolean _isFrameChanged = false;
        private float _xPercentage = 1;
        private float _yPercentage = 1;
        private final float[] _matrixValues = new float[9];
        private final Matrix _matrix = new Matrix();

        Program() {
            // Rewinds after the put so GL reads the coordinates from the start.
            _coordBuffer.put(TEXTURE_COORDS);
            _coordBuffer.position(0);
        }

        synchronized void update(int width, int height, ByteBuffer yData, ByteBuffer uvData, int yuvType,
                                 float xPercentage, float yPercentage) {
            int ySize = width * height;
            int uvSize = width * height / 2;
            // Reallocation is keyed on the Y capacity only; the chroma size comes from the same
            // width * height product, so the two buffers always stay in step.
            if (null == _yData || _yData.capacity() != ySize) {
                _yData = ByteBuffer.allocateDirect(ySize);
                _uvData = ByteBuffer.allocateDirect(uvSize);
            }
            copy(yData, _yData, ySize);
            copy(uvData, _uvData, uvSize);
            _width = width;
            _height = height;
            _yuvType = yuvType;
            _xPercentage = xPercentage;
            _yPercentage = yPercentage;
            _hasFrame = true;
            _isFrameChanged = true;
        }

        /**
         * Reads through a duplicate so the caller's position and limit stay as they were. Only
         * min(size, capacity) bytes are copied; a shorter source leaves the tail of the previous
         * frame in place, and a null source leaves the destination unchanged.
         */
        private static void copy(ByteBuffer from, ByteBuffer to, int size) {
            to.position(0);
            if (null != from) {
                ByteBuffer src = from.duplicate();
                src.position(0);
                src.limit(Math.min(size, src.capacity()));
                to.put(src);
            }
            to.position(0);
        }

        /**
         * Keeps the buffers and textures; the next update turns drawing back on.
         */
        synchronized void clear() {
            _hasFrame = false;
        }

        /**
         * Copies the values, so the caller may keep changing its own Matrix afterwards.
         */
        synchronized void setMatrix(Matrix matrix) {
            _matrix.set(matrix);
        }

        @Override
        void release() {
            super.release();
            // Forgets the texture names so bindTexture generates new ones in the next context.
            _textures[0] = _textures[1] = _textures[2] = -1;
            synchronized (this) {
                // Under the monitor because update writes the same flag from another thread.
                _isFrameChanged = true;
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

        @Override
        protected void onProgramCreated() {
            _positionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
            checkGlError("glGetAttribLocation vPosition");
            _coordHandle = GLES20.glGetAttribLocation(mProgram, "vTexCoord");
            checkGlError("glGetAttribLocation vTexCoord");
            _yHandle = GLES20.glGetUniformLocation(mProgram, "tex_y");
            _uHandle = GLES20.glGetUniformLocation(mProgram, "tex_u");
            _vHandle = GLES20.glGetUniformLocation(mProgram, "tex_v");
            _typeHandle = GLES20.glGetUniformLocation(mProgram, "yuv_type");
            checkGlError("glGetUniformLocation");
        }

        /**
         * glTexImage2D respecifies the whole texture each call. LINEAR minification is needed
         * because the GLES default minification filter uses mipmaps, and these textures have none,
         * which would leave them incomplete.
         */
        private int bindTexture(int index, int width, int height, int format, ByteBuffer data) {
            if (_textures[index] < 0) {
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                checkGlError("glGenTextures");
                _textures[index] = textures[0];
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textures[index]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                    GLES20.GL_UNSIGNED_BYTE, data);
            checkGlError("glTexImage2D");
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            return _textures[index];
        }

        /**
         * Uploads the planes of a new frame: Y at full size, the chroma at half width and height.
         * YV12 holds V before U.
         */
        private void uploadFrame() {
            int chromaWidth = _width / 2;
            int chromaHeight = _height / 2;
            // Rows are tightly packed; with the default alignment of 4, a width such as 318
            // (chroma 159) would be read with padding and skew.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            _yData.position(0);
            bindTexture(0, _width, _height, GLES20.GL_LUMINANCE, _yData);
            // For interleaved chroma, LUMINANCE_ALPHA puts the first byte of each pair in .r and
            // the second in .a, which the shader reads by type.
            if (YUVFrameData.YUV_TYPE_NV12 == _yuvType || YUVFrameData.YUV_TYPE_NV21 == _yuvType) {
                _uvData.position(0);
                bindTexture(1, chromaWidth, chromaHeight, GLES20.GL_LUMINANCE_ALPHA, _uvData);
            } else {
                // For 640x480, planeSize is 76800: the first plane starts at 0 and the second at
                // 76800; slice makes each plane start at position 0 for the upload.
                int planeSize = chromaWidth * chromaHeight;
                ByteBuffer first = _uvData.duplicate();
                first.position(0);
                ByteBuffer second = _uvData.duplicate();
                second.position(planeSize);
                boolean isYV12 = YUVFrameData.YUV_TYPE_YV12 == _yuvType;
                // Texture 1 always receives U and texture 2 always V, so for YV12 the two planes
                // are swapped.
                bindTexture(1, chromaWidth, chromaHeight, GLES20.GL_LUMINANCE, (isYV12 ? second : first).slice());
                bindTexture(2, chromaWidth, chromaHeight, GLES20.GL_LUMINANCE, (isYV12 ? first : second).slice());
            }
        }

        /**
         * The picture's corners in view pixels, about the rectangle's centre, through the matrix,
         * then in clip space.
         */
        private void buildVideoVertices() {
            // For a 400x300 rectangle with percentages 1 and 0.75, the half sizes are 200 and
            // 112.5, centred on the origin so the matrix scales about the rectangle's centre.
            float halfWidth = mRectWidth * _xPercentage / 2;
            float halfHeight = mRectHeight * _yPercentage / 2;
            float[] points = {-halfWidth, -halfHeight, halfWidth, -halfHeight, -halfWidth, halfHeight,
                    halfWidth, halfHeight};
            _matrix.getValues(_matrixValues);
            float centerX = mRectX + mRectWidth / 2;
            float centerY = mRectY + mRectHeight / 2;
            _videoBuffer.position(0);
            for (int i = 0; i < points.length; i += 2) {
                // Only the affine part of the matrix is applied; the perspective values are
                // ignored.
                float x = _matrixValues[Matrix.MSCALE_X] * points[i] + _matrixValues[Matrix.MSKEW_X] * points[i + 1]
                        + _matrixValues[Matrix.MTRANS_X];
                float y = _matrixValues[Matrix.MSKEW_Y] * points[i] + _matrixValues[Matrix.MSCALE_Y] * points[i + 1]
                        + _matrixValues[Matrix.MTRANS_Y];
                // Maps view pixels to clip space, flipping y because view y grows downward: with a
                // view width of 1000, x = 500 gives 0 and x = 1000 gives 1.
                _videoBuffer.put((centerX + x) / mViewWidth * 2.0f - 1.0f);
                _videoBuffer.put(1.0f - (centerY + y) / mViewHeight * 2.0f);
            }
            _videoBuffer.position(0);
        }

        @Override
        protected void draw() {
            // No GL program yet, or the view size is not known.
            if (_positionHandle < 0 || _coordHandle < 0 || mViewWidth <= 0 || mViewHeight <= 0) {
                return;
            }
            // Upload and vertex building read the shared frame fields, so they run under the
            // monitor; _videoBuffer is written only here on the GL thread and can be used after
            // the block.
            synchronized (this) {
                if (!_hasFrame || _width <= 0 || _height <= 0) {
                    return;
                }
                if (_isFrameChanged) {
                    // Cleared before the upload, so a frame that update stores afterwards sets it
                    // again.
                    _isFrameChanged = false;
                    uploadFrame();
                }
                buildVideoVertices();
            }

            GLES20.glUseProgram(mProgram);
            checkGlError("glUseProgram");

            GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _videoBuffer);
            GLES20.glEnableVertexAttribArray(_positionHandle);
            GLES20.glVertexAttribPointer(_coordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, _coordBuffer);
            GLES20.glEnableVertexAttribArray(_coordHandle);

            // Units 0 to 2 match the sampler uniforms below; in the interleaved case the shader
            // never samples tex_v, so whatever is bound at unit 2 does not matter.
            for (int i = 0; i < 3; i++) {
                if (_textures[i] >= 0) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textures[i]);
                }
            }
            GLES20.glUniform1i(_yHandle, 0);
            GLES20.glUniform1i(_uHandle, 1);
            GLES20.glUniform1i(_vHandle, 2);
            // The shader takes its interleaved branches for yuv_type 2 and 3; any other value is
            // treated as planar.
            GLES20.glUniform1i(_typeHandle, _yuvType);
            checkGlError("glUniform1i");

            // The zoomed picture is clipped to the rectangle (window y runs upward).
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            // Window y runs upward: with a view height of 1000, rectY 100 and height 300, the
            // scissor's bottom edge is at 600.
            GLES20.glScissor((int) mRectX, (int) (mViewHeight - mRectY - mRectHeight),
                    (int) mRectWidth, (int) mRectHeight);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);

            GLES20.glDisableVertexAttribArray(_positionHandle);
            GLES20.glDisableVertexAttribArray(_coordHandle);
            // Leaves unit 0 active and no program bound, so whatever draws next starts from the
            // default state.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glUseProgram(0);
        }
    }

    @Override
    protected Class getProgramClass() {
        // Makes the base constructor create this Program for the meta.
        return Program.class;
    }

    /**
     * Copies the frame (yData: width x height bytes; uvData: the chroma, width x height / 2 bytes)
     * and draws it at the next frame.
     */
    public void update2(int width, int height, ByteBuffer yData, ByteBuffer uvData, int yuvType,
                        float xPercentage, float yPercentage) {
        // mProgram is null when the Program could not be created; the frame is then dropped, but a
        // redraw is still requested.
        if (mProgram instanceof Program) {
            ((Program) mProgram).update(width, height, yData, uvData, yuvType, xPercentage, yPercentage);
        }
        // The upload itself happens on the GL thread during that redraw.
        invalidate();
    }

    public void clear() {
        if (mProgram instanceof Program) {
            ((Program) mProgram).clear();
        }
        invalidate();
    }

    public void setTransformWithMatrix(Matrix matrix) {
        if (mProgram instanceof Program) {
            ((Program) mProgram).setMatrix(matrix);
        }
        invalidate();
    }
}
