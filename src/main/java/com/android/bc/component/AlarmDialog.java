/*
 * A full-screen, untitled dialog with a transparent window background, holding a three-way toggle
 * and an optional disarm button. The constructor records whether the disarm row is shown and which
 * toggle index starts selected; onCreate inflates the layout and initView applies both. Toggle and
 * disarm events go to listeners set by the caller, and a click on the outer container dismisses
 * the dialog.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.bc.R;

public class AlarmDialog extends Dialog {

    private ThreeWayToggle.ToggleListener toggleListener;
    private View.OnClickListener disArmClickListener;
    private boolean showDisarm;
    private int selectedIndex;
    private ThreeWayToggle toggleBtn;
    private View disArmBtn;

    public AlarmDialog(@NonNull Context context, boolean showDisarm, int index) {
        super(context);
        this.showDisarm = showDisarm;
        selectedIndex = index;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // toggleBtn is assigned only in initView, so call this only after the dialog has been
        // created.
        toggleBtn.setSelectedIndex(this.selectedIndex);
    }

    public AlarmDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected AlarmDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, because the window rejects feature
        // requests once content is added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alarm, null);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // With the window filling the screen, the layout's root container covers the whole
        // display.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    public void setOnArmClickListener(View.OnClickListener listener) {
        this.disArmClickListener = listener;
        // Before onCreate the listener is only stored, and initView wires it through the
        // forwarding click handler.
        if (disArmBtn != null) {
            disArmBtn.setOnClickListener(listener);
        }
    }

    public void setToggleListener(ThreeWayToggle.ToggleListener listener) {
        this.toggleListener = listener;
        if (toggleBtn != null) {
            toggleBtn.setListener(listener);
        }
    }

    private void initView() {
        View rl_container =findViewById(R.id.rl_container_disarm_btn);
        disArmBtn = findViewById(R.id.btn_disarm);
        toggleBtn = (ThreeWayToggle) findViewById(R.id.toggle_three);

        rl_container.setVisibility(showDisarm ? View.VISIBLE : View.GONE);
        toggleBtn.setSelectedIndex(selectedIndex);
        // Forwards through the field at toggle time, so a listener stored before onCreate still
        // receives events. The field must be set before the first toggle.
        toggleBtn.setListener(new ThreeWayToggle.ToggleListener() {
            @Override
            public void onToggle(int which) {
               AlarmDialog.this.toggleListener.onToggle(which);
            }
        });

        disArmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so a listener set before or after creation is
                // used. The field must not be null when the button is clicked.
                disArmClickListener.onClick(v);
            }
        });

        // Tapping the full-screen container closes the dialog, acting like a touch outside its
        // content.
        findViewById(R.id.container_dialog_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
