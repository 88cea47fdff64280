/*
 * Implements an on/off toggle as an image inside an inflated switch_button layout, holding the
 * flag itself and swapping the switch_on or switch_off background to match. A tap flips the flag
 * and notifies the optional listener, while setState changes it from code without notifying.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.R;

public class SwitchButton extends LinearLayout {
    private boolean state = false;
    private ImageView switchButton;

    private SwitchButtonListener delegate;
    public interface SwitchButtonListener {
        void onOpen();
        void onClose();
    }

    public SwitchButton(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.switch_button, this);
        init(view);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.switch_button, this);
        init(view);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.switch_button, this);
        init(view);
    }

    private void init(View view) {
        switchButton = (ImageView) view.findViewById(R.id.switch_button);

        // state is still false during construction, so this always picks the off image.
        if (!state) {
            // not switch
            switchButton.setBackgroundResource(R.drawable.switch_off);
        } else {
            // switch
            switchButton.setBackgroundResource(R.drawable.switch_on);
        }

        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called before the flag changes, so getState() inside onOpen or
                // onClose still returns the previous value.
                if (!state) {
                    // open
                    if (delegate != null) {
                        delegate.onOpen();
                    }

                    // change state
                    state = true;
                    switchButton.setBackgroundResource(R.drawable.switch_on);
                } else {
                    // close
                    if (delegate != null) {
                        delegate.onClose();
                    }

                    // change state
                    state = false;
                    switchButton.setBackgroundResource(R.drawable.switch_off);
                }
            }
        });
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean newState) {
        // Updates the flag and image without calling the listener, so programmatic changes are not
        // reported as taps.
        this.state = newState;
        if (newState) {
            // switch
            switchButton.setBackgroundResource(R.drawable.switch_on);
        } else {
            // not switch
            switchButton.setBackgroundResource(R.drawable.switch_off);

        }
    }

    /**
     * Passing null removes the listener; taps then only toggle the flag and image.
     */
    public void setSwitchButtonListener(SwitchButtonListener newDelegate) {
        this.delegate = newDelegate;
    }
}
