/*
 * Binds a switch model to a row with a title, a divider and a switch button, and forwards switch
 * changes to the model's delegate as a boolean.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Holder;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.SwitchButton;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListSwitchModel;

public class RemoteSwitchButtonHolder extends RemoteListAbstractHolder<RemoteListSwitchModel> {

    private TextView mItemTitleTv;
    private View mBottomLineView;
    private SwitchButton mSwitchButton;

    public RemoteSwitchButtonHolder(View itemView) {
        super(itemView);

        mItemTitleTv = itemView.findViewById(R.id.remote_config_switch_button_item_title_tv);
        mBottomLineView = itemView.findViewById(R.id.remote_config_bottom_line);
        mSwitchButton = itemView.findViewById(R.id.remote_config_switch_button_item_switch_button);
    }

    @Override
    public void initHolder(final RemoteListSwitchModel model) {
        mItemTitleTv.setText(model.getTitle());
        // Divider hidden only for the bottom item, set on every bind because rows are recycled.
        mBottomLineView.setVisibility(model.isIsBottomItem() ? View.GONE : View.VISIBLE);
        // The shown state comes only from the model's mIsOpen.
        mSwitchButton.setState(model.isIsOpen());
        // The listener is replaced on each bind, so a recycled row reports only to the model it
        // currently shows.
        mSwitchButton.setSwitchButtonListener(new SwitchButton.SwitchButtonListener() {
            @Override
            public void onOpen() {
                // Open reports true and close reports false; the holder does not write the new
                // state back into the model.
                model.getDelegate().onSwitchButtonClick(true);
            }

            @Override
            public void onClose() {
                model.getDelegate().onSwitchButtonClick(false);
            }
        });
    }
}
