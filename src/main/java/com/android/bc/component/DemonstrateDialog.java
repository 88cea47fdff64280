/*
 * Shows a full-screen help dialog whose content depends on the type passed to the constructor. The
 * PTZ and clip tips share one layout, the base tip has its own layout, and the QR-code type shows
 * a single image. onCreate inflates the layout for the type and then wires either the QR-code
 * views or the tip views. Closing a PTZ or clip tip with its button saves a boolean flag under a
 * key for that type.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class DemonstrateDialog extends Dialog {
    private View mBtn;
    private TextView mTv;
    /**
     * Fixed at construction; it selects the layout, the set of views that get wired, and which
     * shared flag is saved.
     */
    private int mType;
    private ImageView mImg;
    private ImageView mQrCodeContainer;
    public static final int TYPE_PTZ = 0;
    public static final int TYPE_CLIP = 1;
    public static final int TYPE_BASE = 2;
    public static final int TYPE_QR_CODE = 3;

    public DemonstrateDialog(@NonNull Context context, int type) {
        super(context);
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view;
        // TYPE_PTZ, TYPE_CLIP and any other unlisted value fall through to the shared PTZ/clip
        // layout.
        if (mType == TYPE_BASE) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.base_add_tip, null);
        } else if (mType == TYPE_QR_CODE) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.qrcode_dialog_layout, null);
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.ptz_clip_tip, null);
        }
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only one of the two setup paths runs, so mQrCodeContainer stays null for the tip types,
        // and the tip views stay null for the QR-code type.
        if (mType == TYPE_QR_CODE) {
            setQrCodeView();
        } else {
            initView();
        }
    }

    private void setQrCodeView() {
        mQrCodeContainer = (ImageView) findViewById(R.id.container_qrcode);
        View bg = findViewById(R.id.bg_qrcode);
        // The backdrop view closes the dialog when tapped.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Show QR Code
     * @param bitmap QR code bitmap
     */
    public void setQrCodeBitmap(Bitmap bitmap) {
        // Calls made before the dialog is created, or on a non-QR dialog, find a null container
        // and are ignored, as are null bitmaps, so the bitmap should be set after the dialog is
        // shown.
        if (bitmap != null && mQrCodeContainer != null) {
            mQrCodeContainer.setImageBitmap(bitmap);
        }
    }

    private void initView() {
        mTv = (TextView) findViewById(R.id.ptz_tip_text);
        mBtn = findViewById(R.id.ptz_tip_btn);
        mImg = (ImageView) findViewById(R.id.img_tip);
        setTipType(mType);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed first and the flag is written afterwards. The base tip
                // saves nothing, so it is not marked as shown.
                if (mType == TYPE_PTZ) {
                    Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_PTZ_TIP_SHOWN", true);
                } else if (TYPE_CLIP == mType) {
                    Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_CLIP_TIP_SHOWN", true);
                }
            }
        });
    }

    /**
     * The checks are independent ifs, so an unlisted type leaves the image and text unchanged.
     * This requires initView to have looked up mImg and mTv first, so it must run after onCreate.
     */
    public void setTipType(int type) {
        if (type == TYPE_PTZ) {
            mImg.setImageResource(R.drawable.ptz_demo);
            mTv.setText(R.string.live_page_toolbar_ptz_drag_tip);
        }
        if (type == TYPE_CLIP) {
            mImg.setImageResource(R.drawable.clip_demo);
            mTv.setText(R.string.live_page_toolbar_clip_demon_description);
        }
        if (type == TYPE_BASE) {
            mImg.setImageResource(R.drawable.add_camera);
            String tip = Utility.getResString(R.string.devices_page_add_camera_to_base_tip);
            // String.format places the literal "Base" into the placeholder of the localized tip
            // text.
            mTv.setText(String.format(tip, "Base"));

            // This view is looked up only when the base tip is being set up, and it receives the
            // same "Base" substitution.
            TextView addTipText = (TextView)findViewById(R.id.dialog_bottom_tip);
            tip = Utility.getResString(R.string.devices_page_add_camera_to_device_tip);
            addTipText.setText(String.format(tip, "Base"));
        }
    }
}
