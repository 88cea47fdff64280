/*
 * Fixes the page lifecycle for subclasses. onCreateView inflates the shell and then the subclass's
 * getLayoutRes() into its container. onViewCreated looks up the shared views, then calls initView,
 * initListener and initData in that order. onDestroy calls removeAllCallback before the superclass
 * teardown.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.realplay.LoadDataView;

/**
 * Base fragment that places the subclass layout into a container next to a
 * loading view and a navigation bar.
 */
public abstract class BaseLoadingFragment extends BCFragment {

    protected BCNavigationBar mNavigationBar;
    protected ViewGroup mContainerLayout;
    protected LoadDataView mLoadDataView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_loading_fragment_layout, container, false);
        mContainerLayout = (ViewGroup) view.findViewById(R.id.base_loading_fragment_container);
        // Because mContainerLayout is given as the root, the subclass layout is added as its
        // child, and the returned view is not used.
        inflater.inflate(getLayoutRes(), mContainerLayout);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadDataView = (LoadDataView) view.findViewById(R.id.base_loading_fragment_load_data_view);
        mNavigationBar = (BCNavigationBar) view.findViewById(R.id.base_loading_fragment_navigation_bar);
        initView(view);
        initListener();
        // initData runs last, after the subclass views and listeners exist. It receives
        // getArguments(), which is null if no arguments were set.
        initData(getArguments());
    }

    @Override
    public void onDestroy() {
        // Subclasses drop their registered callbacks here, before super.onDestroy runs.
        removeAllCallback();
        super.onDestroy();
    }

    @LayoutRes
    public abstract int getLayoutRes();

    public abstract void initView(View rootView);

    public abstract void initListener();

    public abstract void initData(Bundle arguments);

    public abstract void removeAllCallback();
}
