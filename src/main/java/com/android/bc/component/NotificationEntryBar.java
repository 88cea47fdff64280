/*
 * A custom bar that inflates a fixed layout and lets callers set only its text, from a string
 * resource. All three constructors run the same inflation, so the bar works whether created in
 * code or from XML.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;

public class NotificationEntryBar extends RelativeLayout {

    private TextView mNotifyText;

    public NotificationEntryBar(Context context) {
        super(context);
        initView(context);
    }

    public NotificationEntryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NotificationEntryBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without attaching, then added with explicit full-width, content-height params,
        // because the XML root's layout params are not applied when no parent is given.
        View inflateLayout = inflater.inflate(R.layout.notification_entry_layout, null, false);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(inflateLayout, params);

        mNotifyText = (TextView) inflateLayout.findViewById(R.id.notify_text);
    }

    /**
     * msgRes must be a string resource id, which setText(int) resolves.
     */
    public void setNotifyText(int msgRes) {
        mNotifyText.setText(msgRes);
    }
}
