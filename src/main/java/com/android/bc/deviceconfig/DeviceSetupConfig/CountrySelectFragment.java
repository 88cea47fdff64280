/*
 * Lets the user pick a country from a list read from the asset file Country.json, with a letter
 * column beside it for jumping through the list. onActivityCreated first builds the views and
 * adapters in findViews and only then attaches listeners in setListeners, because the listeners
 * use those adapters. The country list and the letter column stay in sync: tapping a letter
 * scrolls the countries, and scrolling the countries highlights the letter of the top visible row.
 * Tapping a country only records and shows it. Done hands the recorded name to the confirm
 * listener and then goes back.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectFragment extends BCFragment {
    public final static String INTENT_COUNTRY_NAME = "INTENT_COUNTRY_NAME";

    private CountrySelectAdapter mCountryAdapter;
    private AlphaAdapter mAlphaAdapter;
    /**
     * Country names in file order; a position in this list is the same as a row in
     * mCountryRecycler, which both the tap and the scroll handlers rely on.
     */
    private List<String> mCountryNameList;
    private RecyclerView mCountryRecycler, mAlphaRecycler;
    private TextView mCountryText;

    private  OnCountryConfirmListener mOnCountryConfirmListener;

    private BCNavigationBar mBar;
    /**
     * Currently chosen name; null until one is passed in through the arguments or tapped, and that
     * null would then be what Done hands to onSave.
     */
    private String mCountryName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();
        setListeners();
    }

    private void setListeners() {
        mBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        mAlphaAdapter.setOnItemClickListener(new AlphaAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, String alpha) {
                // The scan starts at the top, so it lands on the first match: tapping "C" scrolls
                // to the first name whose first char is exactly 'C'. The comparison is
                // case-sensitive, and with no match the list does not move.
                for (int i = 0; i < mCountryNameList.size(); i++) {
                    String countryName = mCountryNameList.get(i);
                    if (countryName.length() <= 0 || alpha.length() <= 0) {
                        continue;
                    }

                    char countryNameAlpha = countryName.charAt(0);
                    char alphaAlpha = alpha.charAt(0);
                    if (countryNameAlpha == alphaAlpha) {
                        mCountryRecycler.scrollToPosition(i);

                        break;
                    }
                }
            }
        });

        mBar.setOnDoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnCountryConfirmListener) {
                    // Passes mCountryName as it stands, which can be null if no country was ever
                    // chosen.
                    mOnCountryConfirmListener.onSave(mCountryName);
                }
                
                onBackPressed();
            }
        });



        mCountryRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because findViews gives this recycler a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (firstVisibleItem >= 0 && firstVisibleItem < mCountryNameList.size()) {
                    String firstCountryName = mCountryNameList.get(firstVisibleItem);

                    if (firstCountryName.length() <= 0) {
                        return;
                    }
                    char alpha = firstCountryName.charAt(0);
                    // indexOf gives -1 when the top row's first letter is not in the letter list.
                    int alphaIndex = mAlphaAdapter.mAlphaList.indexOf(String.valueOf(alpha));

                    mAlphaAdapter.setSelectItem(alphaIndex);
                }
            }
        });

        mCountryAdapter.setOnItemClickListener(new CountrySelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position){
                if (position < 0 || position >= mCountryNameList.size()) {
                    // Something must be wrong.
                    return;
                }
                String countryName = mCountryNameList.get(position);
                updateSelCountry(countryName);
            }
        });


    }


    private void findViews() {
        View v = getView();

        mBar = (BCNavigationBar)v.findViewById(R.id.navigation);
        mBar.showConfirmTv(Utility.getResString(R.string.common_dialog_done_button));
        
        mCountryRecycler = (RecyclerView) v.findViewById(R.id.country_list);
        List<CountryItem> countryList = Utility.getAssetsJson(
                getContext(),
                "Country.json"
        );

        mCountryNameList = new ArrayList<>();

        for (CountryItem countryItem : countryList) {
            // Stops at the first item with a null name, so that item and every item after it are
            // left out of the list.
            if (null == countryItem.getCountryName()){
                Log.e(CountrySelectFragment.this.getClass().getName(), "(findViews) --- countryItem.getCountryName() is null");
                break;
            }

            mCountryNameList.add(countryItem.getCountryName());
        }
        mCountryAdapter = new CountrySelectAdapter(getContext());
        mCountryAdapter.setCountryByAlphaList(mCountryNameList);
        mCountryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mCountryRecycler.setAdapter(mCountryAdapter);

        mAlphaRecycler = (RecyclerView) v.findViewById(R.id.alpha_list);
        mAlphaAdapter = new AlphaAdapter(getContext());
        mAlphaRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mAlphaRecycler.setAdapter(mAlphaAdapter);
        // Highlights the first letter until the arguments or scrolling pick another one.
        mAlphaAdapter.setSelectItem(0);

        mCountryText = (TextView) v.findViewById(R.id.select_country);


        // read args
        try {
            // With no arguments bundle, getArguments() is null, so this throws; the catch below
            // swallows it and nothing is preselected.
            String countryName =  getArguments().getString(INTENT_COUNTRY_NAME);

            if (null != countryName) {
                // scroll to to-be-shown item
                int scrollPos = mCountryNameList.indexOf(countryName);
                if (scrollPos >= 0) {
                    mCountryRecycler.scrollToPosition(scrollPos);
                }

                // An empty name would throw here and skip the rest of this block, because the
                // catch below swallows it.
                char alpha = countryName.charAt(0);

                int alphaIndex = mAlphaAdapter.mAlphaList.indexOf(String.valueOf(alpha));
                if (alphaIndex >= 0) {
                    mAlphaAdapter.setSelectItem(alphaIndex);
                }

                // The name is stored and shown even when it is not in the list, in which case
                // scrollPos was -1 and the list did not scroll.
                updateSelCountry(countryName);
            }

        } catch (Exception e) {
            // do nothing, we are ok with no-arg.
        }
    }

    private void updateSelCountry(String countryName) {
        mCountryName = countryName;
        mCountryText.setText(countryName);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(
                R.layout.country_select_layout,
                container,
                false);
    }

    // API
    public void setOnCountryConfirmListener(OnCountryConfirmListener onCountryConfirmListener) {
        this.mOnCountryConfirmListener = onCountryConfirmListener;
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled.
        backToLastFragment();
        return true;
    }



    /**
     * Receives the chosen name when Done is tapped; the name is handed over before the fragment
     * goes back.
     */
    interface OnCountryConfirmListener {
        void onSave(String countryName);
    }
}
