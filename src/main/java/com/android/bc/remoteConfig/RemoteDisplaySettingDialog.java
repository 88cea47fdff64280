/*
 * Builds a generic bottom dialog with a title, a RecyclerView of option rows and a cancel button.
 * Builder creates the dialog and inflates and wires its views right away, so setTitle and
 * setRecyclerViewAdapter work before show. Each row comes from a model holding title, description,
 * selected and clickable flags and its own click listener. The adapter binds rows from those
 * models, and refreshList rewrites their selected flags by title and rebinds. onCreate only sets
 * the window's size, position and background. refreshList needs setRecyclerViewAdapter to have
 * been called first.
 */
package com.android.bc.remoteConfig;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Bottom dialog on display page listing selectable options.
 */
public class RemoteDisplaySettingDialog extends Dialog {

    /**
     * Assigned by Builder from the inflated layout, not by the dialog itself.
     */
    protected TextView mTitleTv;

    protected RecyclerView mContentRecyclerView;
    /**
     * Null until Builder.setRecyclerViewAdapter runs; refreshList reads its list.
     */
    protected DisplayDialogContentRecyclerViewAdapter mContentRecyclerViewAdapter;

    protected View mCancelButton;

    /**
     * Protected, so callers obtain instances through Builder.
     */
    protected RemoteDisplaySettingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent background with full width, content height and bottom gravity shows the
        // dialog as a bottom sheet.
        if (getWindow() != null) {

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);

            //  please use this property to control if the dialog can dismiss
            this.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Only calls the base show.
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * Marks every model whose title equals selectedTitle and unmarks the rest. With titles A, B, C
     * and "B", only B is selected; duplicate titles all become selected, and no match clears all.
     * A model with a null title throws here.
     */
    public void refreshList(String selectedTitle) {
        for (DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel model : this.mContentRecyclerViewAdapter.mDataList) {
            if (model.mTitle.equals(selectedTitle)) {
                model.mIsSelected = true;
            } else {
                model.mIsSelected = false;
            }
        }

        // Rebinds the whole list, since any number of rows may have changed.
        this.mContentRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the list it is given rather than a copy, so later edits to the models appear after a
     * notify call.
     */
    public static class DisplayDialogContentRecyclerViewAdapter extends RecyclerView.Adapter<DisplayDialogContentRecyclerViewAdapter.DisplayDialogHolder> {

        public ArrayList<DisplayDialogContentRecyclerViewModel> mDataList;

        public DisplayDialogContentRecyclerViewAdapter(ArrayList<DisplayDialogContentRecyclerViewModel> dataList) {
            this.mDataList = dataList;
        }

        @NonNull
        @Override
        public DisplayDialogHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Inflated against the parent for correct layout params but not attached, as
            // RecyclerView attaches rows itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.remote_display_setting_dialog_recycler_holder_layout, parent, false);
            DisplayDialogHolder dialogHolder = new DisplayDialogHolder(itemView);
            return dialogHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull DisplayDialogHolder holder, int position) {
            holder.mItemTitleTv.setText(this.mDataList.get(position).mTitle);
            holder.mItemDescriptionTv.setText(this.mDataList.get(position).mDescription);
            // An empty or null description hides its text view, so a row shows only the title.
            if (TextUtils.isEmpty(this.mDataList.get(position).mDescription)) {
                holder.mItemDescriptionTv.setVisibility(View.GONE);
            } else {
                holder.mItemDescriptionTv.setVisibility(View.VISIBLE);
            }

            // Unclickable rows never get a listener and never show a check, even when marked
            // selected.
            if (!this.mDataList.get(position).mIsClickable) {
                // Text is dimmed if it's unclickable.
                holder.mItemTitleTv.setTextColor(Utility.getIsNightMode() ? 0xff424242 : 0xffe1e1e1);
                holder.mItemSelectedImageView.setVisibility(View.INVISIBLE);
                holder.mContentView.setClickable(false);
            } else {
                // This content is selected
                if (this.mDataList.get(position).mIsSelected) {
                    holder.mItemSelectedImageView.setVisibility(View.VISIBLE);
                    holder.mItemTitleTv.setTextColor(Utility.getResColor(R.color.mode_normal_color));
                } else {
                    // Content is not selected
                    holder.mItemSelectedImageView.setVisibility(View.INVISIBLE);
                    holder.mItemTitleTv.setTextColor(Utility.getIsNightMode() ? 0xff999999 : 0xff777777);
                }
                // setOnClickListener also makes the row clickable again, so a recycled holder last
                // bound to an unclickable row becomes tappable.
                holder.mContentView.setOnClickListener(this.mDataList.get(position).mListener);
            }
        }

        @Override
        public int getItemCount() {
            return this.mDataList.size();
        }

        /**
         * Public mutable fields; refreshList changes mIsSelected in place and the adapter reads
         * all of them on each bind.
         */
        public static class DisplayDialogContentRecyclerViewModel {
            public String mTitle;
            public String mDescription;
            public boolean mIsSelected;
            public boolean mIsClickable;
            public View.OnClickListener mListener;

            public DisplayDialogContentRecyclerViewModel(String title, String description, boolean isSelected, boolean isClickable, View.OnClickListener listener) {
                this.mTitle = title;
                this.mDescription = description;
                this.mIsSelected = isSelected;
                this.mListener = listener;
                this.mIsClickable = isClickable;
            }

            /**
             * Same as the five-argument form, with the row always clickable.
             */
            public DisplayDialogContentRecyclerViewModel(String title, String description, boolean isSelected, View.OnClickListener listener) {
                this.mTitle = title;
                this.mDescription = description;
                this.mIsSelected = isSelected;
                this.mListener = listener;
                this.mIsClickable = true;
            }

        }

        /**
         * Caches the row's views once so binding avoids repeated lookups.
         */
        public static class DisplayDialogHolder extends RecyclerView.ViewHolder {

            private View mContentView;
            private TextView mItemTitleTv;
            private TextView mItemDescriptionTv;
            private ImageView mItemSelectedImageView;

            public DisplayDialogHolder(View itemView) {
                super(itemView);
                this.mContentView = itemView;
                this.mItemTitleTv = itemView.findViewById(R.id.item_text_view);
                this.mItemDescriptionTv = itemView.findViewById(R.id.item_description_text_view);
                this.mItemSelectedImageView = itemView.findViewById(R.id.item_selected_image_view);
            }
        }

    }

