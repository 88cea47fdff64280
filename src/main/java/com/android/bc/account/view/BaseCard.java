/*
 * Builds a card view for one device that shows its name, a bound-camera count such as 7/8, and
 * storage use as text plus a progress bar. The four-argument constructor inflates the layout and
 * wires the settings button to the delegate. getBaseCardData and getBindInfoData send two remote
 * queries and register callbacks with the UIHandler singleton, and each result is reported to the
 * shared MultiTaskStateMonitor, which must be set first. The HDD reply only fills the byte totals,
 * while the bind-info reply stores the counts and calls refreshBaseCard, which posts to the given
 * handler to draw everything, so storage figures appear only once that refresh runs.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;

import java.math.BigDecimal;

public class BaseCard extends LinearLayout
{
    private ImageView baseCardSettingButton;
    private TextView baseNameTv;
    private TextView cameraTitleTv;
    private TextView cameraNumberTv;
    private TextView storageTitleTv;
    private TextView storageTv;
    private ProgressBar progressBar;

    /**
     * Built on first use, reused for later requests, and unregistered by removeCallback.
     */
    private ICallbackDelegate mGetHddCallback;
    private ICallbackDelegate mGetBindInfoCallback;

    private Context context;
    private Handler handler;

    private Device mSelDevice; /* The selected device */

    /**
     * Totals in bytes over every disk in the device's HDD list, rebuilt on each HDD success reply
     * and read by refreshBaseCard on the handler thread.
     */
    private long mBaseCapacity;
    private long mBaseFreeSpace;
    private long mBaseUsedspace;
    /**
     * Unit steps used both to scale device figures into bytes and to pick the display unit in
     * judgeCompany and companyChange.
     */
    private static final long KbToB = 1024; // KB to Byte
    private static final long MbToB = 1024 * 1024; // MB to Byte
    private static final long GbToB = (long) 1024 * 1024 * 1024; // GB to Byte

    /* Whether we have finished loading the data on the screen. */
    public boolean IsHadLoad = false;

    /**
     * -1 means not yet known, and setCameraNumberTv prints a dash in its place.
     */
    private int hadBindNumber = -1;
    private int totalNumber = -1;

    public BaseCardDelegate baseCardDelegate;
    private MultiTaskStateMonitor baseMultiTaskStateMonitor;

    /** Delegate interface **/
    interface BaseCardDelegate
    {
        public void goToBaseSettingFragment();

        public void loadFailed(int deviceIndex);
    }

    /**
     * Constructors taking only attributes neither inflate the layout nor look up the child views,
     * so refresh and click handling need the four-argument constructor.
     */
    public BaseCard(Context context,@Nullable AttributeSet attrs){
        super(context,attrs);
    }

    public BaseCard(Context context,@Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public BaseCard(Context context, Device device , Handler handler , BaseCardDelegate baseCardDelegate)
    {
        super(context);
        mSelDevice = device;
        this.context = context;
        this.handler=handler;
        this.baseCardDelegate = baseCardDelegate;
        // Inflation must come before init, which looks up the inflated children by id.
        LayoutInflater.from(context).inflate(R.layout.base_card, this);
        init();
    }

    private void init()
    {
        cameraTitleTv = (TextView) findViewById(R.id.camera_title);
        cameraTitleTv.setText(getResources().getString(R.string.common_ipc) + ":");
        storageTitleTv = (TextView) findViewById(R.id.storage_title);
        storageTitleTv.setText(getResources().getString(R.string.common_view_storage) + ":");
        baseNameTv = (TextView) findViewById(R.id.base_name);
        cameraNumberTv=(TextView) findViewById(R.id.base_card_camera_number);
        progressBar = (ProgressBar) findViewById(R.id.base_card_storage);
        storageTv=(TextView) findViewById(R.id.storage_Textview);
        baseCardSettingButton=(ImageView)findViewById(R.id.base_card_setting_button);
        // The click goes straight to baseCardDelegate, so it must be non-null whenever the button
        // can be tapped.
        baseCardSettingButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                /*
                * go to the base setting fragment
                * */
                baseCardDelegate.goToBaseSettingFragment();
            }
        });
    }

    /**
     * Forces a measure at the current width and height, exactly, and a layout at the current
     * bounds, without waiting for the parent's pass.
     */
    private final Runnable measureAndLayout = new Runnable()
    {
        @Override
        public void run()
        {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void requestLayout()
    {
        super.requestLayout();
        // Each layout request also queues measureAndLayout on the view's message queue, so the
        // card re-measures and lays out in place shortly after.
        post(measureAndLayout);
    }
    /*
     * get the HDD info of device
     * */
    public void getBaseCardData()
    {
        final BC_CMD_E bcCmdE;
        bcCmdE = BC_CMD_E.E_BC_CMD_GET_HDD_CFG;
        // initCallback builds the HDD callback only the first time, so repeated calls reuse one
        // instance.
        initCallback();
        // The send runs on the device's own queue; a nonzero return counts the HDD task as failed
        // at once.
        mSelDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                int ret = mSelDevice.remoteGetHddJni();
                if (ret != 0)
                {
                    Log.d(getClass().toString(), "send hdd fail");
                    baseMultiTaskStateMonitor.taskFailed(bcCmdE.E_BC_CMD_GET_HDD_CFG.getValue());
                }
                else
                {
                    // The callback is added only after a successful send.
                    UIHandler.getInstance().addCallback(bcCmdE, mSelDevice, mGetHddCallback);
                }
            }
        });

    }
    private  void initCallback(){
        if (mGetHddCallback == null)
        {
            // Use anonymous inner class to override call back functions.
            mGetHddCallback = new ICallbackDelegate()
            {
                @Override
                public void successCallback(Object callbackObj, int msgId)
                {
                    // The monitor is told of success before the totals are rebuilt.
                    baseMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue());

                    Log.d(getClass().toString(), "BaseCardData  successCallback: ");
                    // Totals are reset so that repeated replies do not accumulate.
                    mBaseCapacity=0;
                    mBaseFreeSpace=0;
                    /*
                     * get the HDDlist
                     * count mHDDCapacity and mHDDFreeSpace,
                     * then get mBaseUsedspace
                     * */
                    for(int i=0;i<mSelDevice.getHDDList().size();i++)
                    {
                        // Per-disk figures are multiplied by KbToB, e.g. 2,000,000 becomes
                        // 2,048,000,000 bytes.
                        mBaseCapacity+=mSelDevice.getHDDList().get(i).getHDDCapacity() * KbToB;
                        mBaseFreeSpace+=mSelDevice.getHDDList().get(i).getHDDFreeSpace() * KbToB;
                    }
                    // Used space is capacity minus free space, e.g. 2,048,000,000 - 1,536,000,000
                    // = 512,000,000 bytes; nothing is redrawn here.
                    mBaseUsedspace=mBaseCapacity-mBaseFreeSpace;
                    Log.d(getClass().toString(), "mBaseCapacity="+mBaseCapacity+" mBaseFreeSpace=: "+mBaseFreeSpace);
                }

                @Override
                public void failCallback(Object callbackObj, int msgId)
                {
                    Log.d(getClass().toString(), "BaseCardData  failCallback: ");
                    baseMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue());
                }

                @Override
                public void timeoutCallback(Object callbackObj, int msgId)
                {
                    Log.d(getClass().toString(), "BaseCardData  timeoutCallback: ");
                    // A timeout is reported to the monitor the same way as failCallback.
                    baseMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue());
                }
            };
        }
    }

    /* get base bind info
    *
    * @param index the index passed to the delegate when loading fails
    */
    public void getBindInfoData(final int index){

        // With no device the request is only logged; neither the delegate nor the monitor hears of
        // it.
        if (mSelDevice == null)
        {
            Log.d(getClass().toString(), "mSelDevice is null: ");
        }
        else
        {
            final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO;

            // A remote manager is attached first if the device has none, so the send below has one
            // to use.
            if (mSelDevice.getDeviceRemoteManager() == null)
                mSelDevice.setDeviceRemoteManager(new DeviceRemoteManager());
            // Unlike the HDD query, this send runs on the calling thread.
            int ret_remoteGetBaseBindInfo = mSelDevice.remoteGetBaseBindInfo();

            Log.d(getClass().toString(), "send remoteGetBaseBindInfo ");
            /** Send command failed. **/
            if (BC_RSP_CODE.isFailedNoCallback(ret_remoteGetBaseBindInfo))
            {
                /*
                 * when send command failed,set base load failed  from here,
                 * if success when in call back function
                 * */
                baseCardDelegate.loadFailed(index);
                baseMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
            }
            else
            {
                // The callback is built once and captures index from that first call, so later
                // calls reuse it with the same index.
                if (mGetBindInfoCallback == null)
                {
                    mGetBindInfoCallback = new ICallbackDelegate()
                    {
                        @Override
                        public void successCallback(Object callbackObj, int msgId)
                        {
                            // Only this success path stores the counts and triggers
                            // refreshBaseCard.
                            baseMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                            BaseBindInfoList baseBindInfo=mSelDevice.getBasebindInfo();
                            /*
                             * get base bind info has bind Number
                             * */
                            setHadBindNumber(baseBindInfo.getBindingList().size());
                            // The total is the device channel count, giving text such as 7/8.
                            setTotalNumber(mSelDevice.getChannelCount());
                            refreshBaseCard();
                            Log.d(getClass().toString(), "bindInfo successCallback: List size =:" + baseBindInfo.getBindInfoList().size()+hadBindNumber);
                        }

                        @Override
                        public void failCallback(Object callbackObj, int msgId)
                        {
                            baseMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                            baseCardDelegate.loadFailed(index);
                            Log.d(getClass().getName(), "bindInfo (failCallback)");
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int msgId)
                        {
                            // Timeouts are handled like failures, reaching both the delegate and
                            // the monitor.
                            baseCardDelegate.loadFailed(index);
                            baseMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                            Log.d(getClass().getName(), "bindInfo (timeoutCallback) ");
                        }
                    };
                }
                UIHandler.getInstance().addCallback(bcCmdE, mSelDevice, mGetBindInfoCallback);
            }
        }
    }
    /**
     * Unregisters each callback that was built; if mSelDevice is null nothing is removed.
     */
    public void removeCallback(){

        if (mGetHddCallback != null && mSelDevice != null)
        {
            UIHandler.getInstance().removeCallback(mSelDevice, mGetHddCallback);
        }
        if (mGetBindInfoCallback != null && mSelDevice != null)
        {
            UIHandler.getInstance().removeCallback(mSelDevice, mGetBindInfoCallback);
        }
    }

    /*
     * refresh the UI
     * */
    public void refreshBaseCard(){
        // All view changes run through the handler given to the constructor, reading the shared
        // totals as they stand when the runnable executes.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                /* call judgeCompany function
                 * get company
                 * */
                String usedCompnay=judgeCompany(mBaseUsedspace);
                String capacityCompany=judgeCompany(mBaseCapacity);

                /* call companyChange function
                 * get double value
                 * */
                double changeUsedSpace=companyChange(mBaseUsedspace);
                double changeCapacity=companyChange(mBaseCapacity);
                /*
                 * step1:TextView show the storage usage
                 *step2: progressBar show the storage usage
                 * 拿到数字进行计算，然后设置
                 * */
                if (mBaseCapacity != 0)
                {
                    storageTv.setVisibility(VISIBLE);

                    /*
                     * use progressBar show the storage rate
                     * */
                     int rate = (int) ((double) mBaseUsedspace / mBaseCapacity * 100.0);
                    // rate is the used share truncated to a whole percent, e.g. 512,000,000 /
                    // 2,048,000,000 * 100 gives 25.
                    progressBar.setProgress(rate);
                }
                else
                {
                    // With zero capacity the division is skipped, the bar is emptied and the text
                    // hidden, though it is still set to 0.0KB/0.0KB below.
                    progressBar.setProgress(0);
                    storageTv.setVisibility(INVISIBLE);
                }
                /*
                 * use TextView show the storage usage: such as:
                 * 48.1GB/198.7GB
                */
                storageTv.setText(changeUsedSpace+usedCompnay+"/"+changeCapacity+capacityCompany);
                baseNameTv.setText(mSelDevice.getDeviceName());
                /*
                 * set cameraNumber Textview
                 * */
                setCameraNumberTv();
            }
        });
    }
    /* judge TextView show which company
     * @param pointLong the number need to judge company
     * return String company
     * */

    public static String judgeCompany(long pointLong){
        // Picks the suffix from a byte count: under MbToB gives KB, under GbToB gives MB, else GB;
        // e.g. 500,000 gives KB and 2,048,000,000 gives GB.
        if(pointLong<MbToB)
        {
            return "KB";
        }else if(pointLong<GbToB){
            return "MB";
        }else{
            return "GB";
        }
    }
    /* separate numbers and units
     * @param pointLong the number need to change
     * return double
     * */

    public static double companyChange(long pointLong){
       // Divides by the step matching judgeCompany's suffix and truncates to one decimal with
       // ROUND_DOWN, so 500,000 / 1024 = 488.28 gives 488.2 and 2,048,000,000 / GbToB = 1.907
       // gives 1.9, never rounding up.
       if(pointLong<MbToB)
        {
           Double  Change=(double)pointLong/KbToB;
           BigDecimal chageDecimal=new BigDecimal(Change);
            return chageDecimal.setScale(1,BigDecimal.ROUND_DOWN).doubleValue();
        }else if(pointLong<GbToB)
        {
            Double  Change=(double) pointLong/MbToB;

            BigDecimal chageDecimal=new BigDecimal(Change);
            return chageDecimal.setScale(1,BigDecimal.ROUND_DOWN).doubleValue();
        }else {

            Double  Change=(double) pointLong/GbToB;

            BigDecimal chageDecimal=new BigDecimal(Change);

            return chageDecimal.setScale(1,BigDecimal.ROUND_DOWN).doubleValue();
        }
    }
    /*
     * set the TextView cameraNumber used to show the relation between
     * the hadBind Channel Number and total channel Number: such as 7/8
     * */
    public void setCameraNumberTv(){
        // The four checks cover every combination and exactly one matches, e.g. 7 and -1 give 7/-.
        if(hadBindNumber==-1&&totalNumber==-1)
        {
            cameraNumberTv.setText("-/-");
        }
        if(hadBindNumber==-1&&totalNumber!=-1)
        {
            cameraNumberTv.setText("-/"+totalNumber);
        }
        if(hadBindNumber!=-1&&totalNumber==-1)
        {
            cameraNumberTv.setText(hadBindNumber+"/-");
        }
        if(hadBindNumber!=-1&&totalNumber!=-1)
        {
            cameraNumberTv.setText(hadBindNumber+"/"+totalNumber);
        }
    }
    /*
     * set hadBindNumber method
     * */
    public void setHadBindNumber(int bindNumber){
        // Only stores the value; the text changes on the next setCameraNumberTv call.
        hadBindNumber=bindNumber;
    }
    /*
     * set totalNumber method
     * */
    public void setTotalNumber(int totalNum){
        totalNumber=totalNum;
    }

    /**
     * Must be called before either query, since the send-failure paths and all callbacks use this
     * monitor.
     */
    public void setBaseMultiTaskStateMonitor(final MultiTaskStateMonitor baseMultiTaskStateMonitor) {
        this.baseMultiTaskStateMonitor = baseMultiTaskStateMonitor;
    }
}
