/*
 * Supplies layout_expand_horizontal as the ExpandButton layout and adds no behavior of its own.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.android.bc.R;

public class ExpandButtonH extends ExpandButton {

    public ExpandButtonH(@NonNull Context context) {
        super(context);
    }

    public ExpandButtonH(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandButtonH(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from the base constructor before this class's fields exist, so it returns only a
     * constant resource id.
     */
    @Override
    int getLayoutId() {
        return R.layout.layout_expand_horizontal;
    }
}
