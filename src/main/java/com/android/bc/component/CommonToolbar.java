/*
 * Builds a reusable title bar by inflating a toolbar layout into this LinearLayout and exposing
 * its three regions: a left area with an icon and text, a centered title, and a right area with
 * text and an image. The three-argument constructor calls initViewAttribute. That method first
 * looks up the child views, then reads the CommonToolbar styleable attributes to set text, sizes,
 * colors, images and visibility. After construction the setters and getters act directly on those
 * child views, and the add*View methods replace a whole region's contents. Click listeners are
 * attached to the left and right containers rather than to the icon or text views.
 */
package com.android.bc.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;

public class CommonToolbar extends LinearLayout {

    /**
     * Kept so the add*View(int) methods can get a LayoutInflater after construction.
     */
    protected Context mContext;

    protected Toolbar mToolbar;

    protected RelativeLayout mLeftContainer;
    protected RelativeLayout mCenterContainer;
    protected RelativeLayout mRightContainer;

    /**
     * Read from attribute 0, defaulting to true; only initViewAttribute writes it.
     */
    protected boolean leftIconState;
    protected ImageView mLeftIcon;
    protected TextView mLeftText;
    /**
     * These attribute values, like the title and right ones below, are read once in
     * initViewAttribute; the public setters change the views and leave these fields as they were.
     */
    protected String leftText;
    protected float leftTextSize;
    protected int leftTextColor;
    protected int leftIconResource;
    protected int leftIconBackgroundResource;

    protected TextView mTitleText;
    protected String titleText;
    protected float titleTextSize;
    protected int titleTextColor;

    protected TextView mRightText;
    protected ImageView mRightImage;
    protected String rightText;
    protected float rightTextSize;
    protected int rightTextColor;
    protected int rightIconResource;
    protected int rightIconBackgroundResource;

    public CommonToolbar(Context context) {
        this(context, null);
    }

