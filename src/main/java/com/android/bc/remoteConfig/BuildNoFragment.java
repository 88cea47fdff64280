/*
 * Shows the current device's uploaded profile as text, or a repeated placeholder message when the
 * device has not uploaded one. The profile JSON is built from the device's remote system info,
 * with literal backslash-n pairs turned into line breaks. The text is then made selectable and is
 * copied whole to the clipboard on a long press.
 */
package com.android.bc.remoteConfig;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;

public class BuildNoFragment extends BCFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.build_no_fragment, container, false);
        TextView tv = view.findViewById(R.id.tv);
        Device device = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (!device.didUploadProfileInfo) {
            tv.setText("\n没有上传过\n没有上传过\n没有上传过\n没有上传过");
        } else {

            String profileJson = device.getProfileJson(device.getDeviceRemoteManager().getSystemInfo());

            // The first argument is the two-character backslash-n sequence, so escaped newlines in
            // the JSON text become real line breaks.
            profileJson = profileJson.replace("\\n", "\n");
            tv.setText(profileJson);
            tv.setTextIsSelectable(true);
            tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) GlobalApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmb != null) {
                        cmb.setPrimaryClip(ClipData.newPlainText((CharSequence) null, tv.getText()));
                    }
                    // Returning false leaves the long press unconsumed, so the text view's own
                    // selection handling still runs after the copy.
                    return false;
                }
            });
        }
        return view;
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Returning true marks back as handled once the previous fragment has been restored.
        return true;
    }
}