    /**
     * The dialog and its views are made in the constructor, so each setter writes straight into
     * them.
     */
    public static class Builder {

        private RemoteDisplaySettingDialog mDialog;

        public Builder(Context context) {
            this.mDialog = new RemoteDisplaySettingDialog(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View mLayout = inflater.inflate(R.layout.remote_display_setting_dialog_layout, null, false);
                mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Init views
                mDialog.mTitleTv = mLayout.findViewById(R.id.dialog_title_text_view);
                mDialog.mContentRecyclerView = mLayout.findViewById(R.id.dialog_content_recycler_view);
                mDialog.mCancelButton = mLayout.findViewById(R.id.dialog_cancel_button);

                // Set Recycler view layout
                mDialog.mContentRecyclerView.setLayoutManager(new LinearLayoutManager(context));

                // Set Listener
                //---------------------------------------------------------------------------------------
                mDialog.mCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });
            }

        }

        /**
         * Returns the builder so calls can be chained.
         */
        public Builder setTitle(String title) {
            this.mDialog.mTitleTv.setText(title);
            return this;
        }

        /**
         * Each call replaces the adapter with a fresh one over the given list, and setting it on
         * the RecyclerView triggers a rebind.
         */
        public Builder setRecyclerViewAdapter(ArrayList<DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel> dataList) {

            // Set Adapter, will refresh
            this.mDialog.mContentRecyclerViewAdapter = new DisplayDialogContentRecyclerViewAdapter(dataList);
            this.mDialog.mContentRecyclerView.setAdapter(this.mDialog.mContentRecyclerViewAdapter);
            return this;
        }

        /**
         * Returns the one dialog held by this builder, so repeated calls give the same instance.
         */
        public RemoteDisplaySettingDialog create() {
            return this.mDialog;
        }
    }

}
