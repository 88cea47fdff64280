/*
 * A settings row with a title, an image that acts as an on/off switch, an optional explanation, a
 * bottom divider and a loading indicator. The on/off state lives only in the image's selected
 * flag: setIsToggleOn writes it and swaps the switch drawable, while getIsToggleOn and
 * switchToggle read it back. A tap on the image flips that flag first and then reports the new
 * state to the registered listener. setIsLoading disables the image while the spinner runs.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteToggleView extends FrameLayout{

    private TextView mTvRemoteToggle;
    private ImageView mImRemoteToggle;
    private View mVRemoteToggleLine;
    private TextView mExplainTv;
    private LoadingImage mLoadView;

    public RemoteToggleView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RemoteToggleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RemoteToggleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.toggle_item, this, true);

        mTvRemoteToggle = (TextView) rootView.findViewById(R.id.tv_remote_toggle);
        mExplainTv = (TextView) rootView.findViewById(R.id.tv_explain);
        mImRemoteToggle = (ImageView) rootView.findViewById(R.id.im_remote_toggle);
        mVRemoteToggleLine = rootView.findViewById(R.id.v_remote_toggle_line);
        mLoadView = (LoadingImage) rootView.findViewById(R.id.load_view);
    }

    /**
     * The state goes through setIsToggleOn so the selected flag and the drawable stay in step;
     * this overload does not touch the explanation view.
     */
    public void setData(int titleRes, boolean isToggleOn, boolean isFillBottomLine) {
        mTvRemoteToggle.setText(titleRes);
        setIsToggleOn(isToggleOn);
        mVRemoteToggleLine.setBackgroundResource(
                isFillBottomLine ? R.color.card_color_background : R.drawable.divide_line_setting);
    }

    public void setData(String titleString, boolean isToggleOn, boolean isFillBottomLine
            , String explainString) {
        mTvRemoteToggle.setText(titleString);
        setIsToggleOn(isToggleOn);
        mVRemoteToggleLine.setBackgroundResource(
                isFillBottomLine ? R.color.card_color_background : R.drawable.divide_line_setting);
        if (TextUtils.isEmpty(explainString)) {
            mExplainTv.setVisibility(GONE);
        } else {
            mExplainTv.setVisibility(VISIBLE);
            mExplainTv.setText(explainString);
        }
    }

    /**
     * The flag and the image must change together, because getIsToggleOn and switchToggle read the
     * flag, not the drawable.
     */
    public void setIsToggleOn(boolean isToggleOn) {
        mImRemoteToggle.setSelected(isToggleOn);
        mImRemoteToggle.setImageResource(isToggleOn ? R.drawable.switch_on : R.drawable.switch_off);
    }

    public void setIsBottomItem(boolean isBottomItem) {
        mVRemoteToggleLine.setBackgroundResource(
                isBottomItem ? R.color.card_color_background : R.drawable.divide_line_setting);
    }

    public boolean getIsToggleOn() {
        return mImRemoteToggle.isSelected();
    }

    /**
     * A null listener is logged and ignored, so any click listener set earlier on the image stays
     * active. Each non-null call replaces the image's click listener.
     */
    public void setOnToggleItemClickListener(
            final OnToggleItemClickListener onToggleItemClickListener) {
        if (null == onToggleItemClickListener) {
            Log.e(getClass().getName(), "(setOnToggleItemClickListener) --- onToggleItemClickListener is null");
            return;
        }

        mImRemoteToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onToggleItemClickListener) {
                    // The state is flipped before the callback, so onItemClick gets the new value:
                    // a toggle that was off reports true.
                    boolean isOn = switchToggle();
                    onToggleItemClickListener.onItemClick(v, isOn);
                }
            }
        });
    }

    /**
     * Returns the state after the flip, read back from the selected flag.
     */
    public boolean switchToggle() {
        setIsToggleOn(!mImRemoteToggle.isSelected());
        return mImRemoteToggle.isSelected();
    }

    /**
     * 设置是否显示加载图片, 同时也会设置禁用改 toggle
     */
    public void setIsLoading(boolean isLoading) {
        // A disabled image does not fire its click listener, so touch cannot flip the toggle while
        // loading. setIsToggleOn and switchToggle still work from code.
        mImRemoteToggle.setEnabled(!isLoading);

        if (isLoading) {
            mLoadView.setVisibility(View.VISIBLE);
            mLoadView.startAnimation();
        } else {
            mLoadView.setVisibility(View.GONE);
            mLoadView.stopAnimation();
        }
    }

    public interface OnToggleItemClickListener {

        void onItemClick(View view, boolean isToggleOn);
    }
}