    public CommonToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so every instance is inflated and configured from attrs;
     * with null attrs every attribute takes the default given in initViewAttribute.
     */
    public CommonToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViewAttribute(context, attrs);
    }

    private void initViewAttribute(Context context, AttributeSet attrs) {
        mContext = context;

        // Inflating with this as root adds the layout as children of this view, so the
        // findViewById calls below can only find their views after this line.
        inflate(context, R.layout.layout_common_toolbar, this);
        mToolbar = (Toolbar)findViewById(R.id.common_toolbar);

        mLeftContainer = (RelativeLayout)findViewById(R.id.common_toolbar_left_container);
        mCenterContainer = (RelativeLayout)findViewById(R.id.common_toolbar_center_container);
        mRightContainer = (RelativeLayout)findViewById(R.id.common_toolbar_right_container);

        mLeftText = (TextView)findViewById(R.id.common_toolbar_left_text);
        mTitleText = (TextView)findViewById(R.id.common_toolbar_center_text);
        mRightText = (TextView)findViewById(R.id.common_toolbar_right_text);

        mLeftIcon = (ImageView)findViewById(R.id.common_toolbar_left_image);
        mRightImage = (ImageView)findViewById(R.id.common_toolbar_right_image);

        // Attributes are read by position in the CommonToolbar styleable array, so indices 0 to 13
        // must follow its declaration order; each read falls back to the given default when the
        // attribute is absent.
        TypedArray mArray = context.obtainStyledAttributes(attrs, R.styleable.CommonToolbar);
        try {
            leftIconState = mArray.getBoolean(0, true);
            leftText = mArray.getString(1);
            // The default is 14 dp converted to pixels: at density 2.0, (int)(14 * 2 + 0.5) = 28
            // px.
            leftTextSize = mArray.getDimension(3, getTypedValue(context, 14, false));

            int leftColor = Color.parseColor("#000000");
            leftTextColor = mArray.getColor(2, leftColor);
            // A resource id of 0 means none was given; the checks further down then leave the
            // layout's own image in place.
            leftIconResource = mArray.getResourceId(4, 0);
            leftIconBackgroundResource = mArray.getResourceId(5, 0);

            titleText = mArray.getString(6);

            titleTextSize = mArray.getDimension(8, getTypedValue(context, 14, false));
            int titleColor = Color.parseColor("#000000");
            titleTextColor = mArray.getColor(7, titleColor);

            rightText = mArray.getString(9);
            rightTextSize = mArray.getDimension(11, getTypedValue(context, 14, false));
            int rightColor = Color.parseColor("#000000");
            rightTextColor = mArray.getColor(10, rightColor);
            rightIconResource = mArray.getResourceId(12, 0);
            rightIconBackgroundResource = mArray.getResourceId(13, 0);
        } finally {
            // recycle is in finally so the TypedArray is released even if a read throws; the
            // fields hold everything used afterwards.
            mArray.recycle();
        }

        // Empty or missing text makes the view INVISIBLE rather than GONE, so it still takes its
        // space; setLeftText can show it again later.
        if (!TextUtils.isEmpty(leftText)) {
            mLeftText.setText(leftText);
        } else {
            mLeftText.setVisibility(View.INVISIBLE);
        }

        // leftTextSize is in pixels, so it is turned back into dp for setTextSize, which treats
        // its argument as sp: at density 2.0, 28 px gives (int)(28 / 2 + 0.5) = 14.
        mLeftText.setTextSize(getTypedValue(context, leftTextSize, true));
        mLeftText.setTextColor(leftTextColor);

        // When false the icon is GONE and frees its space.
        if (leftIconState) {
            mLeftIcon.setVisibility(View.VISIBLE);
            if (leftIconResource != 0) {
                mLeftIcon.setImageResource(leftIconResource);
            }
            if (leftIconBackgroundResource != 0) {
                mLeftIcon.setBackgroundResource(leftIconBackgroundResource);
            }
        } else {
            mLeftIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(titleText)) {
            mTitleText.setVisibility(View.VISIBLE);
            mTitleText.setText(titleText);
        } else {
            mTitleText.setVisibility(View.INVISIBLE);
        }

        mTitleText.setTextSize(getTypedValue(context, titleTextSize, true));
        mTitleText.setTextColor(titleTextColor);

        if (!TextUtils.isEmpty(rightText)) {
            mRightText.setText(rightText);
        } else {
            mRightText.setVisibility(View.INVISIBLE);
        }

        mRightText.setTextSize(getTypedValue(context, rightTextSize, true));
        mRightText.setTextColor(rightTextColor);

        // The right image gets no visibility handling here; it keeps the visibility set in the
        // layout.
        if (rightIconResource != 0) {
            mRightImage.setImageResource(rightIconResource);
        }
        if (rightIconBackgroundResource != 0) {
            mRightImage.setBackgroundResource(rightIconBackgroundResource);
        }
    }

    /**
     * Returns the value read from attribute 0; setLeftIconState changes only the icon's visibility
     * and does not write this field.
     */
    public boolean isLeftIconState() {
        return leftIconState;
    }

    public void setLeftIconState(boolean leftIconState) {
        if (leftIconState) {
            mLeftIcon.setVisibility(View.VISIBLE);
        } else {
            mLeftIcon.setVisibility(View.GONE);
        }
    }

    public Toolbar getToolbar(){
        return mToolbar;
    }

    public TextView getLeftText() {
        return mLeftText;
    }

    /**
     * Only an INVISIBLE view is made visible, so a view set to GONE elsewhere stays hidden while
     * its text changes; the title and right text setters below work the same way.
     */
    public void setLeftText(String leftText) {
        if (mLeftText.getVisibility() == View.INVISIBLE) {
            mLeftText.setVisibility(View.VISIBLE);
        }
        mLeftText.setText(leftText);
    }

    public ImageView getLeftImage() {
        return mLeftIcon;
    }

    public TextView getTitleText() {
        return mTitleText;
    }

    public void setTitleText(String titleText) {
        if (mTitleText.getVisibility() == View.INVISIBLE) {
            mTitleText.setVisibility(View.VISIBLE);
        }
        mTitleText.setText(titleText);
    }

    public TextView getRightText() {
        return mRightText;
    }

    public void setRightText(String rightText) {
        if (mRightText.getVisibility() == View.INVISIBLE) {
            mRightText.setVisibility(View.VISIBLE);
        }
        mRightText.setText(rightText);
    }

    public ImageView getRightImage() {
        return mRightImage;
    }

    public RelativeLayout getLeftContainer(){
        return mLeftContainer;
    }

    public RelativeLayout getCenterContainer(){
        return mCenterContainer;
    }

    public RelativeLayout getRightContainer(){
        return mRightContainer;
    }

    public void setTitleBackground(Drawable background){
        mToolbar.setBackgroundDrawable(background);
    }

    /**
     * color is a color resource id resolved through the resources, not an ARGB value.
     */
    public void setTitleBackgroundColor(int color){
        mToolbar.setBackgroundColor(getResources().getColor(color));
    }

    public void setTitleBackgroundResource(int resid){
        mToolbar.setBackgroundResource(resid);
    }

    /**
     * TextView.setTextSize(float) treats the value as sp; the title and right size setters do the
     * same.
     */
    public void setLeftTextSize(int leftTextSize) {
        mLeftText.setTextSize(leftTextSize);
    }

    /**
     * Takes an ARGB color directly, unlike setTitleBackgroundColor, which takes a resource id.
     */
    public void setLeftTextColor(int leftTextColor) {
        mLeftText.setTextColor(leftTextColor);
    }

    public void setLeftIcon(int resId){
        mLeftIcon.setImageResource(resId);
    }

    public void setLeftIconBackgroundResource(int resId){
        mLeftIcon.setBackgroundResource(resId);
    }

    public void setTitleTextSize(int titleTextSize) {
        mTitleText.setTextSize(titleTextSize);
    }

    public void setTitleTextColor(int titleTextColor) {
        mTitleText.setTextColor(titleTextColor);
    }

    public void setRightTextSize(int rightTextSize) {
        mRightText.setTextSize(rightTextSize);
    }

    public void setRightTextColor(int rightTextColor) {
        mRightText.setTextColor(rightTextColor);
    }

    public void setRightIcon(int resId) {
        mRightImage.setImageResource(resId);
    }

    public void setRightIconBackgroundResource(int resId) {
        mRightImage.setBackgroundResource(resId);
    }

    /**
     * The listener covers the whole left container, so it gets taps anywhere in it that its
     * children do not consume; setLeftFinishActivity replaces it.
     */
    public void setLeftOnClickListener(View.OnClickListener listener){
        mLeftContainer.setOnClickListener(listener);
    }

    public void setLeftFinishActivity(final Activity activity){
        // A null activity leaves the current listener in place.
        if(activity!=null){
            mLeftContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    public void setRightOnClickListener(View.OnClickListener listener){
        mRightContainer.setOnClickListener(listener);
    }

    /**
     * Replaces everything in the left container, including the default icon and text; a layoutId
     * of 0 does nothing. Inflating with a null parent means the layout root's layout_ attributes
     * are not applied.
     */
    public void addLeftView(int layoutId){
        if(layoutId!=0 && mLeftContainer!=null){
            mLeftContainer.removeAllViews();
            mLeftContainer.addView(LayoutInflater.from(mContext).inflate(layoutId, null));
        }
    }

    /**
     * The view must not already have a parent, or addView throws.
     */
    public void addLeftView(View view){
        if(view != null && mLeftContainer!=null){
            mLeftContainer.removeAllViews();
            mLeftContainer.addView(view);
        }
    }

    public void setLeftViewGravity(int gravity){
        mLeftContainer.setGravity(gravity);
    }

    /**
     * Same replacement as addLeftView, applied to the center container.
     */
    public void addTitleView(int layoutId){
        if(layoutId!=0 && mCenterContainer!=null){
            mCenterContainer.removeAllViews();
            mCenterContainer.addView(LayoutInflater.from(mContext).inflate(layoutId, null));
        }
    }

    public void addTitleView(View view){
        if(view != null && mCenterContainer!=null){
            mCenterContainer.removeAllViews();
            mCenterContainer.addView(view);
        }
    }

    public void setTitleViewGravity(int gravity){
        mCenterContainer.setGravity(gravity);
    }

    /**
     * Same replacement as addLeftView, applied to the right container.
     */
    public void addRightView(int layoutId){
        if(layoutId!=0 && mRightContainer!=null){
            mRightContainer.removeAllViews();
            mRightContainer.addView(LayoutInflater.from(mContext).inflate(layoutId, null));
        }
    }

    public void addRightView(View view){
        if(view != null && mRightContainer!=null){
            mRightContainer.removeAllViews();
            mRightContainer.addView(view);
        }
    }

    public void setRightViewGravity(int gravity){
        mRightContainer.setGravity(gravity);
    }

    /**
     * 根据屏幕密度在px与dp之间转换.
     *
     * @param value       <strong>value</strong>待转换值.
     * @param convertType <strong>convertType</strong>转换类型:true:value为px,转换为dp;false:value为dp,转换为px.
     */
    private int getTypedValue(Context context, float value, boolean convertType) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest whole number: with density 3.0, 14
        // dp becomes (int)(42 + 0.5) = 42 px, and 42 px becomes (int)(14 + 0.5) = 14 dp.
        return (int)(convertType ? (value / scale + 0.5f) : (value * scale + 0.5f));
    }
}
