package com.android.bc.bcsurface;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A rectangle in the GL root surface, drawn by its program (if any) and then by its sub-metas.
 * A frame is relative to the super meta. When a meta's size changes, each sub-meta moves and
 * grows by its resize mask: a flagged part (left margin, width or right margin; top margin,
 * height or bottom margin) takes a share of the change, so LEFT|TOP keeps a meta at the
 * bottom-right, WIDTH|HEIGHT makes it fill its super meta, and all four margins keep it centred.
 */
public class GLSurfaceMeta implements IGLSurfaceMeta {
    private static final String TAG = "GLSurfaceMeta";

    public static final int RESIZE_MASK_NONE = 0;
    public static final int RESIZE_MASK_FIXED_LEFT = 1;
    public static final int RESIZE_MASK_FIXED_WIDTH = 1 << 1;
    public static final int RESIZE_MASK_FIXED_RIGHT = 1 << 2;
    public static final int RESIZE_MASK_FIXED_TOP = 1 << 3;
    public static final int RESIZE_MASK_FIXED_HEIGHT = 1 << 4;
    public static final int RESIZE_MASK_FIXED_BOTTOM = 1 << 5;

    protected GLProgram mProgram = null;

    private final Frame mFrame = new Frame();
    private int mResizeMask = RESIZE_MASK_NONE;
    private boolean mIsVisible = true;

    private GLSurfaceMeta mSuperMeta = null;
    private GLRootSurface mRootSurface = null;
    private final List<GLSurfaceMeta> mSubMetas = new ArrayList<>();
    private final ReentrantReadWriteLock mSubMetaLock = new ReentrantReadWriteLock();

    private IOnTapListener mOnTapListener = null;
    private IOnScrollListener mOnScrollListener = null;
    private IOnPinchListener mOnPinchListener = null;

    public GLSurfaceMeta() {
        Class programClass = getProgramClass();
        if (null != programClass) {
            try {
                mProgram = (GLProgram) programClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Log.e(TAG, "(GLSurfaceMeta) --- cannot create program " + programClass, e);
            }
        }
    }

    /**
     * The program class that draws this meta, or null for a meta that only holds sub-metas.
     */
    protected Class getProgramClass() {
        return null;
    }

    @Override
    public void setFrame(Frame frame) {
        if (null != frame) {
            setMetaFrame(frame.origin.x, frame.origin.y, frame.size.width, frame.size.height);
        }
    }

    @Override
    public void setFrame(float x, float y, float w, float h) {
        setMetaFrame(x, y, w, h);
    }

    private void setMetaFrame(float x, float y, float w, float h) {
        float oldWidth = mFrame.size.width;
        float oldHeight = mFrame.size.height;
        mFrame.set(x, y, w, h);

        if (oldWidth != w || oldHeight != h) {
            mSubMetaLock.readLock().lock();
            List<GLSurfaceMeta> subMetas = new ArrayList<>(mSubMetas);
            mSubMetaLock.readLock().unlock();
            for (GLSurfaceMeta meta : subMetas) {
                meta.resizeWithSuperSize(oldWidth, oldHeight, w, h);
            }
        }
        invalidate();
    }

    private void resizeWithSuperSize(float oldWidth, float oldHeight, float newWidth, float newHeight) {
        Frame frame = getFrame();
        float[] h = resizeAxis(frame.origin.x, frame.size.width, oldWidth, newWidth,
                RESIZE_MASK_FIXED_LEFT, RESIZE_MASK_FIXED_WIDTH, RESIZE_MASK_FIXED_RIGHT);
        float[] v = resizeAxis(frame.origin.y, frame.size.height, oldHeight, newHeight,
                RESIZE_MASK_FIXED_TOP, RESIZE_MASK_FIXED_HEIGHT, RESIZE_MASK_FIXED_BOTTOM);
        if (h[0] != frame.origin.x || h[1] != frame.size.width
                || v[0] != frame.origin.y || v[1] != frame.size.height) {
            setFrame(h[0], v[0], h[1], v[1]);
        }
    }

    /**
     * Shares the change of the super size among the flagged parts, in proportion to their sizes
     * (equally when they have no size yet). Returns the new origin and size.
     */
    private float[] resizeAxis(float origin, float size, float oldSuper, float newSuper,
                               int startFlag, int sizeFlag, int endFlag) {
        float delta = newSuper - oldSuper;
        float[] parts = {origin, size, oldSuper - origin - size};
        boolean[] flexible = {(mResizeMask & startFlag) != 0, (mResizeMask & sizeFlag) != 0,
                (mResizeMask & endFlag) != 0};
        int count = 0;
        float sum = 0;
        boolean proportional = true;
        for (int i = 0; i < 3; i++) {
            if (flexible[i]) {
                count++;
                sum += parts[i];
                if (parts[i] < 0) {
                    proportional = false;
                }
            }
        }
        if (0 == count || 0 == delta) {
            return new float[] {origin, size};
        }
        proportional = proportional && sum > 0;
        for (int i = 0; i < 3; i++) {
            if (flexible[i]) {
                parts[i] += proportional ? delta * parts[i] / sum : delta / count;
            }
        }
        return new float[] {parts[0], Math.max(0, parts[1])};
    }

    @Override
    public Frame getFrame() {
        return new Frame(mFrame.origin.x, mFrame.origin.y, mFrame.size.width, mFrame.size.height);
    }

