/*
 * Shows a dialog with a title, a scrollable list built from Viewable items and a cancel button
 * that dismisses it. The constructor inflates the layout and finds the views, and Builder then
 * changes that one dialog directly. Setters take effect at once, and create() returns the same
 * instance. setRecyclerViewAdapter must run before setRecyclerViewAdapterEventListener, because
 * the listener is attached to the adapter that call creates. After the first layout pass, the
 * list's height is limited to 816 pixels.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCSelectDialog;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.Viewable;

import java.util.ArrayList;

public class RemoteSettingChannelSelectDialog extends BCSelectDialog {

    protected TextView mTitleTv;
    protected RecyclerView mContentRecyclerView;
    protected BCRemoteRecyclerAdapter mRecyclerAdapter;
    protected View mCancelButton;

    /**
     * Holds the one dialog made in its constructor, so calling create() twice returns the same
     * object, and later setter calls still change that dialog.
     */
    public static class Builder {
        private RemoteSettingChannelSelectDialog mDialog;

        public Builder(Context context) {
            mDialog = new RemoteSettingChannelSelectDialog(context);
        }

        public Builder setTitle(String title) {
            mDialog.mTitleTv.setText(title);
            return this;
        }

        public Builder setRecyclerViewLayoutManager(RecyclerView.LayoutManager manager) {
            mDialog.mContentRecyclerView.setLayoutManager(manager);
            return this;
        }

        /**
         * Builds a new adapter over the given list each time; a listener set on an earlier adapter
         * does not carry over.
         */
        public Builder setRecyclerViewAdapter(ArrayList<Viewable> itemList) {
            mDialog.mRecyclerAdapter = new BCRemoteRecyclerAdapter(itemList);
            mDialog.mContentRecyclerView.setAdapter(mDialog.mRecyclerAdapter);
            return this;
        }

        /**
         * Uses the adapter from setRecyclerViewAdapter, so that call must come first or
         * mRecyclerAdapter is still null.
         */
        public Builder setRecyclerViewAdapterEventListener(BCRemoteRecyclerAdapter.OnItemEventListener listener) {
            mDialog.mRecyclerAdapter.setOnItemEventListener(listener);
            return this;
        }

        /**
         * The cast requires the list's parent in the inflated layout to be a LinearLayout; the
         * height is in pixels and can still be lowered to 816 by the layout listener in the
         * constructor.
         */
        public Builder setRecyclerViewHeight(int height) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDialog.mContentRecyclerView.getLayoutParams();
            layoutParams.height = height;
            mDialog.mContentRecyclerView.setLayoutParams(layoutParams);
            return this;
        }

        public RemoteSettingChannelSelectDialog create() {
            return mDialog;
        }
    }

    public RemoteSettingChannelSelectDialog(@NonNull Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When no inflater is returned, no view fields are set, and every Builder setter depends
        // on them.
        if (inflater != null) {
            View mLayout = inflater.inflate(R.layout.remote_setting_channel_select_dialog_layout, null, false);
            addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mTitleTv = mLayout.findViewById(R.id.dialog_title_text_view);
            mContentRecyclerView = mLayout.findViewById(R.id.dialog_content_recycler_view);
            mCancelButton = mLayout.findViewById(R.id.dialog_cancel_button);
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoteSettingChannelSelectDialog.this.dismiss();
                }
            });
            // Runs once, after the first layout pass, when the measured height is known: a list
            // measured at 1000 px is set to 816 px, while one measured at 600 px is left alone.
            mContentRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int maxHeight = 816;
                    int currentHeight = mContentRecyclerView.getMeasuredHeight();
                    if (maxHeight < currentHeight) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentRecyclerView.getLayoutParams();
                        layoutParams.height = maxHeight;
                        mContentRecyclerView.setLayoutParams(layoutParams);
                    }
                    // Removing the listener stops it from running on every later layout, so height
                    // changes after the first pass are not capped.
                    mContentRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

}
