/*
 * Reserves a title band above each row that starts a letter group and paints that band with the
 * group's letter. getItemOffsets pushes such a row down by the title height, and onDraw fills the
 * freed space just above the row. Both ask isFirstOfGroup, which compares a row's sort letter with
 * the row before it through ItemAdapter.getSortLetters. The groups are contiguous only if the list
 * is sorted by letter (as LettersComparator does); an unsorted list gets a title at every change
 * of letter.
 */
package com.android.bc.azlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws the letter title above the first row of each letter group of an {@link ItemAdapter}.
 */
public class AZTitleDecoration extends RecyclerView.ItemDecoration {

    private final TitleAttributes mTitleAttributes;
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AZTitleDecoration(TitleAttributes titleAttributes) {
        mTitleAttributes = titleAttributes;
        mBackgroundPaint.setColor(titleAttributes.mBackgroundColor);
        mTextPaint.setColor(titleAttributes.mTextColor);
        mTextPaint.setTextSize(titleAttributes.mTextSize);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (isFirstOfGroup(parent, position)) {
            // Only the top is offset, by the title height; the freed space is where onDraw paints
            // the title.
            outRect.set(0, mTitleAttributes.mItemHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Titles span the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!isFirstOfGroup(parent, position)) {
                continue;
            }
            // The band ends at the row's top edge, inside the space left by getItemOffsets.
            int bottom = child.getTop();
            int top = bottom - mTitleAttributes.mItemHeight;
            c.drawRect(left, top, right, bottom, mBackgroundPaint);
            String letter = getLetter(parent, position);
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            // Centres the text vertically in the band; metrics.top is negative. E.g. a band of 24
            // with top = -20 and bottom = 5 gives a baseline (24 - 5 + 20) / 2 = 19.5 below the
            // band's top.
            float baseline = top + (mTitleAttributes.mItemHeight - metrics.bottom - metrics.top) / 2;
            c.drawText(letter, left + mTitleAttributes.mTextPadding, baseline, mTextPaint);
        }
    }

    private boolean isFirstOfGroup(RecyclerView parent, int position) {
        // NO_POSITION is given for a view that has no adapter position, such as one being removed;
        // it gets no title.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        String letter = getLetter(parent, position);
        // No letter (another adapter type or a position out of range) means no title.
        if (letter == null) {
            return false;
        }
        // Row 0 always starts a group; any other row starts one when its letter differs from the
        // row above.
        return position == 0 || !TextUtils.equals(letter, getLetter(parent, position - 1));
    }

    private String getLetter(RecyclerView parent, int position) {
        if (parent.getAdapter() instanceof ItemAdapter) {
            return ((ItemAdapter) parent.getAdapter()).getSortLetters(position);
        }
        // Only an ItemAdapter supplies letters; any other adapter gives null and so no titles at
        // all.
        return null;
    }

    /**
     * Size and colours of the letter titles.
     */
    public static class TitleAttributes {
        /**
         * Package-private so that AZTitleDecoration reads them directly; the constructor sets them
         * in pixels converted from dp and sp.
         */
        int mItemHeight;
        int mTextPadding;
        float mTextSize;
        int mBackgroundColor = Color.parseColor("#F2F2F2");
        int mTextColor = Color.GRAY;

        public TitleAttributes(Context context) {
            // Title band height: 24 dp converted to pixels for this display.
            mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    context.getResources().getDisplayMetrics());
            // Left inset of the letter: 16 dp.
            mTextPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            // Text size: 14 sp, which follows the user's font scale.
            mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    context.getResources().getDisplayMetrics());
        }
    }
}
