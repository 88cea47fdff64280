/*
 * Shows one purchase record in a warranty registration list: a platform picked from a dialog, a
 * free-text platform field when "others" is chosen, an order number field and a product list
 * picked in a sub-fragment. The holder stores its two EditText fields in the RegisterBean itself
 * (orderEdt, platformEdt), so the bean reads live input. When the holder is rebound to another
 * bean, keepPreviousBeanText first gives the old bean detached copies. After submit, a missing
 * product or platform turns the matching divider red and shows a required tip, and picking a value
 * clears it. Deletion and device invalidation go through the bean's InvalidNotifier.
 */
package com.android.bc.deviceList.viewholder;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.NumSpaceTextWatcher;
import com.android.bc.component.PlatformDialog;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.SelectProductFragment;
import com.android.bc.deviceList.bean.RegisterBean;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class RegisterHolder extends AbsViewHolder<RegisterBean> implements View.OnClickListener {
    /**
     * Divider colors. GRAY takes a darker tone in night mode and is read once, when the class
     * loads.
     */
    private static int RED = Utility.getResColor(R.color.common_red_text);
    private static int GRAY = Utility.getIsNightMode() ? 0xff424242 : 0xFFCCCCCC;
    private TextView platform;
    private EditText mEdPlatform;
    private EditText mEdNumber;
    private View mTvDelete;
    private TextView mTvProductNum;
    private TextView mTvNumber;
    /**
     * The bean bound now. Click handlers and dialog callbacks write into it, so they act on
     * whatever bean is bound when they fire.
     */
    private RegisterBean data;

    private View vDividePlatform;
    private TextView tvLackPlatform;
    private View vDividerProduct;
    private TextView tvLackProduct;
    private View imDelete;

    public RegisterHolder(View view) {
        super(view);
        view.findViewById(R.id.rl_select_platform).setOnClickListener(this);
        view.findViewById(R.id.rl_select_product).setOnClickListener(this);

        imDelete = view.findViewById(R.id.im_delete);
        imDelete.setOnClickListener(this);

        mEdPlatform = (EditText) view.findViewById(R.id.edt_platform);

        // Leaving a non-empty platform field clears its warning. Leaving it empty does not raise
        // one; only bindViewData sets the warning.
        mEdPlatform.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(mEdPlatform.getText())) {
                        vDividePlatform.setBackgroundColor(GRAY);
                        tvLackPlatform.setVisibility(View.GONE);
                    }
                }
            }
        });


        platform = (TextView) view.findViewById(R.id.tv_platform_user);


        mEdNumber = (EditText) view.findViewById(R.id.ed_order_number);
        mTvProductNum = (TextView) view.findViewById(R.id.tv_product_user);
        mTvNumber = (TextView) view.findViewById(R.id.tv_num);
        mTvDelete = view.findViewById(R.id.tv_delete);
        mTvDelete.setOnClickListener(this);

        vDividePlatform = view.findViewById(R.id.v_divide_platform);
        tvLackPlatform = (TextView) view.findViewById(R.id.tv_lack_platform);
        vDividerProduct = view.findViewById(R.id.v_divider_product);
        tvLackProduct = (TextView) view.findViewById(R.id.tv_lack_product);

        // The required tip is a format string with one slot, filled with the name of the field, so
        // each row gets its own tip.
        String xRequired = Utility.getResString(R.string.warranty_page_required_item_tip);
        tvLackPlatform.setText(String.format(xRequired, Utility.getResString(R.string.warranty_page_purchase_channel)));
        tvLackProduct.setText(String.format(xRequired, Utility.getResString(R.string.warranty_page_product)));

        setEditNumber(mEdNumber);

        // When a platform is mandatory, its label gets a red asterisk.
        if (!GlobalApplication.getInstance().isPlatformOptional())
            setPlatformText();
    }

    private void setPlatformText() {
        String selectPlatform = Utility.getResString(R.string.warranty_page_select_purchase_plarform);
        // The label plus " *" puts the asterisk at index length+1, and the span covers just that
        // one character. For a 10-character label the span runs from 11 to 12.
        SpannableString spannableString = new SpannableString(selectPlatform + " *");
        spannableString.setSpan(new ForegroundColorSpan(Utility.getResColor(R.color.red)), selectPlatform.length() + 1, selectPlatform.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView v = (TextView) getView(R.id.tv_platform);
        v.setText(spannableString);
    }

    private void setEditNumber(EditText editText) {
        // NumSpaceTextWatcher is added first. The second watcher only toggles the clear button,
        // which is shown whenever the order field has any text.
        editText.addTextChangedListener(new NumSpaceTextWatcher(editText));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                imDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void bindViewData(RegisterBean data) {
        // This must run before data is replaced, because it compares the previous bean with the
        // fields this holder owns.
        keepPreviousBeanText(data);
        this.data = data;

        platform.setText(TextUtils.isEmpty(data.platform) ? Utility.getResString(R.string.warranty_page_havenot_select_product) : data.platform);
        // The order and platform text come from whatever EditText the bean last stored: this
        // holder's own field, a copy made by keepPreviousBeanText, or none, which gives empty
        // text.
        mEdNumber.setText(data.orderEdt != null ? data.orderEdt.getText() : "");
        // The free-text platform field is shown only when "others" is stored. Its text is restored
        // if the bean was bound before, and starts empty otherwise.
        itemView.findViewById(R.id.ll_edit_other).setVisibility("others".equalsIgnoreCase(data.platform)
                ? View.VISIBLE : View.GONE);
        mEdPlatform.setText(data.platformEdt != null ? data.platformEdt.getText() : "");
        // From here on the bean holds this holder's live fields, so later typing reaches it with
        // no extra copy step.
        data.orderEdt = mEdNumber;
        data.platformEdt = mEdPlatform;

        // The row title is a format string filled with the record number as text.
        mTvNumber.setText(String.format(Utility.getResString(R.string.warranty_page_order_which), data.getNumber() + ""));

        int size = 0;
        if (data.productList != null) {
            size = data.productList.size();
        }

        mTvProductNum.setText(size == 0 ? Utility.getResString(R.string.warranty_page_havenot_select_product) :
                String.format(Utility.getResString(R.string.warranty_page_selected_products), size));
        // Before submit no product warning is shown. After submit the tip shows only when the list
        // is null or empty.
        if (data.isAfterSubmit()) {
            boolean isFillProduct = data.productList != null && data.productList.size() > 0;
            tvLackProduct.setVisibility(isFillProduct ? View.GONE : View.VISIBLE);
            vDividerProduct.setBackgroundColor(isFillProduct ? GRAY : RED);
        } else {
            tvLackProduct.setVisibility(View.GONE);
            vDividerProduct.setBackgroundColor(GRAY);
        }


        // After submit, the platform counts as missing when nothing is chosen, or when "others" is
        // stored and the free-text field is empty. When the platform is optional, no warning is
        // shown.
        if (data.isAfterSubmit() && !GlobalApplication.getInstance().isPlatformOptional()) {
            boolean isLack = TextUtils.isEmpty(data.platform)
                    || ("others".equalsIgnoreCase(data.platform) && TextUtils.isEmpty(mEdPlatform.getText()));
            tvLackPlatform.setVisibility(isLack ? View.VISIBLE : View.GONE);
            vDividePlatform.setBackgroundColor(isLack ? Utility.getResColor(R.color.common_red_text) : GRAY);
        } else {
            vDividePlatform.setBackgroundColor(GRAY);
            tvLackPlatform.setVisibility(View.GONE);
        }


        mTvDelete.setVisibility(data.getShowDelete() ? View.VISIBLE : View.GONE);
    }


    /**
     * When this holder moves to another bean, the previous bean gets its own copies of the texts
     * still held by this holder's fields.
     */
    private void keepPreviousBeanText(RegisterBean next) {
        RegisterBean old = this.data;
        // There is nothing to keep on the first bind or when the same bean is rebound.
        if (old == null || old == next) return;
        // Only fields that still point to this holder's views are copied. For example, if bean A
        // is bound and then bean B, A.orderEdt becomes a new EditText holding A's order text, so
        // binding B cannot overwrite it.
        if (old.orderEdt == mEdNumber) {
            EditText copy = new EditText(itemView.getContext());
            copy.setText(mEdNumber.getText().toString());
            old.orderEdt = copy;
        }
        if (old.platformEdt == mEdPlatform) {
            EditText copy = new EditText(itemView.getContext());
            copy.setText(mEdPlatform.getText().toString());
            old.platformEdt = copy;
        }
    }

    @Override
    public void bindViewData(RegisterBean data, Payload payload) {
        // A payload bind only points the holder at the bean. No views or warnings are refreshed.
        this.data = data;
    }


    @Override
    public void onViewDetachedFromWindow(RegisterBean data) {
        // Detaching also only points the holder at the given bean.
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_select_platform) {
            // The display text updates the label, and serverText is what the bean stores. The
            // free-text row appears when the display text matches the localized "other" string.
            // Any choice clears the platform warning.
            PlatformDialog platformDialog = new PlatformDialog(itemView.getContext());
            platformDialog.setCallback(new PlatformDialog.PlatformSelectCallback() {
                @Override
                public void onSelect(String text, String serverText) {
                    platform.setText(text);
                    itemView.findViewById(R.id.ll_edit_other).setVisibility(
                            Utility.getResString(R.string.common_other).equalsIgnoreCase(text)
                                    ? View.VISIBLE : View.GONE);
                    data.platform = serverText;
                    tvLackPlatform.setVisibility(View.GONE);
                    vDividePlatform.setBackgroundColor(GRAY);
                }

                @Override
                public void onDismiss() {

                }
            });
            platformDialog.show();
        } else if (v.getId() == R.id.rl_select_product) {
            // The keyboard is hidden before the product picker opens. The picker gets the current
            // list and all registers.
            data.fragment.hideSoftInput();
            SelectProductFragment selectProductFragment = SelectProductFragment.newInstance(data.productList, data.getRegisters());
            selectProductFragment.setCallback(new SelectProductFragment.Callback() {
                @Override
                public void onQuit(ArrayList<SelectProductFragment.ProductInfoBean> productList, boolean steal) {
                    // The returned list replaces the bean's list. An empty result blanks the count
                    // text and leaves any warning as it is. When steal is true, the notifier's
                    // notifyDeviceInvalid is called.
                    data.productList = productList;
                    int size = productList.size();
                    mTvProductNum.setText(size == 0 ? "" : String.format(Utility.getResString(R.string.warranty_page_selected_products), size));
                    if (size != 0) {
                        tvLackProduct.setVisibility(View.GONE);
                        vDividerProduct.setBackgroundColor(GRAY);
                    }
                    if (steal)
                        data.getInvalidNotifier().notifyDeviceInvalid();
                }
            });
            data.fragment.goToSubFragment(selectProductFragment);
        } else if (v == mTvDelete) {
            // Asks the owner to drop this record by its number.
            data.getInvalidNotifier().notifyInvalid(data.getNumber());
        } else if (v.getId() == R.id.im_delete) {
            // Clears the order field, after which the text watcher hides this clear button.
            mEdNumber.setText("");
        }
    }

    /**
     * Implemented by the list owner. notifyInvalid receives the number of a record whose delete
     * button was tapped. notifyDeviceInvalid is called when the product picker returns with steal
     * set.
     */
    public interface InvalidNotifier {
        void notifyInvalid(int n);

        void notifyDeviceInvalid();
    }
}
