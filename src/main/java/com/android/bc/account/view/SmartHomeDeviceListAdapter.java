/*
 * Shows a RecyclerView list of smart-home devices, each row a name and a
 * SmartHomeDeviceOpenButton. Each row's SmartHomeItemData.buttonState picks loading, on or off. A
 * tap disables the row's button and passes the row position to the adapter's ButtonDelegate; the
 * owner is then expected to update the model item's state and rebind. SpaceItemDecoration adds a
 * small right gap between items.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class SmartHomeDeviceListAdapter extends RecyclerView.Adapter<SmartHomeDeviceListAdapter.ViewHolder> {

    /**
     * Values of SmartHomeItemData.buttonState: on and off draw the toggle, and LOADING shows a
     * spinner with the button disabled.
     */
    public static final int BUTTON_ON = 1;
    public static final int BUTTON_OFF = 2;
    public static final int LOADING = 3;

    /**
     * The list is shared by reference through getModel and setModel, so outside changes alter what
     * is shown on the next bind.
     */
    private List<SmartHomeItemData> mSmartHomeItemDataList = new ArrayList<>();
    private ButtonDelegate mDelegate;

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Layout positions run from 0 to getItemCount() - 1, so every item except the first
            // gets the 2 dp right offset.
            if (parent.getChildLayoutPosition(view) != 0 && parent.getChildLayoutPosition(view) != getItemCount()) {
                outRect.right = (int) Utility.getResDimention(R.dimen.dp_2);
            }
        }
    }

    public SpaceItemDecoration mSpaceItemDecoration = new SpaceItemDecoration();

    public List<SmartHomeItemData> getModel() {
        return mSmartHomeItemDataList;
    }

    public void setModel(List<SmartHomeItemData> model) {
        mSmartHomeItemDataList = model;
    }

    /**
     * Inner, not static, so instances must be created through an adapter instance.
     */
    public class SmartHomeItemData {
        public int buttonState;
        public String deviceName;
        public int deviceType;

        public SmartHomeItemData(int buttonState, String deviceName, int deviceType) {
            this.buttonState = buttonState;
            this.deviceName = deviceName;
            this.deviceType = deviceType;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView modelImageView;
        private TextView deviceNameTv;
        private SmartHomeDeviceOpenButton smartHomeButton;

        public ViewHolder(View itemView) {
            super(itemView);

            modelImageView = (ImageView) itemView.findViewById(R.id.device_model_type_image);
            deviceNameTv = (TextView) itemView.findViewById(R.id.smart_home_device_name);
            smartHomeButton = (SmartHomeDeviceOpenButton) itemView.findViewById(R.id.smart_home_open_button);
        }
    }

    @Override
    public SmartHomeDeviceListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.smart_home_device_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.deviceNameTv.setText(mSmartHomeItemDataList.get(position).deviceName);

        int buttonState = mSmartHomeItemDataList.get(position).buttonState;

        // Every branch sets both the animation and the enabled state, so a recycled holder keeps
        // nothing from its previous row.
        if (LOADING == buttonState) {
            holder.smartHomeButton.statLoadingAnimation();
            holder.smartHomeButton.setEnabled(false);
        } else {
            holder.smartHomeButton.stopLoadingAnimation();
            holder.smartHomeButton.setEnabled(true);
            // Any state other than BUTTON_ON, LOADING included, would show as off here, but
            // LOADING never reaches this line.
            holder.smartHomeButton.setButtonState(BUTTON_ON == buttonState);
            // A new delegate is set on each bind so the position it captures matches the current
            // row.
            holder.smartHomeButton.setDelegate(new SmartHomeDeviceOpenButton.ButtonDelegate() {
                @Override
                public void onOpen() {
                    if (null != mDelegate) {
                        // Disabled at once to block repeat taps until the owner rebinds this row
                        // with a new state.
                        holder.smartHomeButton.setEnabled(false);
                        mDelegate.onOpen(position);
                    }
                }

                @Override
                public void onClose() {
                    if (null != mDelegate) {
                        holder.smartHomeButton.setEnabled(false);
                        mDelegate.onClose(position);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mSmartHomeItemDataList.size();
    }

    /**
     * Gets the adapter position of the row whose button was tapped.
     */
    interface ButtonDelegate {
        void onOpen(int position);

        void onClose(int position);
    }

    public void setDelegate(ButtonDelegate delegate) {
        mDelegate = delegate;
    }
}
