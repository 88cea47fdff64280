/*
 * A settings row that inflates its own layout with a left label, a right value, an optional
 * explanation line and a bottom divider. Callers fill it through one of the setData overloads and
 * can later restyle or hide the divider. The divider's look is just its background resource, which
 * each call sets again.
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
import android.widget.TextView;

import com.android.bc.R;

public class RemoteSubItemView extends FrameLayout{

    private TextView mTvRemoteSub;
    private TextView mTvSubRight;
    private View mVRemoteSubLine;
    private TextView mExplainTv;

    public RemoteSubItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public RemoteSubItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RemoteSubItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the returned root is this view and the lookups search the
        // freshly inflated children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.remote_sub_item, this, true);
        mTvRemoteSub = (TextView) rootView.findViewById(R.id.tv_remote_sub);
        mTvSubRight = (TextView) rootView.findViewById(R.id.tv_sub_right);
        mVRemoteSubLine = rootView.findViewById(R.id.v_remote_sub_line);
        mExplainTv = (TextView) rootView.findViewById(R.id.tv_explain);
    }

    /**
     * This overload leaves the explanation view alone, so its visibility stays as an earlier call
     * left it. A true isLongBottomLine paints the line in the card background color; false uses
     * the divider drawable.
     */
    public void setData(int leftTxtRes, String rightTxt, boolean isLongBottomLine) {
        mTvRemoteSub.setText(leftTxtRes);
        mTvSubRight.setText(rightTxt);
        mVRemoteSubLine.setBackgroundResource(isLongBottomLine ?
                R.color.card_color_background : R.drawable.divide_line_setting);
    }

    public void setData(String leftTxt, String rightTxt, boolean isLongBottomLine, String explainString) {
        mTvRemoteSub.setText(leftTxt);
        mTvSubRight.setText(rightTxt);
        mVRemoteSubLine.setBackgroundResource(isLongBottomLine ?
                R.color.card_color_background : R.drawable.divide_line_setting);
        // Null or empty text hides the explanation with GONE, so it takes no space in the row.
        if (TextUtils.isEmpty(explainString)) {
            mExplainTv.setVisibility(GONE);
        } else {
            mExplainTv.setVisibility(VISIBLE);
            mExplainTv.setText(explainString);
        }
    }

    public void setIsBottomItem(boolean isBottomItem) {
        mVRemoteSubLine.setBackgroundResource(isBottomItem ?
                R.color.card_color_background : R.drawable.divide_line_setting);
    }

    /**
     * This only changes visibility; setIsBottomItem and setData swap the background but never make
     * the line visible again.
     */
    public void hideBottomLine() {
        mVRemoteSubLine.setVisibility(GONE);
    }
}
