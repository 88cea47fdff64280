/*
 * Lists the cameras bound to a selected base device and loads that bind info on demand. When the
 * fragment becomes visible it either shows the base's cached bind info or shows a loading view and
 * starts a remote fetch through a BaseBindInfoRequest. The request reports back through the
 * delegate methods: failure, success or no device. Each of these switches the screen between the
 * loading, failed-with-retry, empty and list states. Tapping a row's right button opens a detail
 * screen for that camera.
 */
package com.android.bc.account.view;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

public class BaseManageCamerasFragment extends BCFragment implements BaseBindInfoRequest.BaseBindInfoRequestDelegate,UnbindRecyclerViewAdapter.UnbindDelegate {


    /**
     * Created on first need by initCallback, then reused by later visits and retries. Its delegate
     * is this fragment.
     */
    private BaseBindInfoRequest baseBindInfoRequest;

    private UnbindRecyclerViewAdapter unbindRecyclerViewAdapter;
    /**
     * Base whose bindings are listed. It is set only by the one-argument constructor, so a
     * fragment built with the no-argument constructor navigates back as soon as it becomes
     * visible.
     */
    private Device mSelBase;

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        Log.d(getClass().toString(), "onFragmentInVisible: ");

        //remove request callback when fragment can not see(IMPORTANT)
        if (baseBindInfoRequest != null)
        {
            baseBindInfoRequest.removeCallBack();
        }
    }

    private ImageView backBtn;
    private Button toolbarRightButton;
    private TextView toolbarTitle;
    private RecyclerView unbindRecyclerView;
    private LinearLayout containerLayout;
    private LinearLayout noDeviceLayout;
    private LoadDataView mLoadDataView;

    @SuppressLint("ValidFragment")
    public BaseManageCamerasFragment(Device device) {
        mSelBase = device;
    }

    public BaseManageCamerasFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(getClass().toString(), "fff onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_base_unbind, container, false);
        initView(view);
        initListener();

        return view;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        if (mSelBase == null) {
            backToLastFragment();
            return;
        }

        // A null bind-info object means the base has not been queried yet. In that case the fetch
        // runs and its outcome arrives through the delegate callbacks, not through a return value.
        if (mSelBase.getBasebindInfo() == null) {
            showLoadDataView(true);
            initCallback();
            baseBindInfoRequest.remoteGetBindInfo();
        } else {
            initData();
        }
    }

    private void initData() {
        BaseBindInfoList basebindInfo = mSelBase.getBasebindInfo();
        // An empty list shows only the no-device layout. Otherwise the adapter receives both the
        // list and the base before it is redrawn.
        if (basebindInfo.getBindInfoList().size() == 0) {
            showNoDevice(true);
        }else {
            showNoDevice(false);
            unbindRecyclerViewAdapter.setBaseBindInfo(basebindInfo);
            unbindRecyclerViewAdapter.setSelBase(mSelBase);
            unbindRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    private void initCallback() {
        // Only the first call builds a request and attaches the delegate. Retries from loadFailed
        // go through here again and reuse the same instance.
        if (baseBindInfoRequest == null) {
            baseBindInfoRequest = new BaseBindInfoRequest(mSelBase);
            baseBindInfoRequest.delegate = this;
        }
    }

    private void showNoDevice(boolean show) {
        if (show) {
            containerLayout.setVisibility(View.GONE);
            noDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            containerLayout.setVisibility(View.VISIBLE);
            noDeviceLayout.setVisibility(View.GONE);
        }
    }


    private void initView(View view) {
        backBtn = view.findViewById(R.id.base_left_button);
        toolbarRightButton = view.findViewById(R.id.base_right_button);
        toolbarTitle = view.findViewById(R.id.base_navigationbar_title);
        // INVISIBLE rather than GONE, so the hidden button still takes its space and the title
        // stays put.
        toolbarRightButton.setVisibility(View.INVISIBLE);
        toolbarTitle.setText(R.string.common_camera_manager);


        unbindRecyclerView = view.findViewById(R.id.base_unbind_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        unbindRecyclerView.setLayoutManager(layoutManager);
        unbindRecyclerViewAdapter = new UnbindRecyclerViewAdapter(getActivity());
        unbindRecyclerViewAdapter.delegate = this;
        unbindRecyclerView.setAdapter(unbindRecyclerViewAdapter);

        unbindRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row except the first gets a top gap of dp_4. The first row sits flush with
                // the top of the list.
                if (parent.getChildLayoutPosition(view) > 0) {
                    outRect.top = (int) getResources().getDimension(R.dimen.dp_4);
                }
            }
        });

        containerLayout = view.findViewById(R.id.base_unbind_container_layout);
        noDeviceLayout = view.findViewById(R.id.base_unbind_no_device_layout);
        mLoadDataView = view.findViewById(R.id.base_unbind_Loadview);
    }

    /**
     * Showing hides both content layouts. Hiding only ends the loading animation and leaves it to
     * initData or showNoDevice to reveal the right layout.
     */
    public void showLoadDataView(boolean show) {
        if (show) {
            //显示加载动画，隐藏容器视图和无设备视图
            containerLayout.setVisibility(View.GONE);
            noDeviceLayout.setVisibility(View.GONE);
            mLoadDataView.setLoading(R.string.nothing);
        } else {
            mLoadDataView.loadSuccess();
        }



    }

    public void loadFailed() {
        // The loader is switched to the failed state only while it is visible. Its retry button
        // shows loading again and repeats the fetch through the shared request.
        if (mLoadDataView.getVisibility() == View.VISIBLE)
        {
            mLoadDataView.setLoadFailedState(R.string.common_load_failed);
            mLoadDataView.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadDataView(true);
                    initCallback();
                    baseBindInfoRequest.remoteGetBindInfo();
                }
            });
        }
    }

    private void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToLastFragment();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Returns true so the back press is consumed after navigating back.
        return true;
    }


    @Override
    public void onGetBaseBindInfoFailed() {
        loadFailed();
    }

    @Override
    public void onGetBaseBindInfoSuccess() {
        showLoadDataView(false);
        initData();
    }

    @Override
    public void onNoDevice() {
        showLoadDataView(false);
        showNoDevice(true);
    }

    @Override
    public void onRightButtonClick(int position) {
        // The position indexes the base's bind-info list, which is the same list initData gave the
        // adapter. The detail fragment receives the base, that entry's UID and the position.
        goToSubFragment(BaseManageCameraDetailFragment.newInstance(mSelBase, mSelBase.getBasebindInfo().getBindInfoList().get(position).getcUID(), position));
    }

}
