/*
 * Describes one numbered registration entry rendered with the register_product layout and a
 * RegisterHolder. Each entry keeps a reference to the shared list of all entries and an
 * InvalidNotifier, both given to the constructor, alongside public fields for the chosen products,
 * the hosting fragment, the platform and order edit fields and the platform text.
 */
package com.android.bc.deviceList.bean;

import android.view.View;
import android.widget.EditText;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceList.SelectProductFragment;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.RegisterHolder;

import java.util.ArrayList;

public class RegisterBean implements Viewable {
    /**
     * Position label for the entry; setNumber lets it change after construction.
     */
    private int number;
    private boolean showDelete;
    public ArrayList<SelectProductFragment.ProductInfoBean> productList;
    public BCFragment fragment;
    public EditText platformEdt;
    public EditText orderEdt;
    public String platform;
    private RegisterHolder.InvalidNotifier invalidNotifier;
    /**
     * The same list object the caller passed in, so every entry built with that list sees the
     * others through getRegisters.
     */
    private ArrayList<RegisterBean> registers;
    /**
     * False until setAfterSubmit(true) is called.
     */
    private boolean afterSubmit;

    public RegisterBean(int number, RegisterHolder.InvalidNotifier invalidNotifier, ArrayList<RegisterBean> registers) {
        this.number = number;
        this.invalidNotifier = invalidNotifier;
        this.registers = registers;
    }

    @Override
    public int layoutID() {
        return R.layout.register_product;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new RegisterHolder(view) : null;
    }

    public int getNumber() {
        return number;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public boolean getShowDelete() {
        return showDelete;
    }

    public RegisterHolder.InvalidNotifier getInvalidNotifier() {
        return invalidNotifier;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public ArrayList<RegisterBean> getRegisters() {
        return registers;
    }

    public boolean isAfterSubmit() {
        return afterSubmit;
    }

    public void setAfterSubmit(boolean afterSubmit) {
        this.afterSubmit = afterSubmit;
    }
}
