/*
 * A selectable row for choosing an AI detection type, made of an icon, a text label, a selection
 * mark and a bottom divider inflated from a layout. The tag passed in is kept and returned by
 * getTagIndex so a caller can tell which row was chosen, and setSelectedState shows or hides the
 * mark and sets the label's selected state.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteAiDetectTypeItem extends LinearLayout{

    /**
     * Tag values for the rows; AI_PEOPLE_OR_VEHICLE equals AI_PEOPLE | AI_VEHICLE (0x01 | 0x02 =
     * 0x03).
     */
    public static final int ALL_TYPE = 0x00;
    public static final int AI_PEOPLE = 0x01;
    public static final int AI_VEHICLE = 0x02;
    public static final int AI_PEOPLE_OR_VEHICLE = 0x03;

    private ImageView mLeftImage;

    private ImageView mSelectedImageView;

    private TextView mContentTv;

    private View mBottomLine;

    private int mTag;

    /**
     * When true, the bottom divider is hidden, so the last row in a list has no line under it.
     */
    private boolean mIsBottom;

    public RemoteAiDetectTypeItem(Context context, @DrawableRes int leftImageRes, String content, int tag, boolean isBottom) {
        super(context);
        mTag = tag;
        // mIsBottom must be set before initView, which reads it, and initView must run before the
        // image and text are set because it assigns those views.
        mIsBottom = isBottom;
        initView(context);
        mLeftImage.setImageResource(leftImageRes);
        mContentTv.setText(content);
    }

    private void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.remote_ai_detect_type_item, this);
        mLeftImage = (ImageView)view.findViewById(R.id.remote_ai_detect_left_iamge);
        mContentTv = (TextView)view.findViewById(R.id.remote_ai_detect_content_text_view);
        mSelectedImageView = (ImageView)view.findViewById(R.id.remote_ai_detect_type_selected_image_view);
        mBottomLine = view.findViewById(R.id.remote_ai_detect_item_bottom_line);
        mBottomLine.setVisibility(mIsBottom ? GONE : VISIBLE);
    }

    public void setSelectedState(boolean isSelected){
        if (isSelected){
            mSelectedImageView.setVisibility(View.VISIBLE);
        }
        else{
            mSelectedImageView.setVisibility(View.GONE);
        }

        // Also marks the label as selected, so any selected-state styling on the text follows the
        // mark.
        mContentTv.setSelected(isSelected);
    }

    public int getTagIndex(){
        return mTag;
    }

}
