/*
 * Binds a normal model's title and description to a list row, forwards a row tap to the model's
 * delegate, and hides the bottom divider on the last item.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Holder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListNormalModel;

public class RemoteNormalHolder extends RemoteListAbstractHolder<RemoteListNormalModel> {

    private TextView mItemTitleTv;
    private TextView mItemDescriptionTv;
    private View mBottomLineView;

    public RemoteNormalHolder(View itemView) {
        super(itemView);

        mItemTitleTv = itemView.findViewById(R.id.remote_config_normal_item_title_tv);
        mItemDescriptionTv = itemView.findViewById(R.id.remote_config_normal_item_description_tv);
        mBottomLineView = itemView.findViewById(R.id.remote_config_bottom_line);
    }

    @Override
    public void initHolder(final RemoteListNormalModel model) {
        mItemTitleTv.setText(model.getTitle());
        mItemDescriptionTv.setText(model.getDescription());
        // A new listener replaces the old one on each bind, so a recycled row reports taps only to
        // its current model; a null delegate makes the tap do nothing.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.getDelegate() != null) {
                    model.getDelegate().onItemClick();
                }
            }
        });

        // A bottom item shows no divider; every other row shows one, set explicitly because views
        // are reused.
        mBottomLineView.setVisibility(model.isIsBottomItem() ? View.GONE : View.VISIBLE);

    }
}
