/*
 * A FrameLayout row that shows one disk: its name, a not-formatted warning or used/total capacity,
 * a usage bar from 0 to 100 and a format button. The caller pushes an HddItemData through setData,
 * which stores it and rebuilds every view from it. Clicks on the format button go to the listener
 * set with onSelClickListener. Only the context-only constructor inflates the layout and finds the
 * child views that refreshView uses.
 */
package com.android.bc.remoteConfig;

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

public class HddInfoConfigItem extends FrameLayout {

    private TextView mFormatBtn;
    private ProgressBar mPg;
    private TextView mTvCapacity;
    private TextView mTvName;
    private ImageView mImgNeedFormat;
    private View mTopPanel;

    private HddItemData mData;
    private OnClickListener mListener;

    public HddInfoConfigItem(Context context) {
        super(context);
        init(context);
    }

    public HddInfoConfigItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HddInfoConfigItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context)
    {
        View view = inflate(context, R.layout.hdd_item_layout, this);
        mImgNeedFormat = (ImageView) view.findViewById(R.id.hdd_info_icon_need_format);
        mTvName = (TextView) view.findViewById(R.id.hdd_info_name);
        mTvCapacity = (TextView) view.findViewById(R.id.hdd_info_txt_capacity);
        mPg = (ProgressBar) view.findViewById(R.id.hdd_info_pg);
        mTopPanel = view.findViewById(R.id.hdd_info_rl_top);
        mFormatBtn = (TextView)view.findViewById(R.id.format_btn);
    }

    /**
     * May be called before or after setData, because the button handler reads the field at click
     * time.
     */
    public void onSelClickListener(OnClickListener listener)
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

    /**
     * Each call rebuilds the whole row from mData and installs a new button handler.
     */
    private void refreshView()
    {
        //top panel
        mTopPanel.setVisibility((mData.showTopPanel ? VISIBLE : GONE));

        //hdd icon
        mImgNeedFormat.setVisibility(mData.shouldFormat ? VISIBLE : GONE);

        //capacity
        {
            String tmpString;
            // An unformatted disk shows a warning with its name put into the format string, in
            // place of the capacity figures.
            if(mData.shouldFormat)
            {
                tmpString = Utility.getResString(R.string.hdd_config_page_not_formatted_warning);
                tmpString = String.format(tmpString, mData.name);
            }
            else
            {
                // Used space is capacity minus free. Both values are multiplied by 1024 before
                // Utility.convertCapacity formats them.
                tmpString = String.format(Utility.getResString(R.string.common_space),
                        Utility.convertCapacity((mData.capacity - mData.free) * 1024),
                        Utility.convertCapacity(mData.capacity * 1024));
            }

            mTvCapacity.setText(tmpString);
        }
        mTvName.setText(mData.name);

        //progressbar
        float percentage = ((mData.capacity - mData.free) / (mData.capacity * 1.0F)) * 100;
        if(0 < percentage && percentage < 1)
        {
            percentage = 1;
        }
        mPg.setMax(100);
        mPg.setProgress((int)percentage);

        if(mData.showTopPanel)
        {
            mTvName.setText(mData.name);
        }

        //hdd info panel
        mFormatBtn.setText(mData.isFormatting ? "formatting~~~" : Utility.getResString(R.string.hdd_config_page_init_button));
        // With no listener set the click is ignored; otherwise the button view itself is passed
        // on.
        mFormatBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(mListener != null)
                {
                    mListener.onClick(v);
                }
            }
        });
    }


    /**
     * Plain holder that a row is drawn from. capacity and free share one unit, and free should not
     * exceed capacity or the used figure turns negative.
     */
    public static class HddItemData
    {
        public boolean showTopPanel;
        public boolean shouldFormat;
        public long capacity;
        public long free;

        public boolean isFormatting;

        public String name;
    }
}
