package com.android.bc.component;

import android.view.View;

import com.android.bc.R;
import com.android.bc.realplay.LoadDataView;

/**
 * A page that edits one line of text: the field starts with the valid content, each edit is kept
 * in mTempEditContent, and the save button of the navigation bar hands it to onSave. The subclass
 * stores the saved text in mValidContent.
 */
public abstract class BaseEditFragment extends TempBaseLoadingFragment {

    /** Content type 2 of RemoteEditLayout: normal text, only the length is limited. */
    private static final int TEXT_WATCHER_TYPE = 2;

    protected String mValidContent;
    protected String mTempEditContent;
    protected RemoteEditLayout mEditLayout;

    protected abstract void onSave(String saveContent);

    protected abstract String getEditHintStr();

    protected abstract String getEditTitleStr();

    protected abstract String getValidContentToFillIn();

    protected abstract int getMaxLength();

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.base_edit_fragment_layout;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        mEditLayout = rootView.findViewById(R.id.base_edit_fragment_edit);
        mValidContent = getValidContentToFillIn();
        if (mValidContent == null) {
            mValidContent = "";
        }
        mTempEditContent = mValidContent;
        mEditLayout.setData(getEditTitleStr(), mValidContent, getEditHintStr(), false, false,
                getMaxLength(), TEXT_WATCHER_TYPE);
        mEditLayout.setOnContentChanged(new RemoteEditLayout.OnContentChanged() {
            @Override
            public void onContentChanged(String content) {
                mTempEditContent = content;
            }
        });
        showSaveButton();
    }

    @Override
    protected void onTitleRightButtonClick() {
        onSave(mTempEditContent);
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }
}
