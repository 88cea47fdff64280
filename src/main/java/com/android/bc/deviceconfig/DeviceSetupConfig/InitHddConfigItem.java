/*
 * Shows one disk's name, used-of-total text and usage bar, plus a select icon and a needs-format
 * icon. The layout is built from init_hdd_item. setData stores an HddItemData and redraws every
 * child view from it. A click on the select icon flips the icon's own selected state first, then
 * passes the click to the listener set through onSelClickListener. Only the Context-only
 * constructor calls init, so only instances built that way have their child views bound.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class InitHddConfigItem extends FrameLayout
{

    /**
     * This may be null. In that case an icon click still toggles the icon, but nothing else is
     * told.
     */
    private View.OnClickListener mListener;

    private ImageView mImgNeedFormat;
    private ImageView mImgSel;
    private TextView mTvName;
    private TextView mTvCapacity;
    private ProgressBar mPg;
    private View mTopPanel;

    private HddItemData mData;

    public InitHddConfigItem(Context context)
    {
        super(context);
        init(context);
    }

    public InitHddConfigItem(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public InitHddConfigItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context)
    {
        View root = View.inflate(context, R.layout.init_hdd_item, this);
        mImgNeedFormat = (ImageView)root.findViewById(R.id.hdd_info_icon_need_format);
        mImgSel = (ImageView)root.findViewById(R.id.hdd_info_icon_sel);
        mTvName = (TextView)root.findViewById(R.id.hdd_info_name);
        mTvCapacity = (TextView)root.findViewById(R.id.hdd_info);
        mPg = (ProgressBar)root.findViewById(R.id.hdd_info_pg);
        mTopPanel = root.findViewById(R.id.hdd_info_rl_top);

        mImgSel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // The icon is toggled locally so it stays in step with the HDDInfo flag that the
                // external listener flips. Both start from the same value because refreshView sets
                // the icon from isSel.
                mImgSel.setSelected(!mImgSel.isSelected());
                if (mListener != null)
                {
                    mListener.onClick(view);
                }
            }
        });
    }

    /**
     * This replaces any previous listener. Only one is kept at a time.
     */
    public void onSelClickListener(View.OnClickListener listener)
    {
        mListener = listener;
    }

    public void setData(HddItemData data)
    {
        mData = data;
        refreshView();
    }

    public HddItemData getData()
    {
        return mData;
    }

    private void refreshView()
    {
        // GONE rather than INVISIBLE lets the icon's space collapse when no format is needed.
        mImgNeedFormat.setVisibility(mData.shouldFormat ? VISIBLE : GONE);
        mImgSel.setSelected(mData.isSel);
        mTvName.setText(mData.name);
        // This is used space, in the same unit as capacity and free.
        float v = mData.capacity - mData.free;

        // The common_space format gets the caller's preformatted used string and the total
        // capacity scaled by 1024, matching the scaling the adapter applies to used space.
        String info = String.format(Utility.getResString(R.string.common_space),
                mData.usedStr,
                Utility.convertCapacity(mData.capacity * 1024));
        mTvCapacity.setText(info);

        // This is usage as a percentage. For example, capacity 1000 and free 995 give 5 / 1000 *
        // 100 = 0.5. With capacity and free both 0 it is 0/0, which is NaN in float and casts to 0
        // below.
        float px = v / (mData.capacity * 1f) * 100;

        // Any usage above zero but under 1% is raised to 1, so a disk that holds data never shows
        // an empty bar. The 0.5 above becomes 1.
        if (px > 0 && px < 1)
        {
            px = 1;
        }

        mPg.setMax(100);
        // The int cast truncates, so 42.9 shows as 42.
        mPg.setProgress((int)px);

        // Disks that need formatting get the failure-style progress drawable. All others get the
        // normal one.
        if (mData.shouldFormat)
        {
            mPg.setProgressDrawable(getContext().getResources()
                    .getDrawable(R.drawable.downloaddialog_progressbar_fail));
        }
        else
        {
            mPg.setProgressDrawable(getContext().getResources()
                    .getDrawable(R.drawable.downloaddialog_progressbar));
        }
    }

    /**
     * This holds display values for one row. capacity and free share a unit, and usedStr is
     * already formatted by the caller.
     */
    public static class HddItemData
    {
        public boolean shouldFormat;
        public boolean isSel;
        public String name;
        public long capacity;
        public long free;
        public String usedStr;
    }
}
