/*
 * Bottom-anchored dialog that shows a title, a RecyclerView list of Viewable items, a cancel
 * button and a confirm button, set up through the nested Builder. The constructor inflates the
 * layout and binds the views. Each Builder method writes straight into the dialog's fields and
 * returns the builder for chaining, and create hands back that same instance. onCreate makes the
 * window transparent, full width, wrap-content high and pinned to the bottom.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.Viewable;

import java.util.ArrayList;

public class BCCheckBoxDialog extends Dialog {

    protected TextView mTitleTv;
    protected RecyclerView mContentRecyclerView;
    protected View mCancelButton;
    private TextView mConfirmButton;
    protected BCRemoteRecyclerAdapter mRecyclerAdapter;


    public BCCheckBoxDialog(@NonNull Context context) {
        super(context);

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater is null nothing is inflated and every view field stays null, so the
        // Builder methods that touch views would throw.
        if (inflater != null) {
            View mLayout = inflater.inflate(R.layout.remote_check_box_dialog_layout,null,false);
            addContentView(mLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            mTitleTv = mLayout.findViewById(R.id.dialog_title_text_view);
            mContentRecyclerView = mLayout.findViewById(R.id.dialog_content_recycler_view);

            mCancelButton = mLayout.findViewById(R.id.dialog_cancel_button);
            mConfirmButton = mLayout.findViewById(R.id.dialog_confirm_button);
            // Cancel only dismisses. Confirm gets no listener here and does not dismiss unless the
            // one given to setConfirmButton does.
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
        if(getWindow() != null){
            // A ColorDrawable of color 0 is fully transparent, so only the inflated layout's own
            // background shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.BOTTOM);
            setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Returns null until the Builder's setRecyclerViewAdapter has run.
     */
    public BCRemoteRecyclerAdapter getRecyclerAdapter() {
        return mRecyclerAdapter;
    }

    public static class Builder {
        /**
         * The builder creates one dialog up front, and create returns that same dialog every time
         * it is called.
         */
        private BCCheckBoxDialog mDialog;

        public Builder(Context context) {
            mDialog = new BCCheckBoxDialog(context);
        }

        public Builder setTitle(String title) {
            mDialog.mTitleTv.setText(title);
            return this;
        }

        public Builder setRecyclerViewLayoutManager(RecyclerView.LayoutManager layoutManager){
            mDialog.mContentRecyclerView.setLayoutManager(layoutManager);
            return this;
        }

        public Builder setRecyclerViewAdapter(ArrayList<Viewable> modeSelections){
            // A new adapter replaces any earlier one, along with that adapter's listener.
            mDialog.mRecyclerAdapter = new BCRemoteRecyclerAdapter(modeSelections);
            mDialog.mContentRecyclerView.setAdapter(mDialog.mRecyclerAdapter);
            return this;
        }

        /**
         * Must come after setRecyclerViewAdapter, because the adapter is only created there.
         */
        public Builder  setRecyclerViewAdapterEventListener(BCRemoteRecyclerAdapter.OnItemEventListener listener){
            mDialog.mRecyclerAdapter.setOnItemEventListener(listener);
            return this;
        }

        public Builder setRecyclerViewHeight(int height){
            // The cast needs the RecyclerView's parent in the layout to be a LinearLayout; the
            // height is in pixels.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDialog.mContentRecyclerView.getLayoutParams();
            layoutParams.height = height;
            mDialog.mContentRecyclerView.setLayoutParams(layoutParams);
            return this;
        }


        public Builder hideTitle(){
            mDialog.mTitleTv.setVisibility(View.GONE);
            return this;
        }

        public Builder setConfirmButton(String content, final View.OnClickListener listener){
            mDialog.mConfirmButton.setText(content);
            // Replaces any earlier confirm listener.
            mDialog.mConfirmButton.setOnClickListener(listener);
            return this;
        }

        public BCCheckBoxDialog create(){
            return mDialog;
        }
    }
}
