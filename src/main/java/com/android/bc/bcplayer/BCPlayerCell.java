/*
 * Turns gestures on one GL player cell into calls on a single TouchDelegate, and maps a cell
 * status onto the cell's overlay widgets. The constructor installs four listeners: tap, reconnect
 * view, HDD tips button and pinch. Each forwards to mTouchDelegate only when it is non-null, so a
 * cell with no delegate ignores input. updateShowViewByStatus stores the status in mStatus. The
 * pinch listener reads that status through getStatus, so electronic zoom is offered only after the
 * stream has opened. The listeners read the delegate field on every event, so setTouchDelegate
 * takes effect at once, before or after construction.
 */
package com.android.bc.bcplayer;

import android.util.Log;
import android.view.MotionEvent;

import com.android.bc.bcplayer.PLAYER_DEF.CELL_STATUS;
import com.android.bc.bcsurface.BCGLPlayerCell;
import com.android.bc.bcsurface.GLImageSurfaceMeta;
import com.android.bc.bcsurface.IGLSurfaceMeta;

@SuppressWarnings("unused")
public class BCPlayerCell extends BCGLPlayerCell {

    /**
     * The only use of this tag is the debug log written on a tap of the HDD tips button.
     */
    private static final String TAG = "BaseFrameLayout";

    /**
     * Starts as NONE, so acceptElectronicZoomIn returns false until updateShowViewByStatus is
     * given OPEN_SUCCEED.
     */
    protected CELL_STATUS mStatus = CELL_STATUS.NONE;
    /**
     * May be null; every forwarding callback checks it before calling through.
     */
    protected TouchDelegate mTouchDelegate;

    /**
     * Listeners are wired here, so they exist before any delegate is set.
     */
    public BCPlayerCell() {
        setListener();
    }

    /**
     * Registers the forwarders. The onDown and onUp callbacks are left empty, so only single and
     * double taps reach the delegate.
     */
    public void setListener() {
        setOnTapListener(new IGLSurfaceMeta.IOnTapListener() {
            @Override
            public void onDown(MotionEvent e) {
            }

            @Override
            public void onSingleTap(MotionEvent e) {
                if (mTouchDelegate != null) {
                    mTouchDelegate.playerCellDidSingleClick(BCPlayerCell.this);
                }
            }

            @Override
            public void onDoubleTap(MotionEvent e) {
                if (mTouchDelegate != null) {
                    mTouchDelegate.playerCellDidDoubleClick(BCPlayerCell.this);
                }
            }

            @Override
            public void onUp(MotionEvent e) {
            }
        });

        // Only a single tap on the reconnect view is forwarded; a double tap there does nothing.
        setReconnectClickListener(new GLImageSurfaceMeta.OnClickListener() {
            @Override
            public void onSingleTap() {
                if (mTouchDelegate != null) {
                    mTouchDelegate.playerCellReconnectViewClick(BCPlayerCell.this);
                }
            }

            @Override
            public void onDoubleTap() {
            }
        });
        // The HDD tips button forwards single taps without the cell, because the delegate method
        // takes no argument.
        setHddErrorTipsButtonClickListener(new IGLSurfaceMeta.IOnTapListener() {
            @Override
            public void onDown(MotionEvent e) {

            }

            @Override
            public void onSingleTap(MotionEvent e) {
                Log.d(TAG, "IOnTapListener onSingleTap: hdd click");
                if (mTouchDelegate != null) {
                    mTouchDelegate.playerCellHddHelpButtonClick();
                }
            }

            @Override
            public void onDoubleTap(MotionEvent e) {

            }

            @Override
            public void onUp(MotionEvent e) {

            }
        });

        setPinchDelegate(new IPlayerCellPinchDelegate() {
            @Override
            public boolean acceptElectronicZoomIn() {
                // This is short-circuit evaluation, so the delegate is asked only when the status
                // is OPEN_SUCCEED and a delegate is set. For example, while OPENING this returns
                // false without calling the delegate.
                return getStatus() == CELL_STATUS.OPEN_SUCCEED && mTouchDelegate != null
                        && mTouchDelegate.playerCellAcceptElectronicZoomIn(BCPlayerCell.this);
            }

            @Override
            public void onStartElectronicZoomIn() {
                if (mTouchDelegate != null) {
                    mTouchDelegate.playerCellOnStartElectronicZoomIn();
                }
            }

            @Override
            public void playerCellPinchZoomIn() {
                if (mTouchDelegate != null) {
                    mTouchDelegate.playerCellPinchZoomIn();
                }
            }

            @Override
            public void playerCellPinchZoomOut() {
                if (mTouchDelegate != null) {
                    mTouchDelegate.playerCellPinchZoomOut();
                }
            }
        });
    }

    /**
     * Same as the two-argument form with the state string hidden.
     */
    public void updateShowViewByStatus(final CELL_STATUS cellStatus) {
        updateShowViewByStatus(cellStatus, false);
    }

