/*
 * A player view for preview list rows that adds nothing to BCGLPlayer and only passes both
 * standard view constructors through.
 */
package com.android.bc.player;

import android.content.Context;
import android.util.AttributeSet;

import com.android.bc.bcsurface.BCGLPlayer;

public class PreviewListPlayer extends BCGLPlayer {
    public PreviewListPlayer(Context context) {
        super(context);
    }

    public PreviewListPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
