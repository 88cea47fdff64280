/*
 * Provides a two-state enable/disable toggle with a loading spinner, inflated from its own layout
 * into this LinearLayout. buttonState holds the current state: true draws the selected look with
 * the disable label, false the enable label. A click starts the spinner and asks the delegate for
 * the opposite action, onClose when on and onOpen when off; the state does not flip by itself. The
 * owner must call setButtonState and stopLoadingAnimation to finish a tap.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.LoadingImage;

public class SmartHomeDeviceOpenButton extends LinearLayout{

    private LinearLayout buttonLayout;
    private LoadingImage loadDataView;
    private TextView buttonTv;
    /**
     * True means the feature is currently on, so a tap asks to close it.
     */
    private boolean buttonState = false;

    private ButtonDelegate mDelegate;

    interface ButtonDelegate {
        void onOpen();

        void onClose();
    }

    public SmartHomeDeviceOpenButton(Context context) {
        super(context);
        initView(context);
    }


    public SmartHomeDeviceOpenButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmartHomeDeviceOpenButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's views directly to this view.
        View view = LayoutInflater.from(context).inflate(R.layout.smart_home_device_open_button, this);
        buttonLayout = (LinearLayout) view.findViewById(R.id.button_layout);
        buttonTv = (TextView) view.findViewById(R.id.button_tv);
        loadDataView = (LoadingImage) view.findViewById(R.id.loading_data_view);

        // Sets the off look and label at once so the text is never blank.
        setButtonState(false);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner starts on every tap, even with no delegate set, and then stays until
                // stopLoadingAnimation is called.
                statLoadingAnimation();
                if (null != mDelegate) {
                    if (buttonState) {
                        mDelegate.onClose();
                    } else {
                        mDelegate.onOpen();
                    }
                }
            }
        });
    }


    /**
     * Only changes how the button looks and what a tap will request; it does not stop a running
     * spinner.
     */
    public void setButtonState(boolean b) {
        buttonLayout.setSelected(b);
        buttonTv.setSelected(b);
        if (b) {
            buttonTv.setText(R.string.common_disable);
        } else {
            buttonTv.setText(R.string.common_enable);
        }
        buttonState = b;
    }

    public void statLoadingAnimation() {
        // The label and spinner take turns in the same place, so one is hidden while the other
        // shows.
        buttonTv.setVisibility(GONE);
        loadDataView.setVisibility(VISIBLE);
        loadDataView.startAnimation();
    }

    public void stopLoadingAnimation() {
        loadDataView.setVisibility(GONE);
        loadDataView.stopAnimation();
        buttonTv.setVisibility(VISIBLE);
    }

    public void setDelegate(ButtonDelegate delegate) {
        mDelegate = delegate;
    }
}
