/*
 * A row that shows either a text label or a spinning LoadingImage in the same spot. initViews
 * inflates the layout into this view and finds both children, and setData only sets the text.
 * startLoading and stopLoading swap which child is visible while starting or stopping the
 * animation.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteLoadingInCenterItem extends LinearLayout {
    private LoadingImage mLoadingImageView;
    private TextView mContentTv;

    public RemoteLoadingInCenterItem(Context context) {
        super(context);
        initViews(context);
    }

    public RemoteLoadingInCenterItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RemoteLoadingInCenterItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.remote_loading_in_center_item_layout, this, true);
        mContentTv = (TextView) view.findViewById(R.id.loading_in_center_content_tv);
        mLoadingImageView = (LoadingImage) view.findViewById(R.id.loading_in_center_loading_image);
    }

    public void setData(String contentString) {
        mContentTv.setText(contentString);
    }

    /**
     * The text is hidden while loading. A setData call made now changes the text, but it shows
     * only after stopLoading.
     */
    public void startLoading() {
        mLoadingImageView.setVisibility(VISIBLE);
        mContentTv.setVisibility(GONE);
        mLoadingImageView.startAnimation();
    }

    /**
     * The animation is stopped before the image is hidden, and the text is shown again in its
     * place.
     */
    public void stopLoading() {
        mLoadingImageView.stopAnimation();
        mLoadingImageView.setVisibility(GONE);
        mContentTv.setVisibility(VISIBLE);
    }
}