    /**
     * The frame in the coordinates of the root meta (the view), adding up the super metas' origins.
     */
    public Frame getFrameInRoot() {
        Frame frame = getFrame();
        for (GLSurfaceMeta meta = mSuperMeta; null != meta; meta = meta.mSuperMeta) {
            frame.origin.x += meta.mFrame.origin.x;
            frame.origin.y += meta.mFrame.origin.y;
        }
        return frame;
    }

    public void setResizeMask(int resizeMask) {
        mResizeMask = resizeMask;
    }

    @Override
    public void setVisible(boolean visible) {
        if (mIsVisible != visible) {
            mIsVisible = visible;
            invalidate();
        }
    }

    @Override
    public boolean getIsVisible() {
        return mIsVisible;
    }

    /**
     * Asks the root surface to draw again; a meta that is not in a root surface does nothing.
     */
    @Override
    public void invalidate() {
        GLSurfaceMeta meta = this;
        while (null != meta.mSuperMeta) {
            meta = meta.mSuperMeta;
        }
        if (null != meta.mRootSurface) {
            meta.mRootSurface.requestRender();
        }
    }

    void setRootSurface(GLRootSurface rootSurface) {
        mRootSurface = rootSurface;
    }

    public void addSubMeta(GLSurfaceMeta meta) {
        if (null == meta || meta == this) {
            return;
        }
        meta.removeFromSuper();
        mSubMetaLock.writeLock().lock();
        mSubMetas.add(meta);
        meta.mSuperMeta = this;
        mSubMetaLock.writeLock().unlock();
        invalidate();
    }

    public void removeSubMeta(GLSurfaceMeta meta) {
        mSubMetaLock.writeLock().lock();
        boolean removed = mSubMetas.remove(meta);
        if (removed) {
            meta.mSuperMeta = null;
        }
        mSubMetaLock.writeLock().unlock();
        if (removed) {
            invalidate();
        }
    }

    public void removeAllSubMetas() {
        mSubMetaLock.writeLock().lock();
        for (GLSurfaceMeta meta : mSubMetas) {
            meta.mSuperMeta = null;
        }
        mSubMetas.clear();
        mSubMetaLock.writeLock().unlock();
        invalidate();
    }

    public void removeFromSuper() {
        GLSurfaceMeta superMeta = mSuperMeta;
        if (null != superMeta) {
            superMeta.removeSubMeta(this);
        }
    }

    public GLSurfaceMeta getSuperMeta() {
        return mSuperMeta;
    }

    /**
     * The list itself: iterate it under the read lock of getSubMetaReadWriteLock().
     */
    public List<GLSurfaceMeta> getSubMetas() {
        return mSubMetas;
    }

    public ReentrantReadWriteLock getSubMetaReadWriteLock() {
        return mSubMetaLock;
    }

    public void setOnTapListener(IOnTapListener listener) {
        mOnTapListener = listener;
    }

    public void setOnScrollListener(IOnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnPinchListener(IOnPinchListener onPinchListener) {
        mOnPinchListener = onPinchListener;
    }

    IOnTapListener getOnTapListener() {
        return mOnTapListener;
    }

    IOnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    IOnPinchListener getOnPinchListener() {
        return mOnPinchListener;
    }

    /**
     * Draws this meta, then its sub-metas over it. x and y are the view position of the super
     * meta's top-left corner. Called on the GL thread.
     */
    void drawMeta(float x, float y, int viewWidth, int viewHeight) {
        if (!mIsVisible) {
            return;
        }
        float left = x + mFrame.origin.x;
        float top = y + mFrame.origin.y;
        if (null != mProgram) {
            mProgram.setRect(left, top, mFrame.size.width, mFrame.size.height, viewWidth, viewHeight);
            mProgram.render();
        }
        mSubMetaLock.readLock().lock();
        try {
            for (GLSurfaceMeta meta : mSubMetas) {
                meta.drawMeta(left, top, viewWidth, viewHeight);
            }
        } finally {
            mSubMetaLock.readLock().unlock();
        }
    }

    /**
     * The GL context is new: every program of the tree is built again at its next draw.
     */
    void releasePrograms() {
        if (null != mProgram) {
            mProgram.release();
        }
        mSubMetaLock.readLock().lock();
        try {
            for (GLSurfaceMeta meta : mSubMetas) {
                meta.releasePrograms();
            }
        } finally {
            mSubMetaLock.readLock().unlock();
        }
    }

    /**
     * The deepest visible meta at the point (in the super meta's coordinates) for which the
     * chooser says yes, with the view position of its top-left corner in offset; null if none.
     */
    GLSurfaceMeta findMeta(float x, float y, float superLeft, float superTop, MetaChooser chooser,
                           float[] offset) {
        if (!mIsVisible || !mFrame.contain(x, y)) {
            return null;
        }
        float localX = x - mFrame.origin.x;
        float localY = y - mFrame.origin.y;
        float left = superLeft + mFrame.origin.x;
        float top = superTop + mFrame.origin.y;
        mSubMetaLock.readLock().lock();
        List<GLSurfaceMeta> subMetas = new ArrayList<>(mSubMetas);
        mSubMetaLock.readLock().unlock();
        // The last added sub-meta is drawn on top, so it is asked first.
        for (int i = subMetas.size() - 1; i >= 0; i--) {
            GLSurfaceMeta found = subMetas.get(i).findMeta(localX, localY, left, top, chooser, offset);
            if (null != found) {
                return found;
            }
        }
        if (chooser.choose(this)) {
            offset[0] = left;
            offset[1] = top;
            return this;
        }
        return null;
    }

    interface MetaChooser {
        boolean choose(GLSurfaceMeta meta);
    }
}
