package com.android.bc.Zxing.camera;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The phone's back camera (android.hardware.Camera) for the QR scanner: opens it on the preview
 * surface in portrait, hands single preview frames and auto-focus results to handlers, switches
 * the torch, and knows the framing rectangle (the square of the viewfinder) on the screen and in
 * the preview frames.
 */
public final class CameraManager {

    private static final String TAG = "CameraManager";

    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 900;
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager sCameraManager;

    private final Context mContext;
    private Camera mCamera;
    private boolean mIsPreviewing;
    private boolean mIsHasCamera = true;
    private Point mScreenResolution;
    private Point mPreviewSize;
    private Rect mFramingRect;
    private Rect mFramingRectInPreview;
    private CameraManagerDelegate mCameraManagerDelegate;

    private Handler mPreviewHandler;
    private int mPreviewMessage;
    private Handler mAutoFocusHandler;
    private int mAutoFocusMessage;

    /**
     * Told when it turns out whether the camera can be opened (a denied permission makes the
     * open fail), so the page can show or hide its "no camera permission" view.
     */
    public interface CameraManagerDelegate {
        void onCameraPermissionViewUpdated();
    }

    public static void init(Application application) {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager(application);
        }
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    private CameraManager(Context context) {
        mContext = context;
    }

    public void setCameraManagerDelegate(CameraManagerDelegate delegate) {
        mCameraManagerDelegate = delegate;
    }

    /**
     * False once the camera failed to open (no camera, or no permission to use it).
     */
    public boolean getIsHasCamera() {
        return mIsHasCamera;
    }

    private void setIsHasCamera(boolean isHasCamera) {
        boolean isChanged = mIsHasCamera != isHasCamera;
        mIsHasCamera = isHasCamera;
        if (isChanged && mCameraManagerDelegate != null) {
            mCameraManagerDelegate.onCameraPermissionViewUpdated();
        }
    }

    /**
     * Opens the camera and shows its preview on the surface.
     *
     * @throws IOException when the camera can't be opened or can't use the surface
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            Camera camera;
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
            if (camera == null) {
                setIsHasCamera(false);
                throw new IOException("the camera can't be opened");
            }
            mCamera = camera;
            setIsHasCamera(true);
            mCamera.setPreviewDisplay(holder);
            configureCamera();
        }
    }

    private void configureCamera() {
        mScreenResolution = getScreenResolution();
        Camera.Parameters parameters = mCamera.getParameters();
        // The preview is landscape; the screen is portrait.
        mPreviewSize = findBestPreviewSize(parameters, mScreenResolution.y, mScreenResolution.x);
        if (mPreviewSize != null) {
            parameters.setPreviewSize(mPreviewSize.x, mPreviewSize.y);
        } else {
            Camera.Size size = parameters.getPreviewSize();
            mPreviewSize = size == null ? new Point(mScreenResolution.y, mScreenResolution.x) : new Point(size.width, size.height);
        }
        try {
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "(configureCamera) --- " + e.getMessage());
        }
        mCamera.setDisplayOrientation(90);
        mFramingRect = null;
        mFramingRectInPreview = null;
    }

    private Point getScreenResolution() {
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    /**
     * The supported preview size closest to the screen (both landscape).
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width - width) + Math.abs((long) size.height - height);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return new Point(best.width, best.height);
    }

    public void closeDriver() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void startPreview() {
        if (mCamera != null && !mIsPreviewing) {
            mCamera.startPreview();
            mIsPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mIsPreviewing) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewHandler = null;
            mAutoFocusHandler = null;
            mIsPreviewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message (obj the YUV data, arg1 and arg2 the
     * frame's width and height).
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (mCamera != null && mIsPreviewing) {
            mPreviewHandler = handler;
            mPreviewMessage = message;
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    /**
     * Focuses once; the handler gets message (obj whether it succeeded) a moment later, to ask
     * again.
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (mCamera != null && mIsPreviewing) {
            mAutoFocusHandler = handler;
            mAutoFocusMessage = message;
            try {
                mCamera.autoFocus(mAutoFocusCallback);
            } catch (RuntimeException e) {
                Log.e(TAG, "(requestAutoFocus) --- " + e.getMessage());
            }
        }
    }

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = mPreviewHandler;
            if (handler != null && mPreviewSize != null) {
                Message message = handler.obtainMessage(mPreviewMessage, mPreviewSize.x, mPreviewSize.y, data);
                message.sendToTarget();
                mPreviewHandler = null;
            }
        }
    };

    private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = mAutoFocusHandler;
            if (handler != null) {
                Message message = handler.obtainMessage(mAutoFocusMessage, success);
                handler.sendMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS);
                mAutoFocusHandler = null;
            }
        }
    };

    /**
     * Torch on.
     */
    public void on() {
        setTorch(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Torch off.
     */
    public void off() {
        setTorch(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setTorch(String flashMode) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes == null || !flashModes.contains(flashMode)) {
                return;
            }
            parameters.setFlashMode(flashMode);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * The square on the screen where the code should be held, centred, 5/8 of the screen's width.
     */
    public Rect getFramingRect() {
        if (mFramingRect == null) {
            Point screen = mScreenResolution != null ? mScreenResolution : getScreenResolution();
            int size = screen.x * 5 / 8;
            size = Math.max(MIN_FRAME_SIZE, Math.min(size, MAX_FRAME_SIZE));
            size = Math.min(size, Math.min(screen.x, screen.y));
            int left = (screen.x - size) / 2;
            int top = (screen.y - size) / 2;
            mFramingRect = new Rect(left, top, left + size, top + size);
        }
        return mFramingRect;
    }

    /**
     * The framing square in the coordinates of a preview frame turned to portrait.
     */
    public Rect getFramingRectInPreview() {
        if (mFramingRectInPreview == null) {
            Rect rect = new Rect(getFramingRect());
            Point screen = mScreenResolution != null ? mScreenResolution : getScreenResolution();
            if (mPreviewSize != null) {
                // Portrait: the preview's height runs along the screen's width.
                rect.left = rect.left * mPreviewSize.y / screen.x;
                rect.right = rect.right * mPreviewSize.y / screen.x;
                rect.top = rect.top * mPreviewSize.x / screen.y;
                rect.bottom = rect.bottom * mPreviewSize.x / screen.y;
            }
            mFramingRectInPreview = rect;
        }
        return mFramingRectInPreview;
    }

    /**
     * The luminance of the framing square of a portrait frame.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        int left = Math.max(0, Math.min(rect.left, width - 1));
        int top = Math.max(0, Math.min(rect.top, height - 1));
        int cropWidth = Math.min(rect.width(), width - left);
        int cropHeight = Math.min(rect.height(), height - top);
        return new PlanarYUVLuminanceSource(data, width, height, left, top, cropWidth, cropHeight, false);
    }
}
