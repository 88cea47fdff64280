/*
 * One tile of a GL-drawn video player grid: a gray rectangle whose children hold a background
 * snapshot, the live YUV picture, corner status icons, a dim overlay, a center icon or spinner
 * with a caption, a selection border and an HDD error panel. Callers push decoded frames through
 * setImageData and toggle icons through the setters, and each icon toggle reruns relayoutSubMeta
 * to repack the corner row from right to left. Pinch and scroll listeners both edit the shared
 * mMatrix, clamp it with makeMatrixInBounds, then hand it to the YUV surface. The pinch listener
 * can instead pass a gesture to an IPlayerCellPinchDelegate. Icon bitmaps are static, decoded once
 * and shared by every cell.
 */
package com.android.bc.bcsurface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.annotation.DrawableRes;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Setting the frame through either setFrame override recomputes the centered and corner children;
 * full-size layers depend on their resize masks.
 */
public class BCGLPlayerCell extends GLColorRectMeta {
    private static final String TAG = "BCGLPlayerCell";

    /**
     * LOADING shows the progress spinner and hides the center icon, NONE hides both, and every
     * other value shows the center icon with its own bitmap.
     */
    public enum CENTER_IMAGE_MODE { NONE, LOADING, PLAY, RELOAD, PASSWORD, VIDEOLOST,CHECK,INITIALIZATION }

    /**
     * Consulted by PinchListener to decide whether a pinch zooms the picture or is handed off;
     * while null, every pinch zooms the picture.
     */
    private IPlayerCellPinchDelegate mPinchDelegate = null;

    /**
     * Snapshot loaded from mBackgroundImagePath, shown when no live frame is present.
     */
    private GLImageSurfaceMeta mBackgroundMeta = null;
    /**
     * Receives each decoded frame and the current zoom and pan matrix.
     */
    private GLYUVSurfaceMeta mYUVSurfaceMeta = null;
    private GLLineRectMeta mSelectionMeta = null;
    private GLColorRectMeta mDarkBackgroundMeta = null;
    private GLProgressMeta2 mProgressbarMeta = null;
    private GLImageSurfaceMeta mReconnectMeta = null;
    private GLImageSurfaceMeta mAiMDStateImageMeta = null;
    private GLImageSurfaceMeta mOldMDStateImageMeta = null;
    private GLImageSurfaceMeta mPeopleAlarmImageMeta = null;
    private GLImageSurfaceMeta mVehicleAlarmImageMeta = null;
    private GLImageSurfaceMeta mTalkImageMeta = null;
    private GLImageSurfaceMeta mLowBatteryMeta = null;
    private GLImageSurfaceMeta mRecordContentMeta = null;
    private GLFontSurfaceMeta mRecordFontMeta = null;
    private GLFontSurfaceMeta mStateFontMeta = null;
    /**
     * Opaque panel that parents both the HDD tip text and the help button, so hiding it hides
     * both.
     */
    private GLColorRectMeta mHddErrorLayoutMeta = null;
    private GLFontSurfaceMeta mHddErrorTipsTvMeta = null;
    private GLFontSurfaceMeta mHddErrorTipsButtonMeta = null;

    /**
     * Created on each record start and cancelled on stop; its task runs on the Timer thread and
     * rewrites mRecordFontMeta once per second.
     */
    private Timer mRecordTimer;
    /**
     * Decoded once in the static initializer and shared by every cell; they stay null if no
     * application context exists when the class loads.
     */
    private static Bitmap mDisconnectBitmap = null;
    private static Bitmap mPlayBitmap = null;
    private static Bitmap mReconnectBitmap = null;
    private static Bitmap mPasswordBitmap = null;
    private static Bitmap mMDStateBitmap = null;
    private static Bitmap mPeopleAlarmBitmap = null;
    private static Bitmap mVehicleAlarmBitmap = null;
    private static Bitmap mTalkStateBitmap = null;
    private static Bitmap mRecordBitmap = null;
    private static Bitmap mLowBatteryBitmap = null;
    private static Bitmap mCheckBitmap = null;
    private static Bitmap mInitializationBitmap = null;
    private static Bitmap mOldMDStateBitmap = null;

    /**
     * -1 until setIndex assigns the cell's slot.
     */
    private int mIndex = -1;
    /**
     * A null or empty path means there is no background snapshot to load.
     */
    private String mBackgroundImagePath = "";
    private boolean mNeedReloadBackground = false;   // After call clearBackground, mark to reload backgroundImage
    private ImageLoadingListener mImageLoadingListener = null;
    /**
     * Identity means unzoomed; isScaled, the listeners and makeMatrixInBounds all read or write
     * this matrix.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Scratch buffer filled by getValues in makeMatrixInBounds.
     */
    private float[] mMatrixValues = new float[9];
    /**
     * Fraction of the cell width and height the picture covers in original-ratio mode, where 1
     * means it fills that axis; set by setImageData and used by makeMatrixInBounds.
     */
    private float mXPercentage = 1;
    private float mYPercentage = 1;

