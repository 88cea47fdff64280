/*
 * Drives a vertical index of the 26 letters A to Z, with each row sized so that all 26 rows
 * together fill two thirds of the screen height. Tapping a letter makes it the selected one, which
 * repaints every row so only that letter is blue and the rest are black. The letter string is then
 * handed to the registered listener. mSelectedIndex is the one piece of state shared by binding
 * and clicks.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class AlphaAdapter extends RecyclerView.Adapter<AlphaAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inf;

    /**
     * Filled once by initData, so index 0 is "A" and index 25 is "Z". Bound positions and clicked
     * positions are both checked against its size.
     */
    public List<String> mAlphaList;

    private OnItemClickListener mOnItemClickListener;

    /**
     * -1 means no letter is chosen; it never equals a bound position, so every row starts black.
     */
    private int mSelectedIndex = -1;


    public AlphaAdapter(Context context) {
        mContext = context;
        inf = LayoutInflater.from(mContext);
        initData();
    }


    private void initData() {


        mAlphaList = new ArrayList<String>();

        mAlphaList.add("A");
        mAlphaList.add("B");
        mAlphaList.add("C");
        mAlphaList.add("D");
        mAlphaList.add("E");
        mAlphaList.add("F");
        mAlphaList.add("G");
        mAlphaList.add("H");
        mAlphaList.add("I");
        mAlphaList.add("J");
        mAlphaList.add("K");
        mAlphaList.add("L");
        mAlphaList.add("M");
        mAlphaList.add("N");
        mAlphaList.add("O");
        mAlphaList.add("P");
        mAlphaList.add("Q");
        mAlphaList.add("R");
        mAlphaList.add("S");
        mAlphaList.add("T");
        mAlphaList.add("U");
        mAlphaList.add("V");
        mAlphaList.add("W");
        mAlphaList.add("X");
        mAlphaList.add("Y");
        mAlphaList.add("Z");

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView alpha;

        public ViewHolder(View itemView) {
            super(itemView);
            alpha = (TextView) itemView.findViewById(R.id.alpha);
        }
    }

    @Override
    public AlphaAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inf.inflate(R.layout.country_alpha_item, viewGroup, false);

        // Example: a screen height of 1920 gives 1920*2/3 = 1280, then 1280/26 = 49 px per row
        // after integer division, so 26 rows take 1274 px.
        int height = GlobalApplication.getInstance().getScreenHeight() * 2 / 3 / 26;
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = height;
        v.setLayoutParams(lp);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(AlphaAdapter.ViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            return;
        } else if (mAlphaList == null) {
            Log.e(getClass().getName(), "(onBindViewHolder) --- mCountryByAlphaList is null");
            return;
        }
        if (position < 0 || position >= mAlphaList.size()) {
            return;
        }

        // The click handler is attached on each bind, and only if a listener is already set.
        if (mOnItemClickListener != null) {
            itemOnClick(viewHolder);
        }

        if (position < 0 || position >= mAlphaList.size()) {
            return;
        }

        viewHolder.alpha.setText(mAlphaList.get(position));

        // Both colours are set explicitly because a recycled view keeps the colour of whatever row
        // it showed before.
        if (position == mSelectedIndex)
            viewHolder.alpha.setTextColor(Utility.getResColor(R.color.common_blue));
        else
            viewHolder.alpha.setTextColor(Utility.getResColor(R.color.black));
    }

    @Override
    public int getItemCount() {
        int iCountryListSize = 0;
        if (mAlphaList == null) {
            iCountryListSize = 0;
            Log.e(getClass().getName(), "(getItemCount) --- mCountryByAlphaList is null");
        } else {
            iCountryListSize = mAlphaList.size();
        }

        return iCountryListSize;
    }

    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                // getLayoutPosition returns RecyclerView.NO_POSITION (-1) when the row is not laid
                // out, so such clicks are dropped.
                if (position < 0 || position >= mAlphaList.size())
                    return;

                // The selection is updated before the listener runs, so the highlight moves
                // whatever the listener does.
                setSelectItem(position);

                mOnItemClickListener.onItemClickListener(((ViewHolder) holder).itemView, mAlphaList.get(position));
            }
        });
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, String str);
    }

    /**
     * Only a real change calls notifyDataSetChanged, which rebinds all 26 rows. Tapping the
     * current letter again repaints nothing, but the click still reaches the listener. An index
     * outside 0..25 just leaves no row highlighted, because binding only compares for equality.
     */
    public void setSelectItem(int selectedPos) {
        if (selectedPos != mSelectedIndex) {
            mSelectedIndex = selectedPos;
            notifyDataSetChanged();
        }
    }


}
