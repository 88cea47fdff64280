/*
 * Shows a country list in a RecyclerView with an alphabet side bar and reports the picked country
 * through a Callback. The host must call setSortList, and usually setCallback, before the view is
 * created, because initView hands the list and the preselected code to the adapter at that point.
 * After creation, a delayed task scrolls toward the adapter's selected row. Side-bar letter
 * changes jump the list to the first row of that letter.
 */
package com.android.bc.azlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.UIHandler;

import java.util.List;

public class ChooseCountryFragment extends BCFragment {

    private ItemAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private AZSideBarView mBarList;
    /**
     * Null until setCallback runs; selections made while it is null are dropped.
     */
    private Callback callback;
    private List<AZItemEntity<String>> sortList;
    private BCNavigationBar navigationBar;
    private String mCountryCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_center_hit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEvent();

        // Reports entry into the warranty country page through the base fragment's reportEvent.
        reportEvent("Warranty","enterWarrantyCountry");
    }


    private void initView(View view) {
        navigationBar = (BCNavigationBar) view.findViewById(R.id.nav);
        navigationBar.setTitle(R.string.warranty_page_contry);
        navigationBar.getRightButton().setVisibility(View.GONE);
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new AZTitleDecoration(
                new AZTitleDecoration.TitleAttributes(getContext())));
        mBarList = (AZSideBarView) view.findViewById(R.id.bar_list);
        // The adapter receives sortList and mCountryCode as they are at this moment, together with
        // a callback that forwards selections to the host's Callback.
        mRecyclerView.setAdapter(mAdapter = new ItemAdapter(sortList, new ItemAdapter.Callback() {
            @Override
            public void onCountrySelect(String country, String countryCode) {
                if (callback != null) callback.countrySelected(country, countryCode);
            }
        },mCountryCode));
        // Runs 80 ms later on the shared UI handler rather than immediately. ItemAdapter.sSelPos
        // is a static index read from the adapter class, and -1 means no row is selected.
        UIHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ItemAdapter.sSelPos != -1) {
                    // Targets seven rows past the selection, so scrolling down brings the selected
                    // row into view with rows below it. Near the end of the list it targets the
                    // selection itself. Example: sSelPos 10 in a 50-row list scrolls to 17, while
                    // sSelPos 45 gives 52 > 50 and scrolls to 45.
                    mRecyclerView.scrollToPosition(ItemAdapter.sSelPos + 7 > sortList.size() ? ItemAdapter.sSelPos : ItemAdapter.sSelPos + 7);
                }
            }
        }, 80);
    }

    private void initEvent() {
        mBarList.setOnLetterChangeListener(new AZSideBarView.OnLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // A result of -1 means no row starts with that letter, and the list stays where it
                // is.
                int position = mAdapter.getSortLettersFirstPosition(letter);
                if (position != -1) {
                    if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager mLayoutManager
                                = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        // An offset of 0 places the letter's first row at the top of the list, not
                        // merely somewhere on screen.
                        mLayoutManager.scrollToPositionWithOffset(position, 0);
                    } else {
                        mRecyclerView.getLayoutManager().scrollToPosition(position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Pops this fragment first, then returns whatever the base class decides about consuming
        // the press.
        return super.onBackPressed();
    }

    public interface Callback {
        void countrySelected(String country, String countryCode);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Must be called before onViewCreated; values set afterwards are not passed to the adapter
     * built in initView.
     */
    public void setSortList(List<AZItemEntity<String>> data, String countryCode  ) {
        sortList = data;
        mCountryCode = countryCode;
    }

}
