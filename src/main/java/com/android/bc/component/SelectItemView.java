/*
 * A list row showing a title, an optional description and a tick image that acts as a toggle.
 * Tapping the image flips the stored state, swaps the icon and passes the new state to the
 * optional listener. setSelectItem changes the state and icon without calling the listener, so
 * code-driven changes stay silent.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

public class SelectItemView extends FrameLayout {

    private boolean mIsItemSelected;
    private TextView mTitleTv;
    private TextView mDescribeTv;
    private ImageView mSelBtn;
    private OnSelectClickListener mOnSelectClickListener;

    public SelectItemView(@NonNull Context context) {
        super(context);
        init();
    }

    public SelectItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectItemView(@NonNull Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Attaching to this FrameLayout puts the inflated children inside it, so the returned view
        // is this view itself.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.select_item, this, true);
        mTitleTv = (TextView) itemView.findViewById(R.id.title_tv);
        mDescribeTv = (TextView) itemView.findViewById(R.id.describe_tv);
        mSelBtn = (ImageView) itemView.findViewById(R.id.sel_btn);
        // Sets the field and the icon together, so they start consistent as unselected.
        setSelectItem(false);
        mSelBtn.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state flips before the callback, so the listener receives the new
                        // value.
                        mIsItemSelected = !mIsItemSelected;
                        setSelectItem(mIsItemSelected);
                        if (mOnSelectClickListener != null) {
                            mOnSelectClickListener.onSelectBtnClick(mIsItemSelected);
                        }
                    }
                });
    }

    public void setOnSelectClickListener(OnSelectClickListener onSelectClickListener) {
        mOnSelectClickListener = onSelectClickListener;
    }

    public void setContent(String title, String describe) {
        mTitleTv.setText(title);
        // A null or empty description hides the line with GONE, so it takes no space.
        if (TextUtils.isEmpty(describe)) {
            mDescribeTv.setVisibility(View.GONE);
        } else {
            mDescribeTv.setText(describe);
            mDescribeTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changing the state here never notifies the listener; only taps on the image do.
     */
    public void setSelectItem(boolean isSelected) {
        mIsItemSelected = isSelected;
        mSelBtn.setImageResource(
                isSelected ? R.drawable.common_selected : R.drawable.common_unselected);
    }

    public boolean isItemSelected() {
        return mIsItemSelected;
    }

    public interface OnSelectClickListener {
        /**
         * Called only after a tap, with the state that results from it.
         */
        void onSelectBtnClick(boolean isSelected);
    }
}
