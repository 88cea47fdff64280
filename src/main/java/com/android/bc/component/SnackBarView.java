/*
 * Builds a toast-style bar by inflating bc_snackbar_view into itself and exposing its background,
 * left image, message text, button container and button text as public fields, so callers fill and
 * style them directly. Every constructor goes through initView, so the fields are set whichever
 * constructor the layout system or code uses.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

/**
 * Custom Toast View.
 */
public class SnackBarView extends LinearLayout {
    public LinearLayout background;
    public LinearLayout button;
    public ImageView    leftImage;
    public TextView     messageTv;
    public TextView     buttonTv;

    public SnackBarView(Context context) {
        super(context);
        initView(context);
    }

    public SnackBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SnackBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // the inflated children inside it; an id not found leaves its field null.
        View mView = LayoutInflater.from(context)
                                   .inflate(R.layout.bc_snackbar_view, this, true);
        leftImage = (ImageView) mView.findViewById(R.id.toast_left_image);
        messageTv = (TextView) mView.findViewById(R.id.toast_message_tv);
        buttonTv = (TextView) mView.findViewById(R.id.toast_right_text);
        background = (LinearLayout) mView.findViewById(R.id.toast_background);
        button = (LinearLayout) mView.findViewById(R.id.toast_button);
    }
}
