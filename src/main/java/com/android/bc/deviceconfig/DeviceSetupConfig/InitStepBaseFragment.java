package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.ProgressBar;
import com.android.bc.util.Utility;

/**
 * A numbered page of the setup wizard. The page's own layout (getContainerLayoutRes) is put into
 * a frame that also holds a progress bar and a cover that blocks touches while the page waits for
 * the device.
 */
public abstract class InitStepBaseFragment extends InitStepRootFragment {

    /**
     * Number of numbered pages created in this setup run; InitFragment resets it.
     */
    static int mStepNum = 0;

    private int mCurrentStep;

    protected ProgressBar mProgressBar;

    private View mBlockTouchView;

    protected abstract int getContainerLayoutRes();

    protected abstract void init();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCurrentStep == 0) {
            mCurrentStep = ++mStepNum;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.init_step_base_layout, container, false);
        ViewGroup pageContainer = (ViewGroup) root.findViewById(R.id.init_step_container);
        pageContainer.addView(inflater.inflate(getContainerLayoutRes(), pageContainer, false));
        mProgressBar = (ProgressBar) root.findViewById(R.id.init_step_progress_bar);
        mBlockTouchView = root.findViewById(R.id.init_step_block_touch_view);
        // Consumes every touch while it is shown.
        mBlockTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * "Step n/m", m being the number of pages before the finish page.
     */
    protected String getCurrentStepString() {
        int total = mPageNameList == null ? mCurrentStep : mPageNameList.size() - 1;
        return String.format(Utility.getResString(R.string.device_init_setup_wizard_step), mCurrentStep, Math.max(total, mCurrentStep));
    }

    /**
     * Tells that the device didn't take this page's settings; the user can try again.
     */
    protected void showSetupFailed() {
        if (getContext() == null) {
            return;
        }
        new BCDialogBuilder(getContext())
                .setTitle(R.string.device_init_setup_wizard_setup_failed_title)
                .setMessage(R.string.device_init_setup_wizard_setup_failed_message)
                .setPositiveButton(R.string.common_dialog_ok_button, null)
                .show();
    }

    protected void setIsBlockTouchEvent(boolean isBlock) {
        if (mBlockTouchView != null) {
            mBlockTouchView.setVisibility(isBlock ? View.VISIBLE : View.GONE);
        }
    }
}
