/*
 * Shows a dialog anchored to the bottom, with a title, a scrolling list and a cancel button that
 * dismisses it. The constructor inflates the layout and keeps its views in protected fields.
 * onCreate makes the window transparent, full width and bottom-anchored, and lets a tap outside
 * cancel it. The nested Builder configures the views of one dialog made up front and returns that
 * same instance from create without showing it.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.Viewable;

import java.util.ArrayList;

public class BCSelectDialog extends Dialog {

    protected RecyclerView mContentRecyclerView;
    protected BCRemoteRecyclerAdapter mRecyclerAdapter;
    protected View mCancelButton;
    protected TextView mTitleTv;

    public BCSelectDialog(@NonNull Context context) {
        super(context);
        // The Builder methods dereference the views found here, so they depend on this inflation
        // having run.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View mLayout = inflater.inflate(R.layout.remote_display_setting_dialog_layout, null, false);
            // Added at full width with wrapped height; onCreate then sizes the window to match.
            addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mTitleTv = (TextView) mLayout.findViewById(R.id.dialog_title_text_view);
            mContentRecyclerView = (RecyclerView) mLayout.findViewById(R.id.dialog_content_recycler_view);
            mCancelButton = mLayout.findViewById(R.id.dialog_cancel_button);

            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
            // Sits inside the window check, so outside-tap cancelling is set only when a window
            // exists.
            setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Each call changes the dialog at once; nothing is held back for create.
     */
    public static class Builder {

        private BCSelectDialog mDialog;

        public Builder(Context context) {
            mDialog = new BCSelectDialog(context);
        }

        public Builder setTitle(String title) {
            mDialog.mTitleTv.setText(title);
            return this;
        }

        public Builder setRecyclerViewLayoutManager(RecyclerView.LayoutManager layoutManager) {
            mDialog.mContentRecyclerView.setLayoutManager(layoutManager);
            return this;
        }

        /**
         * Wraps the list in a new adapter and attaches it; call this before
         * setRecyclerViewAdapterEventListener, which uses the adapter made here.
         */
        public Builder setRecyclerViewAdapter(ArrayList<Viewable> viewableArrayList) {
            mDialog.mRecyclerAdapter = new BCRemoteRecyclerAdapter(viewableArrayList);
            mDialog.mContentRecyclerView.setAdapter(mDialog.mRecyclerAdapter);
            return this;
        }

        public Builder setRecyclerViewAdapterEventListener(BCRemoteRecyclerAdapter.OnItemEventListener listener) {
            mDialog.mRecyclerAdapter.setOnItemEventListener(listener);
            return this;
        }

        /**
         * Casts the list's layout params to LinearLayout params, so the layout must place the list
         * inside a LinearLayout; the height is in pixels.
         */
        public Builder setRecyclerViewHeight(int ViewHeight) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDialog.mContentRecyclerView.getLayoutParams();
            layoutParams.height = ViewHeight;
            mDialog.mContentRecyclerView.setLayoutParams(layoutParams);
            return this;
        }

        public Builder hideTitle() {
            mDialog.mTitleTv.setVisibility(View.GONE);
            return this;
        }

        /**
         * Returns the same dialog on every call; the caller shows it.
         */
        public BCSelectDialog create() {
            return mDialog;
        }
    }

}
