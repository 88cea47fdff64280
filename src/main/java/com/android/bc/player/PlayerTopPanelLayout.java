/*
 * A plain View subclass that adds no drawing, measuring or touch behavior; its three constructors
 * only pass their arguments to View, so it can be built in code or inflated from XML.
 */
package com.android.bc.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class PlayerTopPanelLayout extends View
{
    public PlayerTopPanelLayout(Context context)
    {
        super(context);
    }

    public PlayerTopPanelLayout(Context context,
        @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlayerTopPanelLayout(Context context,
        @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
