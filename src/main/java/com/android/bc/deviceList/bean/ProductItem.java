/*
 * Holds one product row for the product_item layout: the device string, name, model, uid, order
 * flag, selection and NVR state come from the constructor, while ID, NVR model and a JSON product
 * array are filled in later by setters. Of the constructor values, only the selection flag can
 * change afterwards. ObtainViewHolderIfMatch returns a ProductHolder only for the product_item id.
 */
package com.android.bc.deviceList.bean;

import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.ProductHolder;

import org.json.JSONArray;

public class ProductItem implements Viewable {
    private String imDevice;
    private String name;
    private String model;
    private String uid;

    /**
     * ID and NVRModel stay null until their setters run.
     */
    private String ID;
    private String NVRModel;

    private boolean isInOtherOrder;
    /**
     * Boxed, so it can be null as well as true or false; unboxing getNVR() into a boolean throws
     * NullPointerException when it is null.
     */
    private Boolean isNVR;
    private boolean isSelect;

    /**
     * Null until setProducts is called; the array passed in is stored by reference, not copied.
     */
    private JSONArray products;

    public ProductItem(String imDevice, String name, boolean isInOtherOrder, String model, String uid, boolean isSelect, Boolean isNVR) {
        this.imDevice = imDevice;
        this.name = name;
        this.isInOtherOrder = isInOtherOrder;
        this.model = model;
        this.uid = uid;
        this.isSelect = isSelect;
        this.isNVR = isNVR;
    }

    @Override
    public int layoutID() {
        return R.layout.product_item;
    }

    @Override
    public AbsViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new ProductHolder(view) : null;
    }

    public String getImDevice() {
        return imDevice;
    }

    public String getName() {
        return name;
    }

    public boolean isInOtherOrder() {
        return isInOtherOrder;
    }

    public String getModel() {
        return model;
    }

    public String getUid() {
        return uid;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        this.isSelect = select;
    }

    public Boolean getNVR() {
        return isNVR;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getID() {
        return ID;
    }

    public void setNVRModel(String NVRModel) {
        this.NVRModel = NVRModel;
    }

    public String getNVRModel() {
        return NVRModel;
    }

    public JSONArray getProducts() {
        return products;
    }

    public void setProducts(JSONArray org) {
        this.products = org;
    }
}
