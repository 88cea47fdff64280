/*
 * Shows the AI detection types a device supports as a tappable list and keeps one of them marked
 * as selected. The fragment builds the list from the presenter's support checks and then asks the
 * presenter for the current type. loadSuccessfully or loadFailed report back and update the load
 * view. A tap marks its item at once and asks the presenter to store the type. The earlier
 * selection is kept in mPreviousType so that setAiDetectTypeFailed can put it back. Items are
 * matched by their tag index, which is the type number sent to and read from the presenter.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Contract.RemoteAiDetectTypeSettingContract;
import com.android.bc.remoteConfig.Presenter.RemoteAiDetectTypeSettingImpl;

import java.util.ArrayList;

public class RemoteAiDetectTypeSettingFragment extends BCFragment implements RemoteAiDetectTypeSettingContract.View, View.OnClickListener {


    private RemoteAiDetectTypeSettingContract.presenter mPresenter;
    private BCNavigationBar mNavigationBar;
    private LinearLayout mItemContainer;
    private LoadDataView mLoadDataView;
    private ArrayList<RemoteAiDetectTypeItem> mItems;
    /**
     * Tag index of the item shown as selected. The value -1 means none, and it leaves every item
     * unselected in selectedItemByType.
     */
    private int mSelectedType = -1;
    /**
     * Copy of mSelectedType taken just before a tap, used to undo the selection when storing the
     * new type fails.
     */
    private int mPreviousType = -1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_ai_detect_type_setting_fragment_layout, container, false);
        // The presenter is created before initView because initView asks it which detection types
        // the device supports.
        mPresenter = new RemoteAiDetectTypeSettingImpl(this);

        initView(view);
        initListener();

        // Loading starts as soon as the views exist, and the retry button on the load view runs
        // this same getData.
        getData();


        return view;
    }

    private void initView(View view) {
        mNavigationBar = view.findViewById(R.id.remote_ai_detect_navigation_bar);
        mItemContainer = view.findViewById(R.id.remote_ai_detect_item_container);
        mLoadDataView = view.findViewById(R.id.ai_detect_setting_load_data_view);

        mItems = new ArrayList<>();
        // Tag 0 is always added. Tags 1 and 2 depend on one support check each, and tag 3 appears
        // only when both checks pass.
        mItems.add(new RemoteAiDetectTypeItem(getContext(), R.drawable.ai_allalarm, "任意画面变化~~~", 0, false));
        if (mPresenter.isSupportAiPeople()) {
            mItems.add(new RemoteAiDetectTypeItem(getContext(), R.drawable.ai_human, "人形~~~", 1, false));
        }
        if (mPresenter.isSupportAiVehicle()) {
            mItems.add(new RemoteAiDetectTypeItem(getContext(), R.drawable.ai_car, "车形~~~", 2, false));
        }
        if (mPresenter.isSupportAiPeople() && mPresenter.isSupportAiVehicle()) {
            mItems.add(new RemoteAiDetectTypeItem(getContext(), R.drawable.ai_car, "人形或车形~~~", 3, true));
        }
        for (RemoteAiDetectTypeItem item : mItems) {
            mItemContainer.addView(item);
        }

        mNavigationBar.setTitle("");
        mNavigationBar.hideSaveButton();
    }

    private void initListener() {
        for (RemoteAiDetectTypeItem item : mItems) {
            item.setOnClickListener(this);
        }

        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mLoadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

    }


    private void getData() {
        // The load view covers the list until loadSuccessfully hides it or loadFailed switches it
        // to its failed state.
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading(R.string.nothing);
        mPresenter.getData();
    }


    /**
     * The tapped item is marked selected at once, before the presenter reports the result.
     * setAiDetectTypeFailed shows a toast and restores the selection shown before the tap.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof RemoteAiDetectTypeItem) {
            RemoteAiDetectTypeItem item = (RemoteAiDetectTypeItem) v;
            // Saved before selectedItemByType overwrites mSelectedType. Example: with tag 1 shown,
            // tapping tag 2 stores 1 here, so a failure reselects tag 1.
            mPreviousType = mSelectedType;
            selectedItemByType(item.getTagIndex());
            mPresenter.setAiCfg(item.getTagIndex());
        }
    }


    @Override
    protected void onFragmentInVisible() {
        // Calls the presenter's remoteAllCallback before the base class handles the page becoming
        // invisible.
        mPresenter.remoteAllCallback();

        super.onFragmentInVisible();
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();

        return super.onBackPressed();
    }

    @Override
    public void loadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadDataView.setLoadFailedState(R.string.nothing);
            }
        });
    }

    @Override
    public void loadSuccessfully(int type) {
        mLoadDataView.loadSuccess();
        mLoadDataView.setVisibility(View.GONE);
        // A type with no matching tag, such as 3 on a device that passes only one of the support
        // checks, leaves no item selected.
        selectedItemByType(type);
    }

    @Override
    public void setAiDetectTypeFailed() {
        BCToast.showToast(getContext(), "set failed~~~");
        // The presenter may call this from the device thread, so the views change on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectedItemByType(mPreviousType);
            }
        });
    }

    private void selectedItemByType(int type) {
        mSelectedType = type;
        for (RemoteAiDetectTypeItem item : mItems) {
            // True only when the tag index equals type, so only the matching item is selected and
            // all others are cleared. With type -1 no item matches.
            if (0 == item.getTagIndex() - type) {
                item.setSelectedState(true);
            } else {
                item.setSelectedState(false);
            }
        }
    }
}
