/*
 * A meta that paints its rectangle through the nested Program: getProgramClass names Program, and
 * setRectColor forwards colours to it. On the GL thread, draw binds the rectangle's vertices and
 * the colour uniform and draws them as a triangle strip. getDrawVertices and getDrawVertexCount
 * are the hooks GLLineRectMeta overrides to draw only a border with the same shaders and colour.
 */
package com.android.bc.bcsurface;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Fills its rectangle with one colour (red, green, blue, alpha from 0 to 1; opaque black at
 * first).
 */
public class GLColorRectMeta extends GLSurfaceMeta {
    private static final String TAG = "GLColorRectMeta";

    static class Program extends GLProgram {
        private static final String VERTEX_SHADER =
                "attribute vec4 vPosition;\n" +
                        "void main() {\n" +
                        "gl_Position = vPosition;\n" +
                        "}\n";

        private static final String FRAGMENT_SHADER =
                "#ifdef GL_ES\n" +
                        "precision mediump float;\n" +
                        "#endif\n" +
                        "uniform vec4 vColor;\n" +
                        "void main() {\n" +
                        "gl_FragColor = vColor;\n" +
                        "}\n";

        private int _positionHandle = -1;
        private int _colorHandle = -1;
        /**
         * Written by setColor and read by draw; the lock keeps the four parts from being read
         * half-updated when they are set on one thread and drawn on another.
         */
        private final float[] _color = {0.0f, 0.0f, 0.0f, 1.0f};

        void setColor(float r, float g, float b, float a) {
            synchronized (_color) {
                _color[0] = r;
                _color[1] = g;
                _color[2] = b;
                _color[3] = a;
            }
        }

        /**
         * The vertices drawn as a triangle strip: the whole rectangle here.
         */
        protected FloatBuffer getDrawVertices() {
            // mVerticeBuffer holds the four corners that setRect writes, already in the order a
            // 4-vertex strip needs.
            return mVerticeBuffer;
        }

        protected int getDrawVertexCount() {
            return 4;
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
            // A handle of -1 means the name was not found, and draw then does nothing.
            _positionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
            checkGlError("glGetAttribLocation vPosition");
            _colorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
            checkGlError("glGetUniformLocation vColor");
        }

        @Override
        protected void draw() {
            if (_positionHandle < 0 || _colorHandle < 0) {
                return;
            }
            GLES20.glUseProgram(mProgram);
            checkGlError("glUseProgram");

            FloatBuffer vertices = getDrawVertices();
            // Two floats (x, y in clip space) per vertex, 8 bytes apart.
            GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, vertices);
            GLES20.glEnableVertexAttribArray(_positionHandle);
            synchronized (_color) {
                GLES20.glUniform4f(_colorHandle, _color[0], _color[1], _color[2], _color[3]);
            }
            checkGlError("glUniform4f");

            // Blending is on only for this draw, so an alpha below 1 shows what lies beneath; e.g.
            // alpha 0.5 mixes half of the colour with half of the pixel already drawn.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getDrawVertexCount());
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDisableVertexAttribArray(_positionHandle);
            // The attribute array and the program are unbound again, so the next meta's draw
            // starts with nothing bound.
            GLES20.glUseProgram(0);
        }
    }

    @Override
    protected Class getProgramClass() {
        return Program.class;
    }

    public void setRectColor(float r, float g, float b) {
        // This form is opaque: alpha 1.
        setRectColor(r, g, b, 1.0f);
    }

    public void setRectColor(float r, float g, float b, float a) {
        // The colour is stored only when mProgram is this Program or a subclass of it, such as
        // GLLineRectMeta's.
        if (mProgram instanceof Program) {
            ((Program) mProgram).setColor(r, g, b, a);
        }
        invalidate();
    }
}
