/*
 * Renders a firmware-update list in a RecyclerView: one row per MultiUpdateItemData, then a single
 * footer row holding an update-all/retry button. The footer is always the last position, so the
 * adapter reports one more item than the model holds, and the view type follows from that position
 * alone. onBindViewHolder turns each item's update state into progress-bar visibility, fill,
 * drawable and status text, and turns the footer mode into button visibility, label and click
 * listener. The model list, footer mode and both listeners are stored only by setModel and the two
 * setters, and are read at bind time.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class MultiUpdateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Footer modes for setModel: HIDE_MODE hides the footer contents, CAN_UPDATE_MODE shows the
     * button labelled for updating all, and RETRY_MODE shows it labelled for retrying; each
     * visible mode attaches its own listener.
     */
    public static final int HIDE_MODE = 0;
    public static final int CAN_UPDATE_MODE = 1;
    public static final int RETRY_MODE = 2;
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_NORMAL, TYPE_FOOTER})
    public @interface ItemType{}
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({HIDE_MODE, CAN_UPDATE_MODE, RETRY_MODE})
    public @interface UpdateButtonMode{}

    private Context mContext;
    /**
     * Held by reference: setModel stores the caller's list and getModel returns that same
     * instance, so changes made through either are seen at the next bind.
     */
    private List<MultiUpdateItemData> mMultiUpdateList;
    private View mFooterUpdateView;
    // footer button mode
    private @UpdateButtonMode int mFooterUpdateButtonMode;
    /**
     * Only read when the footer is bound, so a listener set after binding reaches the button at
     * the next rebind.
     */
    private View.OnClickListener mOnUpdateButtonClickListener;
    private View.OnClickListener mOnRetryButtonClickListener;

    public MultiUpdateAdapter(Context context) {
        mContext = context;
        mMultiUpdateList = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The footer view is inflated here with no parent. onCreateViewHolder replaces it with a
        // fresh view, inflated against the list, for each footer holder it creates.
        mFooterUpdateView = inflater.inflate(R.layout.multi_update_button_layout, null, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row, the footer included, inflates a fresh layout. That layout uses the parent's
        // layout params but is not attached to the parent.
        if (viewType == TYPE_FOOTER) {
            mFooterUpdateView = LayoutInflater.from(mContext).inflate(R.layout.multi_update_button_layout, parent, false);
        }
        // The view type decides the holder, so a footer holder is only ever created for the last
        // position.
        return viewType == TYPE_FOOTER ?
                new FooterUpdateViewHolder(mFooterUpdateView) :
                new MultiUpdateViewHolder(LayoutInflater.from(mContext).inflate(R.layout.base_station_update_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterUpdateViewHolder) {
            FooterUpdateViewHolder footerUpdateViewHolder = (FooterUpdateViewHolder) holder;
            // The field starts at 0, which is HIDE_MODE, so the footer stays hidden until setModel
            // supplies another mode.
            switch (mFooterUpdateButtonMode) {
                case HIDE_MODE:
                    footerUpdateViewHolder.bottomLayout.setVisibility(View.GONE);
                    break;
                case CAN_UPDATE_MODE:
                    footerUpdateViewHolder.bottomLayout.setVisibility(View.VISIBLE);
                    footerUpdateViewHolder.updateAllButton.setText(R.string.update_config_page_upgrade_all_button);
                    footerUpdateViewHolder.updateAllButton.setOnClickListener(mOnUpdateButtonClickListener);
                    break;
                case RETRY_MODE:
                    footerUpdateViewHolder.bottomLayout.setVisibility(View.VISIBLE);
                    footerUpdateViewHolder.updateAllButton.setText(R.string.update_config_page_upgrade_status_retry_button);
                    footerUpdateViewHolder.updateAllButton.setOnClickListener(mOnRetryButtonClickListener);
                    break;
            }
        } else if (holder instanceof MultiUpdateViewHolder) {
            MultiUpdateViewHolder normalHolder = (MultiUpdateViewHolder) holder;
            // Footer holders never reach this branch, so position stays within 0..size-1 of the
            // list.
            MultiUpdateItemData itemData = mMultiUpdateList.get(position);
            // Every state sets visibility and status text, and every state that shows the bar also
            // sets its fill and drawable, because a recycled holder still carries the previous
            // row's values.
            switch (itemData.updateMode) {
                case MultiUpdateItemData.NEED_UPDATE:
                    // NEED_UPDATE hides the bar and clears the status text.
                    normalHolder.mProgressBar.setVisibility(View.GONE);
                    normalHolder.mUpdatingStateText.setText("");
                    break;
                case MultiUpdateItemData.WAITING_TO_UPDATE:
                    normalHolder.mProgressBar.setVisibility(View.VISIBLE);
                    normalHolder.mProgressBar.setProgress(0);
                    normalHolder.mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.firmware_update_progressbar));
                    normalHolder.mUpdatingStateText.setText(R.string.update_config_page_upgrade_status_wait);
                    break;
                case MultiUpdateItemData.DOWNLOADING:
                    normalHolder.mProgressBar.setVisibility(View.VISIBLE);
                    // progress is taken as a fraction and truncated to an int; for example 0.456
                    // gives 45.
                    normalHolder.mProgressBar.setProgress((int) (itemData.progress * 100));
                    normalHolder.mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.firmware_update_progressbar));
                    normalHolder.mUpdatingStateText.setText(R.string.update_config_page_upgrade_status_downloading);
                    break;
                case MultiUpdateItemData.INSTALLING:
                    normalHolder.mProgressBar.setVisibility(View.VISIBLE);
                    // From installing on, the bar is full; only the drawable and text tell
                    // installing, success and the two failure states apart.
                    normalHolder.mProgressBar.setProgress(100);
                    normalHolder.mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.firmware_update_progressbar));
                    normalHolder.mUpdatingStateText.setText(R.string.update_config_page_upgrade_status_upgrading);
                    break;
                case MultiUpdateItemData.UPDATE_SUCCESS:
                    normalHolder.mProgressBar.setVisibility(View.VISIBLE);
                    normalHolder.mProgressBar.setProgress(100);
                    normalHolder.mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.firmware_update_success_progressbar));
                    normalHolder.mUpdatingStateText.setText(R.string.update_config_page_upgrade_status_upgrade_succeed);
                    break;
                case MultiUpdateItemData.UPDATE_FAILED:
                    normalHolder.mProgressBar.setVisibility(View.VISIBLE);
                    normalHolder.mProgressBar.setProgress(100);
                    normalHolder.mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.firmware_update_error_progressbar));
                    normalHolder.mUpdatingStateText.setText(R.string.update_config_page_upgrade_status_upgrade_failed);
                    break;
                case MultiUpdateItemData.DOWNLOAD_FAILED:
                    normalHolder.mProgressBar.setVisibility(View.VISIBLE);
                    normalHolder.mProgressBar.setProgress(100);
                    normalHolder.mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.firmware_update_error_progressbar));
                    normalHolder.mUpdatingStateText.setText(R.string.update_config_page_upgrade_status_download_failed);
                    break;
                // An unknown state only logs; the name and type icon below are still set.
                default:
                    Log.e(getClass().getName(), "(onBindViewHolder) --- error updateMode");
                    break;
            }
            normalHolder.mUpdatingObjName.setText(itemData.updateObjName);
            // Any type other than STATION, including CAMERA, gets the camera icon.
            if (itemData.updateObjType == MultiUpdateItemData.STATION) {
                normalHolder.mUpdatingObjTypeImage.setImageResource(R.drawable.station_update);
            } else {
                normalHolder.mUpdatingObjTypeImage.setImageResource(R.drawable.update_device_type_ipc);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the footer, which shows even with an empty list: 3 items give a count
        // of 4.
        return mMultiUpdateList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, positions 0 to 2 are normal rows and position 3 is the footer.
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_NORMAL;
    }

    /**
     * Looks up the row's child views once per holder so binding only sets their values.
     */
    private class MultiUpdateViewHolder extends RecyclerView.ViewHolder{
        ImageView mUpdatingObjTypeImage;
        TextView mUpdatingObjName;
        TextView mUpdatingStateText;
        ProgressBar mProgressBar;
        public MultiUpdateViewHolder(View itemView) {
            super(itemView);
            mUpdatingObjTypeImage = (ImageView) itemView.findViewById(R.id.update_type_image);
            mUpdatingObjName = (TextView) itemView.findViewById(R.id.update_obj_name);
            mUpdatingStateText = (TextView) itemView.findViewById(R.id.update_state);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.update_progress);
        }
    }

    /**
     * bottomLayout is what HIDE_MODE collapses; updateAllButton gets its label and listener per
     * mode.
     */
    private class FooterUpdateViewHolder extends RecyclerView.ViewHolder {
        public View bottomLayout;
        public Button updateAllButton;

        public FooterUpdateViewHolder(View itemView) {
            super(itemView);
            bottomLayout = itemView.findViewById(R.id.footer_parent);
            updateAllButton = (Button) itemView.findViewById(R.id.update_all_button);
        }
    }

    /**
     * Only stores the list and mode without notifying the RecyclerView, so the list is not redrawn
     * until the caller signals a change.
     */
    public void setModel(List<MultiUpdateItemData> multiUpdateInfo, @UpdateButtonMode int buttonMode) {
        mMultiUpdateList = multiUpdateInfo;
        mFooterUpdateButtonMode = buttonMode;
    }

    public List<MultiUpdateItemData> getModel() {
        return mMultiUpdateList;
    }

    /**
     * Attached by CAN_UPDATE_MODE binds; the retry listener below is attached by RETRY_MODE binds.
     */
    public void setOnUpdateButtonClickListener(View.OnClickListener onUpdateButtonClickListener) {
        mOnUpdateButtonClickListener = onUpdateButtonClickListener;
    }

    public void setOnRetryButtonClickListener(View.OnClickListener onRetryButtonClickListener) {
        mOnRetryButtonClickListener = onRetryButtonClickListener;
    }

}
