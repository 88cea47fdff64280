/*
 * Drives the live player's pan/tilt/zoom panel. It picks which control set to show for the current
 * channel, turns the user's touches into calls on a shared PTZActionHandler, and redraws when that
 * handler reports back through the PTZViewDelegate methods. On creation it finds its views, wires
 * listeners, registers as the handler's delegate and requests preset and zoom/focus slider data;
 * refreshSubViews then picks a VIEW_MODE from the channel's capabilities and the two fetch states.
 * Preset ids map to picker items through mAvailablePositionInfo, whose insertion order is the
 * picker's order. Slider values are offsets from the device minimum, and each zoom change starts a
 * countdown during which focus is shown as automatic.
 */
package com.android.bc.player.consolefragment;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.DemonstrateDialog;
import com.android.bc.component.ExpandButton;
import com.android.bc.component.InputDialog;
import com.android.bc.component.PTZDirectionControlView;
import com.android.bc.component.PositionPickAdapter;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.player.PositionDeleteDialog;
import com.android.bc.player.PtzOrFocusSlider;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.realplay.PTZActionHandler;
import com.android.bc.realplay.PTZController;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.remoteConfig.BubblePopupWindow;
import com.android.bc.sdkdata.remoteConfig.OSD.ZoomAndFocusInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves both as the handler's view delegate and as the shared click listener for the outer
 * container and for the auto, mark, quit, cruise and slider-popup buttons.
 */
