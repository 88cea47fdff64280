/*
 * A selectable list row. inits inflates the layout into this frame and finds a label, a bottom
 * divider and a check image. setData sets all three at once, and setTvColor recolours only the
 * label.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteNormalItemView extends FrameLayout {
    private TextView mTv;
    private View mBottomLine;
    private ImageView mSelImg;
    /**
     * Because inflate attaches to this view, the returned root is this frame itself.
     */
    private View inflateView;

    public RemoteNormalItemView(@NonNull Context context) {
        super(context);
        inits(context);
    }

    public RemoteNormalItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inits(context);
    }

    public RemoteNormalItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inits(context);
    }

    private void inits(Context context) {
        inflateView = LayoutInflater.from(context).inflate(R.layout.remote_normal_item, this, true);
        mTv = (TextView) inflateView.findViewById(R.id.tv_remote_normal);
        mBottomLine = inflateView.findViewById(R.id.v_remote_normal_line);
        mSelImg = (ImageView) inflateView.findViewById(R.id.im_check);
    }

    /**
     * bottomLineFill picks shadow_shape for the divider over shape_line_remote. When checked is
     * false the check image is GONE, so it takes no space.
     */
    public void setData(String text, boolean bottomLineFill, boolean checked) {
        mTv.setText(text);
        mBottomLine.setBackgroundResource(bottomLineFill ? R.drawable.shadow_shape : R.drawable.shape_line_remote);
        mSelImg.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    public void setTvColor(int color) {
        mTv.setTextColor(color);
    }
}
