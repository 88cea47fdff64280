/*
 * Builds a settings row with an EditText, an optional right-hand image and four divider views,
 * inflated into this RelativeLayout. findViews runs from each constructor, caches the views and
 * starts the row in single divider mode. setData resets the hint and input type through
 * setDefaultMode before filling in text, hint and image, so each call starts from the same base.
 * setDiverMode chooses which top and bottom dividers show, so stacked rows can form a group.
 */
package com.android.bc.component;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.bc.R;

public class EmailEditItemLayout extends RelativeLayout {
    private static final String TAG = "EmailEditItemLayout";

    public static final int REMOTE_CONFIG_DEFAULT_BLANK_ITEM_HEIGHT = 45;

    /**
     * Divider modes accepted by setDiverMode; any other value is only logged.
     */
    public static final int ITEM_DIVER_MODE_TOP = 0;
    public static final int ITEM_DIVER_MODE_CENTER = 1;
    public static final int ITEM_DIVER_MODE_BOTTOM = 2;
    public static final int ITEM_DIVER_MODE_SINGLE = 3;

    /**
     * Passing this value as rightImageRes to setData hides the right-hand image instead of loading
     * a resource.
     */
    public static final int NO_IMAGE_RESOURCES = 0;


    private int mValue;
    private int mItemMode;
    private EditText mEditText;
    private LayoutInflater mLayoutInflater;
    private LinearLayout mLayout;
    private ImageView mCustomRightView;
    private Object mTag;


    private View mTopLongDiver;
    private View mTopShortDiver;
    private View mBottomLongDiver;
    private View mBottomShortDiver;

    private int mDiverMode;


    public EmailEditItemLayout(Context context) {
        super(context);
        findViews();
    }

    public EmailEditItemLayout (Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
    }

    public void findViews() {

        mLayoutInflater = LayoutInflater.from(getContext());

        RelativeLayout child = (RelativeLayout)mLayoutInflater.inflate(R.layout.remote_email_edit_item_layout,
                null, false);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int)getResources().getDimension(R.dimen.remote_config_item_height));

        addView(child, lp);


        mLayout = (LinearLayout) child.findViewById(R.id.remote_base_item_layout);
        mEditText = (EditText) child.findViewById(R.id.remote_base_item_edit);
        mCustomRightView = (ImageView) child.findViewById(R.id.remote_base_item_custom_view);
        mTopLongDiver = child.findViewById(R.id.remote_base_item_top_lone_diver);
        mTopShortDiver = child.findViewById(R.id.remote_base_item_top_short_diver);
        mBottomLongDiver = child.findViewById(R.id.remote_base_item_bottom_lone_diver);
        mBottomShortDiver = child.findViewById(R.id.remote_base_item_bottom_short_diver);
        mValue = 0;

        // Single mode shows the long divider at both top and bottom until a caller picks a
        // position in a group.
        setDiverMode(ITEM_DIVER_MODE_SINGLE);
    }

    public void setDefaultMode() {
        mEditText.setHint("");
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Index 0 is the row inflated in findViews, the first child added to this layout.
        getChildAt(0).setVisibility(View.VISIBLE);
    }

    public void setData(String editContent, String editHint, int rightImageRes) {
        setDefaultMode();

        mEditText.setText(editContent);
        mEditText.setHint(editHint);
        // Puts the cursor after the last character; for null or empty content that is position 0.
        mEditText.setSelection(mEditText.getText().length());

        if (rightImageRes == NO_IMAGE_RESOURCES) {
            mCustomRightView.setVisibility(GONE);
        } else {
            mCustomRightView.setVisibility(VISIBLE);
            mCustomRightView.setImageResource(rightImageRes);
        }
    }

    /**
     * Top row shows a long top line and a short bottom line. Center shows only a short bottom
     * line. Bottom shows only a long bottom line. Single shows long lines at top and bottom. Each
     * case hides the other dividers.
     */
    public void setDiverMode(int diverMode) {
        mDiverMode = diverMode;

        switch (mDiverMode) {
            case ITEM_DIVER_MODE_TOP:
                mTopShortDiver.setVisibility(GONE);
                mTopLongDiver.setVisibility(VISIBLE);
                mBottomShortDiver.setVisibility(VISIBLE);
                mBottomLongDiver.setVisibility(GONE);
                break;
            case ITEM_DIVER_MODE_CENTER:
                mTopShortDiver.setVisibility(GONE);
                mTopLongDiver.setVisibility(GONE);
                mBottomShortDiver.setVisibility(VISIBLE);
                mBottomLongDiver.setVisibility(GONE);
                break;
            case ITEM_DIVER_MODE_BOTTOM:
                mTopShortDiver.setVisibility(GONE);
                mTopLongDiver.setVisibility(GONE);
                mBottomShortDiver.setVisibility(GONE);
                mBottomLongDiver.setVisibility(VISIBLE);
                break;
            case ITEM_DIVER_MODE_SINGLE:
                mTopShortDiver.setVisibility(GONE);
                mTopLongDiver.setVisibility(VISIBLE);
                mBottomShortDiver.setVisibility(GONE);
                mBottomLongDiver.setVisibility(VISIBLE);
                break;
            default:
                // An unknown mode is still stored in mDiverMode, but the divider visibility from
                // the previous call stays unchanged.
                Log.e(TAG, "(refreshDiverMode) --- error mode");
                break;
        }
    }


    public EditText getEditText() {
        return mEditText;
    }

    public ImageView getCustomRightView() {
        return mCustomRightView;
    }
}