public class ConsolePTZFragment extends ConsoleFragment
        implements PTZController.PTZViewDelegate, View.OnClickListener
{
    private static final String TAG = "ConsolePTZFragment";
    /**
     * Assigned in onActivityCreated right after the listeners are wired. Every device command sent
     * by this class goes through it, and it reports results back via the delegate methods below.
     */
    private PTZActionHandler            mActionHandler;
    /**
     * Seconds left in the auto-focus countdown started by runDelayToFocusRunnable; 0 means no
     * countdown is running. It is atomic because the Timer thread decrements it while UI handlers
     * read it. While it is above 0, the focus minus button does nothing and a newly opened focus
     * popup starts in auto-focus mode.
     */
    private AtomicInteger mDelayCount = new AtomicInteger(0);
    /**
     * Layouts that setViewMode can apply; refreshSubViews chooses one from the channel's
     * capabilities and the two fetch states.
     */
    enum VIEW_MODE
    {
        DEFAULT,
        PTZ,//This mode can not show zoom focus title
        PTZ_WITH_ZOOM_FOCUS_NORMAL,
        PTZ_WITH_ZOOM_FOCUS_SLIDER,
        NOT_SUPPORT,
        NO_PERMISSION,
        ZOOM_FOCUS_NORMAL,
        ZOOM_FOCUS_WITH_SLIDER,
        GETTING,
        GET_FAILED
    }
    /**
     * Progress of the preset list fetch; the getting and failed states only affect the layout when
     * the channel supports presets.
     */
    enum PRESET_GET_MODE
    {
        PRESET_DEFAULT_STATE,
        PRESET_GETTING_STATE,
        PRESET_GET_SUCCESS_STATE,
        PRESET_GET_FAILED_STATE
    }
    /**
     * Progress of the zoom/focus slider range fetch, which refreshSubViews weighs the same way as
     * the preset state.
     */
    enum ZOOM_FOCUS_SLIDER_INFO_GET_MODE
    {
        ZOOM_FOCUS_SLIDER_INFO_DEFAULT_STATE,
        ZOOM_FOCUS_SLIDER_INFO_GETTING_STATE,
        ZOOM_FOCUS_SLIDER_INFO_GET_SUCCESS_STATE,
        ZOOM_FOCUS_SLIDER_INFO_GET_FAILED_STATE
    }
    private VIEW_MODE                   mViewMode                   = VIEW_MODE.DEFAULT;
    private PRESET_GET_MODE            mPresetGetState              = PRESET_GET_MODE.PRESET_DEFAULT_STATE;
    private ZOOM_FOCUS_SLIDER_INFO_GET_MODE mZoomAndFocusGetState  = ZOOM_FOCUS_SLIDER_INFO_GET_MODE.ZOOM_FOCUS_SLIDER_INFO_DEFAULT_STATE;
    private View                        mPTContainer;
    private View                        mNotSupport;
    private TextView                    mNotSupportText;
    private View                        mZoomFocusContainer;
    private ExpandButton                mZoomH;
    private ExpandButton                mZoomPt;
    private ExpandButton                mFocusH;
    private ExpandButton                mFocusPt;
    private View                        mPresetContainer;
    private View                        mPresetPickLl;
    private View                        mAuto;
    private View                        mMark;
    private View                        mAutoTv;
    private View                        mMarkTv;
    private PTZDirectionControlView     mDirControl;
    /**
     * Set only when showTip actually shows the demonstration dialog, so hideTip dismisses it only
     * in that case.
     */
    private DemonstrateDialog           mTipDialog;
    private View                        mQuitBtn;

    private RecyclerView                mPositionPickView;
    private PositionPickAdapter         mPositionPickViewAdapter;
    private InputDialog                 mMarkDialog;
    private PositionDeleteDialog        mDeleteDialog;
    private View                        mGetDataLayout;
    private LoadDataView                mLiveMenuLoadDataView;
    private View                        mEditBtn;
    private View                        mNoMarkTipView;

    /**
     * Picker contents keyed by preset id. refreshPreset inserts ids in ascending order, so
     * iteration order equals picker item order, which getItemIndexOfPresetId and getPresetIdOfItem
     * rely on. Only entries with a non-empty name are kept.
     */
    private LinkedHashMap<Integer, String> mAvailablePositionInfo  = new LinkedHashMap<>(); // Map<PositionId, PositionName>
    /**
     * Preset id the user last sent the camera to, or -1 when none is selected; refreshPreset uses
     * it to keep the highlight across rebuilds.
     */
    private int                         mSelectedPositionKey        = -1;
    private View                        mCruiseBtn;
    private View                        mZoomWithSliderButton;
    private View                        mFocusWithSliderButton;
    private View                        mZoomAndFocusWithSeekLayout;
    private BCSeekBar                   mZoomWithSliderBar;
    private BCSeekBar                   mFocusWithSliderBar;
    private View                        mZoomMinusButton;
    private View                        mZoomAddButton;
    private View                        mFocusMinusButton;
    private View                        mFocusAddButton;
    private TextView                    mFocusTitleTv;
    private BubblePopupWindow           mZoomBubbleView;
    private BubblePopupWindow           mFocusBubbleView;

    /**
     * Slider of the most recently opened focus popup. It is kept so
     * onLoadingZoomAndFocusSliderInfoSuccess can end its auto-focus mode and move it to the
     * re-read value. It stays null until a focus popup is opened.
     */
    private PtzOrFocusSlider            mFocusSeekBar;
    private View                        mFocusSliderLayout;
    private View                        mAutoFocusLayout;
    /**
     * Replaced by a new Timer every time a countdown starts, because a cancelled java.util.Timer
     * cannot schedule further tasks.
     */
    private Timer                       mTimer = new Timer();

    @Override
    int getLayoutID()
    {
        return R.layout.preview_ptz_layout;
    }

    /**
     * Order matters here. Views must be found before listeners are attached and before initView
     * styles the seek bars. The fragment also registers as the handler's delegate before
     * getDataOnEnter issues any request, so the loading callbacks reach it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getViews();
        setListeners();
        mActionHandler = getPlayerStateProvider().getPTZActionHandler();
        mActionHandler.registerViewDelegate(ConsolePTZFragment.this);
        showTip();

        initView();
        getDataOnEnter();
    }

    /**
     * Styles the two seek bars of the zoom/focus-only layout and wires them and their plus/minus
     * buttons. Both bars run from 0 to max minus min, so each handler adds the device minimum back
     * before storing the position in the shared ZoomAndFocusInfo and sending it.
     */
    private void initView()
    {
        mZoomWithSliderBar.setIsMagnifyWhenTouched(false);
        mZoomWithSliderBar.setRollerStyle(1);
        mZoomWithSliderBar.setUnpressedRollerHeight(Utility.dip2px(28));

        mFocusWithSliderBar.setIsMagnifyWhenTouched(false);
        mFocusWithSliderBar.setRollerStyle(1);
        mFocusWithSliderBar.setUnpressedRollerHeight(Utility.dip2px(28));

        mZoomWithSliderBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser)
            {

            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar)
            {

            }

            // A command is sent only when the drag is released, not on each progress change.
            // Example: a minimum zoom of 10 and progress 40 give position 50, which is written to
            // the cached info and sent; the focus countdown then restarts because the zoom moved.
            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar)
            {
                if (getPlayerChannelProvider() != null && getPlayerChannelProvider().getCurrentChannel() != null
                && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() != null
                && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() != null) {
                    ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                    info.setCurrentZoomPos((int)mZoomWithSliderBar.getProgress() + info.getMinZoomPos());
                    mActionHandler.setZoomOrFocusInfo(true, (int)mZoomWithSliderBar.getProgress() + info.getMinZoomPos());
                    runDelayToFocusRunnable();
                    Log.d(TAG, "onProgressChanged: progress = " + (int)mZoomWithSliderBar.getProgress() + info.getMinFocusPos());
                }
            }
        });
        mFocusWithSliderBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser)
            {

            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar)
            {

            }

            // Works like the zoom bar but for focus, and it starts no countdown.
            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar)
            {
                if (getPlayerChannelProvider() != null && getPlayerChannelProvider().getCurrentChannel() != null
                && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() != null
                && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() != null) {
                    ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                    info.setCurrentFocusPos((int)mFocusWithSliderBar.getProgress() + info.getMinFocusPos());
                    mActionHandler.setZoomOrFocusInfo(false, (int)mFocusWithSliderBar.getProgress() + info.getMinFocusPos());
                }
            }
        });

        // Steps zoom down by one slider unit, clamped at 0: progress 3 gives 2, and progress 1
        // gives 0. The bar moves first; the position is stored and sent only when zoom/focus info
        // is cached for the channel.
        mZoomMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int value = mZoomWithSliderBar.getProgress() - 1 > 0? (int)(mZoomWithSliderBar.getProgress() - 1):0;
                mZoomWithSliderBar.setProgress(value);
                if (getPlayerChannelProvider() != null && getPlayerChannelProvider().getCurrentChannel() != null
                && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() != null
                && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() != null) {
                    ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                    info.setCurrentZoomPos(info.getMinZoomPos() + value);
                    mActionHandler.setZoomOrFocusInfo(true, info.getMinZoomPos() + value);
                    runDelayToFocusRunnable();
                }
            }
        });

        // Steps zoom up by one, capped at the bar maximum: with a max of 100, progress 99 gives
        // 100 and progress 100 stays at 100.
        mZoomAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int value = mZoomWithSliderBar.getProgress() + 1 < mZoomWithSliderBar.getMaxProgress()?(int) (mZoomWithSliderBar.getProgress() + 1) : (int)mZoomWithSliderBar.getMaxProgress();
                mZoomWithSliderBar.setProgress(value);
                if (getPlayerChannelProvider() != null && getPlayerChannelProvider().getCurrentChannel() != null
                    && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() != null
                && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() != null) {
                    ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                    info.setCurrentZoomPos(info.getMinZoomPos() + value);
                    mActionHandler.setZoomOrFocusInfo(true, info.getMinZoomPos() + value);
                    runDelayToFocusRunnable();
                }
            }
        });

        mFocusMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Acts only while no auto-focus countdown is running (mDelayCount is 0); otherwise
                // the press is ignored. Focus moves in steps of 5 and is clamped at 0: progress 12
                // gives 7, and progress 4 gives 0.
                if (mDelayCount.get() == 0) {
                    int value = mFocusWithSliderBar.getProgress() - 5 > 0?(int)(mFocusWithSliderBar.getProgress() -5):0;
                    Log.d(TAG, "onClick:  progress = " + mFocusWithSliderBar.getProgress() + " value = " + value + "min = " );
                    mFocusWithSliderBar.setProgress(value);
                    if (getPlayerChannelProvider() != null && getPlayerChannelProvider().getCurrentChannel() != null
                            && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() != null
                            && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() != null) {
                        ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                        info.setCurrentFocusPos(info.getMinFocusPos() + value);
                        Log.d(TAG, "onClick: info.getMinFocusPos() = " + info.getMinFocusPos());
                        mActionHandler.setZoomOrFocusInfo(false, info.getMinFocusPos() + value);
                    }
                }
            }
        });

        mFocusAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int value;
                // Steps focus up by 5, capped at the bar maximum: with a max of 100, progress 97
                // gives 100 rather than 102.
                value = mFocusWithSliderBar.getProgress() + 5 > mFocusWithSliderBar.getMaxProgress()? (int)mFocusWithSliderBar.getMaxProgress() :(int)(mFocusWithSliderBar.getProgress() + 5);
                mFocusWithSliderBar.setProgress(value);
                if (getPlayerChannelProvider() != null && getPlayerChannelProvider().getCurrentChannel() != null
                        && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() != null
                        && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() != null) {
                    ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                    info.setCurrentFocusPos(info.getMinFocusPos() + value);
                    mActionHandler.setZoomOrFocusInfo(false,info.getMinFocusPos() + value);
                }

            }
        });
    }

    /**
     * Requests the data needed to build the layout: the preset list if the channel supports
     * presets, and the slider range if it supports the zoom/focus slider. Without a camera or
     * admin permission it returns before refreshing, leaving the layout as it is. It is also the
     * load view's retry action. It ends by having refreshSubViews choose the layout from whatever
     * fetch states the handler has reported by then.
     */
    private void getDataOnEnter()
    {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null || !channel.getIsHasCamera())
        {
            return;
        }
        Device device = channel.getDevice();
        if (!device.getHasAdminPermission()) {
            return;
        }
        boolean hasPreset = channel.getIsSupportPreset();
        boolean isSupportZoomAndFocusSlider = channel.isSupportZoomAndFocusSliderDb();
        if (hasPreset)
        {
            mActionHandler.presetGetAction();
        }
        if (isSupportZoomAndFocusSlider) {
            mActionHandler.getZoomAndFocusInfoAction();
            Log.d(TAG, "getDataOnEnter: getZoomAndFocusInfoAction");
        }
        refreshSubViews();
    }

    /**
     * Looks up every view once; all later code uses these fields. setZoomFocusViewData must run
     * after the four ExpandButtons are assigned because it sets their icons. The preset picker
     * gets a horizontal LinearLayoutManager, which scrollToPosition checks for before scrolling.
     */
    private void getViews()
    {
        View root       = getView();
        mZoomH          = (ExpandButton) root.findViewById(R.id.ptz_fmg_zoom_h);
        mZoomPt         = (ExpandButton) root.findViewById(R.id.ptz_fmg_zoom_expand);
        mZoomPt.setText(Utility.getResString(R.string.live_page_toolbar_ptz_zoom));
        mZoomH.setText(Utility.getResString(R.string.live_page_toolbar_ptz_zoom));
        mFocusH         = (ExpandButton) root.findViewById(R.id.ptz_fmg_focus_h);
        mFocusPt        = (ExpandButton) root.findViewById(R.id.ptz_fmg_focus_expand);
        mFocusH.setText(Utility.getResString(R.string.live_page_toolbar_ptz_focus));
        mFocusPt.setText(Utility.getResString(R.string.live_page_toolbar_ptz_focus));
        setZoomFocusViewData();
        mZoomFocusContainer = root.findViewById(R.id.ptz_fmg_zoom_focus_container);
        mPTContainer        = root.findViewById(R.id.ptz_fmg_pt_container);
        mNotSupport         = root.findViewById(R.id.ptz_fmg_not_support);
        mNotSupportText     = (TextView)root.findViewById(R.id.ptz_fmg_not_support_text);
        mPresetContainer    = root.findViewById(R.id.ptz_fmg_preset_container);
        mNoMarkTipView      = root.findViewById(R.id.no_mark_tv);
        mPresetPickLl       = root.findViewById(R.id.ptz_fmg_preset_pick_ll);
        mAuto               = root.findViewById(R.id.ptz_fmg_auto);
        mAutoTv             = root.findViewById(R.id.ptz_fmg_auto_tv);
        mMark               = root.findViewById(R.id.ptz_fmg_mark);
        mMarkTv             = root.findViewById(R.id.ptz_fmg_mark_tv);
        mDirControl         = (PTZDirectionControlView) root.findViewById(R.id.ptz_fmg_direction_control);
        mQuitBtn            = root.findViewById(R.id.ptz_fmg_quit);

        mPositionPickView            = (RecyclerView) root.findViewById(R.id.preset_position_pick_view);
        mPositionPickView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mPositionPickViewAdapter = new PositionPickAdapter(getContext());
        mPositionPickView.setAdapter(mPositionPickViewAdapter);
        mPositionPickView.setHasFixedSize(true);

        mGetDataLayout = root.findViewById(R.id.get_data_layout);
        mEditBtn = root.findViewById(R.id.edit_position_btn);
        mCruiseBtn = root.findViewById(R.id.cruise_entry_btn);
        mLiveMenuLoadDataView = (LoadDataView) root.findViewById(R.id.live_menu_load_data_view);
        mLiveMenuLoadDataView.setBgColorRes(R.color.minor_3);

        mZoomWithSliderButton = root.findViewById(R.id.ptz_zoom_with_slider_button);
        mFocusWithSliderButton = root.findViewById(R.id.ptz_focus_with_slider_button);

        mZoomAndFocusWithSeekLayout = root.findViewById(R.id.ptz_fmg_zoom_focus_with_seek_container);
        mZoomWithSliderBar = (BCSeekBar) root.findViewById(R.id.zoom_seek_bar);
        mFocusWithSliderBar = (BCSeekBar) root.findViewById(R.id.focus_seek_bar);
        mZoomMinusButton = root.findViewById(R.id.zoom_minus_button);
        mZoomAddButton = root.findViewById(R.id.zoom_add_button);
        mFocusMinusButton = root.findViewById(R.id.focus_minus_button);
        mFocusAddButton = root.findViewById(R.id.focus_add_button);
        mFocusTitleTv = (TextView) root.findViewById(R.id.focus_title_tv);
        mFocusSliderLayout = root.findViewById(R.id.focus_slider_layout);
        mAutoFocusLayout = root.findViewById(R.id.auto_focus_layout);
    }

    private void setZoomFocusViewData()
    {
        mFocusH.setExpandButtonImageResource(R.drawable.btn_focus);
        mFocusPt.setExpandButtonImageResource(R.drawable.btn_focus);
        mZoomH.setExpandButtonImageResource(R.drawable.btn_zoom);
        mZoomPt.setExpandButtonImageResource(R.drawable.btn_zoom);
    }

    /**
     * The outer container and several buttons share this fragment's onClick, which first collapses
     * all four expandable zoom/focus buttons, so a tap anywhere in the panel closes them. Each
     * ExpandButton gets its own listener instance.
     */
    private void setListeners() {
        getView().findViewById(R.id.ptz_frag_container).setOnClickListener(this);
        mQuitBtn.setOnClickListener(this);

        mZoomPt.setListener(new ZoomListener());
        mZoomH.setListener(new ZoomListener());
        mFocusPt.setListener(new FocusListener());
        mFocusH.setListener(new FocusListener());
        mAuto.setOnClickListener(this);
        mMark.setOnClickListener(this);
        mCruiseBtn.setOnClickListener(this);
        // Touch down collapses the expanded zoom/focus buttons. Each direction step is sent and
        // clears the preset highlight, since the camera leaves the saved position. Touch up sends
        // a stop, so movement lasts only while the control is held.
        mDirControl.setIPTZDirectionDelegate(new PTZDirectionControlView.IPTZDirectionDelegate()
        {
            @Override
            public void ptzDirAction(PTZ_ACTION ptzAction)
            {
                mActionHandler.OnDirectionAction(ptzAction);
                onPtzDirChangedByUser();
            }

            @Override
            public void touchDown()
            {
                mZoomPt.collapse();
                mFocusPt.collapse();
            }

            @Override
            public void touchUp()
            {
                mActionHandler.onStopAction();
            }
        });
        mLiveMenuLoadDataView.setRetryListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDataOnEnter();
            }
        });
        mPositionPickViewAdapter.setOnItemClickListener(new PositionPickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClickListener(View view, int position)
            {
                // Rejects item indexes outside the current map, then maps the item to its preset
                // id. A valid id is highlighted and the camera is sent to it.
                if (position < 0 || position >= mAvailablePositionInfo.size())
                {
                    return;
                }
                int presetIdOfItem = getPresetIdOfItem(position);
                if (presetIdOfItem >= 0)
                {
                    setSelectedPosition(presetIdOfItem);
                    mActionHandler.presetGoToAction(presetIdOfItem);
                    reportEvent("player", "livePickPosition");
                }
            }
        });
        mEditBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tap builds a fresh delete dialog from the current map and selection, first
                // dismissing any dialog still open so only one is live. onDeletePositionFinish
                // reports to whichever dialog mDeleteDialog holds.
                if (mDeleteDialog != null && mDeleteDialog.isShowing())
                {
                    mDeleteDialog.dismiss();
                }
                mDeleteDialog = new PositionDeleteDialog(getContext());
                mDeleteDialog.setModel(mAvailablePositionInfo, mSelectedPositionKey);
                mDeleteDialog.setOperationDelegate(new PositionDeleteDialog.OperationDelegate()
                {
                    @Override
                    public void onSaveClick(Map<Integer, String> newPositionMap)
                    {
                        // The dialog passes back the presets to keep, and every current entry
                        // whose id is missing from it counts as deleted. Example: current {0:A,
                        // 2:B, 5:C} and kept {0:A, 5:C} give ids [2] and names [B]. If nothing was
                        // deleted the dialog just closes; otherwise it shows a loading state for
                        // those names while the delete request runs.
                        if (newPositionMap == null)
                        {
                            Log.e(getClass().getName(), "(onSaveClick) --- newPositionMap is null");
                            return;
                        }
                        List<Integer> deletedList = new ArrayList<>();
                        List<String> deletedNameList = new ArrayList<>();
                        Iterator<Map.Entry<Integer, String>> iterator = mAvailablePositionInfo.entrySet().iterator();
                        while (iterator.hasNext())
                        {
                            Map.Entry<Integer, String> item = iterator.next();
                            if (newPositionMap.containsKey(item.getKey()))
                            {
                                continue;
                            }
                            deletedList.add(item.getKey());
                            deletedNameList.add(item.getValue());
                        }
                        if (deletedList.size() == 0)
                        {
                            mDeleteDialog.dismiss();
                        }
                        else
                        {
                            mDeleteDialog.showLoading(deletedNameList);
                            mActionHandler.presetDeleteAction(deletedList);
                        }
                    }
                });
                // Orientation is locked to portrait while the dialog is shown and released when it
                // is dismissed.
                mDeleteDialog.setOnShowListener(new DialogInterface.OnShowListener()
                {
                    @Override
                    public void onShow(DialogInterface dialog)
                    {
                        setAllowOrientationSensor(false);
                    }
                });
                mDeleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        setAllowOrientationSensor(true);
                    }
                });
                mDeleteDialog.show();
                reportEvent("player", "liveDeletePosition");
            }
        });
        mZoomWithSliderButton.setOnClickListener(this);
        mFocusWithSliderButton.setOnClickListener(this);
    }

    /**
     * Maps a picker item index to a preset id, which is the index in the channel's preset list.
     * Ids with no picker item are skipped. For example, with ["A", "", "B"], item 0 gives id 0 and item 1
     * gives id 2. Returns -1 when there is no such item.
     */
    private int getPresetIdOfItem(int itemIndex)
    {
        ArrayList<String> presetInfoList = getPresetInfoOfCurChannel();
        int curItemIndex = 0;
        int presetIdOfItem = -1;
        // Scans every preset id without stopping early. curItemIndex counts the mapped ids seen so
        // far, so the match is the id at which that count reaches itemIndex + 1.
        for (int presetId = 0; presetId < presetInfoList.size(); ++presetId)
        {
            if (!mAvailablePositionInfo.containsKey(presetId))
            {
                continue;
            }
            curItemIndex++;
            if (itemIndex == curItemIndex - 1)
            {
                presetIdOfItem = presetId;
            }
        }
        return presetIdOfItem;
    }

    /**
     * Returns the position of presetID in the map's iteration order, which is its picker item
     * index, or -1 if the id is absent. Example: keys {0, 2, 5} and id 5 give 2. refreshPreset
     * inserts ids only from 0 upward, so -1 finds no item.
     */
    private int getItemIndexOfPresetId(int presetID)
    {
        Iterator<Map.Entry<Integer, String>> iterator = mAvailablePositionInfo.entrySet().iterator();
        int curItemIndex = -1;
        while (iterator.hasNext())
        {
            curItemIndex++;
            Map.Entry<Integer, String> item = iterator.next();
            if (item.getKey() == presetID)
            {
                return curItemIndex;
            }
        }
        return -1;
    }

    /**
     * Returns an empty list when there is no channel or camera; otherwise returns the channel's
     * preset name list, indexed by preset id.
     */
    public ArrayList<String> getPresetInfoOfCurChannel()
    {
        ArrayList<String> presetInfo = new ArrayList<>();
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null || !channel.getIsHasCamera())
        {
            return presetInfo;
        }
        presetInfo = channel.getPTZPresetInfoList();
        return presetInfo;
    }

    /**
     * Clears the preset highlight; called when zoom or direction commands move the camera.
     */
    public void onPositionChanged()
    {
        setSelectedPosition(-1);
    }

    /**
     * Stores the id and highlights its item; for -1, or an id not in the picker, the adapter
     * receives -1. When presets are unsupported it returns at once, leaving the stored key
     * unchanged as well.
     */
    public void setSelectedPosition(int presetIdOfPosition)
    {
        if (!isSupportPreset())
        {
            return;
        }
        mSelectedPositionKey = presetIdOfPosition;
        int itemIndexOfPresetId = getItemIndexOfPresetId(presetIdOfPosition);
        mPositionPickViewAdapter.setSelectedPosition(itemIndexOfPresetId);
    }

    /**
     * Clears the highlight only when one exists; called after direction and auto-scan commands.
     */
    private void onPtzDirChangedByUser()
    {
        if (mPositionPickViewAdapter.getIsHasSelectedPosition())
        {
            onPositionChanged();
        }
    }

    /**
     * Shared click handler. Collapsing the four expandable buttons first means any tap routed
     * here, including on the container, closes them. The auto button also clears the preset
     * highlight, and the two slider buttons open popups instead of sending commands.
     */
    @Override
    public void onClick(View v)
    {
        mZoomPt.collapse();
        mFocusPt.collapse();
        mZoomH.collapse();
        mFocusH.collapse();
        if (v == mAuto)
        {
            mActionHandler.onAutoAction();
            onPtzDirChangedByUser();
            reportEvent("player", "livePtzAuto");
        }
        else if (v == mMark)
        {
            onMarkClick(v);
            reportEvent("player", "liveAddPosition");
        }
        else if (v == mQuitBtn)
        {
            backToLastFragment();
        }
        else if (v == mCruiseBtn)
        {
            reportEvent("player", "liveCruise");
            goCruisePage();
        }
        else if (v == mZoomWithSliderButton) {
             showZoomBubbleView(mZoomWithSliderButton);
        }
        else if (v == mFocusWithSliderButton) {
            showFocusBubbleView(mFocusWithSliderButton);
        }
    }

    /**
     * Opens a focus slider popup running from 0 to max minus min, starting at the current offset
     * and stepping by 5. Each seek, minus or add writes min plus the value to the cached info and
     * sends it. Example: a focus range of 100..300 at 180 gives a 0..200 slider at 80. Nothing
     * happens if no zoom/focus info is cached. If a countdown is running the slider opens in
     * auto-focus mode, which onLoadingZoomAndFocusSliderInfoSuccess later turns off.
     */
    private void showFocusBubbleView(View parent)
    {
        if (getPlayerChannelProvider() == null || getPlayerChannelProvider().getCurrentChannel() == null
        || getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() == null
        || getPlayerChannelProvider().getCurrentChannel()
                .getChannelRemoteManager().getZoomAndFocusInfo() == null) {
            return;
        }
        reportEvent("player", "liveOpenFocusScroll");
        ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
        mFocusSeekBar = new PtzOrFocusSlider(getContext(), false, 0, info.getMaxFocusPos() - info.getMinFocusPos(), info.getCurrentFocusPos() - info.getMinFocusPos(), 5, new PtzOrFocusSlider.PtzOrFocusSliderDelegate() {
            @Override
            public void onSeek(int currentValue)
            {
                info.setCurrentFocusPos(info.getMinFocusPos() + currentValue);
                mActionHandler.setZoomOrFocusInfo(false, info.getMinFocusPos() + currentValue);
            }

            @Override
            public void onMinus(int currentValue)
            {
                info.setCurrentFocusPos(info.getMinFocusPos() + currentValue);
                mActionHandler.setZoomOrFocusInfo(false, info.getMinFocusPos() + currentValue);
            }

            @Override
            public void onAdd(int currentValue)
            {
                info.setCurrentFocusPos(info.getMinFocusPos() + currentValue);
                mActionHandler.setZoomOrFocusInfo(false, info.getMinFocusPos() + currentValue);
            }

        });
        Log.d(TAG, "showFocusBubbleView: " + mDelayCount.get());
        if (mDelayCount.get() != 0) {
            mFocusSeekBar.setAutoFocusMode(true);
        }
        mFocusBubbleView = showBubbleView(parent,mFocusSeekBar, Gravity.TOP);
    }

    /**
     * Built like the focus popup but steps by 1 and keeps the slider local. Every zoom change from
     * it also restarts the focus countdown.
     */
    private void showZoomBubbleView(View parent)
    {
        if (getPlayerChannelProvider() == null || getPlayerChannelProvider().getCurrentChannel() == null
                || getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() == null
                || getPlayerChannelProvider().getCurrentChannel()
                .getChannelRemoteManager().getZoomAndFocusInfo() == null) {
            return;
        }
        reportEvent("player", "liveOpenZoomScroll");
        ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
        PtzOrFocusSlider seekBar = new PtzOrFocusSlider(getContext(), true, 0, info.getMaxZoomPos() - info.getMinZoomPos(), info.getCurrentZoomPos() - info.getMinZoomPos(), 1, new PtzOrFocusSlider.PtzOrFocusSliderDelegate()
        {
            @Override
            public void onSeek(int currentValue)
            {

                info.setCurrentZoomPos(info.getMinZoomPos() + currentValue);
                mActionHandler.setZoomOrFocusInfo(true, info.getMinZoomPos() + currentValue);
                runDelayToFocusRunnable();
                Log.d(TAG, "zoom onSeek: ");
            }

            @Override
            public void onMinus(int currentValue)
            {
                info.setCurrentZoomPos(info.getMinZoomPos() + currentValue);
                mActionHandler.setZoomOrFocusInfo(true, info.getMinZoomPos() + currentValue);
                runDelayToFocusRunnable();
            }

            @Override
            public void onAdd(int currentValue)
            {
                info.setCurrentZoomPos(info.getMinZoomPos() + currentValue);
                mActionHandler.setZoomOrFocusInfo(true, info.getMinZoomPos() + currentValue);
                runDelayToFocusRunnable();
            }
        });
        mZoomBubbleView = showBubbleView(parent,seekBar, Gravity.TOP);
    }

    // Shows the auto-focus state and re-reads zoom/focus info once the countdown has expired
    private void runDelayToFocusRunnable() {
        // Swaps the focus slider row for the auto-focus row at once, before the countdown begins.
        mFocusSliderLayout.setVisibility(View.GONE);
        mAutoFocusLayout.setVisibility(View.VISIBLE);
        // Six ticks at one-second intervals, the first immediately: the count goes from 6 to 5 at
        // once and reaches 0 after five seconds. The tick after that, about six seconds in, stops
        // the timer and re-reads the info. Calling this again resets the count, so rapid zoom
        // steps keep pushing the re-read back.
        mDelayCount.set(6);
        // Cancelling the previous timer leaves only one countdown decrementing the counter. The
        // task captures the local timer, so it cancels itself and not a later replacement.
        mTimer.cancel();
        final Timer timer = new Timer();
        mTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                // Runs on the Timer's background thread, not the UI thread.
                if (mDelayCount.get() > 0)
                {
                    mDelayCount.decrementAndGet();
                    Log.d(TAG, "run: minus " + mDelayCount.get());
                } else if (mDelayCount.get() == 0)
                {
                    timer.cancel();
                    mActionHandler.getZoomAndFocusInfoWithoutCallbackAction();
                    Log.d(TAG, "run: getZoomAndFocusInfoWithoutCallbackAction");
                }
            }
        }, 0, 1000);
    }

    /**
     * Wraps child in a shadowed bubble anchored to parent in the given direction and passes in the
     * screen size. Returns null when the fragment has no activity or window manager, so the stored
     * popup fields can be null.
     */
    private BubblePopupWindow showBubbleView(View parent,View child, int direction)
    {
        if (getActivity() == null ||getActivity().getWindowManager() == null) {
            return null;
        }
        BubblePopupWindow controlView = new BubblePopupWindow(getContext());
        controlView.setIsNeedShadow(true);
        controlView.setBubbleView(child);
        WindowManager windowManager = getActivity().getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        windowManager.getDefaultDisplay().getSize(point);
        controlView.show(parent,direction, getActivity().getWindow(),point.x ,point.y,child);
       return controlView;
    }

    private void goCruisePage()
    {
        // Hands the current id-to-name map to the cruise page before opening it.
        CruiseFragment cruiseFragment = new CruiseFragment();
        cruiseFragment.setAvailablePositionInfo(mAvailablePositionInfo);
        goToSubFragment(cruiseFragment, 1);
    }

    /**
     * Marking is refused with a toast when a preset is highlighted, because the camera is then at
     * a saved position. Otherwise it needs a channel and a device, logging and returning if either
     * is missing, and admin rights, showing a toast without them. With rights, a fresh name dialog
     * replaces any open one, locks orientation to portrait while it is open, and passes the
     * entered name to presetMarkAction.
     */
    private void onMarkClick(final View v)
    {
        if (mPositionPickViewAdapter.getIsHasSelectedPosition())
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    BCToast.showToast(getContext(), R.string.live_page_toolbar_ptz_position_has_been_marked);
                }
            });
        }
        else
        {
            Channel channel = getPlayerChannelProvider().getCurrentChannel();
            if (channel == null)
            {
                Log.e(TAG, "(presetSetAction) --- channel is null ... ");
                return;
            }
            Device device = channel.getDevice();
            if (device == null)
            {
                Log.e(TAG, "(presetSetAction) --- device is null ... ");
                return;
            }
            if (!device.getHasAdminPermission())
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
                    }
                });
            }
            else
            {
                if (mMarkDialog != null && mMarkDialog.isShowing())
                {
                    mMarkDialog.dismiss();
                }
                mMarkDialog = new InputDialog(getContext());
                mMarkDialog.setInputListener(new InputDialog.InputListener()
                {
                    @Override
                    public void onInputDone(String inputPresetName) {
                        mActionHandler.presetMarkAction(inputPresetName);
                    }

                    @Override
                    public void onCancel() {}
                });
                mMarkDialog.show();
                setAllowOrientationSensor(false);
                mMarkDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        setAllowOrientationSensor(true);
                    }
                });
            }
        }
    }

    /**
     * Locking uses SCREEN_ORIENTATION_SENSOR_PORTRAIT, which is portrait in either sensor
     * direction; unlocking uses SCREEN_ORIENTATION_USER, the user's preference. Without an
     * activity nothing changes.
     */
    private void setAllowOrientationSensor(boolean isAllow)
    {
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            Log.e(getClass().getName(), "(setAllowOrientationSensor) --- activity is null");
            return;
        }
        if (isAllow)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        else
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onFragmentVisible()
    {
        super.onFragmentVisible();
    }

    @Override
    public void onFragmentInVisible()
    {
        super.onFragmentInVisible();
    }

    /**
     * Clears the handler's map of names still being marked and unregisters this fragment as its
     * view delegate. It then cancels the countdown timer so no further tick runs, and closes the
     * tip and any open dialogs before the base teardown.
     */
    @Override
    public void onDestroy()
    {
        final Map<Integer, String> markingPositions = mActionHandler.getMarkingPositions();
        if (markingPositions != null)
        {
            markingPositions.clear();
        }

        mActionHandler.unRegisterViewDelegate(this);
        mTimer.cancel();
        hideTip();
        if (mDeleteDialog != null && mDeleteDialog.isShowing())
        {
            mDeleteDialog.dismiss();
        }
        if (mMarkDialog != null && mMarkDialog.isShowing())
        {
            mMarkDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Popups are dismissed on every turn because they were sized to the old screen. Turning to
     * landscape also hides the tip; turning to portrait re-reads zoom/focus info without a
     * callback and may show the tip again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            hideTip();
            removeBubbleView();
        }
        else
        {
            mActionHandler.getZoomAndFocusInfoWithoutCallbackAction();
            showTip();
            removeBubbleView();
        }
    }

    private void removeBubbleView() {
        if (mZoomBubbleView != null && mZoomBubbleView.isShowing()) {
            mZoomBubbleView.dismiss();
        }
        if (mFocusBubbleView != null && mFocusBubbleView.isShowing()) {
            mFocusBubbleView.dismiss();
        }
    }

    /**
     * Shows the demonstration dialog only in portrait, and only while the shared-preferences flag
     * SHARE_FILE_KEY_IS_PTZ_TIP_SHOWN is false, which is also its default. Otherwise mTipDialog is
     * cleared, so hideTip has nothing to dismiss.
     */
    private void showTip()
    {
        if (getPlayerStateProvider().getIsInLandscape())
        {
            return;
        }

        boolean isTipShown = (Boolean) Utility.getShareFileData(getContext(),
                "SHARE_FILE_KEY_IS_PTZ_TIP_SHOWN", false);
        if (!isTipShown)
        {
            mTipDialog = new DemonstrateDialog(getContext(), 0);
            mTipDialog.show();
        }
        else
        {
            mTipDialog = null;
        }
    }

    /**
     * Posts the layout decision with runOnUiThread so that callers on any thread can use it.
     */
    private void refreshSubViews()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Channel channel = getPlayerChannelProvider().getCurrentChannel();
                if (channel == null || !channel.getIsHasCamera())
                {
                    return;
                }

                // A known device without admin rights gets NO_PERMISSION; a null device falls
                // through to the capability checks.
                Device device = channel.getDevice();
                if (device != null && !device.getHasAdminPermission()) {
                    setViewMode(VIEW_MODE.NO_PERMISSION);
                    return;
                }

                boolean hasPT = channel.getIsSupportPT();
                boolean hasZoomAndFocus = channel.getIsSupportZoomAndFocus();
                boolean hasPreset = isSupportPreset();
                boolean isSupportZoomAndFocusSlider = channel.isSupportZoomAndFocusSliderDb();

                // Priority order: a running fetch shows GETTING, a failed fetch shows GET_FAILED,
                // and only then do capabilities decide. Fetch states count only for features the
                // channel supports. Example: presets loaded but the slider fetch failed gives
                // GET_FAILED, whose retry requests both again.
                if ((hasPreset && mPresetGetState == PRESET_GET_MODE.PRESET_GETTING_STATE)
                || (isSupportZoomAndFocusSlider && mZoomAndFocusGetState == ZOOM_FOCUS_SLIDER_INFO_GET_MODE.ZOOM_FOCUS_SLIDER_INFO_GETTING_STATE))
                {
                    setViewMode(VIEW_MODE.GETTING);
                }

                else if ((hasPreset && mPresetGetState == PRESET_GET_MODE.PRESET_GET_FAILED_STATE)
                        ||(isSupportZoomAndFocusSlider && mZoomAndFocusGetState == ZOOM_FOCUS_SLIDER_INFO_GET_MODE.ZOOM_FOCUS_SLIDER_INFO_GET_FAILED_STATE))
                {
                    Log.d(TAG, "refreshSubViews: setViewMode(VIEW_MODE.GET_FAILED)");
                    setViewMode(VIEW_MODE.GET_FAILED);
                }
                else
                {
                    // Pan/tilt channels use the PT layout. Zoom/focus is added as slider popup
                    // buttons or as expand buttons, depending on slider support, and this branch
                    // is the only one that shows presets.
                    if (hasPT)
                    {
                        if (!hasZoomAndFocus)
                        {
                            setViewMode(VIEW_MODE.PTZ);
                        }
                        else
                        {
                            if (isSupportZoomAndFocusSlider) {
                                setViewMode(VIEW_MODE.PTZ_WITH_ZOOM_FOCUS_SLIDER);
                            } else {
                                setViewMode(VIEW_MODE.PTZ_WITH_ZOOM_FOCUS_NORMAL);
                            }
                        }

                        // INVISIBLE rather than GONE keeps the auto button's space in the layout
                        // when auto scan is unsupported.
                        int isSupportAutoScanVisible = channel.getIsSupportAutoScan() ? View.VISIBLE : View.INVISIBLE;
                        mAuto.setVisibility(isSupportAutoScanVisible);
                        mAutoTv.setVisibility(isSupportAutoScanVisible);
                        if (hasPreset)
                        {
                            enablePreset();
                            refreshPreset();
                        }
                        else
                        {
                            disablePreset();
                        }
                    }
                    else
                    {
                       disablePreset();
                        if (hasZoomAndFocus)
                        {
                            // Zoom/focus-only channels with slider support load both bars from the
                            // cached info as offsets from the minimum. Example: zoom 10..110 at 60
                            // gives max 100 and progress 50. The focus slider row is shown instead
                            // of the auto-focus row.
                            if (isSupportZoomAndFocusSlider) {
                                setViewMode(VIEW_MODE.ZOOM_FOCUS_WITH_SLIDER);
                                if (getPlayerChannelProvider() != null && getPlayerChannelProvider().getCurrentChannel() != null
                                && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() != null
                                && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() != null) {
                                    ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                                    mZoomWithSliderBar.setMax(info.getMaxZoomPos() - info.getMinZoomPos());
                                    mZoomWithSliderBar.setProgress(info.getCurrentZoomPos() - info.getMinZoomPos());
                                    mFocusWithSliderBar.setMax(info.getMaxFocusPos() - info.getMinFocusPos());
                                    mFocusWithSliderBar.setProgress(info.getCurrentFocusPos() - info.getMinFocusPos());
                                    mFocusSliderLayout.setVisibility(View.VISIBLE);
                                    mAutoFocusLayout.setVisibility(View.GONE);
                                }
                            } else {
                                setViewMode(VIEW_MODE.ZOOM_FOCUS_NORMAL);
                            }
                        }
                        else
                        {
                            setViewMode(VIEW_MODE.NOT_SUPPORT);
                            mNotSupport.setVisibility(View.VISIBLE);
                            mZoomFocusContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the cruise button only when the channel supports cruise and at least one finished
     * preset exists. refreshPreset passes shown items minus those still being marked, so 3 items
     * with 1 marking gives 2, and the button is shown.
     */
    private void updateCruiseEntry(int presetNum)
    {
        boolean isCruiseEntryVisible = false;
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel != null && channel.isSupportCruise() && presetNum > 0)
        {
            isCruiseEntryVisible = true;
        }

        mCruiseBtn.setVisibility(isCruiseEntryVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Presets count as supported only for a camera channel whose device exists and has admin
     * rights; in every other case this returns false.
     */
    private boolean isSupportPreset()
    {
        boolean supported = false;
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel != null && channel.getIsHasCamera())
        {
            Device device = channel.getDevice();
            if (device != null && device.getHasAdminPermission())
            {
                supported = channel.getIsSupportPreset();
            }
        }
        return supported;
    }

    private void setZoomAndFocusLayoutVisibility(int visibility)
    {
        mZoomH.setVisibility(visibility);
        mZoomPt.setVisibility(visibility);
        mFocusH.setVisibility(visibility);
        mFocusPt.setVisibility(visibility);
    }

    private void disablePreset()
    {
        mPresetContainer.setVisibility(View.GONE);
        mMark.setVisibility(View.GONE);
        mMarkTv.setVisibility(View.GONE);
    }

    private void enablePreset()
    {
        mMarkTv.setVisibility(View.VISIBLE);
        mMark.setVisibility(View.VISIBLE);
        mPresetContainer.setVisibility(View.VISIBLE);
    }

    private void hideTip()
    {
        if (mTipDialog != null)
        {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
    }

    /**
     * Applies the visibility set for one mode and records the mode. Every case except DEFAULT sets
     * the main areas (PT container, zoom/focus container, not-supported view, data loading layout,
     * slider layout). The PT modes additionally choose which zoom/focus buttons appear. DEFAULT
     * changes no view.
     */
    private void setViewMode(VIEW_MODE mode)
    {
        switch (mode)
        {
            // GETTING and GET_FAILED hide every control area and show the load view, with either a
            // loading text or a failed state whose retry calls getDataOnEnter.
            case GETTING:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mNotSupport.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.VISIBLE);
                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                mLiveMenuLoadDataView.setVisibility(View.VISIBLE);
                mLiveMenuLoadDataView.setLoading(R.string.live_page_toolbar_access_ptz_info);
                break;
            case GET_FAILED:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mNotSupport.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.VISIBLE);
                mLiveMenuLoadDataView.setVisibility(View.VISIBLE);
                mLiveMenuLoadDataView.setLoadFailedState(R.string.live_page_toolbar_access_ptz_info_failed);
                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                break;
            case PTZ:
                mPTContainer.setVisibility(View.VISIBLE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mNotSupport.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.GONE);
                mZoomWithSliderButton.setVisibility(View.GONE);
                mFocusWithSliderButton.setVisibility(View.GONE);
                setZoomAndFocusLayoutVisibility(View.GONE);
                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                break;
            // Shows only mZoomPt and mFocusPt; mZoomH and mFocusH keep whatever visibility they
            // had.
            case PTZ_WITH_ZOOM_FOCUS_NORMAL:
                mPTContainer.setVisibility(View.VISIBLE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mNotSupport.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.GONE);
                mZoomWithSliderButton.setVisibility(View.GONE);
                mFocusWithSliderButton.setVisibility(View.GONE);
                mZoomPt.setVisibility(View.VISIBLE);
                mFocusPt.setVisibility(View.VISIBLE);
                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                break;
            // Slider variant: the two popup buttons replace the expandable zoom/focus buttons.
            case PTZ_WITH_ZOOM_FOCUS_SLIDER:
                mPTContainer.setVisibility(View.VISIBLE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mNotSupport.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.GONE);
                mZoomWithSliderButton.setVisibility(View.VISIBLE);
                mFocusWithSliderButton.setVisibility(View.VISIBLE);
                mZoomPt.setVisibility(View.GONE);
                mFocusPt.setVisibility(View.GONE);
                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                break;
            case ZOOM_FOCUS_NORMAL:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.VISIBLE);
                mNotSupport.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.GONE);
                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                break;
            case ZOOM_FOCUS_WITH_SLIDER:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mNotSupport.setVisibility(View.GONE);
                mGetDataLayout.setVisibility(View.GONE);
                mZoomAndFocusWithSeekLayout.setVisibility(View.VISIBLE);
                break;
            // NOT_SUPPORT and NO_PERMISSION share the not-supported view and differ only in its
            // text.
            case NOT_SUPPORT:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mNotSupport.setVisibility(View.VISIBLE);
                mNotSupportText.setText(Utility.getResString(R.string.live_page_toolbar_ptz_not_support));
                mGetDataLayout.setVisibility(View.GONE);
                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                break;
            case NO_PERMISSION:
                mPTContainer.setVisibility(View.GONE);
                mZoomFocusContainer.setVisibility(View.GONE);
                mNotSupport.setVisibility(View.VISIBLE);
                mNotSupportText.setText(Utility.getResString(R.string.live_page_toolbar_ptz_no_permission));
                mGetDataLayout.setVisibility(View.GONE);
                mZoomAndFocusWithSeekLayout.setVisibility(View.GONE);
                break;

            case DEFAULT:
                break;
        }

        mViewMode = mode;
    }

    @Override
    public void autoDisabled()
    {
        mAuto.setSelected(false);
    }

    @Override
    public void refreshView()
    {
        refreshSubViews();
    }

    @Override
    public void showNotSupport()
    {
        setViewMode(VIEW_MODE.NOT_SUPPORT);
    }

    @Override
    public void onLoadingPreset()
    {
        // Only records the state, without redrawing; the next refreshSubViews, such as the one
        // that ends getDataOnEnter, shows it.
        mPresetGetState = PRESET_GET_MODE.PRESET_GETTING_STATE;
    }

    @Override
    public void onLoadPresetFail()
    {
        // Failure and success both record the state and redraw; the GETTING layout ends only once
        // no other supported fetch is still running.
        mPresetGetState = PRESET_GET_MODE.PRESET_GET_FAILED_STATE;
        refreshSubViews();
    }

    @Override
    public void onLoadPresetSuccess()
    {
        mPresetGetState = PRESET_GET_MODE.PRESET_GET_SUCCESS_STATE;
        refreshSubViews();
    }

    @Override
    public void onLoadingZoomAndFocusSliderInfo() {
        mZoomAndFocusGetState = ZOOM_FOCUS_SLIDER_INFO_GET_MODE.ZOOM_FOCUS_SLIDER_INFO_GETTING_STATE;
    }

    /**
     * Rebuilds the picker from the channel's preset list, where the list index is the preset id. A
     * name being marked replaces the stored one, and its item index goes into loadingPositionList;
     * ids left with no name are skipped. Example: list [A, (empty), B] with id 1 marking as C and
     * id 2 selected gives items A, C, B, loading index [1] and selected index 2.
     */
    @Override
    public void refreshPreset()
    {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null || !channel.getIsHasCamera())
        {
            return;
        }
        mAvailablePositionInfo.clear();
        ArrayList<String> presetInfoList = channel.getPTZPresetInfoList();
        ArrayList<Integer> loadingPositionList = new ArrayList<>();
        Map<Integer, String> markingPositions;
        int selectedPositionIndex = -1;

        for (int id = 0; id < presetInfoList.size(); ++id)
        {
            String name = presetInfoList.get(id);
            markingPositions = mActionHandler.getMarkingPositions();
            if (markingPositions != null && markingPositions.size() > 0 && markingPositions.containsKey(id))
            {
                name = markingPositions.get(id);
                // Item indexes are taken as the map size just before the put, which is where the
                // entry will sit in iteration order.
                int loadingPositionIndex = mAvailablePositionInfo.size();
                loadingPositionList.add(loadingPositionIndex);
            }
            if (name == null || name.isEmpty())
            {
                continue;
            }
          if (mSelectedPositionKey == id)
            {
                selectedPositionIndex = mAvailablePositionInfo.size();
            }
            // Map<PositionId, PositionName>
            mAvailablePositionInfo.put(id, name);
        }
        List<String> positionListToShow = new ArrayList<>();
        try
        {
            Collection<String> valueCollection = mAvailablePositionInfo.values();
            positionListToShow = new ArrayList<>(valueCollection);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        mPositionPickViewAdapter.setModel(positionListToShow, selectedPositionIndex, loadingPositionList);
        mPositionPickViewAdapter.notifyDataSetChanged();
        updateCruiseEntry(positionListToShow.size() - loadingPositionList.size());
        // An empty picker is replaced by the no-mark tip.
        if (mAvailablePositionInfo.size() == 0)
        {
            mPresetPickLl.setVisibility(View.GONE);
            mNoMarkTipView.setVisibility(View.VISIBLE);
        }
        else
        {
            mPresetPickLl.setVisibility(View.VISIBLE);
            mNoMarkTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAddingPosition(int presetId, String presetName)
    {
        // Called while a mark is pending. A null or empty name is ignored; otherwise the picker is
        // redrawn so the pending name appears with its loading marker, and it is scrolled into
        // view.
        if (presetName == null || presetName.isEmpty())
        {
            return;
        }
        refreshPreset();
        scrollToPosition(presetId);
    }

    @Override
    public void onAddPositionSuccess(int presetId)
    {
        // The toast name is read from the channel's list by id and stays empty when the id is out
        // of range. The picker is rebuilt and scrolled before the toast is posted to the UI
        // thread.
        ArrayList<String> presetInfoOfCurChannel = getPresetInfoOfCurChannel();
        String name = "";
        if (presetInfoOfCurChannel != null && presetId >= 0 && presetId < presetInfoOfCurChannel.size())
        {
            name = presetInfoOfCurChannel.get(presetId);
        }
        refreshPreset();
        scrollToPosition(presetId);

        final String message = String.format(Utility.getResString(R.string.live_page_toolbar_set_position_succeed), name);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                BCToast.showToast(getContext(), message);
            }
        });
    }

    @Override
    public void onAddPositionFailed(String failedPresetName)
    {
        // Toasts the failed name, then rebuilds the picker from the current preset and marking
        // lists.
        final String message = String.format(Utility.getResString(R.string.live_page_toolbar_set_position_failed), failedPresetName);
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                BCToast.showToast(getContext(), message);
            }
        });
        refreshPreset();
    }

    /**
     * Highlights and scrolls to the item for this id only when it is in the picker. It sets the
     * adapter's highlight directly, without changing mSelectedPositionKey.
     */
    private void scrollToPosition(int presetIdOfPosition)
    {
        int itemIndexOfPresetId = getItemIndexOfPresetId(presetIdOfPosition);
        if (itemIndexOfPresetId >= 0)
       {
           mPositionPickViewAdapter.setSelectedPosition(itemIndexOfPresetId);
           RecyclerView.LayoutManager layoutManager = mPositionPickView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager)
            {
                ((LinearLayoutManager) layoutManager).scrollToPosition(itemIndexOfPresetId);
            }
        }
    }

    @Override
    public void onDeletePositionFinish(boolean allSuccess, HashMap<Integer, Boolean> presetDeleteResultList, final ArrayList<String> positionListBeforeSet)
    {
        // Ignored once the delete dialog is gone. Names are looked up by id in the list from
        // before deletion, and ids outside that list are skipped.
        if (mDeleteDialog == null || !mDeleteDialog.isShowing())
        {
            return;
        }

        List<String> presetNameList = new ArrayList<>();
        // On full success the dialog shows every deleted name and closes 2500 ms later, checking
        // again at that point because it may already have been closed.
        if (allSuccess)
        {
            Iterator<Map.Entry<Integer, Boolean>> iterator = presetDeleteResultList.entrySet().iterator();
            while (iterator.hasNext() && null != positionListBeforeSet)
            {
                Map.Entry<Integer, Boolean> item = iterator.next();
                final int presetId = item.getKey();
                if (presetId >= 0 && positionListBeforeSet.size() > presetId)
                {
                    presetNameList.add(positionListBeforeSet.get(presetId));
                }
            }
            mDeleteDialog.showSuccess(presetNameList);
            mUIHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mDeleteDialog != null && mDeleteDialog.isShowing())
                    {
                        mDeleteDialog.dismiss();
                    }
                }
            }, 2500);
        }
        else
        {
            // On partial failure only the failed names are collected. showFailed runs after each
            // in-range entry, so its last call carries every failed name.
            Iterator<Map.Entry<Integer, Boolean>> iterator = presetDeleteResultList.entrySet().iterator();
            while (iterator.hasNext() && null != positionListBeforeSet)
            {
                Map.Entry<Integer, Boolean> item = iterator.next();
                final int presetId = item.getKey();
                Boolean presetResult = item.getValue();
                if (presetId >= 0 && positionListBeforeSet.size() > presetId)
                {
                    if (!presetResult)
                    {
                        presetNameList.add(positionListBeforeSet.get(presetId));
                    }
                    mDeleteDialog.showFailed(presetNameList);
                }
            }
        }
        // Both paths rebuild the picker afterwards.
        refreshPreset();
    }

    /**
     * Records success and redraws. If a focus popup slider exists, it leaves auto-focus mode and
     * moves to the re-read focus offset; for example, min 100 and current 180 give 80.
     */
    @Override
    public void onLoadingZoomAndFocusSliderInfoSuccess() {
        mZoomAndFocusGetState = ZOOM_FOCUS_SLIDER_INFO_GET_MODE.ZOOM_FOCUS_SLIDER_INFO_GET_SUCCESS_STATE;
        refreshSubViews();
        if (mFocusSeekBar != null) {
            mFocusSeekBar.setAutoFocusMode(false);
            if (getPlayerChannelProvider() != null && getPlayerChannelProvider().getCurrentChannel() != null
                    && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager() != null
                    && getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo() != null) {
                ZoomAndFocusInfo info = getPlayerChannelProvider().getCurrentChannel().getChannelRemoteManager().getZoomAndFocusInfo();
                mFocusSeekBar.setCurrentValue(info.getCurrentFocusPos() - info.getMinFocusPos());
            }
        }
    }

    @Override
    public void onLoadingZoomAndFocusSliderInfoFailed() {
        mZoomAndFocusGetState = ZOOM_FOCUS_SLIDER_INFO_GET_MODE.ZOOM_FOCUS_SLIDER_INFO_GET_FAILED_STATE;
        refreshSubViews();
    }

    /**
     * Press-and-hold focus control: pressing either side starts continuous focus in that
     * direction, and releasing sends a stop. Expanding a focus button collapses both zoom buttons,
     * so zoom and focus are not open together. Unlike zoom, focus does not clear the preset
     * highlight.
     */
    private class FocusListener implements ExpandButton.Listener
    {
        @Override
        public void onPositiveDown()
        {
            mActionHandler.onFocusAddAction();
        }

        @Override
        public void onPositiveUp()
        {
            mActionHandler.onStopAction();
        }

        @Override
        public void onNegativeDown()
        {
            mActionHandler.onFocusReduceAction();
        }

        @Override
        public void onNegativeUp()
        {
            mActionHandler.onStopAction();

        }

        @Override
        public void onExpand()
        {
            mZoomH.collapse();
            mZoomPt.collapse();
            reportEvent("player", "livePtzFocus");
        }

        @Override
        public void onCollapse()
        {

        }
    }

    /**
     * Same press-and-hold scheme for zoom. Starting a zoom also clears the preset highlight,
     * because the view no longer matches the saved position. Expanding a zoom button collapses
     * both focus buttons.
     */
    private class ZoomListener implements ExpandButton.Listener
    {
        @Override
        public void onPositiveDown()
        {
            mActionHandler.onZoomInAction();
            onPositionChanged();
        }

        @Override
        public void onPositiveUp()
        {
            mActionHandler.onStopAction();
        }

        @Override
        public void onNegativeDown()
        {
            mActionHandler.onZoomOutAction();
            onPositionChanged();
        }

        @Override
        public void onNegativeUp()
        {
            mActionHandler.onStopAction();
        }

        @Override
        public void onExpand()
        {
            mFocusPt.collapse();
            mFocusH.collapse();
            reportEvent("player", "livePtzZoom");
        }

        @Override
        public void onCollapse()
        {

        }
    }
}
