/*
 * Lays out three equal-width numbered marks in a centred horizontal row; every constructor builds
 * them once through init. showStep makes the current mark bold, keeps it and the earlier marks
 * fully opaque, and fades the later ones. hideStepThree takes the third mark out of the layout.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The step marks (1, 2, 3) across the top of the Wi-Fi set-up wizard: the current step is shown
 * bold and full, the others faded.
 */
public class SwannWifiSetUpWizardIndicator extends LinearLayout {

    private static final int STEP_COUNT = 3;
    private final TextView[] mSteps = new TextView[STEP_COUNT];

    public SwannWifiSetUpWizardIndicator(Context context) {
        super(context);
        init(context);
    }

    public SwannWifiSetUpWizardIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwannWifiSetUpWizardIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < STEP_COUNT; i++) {
            TextView step = new TextView(context);
            step.setText(String.valueOf(i + 1));
            step.setGravity(Gravity.CENTER);
            // A width of zero with weight 1 splits the row's width equally among the marks.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            addView(step, params);
            mSteps[i] = step;
        }
    }

    /**
     * Marks the given step (1-based) as the current one.
     */
    public void showStep(int step) {
        for (int i = 0; i < STEP_COUNT; i++) {
            // For example, showStep(2) leaves mark 1 plain and opaque, makes mark 2 bold and
            // opaque, and draws mark 3 plain at alpha 0.4. A step of 0 or less fades all three
            // marks; a step above 3 keeps all opaque with none bold.
            boolean isCurrent = i + 1 == step;
            mSteps[i].setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
            mSteps[i].setAlpha(i + 1 <= step ? 1f : 0.4f);
        }
    }

    public void hideStepThree() {
        // GONE rather than INVISIBLE, so the two remaining weighted marks share the full width
        // between them.
        mSteps[2].setVisibility(GONE);
    }
}
