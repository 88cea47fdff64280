/*
 * Confirms that an email was sent to the given address, with the layout and hint text picked by
 * type. The modify and verify types share the verify-email layout and the change-mailbox hint. The
 * get-password type uses its own layout and hint. Both hints are format strings filled with 60,
 * and the optional finish view dismisses the dialog.
 */
package com.android.bc.account.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

class VerifySendEmailDialog extends Dialog {
    private String address;
    /**
     * Expected to be one of the three TYPE_ constants below; onCreate reads it to pick both the
     * layout and the hint text.
     */
    private int type;

    static final int TYPE_MODIFY_EMAIL = 0;
    static final int TYPE_VERIFY_EMAIL = 1;
    static final int TYPE_GET_PASSWORD = 2;

    VerifySendEmailDialog(@NonNull Context context ,String address,int type) {
        super(context);
        this.address=address;
        this.type=type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(type == TYPE_MODIFY_EMAIL || type == TYPE_VERIFY_EMAIL) {
            setContentView(R.layout.verify_email_dialog);
        }else if (type==TYPE_GET_PASSWORD){
            setContentView(R.layout.get_password_dialog);
        }

        TextView tv_hint_bind = (TextView) this.findViewById(R.id.tv_dialog_hint_bind);
        View tv_finish = this.findViewById(R.id.tv_finish);
        // The finish view is optional: when the layout has none, no listener is set and the dialog
        // is closed only by other means.
        if (tv_finish != null) {
            tv_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        // Both hint strings are format patterns, each given the fixed value 60.
        if (type==TYPE_GET_PASSWORD){
            tv_hint_bind.setText(String.format(Utility.getResString(R.string.account_center_forget_password_sendg_mail_get_password_tip),60));
        }else{
            tv_hint_bind.setText(String.format(Utility.getResString(R.string.sidebar_account_change_mailbox_page_click_to_verify),60));
        }

        TextView tv_address = (TextView)this.findViewById(R.id.tv_address);
        tv_address.setText(address);

    }
}
