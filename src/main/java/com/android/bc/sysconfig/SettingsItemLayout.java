/*
 * A settings row view that, when its mode is known, inflates one of three row layouts into itself
 * and keeps references to the text, end text, right image, left icon, red dot and bottom line it
 * finds there. Most setters and show or hide methods act on those references and do nothing when a
 * view is absent, so a row with no inflated layout, or a layout lacking a view, ignores those
 * calls. Selection state is mirrored onto the right image, and hiding that image is allowed only
 * in check mode.
 */
package com.android.bc.sysconfig;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;

public class SettingsItemLayout extends RelativeLayout
{
    /**
     * Mode values compared with the integer read from XML: 0 selects the check layout, 1 the sub
     * layout and 2 the custom layout.
     */
    private static int VIEW_MODE_NORMAL = 2;
    private static int VIEW_MODE_CHECK = 0;
    private static int VIEW_MODE_SUB = 1;
    private ImageView mIconLeft;
    private TextView mTextView;
    private TextView mTvEnd;
    private ImageView mImageView;
    private View mBottomLine;
    private int mViewMode;
    private View mRedDotView;

    public SettingsItemLayout(Context context)
    {
        this(context, null);
    }

    public SettingsItemLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SettingsItemLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Without attributes mViewMode keeps its field default of 0, which equals VIEW_MODE_CHECK,
        // so the one- and two-argument constructors with null attrs still inflate the check
        // layout.
        if (attrs != null)
        {
            TypedArray typedArray = context
                    .obtainStyledAttributes(attrs,
                                            R.styleable.SettingsItemLayout);
            // index 0 of the SettingsItemLayout styleable holds the view mode
            mViewMode = typedArray.getInt(0, -1);
            typedArray.recycle();
        }

        // -1 means the mode attribute was absent, so no layout is inflated and every view
        // reference stays null.
        if (-1 == mViewMode){
            return;
        }

        findViews();
    }

    private void findViews()
    {
        int resource;
        View rootView = null;

        if (VIEW_MODE_CHECK == mViewMode){
            resource = R.layout.app_settings_item_check;
        }else if (VIEW_MODE_SUB == mViewMode){
            resource = R.layout.app_settings_item_sub;
        }else if (VIEW_MODE_NORMAL == mViewMode){
            resource = R.layout.app_settings_item_custom;
        }else{
            return;
        }

        // With attachToRoot true the inflated views are added under this layout and the returned
        // root is this layout, so the lookups below search the new children.
        rootView = LayoutInflater.from(getContext()).inflate(resource,
                                                             this, true);
        if (rootView != null){
            mTextView = (TextView)rootView.findViewById(R.id.text_view);
            mRedDotView = rootView.findViewById(R.id.red_dot_image);
            mImageView = (ImageView)rootView.findViewById(R.id.right_image_view);
            mIconLeft = (ImageView)rootView.findViewById(R.id.item_icon_left);
            mBottomLine = rootView.findViewById(R.id.v_bottom_line);
            mTvEnd = (TextView) rootView.findViewById(R.id.tv_end);
        }
    }

    public void hideBottomLine() {
        if (mBottomLine != null) {
            mBottomLine.setVisibility(View.INVISIBLE);
        }
    }

    public void setText(CharSequence text){
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    public void setText(@StringRes int text){
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    public void setEndText(CharSequence text){
        if (mTvEnd != null) {
            // Setting end text also makes it visible, undoing any earlier hideEndText.
            mTvEnd.setVisibility(VISIBLE);
            mTvEnd.setText(text);
        }
    }

    public void setEndText(@StringRes int textId){
        if (mTvEnd != null) {
            mTvEnd.setVisibility(VISIBLE);
            mTvEnd.setText(textId);
        }
    }

    @Override
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        if (mImageView != null) {
            mImageView.setSelected(selected);
        }
    }

    /**
     * When a layout with a right image exists, selection is read from that image, which
     * setSelected keeps in step with this view.
     */
    @Override
    public boolean isSelected(){
        return mImageView != null ? mImageView.isSelected() : super.isSelected();
    }

    public void showEndText(){
        if (mTvEnd != null){
            mTvEnd.setVisibility(VISIBLE);
        }
    }

    public void hideEndText(){
        if (mTvEnd != null){
            mTvEnd.setVisibility(GONE);
        }
    }

    public void showRedDot(){
        if (mRedDotView != null){
            mRedDotView.setVisibility(View.VISIBLE);
        }
    }

    public void hideRedDot(){
        if (mRedDotView != null){
            mRedDotView.setVisibility(GONE);
        }
    }

    public void setEndImage(int resId){
        if (mImageView != null) {
            mImageView.setImageResource(resId);
        }
    }

    public void showEndImage(){
        if (mImageView != null) {
            mImageView.setVisibility(VISIBLE);
        }
    }

    public void hideEndImage(){
        // Throws for any mode other than check, including -1 when no layout was inflated.
        if (mViewMode != VIEW_MODE_CHECK)
        {
            throw new IllegalArgumentException("you can hide the right image(that is toggle image)only when the view mode is VIEW_MODE_CHECK");
        }
        if (mImageView != null) {
            mImageView.setVisibility(GONE);
        }
    }

    public void setLeftIconImgRes(int resID) {
        if (mIconLeft != null) {
            mIconLeft.setVisibility(VISIBLE);
            mIconLeft.setImageResource(resID);
        }
    }

    public void setSubtitle(String subtitle) {
        // Unlike the other setters there is no null check, so the inflated layout must contain
        // text_sub_view for this call to succeed.
        TextView subTitle = (TextView)findViewById(R.id.text_sub_view);
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setText(subtitle);
    }
}
