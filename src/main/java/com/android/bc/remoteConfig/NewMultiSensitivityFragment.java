/*
 * Shows and edits the motion sensitivity time periods of the current channel: up to four enabled
 * periods plus an "other time" default, listed in a RecyclerView and drawn as sections on a
 * PieView. initData fills mList with clones of the detector's enabled periods and reads the
 * default into mOtherTime. Each time the fragment becomes visible, the list is sorted, unsaved
 * periods are dropped, priorities are reassigned and the list and pie are redrawn. After an edit
 * or a pending addition, the periods are packed into four slots and sent to the device. On success
 * the edited list is copied back into the detector, and if the list is empty the
 * single-sensitivity page opens.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.PieView;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.LinkItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多条时间段设置灵敏度fragment
 */
public class NewMultiSensitivityFragment extends BCFragment implements BCRecyclerAdapter.OnItemClickListener {

    private PieView pieView;
    private TextView tvDefault;
    private TextView tvEditSection;
    private View llOtherTime;
    private TextView tvAcross;
    private BCNavigationBar nav;
    private RecyclerView recycler;
    private Channel mChannel;
    private Device mDevice;
    /**
     * 再次可见时是否直接返回上一界面
     */
    private boolean mToFinish;

    /**
     * 待添加的时间段, 界面可见时加入列表并下发到设备
     */
    private Sensitivity mPendingAdd;
    /**
     * Set when an edit page is opened, so the next onFragmentVisible sends the list to the device
     * whatever the edit page changed.
     */
    private boolean fromEdit;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_sensitivity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nav = view.findViewById(R.id.nav);
        nav.getRightButton().setVisibility(View.GONE);
        nav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nav.setTitle(R.string.motion_sensitivity_page_titile);

