/*
 * A LinearLayout that inflates its own layout and shows one of two text messages at a time, a
 * missing-camera-permission notice or a no-QR-code notice, by switching which of its two TextViews
 * is visible.
 */
package com.android.bc.Zxing.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

public class NoCameraPermissionLayout extends LinearLayout {

    private TextView noCameraPermissionTv;

    private TextView noQrCodeTv;

    public NoCameraPermissionLayout(Context context) {

        super(context);
        // Every constructor inflates the same layout and attaches it to this view, so both text
        // views exist before any show method is called.
        View root = LayoutInflater.from(context).inflate(R.layout.no_camera_permission_layout, this, true);
        initView(root);
    }

    public NoCameraPermissionLayout(Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.no_camera_permission_layout, this, true);
        initView(root);
    }

    public NoCameraPermissionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        View root = LayoutInflater.from(context).inflate(R.layout.no_camera_permission_layout, this, true);
        initView(root);
    }

    private void initView(View view) {

        noCameraPermissionTv = view.findViewById(R.id.no_camera_permission_tv);
        noQrCodeTv = view.findViewById(R.id.no_qr_code_tv);
    }

    /**
     * Makes the permission message visible and removes the QR-code message from layout, so the two
     * never show together.
     */
    public void showNoCameraPermissionLayout() {

        noCameraPermissionTv.setVisibility(View.VISIBLE);
        noQrCodeTv.setVisibility(View.GONE);
    }

    public void showNoQrCodeLayout() {

        noCameraPermissionTv.setVisibility(View.GONE);
        noQrCodeTv.setVisibility(View.VISIBLE);
    }
}
