/*
 * A compound row view that inflates a layout with a left label and a selection text into itself,
 * filling the row's width. All three constructors run the same init, so the two text views are
 * ready whether the view is built in code or from XML.
 */
package com.android.bc.deviceconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;

public class InitHasSubItem extends RelativeLayout
{
    TextView mLeftTv;
    TextView mSelTv;

    public InitHasSubItem(Context context)
    {
        super(context);
        init();
    }

    public InitHasSubItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public InitHasSubItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        LayoutParams params;
        LinearLayout child = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.init_item_has_sub, null, false);
        params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(child, params);
        mLeftTv = (TextView) child.findViewById(R.id.left_tv);
        mSelTv = (TextView) child.findViewById(R.id.sel_tv);
    }

    /**
     * The label takes a string resource id while the selection text takes a ready string;
     * setSelText changes only the selection.
     */
    public void setParams(int leftTxt, String selText)
    {
        mLeftTv.setText(leftTxt);
        mSelTv.setText(selText);
    }

    public void setSelText(String offsetString)
    {
        mSelTv.setText(offsetString);
    }
}
