/*
 * Runs the camera display settings screen: a live preview, a list of basic image and
 * on-screen-text options, and a horizontal strip of advanced image-tuning panels that expand in
 * place. The presenter loads the device data and fills the screen through the View callbacks. Each
 * user edit changes the presenter's temporary ISP, OSD or camera-mode copy and then asks the
 * presenter to send it. The preview opens when the fragment becomes visible and closes when it is
 * hidden. Frame and status events arrive on a channel observer and are replayed on the UI handler
 * into one player cell.
 */
package com.android.bc.remoteConfig;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.bcplayer.BCPlayerCell;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.BCGLPlayer;
import com.android.bc.bcsurface.GLImageSurfaceMeta;
import com.android.bc.bcsurface.GLSurfaceMeta;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Contract.RemoteDisplayContract;
import com.android.bc.remoteConfig.Presenter.RemoteDisplayPresenterImpl;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteBlankModel;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListAbstractModel;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListNormalModel;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteListSwitchModel;
import com.android.bc.remoteConfig.RemoteConfigList.RemoteConfigItemRecyclerViewAdapter;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.util.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as the View of the display contract and as the delegate for every advanced panel, bubble
 * view and day/night dialog, so all user input from those widgets ends up in this class. Most
 * delegate methods follow one pattern: fetch the presenter's temporary data object, overwrite one
 * or two fields, then call the matching presenter setter.
 */