        pieView = (PieView) view.findViewById(R.id.pie_view);
        tvDefault = (TextView) view.findViewById(R.id.tv_default);
        tvEditSection = (TextView) view.findViewById(R.id.tv_edit_section);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        llOtherTime = view.findViewById(R.id.ll_other_time_contain);
        tvAcross = (TextView) view.findViewById(R.id.tv_across);
        setData();
    }

    private void applyToDevice() {
        // Schedules mApplyTask through the device's postDelayed with a 10 ms delay instead of
        // running it inline.
        mDevice.postDelayed(mApplyTask, 10);
    }

    /**
     * Opens the device and sends the settings only when the state is OPEN_SUCCEED. A failure code
     * that gets no callback shows the failure toast at once; otherwise mCallback waits for the
     * set-motion reply on this channel.
     */
    private Runnable mApplyTask = new Runnable() {
        @Override
        public void run() {
            mDevice.openDevice();
            BC_DEVICE_STATE_E state = mDevice.getDeviceState();
            if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                int ret = realApply();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    setFailed();
                } else {
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_MOTION,
                        mChannel, mCallback);
                }
            } else {
                setFailed();
            }
        }
    };

    /**
     * On success the edits are copied into the detector before any UI work, and the UI part is
     * skipped once the fragment is detached. Fail and timeout both go to setFailed.
     */
    private ICallbackDelegate mCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object msg, int cmd) {
            copyToDevice();
            // 没有时间段时跳转到单一灵敏度界面
            if (!isDetached()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nav.stopProgress();
                        // With no period left, mToFinish makes this page close itself when it
                        // becomes visible again after SingleSensitivityFragment.
                        if (mList.size() == 0) {
                            mToFinish = true;
                            goToSubFragment(new SingleSensitivityFragment());
                        }
                    }
                });
            }
        }

        @Override
        public void failCallback(Object msg, int cmd) {
            setFailed();
        }

        @Override
        public void timeoutCallback(Object msg, int cmd) {
            setFailed();
        }
    };

    /**
     * 把编辑后的数据拷贝回设备数据
     */
    private void copyToDevice() {
        // Writes back slot by slot. If the detector holds 4 slots and mList holds 2, slots 0 and 1
        // are replaced by the edited objects and slots 2 and 3 are kept but disabled. Edited items
        // beyond the detector list's length are not copied.
        MDetector md = mChannel.getChannelRemoteManager().getMDDetector();
        ArrayList<Sensitivity> list = md.getSensitivities();
        // default还是拷贝回去
        md.setDefaultValue(mOtherTime.getSensitivity());
        for (int i = 0; i < list.size(); i++) {
            Sensitivity s = list.get(i);
            if (i >= mList.size()) {
                s.setIsEnable(false);
            } else {
                list.set(i, mList.get(i));
            }
        }
    }

    /**
     * 开始设置信息
     */
    private int realApply() {
        MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();

        // The device call takes exactly four slots, so slots past mList's size are filled with
        // freshly constructed Sensitivity objects.
        Sensitivity[] sses = new Sensitivity[4];
        for (int i = 0; i < sses.length; i++) {
            if (i < mList.size()) {
                sses[i] = mList.get(i);
            } else {
                sses[i] = new Sensitivity();
            }
        }

        // Parallel arrays where index i describes slot i, with the enable flag turned into 1 or 0.
        int[] startHour = new int[4];
        int[] startMin = new int[4];
        int[] endHour = new int[4];
        int[] endMin = new int[4];
        int[] sen = new int[4];
        int[] pri = new int[4];
        int[] isEnable = new int[4];
        for (int i = 0; i < sses.length; i++) {
            startHour[i] = sses[i].getStartHour();
            startMin[i] = sses[i].getStartMin();
            endHour[i] = sses[i].getEndHour();
            endMin[i] = sses[i].getEndMin();
            sen[i] = sses[i].getSensitivity();
            pri[i] = sses[i].getPriority();
            isEnable[i] = sses[i].getIsEnable() ? 1 : 0;
        }
        // Only the periods and the default value (from mOtherTime) come from this page; every
        // other motion setting is passed through unchanged from the detector.
        int ret = mChannel.remoteSetMotionJni(detector.getIsEnable(),
            detector.getIsNewVersion(), mOtherTime.getSensitivity(),
            pri, isEnable,
            startHour, startMin, endHour, endMin,
            sen, detector.getTimeTable(), detector.getRecordChannels(),
            detector.getIsSendEmail(), detector.getIsAudioWarning(),
            detector.getIsSendPush(), detector.getUsePIR());
        return ret;
    }

    /**
     * Posted through UIHandler so the progress stop and toast run there, whichever thread reports
     * the failure.
     */
    private void setFailed() {
        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                nav.stopProgress();
                Utility.showToast(R.string.common_operate_failed);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * 绘制在环中的各个灵敏度区间
     */
    ArrayList<PieView.Section> sections = new ArrayList<>();

    BCRecyclerAdapter adapter;

    private void setData() {
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BCRecyclerAdapter(null);
        adapter.setOnItemClickListener(this);
        recycler.setAdapter(adapter);
        initData();
    }

    /**
     * Working copies of the enabled periods. Items are handed by reference to EditSectionFragment,
     * which edits them in place.
     */
    private ArrayList<Sensitivity> mList = new ArrayList<>();
    /**
     * 其他时间
     */
    private Sensitivity mOtherTime = new Sensitivity();

    /**
     * Clones are used so edits change only the copies until copyToDevice writes them back after a
     * successful send.
     */
    private void initData() {
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = mChannel.getDevice();
        MDetector md = mChannel.getChannelRemoteManager().getMDDetector();
        ArrayList<Sensitivity> orignList = md.getSensitivities();
        for (int i = 0; i < orignList.size(); i++) {
            Sensitivity sen = orignList.get(i);
            if (sen.getIsEnable()) {
                mList.add((Sensitivity) sen.clone());
            }
        }
        // An addition set through setPendingAdd before the view is built joins the list here;
        // onFragmentVisible then sends it and clears it.
        if (mPendingAdd != null) {
            mList.add(mPendingAdd);
        }
        mOtherTime.setSensitivity(md.getDefaultValue());

        // -1代表其他时间
        mOtherTime.setStartHour(-1);
    }

    /**
     * 没有启用的时间段时返回true
     */
    public static boolean isAllSensitivitiesEqual(ArrayList<Sensitivity> list) {
        boolean isAllEqual = true;
        // An empty list also yields true.
        for (int idx = 0; idx < list.size(); idx++) {
            if (list.get(idx).getIsEnable()) {
                isAllEqual = false;
                break;
            }
        }
        return isAllEqual;
    }

    /**
     * 把每个灵敏度的列表项和编辑项，默认项放入显示列表
     * 绘制在环中的各个灵敏度区间项
     */
    private List getListItemsAndInitPieViewSections() {
        ArrayList<Viewable> dataList = new ArrayList<>();

        // Sorted by Sensitivity's natural ordering first, because priorities below are given by
        // position.
        Collections.sort(mList);
        sections.clear();
        for (int idx = 0; idx < mList.size(); idx++) {
            Sensitivity sen = mList.get(idx);
            // -128表示新添加但未保存的时间段
            if (sen.getPriority() == -128) {
                // Periods still marked -128 when the page shows again are dropped. The index steps
                // back so the element shifted into this slot is still checked.
                mList.remove(sen);
                idx--;
            } else {
                // Priority follows sorted position: with four periods they get 5, 4, 3 and 2. The
                // other-time row uses 0.
                sen.setPriority((byte) (5 - idx));
                dataList.add(new SectionItem(sen.getStartHour(), sen.getStartMin(), sen.getEndHour(), sen.getEndMin(),
                    sen.getSensitivity(), sen.getPriority()));

                Sensitivity item = mList.get(idx);
                // Pie positions use hour*100+minute, so 13:30 becomes 1330.
                sections.add(new PieView.Section(item.getStartHour() * 100 + item.getStartMin(),
                    item.getEndHour() * 100 + item.getEndMin(),
                    item.getSensitivity(), item.getPriority()));
            }
        }
        // The other-time row sits at index mList.size(), followed by the add link. The link is
        // enabled only while fewer than four periods exist. onItemClick relies on this order.
        dataList.add(new SectionItem(-1, -1, -1, -1, mOtherTime.getSensitivity(), (byte) 0));
        dataList.add(new LinkItem(mList.size() != 4));

        return dataList;
    }

    /**
     * 添加时间段，编辑时间段，编辑默认时间段
     */
    @Override
    public void onItemClick(View view, int pos) {
        // Position below mList.size() edits that period, equal to it edits the other-time default,
        // and above it adds a new period.
        EditSectionFragment f = new EditSectionFragment();
        Sensitivity sen;
        if (pos > mList.size()) {
            // 添加时间段
            if (mList.size() == 4) {
                return;
            }
            sen = new Sensitivity();
            sen.setIsEnable(true);
            // The -128 marker lets getListItemsAndInitPieViewSections drop the period if it comes
            // back still unsaved.
            sen.setPriority((byte) -128);
            sen.setSensitivity(mOtherTime.getSensitivity());
            mList.add(sen);
        } else if (pos == mList.size()) {
            // 编辑其他时间段
            if (pieView.getIsFullCovered()) return;

            sen = mOtherTime;
        } else {
            // 编辑时间段
            sen = mList.get(pos);
        }
        f.setSensitivity(sen);
        goToSubFragment(f);
        fromEdit = true;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The rest of this method still runs after going back.
        if (mToFinish) {
            backToLastFragment();
        }
        List dataList = getListItemsAndInitPieViewSections();
        pieView.setSections(sections, 46);
        boolean isFullCovered = pieView.getIsFullCovered();
        llOtherTime.setVisibility(isFullCovered ? View.GONE : View.VISIBLE);
        if (isFullCovered) {
            // Size minus 2 is the other-time row, because the add link is always last.
            SectionItem si = ((SectionItem) dataList.get(dataList.size() - 2));
            si.setEnable(false);
        }
        tvAcross.setVisibility(hasAcross(sections) ? View.VISIBLE : View.GONE);
        adapter.loadData(dataList);
        tvDefault.setText(getStringByValue(mOtherTime.getSensitivity()));

        // Cleared before sending so a later visibility does not resend.
        if (fromEdit || mPendingAdd != null) {
            mPendingAdd = null;
            fromEdit = false;
            nav.showProgress();
            applyToDevice();
        }
    }

    /**
     * Two sections overlap if either end of one lies inside the other's inclusive range. For
     * 800–1200 and 1100–1400, 1200 lies in [1100,1400], so the result is true. Shared endpoints
     * also count, and checking both orders catches one range inside another.
     */
    private boolean hasAcross(ArrayList<PieView.Section> sections) {
        boolean has = false;
        for (int i = 0; i < sections.size(); i++) {
            PieView.Section one = sections.get(i);
            for (int j = 0; j < sections.size(); j++) {
                PieView.Section two = sections.get(j);
                if (i != j &&
                    ((one.start >= two.start && one.start <= two.end) ||
                        (one.end >= two.start && one.end <= two.end))) {
                    return true;
                }
            }
        }
        return has;
    }

    public static String getStringByValue(int sen) {
        // The displayed value is 51 minus the stored one, so a stored 1 shows as 50 and a stored
        // 41 shows as 10.
        sen = 51 - sen;
        String str = Utility.getResString(
            R.string.device_pir_settings_sensitivity_settings_page_customize_other_time_periods);
        str = String.format(str, "" + sen);
        return str;
    }

    /**
     * Read by initData when the view is built and by onFragmentVisible, which sends it and then
     * clears it.
     */
    public void setPendingAdd(Sensitivity sen) {
        mPendingAdd = sen;
    }
}