    static {
        Context context = GlobalApplication.getInstance().getApplicationContext();
        if(context!=null) {
            mPlayBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.liveview_view_refresh);
            mReconnectBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_reload);
            mPasswordBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_password_error);
            mDisconnectBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cell_disconnect);
            mLowBatteryBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.preview_low_battery);
            mMDStateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ai_md);
            mOldMDStateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_md_mark);
            mPeopleAlarmBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ai_human);
            mVehicleAlarmBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ai_car);
            mRecordBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_record_mark);
            mCheckBitmap =   BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud_order_success);
            mTalkStateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.immersionmodel_mute);
            mInitializationBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.live_initialization);

        }
    }

    /**
     * Children must exist before the listeners are attached, because both listeners read mMatrix
     * and mYUVSurfaceMeta.
     */
    public BCGLPlayerCell() {
        initSubMetas();
        initListeners();
    }

    /**
     * Children are added in this order: background, YUV picture, talk icon, detection icons,
     * record badge, battery icon, dim overlay, center icon, selection border, spinner, caption and
     * HDD panel. Sizes here come from whatever frame the cell has at construction, so
     * relayoutSubMeta at the end, and again on every setFrame, recomputes the positions that
     * depend on size.
     */
    private void initSubMetas() {
        float screenSize = 0;
        float imageSize = 0;
        float actualWidth = 0;
        float textHeight = 0;

        setRectColor(0.39f, 0.39f, 0.39f);

        mBackgroundMeta = new GLImageSurfaceMeta();
        mBackgroundMeta.setFrame(0, 0, getFrame().size.width, getFrame().size.height);
        mBackgroundMeta.setResizeMask(RESIZE_MASK_FIXED_WIDTH | RESIZE_MASK_FIXED_HEIGHT);
        addSubMeta(mBackgroundMeta);

        mYUVSurfaceMeta = new GLYUVSurfaceMeta();
        mYUVSurfaceMeta.setFrame(0, 0, getFrame().size.width, getFrame().size.height);
        mYUVSurfaceMeta.setResizeMask(RESIZE_MASK_FIXED_WIDTH | RESIZE_MASK_FIXED_HEIGHT);
        addSubMeta(mYUVSurfaceMeta);

        {
            // The talk icon sits at the top-right corner at the bitmap's native pixel size rather
            // than the scaled icon size used for the other corner icons.
            mTalkImageMeta = new GLImageSurfaceMeta(true);
            mTalkImageMeta.setFrame(getFrame().size.width - mTalkStateBitmap.getWidth(), 0, mTalkStateBitmap.getWidth(), mTalkStateBitmap.getHeight());
            mTalkImageMeta.setResizeMask(RESIZE_MASK_FIXED_LEFT | RESIZE_MASK_FIXED_TOP);
            addSubMeta(mTalkImageMeta);
            mTalkImageMeta.setBitmap(mTalkStateBitmap);
            mTalkImageMeta.setVisible(false);
        }

        {
            // The four detection icons start as hidden 10dp squares at the right edge, 5dp down;
            // relayoutSubMeta moves each one only while it is visible.
            screenSize = Utility.dip2px(10);
            mAiMDStateImageMeta = new GLImageSurfaceMeta();
            mAiMDStateImageMeta.setFrame(getFrame().size.width - screenSize, Utility.dip2px(5), screenSize, screenSize);
            mAiMDStateImageMeta.setResizeMask(RESIZE_MASK_FIXED_LEFT | RESIZE_MASK_FIXED_BOTTOM);
            addSubMeta(mAiMDStateImageMeta);
            mAiMDStateImageMeta.setBitmap(mMDStateBitmap);
            mAiMDStateImageMeta.setVisible(false);

            screenSize = Utility.dip2px(10);
            mOldMDStateImageMeta = new GLImageSurfaceMeta();
            mOldMDStateImageMeta.setFrame(getFrame().size.width - screenSize, Utility.dip2px(5), screenSize, screenSize);
            mOldMDStateImageMeta.setResizeMask(RESIZE_MASK_FIXED_LEFT | RESIZE_MASK_FIXED_BOTTOM);
            addSubMeta(mOldMDStateImageMeta);
            mOldMDStateImageMeta.setBitmap(mOldMDStateBitmap);
            mOldMDStateImageMeta.setVisible(false);

            screenSize = Utility.dip2px(10);
            mPeopleAlarmImageMeta = new GLImageSurfaceMeta();
            mPeopleAlarmImageMeta.setFrame(getFrame().size.width - screenSize, Utility.dip2px(5), screenSize, screenSize);
            mPeopleAlarmImageMeta.setResizeMask(RESIZE_MASK_FIXED_LEFT | RESIZE_MASK_FIXED_BOTTOM);
            addSubMeta(mPeopleAlarmImageMeta);
            mPeopleAlarmImageMeta.setBitmap(mPeopleAlarmBitmap);
            mPeopleAlarmImageMeta.setVisible(false);

            screenSize = Utility.dip2px(10);
            mVehicleAlarmImageMeta = new GLImageSurfaceMeta();
            mVehicleAlarmImageMeta.setFrame(getFrame().size.width - screenSize, Utility.dip2px(5), screenSize, screenSize);
            mVehicleAlarmImageMeta.setResizeMask(RESIZE_MASK_FIXED_LEFT | RESIZE_MASK_FIXED_BOTTOM);
            addSubMeta(mVehicleAlarmImageMeta);
            mVehicleAlarmImageMeta.setBitmap(mVehicleAlarmBitmap);
            mVehicleAlarmImageMeta.setVisible(false);
        }

        {
            screenSize = Utility.dip2px(10);
            // actualWidth is the bitmap's width over height, so the badge keeps its proportions; a
            // 60x20 bitmap gives 3, making a 10dp-tall badge 30dp wide.
            actualWidth = (float)mRecordBitmap.getWidth() / (float)mRecordBitmap.getHeight();
            mRecordContentMeta = new GLImageSurfaceMeta();
            mRecordContentMeta.setFrame(getFrame().size.width - (screenSize * actualWidth), Utility.dip2px(5), screenSize * actualWidth, screenSize);
            mRecordContentMeta.setResizeMask(RESIZE_MASK_FIXED_LEFT | RESIZE_MASK_FIXED_BOTTOM);
            mRecordContentMeta.setBitmap(mRecordBitmap);
            addSubMeta(mRecordContentMeta);
            mRecordFontMeta = new GLFontSurfaceMeta();
            mRecordFontMeta.setText("00:00");
            mRecordFontMeta.setFontColor(Color.WHITE);
            // The timer text starts three eighths of the way across the badge and is centered
            // vertically with a 1 pixel nudge down.
            mRecordFontMeta.setFrameOrigin(mRecordContentMeta.getFrame().size.width / 8.0f * 3 , ((screenSize - mRecordFontMeta.getFrame().size.height) / 2.0f) + 1);
            // Added as a child of the badge, so hiding the badge hides the timer text too.
            mRecordContentMeta.addSubMeta(mRecordFontMeta);
            mRecordContentMeta.setVisible(false);
        }

        {
            screenSize = Utility.dip2px(10);
            // Starts aspect-correct like the record badge, but relayoutSubMeta later gives it a
            // square iconSize frame.
            actualWidth = (float)mLowBatteryBitmap.getWidth() / (float)mLowBatteryBitmap.getHeight();
            mLowBatteryMeta = new GLImageSurfaceMeta();
            mLowBatteryMeta.setFrame(getFrame().size.width - (screenSize * actualWidth), Utility.dip2px(5), screenSize * actualWidth, screenSize);
            mLowBatteryMeta.setResizeMask(RESIZE_MASK_FIXED_LEFT | RESIZE_MASK_FIXED_BOTTOM);
            addSubMeta(mLowBatteryMeta);
            mLowBatteryMeta.setBitmap(mLowBatteryBitmap);
            mLowBatteryMeta.setVisible(false);
        }

        // A 33dp starting size for the center icon; relayoutSubMeta replaces it with a value
        // clamped to the cell height.
        imageSize = Utility.dip2px(33);
        mDarkBackgroundMeta = new GLColorRectMeta();
        // Black at 30 percent alpha, used to dim the picture under the center icon when
        // setDarkBackgroundVisible turns it on.
        mDarkBackgroundMeta.setRectColor(0, 0, 0, 0.3f);
        mDarkBackgroundMeta.setFrame(0, 0, getFrame().size.width, getFrame().size.height);
        mDarkBackgroundMeta.setResizeMask(RESIZE_MASK_FIXED_WIDTH | RESIZE_MASK_FIXED_HEIGHT);
        addSubMeta(mDarkBackgroundMeta);
        mDarkBackgroundMeta.setVisible(false);

        mReconnectMeta = new GLImageSurfaceMeta(true);
        mReconnectMeta.setFrame((getFrame().size.width - imageSize) / 2, (getFrame().size.height - imageSize) / 2, imageSize, imageSize);
        mReconnectMeta.setResizeMask(RESIZE_MASK_FIXED_LEFT | RESIZE_MASK_FIXED_RIGHT | RESIZE_MASK_FIXED_TOP | RESIZE_MASK_FIXED_BOTTOM);
        mReconnectMeta.setBitmap(mPlayBitmap);
        addSubMeta(mReconnectMeta);

        mSelectionMeta = new GLLineRectMeta();
        // Inset by 2 pixels on every side so the whole border line stays inside the cell.
        mSelectionMeta.setFrame(2, 2, getFrame().size.width - 4, getFrame().size.height - 4);
        mSelectionMeta.setResizeMask(RESIZE_MASK_FIXED_WIDTH | RESIZE_MASK_FIXED_HEIGHT);
        addSubMeta(mSelectionMeta);

        {
            // Starting border gray of 68 out of 255 on each channel, kept until setSelected picks
            // a color resource.
            float r = 68;
            float g = 68;
            float b = 68;
            mSelectionMeta.setRectColor(r / 255, g / 255, b / 255);
        }

        float progressbarSize = Utility.dip2px(30);
        mProgressbarMeta = new GLProgressMeta2();
        mProgressbarMeta.setFrame((getFrame().size.width - progressbarSize) / 2, (getFrame().size.height - progressbarSize) / 2, progressbarSize, progressbarSize);
        mProgressbarMeta.setResizeMask(RESIZE_MASK_FIXED_LEFT | RESIZE_MASK_FIXED_RIGHT | RESIZE_MASK_FIXED_TOP | RESIZE_MASK_FIXED_BOTTOM);
        addSubMeta(mProgressbarMeta);
        mProgressbarMeta.setVisible(false);

        textHeight = Utility.dip2px(20);
        mStateFontMeta = new GLFontSurfaceMeta();
        mStateFontMeta.setText("Opening ...");
        mStateFontMeta.setFontColor(Color.WHITE);
        // The caption is centered horizontally in a 20dp band just below the center icon.
        mStateFontMeta.setFrameCenterOfFrame(0, mReconnectMeta.getFrame().bottom() + Utility.dip2px(2), getFrame().size.width, textHeight);
        mStateFontMeta.setResizeMask(RESIZE_MASK_FIXED_LEFT | RESIZE_MASK_FIXED_RIGHT | RESIZE_MASK_FIXED_TOP | RESIZE_MASK_FIXED_BOTTOM);
        addSubMeta(mStateFontMeta);

        // HDD error state ui
        textHeight = Utility.dip2px(20);
        mHddErrorLayoutMeta = new GLColorRectMeta();
        // Fully opaque, so the panel hides the picture and every icon drawn before it.
        mHddErrorLayoutMeta.setRectColor(0.18f, 0.18f, 0.18f, 1);
        mHddErrorLayoutMeta.setFrame(0, 0, getFrame().size.width, getFrame().size.height);
        mHddErrorLayoutMeta.setResizeMask(RESIZE_MASK_FIXED_WIDTH | RESIZE_MASK_FIXED_HEIGHT);
        addSubMeta(mHddErrorLayoutMeta);
        mHddErrorLayoutMeta.setVisible(false);

        mHddErrorTipsTvMeta = new GLFontSurfaceMeta();
        mHddErrorTipsTvMeta.setFontColor(Color.WHITE);
        mHddErrorTipsTvMeta.setFontSize(Utility.dip2px(13));
        // Tip text is centered in a band starting at the center icon's top, and the help button
        // sits below the icon's bottom.
        mHddErrorTipsTvMeta.setFrameCenterOfFrame(0, mReconnectMeta.getFrame().top() + Utility.dip2px(2), getFrame().size.width, textHeight);
        mHddErrorTipsTvMeta.setResizeMask(RESIZE_MASK_FIXED_LEFT | RESIZE_MASK_FIXED_RIGHT | RESIZE_MASK_FIXED_TOP | RESIZE_MASK_FIXED_BOTTOM);
        mHddErrorLayoutMeta.addSubMeta(mHddErrorTipsTvMeta);

        mHddErrorTipsButtonMeta = new GLFontSurfaceMeta();
        mHddErrorTipsButtonMeta.setText(Utility.getResString(R.string.common_click_for_help));
        mHddErrorTipsButtonMeta.setFontColor(Utility.getResColor(R.color.common_blue));
        mHddErrorTipsButtonMeta.setFontSize(Utility.dip2px(13));
        // The starting band uses the full cell height; relayoutSubMeta later narrows it to 20dp.
        mHddErrorTipsButtonMeta.setFrameCenterOfFrame(0, mReconnectMeta.getFrame().bottom() + Utility.dip2px(2), getFrame().size.width, getFrame().size.height);
        mHddErrorTipsButtonMeta.setResizeMask(RESIZE_MASK_FIXED_LEFT | RESIZE_MASK_FIXED_RIGHT | RESIZE_MASK_FIXED_TOP | RESIZE_MASK_FIXED_BOTTOM);
        mHddErrorLayoutMeta.addSubMeta(mHddErrorTipsButtonMeta);

        relayoutSubMeta();
    }

    /**
     * Pans a zoomed picture. accept returns true only while mMatrix is not identity.
     */
    private class ScrollListener implements IGLSurfaceMeta.IOnScrollListener {
        private PointF mCenterPointF = new PointF();
        private PointF mStartPointF = new PointF();
        private Matrix mStartMatrix = new Matrix();
        private float[] mStartMatrixValues = new float[9];

        @Override
        public boolean accept() {
            return BCGLPlayerCell.this.isScaled();
        }

        @Override
        public void onDown(MotionEvent e) {
            // onDown snapshots the touch point and the matrix so that onScroll can rebuild from
            // the starting state instead of adding up per-event deltas.
            float centerX = BCGLPlayerCell.this.getFrame().size.width;
            float centerY = BCGLPlayerCell.this.getFrame().size.height;

            mCenterPointF.set(centerX / 2, centerY / 2);
            mStartPointF.set(e.getX(), e.getY());
            mStartMatrix.set(BCGLPlayerCell.this.mMatrix);
            mStartMatrix.getValues(mStartMatrixValues);
        }

        @Override
        public void onUp(MotionEvent e) {

        }

        @Override
        public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Translate from the matrix at touch down by the total finger offset
            float dx = e2.getX() - mStartPointF.x;
            float dy = e2.getY() - mStartPointF.y;

            // For example, going down at (100,100) and dragging to (130,90) applies
            // translate(30,-10) to the matrix saved at touch down, so there is no drift however
            // many events arrive.
            BCGLPlayerCell.this.mMatrix.set(mStartMatrix);
            BCGLPlayerCell.this.mMatrix.postTranslate(dx, dy);
            // The clamp runs before the matrix reaches the surface, so the picture edge cannot be
            // dragged into the cell.
            BCGLPlayerCell.this.makeMatrixInBounds();
            BCGLPlayerCell.this.mYUVSurfaceMeta.setTransformWithMatrix(BCGLPlayerCell.this.mMatrix);
        }
    }

    /**
     * Chosen once per gesture: ZOOM means the delegate took the gesture, and EZOOM means the
     * picture itself is being scaled.
     */
    private enum PINCH_MODE {
        UNKNOWN,
        ZOOM,   // 放大
        EZOOM   // 电子缩放
    };

    /**
     * Scales the picture about the fingers' starting midpoint, or on the first qualifying move
     * hands the gesture to the delegate once and then ignores the rest of it. Each event rebuilds
     * the matrix from the copy saved when the spacing first passed the threshold.
     */
    private class PinchListener implements IGLSurfaceMeta.IOnPinchListener {
        /**
         * Finger spacings of 20 or less never set a baseline or change the scale.
         */
        private static final int MIX_CONTROL_DISTANCE = 20;
        /**
         * Upper limit on the absolute scale stored in the matrix.
         */
        public static final int MAX_SCALE = 100;

        /**
         * -1 means no baseline yet; the first event with enough spacing records it.
         */
        private float mStartDistance = -1;
        private Matrix mStartMatrix = new Matrix();
        private PointF mMiddlePointF = new PointF();
        private PointF mCenterPointF = new PointF();
        private float[] mStartMatrixValues = new float[9];
        private PINCH_MODE mPinchMode = PINCH_MODE.UNKNOWN;
        /**
         * True only when the gesture began unzoomed, so onStartElectronicZoomIn fires at most
         * once, as the gesture first zooms the cell.
         */
        private boolean mCanCallbackStartElectronicZoomIn = false;

        @Override
        public void onDown(MotionEvent e) {
            // Every new touch starts undecided and without a baseline.
            mPinchMode = PINCH_MODE.UNKNOWN;
            mStartDistance = -1;
            float centerX = BCGLPlayerCell.this.getFrame().size.width;
            float centerY = BCGLPlayerCell.this.getFrame().size.height;

            mCenterPointF.set(centerX / 2, centerY / 2);

            mCanCallbackStartElectronicZoomIn = ! BCGLPlayerCell.this.isScaled();
        }

        @Override
        public void onPinch(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float currentDistance;

            currentDistance = Utility.spacing(e2);
            if (currentDistance > MIX_CONTROL_DISTANCE) {
                // The baseline captures the spacing, the matrix and the midpoint of the first two
                // pointers, which serves as the pivot for the rest of the gesture.
                if (-1 == mStartDistance) {
                    mStartDistance = currentDistance;
                    mStartMatrix.set(BCGLPlayerCell.this.mMatrix);
                    mStartMatrix.getValues(mStartMatrixValues);

                    Matrix ivMatrix = new Matrix();
                    mStartMatrix.invert(ivMatrix);

                    // calculate middle point
                    float x = (e2.getX(0) + e2.getX(1)) / 2;
                    float y = (e2.getY(0) + e2.getY(1)) / 2;
                    mMiddlePointF.set(x, y);
                }

                // Calc scale
                float scale = 1;
                // Only MSCALE_X is read, since both axes are always scaled by the same factor.
                float startScale = mStartMatrixValues[0];
                // Ratio to the baseline spacing; a start of 100 and a current spacing of 150 gives
                // 1.5.
                scale = currentDistance / mStartDistance;

                if(scale > 1) {
                    // Max call back
                    if (mPinchDelegate != null && !mPinchDelegate.acceptElectronicZoomIn()) {
                        if (PINCH_MODE.UNKNOWN == mPinchMode) {
                            mPinchDelegate.playerCellPinchZoomIn();
                            mPinchMode = PINCH_MODE.ZOOM;
                        }
                        return;
                    }
                } else if(scale < 1) {
                    // Min call back
                    if (mPinchDelegate != null && !isScaled()) {
                        if (PINCH_MODE.UNKNOWN == mPinchMode) {
                            mPinchDelegate.playerCellPinchZoomOut();
                            mPinchMode = PINCH_MODE.ZOOM;
                        }
                        return;
                    }
                } else {
                    // Equal spacing clears the mode and returns before the clamp and push below.
                    mPinchMode = PINCH_MODE.UNKNOWN;
                    return;     // equal
                }

                // Once the delegate has taken the gesture, later moves in either direction do
                // nothing.
                if (PINCH_MODE.ZOOM == mPinchMode) {
                    return;
                }

                mPinchMode = PINCH_MODE.EZOOM;

                // Handle exceeded scale
                float newScale = startScale * scale;
                if (newScale > MAX_SCALE) {
                    newScale = MAX_SCALE;
                } else if (newScale < 1) {
                    newScale = 1;
                }
                newScale /= startScale;

                // calculate absolute coordinates by mMiddlePointF
                float x = mMiddlePointF.x- mCenterPointF.x;
                float y = mMiddlePointF.y- mCenterPointF.y;

                // Rebuilding from the saved matrix keeps successive ratios from compounding.
                BCGLPlayerCell.this.mMatrix.set(mStartMatrix);
                BCGLPlayerCell.this.mMatrix.postScale(newScale, newScale, x, y );
            }
            // The clamp and push also run for events below the spacing threshold.
            BCGLPlayerCell.this.makeMatrixInBounds();
            BCGLPlayerCell.this.mYUVSurfaceMeta.setTransformWithMatrix(BCGLPlayerCell.this.mMatrix);

            // Fires once per gesture, on the first event where a gesture that began unzoomed
            // leaves the matrix non-identity.
            if (BCGLPlayerCell.this.isScaled() && mCanCallbackStartElectronicZoomIn) {
                mCanCallbackStartElectronicZoomIn = false;

                if (mPinchDelegate != null) {
                    mPinchDelegate.onStartElectronicZoomIn();
                }
            }
        }

        @Override
        public void onUp(MotionEvent e) {
            // Clearing the baseline makes the next pinch start from the matrix as it is then.
            mStartDistance = -1;
            mPinchMode = PINCH_MODE.UNKNOWN;
        }
    };

    private void initListeners() {
        setOnPinchListener(new PinchListener());
        setOnScrollListener(new ScrollListener());
    }

    @Override
    public void setFrame(Frame frame) {
        super.setFrame(frame);
        relayoutSubMeta();
    }

    @Override
    public void setFrame(float x, float y, float w, float h) {
        super.setFrame(x, y, w, h);
        relayoutSubMeta();
    }

    /**
     * Center items get a side of height/4 clamped to between 20dp and 33dp; for a cell 100dp tall
     * that is 25dp, for 200dp it is 33dp and for 60dp it is 20dp. Corner icons are then packed
     * right to left starting 5dp from the right edge, and only visible ones are moved.
     */
    private void relayoutSubMeta() {
        float centerImageWidth = 0;
        float topMargin = 0;
        float rightMargin = 0;
        float iconSize = 0;
        float screenHeight = 0;

        // Center image
        screenHeight = getFrame().size.height;
        centerImageWidth = screenHeight / 4;
        centerImageWidth = Math.min(Utility.dip2px(33), centerImageWidth);
        centerImageWidth = Math.max(Utility.dip2px(20), centerImageWidth);
        mProgressbarMeta.setFrame((getFrame().size.width - centerImageWidth) / 2, (getFrame().size.height - centerImageWidth) / 2, centerImageWidth, centerImageWidth);
        mReconnectMeta.setFrame((getFrame().size.width - centerImageWidth) / 2, (getFrame().size.height - centerImageWidth) / 2, centerImageWidth, centerImageWidth);

        // The caption and HDD texts follow the center icon, so they are placed after it has been
        // sized.
        mStateFontMeta.setFrameCenterOfFrame(0, mReconnectMeta.getFrame().bottom() + Utility.dip2px(2), getFrame().size.width, Utility.dip2px(20));
        //设置文字的给布局也是让他居中
        mHddErrorTipsTvMeta.setFrameCenterOfFrame(0, mReconnectMeta.getFrame().top() + Utility.dip2px(2), getFrame().size.width, Utility.dip2px(20));
        mHddErrorTipsButtonMeta.setFrameCenterOfFrame(0, mReconnectMeta.getFrame().bottom() + Utility.dip2px(2), getFrame().size.width, Utility.dip2px(20));

        // Corner icon
        rightMargin = topMargin = Utility.dip2px(5);
        screenHeight = getFrame().size.height;
        iconSize = screenHeight / 5;
        iconSize = Math.min(Utility.dip2px(30), iconSize);
        iconSize = Math.max(Utility.dip2px(10), iconSize);

        if (mRecordContentMeta.getIsVisible()) {
            float recordWidth = (float) mRecordBitmap.getWidth() / (float) mRecordBitmap.getHeight();
            mRecordContentMeta.setFrame(getFrame().size.width - (iconSize * recordWidth) - rightMargin, topMargin, iconSize * recordWidth, iconSize);
            // Timer text is half the icon height and keeps its three-eighths horizontal offset
            // inside the badge.
            mRecordFontMeta.setFontSize(iconSize / 2);
            mRecordFontMeta.setFrameOrigin(mRecordContentMeta.getFrame().size.width / 8.0f * 3 , ((iconSize - mRecordFontMeta.getFrame().size.height) / 2.0f) + 1);
            rightMargin += mRecordContentMeta.getFrame().size.width;
        }
        if(mTalkImageMeta.getIsVisible()){
            // Talk keeps its native size pinned to the corner, yet still pushes later icons left
            // by iconSize.
            mTalkImageMeta.setFrame(getFrame().size.width  - mTalkStateBitmap.getWidth() , 0, mTalkStateBitmap.getWidth(), mTalkStateBitmap.getHeight());
            rightMargin += iconSize;
        }
        if (mAiMDStateImageMeta.getIsVisible()) {
            mAiMDStateImageMeta.setFrame(getFrame().size.width - iconSize - rightMargin, topMargin, iconSize, iconSize);
            rightMargin += iconSize;
        }
        if (mOldMDStateImageMeta.getIsVisible()) {
            mOldMDStateImageMeta.setFrame(getFrame().size.width - iconSize - rightMargin, topMargin, iconSize, iconSize);
            rightMargin += iconSize;
        }

        if (mPeopleAlarmImageMeta.getIsVisible()) {
            mPeopleAlarmImageMeta.setFrame(getFrame().size.width - iconSize - rightMargin, topMargin, iconSize, iconSize);
            rightMargin += iconSize;
        }

        if (mVehicleAlarmImageMeta.getIsVisible()) {
            mVehicleAlarmImageMeta.setFrame(getFrame().size.width - iconSize - rightMargin, topMargin, iconSize, iconSize);
            rightMargin += iconSize;
        }

        if (mLowBatteryMeta.getIsVisible()) {
            // The battery icon becomes a square here, unlike its aspect-correct starting frame.
            mLowBatteryMeta.setFrame(getFrame().size.width - iconSize - rightMargin, topMargin, iconSize, iconSize);
            rightMargin += iconSize;
        }
    }

    ///////////////////////////////////////////////////
    ///////////////Setters/////////////////////////////
    ///////////////////////////////////////////////////
    public void setSelected(boolean selected) {
        // Changes only the border color and line width: 5dp when selected, 1 otherwise.
        Context context = GlobalApplication.getInstance().getApplicationContext();
        int color = 0;
        float colorF[] = new float[3];
        float bolder = 1;

        if (selected) {
            color = context.getResources().getColor(R.color.player_cell_selection_color);
            bolder = Utility.dip2px(5);
        } else {
            color = context.getResources().getColor(R.color.player_cell_not_sel_color);
        }

        // The resource color is a packed ARGB int; alpha is dropped and each 8-bit channel is
        // shifted down before being divided by 255 below.
        colorF[0] = (float)((color & 0x00ff0000) >> 16);
        colorF[1] = (float)((color & 0x0000ff00) >> 8);
        colorF[2] = (float)((color & 0x000000ff));

        mSelectionMeta.setRectColor(colorF[0] / 255, colorF[1] / 255, colorF[2] / 255);
        mSelectionMeta.setLineWidth(bolder);
    }

    /**
     * In original-ratio mode, the axis with the smaller frame-to-cell ratio is reduced. A
     * 1920x1080 frame in a 400x400 cell gives xScale 4.8 and yScale 2.7, so mYPercentage is 0.5625
     * and mXPercentage is 1. Fractions above 0.9 snap to 1, so near-matching shapes fill the cell.
     * A null frame clears the surface and shows the background snapshot instead.
     */
    public void setImageData(YUVFrameData imageData) {
        if (imageData != null) {
            if (GlobalApplication.getInstance().getIsOriginalRatioDisplay()) {
                float xScale = imageData.getWidth() / getFrame().size.width;
                float yScale = imageData.getHeight() / getFrame().size.height;

                if (xScale < yScale) {
                    mXPercentage = xScale / yScale;
                    if (mXPercentage > 0.90f) {
                        mXPercentage = 1;
                    }
                    mYPercentage = 1;
                } else {
                    mYPercentage = yScale / xScale;
                    if (mYPercentage > 0.90f) {
                        mYPercentage = 1;
                    }
                    mXPercentage = 1;
                }
            } else {
                mXPercentage = mYPercentage = 1;
            }
            mYUVSurfaceMeta.update2(imageData.getWidth(), imageData.getHeight(), imageData.getYData(), imageData.getUVData(), imageData.getYUVType(), mXPercentage, mYPercentage);
            // Each live frame drops the snapshot and marks it for reload, so a later null frame
            // fetches the image again.
            clearBackground();
        } else {
            mYUVSurfaceMeta.clear();
            fillBackground();
        }
    }

    /**
     * A null path clears the snapshot at once with no reload pending; otherwise the reload flag
     * becomes true only when the path differs from the stored one.
     */
    public void setBackgroundImagePath(String backgroundImagePath) {
        if (backgroundImagePath == null) {
            clearBackground();
            mNeedReloadBackground = false;
        } else {
            mNeedReloadBackground = ! backgroundImagePath.equals(mBackgroundImagePath);
        }
        mBackgroundImagePath = backgroundImagePath;
    }

    /**
     * A null or empty path leaves no snapshot. The listener is created once and reused, and a load
     * starts only when a reload is pending or no bitmap is held. A completed load sets the bitmap,
     * a cancelled one calls this method again, and a failed one leaves the surface as it is.
     */
    private void fillBackground() {
        if (null == mBackgroundImagePath || mBackgroundImagePath.isEmpty()) {
            mBackgroundMeta.setBitmap(null);
            return;
        }

        if (null == mImageLoadingListener) {
            mImageLoadingListener = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    mBackgroundMeta.setBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    fillBackground();       // retry
                }
            };
        }

        if (mNeedReloadBackground || (! mBackgroundMeta.hasBitmap())) {
            ImageLoader.getInstance().loadImage(mBackgroundImagePath, mImageLoadingListener);
        }
    }

    /**
     * Marks a reload whenever any path is stored, the empty string included; fillBackground
     * filters that out.
     */
    private void clearBackground() {
        mBackgroundMeta.setBitmap(null);
        mNeedReloadBackground = (null != mBackgroundImagePath);
    }

    public boolean isScaled() {
        return ! mMatrix.isIdentity();
    }

    /**
     * Limits the translation on each axis to half of how far the scaled picture overflows the
     * cell. For width 400, scale 2 and an X fraction of 1, the limit is 200, so a transX of 250 is
     * moved back by 50. With an X fraction of 0.5 at scale 2 the overflow is 0, so the picture
     * stays centered on that axis until it is wider than the cell.
     */
    private void makeMatrixInBounds() {
        float scale = 1;
        float dx = 0;
        float dy = 0;
        float transX = 0;
        float transY = 0;
        float maxTransX = 0;
        float maxTransY = 0;

        mMatrix.getValues(mMatrixValues);
        scale = mMatrixValues[Matrix.MSCALE_X];
        transX = mMatrixValues[Matrix.MTRANS_X];
        transY = mMatrixValues[Matrix.MTRANS_Y];

        maxTransX = getFrame().size.width * (scale * mXPercentage - 1) / 2;
        if (maxTransX < 0) {
            maxTransX = 0;
        }

        maxTransY = getFrame().size.height * (scale * mYPercentage - 1) / 2;
        if (maxTransY < 0) {
            maxTransY = 0;
        }

        if (transX > maxTransX) {
            dx =  maxTransX - transX;
        } else if (transX < -maxTransX) {
            dx = -maxTransX - transX;
        }

        if (transY > maxTransY) {
            dy = maxTransY - transY;
        } else if (transY < -maxTransY) {
            dy = -maxTransY - transY;
        }

        mMatrix.postTranslate(dx, dy);
    }

    /**
     * Resets and pushes only when zoomed, so an unzoomed cell skips a redundant surface update.
     */
    public void recoverViewScale() {
        if (! mMatrix.isIdentity()) {
            mMatrix.reset();
            mYUVSurfaceMeta.setTransformWithMatrix(mMatrix);
        }
    }

    /**
     * Returns the cell to its empty look: no snapshot, no picture and no zoom.
     */
    public void clear() {
        clearBackground();
        mYUVSurfaceMeta.clear();
        recoverViewScale();
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * The setters from here onward compare with the current visibility first, so unchanged calls
     * do no work.
     */
    public void setImageBackgroundVisible(boolean isVisible) {
        if (isVisible != mBackgroundMeta.getIsVisible()) {
            mBackgroundMeta.setVisible(isVisible);
        }
    }

    /**
     * All listed modes are handled explicitly; the default case catches no current value.
     */
    public void setCenterImageMode(CENTER_IMAGE_MODE mode) {
        mReconnectMeta.setVisible(CENTER_IMAGE_MODE.LOADING != mode && CENTER_IMAGE_MODE.NONE != mode);
        mProgressbarMeta.setVisible(CENTER_IMAGE_MODE.LOADING == mode);

        switch (mode) {
            case LOADING:
            case NONE:
                break;

            case PLAY:
                mReconnectMeta.setBitmap(mPlayBitmap);
                break;

            case RELOAD:
                mReconnectMeta.setBitmap(mReconnectBitmap);
                break;

            case PASSWORD:
                mReconnectMeta.setBitmap(mPasswordBitmap);
                break;

            case VIDEOLOST:
                mReconnectMeta.setBitmap(mDisconnectBitmap);
                break;

            case CHECK:
                mReconnectMeta.setBitmap(mCheckBitmap);
                break;
            case INITIALIZATION:
                mReconnectMeta.setBitmap(mInitializationBitmap);
                break;

            default:
                mReconnectMeta.setBitmap(mPlayBitmap);
                break;
        }
    }

    /**
     * Cancels any running timer before starting another, then ticks at once and every second.
     * Elapsed seconds are rounded to the nearest, so 61,600 ms becomes 62 and is shown as "01:02";
     * minutes are not wrapped, so 100 minutes shows as "100:00".
     */
    private void startRecordTimer(final long millis) {
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
            mRecordTimer = null;
        }

        mRecordTimer = new Timer();
        TimerTask task = new TimerTask() {
            long startMillis = millis;

            @Override
            public void run() {
                long passTime = (System.currentTimeMillis() - startMillis + 500) / 1000;
                String timerString = String.format("%02d:%02d", passTime / 60, passTime % 60);

                mRecordFontMeta.setText(timerString);
            }
        };

        mRecordTimer.schedule(task, 0, 1000);
    }

    private void stopRecordTimer() {
        if(mRecordTimer != null) {
            mRecordTimer.cancel();
            mRecordTimer = null;
        }
    }

    public void setDarkBackgroundVisible(boolean isVisible) {
        if (isVisible != mDarkBackgroundMeta.getIsVisible()) {
            mDarkBackgroundMeta.setVisible(isVisible);
        }
    }

    public void setProgressbarVisible(boolean isVisible) {
        if (isVisible != mProgressbarMeta.getIsVisible()) {
            mProgressbarMeta.setVisible(isVisible);
        }
    }

    public void setYUVSurfaceVisible(boolean isVisible) {
        if (isVisible != mYUVSurfaceMeta.getIsVisible()) {
            mYUVSurfaceMeta.setVisible(isVisible);
        }
    }

    public void setBolderVisible(boolean isVisible) {
        if (isVisible != mSelectionMeta.getIsVisible()) {
            mSelectionMeta.setVisible(isVisible);
        }
    }

    /**
     * Acts only on a change. startMillis is ignored while recording is already shown, and the
     * badge is laid out before the timer first writes its text.
     */
    public void updateRecordSignalByRecordStatus(boolean isRecording, long startMillis) {
        if (isRecording != mRecordContentMeta.getIsVisible()) {
            mRecordContentMeta.setVisible(isRecording);
            relayoutSubMeta();
            if(isRecording) {
                startRecordTimer(startMillis);
            } else {
                stopRecordTimer();
            }
        }
    }

    /**
     * Applies every call without comparing; the text is always replaced and the corner row is
     * relaid.
     */
    public void setHddErrorIsVisible(boolean isVisible,boolean isHaveButton,String errorText) {
        mHddErrorLayoutMeta.setVisible(isVisible);
        mHddErrorTipsTvMeta.setText(errorText);
        mHddErrorTipsButtonMeta.setVisible(isHaveButton);
        relayoutSubMeta();
    }

    /**
     * Like the other corner icon setters below, a real change triggers relayoutSubMeta so the
     * other visible icons shift to close or open a gap.
     */
    public void setLowBatteryIsVisible(boolean isVisible) {
        if (isVisible != mLowBatteryMeta.getIsVisible()) {
            mLowBatteryMeta.setVisible(isVisible);
            relayoutSubMeta();
        }
    }

    /**
     * Toggles the AI motion icon, which the static initializer gives the ai_md drawable.
     */
    public void setAlarmImageIsVisible(boolean isVisible) {
        if (isVisible != mAiMDStateImageMeta.getIsVisible()) {
            mAiMDStateImageMeta.setVisible(isVisible);
            relayoutSubMeta();
        }
    }

    public void setOldAlarmImageIsVisible(boolean isVisible) {
        if (isVisible != mOldMDStateImageMeta.getIsVisible()) {
            mOldMDStateImageMeta.setVisible(isVisible);
            relayoutSubMeta();
        }
    }

    public void setPeopleAlarmImageIsVisible(boolean isHavePeopleAlarm) {
        if (isHavePeopleAlarm != mPeopleAlarmImageMeta.getIsVisible()) {
            mPeopleAlarmImageMeta.setVisible(isHavePeopleAlarm);
            relayoutSubMeta();
        }
    }

    public void setVehicleAlarmImageIsVisible(boolean isHaveVehicleAlarm) {
        if (isHaveVehicleAlarm != mVehicleAlarmImageMeta.getIsVisible()) {
            mVehicleAlarmImageMeta.setVisible(isHaveVehicleAlarm);
            relayoutSubMeta();
        }
    }

    public void setTalkingImageIsVisible(boolean isVisible) {
        if (isVisible != mTalkImageMeta.getIsVisible()) {
            mTalkImageMeta.setVisible(isVisible);
            relayoutSubMeta();
        }
    }

    public void setStateStringVisible(boolean isVisible) {
        if (isVisible != mStateFontMeta.getIsVisible()) {
            mStateFontMeta.setVisible(isVisible);
        }
    }

    /**
     * The caption's band is recomputed after the text changes, so a new text width is still
     * centered below the center icon.
     */
    public void setStateString(String stateString) {
        mStateFontMeta.setText(stateString);
        mStateFontMeta.setFrameCenterOfFrame(0, mReconnectMeta.getFrame().bottom() + Utility.dip2px(2), getFrame().size.width, Utility.dip2px(20));
    }

    public void setReconnectClickListener(GLImageSurfaceMeta.OnClickListener listener) {
        mReconnectMeta.setOnClickListener(listener);
    }

    public void setTalkClickListener(GLImageSurfaceMeta.OnClickListener listener) {
        mTalkImageMeta.setOnClickListener(listener);
    }


    public void setHddErrorTipsButtonClickListener(IGLSurfaceMeta.IOnTapListener onTapListener) {
        mHddErrorTipsButtonMeta.setOnTapListener(onTapListener);
    }

    // Pinch delegate
    public interface IPlayerCellPinchDelegate {
        void playerCellPinchZoomIn();
        void playerCellPinchZoomOut();
        boolean acceptElectronicZoomIn();
        void onStartElectronicZoomIn();
    }

    public void setPinchDelegate(IPlayerCellPinchDelegate delegate) {
        mPinchDelegate = delegate;
    }

    /**
     * Decodes the resource on every call instead of caching it, then pins the icon to the
     * top-right at the new bitmap's native size.
     */
    public void setTalkBitmap(@DrawableRes int resourceId){
        Context context = GlobalApplication.getInstance().getApplicationContext();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        mTalkImageMeta.setBitmap(bitmap);
        mTalkImageMeta.setFrame(getFrame().size.width  - bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Reads the talk icon's selected state, which setTalkIsSelected sets.
     */
    public boolean isTalkIconSelected(){
        return mTalkImageMeta.isSelected();
    }

    public void setTalkIsSelected(boolean isSelected){
        mTalkImageMeta.setSelected(isSelected);
    }
}
