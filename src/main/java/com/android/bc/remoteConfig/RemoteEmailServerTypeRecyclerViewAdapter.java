/*
 * Shows a list of email server choices in a RecyclerView, one row per model entry, and tracks
 * which entry is selected. Rows flagged as the other server get their own layout through the view
 * type. Each bind sets the check mark, title, server text, divider background and a server icon. A
 * tap clears every selected flag, sets the tapped row's flag, redraws the list and passes the
 * row's server string to the delegate. The list is shared with the caller by reference, and
 * setOtherServerType edits the entry at the index last given to setOtherTypeIndex.
 */
package com.android.bc.remoteConfig;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;

import java.util.ArrayList;

public class RemoteEmailServerTypeRecyclerViewAdapter extends RecyclerView.Adapter<RemoteEmailServerTypeRecyclerViewAdapter.ServerTypeRecyclerViewHolder> {
    /**
     * The list passed to the constructor, and getData returns this same object, so selection
     * changes made here are seen by the caller.
     */
    private ArrayList<EmailServerTypeListModel> mData;

    private RemoteEmailServerTypeRecyclerViewDelegate mDelegate;

    /**
     * Index of the entry that setOtherServerType writes to; it stays 0 until setOtherTypeIndex is
     * called.
     */
    private int mOtherTypeIndex;

    private static final int OTHER_TYPE = 1;

    /**
     * Tap callback that receives the tapped row's server string; if the delegate is null, taps
     * only change the selection.
     */
    interface RemoteEmailServerTypeRecyclerViewDelegate {
        void onItemSelect(String server);
    }

    public RemoteEmailServerTypeRecyclerViewAdapter(ArrayList<EmailServerTypeListModel> data, RemoteEmailServerTypeRecyclerViewDelegate delegate) {
        mData = data;
        mDelegate = delegate;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns OTHER_TYPE (1) for other-server rows and 0 for the rest, so onCreateViewHolder
        // can inflate the matching layout.
        return mData.get(position).mIsOtherServer ? OTHER_TYPE : 0;
    }

    @NonNull
    @Override
    public ServerTypeRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (OTHER_TYPE == viewType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_email_other_server_type_list_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_email_server_type_list_item, parent, false);
        }
        return new ServerTypeRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ServerTypeRecyclerViewHolder holder, final int position) {
        // INVISIBLE keeps the check mark's space so rows stay aligned, and setting it in both
        // branches resets a recycled holder.
        if (mData.get(position).mIsSelected) {
            holder.mSelectedImageView.setVisibility(View.VISIBLE);
        } else {
            holder.mSelectedImageView.setVisibility(View.INVISIBLE);
        }
        holder.mTitleTv.setText(mData.get(position).mTitle);

        holder.mDetailTv.setText(mData.get(position).mEmailServer);
        if (EmailServerTypeListModel.LINE_TYPE == mData.get(position).mDeliverType) {
            holder.mDeliverView.setBackgroundResource(R.drawable.shape_line_remote);
        } else if (mData.get(position).mDeliverType == EmailServerTypeListModel.SHADOW_TYPE) {
            holder.mDeliverView.setBackgroundResource(R.drawable.shadow_shape);
        }
        holder.mContainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row that is being removed has no adapter position; returning here keeps get
                // from being called with -1.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Clearing every flag before setting one leaves only the tapped entry selected;
                // notifyDataSetChanged then rebinds all rows because the previously selected
                // position is not tracked.
                for (EmailServerTypeListModel item : mData) {
                    item.mIsSelected = false;
                }
                mData.get(holder.getAdapterPosition()).mIsSelected = true;
                notifyDataSetChanged();

                if (null != mDelegate) {
                    // The server is read through the position captured at bind time, while the
                    // selection above uses the holder's current adapter position.
                    mDelegate.onItemSelect(mData.get(position).mEmailServer);
                }
            }
        });

        // Compares exact server strings, so the Gmail constant gets the Gmail icon and any
        // unlisted server, including one the user typed, gets the generic icon.
        if (mData.get(position).mEmailServer.equals(EmailInfo.GMAIL_SERVER)) {
            holder.mEmailIcon.setImageResource(R.drawable.email_icon_gmail);
        } else if (mData.get(position).mEmailServer.equals(EmailInfo.YAHOO_SERVER)) {
            holder.mEmailIcon.setImageResource(R.drawable.email_icon_yahoo);
        } else if (mData.get(position).mEmailServer.equals(EmailInfo.OUTLOOK_SERVER)) {
            holder.mEmailIcon.setImageResource(R.drawable.email_icon_outlook);
        } else if (mData.get(position).mEmailServer.equals("smtp.163.com")
                || mData.get(position).mEmailServer.equals("smtp.126.com")
                || mData.get(position).mEmailServer.equals("smtp.qq.com")) {
            // These servers show no icon
            holder.mEmailIcon.setImageDrawable(null);
        } else {
            // The 163, 126 and qq servers clear the icon, so a recycled view does not keep an
            // earlier one.
            holder.mEmailIcon.setImageResource(R.drawable.email_icon_other);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public ArrayList<EmailServerTypeListModel> getData() {
        return mData;
    }

    public void setOtherTypeIndex(int otherTypeIndex) {
        this.mOtherTypeIndex = otherTypeIndex;
    }

    public void setOtherServerType(String serverType) {
        // Changes only the model, so the row shows the new server after the next rebind, such as a
        // tap. An index outside the list throws IndexOutOfBoundsException.
        mData.get(mOtherTypeIndex).mEmailServer = serverType;
    }


    /**
     * Looks up the child views once when the holder is created so that every bind can reuse them;
     * both item layouts need these ids.
     */
    static class ServerTypeRecyclerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mContainLayout;
        private TextView mTitleTv;
        private TextView mDetailTv;
        private ImageView mSelectedImageView;
        private View mDeliverView;
        private ImageView mEmailIcon;

        ServerTypeRecyclerViewHolder(View itemView) {
            super(itemView);
            mContainLayout = itemView.findViewById(R.id.server_item_layout);
            mTitleTv = itemView.findViewById(R.id.email_server_type_title_tv);
            mDetailTv = itemView.findViewById(R.id.email_server_type_detail_tv);
            mSelectedImageView = itemView.findViewById(R.id.server_selected_image_view);
            mDeliverView = itemView.findViewById(R.id.email_server_type_deliver_view);
            mEmailIcon = itemView.findViewById(R.id.email_logo_image);
        }
    }

    static class EmailServerTypeListModel {
        String mTitle;
        String mEmailServer;
        boolean mIsSelected;
        boolean mIsOtherServer;

        /**
         * Selects the divider drawable in onBindViewHolder: SHADOW_TYPE draws the shadow shape and
         * LINE_TYPE draws the line shape.
         */
        int mDeliverType;
        static final int SHADOW_TYPE = 0;
        static final int LINE_TYPE = 1;

        EmailServerTypeListModel(boolean isSelected, String title, String server, boolean isOtherServer, int deliverType) {
            this.mIsSelected = isSelected;
            this.mIsOtherServer = isOtherServer;
            this.mTitle = title;
            this.mEmailServer = server;
            this.mDeliverType = deliverType;
        }


    }
}
