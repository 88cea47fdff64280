/*
 * A LinearLayout that, when built from code with only a Context, inflates the cellular network tip
 * layout as its own children.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.android.bc.R;

public class CellularNetworkTipLayout extends LinearLayout {

    public CellularNetworkTipLayout(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this view with attachToRoot true adds the inflated views directly into this
        // layout.
        inflater.inflate(R.layout.cellular_network_tip_layout, this, true);

        findViewById(R.id.continue_to_play);
    }

    /**
     * These constructors call only the superclass, so nothing is inflated when the view comes from
     * XML.
     */
    public CellularNetworkTipLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CellularNetworkTipLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
