/*
 * List adapter for a single-choice list of strings. Each row is a RemoteItemLayout that shows its
 * string, is marked when its position equals mSelIndex, and gets a divider style from its place in
 * the list. Callers replace the list with setStringList or initData and move the mark with
 * updateSel, and each of these refreshes the attached list view.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class RemotePositionAdapter extends BaseAdapter {

    private static final String TAG = "RemotePositionAdapter";
    /**
     * -1 matches no position, so no row is marked until a selection is set.
     */
    public static final int DEFAULT_SELECT_INDEX = -1;
    private Context mContext;

    private ArrayList<String> mStringList;
    /**
     * Not checked against the list size, so an index out of range marks no row.
     */
    private int mSelIndex;

    private class ItemHolder {
        RemoteItemLayout remoteItemLayout;
    }

    public RemotePositionAdapter(Context context) {
        mContext = context;
        mStringList = new ArrayList<>();
        mSelIndex = DEFAULT_SELECT_INDEX;
    }

    public void setStringList(ArrayList<String> stringList) {
        if (null == stringList) {
            Log.e(TAG, "(setStringList) --- list is null");
        } else {
            // The list is held by reference and not copied. A null list is logged and ignored, and
            // the old list stays.
            mStringList = stringList;
            this.notifyDataSetChanged();
        }
    }

    public void updateSel(int index) {
        mSelIndex = index;
        this.notifyDataSetChanged();
    }

    /**
     * Sets the list and the selection with a single refresh. A null list leaves both unchanged,
     * the selection included.
     */
    public void initData(ArrayList<String> stringList, int sel){
        if (null == stringList) {
            Log.e(TAG, "(setStringList) --- list is null");
        } else {
            mStringList = stringList;
            mSelIndex = sel;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mStringList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused and cast to RemoteItemLayout, so every row view comes
        // from this method.
        if (null == convertView) {
            convertView = new RemoteItemLayout(this.mContext);
        }

        RemoteItemLayout item = (RemoteItemLayout) convertView;
        item.setSelModeWithParams(mStringList.get(position), position == mSelIndex);

        // For three items, positions 0, 1 and 2 get top, center and bottom. A single item gets the
        // single style, which is checked first because that item is both the first and the last.
        boolean isCountOnly = (mStringList.size() == 1);
        boolean isFirstIndex = (position == 0);
        boolean isLastIndex = (position == getCount() - 1);
        item = (RemoteItemLayout) convertView;

        // divider modes: 3 single, 0 top, 2 bottom, 1 middle
        if (isCountOnly) {
            item.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_SINGLE);
        } else if (isFirstIndex) {
            item.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_TOP);
        } else if (isLastIndex) {
            item.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_BOTTOM);
        } else {
            item.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        }

        return convertView;
    }
}
