/*
 * Keeps a grid of scopeWidth x scopeHeight cells over an image stretched to the view, so a cell
 * maps both to a part of the picture and to a part of the touch area. A touch down or move becomes
 * a cell, and paint sets every cell in a square of side 2 * radius + 1 around it into or out of
 * the zone. onDraw shades the cells in the zone and draws the inner grid lines. setScope keeps the
 * caller's array and getScopeMask returns it, so edits go straight into that array. Until hasScope
 * holds, touches go to the image view and nothing is drawn over it.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The motion-detection zone over a snapshot: a grid of scopeWidth x scopeHeight cells, each in
 * or out of the zone (the mask, row by row). Dragging a finger paints cells into the zone, or in
 * erase mode takes them out, with a brush of the given radius in cells.
 */
public class PickZoneView extends AppCompatImageView {

    private int mScopeWidth;
    private int mScopeHeight;
    private boolean[] mScopeMask;
    /**
     * True takes cells out of the zone; false puts them in.
     */
    private boolean mIsErase;
    /**
     * Radius 0 paints just the touched cell.
     */
    private int mBrushRadius;

    private final Paint mMaskPaint = new Paint();
    private final Paint mGridPaint = new Paint();

    public PickZoneView(Context context) {
        super(context);
        init();
    }

    public PickZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PickZoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Stretching the image to the whole view makes the grid, which spans the view, line up
        // with the picture's edges.
        setScaleType(ScaleType.FIT_XY);
        // Translucent red for cells in the zone, faint white for the grid lines.
        mMaskPaint.setColor(Color.argb(0x66, 0xFF, 0x00, 0x00));
        mGridPaint.setColor(Color.argb(0x33, 0xFF, 0xFF, 0xFF));
    }

    public void setScope(int scopeWidth, int scopeHeight, boolean[] scopeMask) {
        mScopeWidth = scopeWidth;
        mScopeHeight = scopeHeight;
        // The array is stored, not copied; touches and clearMask write into it.
        mScopeMask = scopeMask;
        invalidate();
    }

    public boolean[] getScopeMask() {
        return mScopeMask;
    }

    /**
     * Clears in place, so the caller's array sees the change.
     */
    public void clearMask() {
        if (mScopeMask != null) {
            for (int i = 0; i < mScopeMask.length; i++) {
                mScopeMask[i] = false;
            }
        }
        invalidate();
    }

    public void setMode(boolean isErase, int brushRadius) {
        mIsErase = isErase;
        mBrushRadius = brushRadius;
    }

    private boolean hasScope() {
        // Guards the division by the grid size and the indexing in paint and onDraw; a mask longer
        // than width * height is accepted and its extra entries are unused.
        return mScopeMask != null && mScopeWidth > 0 && mScopeHeight > 0
                && mScopeMask.length >= mScopeWidth * mScopeHeight && getWidth() > 0 && getHeight() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasScope()) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
            // Example: view 640 px wide, 22 columns, x 100 gives 100 / 640 * 22 = 3.44, column 3.
            // Points past an edge give cells off the grid, and paint sets only the brush cells
            // that fall on it.
            int column = (int) (event.getX() / getWidth() * mScopeWidth);
            int row = (int) (event.getY() / getHeight() * mScopeHeight);
            paint(column, row);
            invalidate();
        }
        return true;
    }

    private void paint(int column, int row) {
        // Example: radius 1 at cell (0, 0) covers nine cells, of which the four on the grid are
        // set.
        for (int r = row - mBrushRadius; r <= row + mBrushRadius; r++) {
            for (int c = column - mBrushRadius; c <= column + mBrushRadius; c++) {
                if (r >= 0 && r < mScopeHeight && c >= 0 && c < mScopeWidth) {
                    // Cells are stored row by row, so the index is row times width plus column.
                    mScopeMask[r * mScopeWidth + c] = !mIsErase;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasScope()) {
            return;
        }
        // Float cell sizes make the grid span the whole view without gaps from rounding.
        float cellWidth = (float) getWidth() / mScopeWidth;
        float cellHeight = (float) getHeight() / mScopeHeight;
        for (int r = 0; r < mScopeHeight; r++) {
            for (int c = 0; c < mScopeWidth; c++) {
                if (mScopeMask[r * mScopeWidth + c]) {
                    canvas.drawRect(c * cellWidth, r * cellHeight, (c + 1) * cellWidth, (r + 1) * cellHeight, mMaskPaint);
                }
            }
        }
        // Lines go only between cells; the view's outer edges get none.
        for (int c = 1; c < mScopeWidth; c++) {
            canvas.drawLine(c * cellWidth, 0, c * cellWidth, getHeight(), mGridPaint);
        }
        for (int r = 1; r < mScopeHeight; r++) {
            canvas.drawLine(0, r * cellHeight, getWidth(), r * cellHeight, mGridPaint);
        }
    }
}