public class RemoteDisplayFragment extends BCFragment implements RemoteDisplayContract.View
        , View.OnClickListener
        , RemoteDisplayAdvanceExposureItem.DisplayAdvanceExposureDelegate
        , RemoteDisplayAdvanceBalanceItem.DisplayAdvanceBalanceDelegate
        , RemoteDisplayAdvanceBackLightItem.DisplayAdvanceBacklightDelegate
        , RemoteDisplayAdvanceModeItem.RemoteDisplayAdvanceModeItemDelegate
        , RemoteDisplayAdvanceAntiFlashItem.RemoteDisplayAdvanceAntiFlashItemDelegate
        , RemoteDisplayExposureNoiseBubbleView.RemoteDisplayExposureNoiseBubbleViewDelegate
        , RemoteDisplayExposureSmearingBubbleView.RemoteDisplayExposureSmearingBubbleViewDelegate
        , RemoteDisplayExposureManualBubbleView.RemoteDisplayExposureManualBubbleViewDelegate
        , RemoteDisplayBalanceManualBubbleView.RemoteDisplayBalanceManualBubbleViewDelegate
        , RemoteDisplayAdvanceGrayItem.RemoteDisplayAdvanceGrayItemDelegate
        , RemoteDisplayBackLightBubbleView.RemoteDisplayBacklightBubbleViewDelegate
        , RemoteDisplayDynamicBubbleView.RemoteDisplayDynamictBubbleViewDelegate
        , RemoteDisplayAdvance3DItem.RemoteDisplayAdvance3DItemDelegate
        , RemoteDisplayDayNightThresholdBubbleView.RemoteDisplayDayNightThresholdBubbleViewDelegate
        , RemoteDisplaySettingDayNightDialog.RemoteDisplaySettingDayNightDialogDelegate,
        RemoteDisplaySettingDayNightAdjustDialog.RemoteDisplaySettingDayNightAdjustDialogDelegate {
    private static final String TAG = "RemoteDisplayFragment";
    private BCNavigationBar navigationBar;
    private RemoteDisplayContract.presenter mPresenter;
    private BCPlayerCell mISPPlayerCell;
    private BCGLPlayer mISPPlayer;
    private LoadDataView loadDataView;
    private LinearLayout container;

    private LinearLayout exposureItem;
    private RemoteDisplayAdvanceExposureItem exposureExpendedItem;
    private LinearLayout balanceItem;
    private RemoteDisplayAdvanceBalanceItem balanceExpendedItem;
    private LinearLayout backLightItem;
    private RemoteDisplayAdvanceBackLightItem backLightExpendedItem;
    private LinearLayout threeDItem;
    private RemoteDisplayAdvance3DItem threeDExpendedItem;
    private LinearLayout modeItem;
    private RemoteDisplayAdvanceModeItem modeExpendedItem;
    private BubblePopupWindow mDayNightThresholdBubbleWindow;
    private RemoteDisplayDayNightThresholdBubbleView mDayNightThresholdBubbleView;
    private HorizontalScrollView mScrollView;
    /**
     * One observer instance is kept for the fragment's lifetime so that the same object can be
     * added in openCurrentChannel and removed in closeCurrentChannel.
     */
    private final DisplayChannelPreviewObserver channelObserver = new DisplayChannelPreviewObserver();
    private RecyclerView mRecyclerView;
    private View mAdvanceTitleTv;
    /**
     * Backs the settings list. The adapter holds this same list, so rows are edited in place and
     * then announced with notifyItemChanged or notifyDataSetChanged.
     */
    private ArrayList<RemoteListAbstractModel> mItemModels;
    private RemoteConfigItemRecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * The three option dialogs are kept in fields because their row click listeners, created
     * before the dialog exists, need to dismiss the dialog once a choice is made.
     */
    private RemoteDisplaySettingDialog mCameraDateDialog;
    private RemoteDisplaySettingDialog mCameraNameDialog;
    private RemoteDisplaySettingDialog mAntiFlashDialog;
    private NestedScrollView mVerticalScrollView;
    /**
     * Created in onViewCreated and used only to hide the scroll shadow a short time after vertical
     * scrolling stops.
     */
    private Handler mHandler;
    private View mScrollShadowView;
    /**
     * The device and channel are taken from the global app state when the view is created, and
     * every preview open and close call uses them.
     */
    protected Channel mSelGlobalChannel;
    protected Device mSelGlobalDevice;

    public static RemoteDisplayFragment newInstance() {
        return new RemoteDisplayFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The current global device and channel are read before the presenter is built, so the
        // presenter and the preview work on the same selection.
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        // The new presenter is not kept here; mPresenter is set only when setPresenter is called.
        new RemoteDisplayPresenterImpl(this);
        return inflater.inflate(R.layout.remote_config_display_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler must exist before initListener, because the scroll listener installed there
        // posts to it.
        mHandler = new RemoteDisplayHandler(this);
        initView(view);
        initRecyclerView();
        initListener();
    }

    /**
     * Starts with an empty model list and gives it to the adapter; initListByChannelAbility fills
     * it once the channel's data is known.
     */
    private void initRecyclerView() {
        mItemModels = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerViewAdapter = new RemoteConfigItemRecyclerViewAdapter();
        mRecyclerViewAdapter.setModels(mItemModels);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }

    /**
     * Builds the settings rows from the channel's abilities and current values. Optional rows
     * appear only when their support flag is set. A blank model splits the rows into an image
     * group (flip, quality, anti-flicker, day/night) and a text group (name, date, background,
     * watermark, privacy mask). Each row's delegate either opens a dialog or sub-fragment, or
     * toggles a value on the presenter's temporary data and sends it.
     */
    @Override
    public void initListByChannelAbility(CameraISPData cameraISPData, OSDData osdData
            , CameraModeInfo cameraModeInfo, boolean isSupportIspMirror, boolean isSupportIspAntiFlick, Boolean isSupportDayNightType,
                                         boolean isSupportShelter, boolean isSupportOsdPadding, boolean supportOsdWaterMask) {
        // Works only on an empty list, so a second call (for example after another data load)
        // keeps the rows already built instead of adding duplicates.
        if (mItemModels.size() != 0) {
            return;
        }
        if (isSupportIspMirror) {
            mItemModels.add(new RemoteListSwitchModel(Utility.getResString(R.string.display_page_rotation_item_label),
                    cameraISPData.isFlip(), true, new RemoteListSwitchModel.RemoteListSwitchModelDelegate() {
                @Override
                public void onSwitchButtonClick(boolean isOpen) {
                    reportEvent("remoteFlip");
                    reportEvent("remoteMirror");
                    // The new state is taken from the presenter's temporary ISP copy rather than
                    // from the isOpen argument. Mirror and flip are both written from the current
                    // flip value before one setIspData call.
                    CameraISPData cameraISPData = mPresenter.getTempISP();
                    cameraISPData.setIsMirror(!cameraISPData.isFlip());
                    cameraISPData.setIsFlip(!cameraISPData.isFlip());
                    mPresenter.setIspData();
                }
            }));
            adjustBottomItem(mItemModels);
        }

        // The quality row is always added. It shows no value and opens a sub-fragment for the
        // presenter's selected device and channel.
        mItemModels.add(new RemoteListNormalModel(Utility.getResString(R.string.remote_config_page_video_section_quality_label),
                "", true, new RemoteListNormalModel.RemoteListNormalModelDelegate() {
            @Override
            public void onItemClick() {
                reportEvent("remoteQuality");
                RemoteDisplayQualityFragment fragment = RemoteDisplayQualityFragment.newInstance(mPresenter.getSelectedDevice(), mPresenter.getSelectedChannel());
                goToSubFragment(fragment);
            }
        }));
        adjustBottomItem(mItemModels);

        // Anti-flicker codes map to labels as follows: 0 and 3 give the auto label, 1 gives 50HZ,
        // 2 gives 60HZ. Any other code leaves the description null.
        if (isSupportIspAntiFlick) {
            int antiFlickMode = cameraISPData.getAntiFlick();
            String antiFlickString = null;
            if (antiFlickMode == 0 || antiFlickMode == 3) {
                antiFlickString = Utility.getResString(R.string.common_view_auto);
            } else if (antiFlickMode == 1) {
                antiFlickString = "50HZ";
            } else if (antiFlickMode == 2) {
                antiFlickString = "60HZ";
            }
            mItemModels.add(new RemoteListNormalModel(Utility.getResString(R.string.display_advanced_page_anti_flicker_item_label),
                    antiFlickString, true, new RemoteListNormalModel.RemoteListNormalModelDelegate() {
                @Override
                public void onItemClick() {
                    reportEvent("remoteAntiFlicker");
                    showAntiFlashDialog();
                }
            }));
            adjustBottomItem(mItemModels);
        }

        // Day/night codes map to labels as follows: 0 is auto, 1 is color, 2 is black and white.
        // An unknown code leaves the description null.
        if (isSupportDayNightType) {
            String dayAndNightModeString = null;
            if (cameraISPData.eDayNightMode == 0) {
                dayAndNightModeString = Utility.getResString(R.string.display_advanced_page_day_and_night_item_auto_label);
            } else if (cameraISPData.eDayNightMode == 2) {
                dayAndNightModeString = Utility.getResString(R.string.display_advanced_page_day_and_night_item_black_and_white_label);
            } else if (cameraISPData.eDayNightMode == 1) {
                dayAndNightModeString = Utility.getResString(R.string.display_advanced_page_day_and_night_item_color_label);
            }
            mItemModels.add(new RemoteListNormalModel(Utility.getResString(R.string.display_advanced_page_day_and_night_item_label),
                    dayAndNightModeString, true, new RemoteListNormalModel.RemoteListNormalModelDelegate() {
                @Override
                public void onItemClick() {
                    reportEvent("remoteDayAndNight");
                    showDayNightDialog();
                }
            }));
            adjustBottomItem(mItemModels);
        }

        // The blank model separates the groups. adjustBottomItem does not touch a row that comes
        // right after it, so the row before the blank keeps its bottom flag.
        mItemModels.add(new RemoteBlankModel());

        // The description shows the name's position, or the hide label when the name is not
        // displayed. refreshCameraNameItem finds this row again by matching its title text.
        mItemModels.add(new RemoteListNormalModel(Utility.getResString(R.string.display_page_camera_name_item_label),
                getLocationString(osdData.getNamePos(), osdData.getIsDisplayName()),
                true, new RemoteListNormalModel.RemoteListNormalModelDelegate() {
            @Override
            public void onItemClick() {
                showCameraNameDialog();
            }
        }));
        adjustBottomItem(mItemModels);

        mItemModels.add(new RemoteListNormalModel(Utility.getResString(R.string.common_time_date),
                getLocationString(osdData.getDatePosition(), osdData.getIsDisPlayDate()),
                true, new RemoteListNormalModel.RemoteListNormalModelDelegate() {
            @Override
            public void onItemClick() {
                showDateDialog();
            }
        }));
        adjustBottomItem(mItemModels);

        // Toggles the text background from the value in the temporary OSD copy, not from isOpen.
        // It reports show or hide based on the new value before sending.
        if (isSupportOsdPadding) {
            mItemModels.add(new RemoteListSwitchModel(Utility.getResString(R.string.display_page_text_background_label), osdData.isUseBackground(),
                    true, new RemoteListSwitchModel.RemoteListSwitchModelDelegate() {
                @Override
                public void onSwitchButtonClick(boolean isOpen) {
                    OSDData osdData = mPresenter.getTempOSD();
                    osdData.setIsUseBackground(!osdData.isUseBackground());
                    if (osdData.isUseBackground()) {
                        reportEvent("remoteShowWordBg");
                    } else {
                        reportEvent("remoteHiddenWordBg");
                    }
                    mPresenter.setOsdData();
                }
            }));
            adjustBottomItem(mItemModels);
        }

        // Same toggle pattern as the text background row, applied to the watermark flag in the
        // temporary OSD copy.
        if (supportOsdWaterMask) {
            mItemModels.add(new RemoteListSwitchModel(Utility.getResString(R.string.display_page_watermark_label), osdData.isWaterMask(),
                    true, new RemoteListSwitchModel.RemoteListSwitchModelDelegate() {
                @Override
                public void onSwitchButtonClick(boolean isOpen) {
                    OSDData osdData = mPresenter.getTempOSD();
                    osdData.setIsWaterMask(!osdData.isWaterMask());
                    if (osdData.isWaterMask()) {
                        reportEvent("remoteShowWatermark");
                    } else {
                        reportEvent("remoteHiddenWatermark");
                    }
                    mPresenter.setOsdData();
                }
            }));
            adjustBottomItem(mItemModels);
        }

        // The privacy mask row is added last and only opens its own sub-fragment; it carries no
        // value.
        if (isSupportShelter) {
            mItemModels.add(new RemoteListNormalModel(Utility.getResString(R.string.remote_settings_privacy_mask_label),
                    "", true, new RemoteListNormalModel.RemoteListNormalModelDelegate() {
                @Override
                public void onItemClick() {
                    goToSubFragment(new ShelterFragment());
                }
            }));
            adjustBottomItem(mItemModels);
        }
        // A single full refresh after all rows are built, since individual inserts were not
        // announced to the adapter.
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Called right after each add. It clears the bottom flag on the row before the new one unless
     * that row is the blank separator. Example: with list [flip, quality], it clears flip's flag.
     * With [..., blank, name], it leaves the blank alone.
     */
    private void adjustBottomItem(ArrayList<RemoteListAbstractModel> models) {
        if (models.size() >= 2 && !(models.get(models.size() - 2) instanceof RemoteBlankModel)) {
            models.get(models.size() - 2).setIsBottomItem(false);
        }
    }

    /**
     * Turns an OSD position code into a label. A hidden item returns the hide label whatever the
     * code is. A code that matches none of the six position constants returns an empty string.
     */
    private String getLocationString(int locationIndex, boolean isDisplay) {
        String locationString = "";
        if (!isDisplay) {
            return Utility.getResString(R.string.common_hide_button);
        }
        switch (locationIndex) {
            case RemoteDisplayLocationControlBubbleView.LEFT_TOP:
                locationString = Utility.getResString(R.string.osd_position_page_top_left);
                break;
            case RemoteDisplayLocationControlBubbleView.TOP:
                locationString = Utility.getResString(R.string.osd_position_page_top_center);
                break;
            case RemoteDisplayLocationControlBubbleView.RIGHT_TOP:
                locationString = Utility.getResString(R.string.osd_position_page_top_right);
                break;
            case RemoteDisplayLocationControlBubbleView.LEFT_DOWN:
                locationString = Utility.getResString(R.string.osd_position_page_bottom_left);
                break;
            case RemoteDisplayLocationControlBubbleView.DOWN:
                locationString = Utility.getResString(R.string.osd_position_page_bottom_center);
                break;
            case RemoteDisplayLocationControlBubbleView.RIGHT_DOWN:
                locationString = Utility.getResString(R.string.osd_position_page_bottom_right);
                break;
        }
        return locationString;
    }

    /**
     * Shows the three anti-flicker choices with the current code pre-selected. Auto is marked for
     * codes 0 and 3.
     */
    private void showAntiFlashDialog() {
        ArrayList<RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel>
                datas = new ArrayList<>();
        // add data
        int nowMode = mPresenter.getTempISP().getAntiFlick();
        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter
                .DisplayDialogContentRecyclerViewModel("50hz", "", nowMode == 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAntiFlickData(1);
                mAntiFlashDialog.dismiss();
                refreshAntiFlashListItem(1);
            }
        }));
        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter
                .DisplayDialogContentRecyclerViewModel("60hz", "", nowMode == 2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAntiFlickData(2);
                mAntiFlashDialog.dismiss();
                refreshAntiFlashListItem(2);
            }
        }));
        // Choosing auto always writes 0, even when the current code was 3.
        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter
                .DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.common_view_auto),
                        "", (nowMode == 0 || nowMode == 3),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setAntiFlickData(0);
                                mAntiFlashDialog.dismiss();
                                refreshAntiFlashListItem(0);
                            }
                        }));
        // The dialog is stored in a field before it is shown, so the row listeners above can
        // dismiss it.
        RemoteDisplaySettingDialog.Builder builder = new RemoteDisplaySettingDialog.Builder(getContext());
        mAntiFlashDialog = builder.setTitle(Utility.getResString(R.string.display_advanced_page_anti_flicker_item_label))
                .setRecyclerViewAdapter(datas).create();
        mAntiFlashDialog.show();
    }

    /**
     * Lists six positions for the camera name plus a hide row. The current position is marked only
     * when the name is displayed.
     */
    private void showCameraNameDialog() {
        ArrayList<RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel>
                datas = new ArrayList<>();
        // add data
        int namePos = mPresenter.getTempOSD().getNamePos();
        int datePos = mPresenter.getTempOSD().getDatePosition();
        boolean isDisPlayName = mPresenter.getTempOSD().getIsDisplayName();
        boolean isDisPlayDate = mPresenter.getTempOSD().getIsDisPlayDate();
        // Row index equals the position code sent (0 to 5). The extra flag is false only when the
        // date is displayed at that same slot, tying each row to the other item's placement.
        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter
                .DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.osd_position_page_top_left),
                "", (isDisPlayName && namePos == 0), !isDisPlayDate || datePos != 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOsdNamePosition(0);
                refreshCameraNameItem(0, true);
                mCameraNameDialog.dismiss();
            }
        }));
        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.
                DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.osd_position_page_top_center),
                "", (isDisPlayName && namePos == 1), !isDisPlayDate || datePos != 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOsdNamePosition(1);
                refreshCameraNameItem(1, true);
                mCameraNameDialog.dismiss();
            }
        }));
        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.
                DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.osd_position_page_top_right),
                "", (isDisPlayName && namePos == 2), !isDisPlayDate || datePos != 2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOsdNamePosition(2);
                refreshCameraNameItem(2, true);
                mCameraNameDialog.dismiss();
            }
        }));

        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.
                DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.osd_position_page_bottom_left),
                "", (isDisPlayName && namePos == 3), !isDisPlayDate || datePos != 3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOsdNamePosition(3);
                refreshCameraNameItem(3, true);
                mCameraNameDialog.dismiss();
            }
        }));

        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.
                DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.osd_position_page_bottom_center),
                "", (isDisPlayName && namePos == 4), !isDisPlayDate || datePos != 4, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOsdNamePosition(4);
                refreshCameraNameItem(4, true);
                mCameraNameDialog.dismiss();
            }
        }));

        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.
                DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.osd_position_page_bottom_right),
                "", (isDisPlayName && namePos == 5), !isDisPlayDate || datePos != 5, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOsdNamePosition(5);
                refreshCameraNameItem(5, true);
                mCameraNameDialog.dismiss();
            }
        }));

        // The hide row is marked when the name is hidden and passes true for the extra flag
        // without any condition.
        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.
                DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.common_hide_button),
                "", !isDisPlayName, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteHiddenName");
                OSDData osdData = mPresenter.getTempOSD();
                osdData.setIsDisplayName(false);
                mPresenter.setOsdData();
                // The position 6 passed here does not matter: with isDisplay false,
                // getLocationString returns the hide label.
                refreshCameraNameItem(6, false);
                mCameraNameDialog.dismiss();
            }
        }));
        RemoteDisplaySettingDialog.Builder builder = new RemoteDisplaySettingDialog.Builder(getContext());
        mCameraNameDialog = builder.setTitle(Utility.getResString(R.string.display_page_camera_name_item_label))
                .setRecyclerViewAdapter(datas).create();
        mCameraNameDialog.show();
    }

    /**
     * Mirrors showCameraNameDialog with the roles of name and date swapped. Each date slot is tied
     * to whether the name occupies it.
     */
    private void showDateDialog() {
        ArrayList<RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel>
                datas = new ArrayList<>();
        // add data
        int namePos = mPresenter.getTempOSD().getNamePos();
        int datePos = mPresenter.getTempOSD().getDatePosition();
        boolean isDisPlayName = mPresenter.getTempOSD().getIsDisplayName();
        boolean isDisPlayDate = mPresenter.getTempOSD().getIsDisPlayDate();

        // Choosing a slot sends the date position first, then updates the list row from that same
        // code, then dismisses the dialog.
        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter
                .DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.osd_position_page_top_left),
                "", (isDisPlayDate && datePos == 0), !isDisPlayName || namePos != 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOsdDatePosition(0);
                refreshCameraDateItem(0, true);
                mCameraDateDialog.dismiss();
            }
        }));
        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.
                DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.osd_position_page_top_center),
                "", (isDisPlayDate && datePos == 1), !isDisPlayName || namePos != 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOsdDatePosition(1);
                refreshCameraDateItem(1, true);
                mCameraDateDialog.dismiss();
            }
        }));
        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.
                DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.osd_position_page_top_right),
                "", (isDisPlayDate && datePos == 2), !isDisPlayName || namePos != 2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOsdDatePosition(2);
                refreshCameraDateItem(2, true);
                mCameraDateDialog.dismiss();
            }
        }));

        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.
                DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.osd_position_page_bottom_left),
                "", (isDisPlayDate && datePos == 3), !isDisPlayName || namePos != 3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOsdDatePosition(3);
                refreshCameraDateItem(3, true);
                mCameraDateDialog.dismiss();
            }
        }));

        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.
                DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.osd_position_page_bottom_center),
                "", (isDisPlayDate && datePos == 4), !isDisPlayName || namePos != 4, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOsdDatePosition(4);
                refreshCameraDateItem(4, true);
                mCameraDateDialog.dismiss();
            }
        }));

        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.
                DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.osd_position_page_bottom_right),
                "", (isDisPlayDate && datePos == 5), !isDisPlayName || namePos != 5, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOsdDatePosition(5);
                refreshCameraDateItem(5, true);
                mCameraDateDialog.dismiss();
            }
        }));

        // Hiding writes only the display flag. The stored date position stays as it was in the
        // temporary OSD copy.
        datas.add(new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.
                DisplayDialogContentRecyclerViewModel(Utility.getResString(R.string.common_hide_button),
                "", !isDisPlayDate, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("remoteHiddenDate");
                OSDData osdData = mPresenter.getTempOSD();
                osdData.setIsDisPlayDate(false);
                mPresenter.setOsdData();
                refreshCameraDateItem(6, false);
                mCameraDateDialog.dismiss();
            }
        }));
        RemoteDisplaySettingDialog.Builder builder = new RemoteDisplaySettingDialog.Builder(getContext());
        mCameraDateDialog = builder.setTitle(Utility.getResString(R.string.common_time_date))
                .setRecyclerViewAdapter(datas).create();
        mCameraDateDialog.show();
    }

    /**
     * Choosing a name slot also turns the name display on, so picking a position after hiding
     * makes the name visible again.
     */
    private void setOsdNamePosition(int position) {
        reportEvent("remoteShowNamePosition");
        reportEvent("remoteShowName");
        OSDData osdData = mPresenter.getTempOSD();
        osdData.setIsDisplayName(true);
        osdData.setNamePosition(position);
        mPresenter.setOsdData();
    }

    /**
     * Same as setOsdNamePosition but for the date: the display flag is forced on before the
     * position is written and sent.
     */
    private void setOsdDatePosition(int position) {
        reportEvent("remoteShowDate");
        reportEvent("remoteShowDatePositon");
        OSDData osdData = mPresenter.getTempOSD();
        osdData.setIsDisPlayDate(true);
        osdData.setDatePosition(position);
        mPresenter.setOsdData();
    }

    /**
     * Finds the row by comparing titles with the camera-name label string. It updates only the
     * first match and refreshes only that index.
     */
    private void refreshCameraNameItem(int position, boolean isDisplay) {
        for (int i = 0; i < mItemModels.size(); i++) {
            // Null models and models with a null or empty title, such as blank separators, are
            // skipped before the string comparison.
            if (mItemModels.get(i) == null || mItemModels.get(i).getTitle() == null || mItemModels.get(i).getTitle().isEmpty()
                    || !mItemModels.get(i).getTitle().equals(Utility.getResString(R.string.display_page_camera_name_item_label))) {
                continue;
            }
            if (mItemModels.get(i) instanceof RemoteListNormalModel) {
                RemoteListNormalModel model = (RemoteListNormalModel) mItemModels.get(i);
                model.setDescription(getLocationString(position, isDisplay));
            }
            // Notification happens even when the matched model is not a normal row, but only the
            // normal-row type gets a new description.
            mRecyclerViewAdapter.notifyItemChanged(i);
            break;
        }
    }

    /**
     * Same title-matching update as refreshCameraNameItem, keyed on the time/date label.
     */
    private void refreshCameraDateItem(int position, boolean isDisplay) {
        for (int i = 0; i < mItemModels.size(); i++) {
            if (mItemModels.get(i) == null || mItemModels.get(i).getTitle() == null || mItemModels.get(i).getTitle().isEmpty()
                    || !mItemModels.get(i).getTitle().equals(Utility.getResString(R.string.common_time_date))) {
                continue;
            }
            if (mItemModels.get(i) instanceof RemoteListNormalModel) {
                RemoteListNormalModel model = (RemoteListNormalModel) mItemModels.get(i);
                model.setDescription(getLocationString(position, isDisplay));
            }
            mRecyclerViewAdapter.notifyItemChanged(i);
            break;
        }
    }

    /**
     * Opens the day/night chooser preset to the current mode: 2 is night, 1 is day, 0 is auto. Any
     * other code opens nothing.
     */
    private void showDayNightDialog() {
        if (getContext() == null) {
            return;
        }
        // The third constructor argument, the same for every mode, is true only when the channel
        // supports a day/night threshold and the presenter allows adjusting it.
        int nowMode = mPresenter.getTempISP().eDayNightMode;
        RemoteDisplaySettingDayNightDialog dayNightDialog = null;
        if (nowMode == 2) {
            dayNightDialog = new RemoteDisplaySettingDayNightDialog(
                    getContext(), RemoteDisplaySettingDayNightDialog.NIGHT_MODE
                    , mSelGlobalChannel.getIsSupportDayNightThreshold() && mPresenter.getSupportAdjustDayNightMode());
        } else if (nowMode == 1) {
            dayNightDialog = new RemoteDisplaySettingDayNightDialog(
                    getContext(), RemoteDisplaySettingDayNightDialog.DAY_MODE
                    , mSelGlobalChannel.getIsSupportDayNightThreshold() && mPresenter.getSupportAdjustDayNightMode());
        } else if (nowMode == 0) {
            dayNightDialog = new RemoteDisplaySettingDayNightDialog(
                    getContext(), RemoteDisplaySettingDayNightDialog.AUTO_MODE
                    , mSelGlobalChannel.getIsSupportDayNightThreshold() && mPresenter.getSupportAdjustDayNightMode());
        }
        // The delegate is set before show so that clicks made as soon as the dialog appears reach
        // this fragment.
        if (dayNightDialog != null) {
            dayNightDialog.setDelegate(this);
            dayNightDialog.show();
        }
    }

    /**
     * Each day/night choice writes its code (2 night, 1 day, 0 auto) to the ISP data and then sets
     * the matching list label from the same code.
     */
    @Override
    public void onNightItemClick() {
        setDayNightData(2);
        refreshDayNightListItem(2);
    }

    @Override
    public void onDayItemClick() {
        setDayNightData(1);
        refreshDayNightListItem(1);
    }

    @Override
    public void onAutoItemClick() {
        setDayNightData(0);
        refreshDayNightListItem(0);
    }

    /**
     * The adjust entry moves to a second dialog rather than changing a mode. Threshold values come
     * back through adjustDayNightThreshold.
     */
    @Override
    public void onAdjustItemClick() {
        reportEvent("remoteAdjustDayAndNightBoundary");
        showDisplayDayNightAdjustDialog();
    }

    /**
     * Like showDayNightDialog, does nothing without a context, because the dialog constructor
     * needs one.
     */
    private void showDisplayDayNightAdjustDialog() {
        if (getContext() == null) {
            return;
        }
        RemoteDisplaySettingDayNightAdjustDialog dialog =
                new RemoteDisplaySettingDayNightAdjustDialog(
                        getContext(), mPresenter.getSupportAdjustDayNightMode());
        dialog.setDelegate(this);
        dialog.show();
    }

    /**
     * Sends the chosen threshold straight to the presenter, without touching the temporary ISP
     * copy.
     */
    @Override
    public void adjustDayNightThreshold(int mode) {
        mPresenter.setDayNightThreshold(mode);
    }

    /**
     * Each time the fragment becomes visible, the preview is reopened, the list is swapped for the
     * loading view, and fresh data is requested.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        openCurrentChannel();
        startLoading();
        mPresenter.getData();
        mISPPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the content container while loading; loadSuccess shows it again and loadFail keeps it
     * hidden.
     */
    private void startLoading() {
        loadDataView.setVisibility(View.VISIBLE);
        loadDataView.setLoading(R.string.nothing);
        container.setVisibility(View.GONE);
    }

    /**
     * Undoes onFragmentVisible: the preview channel is closed, presenter callbacks are dropped and
     * the player surface is hidden.
     */
    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        closeCurrentChannel();
        mPresenter.removeCallback();
        mISPPlayer.setVisibility(View.GONE);
    }

    /**
     * Binds the views and sets up the single preview cell. It also makes this fragment the
     * delegate of all five advanced panels and records them in expendedItemList.
     */
    private void initView(View view) {
        navigationBar = (BCNavigationBar) view.findViewById(R.id.remote_config_display_navigationbar);
        navigationBar.setTitle(R.string.display_page_title);
        navigationBar.hideSaveButton();
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoteDisplayFragment.this.onBackPressed();
            }
        });
        mISPPlayer = (BCGLPlayer) view.findViewById(R.id.isp_live_player);
        mISPPlayer.setScrollable(false);
        mISPPlayerCell = new BCPlayerCell();
        // Fixed width and height masks combined with a frame at the player's current size make the
        // cell fill the player surface.
        mISPPlayerCell.setResizeMask(
                GLSurfaceMeta.RESIZE_MASK_FIXED_WIDTH | GLSurfaceMeta.RESIZE_MASK_FIXED_HEIGHT);
        // The player's width and height are read here, at view creation time, to size the cell's
        // frame.
        mISPPlayerCell.setFrame(0, 0, mISPPlayer.getWidth(), mISPPlayer.getHeight());
        mISPPlayerCell.setPinchDelegate(null);
        mISPPlayer.addSubMeta(mISPPlayerCell);
        loadDataView = (LoadDataView) view.findViewById(R.id.display_loading_view);
        // Retry follows the same steps as onFragmentVisible's data path, but does not reopen the
        // preview.
        loadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoading();
                mPresenter.getData();
            }
        });
        container = (LinearLayout) view.findViewById(R.id.display_fragment_container);

        exposureItem = (LinearLayout) view.findViewById(R.id.remote_config_display_exposure_layout);
        exposureExpendedItem = (RemoteDisplayAdvanceExposureItem) view.findViewById(R.id.remote_display_advance_exposure_expanded_item);
        balanceItem = (LinearLayout) view.findViewById(R.id.remote_config_display_balance_layout);
        balanceExpendedItem = (RemoteDisplayAdvanceBalanceItem) view.findViewById(R.id.remote_display_advance_balance_expanded_item);
        backLightItem = (LinearLayout) view.findViewById(R.id.remote_config_display_backlight_layout);
        backLightExpendedItem = (RemoteDisplayAdvanceBackLightItem) view.findViewById(R.id.remote_display_advance_backlight_expanded_item);
        threeDItem = (LinearLayout) view.findViewById(R.id.remote_config_display_3d_layout);
        threeDExpendedItem = (RemoteDisplayAdvance3DItem) view.findViewById(R.id.remote_display_advance_3d_expanded_item);
        modeItem = (LinearLayout) view.findViewById(R.id.remote_config_display_mode_layout);
        modeExpendedItem = (RemoteDisplayAdvanceModeItem) view.findViewById(R.id.remote_display_advance_mode_expanded_item);
        mScrollView = (HorizontalScrollView) view.findViewById(R.id.display_scroll_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.display_recycler_view);
        mAdvanceTitleTv = view.findViewById(R.id.advance_title_tv);
        mVerticalScrollView = (NestedScrollView) view.findViewById(R.id.display_vertical_scroll_view);
        mScrollShadowView = view.findViewById(R.id.scroll_shadow_view);

        // The panel delegates must be set before the panels can send choices, since their
        // callbacks are the interface methods implemented here.
        modeExpendedItem.delegate = this;
        exposureExpendedItem.delegate = this;
        balanceExpendedItem.delegate = this;
        backLightExpendedItem.delegate = this;
        threeDExpendedItem.delegate = this;

        expendedItemList.add(exposureExpendedItem);
        expendedItemList.add(balanceExpendedItem);
        expendedItemList.add(backLightExpendedItem);
        expendedItemList.add(threeDExpendedItem);
        expendedItemList.add(modeExpendedItem);
    }

    /**
     * Runs from RemoteDisplayHandler message 1, 200 ms after the last scroll event, and hides the
     * shadow shown while scrolling.
     */
    private void scrollStop() {
        Log.d(TAG, "onScrollChange: stop ");
        mScrollShadowView.setVisibility(View.GONE);
    }

    /**
     * Sends the five advanced headers to onClick, lets the player's reconnect tap reopen the
     * channel, and sets up the scroll shadow.
     */
    private void initListener() {
        exposureItem.setOnClickListener(this);
        balanceItem.setOnClickListener(this);
        backLightItem.setOnClickListener(this);
        threeDItem.setOnClickListener(this);
        modeItem.setOnClickListener(this);
        //if user want re-open player, user can click reconnect button
        mISPPlayerCell.setReconnectClickListener(new GLImageSurfaceMeta.OnClickListener() {
            @Override
            public void onSingleTap() {
                openCurrentChannel();
            }

            @Override
            public void onDoubleTap() {

            }
        });

        // The three branches only log the scroll direction by comparing scrollY with oldScrollY;
        // the shadow logic below runs whatever the direction.
        mVerticalScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > oldScrollY) {
                    Log.d(TAG, "onScrollChange: 下滑");

                }
                if (scrollY < oldScrollY) {
                    Log.d(TAG, "onScrollChange: 上滑");
                }
                if (scrollY == oldScrollY) {
                    Log.d(TAG, "onScrollChange: ==");
                }
                mScrollShadowView.setVisibility(View.VISIBLE);
                // Removing pending messages before posting again debounces the hide: the shadow
                // disappears only after 200 ms with no scroll events.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(1, 200);
                Log.d(TAG, "onScrollChange: scrollY : " + scrollY + " oldY : " + oldScrollY);
            }
        });
    }

    /**
     * Maps each advanced header to its expandable panel. An id not listed falls through and does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.remote_config_display_mode_layout:
                reportEvent("remoteChangeCameraMode");
                selectItem(modeExpendedItem);
                break;
            case R.id.remote_config_display_exposure_layout:
                reportEvent("remoteExposure");
                selectItem(exposureExpendedItem);
                break;
            case R.id.remote_config_display_balance_layout:
                reportEvent("remoteWhiteBalance");
                selectItem(balanceExpendedItem);
                break;
            case R.id.remote_config_display_backlight_layout:
                reportEvent("remoteBacklight");
                selectItem(backLightExpendedItem);
                break;
            case R.id.remote_config_display_3d_layout:
                reportEvent("remote3DNR");
                selectItem(threeDExpendedItem);
                break;
        }
    }

    /**
     * Updates the anti-flicker row's label from a code, using the same mapping as
     * initListByChannelAbility (0 or 3 auto, 1 50HZ, 2 60HZ).
     */
    private void refreshAntiFlashListItem(int type) {
        for (int i = 0; i < mItemModels.size(); i++) {
            if (!mItemModels.get(i).getTitle().equals(Utility.getResString(R.string.display_advanced_page_anti_flicker_item_label))) {
                continue;
            }
            if (mItemModels.get(i) instanceof RemoteListNormalModel) {
                RemoteListNormalModel model = (RemoteListNormalModel) mItemModels.get(i);
                if (type == 0 || type == 3) {
                    model.setDescription(Utility.getResString(R.string.common_view_auto));
                } else if (type == 1) {
                    model.setDescription("50HZ");
                } else if (type == 2) {
                    model.setDescription("60HZ");
                }
            }
            mRecyclerViewAdapter.notifyItemChanged(i);
            break;
        }
    }

    /**
     * Updates the day/night row's label from a mode code: 2 black and white, 1 color, 0 auto.
     * Other codes leave the label as it is but still notify the row.
     */
    private void refreshDayNightListItem(int type) {
        for (int i = 0; i < mItemModels.size(); i++) {
            if (!mItemModels.get(i).getTitle().equals(Utility.getResString(R.string.display_advanced_page_day_and_night_item_label))) {
                continue;
            }
            if (mItemModels.get(i) instanceof RemoteListNormalModel) {
                RemoteListNormalModel model = (RemoteListNormalModel) mItemModels.get(i);
                if (2 == type) {
                    model.setDescription(Utility.getResString(R.string.display_advanced_page_day_and_night_item_black_and_white_label));
                } else if (1 == type) {
                    model.setDescription(Utility.getResString(R.string.display_advanced_page_day_and_night_item_color_label));
                } else if (type == 0) {
                    model.setDescription(Utility.getResString(R.string.display_advanced_page_day_and_night_item_auto_label));
                }
            }
            mRecyclerViewAdapter.notifyItemChanged(i);
            break;
        }
    }

    /**
     * selectedView is the panel currently being opened or closed. lastSelectedItem is the panel
     * left open, or null when none is.
     */
    private RemoteDisplayAdvanceBaseItem selectedView;
    private RemoteDisplayAdvanceBaseItem lastSelectedItem;
    /**
     * Holds the five advanced panels in the order they are added in initView.
     */
    private ArrayList<RemoteDisplayAdvanceBaseItem> expendedItemList = new ArrayList<>();

    /**
     * Toggles a panel. Tapping an open panel closes it. Tapping a closed one first collapses the
     * previously open panel, so at most one stays expanded.
     */
    private void selectItem(RemoteDisplayAdvanceBaseItem item) {
        selectedView = item;
        boolean isSelect = item.getIsSelected();
        if (isSelect) {
            item.setIsSelected(false);
            closeAnimate(item);
            lastSelectedItem = null;
        } else {
            // The other panel is collapsed before openAnim runs. openAnim still reads
            // lastSelectedItem, which is updated only after the call.
            hideOtherExpendedItem();
            selectedView.setIsSelected(true);
            openAnim(selectedView);
            lastSelectedItem = item;
        }
    }

    /**
     * mScrollX is the horizontal scroll offset at the time the latest animator was created.
     * mNeedToScroll decides whether the opening animation also scrolls the strip.
     */
    private int mScrollX;
    private boolean mNeedToScroll = false;

    /**
     * Expands a panel from zero to its measured width. First it works out whether the fully opened
     * panel would extend past the screen's right edge.
     */
    private void openAnim(View v) {
        if (getActivity() == null) {
            return;
        }
        v.setVisibility(View.VISIBLE);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the panel's natural
        // width before any width is applied.
        selectedView.measure(0, 0);
        int measureWeight = selectedView.getMeasuredWidth();
        int[] cannerLocation = new int[2];
        // The grandparent is the header-plus-panel block, and its on-screen x position is the
        // start point for the overflow check.
        View selectedParentView = ((View) v.getParent().getParent());
        selectedParentView.getLocationOnScreen(cannerLocation);
        WindowManager wm1 = getActivity().getWindowManager();
        Point p = new Point();
        wm1.getDefaultDisplay().getSize(p);
        int displayWidth = p.x;
        // Example: block width 300, panel width 400, block x 500, screen 1080 gives 1200 > 1080,
        // so the strip scrolls. If a 200-wide panel is closing at the same time, 1000 ≤ 1080 and
        // it does not.
        if (lastSelectedItem == null) {
            mNeedToScroll = (selectedParentView.getWidth() + measureWeight + cannerLocation[0] > displayWidth);
        } else {
            mNeedToScroll = (selectedParentView.getWidth() + measureWeight + cannerLocation[0] - lastSelectedItem.getWidth() > displayWidth);
        }
        ValueAnimator animator = createDropAnimator(v, 0, measureWeight, true);
        animator.start();
    }


    /**
     * Collapses a panel from its current width to zero and sets it to GONE only when the animation
     * ends, so it stays visible while shrinking.
     */
    private void closeAnimate(final View view) {
        int origHeight = view.getWidth();
        ValueAnimator animator = createDropAnimator(view, origHeight, 0, false);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Builds a 200 ms integer animator that writes each value into the view's layout width.
     */
    private ValueAnimator createDropAnimator(final View v, int start, int end, final boolean isOpenAnimator) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        // Both opening and closing animators overwrite this shared offset. In selectItem the close
        // is created before the open, so the opening animator scrolls from the offset read last.
        mScrollX = mScrollView.getScrollX();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.width = value;
                v.setLayoutParams(layoutParams);
                // Only an opening animator with overflow scrolls. Moving to start offset plus
                // current width keeps the growing panel in view, e.g. offset 40 and width 250
                // scroll to 290.
                if (mNeedToScroll && isOpenAnimator) {
                    mScrollView.scrollTo(mScrollX + value, 0);
                }
            }
        });
        animator.setDuration(200);
        return animator;
    }

    /**
     * Opens the manual exposure bubble. It passes the current gain and shutter ranges, plus
     * default gain and shutter bounds taken from the gainCtlDef* and shutterCtlDef* fields; the
     * bubble returns its values through setManualData.
     */
    @Override
    public void showExposureManualView(View leftTitleView) {
        CameraISPData ispData = mPresenter.getTempISP();
        int minGain = (int) ispData.gainCtlCurMin;
        int maxGain = (int) ispData.gainCtlCurMax;
        int exposureGainMin = (int) ispData.gainCtlDefMin;
        int exposureGainMax = (int) ispData.gainCtlDefMax;
        int minShutter = (int) ispData.shutterCtlCurMin;
        int maxShutter = (int) ispData.shutterCtlCurMax;
        int exposureShutterMin = (int) ispData.shutterCtlDefMin;
        int exposureShutterMax = (int) ispData.shutterCtlDefMax;
        RemoteDisplayExposureManualBubbleView childView = new RemoteDisplayExposureManualBubbleView(getContext(), minGain, maxGain, exposureGainMin, exposureGainMax, minShutter, maxShutter, exposureShutterMin, exposureShutterMax);
        childView.delegate = this;
        showBubbleView(leftTitleView, childView, Gravity.TOP);
    }

    /**
     * The noise bubble edits only the gain range. Its results come back through setNoiseData,
     * which writes the same gainCtlCur fields read here.
     */
    @Override
    public void showExposureNoiseView(View leftTitleView) {
        CameraISPData ispData = mPresenter.getTempISP();
        int minNoise = (int) ispData.gainCtlCurMin;
        int maxNoise = (int) ispData.gainCtlCurMax;
        int exposureNoiseMin = (int) ispData.gainCtlDefMin;
        int exposureNoiseMax = (int) ispData.gainCtlDefMax;
        RemoteDisplayExposureNoiseBubbleView childView = new RemoteDisplayExposureNoiseBubbleView(getContext(), minNoise, maxNoise, exposureNoiseMin, exposureNoiseMax);
        childView.delegate = this;
        showBubbleView(leftTitleView, childView, Gravity.TOP);
    }

    /**
     * The smearing bubble edits only the shutter range. Its results come back through
     * setSmearingData into the shutterCtlCur fields read here.
     */
    @Override
    public void showExposureSmearingView(View leftTitleView) {
        CameraISPData ispData = mPresenter.getTempISP();
        int minSmearing = (int) ispData.shutterCtlCurMin;
        int maxSmearing = (int) ispData.shutterCtlCurMax;
        int exposureSmearingMin = (int) ispData.shutterCtlDefMin;
        int exposureSmearingMax = (int) ispData.shutterCtlDefMax;
        RemoteDisplayExposureSmearingBubbleView childView = new RemoteDisplayExposureSmearingBubbleView(getContext(), minSmearing, maxSmearing, exposureSmearingMin, exposureSmearingMax);
        childView.delegate = this;
        showBubbleView(leftTitleView, childView, Gravity.TOP);
    }

    /**
     * Stores the exposure mode chosen in the exposure panel and sends all advanced ISP settings.
     */
    @Override
    public void setExposureData(int exposureMode) {
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.eExpType = exposureMode;
        mPresenter.setAdvanceIspData();
    }

    /**
     * Builds the manual white-balance bubble from the red and blue gain fields. Results return
     * through setBalanceData(int, int) into redGainCur and blueGainCur.
     */
    @Override
    public void showBalanceManualView(View leftTitleView) {
        CameraISPData ispData = mPresenter.getTempISP();
        int minRed = (int) ispData.redGainMin;
        int maxRed = (int) ispData.redGainCur;
        int exposureRedMin = (int) ispData.redGainMin;
        int exposureRedMax = (int) ispData.redGainMax;
        int minBlue = (int) ispData.blueGainMin;
        int maxBlue = (int) ispData.blueGainCur;
        int exposureBlueMin = (int) ispData.blueGainMin;
        int exposureBlueMax = (int) ispData.blueGainMax;
        RemoteDisplayBalanceManualBubbleView childView = new RemoteDisplayBalanceManualBubbleView(getContext(), minRed, maxRed, exposureRedMin, exposureRedMax, minBlue, maxBlue, exposureBlueMin, exposureBlueMax);
        childView.delegate = this;
        showBubbleView(leftTitleView, childView, Gravity.TOP);
    }

    @Override
    public void setBalanceData(int scbMode) {
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.eScencMode = scbMode;
        mPresenter.setAdvanceIspData();
    }

    /**
     * Backlight bubble arguments are the minimum, the current target, and the min–max range in
     * that order. The value chosen comes back through setBackLightData.
     */
    @Override
    public void showBackLightBubbleView(View leftTitleView) {
        CameraISPData ispData = mPresenter.getTempISP();
        int selectedValue = (int) ispData.BLCTargetCur;
        int minValue = (int) ispData.BLCTargetMin;
        int maxValue = (int) ispData.BLCTargetMax;
        RemoteDisplayBackLightBubbleView childView = new RemoteDisplayBackLightBubbleView(getContext(), minValue, selectedValue, minValue, maxValue);
        childView.delegate = this;
        showBubbleView(leftTitleView, childView, Gravity.TOP);
    }

    /**
     * Same argument layout as the backlight bubble, using the DRC target fields. Results return
     * through setDynamicData.
     */
    @Override
    public void showDynamicBubbleView(View leftTitleView) {
        CameraISPData ispData = mPresenter.getTempISP();
        int selectedValue = (int) ispData.DRCTargetCur;
        int minValue = (int) ispData.DRCTargetMin;
        int maxValue = (int) ispData.DRCTargetMax;
        RemoteDisplayDynamicBubbleView childView = new RemoteDisplayDynamicBubbleView(getContext(), minValue, selectedValue, minValue, maxValue);
        childView.delegate = this;
        showBubbleView(leftTitleView, childView, Gravity.TOP);
    }

    /**
     * Stores the backlight type chosen in the backlight panel and sends the advanced ISP settings.
     */
    @Override
    public void setBackLight(int blcType) {
        CameraISPData ispData = mPresenter.getTempISP();
        ispData.eBLCType = blcType;
        mPresenter.setAdvanceIspData();
    }

    /**
     * A new popup is built for each call and anchored to the given title view. The window's screen
     * size is passed in for positioning. Without an activity or window manager, nothing is shown.
     */
    private void showBubbleView(View leftTitleView, View child, int gravity) {
        if (getActivity() != null) {
            if (getActivity().getWindowManager() == null) {
                return;
            }
            BubblePopupWindow ControlView = new BubblePopupWindow(getContext());
            ControlView.setBubbleView(child);
            WindowManager wm1 = getActivity().getWindowManager();
            Point p = new Point();
            wm1.getDefaultDisplay().getSize(p);
            WindowManager wm = getActivity().getWindowManager();
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            ControlView.show(leftTitleView, gravity, getActivity().getWindow(), point.x, point.y, child);
        }
    }

    /**
     * Unlike showBubbleView, one threshold popup is created on first use and reused. Its bubble
     * view is bound only at creation, so later calls must pass the same child.
     */
    private void showDayNightChangeBubbleView(View adjustView, View child, int gravity) {
        if (getActivity() != null) {
            if (getActivity().getWindowManager() == null) {
                return;
            }
            if (mDayNightThresholdBubbleWindow == null) {
                mDayNightThresholdBubbleWindow = new BubblePopupWindow(getContext());
                mDayNightThresholdBubbleWindow.setBubbleView(child);
            }
            WindowManager wm1 = getActivity().getWindowManager();
            Point p = new Point();
            wm1.getDefaultDisplay().getSize(p);
            WindowManager wm = getActivity().getWindowManager();
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            mDayNightThresholdBubbleWindow.show(adjustView, gravity, getActivity().getWindow(), point.x, point.y, child);
        }
    }

    /**
     * Collapses the panel that is currently open, if any. It does not reset lastSelectedItem;
     * selectItem does that next.
     */
    private void hideOtherExpendedItem() {
        if (lastSelectedItem != null) {
            lastSelectedItem.setIsSelected(false);
            closeAnimate(lastSelectedItem);
        }
    }

    /**
     * Reports which advanced settings changed before leaving, so the comparison runs while the
     * presenter still holds both copies of the data.
     */
    @Override
    public boolean onBackPressed() {
        compareDataAndReportEvent();

        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Compare old and new data，report compare result.
     */
    private void compareDataAndReportEvent() {
        // Each of the four areas reports exactly one of its change or unchange events. Any
        // exception from the presenter is caught so that back navigation still continues.
        try {
            if (mPresenter.isExposureDataChanged()) {
                reportEvent("remoteExposureStatusChange");
            } else {
                reportEvent("remoteExposureStatusUnchange");
            }

            if (mPresenter.isWhiteBalanceDataChanged()) {
                reportEvent("remoteWhiteBalanceStatusChange");
            } else {
                reportEvent("remoteWhiteBalanceStatusUnchange");
            }

            if (mPresenter.isBackLightDataChanged()) {
                reportEvent("remoteBacklightStatusChange");
            } else {
                reportEvent("remoteBacklightStatusUnchange");
            }

            if (mPresenter.is3DNRDataChanged()) {
                reportEvent("remote3DNRStatusChange");
            } else {
                reportEvent("remote3DNRStatusUnchange");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the preview. The observer is registered first so no status or frame event is missed,
     * then the device is opened asynchronously.
     */
    private void openCurrentChannel() {
        mSelGlobalChannel.addObserver(channelObserver);
        mSelGlobalDevice.openDeviceAsync();
        // The check is posted to the device and acts only when the device reports an
        // open-succeeded state; in any other state the runnable does nothing.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mSelGlobalDevice.getDeviceState()) {
                    // Preview already open.
                    if (mSelGlobalChannel.getPreviewStatus() == Channel.PREVIEW_STATUS_OPEN_SUCCESS) {
                        // An already running preview is left alone, so returning to the screen
                        // does not restart a live stream.
                        return;
                    }

                    // Marks the channel as opening before starting live video, and marks it failed
                    // if startDisplayLive returns false, so the status observer shows the right
                    // state.
                    mSelGlobalChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
                    boolean startDisplayLiveRet = mSelGlobalChannel.startDisplayLive();
                    if (!startDisplayLiveRet) {
                        mSelGlobalChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Stops the preview on the device. The final status is chosen by whether a camera is attached
     * and, if none is, by whether this is an unbound base channel.
     */
    private void closeCurrentChannel() {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // Without a camera, an unbound base channel gets the camera-unbind status; every
                // other camera-less channel gets video lost.
                if (!mSelGlobalChannel.getIsHasCamera()) {
                    mSelGlobalChannel.setPreviewStatus(mSelGlobalChannel.getIsBaseChannel() && !mSelGlobalChannel.getIsBaseBindingChannel() ? Channel.PREVIEW_STATUS_CAMERA_UNBIND : Channel.PREVIEW_STATUS_VIDEO_LOST);
                } else {
                    mSelGlobalChannel.setPreviewStatus(Channel.PREVIEW_STATUS_CLOSE);
                }
                mSelGlobalChannel.stopLive();
            }
        });
        // The observer is removed right away on the calling thread, not inside the posted
        // runnable.
        mSelGlobalChannel.deleteObserver(channelObserver);
    }

    /**
     * The only place mPresenter is assigned; all presenter calls in this class depend on it having
     * been called.
     */
    @Override
    public void setPresenter(RemoteDisplayContract.presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Shows the settings content and removes the loading view once data has arrived.
     */
    @Override
    public void loadSuccess() {
        container.setVisibility(View.VISIBLE);
        loadDataView.loadSuccess();
        loadDataView.setVisibility(View.GONE);
    }

    /**
     * Keeps the loading view in its failed state with a retry button; the content container stays
     * hidden.
     */
    @Override
    public void loadFail() {
        loadDataView.setLoadFailedState(R.string.nothing);
    }

    /**
     * Shows the camera-mode header and sets up its panel only when the mode is supported. It also
     * makes the advanced section title visible.
     */
    @Override
    public void setModeUi(Boolean supportCameraMode, CameraModeInfo cameraModeInfo) {
        if (supportCameraMode) {
            modeItem.setVisibility(View.VISIBLE);
            modeExpendedItem.setItems(cameraModeInfo.getCameraMode());
            mAdvanceTitleTv.setVisibility(View.VISIBLE);
        } else {
            modeItem.setVisibility(View.GONE);
        }
    }

    /**
     * The advanced title is only ever made visible by these set*Ui methods; none of them hides it
     * again.
     */
    @Override
    public void setExposureUi(boolean supportAdvanceIspSettings, CameraISPData cameraISPData) {
        if (supportAdvanceIspSettings) {
            exposureItem.setVisibility(View.VISIBLE);
            exposureExpendedItem.setItems(cameraISPData.eExpType);
            mAdvanceTitleTv.setVisibility(View.VISIBLE);
        } else {
            exposureItem.setVisibility(View.GONE);
        }
    }

    /**
     * White-balance scene code 0 selects item 0 and code 3 selects item 1. Other codes leave the
     * panel's selection unchanged.
     */
    @Override
    public void setBalanceUi(boolean supportAdvanceIspSettings, CameraISPData cameraISPData) {
        if (supportAdvanceIspSettings) {
            balanceItem.setVisibility(View.VISIBLE);
            if (cameraISPData.eScencMode == 0) {
                balanceExpendedItem.setItems(0);
            } else if (cameraISPData.eScencMode == 3) {
                balanceExpendedItem.setItems(1);
            }
            mAdvanceTitleTv.setVisibility(View.VISIBLE);
        } else {
            balanceItem.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the backlight type straight to the panel as its selected item.
     */
    @Override
    public void setBackLightUi(boolean supportAdvanceIspSettings, CameraISPData cameraISPData) {
        if (supportAdvanceIspSettings) {
            backLightItem.setVisibility(View.VISIBLE);
            backLightExpendedItem.setItems(cameraISPData.eBLCType);
            mAdvanceTitleTv.setVisibility(View.VISIBLE);
        } else {
            backLightItem.setVisibility(View.GONE);
        }
    }

    /**
     * 3D noise reduction needs both advanced ISP support and a nonzero lSupportNR3D. Code 0
     * selects item 0 and code 3 selects item 1.
     */
    @Override
    public void set3dUi(boolean supportAdvanceIspSettings, CameraISPData cameraISPData) {
        if (supportAdvanceIspSettings && cameraISPData.lSupportNR3D != 0) {
            threeDItem.setVisibility(View.VISIBLE);
            if (cameraISPData.eNR3D == 0) {
                threeDExpendedItem.setItems(0);
            } else if (cameraISPData.eNR3D == 3) {
                threeDExpendedItem.setItems(1);
            }
            mAdvanceTitleTv.setVisibility(View.VISIBLE);
        } else {
            threeDItem.setVisibility(View.GONE);
        }
    }

    /**
     * The failure callbacks below all show the same generic toast, except the threshold case,
     * which has its own message.
     */
    @Override
    public void showSetOsdFailedUi() {
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    @Override
    public void showSetIpsFailedUi() {
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    /**
     * This toast is wrapped in runOnUiThread, so this callback can run from a non-UI thread.
     */
    @Override
    public void showSetAdvanceIspFailedUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });
    }

    @Override
    public void showSetCameraModeFailedUi() {
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    @Override
    public void showSetDayNightThresholdFailedUi() {
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    /**
     * A successful threshold change shows no feedback.
     */
    @Override
    public void showSetDayNightThresholdSuccessUi() {

    }

    /**
     * Shown when the presenter reports the threshold change cannot be done, using the too-dark
     * message.
     */
    @Override
    public void showSetDayNightThresholdNotSupportUi() {
        BCToast.showToast(getContext(), R.string.day_and_night_adjust_failed_too_dark);
    }

    /**
     * Writes the chosen camera mode into the presenter's temporary mode data and sends it.
     */
    @Override
    public void setModeData(int modeValue) {
        CameraModeInfo cameraModeInfo = mPresenter.getTempCameraModeData();
        cameraModeInfo.setCameraMode(modeValue);
        mPresenter.setCameraModeData();
    }

    /**
     * Also used by the anti-flicker dialog rows. The code goes through the advanced ISP setter,
     * not setIspData.
     */
    @Override
    public void setAntiFlickData(int antiFlickMode) {
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.setAntiFlick(antiFlickMode);
        mPresenter.setAdvanceIspData();
    }

    /**
     * Overwrites only the gain range; the shutter range in the temporary ISP copy stays as it was.
     */
    @Override
    public void setNoiseData(int minNoise, int maxNoise) {
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.gainCtlCurMin = minNoise;
        cameraISPData.gainCtlCurMax = maxNoise;
        mPresenter.setAdvanceIspData();
    }

    /**
     * Overwrites only the shutter range; the gain range stays as it was.
     */
    @Override
    public void setSmearingData(int minSmearing, int maxSmearing) {
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.shutterCtlCurMin = minSmearing;
        cameraISPData.shutterCtlCurMax = maxSmearing;
        mPresenter.setAdvanceIspData();
    }

    /**
     * Writes gain and shutter ranges together and sends them in one advanced ISP call.
     */
    @Override
    public void setManualData(int minNoise, int maxNoise, int minSmearing, int maxSmearing) {
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.gainCtlCurMin = minNoise;
        cameraISPData.gainCtlCurMax = maxNoise;
        cameraISPData.shutterCtlCurMin = minSmearing;
        cameraISPData.shutterCtlCurMax = maxSmearing;
        mPresenter.setAdvanceIspData();
    }

    /**
     * Only the current red and blue gains are replaced; their min and max bounds are not changed.
     */
    @Override
    public void setBalanceData(int redValue, int blueValue) {
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.redGainCur = redValue;
        cameraISPData.blueGainCur = blueValue;
        mPresenter.setAdvanceIspData();
    }

    /**
     * Used by the three day/night dialog callbacks, which then update the list label themselves.
     */
    @Override
    public void setDayNightData(int dayNightMode) {
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.eDayNightMode = dayNightMode;
        mPresenter.setAdvanceIspData();
    }

    /**
     * Does nothing unless the channel supports a threshold. The bubble view and its window are
     * created together the first time and reused afterwards.
     */
    @Override
    public void showDayNightAutoBubbleView(View leftTitleView) {
        if (mSelGlobalChannel.getIsSupportDayNightThreshold()) {
            if (mDayNightThresholdBubbleWindow == null) {
                mDayNightThresholdBubbleView = new RemoteDisplayDayNightThresholdBubbleView(getContext());
                mDayNightThresholdBubbleView.setDelegate(this);
            }
            // Whether the adjust button can be used is refreshed on every call, so later changes
            // in the presenter's ability are shown.
            mDayNightThresholdBubbleView.setIsCanClickAdjustButton(mPresenter.getSupportAdjustDayNightMode());

            showDayNightChangeBubbleView(leftTitleView, mDayNightThresholdBubbleView, Gravity.TOP);
        }
    }

    /**
     * Closes the threshold popup if it is open before sending the value, so the popup does not
     * stay up during the request.
     */
    @Override
    public void setDayNightThreshold(int thresholdValue) {
        if (mDayNightThresholdBubbleWindow.isShowing()) {
            mDayNightThresholdBubbleWindow.dismiss();
        }
        mPresenter.setDayNightThreshold(thresholdValue);
    }

    /**
     * Despite the parameter name, the value is written as the backlight target level.
     */
    @Override
    public void setBackLightData(int backLightMode) {
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.BLCTargetCur = backLightMode;
        mPresenter.setAdvanceIspData();
    }

    @Override
    public void setDynamicData(int dynamicMode) {
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.DRCTargetCur = dynamicMode;
        mPresenter.setAdvanceIspData();
    }

    /**
     * Stores the 3D noise-reduction code chosen in the panel and sends the advanced ISP settings.
     */
    @Override
    public void set3dData(int dynamicMode) {
        CameraISPData cameraISPData = mPresenter.getTempISP();
        cameraISPData.eNR3D = dynamicMode;
        mPresenter.setAdvanceIspData();
    }

    /**
     * Switch the preview cell between its opening and open-succeeded looks.
     */
    private void startSettingAnimation() {
        mISPPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPENING);
    }

    private void StopSettingAnimation() {
        mISPPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED);
    }

    /**
     * Moves the name without changing its display flag and reports no event, unlike
     * setOsdNamePosition.
     */
    public void setNamePositionData(int namePosition) {
        OSDData osdData = mPresenter.getTempOSD();
        osdData.setNamePosition(namePosition);
        mPresenter.setOsdData();
    }

    public void setDatePositionData(int datePosition) {
        OSDData osdData = mPresenter.getTempOSD();
        osdData.setDatePosition(datePosition);
        mPresenter.setOsdData();
    }

    /**
     * The module label is returned exactly as written, trailing spaces included.
     */
    @Override
    public String getModuleName() {
        return "RemoteConfig    ";
    }

    /**
     * Runs on the UI handler for each new preview frame and pushes the channel's latest frame into
     * the player cell.
     */
    private class ISPFrameChangeRunnable implements Runnable {
        Channel mChannel;

        public ISPFrameChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {

            if (mChannel != null) {
                // The first frame that arrives while either the channel or the cell is not yet
                // marked successful promotes both to success. After that, frames only update the
                // image.
                if ((Channel.PREVIEW_STATUS_OPEN_SUCCESS != mChannel.getPreviewStatus()
                        || PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED != mISPPlayerCell.getStatus())
                        && mChannel.getPreviewFrameData() != null) {
                    mChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                    mISPPlayerCell.updateShowViewByStatus(PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED);
                }
                // The frame is handed over even when it is null; the success promotion above
                // requires a non-null frame.
                mISPPlayerCell.setImageData(mChannel.getPreviewFrameData());
            }
        }
    }

    /**
     * Runs on the UI handler when the preview status changes and turns the channel status into a
     * cell status for display.
     */
    private class ISPStatusChangeRunnable implements Runnable {
        Channel mChannel;

        public ISPStatusChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (mChannel == null) {
                return;
            }
            int channelId = mChannel.getChannelId();
            int deviceId = mChannel.getDeviceId();
            // Status events for any channel other than the global edit channel, compared by device
            // id and channel id, are ignored.
            Channel editChannel = getGlobalEditChannel();
            if (deviceId != editChannel.getDeviceId() || channelId != editChannel.getChannelId()) {
                return;
            }
            int nowStatus = mChannel.getPreviewStatus();

            // Opening, reconnect and waiting-for-stream all show as opening. A status of none
            // keeps NONE, and any status not listed shows as closed.
            PLAYER_DEF.CELL_STATUS status = PLAYER_DEF.CELL_STATUS.NONE;
            switch (nowStatus) {
                case Channel.PREVIEW_STATUS_OPENING:
                case Channel.PREVIEW_STATUS_RECONNECT:
                case Channel.PREVIEW_STATUS_WAITING_STREAM:
                    status = PLAYER_DEF.CELL_STATUS.OPENING;
                    break;
                case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                    status = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                    break;
                case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                    status = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                    break;
                case Channel.PREVIEW_STATUS_VIDEO_LOST:
                    status = PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                    break;
                case Channel.PREVIEW_STATUS_NONE:
                    break;
                default:
                    status = PLAYER_DEF.CELL_STATUS.CLOSED;
                    break;
            }
            mISPPlayerCell.updateShowViewByStatus(status);
        }
    }

    /**
     * Only video frame and preview status events are used, each posted to mUIHandler so player
     * cell updates happen there. The other callbacks are empty on purpose.
     */
    private class DisplayChannelPreviewObserver extends ChannelPreviewObserver {

        @Override
        public void previewVideoDataChanged(Channel channel) {
            mUIHandler.post(new ISPFrameChangeRunnable(channel));
        }

        @Override
        public void previewAudioDataChanged(Channel channel) {

        }

        @Override
        public void previewStatusChanged(Channel channel) {
            mUIHandler.post(new ISPStatusChangeRunnable(channel));
        }

        @Override
        public void previewRecordStateChanged(Channel channel) {

        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {

        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {

        }

        @Override
        public void previewFloodlightReportChanged(Channel channel) {

        }
    }

    /**
     * Holds the fragment through a weak reference, so a delayed message does not keep a closed
     * fragment alive. A message after the fragment is collected is dropped.
     */
    static class RemoteDisplayHandler extends Handler {

        WeakReference<RemoteDisplayFragment> mFragment;

        public RemoteDisplayHandler(RemoteDisplayFragment remoteDisplayFragment) {
            mFragment = new WeakReference<>(remoteDisplayFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the delayed scroll-stop signal posted by the vertical scroll listener;
            // other message codes are ignored.
            switch (msg.what) {
                case 1:
                    if (mFragment.get() != null) {
                        mFragment.get().scrollStop();
                    }
                    break;
            }
        }
    }
}
