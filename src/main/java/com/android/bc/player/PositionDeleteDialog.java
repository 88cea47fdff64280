/*
 * A full-screen dialog that lets the user pick saved positions to remove from a six-column grid
 * and then shows how the deletion went. setModel copies the given map into an ordered working map
 * and keeps the original to count removals. Taps remove entries from the working copy. The grid is
 * filled from the working map only in onCreate and after each tap, so setModel has to be called
 * before the dialog is first shown. Done passes the working map to the OperationDelegate. After
 * that, the caller sets the screen with showLoading, showFailed or showSuccess, which hide the
 * grid and show a status image and text.
 */
package com.android.bc.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingImage;
import com.android.bc.component.PositionPickAdapter;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PositionDeleteDialog extends Dialog
{
    private TextView mTitle;

    private TextView mDoneBtn;

    private View mCancelBtn;

    private RecyclerView mPositionDeleteView;

    private PositionPickAdapter mPositionPickAdapter;

    private OperationDelegate mOperationDelegate;

    /**
     * Working copy kept in insertion order, so a list index means the same entry both when the
     * grid is built and when an item is tapped.
     */
    private Map<Integer, String> mPositionMap =
        Collections.synchronizedMap(new LinkedHashMap<Integer, String>());

    /**
     * The map passed to setModel, kept by reference and never changed here. Its size minus the
     * working map's size is the number removed in this session.
     */
    private Map<Integer, String> mPositionMapBeforeEdit;

    /**
     * -1 means no selection; a key missing from the map also gives a selected index of -1.
     */
    private int mSelectedPositionKey = -1;

    private View mDeleteStateLayout;

    private ImageView mDeleteResultImg;

    private LoadingImage mDeletingImg;

    private TextView mDeleteStateTv;

    public PositionDeleteDialog(@NonNull Context context)
    {
        super(context);
    }

    /**
     * To prevent modifying the data and causing the cache and item error, the
     * item content will be copy to the new map List
     *
     * @param mPositionMap          position map
     * @param mSelectedPositionKey  selected key
     */
    public void setModel(LinkedHashMap<Integer, String> mPositionMap,
        int mSelectedPositionKey)
    {
        // A null map leaves any earlier model untouched.
        if (mPositionMap == null)
        {
            Log.e(getClass().getName(), "(setModel) --- positionList is null");
            return;
        }

        mPositionMapBeforeEdit = mPositionMap;
        // Cleared first, so calling setModel again replaces the entries instead of merging them.
        this.mPositionMap.clear();
        for (Map.Entry<Integer, String> entry : mPositionMap.entrySet())
        {
            this.mPositionMap.put(entry.getKey(), entry.getValue());
        }
        this.mSelectedPositionKey = mSelectedPositionKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView; Android rejects it once content has
        // been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View thisView = LayoutInflater.from(getContext())
            .inflate(R.layout.position_delete_dialog, null);
        setContentView(thisView);

        // A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        // Neither a tap outside nor the back key closes the dialog; only the cancel button's
        // dismiss does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // initView must run first, because it creates the adapter that refreshPositionItems and
        // initEvent use.
        initView();

        refreshPositionItems();

        initEvent();
    }

    private void refreshPositionItems()
    {
        // Builds the display list in map order and finds the selected key's index; e.g. {3:A, 7:B,
        // 9:C} with key 7 gives [A, B, C] and index 1.
        List<String> showList = new ArrayList<>();
        int index = 0;
        int selectedIndex = -1;
        // Convert map to showing list
        for (Iterator<Map.Entry<Integer, String>> it =
                mPositionMap.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry<Integer, String> item = it.next();
            showList.add(item.getValue());
            if (mSelectedPositionKey == item.getKey())
            {
                selectedIndex = index;
            }
            index++;
        }
        mPositionPickAdapter.setModel(showList, selectedIndex, null);
        mPositionPickAdapter.notifyDataSetChanged();
    }

    private void initEvent()
    {
        mPositionPickAdapter.setOnItemClickListener(
            new PositionPickAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClickListener(View view, int position)
                {
                    // Limits removals to fewer than 10 per session; e.g. original 15 and working 5
                    // means 10 removed, so further taps only show the toast.
                    if (mPositionMapBeforeEdit != null && mPositionMapBeforeEdit.size()
                        - mPositionMap.size() >= 10)
                    {
                        BCToast.showToast(getContext(),
                            R.string.live_page_toolbar_delete_10_position_failed);
                        return;
                    }

                    // Remove item from map
                    int index = -1;
                    // The map has no index access, so this walks the entries in order, counting
                    // until it reaches the tapped adapter position.
                    for (Iterator<Map.Entry<Integer, String>> it =
                            mPositionMap.entrySet().iterator(); it.hasNext(); )
                    {
                        it.next();
                        index++;
                        if (index == position)
                        {
                            it.remove();
                            break;
                        }
                    }
                    // Rebuilds the list so grid positions line up again with the remaining
                    // entries.
                    refreshPositionItems();
                }
            });

        mDoneBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOperationDelegate != null)
                {
                    // The working map itself is passed and the dialog stays open; what is shown
                    // next depends on the show methods.
                    mOperationDelegate.onSaveClick(mPositionMap);
                }
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    private void initView()
    {
        mCancelBtn = findViewById(R.id.cancel_button);
        mDoneBtn = (TextView)findViewById(R.id.confirm_button);
        mTitle = (TextView)findViewById(R.id.title);
        mPositionDeleteView = (RecyclerView)findViewById(R.id.position_delete_view);
        mDeleteStateLayout = findViewById(R.id.delete_state_layout);
        mDeletingImg = (LoadingImage)findViewById(R.id.deleting_img);
        mDeleteResultImg = (ImageView)findViewById(R.id.delete_result_img);
        mDeleteStateTv = (TextView)findViewById(R.id.delete_state_tv);

        mPositionPickAdapter = new PositionPickAdapter(getContext());
        mPositionPickAdapter.setItemImgRes(
            Utility.getIsNightMode() ? R.drawable.delete_position_bg_d
                : R.drawable.delete_position_bg);
        // Six items per grid row.
        mPositionDeleteView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        mPositionDeleteView.setAdapter(mPositionPickAdapter);
    }

    public void setOperationDelegate(OperationDelegate positionDelegate)
    {
        this.mOperationDelegate = positionDelegate;
    }

    /**
     * Hides the grid and both buttons, so the user has no action until showFailed or showSuccess
     * changes the view.
     */
    public void showLoading(List<String> deletingList)
    {
        mDeleteStateLayout.setVisibility(View.VISIBLE);
        mDeletingImg.setVisibility(View.VISIBLE);
        mDeletingImg.startAnimation();
        mDeleteResultImg.setVisibility(View.GONE);
        mPositionDeleteView.setVisibility(View.GONE);
        mCancelBtn.setVisibility(View.GONE);
        mDoneBtn.setVisibility(View.GONE);

        // A null or empty list leaves the status text as it was.
        if (deletingList == null || deletingList.size() == 0)
        {
            return;
        }

        mDeleteStateTv.setText(R.string.live_page_toolbar_deleting_position);
    }

    public void showFailed(List<String> saveFailedList)
    {
        mDeleteStateLayout.setVisibility(View.VISIBLE);
        mDeletingImg.setVisibility(View.GONE);
        mDeleteResultImg.setVisibility(View.VISIBLE);
        mDeleteResultImg.setImageResource(Utility.getIsNightMode()
            ? R.drawable.position_delete_failed_d : R.drawable.position_delete_failed);
        mDoneBtn.setVisibility(View.VISIBLE);
        // Relabelled Retry; the same click handler calls onSaveClick again with the current
        // working map.
        mDoneBtn.setText(R.string.common_dialog_retry_button);
        mPositionDeleteView.setVisibility(View.GONE);

        // Returns before the text is set and before the cancel button is shown, so an empty or
        // null list leaves cancel as it was.
        if (saveFailedList == null || saveFailedList.size() == 0)
        {
            return;
        }

        String state;
        // Picks the message by count; for three or more names only the first two are passed, e.g.
        // [A, B, C] is formatted with A and B.
        if (saveFailedList.size() == 1)
        {
            state = String.format(
                Utility.getResString(R.string.live_page_toolbar_delete_one_position_failed),
                saveFailedList.get(0));
        }
        else if (saveFailedList.size() == 2)
        {
            state = String
                .format(Utility.getResString(R.string.live_page_toolbar_delete_two_position_failed),
                    saveFailedList.get(0), saveFailedList.get(1));
        }
        else
        {
            state = String.format(
                Utility.getResString(R.string.live_page_toolbar_delete_mul_position_failed),
                saveFailedList.get(0), saveFailedList.get(1));
        }

        mDeleteStateTv.setText(state);
        mCancelBtn.setVisibility(View.VISIBLE);
    }

    public void showSuccess(List<String> saveSuccessList)
    {
        mDeleteStateLayout.setVisibility(View.VISIBLE);
        mPositionDeleteView.setVisibility(View.GONE);
        mDeletingImg.setVisibility(View.GONE);
        mDeleteResultImg.setVisibility(View.VISIBLE);
        mDeleteResultImg.setImageResource(Utility.getIsNightMode()
            ? R.drawable.position_delete_finish_d : R.drawable.position_delete_finish);
        // A null or empty list returns before the text is set and before the buttons are hidden.
        if (saveSuccessList == null || saveSuccessList.size() == 0)
        {
            return;
        }

        String state;
        // Same selection by count as in showFailed; e.g. [A, B, C, D] is formatted with A and B
        // only.
        if (saveSuccessList.size() == 1)
        {
            state = String.format(
                Utility.getResString(R.string.live_page_toolbar_delete_one_position_succeed),
                saveSuccessList.get(0));
        }
        else if (saveSuccessList.size() == 2)
        {
            state = String
                .format(Utility.getResString(R.string.live_page_toolbar_delete_two_position_succeed),
                    saveSuccessList.get(0), saveSuccessList.get(1));
        }
        else
        {
            state = String.format(
                Utility.getResString(R.string.live_page_toolbar_delete_mul_position_succeed),
                saveSuccessList.get(0), saveSuccessList.get(1));
        }
        mDeleteStateTv.setText(state);

        // No button is left visible after a success.
        mCancelBtn.setVisibility(View.GONE);
        mDoneBtn.setVisibility(View.GONE);
    }

    public interface OperationDelegate
    {
        void onSaveClick(Map<Integer, String> positionMap);
    }

}
