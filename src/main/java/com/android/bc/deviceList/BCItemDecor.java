package com.android.bc.deviceList;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.bc.util.Utility;

/**
 * Applies spacing by layout type: horizontal, vertical or grid. Any other type leaves the offsets
 * untouched.
 */
public class BCItemDecor extends RecyclerView.ItemDecoration {

    private static final String TAG = "BCItemDecor";

    public static final int TYPE_HORIZONTAL = 0;
    public static final int TYPE_VERTICAL = 1;
    public static final int TYPE_GRID = 2;
    public static final int PADDING = Utility.dip2px(10);

    private int type;

    private int space;

    public BCItemDecor(int itemMagin, int type) {
        this.type = type;
        // Each side gets half the margin, so two neighbours together leave the full margin between
        // them. At density 2, a margin of 9 gives 18 px, so space is 9. dip2px gives whole pixels before
        // the halving, so an odd pixel count loses one pixel.
        this.space = Utility.dip2px(itemMagin) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        boolean isFirstItem = position == 0;
        boolean isLastItem = position == parent.getAdapter().getItemCount() - 1;

        switch (this.type) {
            case TYPE_HORIZONTAL:
                outRect.top = 0;
                outRect.bottom = 0;
                outRect.left = isFirstItem ? PADDING : space;
                outRect.right = isLastItem ? Utility.dip2px(10) : space;
                break;
            case TYPE_VERTICAL:
                outRect.top = isFirstItem ? 0 : space;
                // The last row gets 250 dp below it, so it can scroll clear of the bottom edge.
                outRect.bottom = isLastItem ? Utility.dip2px(250) : space;
                // Only views that are not a RelativeLayout get side padding.
                boolean isIpc = !(view instanceof RelativeLayout);
                outRect.left = isIpc ? PADDING : 0;
                outRect.right = isIpc ? PADDING : 0;
                break;
            case TYPE_GRID:
                // Every side gets space, so neighbouring cells are 2 * space apart and the outer
                // cells are space from the edges.
                outRect.top = space;
                outRect.bottom = space;
                outRect.left = space;
                outRect.right = space;
                break;
            default:
                break;
        }
    }
}
