/*
 * Shows a device's system information as a RecyclerView list of title and value rows, each
 * inflated from one shared row layout and filled through itemHolder.bindViewData. The constructor
 * fixes the row count from the list type and from which optional version strings SystemInfo
 * carries, and onBindViewHolder maps each position to a field, so the count and the mapping must
 * stay in step. In every system list the last row is the details row, drawn with the filled bottom
 * line.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.util.Utility;

public class RemoteSystemInfoAdapter extends RecyclerView.Adapter<RemoteSystemInfoAdapter.itemHolder> {

    /**
     * List kinds accepted by the constructor; ipType gives six rows and systemType up to eight.
     */
    public static final int ipType = 0;
    private static final int ipListNumber = 6;
    private static final int systemListNumber = 8;
    public static final int systemType = 1;
    private SystemInfo systemInfo;
    private int itemsCount;
    private int type;

    /**
     * For systemType the count starts at eight and drops by one for each empty optional version;
     * for example, an empty CC3200 version with a non-empty Sp version gives 7 rows. Any type
     * other than ipType or systemType leaves itemsCount at 0.
     */
    public RemoteSystemInfoAdapter(SystemInfo systemInfo, int type) {
        this.type = type;
        this.systemInfo = systemInfo;
        if (type == ipType) {
            itemsCount = ipListNumber;
        } else if (type == systemType) {
            itemsCount = systemListNumber;
            if (TextUtils.isEmpty(systemInfo.getCC3200Ver())) {
                itemsCount--;
            }
            if (TextUtils.isEmpty(systemInfo.getCSpVer())) {
                itemsCount--;
            }
        }
    }

    @Override
    public itemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.remote_sub_item, parent, false);

        return new itemHolder(rootView);
    }

    @Override
    public void onBindViewHolder(itemHolder holder, int position) {
        // Only systemType rows are filled here. Positions 0 to 4 are fixed fields, and positions 5
        // to 7 shift with the optional versions so that the details row always lands at itemsCount
        // - 1.
        if (type == systemType) {
            if (position == 0) {
                holder.bindViewData(false, "", Utility.getResString(R.string.system_config_page_device_type), systemInfo.getModel());
            } else if (position == 1) {
                holder.bindViewData(false, "", Utility.getResString(R.string.system_config_page_build_no), systemInfo.getBuildNo());
            } else if (position == 2) {
                holder.bindViewData(false, "", Utility.getResString(R.string.system_config_page_hw_no), systemInfo.getHwNo());
            } else if (position == 3) {
                holder.bindViewData(false, "", Utility.getResString(R.string.system_config_page_cfg_version), systemInfo.getCfgVer());
            } else if (position == 4) {
                holder.bindViewData(false, "", Utility.getResString(R.string.system_config_page_fw_version), systemInfo.getFwVer());
            } else if (position == 5) {
                // Position 5 shows the CC3200 version if present, otherwise the Sp version,
                // otherwise the details row when neither exists and the list has 6 rows.
                if (!TextUtils.isEmpty(systemInfo.getCC3200Ver())) {
                    holder.bindViewData(false, "", Utility.getResString(R.string.system_config_page_mcu_tip), systemInfo.getCC3200Ver());
                } else if (!TextUtils.isEmpty(systemInfo.getCSpVer())) {
                    holder.bindViewData(false, "", Utility.getResString(R.string.system_config_page_sp_tip), systemInfo.getCSpVer());
                } else {
                    holder.bindViewData(true, "", Utility.getResString(R.string.system_config_page_details), systemInfo.getDetails());
                }
            } else if (position == 6) {
                // The Sp version sits at position 6 only when both optional versions exist and the
                // list has 8 rows. With just one of them the list has 7 rows, this is the last
                // row, and it shows details.
                if(!TextUtils.isEmpty(systemInfo.getCC3200Ver()) && !TextUtils.isEmpty(systemInfo.getCSpVer())){
                    holder.bindViewData(false, "", Utility.getResString(R.string.system_config_page_sp_tip), systemInfo.getCSpVer());
                }else {
                    holder.bindViewData(true, "", Utility.getResString(R.string.system_config_page_details), systemInfo.getDetails());
                }
            } else if (position == 7) {
                // Reached only with 8 rows, when both optional versions are present.
                holder.bindViewData(true, "", Utility.getResString(R.string.system_config_page_details), systemInfo.getDetails());
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemsCount;
    }

    public class itemHolder extends RecyclerView.ViewHolder {
        private TextView mTvRemoteSub;
        private TextView mTvSubRight;
        private View mVRemoteSubLine;
        private ImageView rightImageView;

        public itemHolder(View itemView) {
            super(itemView);
            mTvRemoteSub = (TextView) itemView.findViewById(R.id.tv_remote_sub);
            mTvSubRight = (TextView) itemView.findViewById(R.id.tv_sub_right);
            mVRemoteSubLine = itemView.findViewById(R.id.v_remote_sub_line);
            rightImageView = (ImageView) itemView.findViewById(R.id.right_image_button);

            // The row layout's right image button is hidden for every row this adapter creates.
            rightImageView.setVisibility(View.GONE);
        }

        /**
         * bottomLineFill selects the filled shadow drawable for the divider instead of the plain
         * line drawable.
         */
        public void bindViewData(boolean bottomLineFill, String type, String title, String rightText) {
            mVRemoteSubLine.setBackgroundResource(bottomLineFill ? R.drawable.shadow_shape : R.drawable.shape_line_remote);
            mTvRemoteSub.setText(title);
            mTvSubRight.setText(rightText);
        }
    }
}
