/*
 * Lists the country names given through setCountryByAlphaList, one text row each. A top divider
 * appears only between neighbouring names that start with the same character, so each new first
 * letter starts a group with no line above it. Clicks pass the row's layout position to the
 * listener. Until the list is set the adapter reports zero items and binds nothing.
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

import java.util.List;

public class CountrySelectAdapter extends RecyclerView.Adapter<CountrySelectAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inf;

    private List<String> mCountryByAlphaList;

    private OnItemClickListener mOnItemClickListener;

    /**
     * -1 means no country is selected; getSelectedIndex and isAnySelected both read this value.
     */
    private int mSelectedIndex = -1;

    public CountrySelectAdapter(Context context) {
        mContext = context;
        inf = LayoutInflater.from(mContext);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView countryName;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            countryName = (TextView) itemView.findViewById(R.id.country_name);
            divider = itemView.findViewById(R.id.top_divider);
        }
    }

    @Override
    public CountrySelectAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inf.inflate(R.layout.country_select_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CountrySelectAdapter.ViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            return;
        } else if (mCountryByAlphaList == null) {
            Log.e(getClass().getName(), "(onBindViewHolder) --- mCountryByAlphaList is null");
            return;
        }
        if (position < 0 || position >= mCountryByAlphaList.size()) {
            return;
        }

        if (mOnItemClickListener != null) {
            itemOnClick(viewHolder);
        }

        String currentCountry = mCountryByAlphaList.get(position);
        // Example: "Chad" after "Canada" shows the divider because both start with 'C', while
        // "Denmark" after "Cuba" hides it. Row 0 and empty names never get a divider, and the
        // character match is case-sensitive.
        if (position > 0) {
            String lastName = mCountryByAlphaList.get(position - 1);//前一个
            if (lastName.length() > 0 && currentCountry.length() > 0 && lastName.charAt(0) == currentCountry.charAt(0)) {//第一个字符相同
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
            }
        } else {
            viewHolder.divider.setVisibility(View.GONE);
        }

        viewHolder.countryName.setText(currentCountry);
    }

    @Override
    public int getItemCount() {
        int iCountryListSize = 0;
        if (mCountryByAlphaList == null) {
            iCountryListSize = 0;
            Log.e(getClass().getName(), "(getItemCount) --- mCountryByAlphaList is null");
        } else {
            iCountryListSize = mCountryByAlphaList.size();
        }

        return iCountryListSize;
    }

    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is passed on unchecked, so it can be RecyclerView.NO_POSITION (-1)
                // if the row is not laid out.
                int position = holder.getLayoutPosition();

                mOnItemClickListener.onItemClickListener(((ViewHolder) holder).itemView, position);
            }
        });
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    /**
     * Only the reference is stored and nothing is notified, so callers must notify the adapter
     * themselves for rows already on screen to update.
     */
    public void setCountryByAlphaList(List<String> countryByAlphaList) {
        mCountryByAlphaList = countryByAlphaList;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public boolean isAnySelected() {
        // True for every value except -1.
        return mSelectedIndex == -1 ? false : true;
    }


}