    /**
     * A null status is ignored, which keeps the previous mStatus and views. Every case except NONE
     * and OPEN_SUCCEED calls recoverViewScale first, so any zoom is undone whenever the cell
     * leaves the live-video states.
     */
    public void updateShowViewByStatus(final CELL_STATUS cellStatus, boolean isShowStateString) {
        if (cellStatus != null) {
            mStatus = cellStatus;
            switch (cellStatus) {
                // NONE and OPEN_SUCCEED show the bare video surface with no overlays. They differ
                // only in the stored status, which decides whether zoom is accepted.
                case NONE: {
                    setCenterImageMode(CENTER_IMAGE_MODE.NONE);
                    setDarkBackgroundVisible(false);
                    setImageBackgroundVisible(false);
                    setProgressbarVisible(false);
                    setYUVSurfaceVisible(true);
                    setStateStringVisible(isShowStateString);
                    break;
                }
                case OPEN_SUCCEED: {
                    setCenterImageMode(CENTER_IMAGE_MODE.NONE);
                    setDarkBackgroundVisible(false);
                    setImageBackgroundVisible(false);
                    setProgressbarVisible(false);
                    setYUVSurfaceVisible(true);
                    setStateStringVisible(isShowStateString);
                    break;
                }
                // Shows the loading image and progress bar over both backgrounds.
                case OPENING: {
                    recoverViewScale();

                    setCenterImageMode(CENTER_IMAGE_MODE.LOADING);
                    setDarkBackgroundVisible(true);
                    setImageBackgroundVisible(true);
                    setProgressbarVisible(true);
                    setYUVSurfaceVisible(true);
                    setStateStringVisible(isShowStateString);
                    break;
                }
                // CAMERA_UNBIND and VIDEO_LOST form the only branch that hides the YUV surface.
                case CAMERA_UNBIND:
                case VIDEO_LOST: {
                    recoverViewScale();

                    setCenterImageMode(CENTER_IMAGE_MODE.VIDEOLOST);
                    setDarkBackgroundVisible(true);
                    setImageBackgroundVisible(false);
                    setProgressbarVisible(false);
                    setYUVSurfaceVisible(false);
                    setStateStringVisible(isShowStateString);
                    break;
                }
                case PASSWORD_ERROR: {
                    recoverViewScale();

                    setCenterImageMode(CENTER_IMAGE_MODE.PASSWORD);
                    setDarkBackgroundVisible(true);
                    setImageBackgroundVisible(true);
                    setProgressbarVisible(false);
                    setYUVSurfaceVisible(true);
                    setStateStringVisible(isShowStateString);
                    break;
                }
                case UNINITIALIZED: {
                    recoverViewScale();

                    setCenterImageMode(CENTER_IMAGE_MODE.INITIALIZATION);
                    setDarkBackgroundVisible(true);
                    setImageBackgroundVisible(true);
                    setProgressbarVisible(false);
                    setYUVSurfaceVisible(true);
                    setStateStringVisible(isShowStateString);
                    break;
                }
                case SYNC_COMPLETE: {
                    recoverViewScale();

                    setCenterImageMode(CENTER_IMAGE_MODE.CHECK);
                    setDarkBackgroundVisible(true);
                    setImageBackgroundVisible(true);
                    setProgressbarVisible(false);
                    setYUVSurfaceVisible(true);
                    setStateStringVisible(isShowStateString);
                    break;
                }
                // OPEN_FAILED and LOGIN_FAILED both show the reload image.
                case OPEN_FAILED:
                case LOGIN_FAILED: {
                    recoverViewScale();

                    setCenterImageMode(CENTER_IMAGE_MODE.RELOAD);
                    setDarkBackgroundVisible(true);
                    setImageBackgroundVisible(true);
                    setProgressbarVisible(false);
                    setYUVSurfaceVisible(true);
                    setStateStringVisible(isShowStateString);
                    break;
                }
                // CLOSED shares its branch with default. Every other current CELL_STATUS constant
                // has its own case.
                case CLOSED:
                default: {
                    recoverViewScale();

                    setCenterImageMode(CENTER_IMAGE_MODE.PLAY);
                    setDarkBackgroundVisible(true);
                    setImageBackgroundVisible(true);
                    setProgressbarVisible(false);
                    setYUVSurfaceVisible(true);
                    setStateStringVisible(isShowStateString);
                    break;
                }
            }
        }
    }

    /**
     * Returns the last non-null status given to updateShowViewByStatus, or NONE if there was none.
     */
    public CELL_STATUS getStatus() {
        return mStatus;
    }

    public void setTouchDelegate(TouchDelegate touchDelegate) {
        this.mTouchDelegate = touchDelegate;
    }

    public interface TouchDelegate {

        /*
         * called when the cell is tapped once
         */
        void playerCellDidSingleClick(BCPlayerCell playerCell);

        void playerCellDidDoubleClick(BCPlayerCell playerCell);

        /**
         * Called on a single tap of the reconnect view.
         */
        void playerCellReconnectViewClick(BCPlayerCell playerCell);

        void playerCellHddHelpButtonClick();

        /**
         * Consulted only while the cell status is OPEN_SUCCEED.
         */
        boolean playerCellAcceptElectronicZoomIn(BCPlayerCell playerCell);

        void playerCellOnStartElectronicZoomIn();

        void playerCellPinchZoomIn();

        void playerCellPinchZoomOut();

    }
}
