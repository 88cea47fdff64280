/*
 * A selectable tile that shows an icon and text, with a corner marker that shows a check image, a
 * spinning progress image or nothing. Its state is an int status. Both setSelected and setStatus
 * go through the same switch, which sets the container's selected flag and the marker.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class RfItem extends FrameLayout{
    
    private ImageView mIcon;
    private ImageView mSelectedView;
    private TextView  mTv;
    private View mContainer;
    /**
     * These are the values setStatus accepts; any other value is stored in mStatus but changes no
     * views.
     */
    public static final int STATUS_SELECTED = 0;
    public static final int STATUS_UNSELECTED = 1;
    public static final int STATUS_PROGRESS = 2;
    private int mStatus;
    
    public RfItem(Context context) {
        super(context);
        initView(context);
    }
    
    public RfItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public RfItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    
    private void initView(Context context) {
        // Inflating with this as root returns this view, so child 0 is the top view of the layout,
        // and that child carries the selected look.
        ViewGroup root = (ViewGroup) View.inflate(context, R.layout.rf_item, this);
        mContainer = root.getChildAt(0);
        
        mIcon = (ImageView) findViewById(R.id.rf_item_icon);
        mSelectedView = (ImageView) findViewById(R.id.rf_item_selected);
        mTv = (TextView) findViewById(R.id.rf_item_text);
    }
    
    public void setItem(int iconRes, String text){
        mIcon.setImageResource(iconRes);
        mTv.setText(text);
    }
    
    /**
     * This does not call the superclass, so this view's own selected flag is left as it was. The
     * selection shows on the container child, and a progress status is replaced.
     */
    @Override
    public void setSelected(boolean selected) {
        setStatus(selected ? STATUS_SELECTED : STATUS_UNSELECTED);
    }
    
    public boolean isOnProgress(){
        return mStatus == STATUS_PROGRESS;
    }
    
    public void setStatus(int status){
        mStatus = status;
        switch (mStatus){
            case STATUS_SELECTED:{
                mContainer.setSelected(true);
                mSelectedView.setVisibility(VISIBLE);
                // Clearing stops any rotation left over from the progress status before the static
                // check image is shown.
                mSelectedView.clearAnimation();
                mSelectedView.setImageResource(R.drawable.rf_selected);
                
                
                break;
            }
            case STATUS_UNSELECTED:{
                mContainer.setSelected(false);
                mSelectedView.clearAnimation();
                mSelectedView.setVisibility(GONE);
                break;
            }
            case STATUS_PROGRESS:{
                // The container stays selected while in progress, and the rotation keeps running
                // until a later status call clears it.
                mContainer.setSelected(true);
                mSelectedView.setVisibility(VISIBLE);
                mSelectedView.setImageResource(R.drawable.progress_black);
                mSelectedView.startAnimation(Utility.getRotateProgressAnimation());
                break;
            }
        }
    }
}
