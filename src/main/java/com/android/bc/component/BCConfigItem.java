/*
 * Inflates a settings row with an icon, a title, a subtitle and a right-hand image into this
 * FrameLayout. XML attributes can set the starting title, subtitle and icon. The setters replace
 * them at run time, and a click listener can be attached to the right-hand image alone.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

public class BCConfigItem extends FrameLayout {

    private ImageView mIcon;
    private TextView mTitle;
    private TextView mSubTitle;
    private ImageView mImgRight;

    public BCConfigItem(Context context) {
        super(context);
        init(null);
    }

    public BCConfigItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BCConfigItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * attrs is null when the one-argument constructor is used, so the layout's own text and icon
     * remain.
     */
    private void init(@Nullable AttributeSet attrs) {
        View view = View.inflate(getContext(), R.layout.congfig_item_layout, this);
        mIcon = (ImageView) view.findViewById(R.id.item_config_icon);
        mTitle = (TextView) view.findViewById(R.id.item_config_title);
        mSubTitle = (TextView) view.findViewById(R.id.item_config_subtitle);
        mImgRight = (ImageView) view.findViewById(R.id.item_config_img_right);
        String title = null;
        String subtitle = null;
        int resouceId = 0;
        if (null != attrs) {
            // Indices into R.styleable.BCConfigItem: 0 icon, 1 title, 2 subtitle
            TypedArray attribute = getContext().obtainStyledAttributes(attrs, R.styleable.BCConfigItem);
            title = attribute.getString(1);
            subtitle = attribute.getString(2);
            resouceId = attribute.getResourceId(0, 0);
            // The TypedArray must be recycled once its values have been read.
            attribute.recycle();

        }

        // When the attribute is absent, getString returns null and the inflated layout text is
        // left in place.
        if (null != title) {
            mTitle.setText(title);
        }
        if (null != subtitle) {
            mSubTitle.setText(subtitle);
        }
        // 0 is the default passed to getResourceId, so it means no icon was given.
        if (0 !=resouceId){
            mIcon.setImageResource(resouceId);
        }

    }

    public void setText(CharSequence title, CharSequence subTitle) {
        mTitle.setText(title);
        mSubTitle.setText(subTitle);
    }

    public void setIconImageResource(int resId) {
        mIcon.setImageResource(resId);
    }

    /**
     * Only the right-hand image gets this listener, not the whole row.
     */
    public void setOnRightClickListener(OnClickListener clickListener) {
        mImgRight.setOnClickListener(clickListener);
    }
}
