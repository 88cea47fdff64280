/*
 * Shows a guide screen for the current global device: a ViewPager of BaseCard pages, a row of
 * indicator dots, and a frame of stacked BaseGuideContainItem panels, one of each per entry in
 * baseList. Every time the fragment becomes visible, initViewForViewpager rebuilds these lists,
 * and slideViePager shows the selected index. getData then opens the device and waits on a
 * MultiTaskStateMonitor for the bind-info and HDD-config commands before it refreshes the card and
 * panel and calls detectError. The lists share indices, so card i, dot i, panel i and monitor i
 * all belong to baseList entry i. Cards and panels call back through the delegate interfaces to
 * open the settings, login, device init, HDD, bind or playback screens.
 */
package com.android.bc.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.view.RemoteBaseSettingGuideFragment;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.HDDFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * init the fragment contains the base network manage ui
 */
public class BaseGuideFragment extends BCFragment
        implements BaseCard.BaseCardDelegate, BaseCameraListRecyclerAdapter.BaseCameraListDelegate,
        BaseGuideContainItem.BaseGuideRefreshDelegate
{
    // navigation bar with the title

    private BCNavigationBar nav;
    /**
     * Holds every BaseGuideContainItem stacked in one frame; slideViePager makes only the selected
     * one visible.
     */
    private  FrameLayout containerFrameLayout;
    //the view pager
    private  ViewPager cardViewPager;
    //judge which item is on top
    private  int selectedPagerNumber = 0;
    private  LinearLayout dotLayout;
    /**
     * Set by slideViePager to baseList[position]. getData, detectError and the navigation
     * callbacks act on this device, not on the index they receive.
     */
    private Device mSelDevice ;
    /**
     * One indicator dot per baseList entry, in the same order as baseList.
     */
    private List<ImageView>dotImageList = new ArrayList<>();
    /**
     * Holds the same panels as baseGuideContainItemList, typed as View, and is used only to switch
     * their visibility.
     */
    private  List<View> containerList = new ArrayList<>();
    /**
     * Pager pages, one BaseCard per device; the adapter hands these instances to the pager
     * directly.
     */
    private  List<BaseCard> baseCardList = new ArrayList<>();
    private  ArrayList<BaseGuideContainItem> baseGuideContainItemList = new ArrayList<>();
    /**
     * Monitors looked up by device index in getData, which hands the one it uses to the matching
     * card.
     */
    private  ArrayList<MultiTaskStateMonitor> baseMultiTaskStateMonitorList = new ArrayList<>();
    /**
     * Devices being shown. It is rebuilt on every onFragmentVisible to hold the current global
     * device, which may be null, and it stays null until the fragment is first made visible.
     */
    private  ArrayList<Device> baseList;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout must contain nav, card_viewPager, device_list_container and
        // base_card_list_dot, which initView looks up.
        View view = inflater.inflate(R.layout.base_guide_fragment, container, false);
        this.initView(view);
        return view;
    }
    @Override
    public void onFragmentVisible()
    {
        super.onFragmentVisible();
        // Rebuilds every list on each visit, so the screen follows whatever device is currently
        // global.
        initViewForViewpager();
        // slideViePager indexes baseList directly, so it is only called when there is at least one
        // entry; it re-shows the index selected on the last visit.
        if (baseList.size() > 0) {
            slideViePager(selectedPagerNumber);
        }
        Log.d(this.getClass().toString(), "onFragmentVisible: ");
    }

    @Override
    protected void onFragmentInVisible()
    {
        super.onFragmentInVisible();
        // Drops the panels and has each card remove its callback; the next onFragmentVisible
        // creates fresh cards and panels.
        containerFrameLayout.removeAllViews();
        for (int i = 0;  i < baseCardList.size(); i++) {
            baseCardList.get(i).removeCallback();
        }

    }

    @Override
    public boolean onBackPressed()
    {
        // Pops back before the base class handles the press; the navigation bar's left button also
        // routes here.
        this.backToLastFragment();
        return super.onBackPressed();

    }

    private void initView(View view) {
        nav = (BCNavigationBar) view.findViewById(R.id.nav);
        cardViewPager = (ViewPager) view.findViewById(R.id.card_viewPager);
        containerFrameLayout = (FrameLayout) view.findViewById(R.id.device_list_container);
        dotLayout = (LinearLayout) view.findViewById(R.id.base_card_list_dot);
        // Only the left (back) button is used, so the right one is hidden.
        nav.getRightButton().setVisibility(View.GONE);
        nav.getLeftButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    //deal with all viewpage stuff
    private void initViewForViewpager()
    {
        //clear all view which representation a base
        dotImageList.clear();
        containerList.clear();
        baseCardList.clear();
        baseGuideContainItemList.clear();
        // Panels from the previous visit are removed before new ones are added below.
        containerFrameLayout.removeAllViews();
        baseList = new ArrayList<>();
        // Only the current global device is listed, so the loop below runs once and index 0 is the
        // only valid position.
        baseList.add(GlobalAppManager.getInstance().getCurrentGlDevice());
        for(int i = 0 ; i < baseList.size() ; i++)
        {
            // Adds a monitor for this index; getData reads it back with get(i).
            baseMultiTaskStateMonitorList.add(new MultiTaskStateMonitor());
            // The card gets the UI handler and this fragment as its delegate, so it can report
            // navigation requests through BaseCardDelegate.
            BaseCard baseCard = new BaseCard(getContext(),baseList.get(i),getUIHandler(),this);
            baseCard.requestLayout();
            baseCardList.add(baseCard);
            // The panel receives its own index i, which it passes back in loadFailed and
            // openDeviceAgain.
            BaseGuideContainItem item = new BaseGuideContainItem(getContext(),baseList.get(i),i);
            item.delegate = this;
            item.adapterDelegate = this;
            containerFrameLayout.addView(item);
            baseGuideContainItemList.add(item);
            containerList.add(item);
            // Panels start hidden; slideViePager reveals only the selected one.
            item.setVisibility(View.GONE);
        }
        // Dots must exist before the pager is wired, because onPageSelected and slideViePager
        // index dotImageList.
        initDotImageList();
        initViewPager();
    }
    //judge the selected item and add the image which representation the item
    private void initDotImageList()
    {
        // Removes the old dot views; initViewForViewpager has already emptied dotImageList, so new
        // ImageViews are created below.
        dotLayout.removeAllViews();
        for (int i = 0 ; i < baseList.size(); i++)
        {
            // The dot at selectedPagerNumber gets cloud_spot and every other dot gets cloud_spot2;
            // with three devices and selection 1, the dots read spot2, spot, spot2.
            if(i == selectedPagerNumber)
            {
                dotImageList.add(new ImageView(getActivity()));
                dotImageList.get(i).setImageResource(R.drawable.cloud_spot);

            }else
            {
                dotImageList.add(new ImageView(getActivity()));
                dotImageList.get(i).setImageResource(R.drawable.cloud_spot2);
            }
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The dp_6 dimension is applied on both sides, so the gap between neighbouring dots is
            // twice that value.
            int mar = (int) getResources().getDimension(R.dimen.dp_6);
            layout.setMargins(mar,0,mar,0);
            dotImageList.get(i).setLayoutParams(layout);

        }

        for(int j = 0 ; j < dotImageList.size(); j++)
        {
            // Only views without a parent are added, because Android throws when addView is given
            // a view that already has one.
            if(dotImageList.get(j).getParent() == null)
            {
                dotLayout.addView(dotImageList.get(j));
            }
        }

    }
    // view pager controller
    private void initViewPager()
    {
        // The adapter pages the prebuilt BaseCard views: instantiateItem adds the card and returns
        // the view itself as the key, which is why isViewFromObject compares by identity.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return baseCardList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the card, so the same instance is re-added when the user swipes
                // back to it.
                container.removeView(baseCardList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(baseCardList.get(position));
                return baseCardList.get(position);
            }
        };

        cardViewPager.setAdapter(pagerAdapter);
        // This method runs on every visit, so earlier listeners are cleared to keep them from
        // piling up.
        cardViewPager.clearOnPageChangeListeners();
        cardViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selection is always recorded, but slideViePager is only driven from here
                // when there is more than one dot; with a single device, onFragmentVisible does
                // the initial display.
                selectedPagerNumber = position;
                if (dotImageList.size() > 1) {
                    slideViePager(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
//judge select page to show ui
    private void slideViePager(int position) {
        //go back if there is no device
        mSelDevice = baseList.get(position);
        // A null device means there is no current global device, so the user is sent back instead
        // of shown a page.
        if (mSelDevice == null) {
            backToLastFragment();
        } else {
            //show the device name in Navigation bar
            nav.setTitle(mSelDevice.getName());
            //only to show current dot and containItem
            if (position > 0) {
                // Only the neighbours at position-1 and position+1 are reset, which matches a
                // pager that moves one page at a time; moving to page 2, for example, dims dot 1
                // and hides panel 1 while dot 2 and panel 2 are shown.
                dotImageList.get(position - 1).setImageResource(R.drawable.cloud_spot2);
                containerList.get(position - 1).setVisibility(View.INVISIBLE);
            }
            dotImageList.get(position).setImageResource(R.drawable.cloud_spot);
            containerList.get(position).setVisibility(View.VISIBLE);
            // This bound check keeps position+1 inside the lists on the last page.
            if (position < baseCardList.size() - 1) {
                dotImageList.get(position + 1).setImageResource(R.drawable.cloud_spot2);
                containerList.get(position + 1).setVisibility(View.INVISIBLE);
            }
            setFocus();
            baseGuideContainItemList.get(position).getLoadDataView().setVisibility(View.VISIBLE);
            if(baseGuideContainItemList.get(position).getLoadDataView() != null)
            {
                baseGuideContainItemList.get(position).getLoadDataView().setVisibility(View.INVISIBLE);
            }
            // Starts loading for this index. showLoadingUI posts to the UI thread, so the loading
            // view hidden just above becomes visible again once that post runs.
            getData(position);
        }


    }
    private void setFocus()
    {
        // Moves focus onto the pager itself.
        cardViewPager.setFocusable(true);
        cardViewPager.setFocusableInTouchMode(true);
        cardViewPager.requestFocus();
    }
    private void showLoadingUI(final int index)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs inside runOnUiThread, so the panel is updated on the UI thread whichever
                // thread called getData.
                BaseGuideContainItem currentItem = baseGuideContainItemList.get(index);
                currentItem.getLoadDataView().setVisibility(View.VISIBLE);
                currentItem.getLoadDataView().setLoading(R.string.nothing);
                // Passes -1 while loading; detectError and the open callbacks later pass other
                // codes.
                currentItem.showErrorUI(-1);
            }
        });

    }
    private void getData(int index)
    {
        // The loading UI is requested first. The monitor is then reset and its listener set before
        // openDeviceAsync, so the listener is in place before the card's requests start in
        // onSuccess.
        showLoadingUI(index);
        {
            final int i = index;
            MultiTaskStateMonitor currentMultiTaskStateMonitor = baseMultiTaskStateMonitorList.get(i);
            // Resetting the monitor lets a retry start from a fresh task set; the same monitor is
            // shared with the card through setBaseMultiTaskStateMonitor.
            currentMultiTaskStateMonitor.init();
            baseCardList.get(i).setBaseMultiTaskStateMonitor(currentMultiTaskStateMonitor);
            //task list which should be done
            List<Integer> tasks = new ArrayList<>();
            // These two command ids are the keys that the finish listener checks in taskStateList.
            tasks.add(BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO.getValue());
            tasks.add(BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue());
            //check if the task is finished
            currentMultiTaskStateMonitor.setMonitorMulTasks(tasks, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                //if task is finished
                @Override
                public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                    // On full success both the card and the panel refresh. Otherwise a successful
                    // bind-info entry refreshes both, and a successful HDD-config entry refreshes
                    // only the card.
                    if (isAllSuccess) {
                        baseCardList.get(i).refreshBaseCard();
                        baseGuideContainItemList.get(i).refreshContainItem();
                    } else {
                        for (Map.Entry<Integer, Boolean> entry : taskStateList.entrySet()) {
                            if (entry.getKey() == BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO.getValue() && entry.getValue() == true) {
                                baseGuideContainItemList.get(i).refreshContainItem();
                                baseCardList.get(i).refreshBaseCard();
                                Log.d(this.getClass().toString(), "do refreshContainItem: ");
                            }
                            if (entry.getKey() == BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue() && entry.getValue() == true) {
                                baseCardList.get(i).refreshBaseCard();
                                Log.d(this.getClass().toString(), "do refreshBaseCard: ");
                            }

                        }
                    }

                    // Runs on every outcome, so the setup-wizard, no-card and format checks
                    // override the panel after any refresh.
                    detectError(i);
                    Log.d(getClass().getName(), "fortest (onMultiTasksAllFinish) --- isAllSuccess = " + isAllSuccess);
                }
            });
            // Opens mSelDevice, which slideViePager sets to baseList[i] before it calls getData.
            mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
                @Override
                public void onSuccess() {
                    Log.d(this.getClass().toString(), "openDeviceAsync onSuccess: index " + i);

                    // Once the device is open, the card requests its own data and the bind info
                    // for this index.
                    baseCardList.get(i).getBaseCardData();
                    baseCardList.get(i).getBindInfoData(i);
                }

                @Override
                public void onError(final int reason) {
                    Log.d(this.getClass().toString(), "openDeviceAsync onError  reason = " + reason);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Moves to the UI thread and lets the panel choose its display from
                            // the reason code and index.
                            baseGuideContainItemList.get(i).setByErrorIndex(reason, i);
                        }
                    });
                }

                @Override
                public void onWrongPassword() {
                    Log.d(this.getClass().toString(), "openDeviceAsync onWrongPassword: ");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A wrong password shows code 0 on the panel.
                            baseGuideContainItemList.get(i).showErrorUI(0);
                        }
                    });
                }
            });
        }


    }
    /**
     * Checks in priority order: a pending setup wizard gives code 1. Only when both the remote
     * manager and the HDD list exist, an empty HDD list gives code 3, and otherwise an HDD that
     * needs formatting gives code 2. Each match also hides the panel's recycler view; if nothing
     * matches, the panel keeps its refreshed state.
     */
    private void detectError( int index) {
        BaseGuideContainItem baseGuideContainItem = baseGuideContainItemList.get(index);

        if (mSelDevice.getIsShowSetupWizard()) {
            baseGuideContainItem.showErrorUI(1);
            baseGuideContainItem.setRecyclerViewVisibility(false);
            Log.d(getClass().getName(), "uninitialized");
        } else if (mSelDevice.getDeviceRemoteManager() != null && mSelDevice.getHDDList() != null) {
            if (mSelDevice.getHDDList().size() == 0) {
                // camera has no sd card
                baseGuideContainItem.showErrorUI(3);
                baseGuideContainItem.setRecyclerViewVisibility(false);
                Log.d(getClass().getName(), "no sd card");

            } else if (mSelDevice.isHasAnyNeedFormatHDD()) {
                // camera sd card need format
                baseGuideContainItem.showErrorUI(2);
                baseGuideContainItem.setRecyclerViewVisibility(false);
                Log.d(getClass().getName(), "sd card need to format");

            }
        }
    }
    /**
     * Puts the loading view into its failed state on the UI thread. Retry reloads
     * selectedPagerNumber, the page selected when the button is pressed, which need not be the
     * page that failed.
     */
    private void loadFailed(final LoadDataView baseLoadDataView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                baseLoadDataView.setLoadFailedState(R.string.nothing);
                baseLoadDataView.setRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData(selectedPagerNumber);
                    }
                });
            }
        });
    }
    //go to remote config
    @Override
    public void goToBaseSettingFragment()
    {
        Log.d(this.getClass().toString(), "goToBaseSettingFragment: ");
        // Records mSelDevice as the remote-config device in GlobalAppManager before the settings
        // fragment is pushed through the parent.
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(mSelDevice);
        ((BCFragment) getParentFragment()).goToSubFragment(new RemoteBaseSettingGuideFragment());
    }
    @Override
    public void loadFailed(final int i)
    {
        // Turns the panel index reported through the delegate into that panel's loading view.
        LoadDataView baseLoadDataView = baseGuideContainItemList.get(i).getLoadDataView();
        loadFailed(baseLoadDataView);
    }

    @Override
    public void openDeviceAgain(final int index)
    {
        Log.d(this.getClass().toString(), "openDeviceAgain: index " + index);
        // A retry requested by a panel runs the whole load again for that index.
        getData(index);
    }

    @Override
    public void gotoLoginFragment()
    {
        Log.d(this.getClass().toString(), "gotoLoaginActivity: ");
        ReLoginFragment reLoginFragment = new ReLoginFragment();
        // Navigation goes through the parent fragment; nothing happens when there is none.
        BCFragment parentFragment = (BCFragment)getParentFragment() ;
        if (parentFragment != null)
        {
            parentFragment.goToSubFragment(reLoginFragment);
        }


    }

    @Override
    public void gotoDeviceInitFragment(Device device)
    {
        Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
        // putExtra only accepts a Serializable or Parcelable object, so Device must be one of
        // these for this call to compile.
        intent.putExtra("DEVICE_OBJ", device);
        this.startActivity(intent);

    }

    @Override
    public void gotoHddFragment()
    {
        HDDFragment hddFragment = new HDDFragment();
        BCFragment parentFragment = (BCFragment)getParentFragment() ;
        if (parentFragment != null)
        {
            parentFragment.goToSubFragment(hddFragment);
        }
    }


    /**
     * Records mSelDevice as the edit device before BindBaseFragment is pushed.
     */
    @Override
    public void gotoAddDeviceFragment()
    {
        //intent to the bind Camera To Base Fragment
        GlobalAppManager.getInstance().setEditDevice(mSelDevice);
        ((BCFragment) getParentFragment()).goToSubFragment(new BindBaseFragment());

    }

    @Override
    public void gotoDeviceDetail(int position)
    {
        // position is an unsorted channel index of mSelDevice; playback only starts when an
        // activity is attached.
        BaseActivity activity = (BaseActivity)getActivity();
        if (activity != null)
        {
            activity.gotoBasePlayback(mSelDevice.getChannelAtIndexUnsorted(position));
        }
    }

}
