/*
 * Shows a single load button whose label and enabled state follow the BindItem's style. Only the
 * full bind does any work; payload binds and detach do nothing.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BCLoadButton;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.BindItem;

public class BindButtonViewHolder extends AbsViewHolder<BindItem>
{
    private View itemView;

    public BindButtonViewHolder(View itemView)
    {
        super(itemView);
        this.itemView = itemView;
    }

    @Override
    public void bindViewData(BindItem data)
    {
        // The button is looked up again on each bind rather than cached, since the holder keeps
        // only the root view.
        BCLoadButton btn = (BCLoadButton) itemView.findViewById(R.id.btn);
        switch (data.getStyle())
        {
            case BindItem.STYLE_BIND:
                btn.setEnabled(true);
                btn.setText(R.string.cloud_store_settings_page_verify_bind_button);
                break;
            case BindItem.STYLE_FINISHED:
                btn.setEnabled(true);
                btn.setText(R.string.common_view_finish);
                break;
            // Loading and disabled styles share one branch: the button keeps the bind label but
            // cannot be pressed. A style outside these four leaves the button as it was last
            // bound.
            case BindItem.STYLE_LOADING:
            case BindItem.STYLE_DISABLE:
                btn.setEnabled(false);
                btn.setText(R.string.cloud_store_settings_page_verify_bind_button);
                break;
        }
    }

    @Override
    public void bindViewData(BindItem data, Payload payload)
    {

    }

    @Override
    public void onViewDetachedFromWindow(BindItem data)
    {

    }
}
