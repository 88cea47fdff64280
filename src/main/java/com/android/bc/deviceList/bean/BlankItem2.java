/*
 * Describes a blank row that uses the same blank_item1 layout resource as BlankItem1 but creates a
 * BlankItemHolder2 for it.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.BlankItemHolder2;

public class BlankItem2 implements Viewable {


    @Override
    public int layoutID() {
        return R.layout.blank_item1;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new BlankItemHolder2(view) : null;
    }
}
