/*
 * Shows the storage page for the selected device, built from the device's HDD list that the
 * presenter fills. Entering the page calls callGetDataOnEnterPage, which asks the presenter for
 * the disk configuration. The presenter answers through onGetHddInfoSuccess or onGetHddInfoFailed,
 * and both redraw on the UI thread through refreshDataAndItems. Formatting runs in this order:
 * adapter click, initHddClick confirmation dialog, initHddProcess permission check,
 * presenter.initHdd, then onInitHddSuccess or onInitHddFailed. Hiding and showing the fragment
 * switches whether the presenter may fetch HDD command state.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.global.UIHandler;
import com.android.bc.player.GetSdCardSlotImageUrl;
import com.android.bc.remoteConfig.Contract.HddContract;
import com.android.bc.remoteConfig.Presenter.HddPresenterImpl;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class HDDFragment extends BaseRemoteLoadFragment implements HddContract.View
{

    private static final String TAG = "HDDFragment";
    private TextView mHddErrorTitleTv;
    private HddContract.Presenter mPresenter;

    private RemoteDeviceHDDAdapter mHDDAdapter;

    private ListView mListView;
    private TextView mBaseTipsTv;
    private AlertDialog mInitDialog;

    private ImageView mHddTipsImageView;

    private TextView mHddNoDiskText;

    /**
     * Factory used when the caller knows the entry point; the flag later chooses the argument
     * passed to backToMoreFragment after an SD card format.
     */
    public static HDDFragment newInstance(boolean isComeFromPlayer)
    {
        HDDFragment tmpHDDFragment = new HDDFragment();
        tmpHDDFragment.mIsComeFromPlayer = isComeFromPlayer;
        return tmpHDDFragment;
    }

    /**
     * The presenter gets this view at construction, so its callbacks can reach the fragment before
     * any views exist.
     */
    public HDDFragment()
    {
        mIsComeFromPlayer = false;
        mPresenter = new HddPresenterImpl(this);
    }

    private boolean mIsComeFromPlayer;

    /**
     * Hidden turns off the presenter's permission to get HDD command state and shown turns it back
     * on. Always returns false.
     */
    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        if (hidden)
        {
            mPresenter.setCanGetHddCmdState(false);
        }
        else
        {
            mPresenter.setCanGetHddCmdState(true);
        }
        return false;
    }

    @Override
    protected int getContainerLayoutRes()
    {
        return R.layout.hdd_fragment_content;
    }

    @Override
    protected void findContainerChildViews()
    {
        // The adapter's format callback hands over the row's disk index, which is carried
        // unchanged to presenter.initHdd.
        mListView = (ListView)getView().findViewById(R.id.hdd_listview);

        mHDDAdapter = new RemoteDeviceHDDAdapter(getContext());
        mHDDAdapter.setOnFormatClick(new RemoteDeviceHDDAdapter.OnFormatClick() {
            @Override
            public void onFormatClick(int hddIndex, View view) {
                initHddClick(hddIndex);
            }
        });
        mListView.setAdapter(mHDDAdapter);

        //HDD
        mHddNoDiskText = (TextView)getView().findViewById(R.id.hdd_no_disk_text);

        mHddErrorTitleTv = (TextView)getView().findViewById(R.id.hdd_error_title_tv);

        mHddTipsImageView = (ImageView) getView().findViewById(R.id.hdd_error_tip_dialog_image);

        mBaseTipsTv = (TextView)getView().findViewById(R.id.base_tips_tv);
        // The base tips text is visible only when the presenter reports a base device.
        mBaseTipsTv.setVisibility(mPresenter.getIsBaseDevice()?View.VISIBLE:View.GONE);

        reportEvent("RemoteConfig    ", "enterHDDPage");
    }

    @Override
    protected int getTitleTextRes()
    {
        return R.string.common_view_storage;
    }

    @Override
    protected void callGetDataOnEnterPage()
    {
        // Load mode 0 is set before the request; the info callbacks later move it to 1.
        setLoadMode(0);

        mPresenter.getHddCfg();
    }

    @Override
    protected void refreshDataAndItems()
    {
        //get hdd or sd card name and refresh UI
        if(null != getView())
        {
            //HDD
            View hddContainerView = getView().findViewById(R.id.hdd_no_disk_container);
            // With a null device or null HDD list, the no-disk panel keeps its current visibility
            // and only the adapter is notified.
            if(null != mSelGlobalDevice
                    && null != mSelGlobalDevice.getHDDList())
            {
                ArrayList<HDDInfo> tmpArray = mSelGlobalDevice.getHDDList();
                if(tmpArray.size() <= 0)
                {
                    //no hdd inserted
                    hddContainerView.setVisibility(View.VISIBLE);

                    // A non-IPC device shows the hard-disk wording with no picture.
                    if(false == mSelGlobalDevice.getIsIPCDevice())
                    {
                        mHddErrorTitleTv.setText(R.string.remote_playback_enter_not_mount);
                        mHddNoDiskText.setText(R.string.hdd_config_page_no_hdd_instruction_without_pic);
                    }
                    else
                    {
                        //device is ipc, display sd card not inserted image
                        ImageLoader.getInstance().loadImage(GetSdCardSlotImageUrl.getImageUrl(mSelGlobalDevice), getImageOption(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                //nothing
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                mHddTipsImageView.setVisibility(View.GONE);
                                mHddErrorTitleTv.setText(R.string.remote_playback_enter_not_mount_sdcard);
                                mHddNoDiskText.setText(R.string.hdd_config_page_no_sd_card_instruction_without_pic);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                mHddNoDiskText.setText(R.string.hdd_config_page_no_sd_card_instruction_with_pic);
                                mHddErrorTitleTv.setText(R.string.remote_playback_enter_not_mount_sdcard);
                                mHddTipsImageView.setVisibility(View.VISIBLE);
                                mHddTipsImageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }
                }
                else
                {
                    // At least one disk exists, so the no-disk panel is hidden and the list
                    // carries the content.
                    hddContainerView.setVisibility(View.GONE);

                    //collect names of hdds that need formatting
                    ArrayList<String> notFormatHDDNameList = new ArrayList<>();
                    for(int i = 0 ; i < tmpArray.size() ; i++)
                    {
                        if(true == tmpArray.get(i).getIsShouldFormat())
                        {
                            notFormatHDDNameList.add(tmpArray.get(i).getHDDLabel());
                        }
                    }

                    if(0 == notFormatHDDNameList.size())
                    {
                    }
                }
            }

            //refresh listview
            mHDDAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Power-of-two sampling plus RGB_565 keeps the decoded slot picture small. Memory and disk
     * caching let Universal Image Loader reuse it on later visits.
     */
    private DisplayImageOptions getImageOption()
    {
        return new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * A format confirmation still on screen is dismissed before the player opens, so it is not
     * left behind it.
     */
    @Override
    public void onWillGoToPlayerForAlarmLive()
    {
        super.onWillGoToPlayerForAlarmLive();
        if(null != mInitDialog
                && mInitDialog.isShowing())
        {
            mInitDialog.dismiss();
        }
    }

    @Override
    protected void onTitleRightButtonClick()
    {
        //no right button
    }

    @Override
    protected void removeCallbacksOnDestroy()
    {
        mPresenter.removeCallback();
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    /**
     * Needs a device, its remote manager and its HDD list; if any is null it only logs. The dialog
     * wording asks about an SD card for IPC devices and a hard disk otherwise. Cancel has no
     * listener, so it only closes the dialog.
     */
    private void initHddClick(final int hddIndex)
    {
        if(null == mSelGlobalDevice
                || null == mSelGlobalDevice.getDeviceRemoteManager()
                || null == mSelGlobalDevice.getHDDList())
        {
            Log.e(TAG, "(onClick) --- tmpDevice or tmpDevice.getDeviceRemoteManager() or tmpDevice.getHDDList() is null");
        }
        else
        {
            String initMakeSure;
            if(mSelGlobalDevice.getIsIPCDevice())
            {
                initMakeSure = getResources().getString(R.string.hdd_config_page_make_sure_init_sd_card);
            }
            else
            {
                initMakeSure = getResources().getString(R.string.hdd_config_page_make_sure_init_hdd);
            }
            mInitDialog = new BCDialogBuilder(getContext())
                    .setTitle(R.string.hdd_config_page_init_button)
                    .setMessage(initMakeSure)
                    .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The event is reported when the user confirms, before the permission
                            // check in initHddProcess.
                            reportEvent("REMOTE_CONFIG", "remoteStorageFormat");
                            initHddProcess(hddIndex);
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_cancel_button, null)
                    .show();
        }
    }

    private void initHddProcess(int hddIndex)
    {
        if(null == mSelGlobalDevice)
        {
            Log.e(TAG, "(initChannelViews) --- null == mSelGlobalDevice || null == mSelGlobalDevice");
        }
        else
        {
            // Formatting needs admin permission; without it a failure message is shown and the
            // presenter is never called.
            if(!mSelGlobalDevice.getHasAdminPermission())
            {
                //no permission
                showFailed(R.string.common_no_admin_permission_message);
            }
            else
            {
                mPresenter.initHdd(hddIndex);
                // The list is redrawn right after the request, while the presenter's result is
                // still pending.
                mHDDAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGetHddInfoSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                refreshDataAndItems();
                setLoadMode(1);
            }
        });
    }

    @Override
    public void onGetHddInfoFailed() {
        // Both outcomes redraw from whatever HDD list the device currently holds.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                refreshDataAndItems();
                setLoadMode(1);
            }
        });
        setLoadMode(-1);
    }

    @Override
    public void onInitHddSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                showSuccessful(BC_CMD_E.E_BC_CMD_INIT_HDD.getSucceedString());
                // A GET_HDD_CFG message is posted for this device after a successful format.
                UIHandler.getInstance().postMessage(mSelGlobalDevice, BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue(), 0);
                //back to more fragment
                {
                    // An IPC device leaves this page: backToMoreFragment gets 1 when opened from
                    // the player, otherwise 2.
                    if(mSelGlobalDevice.getIsIPCDevice())
                    {
                        //device is ipc, finish self and return to more fragment
                        if(true == mIsComeFromPlayer)
                        {
                            backToMoreFragment(1);
                        }
                        else
                        {
                            backToMoreFragment(2);
                        }
                    }
                    else
                    {
                        //clear hdd list and re-get hdd list
                        mSelGlobalDevice.setHDDInfoList(null);
                        callGetDataOnEnterPage();
                    }
                }
            }
        });
    }

    @Override
    public void onInitHddFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // Redrawing lets rows drop any formatting state shown while the request ran.
                showFailed(BC_CMD_E.E_BC_CMD_INIT_HDD.getFailedString());
                mHDDAdapter.notifyDataSetChanged();
            }
        });
    }
}
