/*
 * Draws the device header card: image, name, type, UID, storage text and storage bar. Values are
 * staged in the inner RemoteSettingTopCardBuilder and reach the views only when apply() is called.
 * The builder is a non-static inner class writing straight into this card's views, and each card
 * has exactly one. Fields not set again keep their old values from one apply to the next.
 */
package com.android.bc.remoteConfig;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.bumptech.glide.Glide;

public class RemoteSettingTopCard extends LinearLayout {

    private ImageView mDeviceImageView;
    private TextView mDeviceNameTv,mDeviceTypeTv,mDeviceStorageTv,mDeviceUidTv;
    private ProgressBar mDeviceStorageBar;
    /**
     * The one builder for this card; values stay staged between apply calls until cleanData resets
     * them.
     */
    private RemoteSettingTopCardBuilder mBuilder = new RemoteSettingTopCardBuilder();
    /**
     * Used only to start Glide in apply; setContext can swap it for an Activity.
     */
    private Context mContext;
    private boolean isIpc;

    public RemoteSettingTopCard(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
    }

    public RemoteSettingTopCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context);
    }

    public RemoteSettingTopCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.remote_setting_top_device_card, this, true);
        mDeviceImageView = view.findViewById(R.id.device_image_view);
        mDeviceNameTv = view.findViewById(R.id.device_name_tv);
        mDeviceTypeTv = view.findViewById(R.id.device_type_tv);
        mDeviceStorageTv = view.findViewById(R.id.device_storage_tv);
        mDeviceStorageBar = view.findViewById(R.id.device_storage_progress_bar);
        mDeviceUidTv = view.findViewById(R.id.device_uid_tv);

        // With a maximum of 100, setProgress values work as percentages, and ProgressBar clamps
        // values outside 0 to 100.
        mDeviceStorageBar.setMax(100);

        mDeviceImageView.setImageResource(R.drawable.infrared_off);
    }

    public void setContext(Activity context) {
        this.mContext = context;
    }

    public RemoteSettingTopCardBuilder getBuilder() {
        return mBuilder;
    }

    public class RemoteSettingTopCardBuilder {
        /**
         * An empty or null string makes apply hide the matching view, or, for the image URL, show
         * the default drawable.
         */
        private String mDeviceName = "";
        private String mDeviceType = "";
        private String mDeviceStorageString = "";
        private String mDeviceImageUrl = "";
        private String mUid = "";
        private int mProgress = 0;
        private boolean mIsProgressBarVisible = false;
        private boolean mBuildIsIpc;

        public RemoteSettingTopCardBuilder setDeviceName(String name) {
            mDeviceName = name;
            return this;
        }

        public RemoteSettingTopCardBuilder setDeviceType(String type) {
            mDeviceType = type;
            return this;
        }

        public RemoteSettingTopCardBuilder setDeviceStorageString(String string) {
            mDeviceStorageString = string;
            return this;
        }

        public RemoteSettingTopCardBuilder setProgress(int progress) {
            mProgress = progress;
            return this;
        }

        public RemoteSettingTopCardBuilder setIsProgressBarVisible(boolean isProgressBarVisible) {
            mIsProgressBarVisible = isProgressBarVisible;
            return this;
        }

        public RemoteSettingTopCardBuilder setImageUrl(String url) {
            mDeviceImageUrl = url;
            return this;
        }

        public RemoteSettingTopCardBuilder setIsIpc(boolean isIpc) {
            mBuildIsIpc = isIpc;
            return this;
        }

        /**
         * Resets only the staged text, UID and progress values, not the image URL or the IPC flag,
         * and shows nothing until the next apply.
         */
        public void cleanData() {
            mDeviceName = "";
            mDeviceType = "";
            mDeviceStorageString = "";
            mUid = "";
            mProgress = 0;
            mIsProgressBarVisible = false;
        }

        public RemoteSettingTopCardBuilder setUid(String uid) {
            mUid = uid;
            return this;
        }

        /**
         * TextUtils.isEmpty treats null like an empty string, so a null type, UID or storage text
         * hides that view; the name is always set, even when empty.
         */
        public void apply() {
            mDeviceNameTv.setText(mDeviceName);
            // Copied to the card's field so the placeholder choice below uses the value staged by
            // this apply.
            isIpc = mBuildIsIpc;

            if (TextUtils.isEmpty(mDeviceType)) {
                mDeviceTypeTv.setVisibility(GONE);
            } else {
                mDeviceTypeTv.setVisibility(VISIBLE);
                mDeviceTypeTv.setText(mDeviceType);
            }

            if (TextUtils.isEmpty(mUid)) {
                mDeviceUidTv.setVisibility(GONE);
            } else {
                mDeviceUidTv.setVisibility(VISIBLE);
                mDeviceUidTv.setText(mUid);
            }

            if (TextUtils.isEmpty(mDeviceStorageString)) {
                mDeviceStorageTv.setVisibility(GONE);
            } else {
                mDeviceStorageTv.setVisibility(VISIBLE);
                mDeviceStorageTv.setText(mDeviceStorageString);
            }


            if (mIsProgressBarVisible) {
                mDeviceStorageBar.setVisibility(VISIBLE);
                mDeviceStorageBar.setProgress(mProgress);
            } else {
                mDeviceStorageBar.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(mDeviceImageUrl)) {
                // For example, setIsIpc(true) shows ipc_loading_img while the image loads, and
                // false shows the NVR/DVR image.
                int picHolderRes = isIpc ? R.drawable.ipc_loading_img : R.drawable.nvr_dvr_common_device_pic;
                // With no context, the image is left as it was; an exception from Glide is printed
                // and the earlier image stays.
                if (mContext != null) {
                    try {
                        Glide.with(mContext)
                                .load(mDeviceImageUrl)
                                .placeholder(picHolderRes)
                                .into(mDeviceImageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else {
                mDeviceImageView.setImageResource(R.drawable.infrared_off);
            }

        }
    }
}
