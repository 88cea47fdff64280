/*
 * A row view that inflates a label and an image used as an on/off toggle, storing the on state as
 * the image's selected flag. Tapping the image flips that flag and then reports the new state to
 * the registered listener, if one is set. All three constructors share init, so the label and
 * toggle exist whether the view is created in code or from XML.
 */
package com.android.bc.deviceconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;

public class InitToggleItem extends RelativeLayout
{
    TextView mLeftTv;
    private ImageView mToggle;
    private OnToggleChanged mOnToggleChanged;

    public InitToggleItem(Context context)
    {
        super(context);
        init();
    }

    public InitToggleItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public InitToggleItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        LayoutParams params;
        LinearLayout child = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.init_item_toggle, null, false);
        params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(child, params);
        mLeftTv = (TextView) child.findViewById(R.id.left_tv);
        mToggle = (ImageView) child.findViewById(R.id.toggle_btn);
        mToggle.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The state is flipped before the callback, so onChanged receives the new value.
                mToggle.setSelected(!mToggle.isSelected());
                if (mOnToggleChanged != null)
                {
                    mOnToggleChanged.onChanged(mToggle.isSelected());
                }
            }
        });
    }

    /**
     * Setting the state from code does not call the listener; only taps do.
     */
    public void setParams(int leftTxt, boolean isOn)
    {
        mLeftTv.setText(leftTxt);
        mToggle.setSelected(isOn);
    }

    public void setIsToggleOn(boolean enable)
    {
        mToggle.setSelected(enable);
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged)
    {
        this.mOnToggleChanged = onToggleChanged;
    }

    public boolean getIstoggleOn()
    {
        return mToggle.isSelected();
    }

    /**
     * Receives the toggle's new state after each tap.
     */
    public interface OnToggleChanged
    {
        void onChanged(boolean isOn);
    }
}
