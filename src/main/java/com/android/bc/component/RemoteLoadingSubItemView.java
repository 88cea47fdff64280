/*
 * A row with a content text and a small LoadingImage beside it. initViews inflates the layout into
 * this view, and setData updates the content text. startLoading and stopLoading only toggle and
 * animate the spinner, so the text stays visible throughout.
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

/**
 * 带有小加载圆圈的view
 */

public class RemoteLoadingSubItemView extends LinearLayout {
    private TextView mExplainTv;
    private LoadingImage mLoadingImageView;
    private TextView mContentTv;

    public RemoteLoadingSubItemView(Context context) {
        super(context);
        initViews(context);
    }

    public RemoteLoadingSubItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RemoteLoadingSubItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.remote_loading_sub_item_view_layout, this, true);
        mContentTv = (TextView) view.findViewById(R.id.remote_loading_content_tv);
        mExplainTv = (TextView) view.findViewById(R.id.remote_loading_tv_explain);
        mLoadingImageView = (LoadingImage) view.findViewById(R.id.remote_loading_load_view);
    }

    public void setData(String contentString) {
        mContentTv.setText(contentString);
    }

    /**
     * Unlike RemoteLoadingInCenterItem, the content text is not hidden while the spinner runs.
     */
    public void startLoading() {
        mLoadingImageView.setVisibility(VISIBLE);
        mLoadingImageView.startAnimation();
    }

    /**
     * Stops the animation first, then removes the spinner from layout with GONE.
     */
    public void stopLoading() {
        mLoadingImageView.stopAnimation();
        mLoadingImageView.setVisibility(GONE);
    }
}
