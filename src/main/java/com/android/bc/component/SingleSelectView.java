/*
 * Builds one padded TextView row per name, stacks the rows vertically, and keeps them in a list in
 * child order so an index maps straight to a row. setSelectItem marks the chosen row selected and
 * bold and resets every other row. A tap runs setSelectItem before calling the listener, so the
 * highlight is already updated when the listener runs. The chosen index survives setItemNameList
 * calls and is re-applied to the new rows.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of names of which one is chosen: a tap on a row chooses it and reports its index.
 */
public class SingleSelectView extends LinearLayout {

    private final List<TextView> mItemViews = new ArrayList<>();
    /**
     * -1 means nothing is chosen. setSelectItem does no range check, so an index outside the rows
     * is still stored but leaves every row unselected.
     */
    private int mSelectIndex = -1;
    private OnItemClickListener mOnItemClickListener;

    public SingleSelectView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SingleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public SingleSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setItemNameList(List<String> nameList) {
        // Children and mItemViews are cleared together so the list stays matched to the child
        // order.
        removeAllViews();
        mItemViews.clear();
        // 14dp converted to pixels for the screen density; for example, density 2.625 gives 36.75,
        // which the cast truncates to 36 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());
        for (int i = 0; i < nameList.size(); i++) {
            // A final copy is needed because the anonymous listener can only capture an
            // effectively final value.
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(nameList.get(i));
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectItem(index);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(index);
                    }
                }
            });
            addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mItemViews.add(item);
        }
        // Re-applies the earlier choice to the new rows. If the new list is shorter than that
        // index, no row is highlighted.
        setSelectItem(mSelectIndex);
    }

    public void setSelectItem(int index) {
        mSelectIndex = index;
        for (int i = 0; i < mItemViews.size(); i++) {
            TextView item = mItemViews.get(i);
            // Every row is rewritten on each call, so the previous choice is cleared in the same
            // pass.
            item.setSelected(i == index);
            item.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
