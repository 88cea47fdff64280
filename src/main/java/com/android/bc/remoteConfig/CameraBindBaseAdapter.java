/*
 * Feeds a RecyclerView with one row per entry in the public mModel list, which callers fill and
 * change directly. Each bind copies an ItemData into its row: the name, an optional block with
 * bound/total camera counts and a storage bar, a bind or unbind button chosen by
 * buttonOperationMode, and two tip lines shown only when their text is non-empty. Button taps are
 * forwarded to the listener set through setOnBindUnbindClickListener, together with the mode, and
 * that listener decides what to do.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class CameraBindBaseAdapter extends RecyclerView.Adapter<CameraBindBaseAdapter.NormalViewHolder> {

    /**
     * Button modes: CAN_BIND shows a blue bind label, CAN_UNBIND a red unbind label, and HIDE_BIND
     * hides the button row.
     */
    public static final int CAN_BIND = 0;
    public static final int CAN_UNBIND = 1;
    public static final int HIDE_BIND = 2;

    /**
     * Source-only annotation, so lint can flag ints other than these three modes where
     * buttonOperationMode is assigned; at runtime any int is accepted, and unknown values hide the
     * button.
     */
    @IntDef({CAN_BIND, CAN_UNBIND, HIDE_BIND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonOperationMode {
    }

    /**
     * Caches the row's views once per inflated layout so that binding does not search the view
     * tree again.
     */
    class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView baseNameTv;
        TextView cameraTitleTv;
        TextView cannotBindTv;
        TextView operationFailedTv;

        TextView cameraInfoTv;
        TextView storageTv;
        TextView storageInfoTv;
        ProgressBar progressBar;

        View storageLl;
        View bindUnbindLl;
        TextView bindUnbindBtn;

        public NormalViewHolder(View itemView) {
            super(itemView);
            baseNameTv = (TextView) itemView.findViewById(R.id.base_name);
            cameraTitleTv = (TextView) itemView.findViewById(R.id.camera_num_title);
            cannotBindTv = (TextView) itemView.findViewById(R.id.gray_tv_tip);
            operationFailedTv = (TextView) itemView.findViewById(R.id.bind_fail_tip);
            cameraInfoTv = (TextView) itemView.findViewById(R.id.camera_num_info);
            storageTv = (TextView) itemView.findViewById(R.id.storage_title);
            storageInfoTv = (TextView) itemView.findViewById(R.id.storage_info);
            bindUnbindBtn = (TextView) itemView.findViewById(R.id.bind_btn);
            bindUnbindLl = itemView.findViewById(R.id.bind_unbind_ll);

            progressBar = (ProgressBar) itemView.findViewById(R.id.pg_storage);
            storageLl = itemView.findViewById(R.id.storage_ll);
        }
    }

    /**
     * Plain row model; usedSpaceK and capacityK are used only when isShowStorage is true, and each
     * tip string hides its line when it is null or empty.
     */
    public class ItemData {
        String baseName;
        int totalCameraNum;
        int bindCameraNum;
        long usedSpaceK;
        long capacityK;
        @ButtonOperationMode
        int buttonOperationMode;
        String grayTvTip;
        String operationErrorTip;
        boolean isShowStorage;
    }

    private final Context mContext;

    /**
     * Public and mutable; after changing it the caller must notify the adapter, since nothing in
     * this class does.
     */
    public List<ItemData> mModel;

    private OnBindUnbindClickListener mOnBindUnbindClickListener;

    public CameraBindBaseAdapter(Context context) {
        mModel = new ArrayList<>();
        mContext = context;
    }

    @Override
    public NormalViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.camera_bind_base_item, viewGroup, false);
        NormalViewHolder holder = new NormalViewHolder(v);
        return holder;
    }


    @Override
    public void onBindViewHolder(NormalViewHolder viewHolder, final int position) {
        // Guards against a null holder, a null model or a position past the list's end, leaving
        // the recycled row as it was.
        if (viewHolder == null || mModel == null || mModel.size() <= position) {
            return;
        }

        final ItemData itemData = mModel.get(position);

        //1 . base name
        viewHolder.baseNameTv.setText(itemData.baseName);

        // 展示nvr的ipc个数，以及nvr的存储空间占比
        if (itemData.isShowStorage) {
            viewHolder.cameraTitleTv.setVisibility(View.VISIBLE);
            viewHolder.cameraInfoTv.setVisibility(View.VISIBLE);

            //2 . camera num
            viewHolder.cameraTitleTv.setText(Utility.getResString(R.string.common_bind_ipc) + ":");
            String cameraNum = itemData.bindCameraNum + "/" + itemData.totalCameraNum;
            viewHolder.cameraInfoTv.setText(cameraNum);

            //3 . nvr storage space
            viewHolder.storageLl.setVisibility(View.VISIBLE);
            viewHolder.storageTv.setText(Utility.getResString(R.string.common_view_storage) + ":");
            // Percent stays 0 when capacity is 0 or negative, is 100 once used reaches capacity,
            // and is truncated otherwise; e.g. 250 used of 1000 gives (int)(100 * 250 / 1000) =
            // 25.
            int percent = 0;
            if (itemData.capacityK > 0) {
                if (itemData.capacityK > itemData.usedSpaceK) {
                    percent = (int) (100f * itemData.usedSpaceK / itemData.capacityK);
                } else {
                    percent = 100;
                }
            }
            viewHolder.progressBar.setProgress(percent);
            viewHolder.progressBar.setMax(100);
            // Sizes are stored in units of 1024, so each is multiplied by 1024 before
            // Utility.convertCapacity formats it.
            viewHolder.storageInfoTv.setText(Utility.convertCapacity(itemData.usedSpaceK * 1024) + "/" + Utility.convertCapacity(itemData.capacityK * 1024));
        } else {
            viewHolder.storageLl.setVisibility(View.GONE);
            viewHolder.cameraTitleTv.setVisibility(View.GONE);
            viewHolder.cameraInfoTv.setVisibility(View.GONE);
        }

        //4 . bind nvr button operation
        switch (itemData.buttonOperationMode) {
            case CAN_BIND:
                viewHolder.bindUnbindLl.setVisibility(View.VISIBLE);

                viewHolder.bindUnbindBtn.setText(R.string.common_bind_view);
                viewHolder.bindUnbindBtn.setTextColor(Utility.getResColor(R.color.common_blue_text));
                break;
            case CAN_UNBIND:
                viewHolder.bindUnbindLl.setVisibility(View.VISIBLE);

                viewHolder.bindUnbindBtn.setText(R.string.common_unbind);
                viewHolder.bindUnbindBtn.setTextColor(Utility.getResColor(R.color.common_red_text));
                break;
            case HIDE_BIND:
            default:
                viewHolder.bindUnbindLl.setVisibility(View.GONE);
                break;
        }


        // A new listener is set on each bind and captures this row's position and ItemData as they
        // were at bind time; the mode is read from the item when the tap happens.
        viewHolder.bindUnbindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBindUnbindClickListener != null) {
                    mOnBindUnbindClickListener.onBindUnbindClick(position, itemData, itemData.buttonOperationMode);
                }
            }
        });

        // 5 . secondary tip (不能绑定的原因）
        if (TextUtils.isEmpty(itemData.grayTvTip)) {
            viewHolder.cannotBindTv.setVisibility(View.GONE);
        } else {
            viewHolder.cannotBindTv.setVisibility(View.VISIBLE);
            viewHolder.cannotBindTv.setText(itemData.grayTvTip);
        }

        // 6 . 绑定/解绑的操作失败提示
        if (TextUtils.isEmpty(itemData.operationErrorTip)) {
            viewHolder.operationFailedTv.setVisibility(View.GONE);
        } else {
            viewHolder.operationFailedTv.setVisibility(View.VISIBLE);
            viewHolder.operationFailedTv.setText(itemData.operationErrorTip);
        }
    }

    public void setOnBindUnbindClickListener(OnBindUnbindClickListener onBindUnbindClickListener) {
        mOnBindUnbindClickListener = onBindUnbindClickListener;
    }

    interface OnBindUnbindClickListener {
        void onBindUnbindClick(int position, ItemData data, int buttonOperationMode);
    }

    @Override
    public int getItemCount() {
        // Logs the problem and reports no rows when mModel has been set to null, instead of
        // failing.
        if (mModel == null) {
            Log.e(this.getClass().getName(), "(getItemCount) --- mModel is null");
            return 0;
        }
        return mModel.size();
    }
}
