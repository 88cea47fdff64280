/*
 * Describes a blank spacer row whose height defaults to the dp_120 dimension resource or is given
 * by the caller.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.BlankItemHolder1;
import com.android.bc.util.Utility;

public class BlankItem1 implements Viewable {


    @Override
    public int layoutID() {
        return R.layout.blank_item1;
    }

    /**
     * This initializer runs before either constructor body, so the resource is read even when the
     * float constructor then replaces the value.
     */
    public float height = Utility.getResDimention(R.dimen.dp_120);

    public BlankItem1(){
    }

    public BlankItem1(float height){
        this.height = height;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID() == layoutID ? new BlankItemHolder1(view) : null;
    }
}
