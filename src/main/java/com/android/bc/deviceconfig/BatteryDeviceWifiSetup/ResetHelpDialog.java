/*
 * Full-screen, non-cancellable help dialog that shows a fixed reset tip and loads the edited
 * device's model-specific reset image. A bundled drawable is shown while loading, on failure or
 * for an empty address. The close view is the only click target and dismisses the dialog.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ResetHelpDialog extends Dialog implements View.OnClickListener {

    public ResetHelpDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取Dialog的window，
        // 同时设置背景以及显示大小，只能在OnCreate以后获取
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //默认View的宽高都是matchParent，如果有具体需求，请可以依照项目情况修改
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.reset_help_dialog, null);
        // requestFeature has to come before this, because window features can't be requested once
        // content is set.
        setContentView(mView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Utility.getResColor(R.color.black_transplate)));
        // Fills the screen over the window background colour set above.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initView(mView);

        // The back key and outside touches are ignored, leaving the close view as the only exit.
        setCancelable(false);
    }

    private void initView(View mView) {
        TextView tv_help_des = (TextView) mView.findViewById(R.id.tv_help_des);
        Device d = GlobalAppManager.getInstance().getEditDevice();
        // The text is the same for every device; only the image varies by model.
        tv_help_des.setText(R.string.smart_config_reset_help_plug_adapter_tip);
        int defaultImageId = R.drawable.devicevoice_rst;
        // IN_SAMPLE_POWER_OF_2 downsamples by powers of two and RGB_565 uses two bytes per pixel,
        // which keeps the bitmap small; it is cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultImageId)
                .showImageOnFail(defaultImageId)
                .showImageOnLoading(defaultImageId)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mView.findViewById(R.id.voice_close).setOnClickListener(this);
        ImageView im = (ImageView) mView.findViewById(R.id.im_demo);
        // The image is fetched for whichever device is being edited when the dialog is created.
        ImageLoader.getInstance().displayImage(getImageUrl(GlobalAppManager.getInstance().getEditDevice()), im, options);
    }

    /**
     * The base address depends on the push adapter type, and the model name plus "/reset_hole.png"
     * are appended, matching ResetDeviceFragment.getImageUrl.
     */
    private static String getImageUrl(Device d) {
        String url;
        if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            url = "https://cdn.vendor.example/wp-content/assets/app/model-images/";
        } else {
            url = "https://web-cdn.vendor-cn.example/app/model-images/";
        }
        url += d.getModelNameForImageUrl() + "/reset_hole.png";
        return url;
    }

    @Override
    public void onClick(View v) {
        // Only the close view is registered, so every click dismisses.
        dismiss();
    }
}
