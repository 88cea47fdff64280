/*
 * Shows the country rows and keeps the chosen row's position in the static sSelPos. The
 * constructor finds that position from a country code; each bound row shows its check mark when
 * its position equals sSelPos. A click moves sSelPos to the clicked row, rebinds the old and new
 * rows so only one check shows, and reports the country. getSortLetters and
 * getSortLettersFirstPosition expose each row's letter for the title decoration and for the letter
 * lookups.
 */
package com.android.bc.azlist;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;

import java.util.List;

/**
 * The rows of the country chooser. The row of the country already chosen is marked, and its
 * position is kept in sSelPos (-1 when none) so the list can scroll to it.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    /**
     * Static, so it is shared by every instance and readable without one; each new adapter resets
     * it.
     */
    public static int sSelPos = -1;

    private final List<AZItemEntity<String>> mDataList;
    private final Callback mCallback;

    public ItemAdapter(List<AZItemEntity<String>> dataList, Callback callback, String countryCode) {
        mDataList = dataList;
        mCallback = callback;
        sSelPos = -1;
        if (dataList != null && !TextUtils.isEmpty(countryCode)) {
            for (int i = 0; i < dataList.size(); i++) {
                // Codes are matched ignoring case and the first match wins; a null or empty code
                // leaves -1.
                if (countryCode.equalsIgnoreCase(dataList.get(i).getCode())) {
                    sSelPos = i;
                    break;
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.az_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final AZItemEntity<String> item = mDataList.get(position);
        holder.mName.setText(item.getValue());
        // INVISIBLE rather than GONE keeps the row's layout the same whether checked or not.
        holder.mCheck.setVisibility(position == sSelPos ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldPos = sSelPos;
                // Takes the item's index in the list at click time, not the position it was bound
                // at; AZItemEntity has no equals of its own, so indexOf finds this very object.
                sSelPos = mDataList.indexOf(item);
                // The old row is rebound to hide its check; with no earlier choice (-1) only the
                // new row is rebound.
                if (oldPos != -1) {
                    notifyItemChanged(oldPos);
                }
                notifyItemChanged(sSelPos);
                if (mCallback != null) {
                    mCallback.onCountrySelect(item.getValue(), item.getCode());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        return mDataList == null ? 0 : mDataList.size();
    }

    public String getSortLetters(int position) {
        // Out-of-range positions give null, which AZTitleDecoration treats as no title.
        if (mDataList == null || position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position).getSortLetters();
    }

    /**
     * The position of the first row under the letter, or -1 when no row has it.
     */
    public int getSortLettersFirstPosition(String letter) {
        if (mDataList == null) {
            return -1;
        }
        for (int i = 0; i < mDataList.size(); i++) {
            // TextUtils.equals compares by content and treats two nulls as equal.
            if (TextUtils.equals(mDataList.get(i).getSortLetters(), letter)) {
                return i;
            }
        }
        return -1;
    }

    public interface Callback {
        void onCountrySelect(String country, String countryCode);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        ImageView mCheck;

        ViewHolder(View itemView) {
            super(itemView);
            // Both views come from the az_list_item layout inflated in onCreateViewHolder.
            mName = itemView.findViewById(R.id.az_item_name);
            mCheck = itemView.findViewById(R.id.az_item_check);
        }
    }
}
