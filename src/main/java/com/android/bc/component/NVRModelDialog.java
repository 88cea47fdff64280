/*
 * A full-screen dialog that lists product names from a JSON array in a two-column grid and reports
 * the tapped entry's name and id to a callback. onCreate builds the grid with an empty adapter,
 * then loadImages parses each array element into two parallel lists, product names and ids. Both
 * lists stay index-aligned with the grid positions. A tap on an item passes the name and id at its
 * position to the callback and closes the dialog. A tap on fr_contain or the cancel text just
 * closes it.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.NVRModelItem;
import com.android.bc.deviceList.bean.Viewable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NVRModelDialog extends Dialog {

    private TextView tvCancel;
    private RecyclerView recyclerNvrModel;
    private BCRecyclerAdapter mRecyclerAdapter;

    private JSONArray mProducts;
    private Callback callback;

    /**
     * Parallel lists filled by loadImages; entry i of each belongs to grid position i.
     */
    private ArrayList<String> mIDArray = new ArrayList<>();
    private ArrayList<String> mProductArray = new ArrayList<>();

    public interface Callback {
        void onNvrModelSelected(String productName, String productId);
    }

    public NVRModelDialog(@NonNull Context context, JSONArray products, Callback callback) {
        super(context);
        this.callback = callback;
        mProducts = products;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_nvr_model, null);
        setContentView(view);
        // A transparent window background at full-screen size lets the inflated layout supply all
        // visible backdrop.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        findViewById(R.id.fr_contain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerNvrModel = findViewById(R.id.recycler_nvr_model);
        tvCancel = findViewById(R.id.tv_cancel);

        recyclerNvrModel.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Both lists are still empty here, so the grid starts blank until loadImages fills it.
        mRecyclerAdapter = new BCRecyclerAdapter(getListItems());
        recyclerNvrModel.setAdapter(mRecyclerAdapter);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        loadImages();
    }

    private void loadImages() {
        // An element lacking "id" or "product" is skipped with neither list changed, since both
        // strings are read before mIDArray is added to and the product read throws before its own
        // add.
        for (int i = 0; i < mProducts.length(); i++) {
            try {
                JSONObject productObj = mProducts.getJSONObject(i);
                String id = productObj.getString("id");
                mProductArray.add(productObj.getString("product"));
                mIDArray.add(id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs once per element, failed ones included, so the adapter is reloaded with the
            // growing list each time: three products load 1, then 2, then 3 items.
            setRecyclerViewData();
        }
    }

    private void setRecyclerViewData() {
        mRecyclerAdapter.loadData(getListItems());
        mRecyclerAdapter.setOnItemClickListener(new BCRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes both lists, which only holds because the adapter's items are
                // built from mProductArray in the same order.
                if (callback != null)
                    callback.onNvrModelSelected(mProductArray.get(position), mIDArray.get(position));
                dismiss();
            }
        });
    }

    /**
     * A fresh NVRModelItem is built for each product name; ids are not part of the items and are
     * looked up by position on click.
     */
    private List getListItems() {
        List<Viewable> views = new ArrayList<>();
        for (int i = 0; i < mProductArray.size(); i++) {
            String product = mProductArray.get(i);
            views.add(new NVRModelItem(product));
        }
        return views;
    }
}
