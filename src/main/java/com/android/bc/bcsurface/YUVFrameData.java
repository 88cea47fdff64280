/*
 * Holds one decoded video frame as two direct buffers: a full-size Y plane and a half-size chroma
 * plane. It also carries frame, stream and YUV-layout tags and a timestamp. Callers fill the
 * planes with putYUVData. getBitmap or getRgb565Bitmap then pass both planes and the layout tag to
 * the native YUV-to-RGB32 converter and wrap the packed pixels in a Bitmap. The plane getters
 * rewind their buffer to position 0 before returning it, so each reader starts at the first byte.
 */
package com.android.bc.bcsurface;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.bc.api.JniAPI;

import java.nio.ByteBuffer;

public class YUVFrameData {
    private static final String TAG = "ImageData";

    public static final int YUV_TYPE_I420 = 0;
    public static final int YUV_TYPE_YV12 = 1;
    public static final int YUV_TYPE_NV12 = 2;
    public static final int YUV_TYPE_NV21 = 3;

    public static final int FRAME_TYPE_P_FRAME = 0;
    public static final int FRAME_TYPE_I_FRAME = 1;

    private int mFrameType = FRAME_TYPE_I_FRAME;
    private int mStreamType = 0;

    private int mWidth;
    private int mHeight;
    private int mYUVType;

    private ByteBuffer mYData;
    private ByteBuffer mUVData;
    private long mPts ;

    public YUVFrameData(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;

        mYUVType = YUV_TYPE_I420;

        // Sized for 4:2:0 sampling. A 640x480 frame gets 307200 Y bytes and 153600 chroma bytes,
        // which is the two quarter-size chroma planes together.
        mYData = ByteBuffer.allocateDirect(width * height);
        mUVData = ByteBuffer.allocateDirect(width * height / 2);
    }

    public void putYUVData(byte[] yuvData_y, byte[] yuvData_uv) {
        // Copies exactly width*height and width*height/2 bytes, so a shorter source array makes
        // put throw. Each put advances the buffer position, which is why both buffers are rewound
        // below.
        mYData.put(yuvData_y, 0, mWidth * mHeight);
        mUVData.put(yuvData_uv, 0, mWidth * mHeight / 2);

        mYData.position(0);
        mUVData.position(0);
    }

    public Bitmap getBitmap() {
        int width = this.getWidth();
        int height = this.getHeight();

        ByteBuffer yuvData_y = this.getYData();
        ByteBuffer yuvData_uv = this.getUVData();
        // Four bytes per output pixel for 32-bit RGB. For 640x480 that is 1228800 bytes.
        ByteBuffer rgbData = ByteBuffer.allocateDirect((width * height) << 2);

        JniAPI.nativeYUV420TORGB32(mYUVType, width, height, yuvData_y, yuvData_uv, rgbData);

        Log.d(TAG, "getBitmap: width * height = " + (width * height));
        int[] tmpData = new int[width * height];
        // Reads the converted bytes back as one int per pixel, using the buffer's byte order,
        // which is big-endian for a freshly allocated ByteBuffer.
        rgbData.asIntBuffer().get(tmpData);

        Bitmap tmpBitmap = Bitmap.createBitmap(tmpData, width, height, Bitmap.Config.ARGB_8888);

        return tmpBitmap;
    }

    public Bitmap getRgb565Bitmap(int dstWidth, int dstHeight) {
        int width = this.getWidth();
        int height = this.getHeight();
        ByteBuffer yuvData_y = this.getYData();
        ByteBuffer yuvData_uv = this.getUVData();
        ByteBuffer rgbData = ByteBuffer.allocateDirect((width * height) << 2);

        // 执行yuv转rgb的操作
        JniAPI.nativeYUV420TORGB32(mYUVType, width, height, yuvData_y, yuvData_uv, rgbData);
        int[] tmpData = new int[width * height];
        rgbData.asIntBuffer().get(tmpData);
        // 创建bitmap
        Bitmap tmpBitmap = Bitmap.createBitmap(tmpData, width, height, Bitmap.Config.RGB_565);
        // Scales with bilinear filtering to the requested size and returns only the scaled copy.
        return Bitmap.createScaledBitmap(tmpBitmap, dstWidth, dstHeight, true);
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public ByteBuffer getYData() {
        // Rewinding here lets repeated conversions read the plane from its start, even after an
        // earlier read moved the position.
        mYData.position(0);
        return mYData;
    }

    public ByteBuffer getUVData() {
        mUVData.position(0);
        return mUVData;
    }

    public int getYUVType() {
        return mYUVType;
    }

    public void setYUVType(int yuvType) {
        this.mYUVType = yuvType;
    }

    public int getFrameType() {
        return mFrameType;
    }

    public void setFrameType(int mFrameType) {
        this.mFrameType = mFrameType;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int streamType) {
        this.mStreamType = streamType;
    }

    public long getPts() {
        return mPts;
    }

    public void setPts(long pts) {
        this.mPts = pts;
    }
}
