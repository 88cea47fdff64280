/*
 * Shows a full-screen, title-less dialog listing purchase platforms. Tapping row i passes
 * PLATFORMS[i] and PLATFORMS_SERVER[i] to the callback and closes the dialog; the cancel button
 * closes it and calls onDismiss. The two arrays pair by index, so they must keep the same length
 * and order. Each creation also logs one select-content analytics event.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.bc.R;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.DeviceListRecyclerAdapter;
import com.android.bc.deviceList.bean.PlatformItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.util.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class PlatformDialog extends Dialog
{

    /**
     * Display names shown as list rows in this order; the last entry is resolved from resources
     * once, when the class is initialized.
     */
    public static final String[] PLATFORMS =
    {
        "camstore.example",  "Amazon", "Aliexpress", "Ebay", "Newegg", "Catch", "Local Security Camera Store",  Utility.getResString(R.string.common_other)
    };

    /**
     * Keys reported with the display names; entry i belongs to PLATFORMS[i].
     */
    public static final String[] PLATFORMS_SERVER =
    {
            "reolink-com","amazon","aliexpress","ebay","newegg","catch","local-security-camera-store","others"
    };

    /**
     * onSelect fires on a row tap; onDismiss fires only from the cancel button, not after a
     * selection.
     */
    public interface PlatformSelectCallback
    {
        void onSelect(String platform, String platformServer);

        void onDismiss();
    }

    private PlatformSelectCallback callback;

    private DeviceListRecyclerAdapter mRecyclerAdapter;

    public PlatformDialog(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content, because the
        // window refuses it after that.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_platform, null);
        setContentView(root);
        // A fully transparent background and a match-parent window let the inflated layout supply
        // the whole on-screen look.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_platform);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerAdapter = new DeviceListRecyclerAdapter(getListItems());
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setOnItemClickListener(new BCRecyclerAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                if (callback != null)
                {
                    // The adapter position indexes both arrays directly, which holds because
                    // getListItems adds one item per PLATFORMS entry in order.
                    callback.onSelect(PLATFORMS[position], PLATFORMS_SERVER[position]);
                }
                dismiss();
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Here the dialog closes before the callback runs, whereas a row tap runs onSelect
                // first and then dismisses.
                PlatformDialog.this.dismiss();
                if (callback != null)
                {
                    callback.onDismiss();
                }
            }
        });

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id_"+"enterWarrantyPurchaseChannel");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "enterWarrantyPurchaseChannel");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Warranty");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Adapter positions equal array indices because items are added one per display name, in array
     * order.
     */
    private List getListItems()
    {
        List<Viewable> list = new ArrayList<>();
        for (int i = 0; i < PLATFORMS.length; i++)
        {
            list.add(new PlatformItem(PLATFORMS[i]));
        }
        return list;
    }

    /**
     * The callback is read at click time, so it can be set any time before a tap; with null, taps
     * and cancel only dismiss.
     */
    public void setCallback(PlatformSelectCallback callback)
    {
        this.callback = callback;
    }
}
