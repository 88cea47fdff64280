/*
 * Shows one device's list of bound cameras in a panel, along with its loading, error and
 * add-device states. The three-argument constructor supplies the device and page index, and init
 * inflates the layout and sends add-device clicks to the refresh delegate. While data loads, the
 * caller uses onLoading. On success it calls refreshContainItem, which reads the device's bind
 * info, picks which add-device row to show and fills the list. On failure it calls setByErrorIndex
 * or showErrorUI, which route retry and fix-it clicks back through the delegate. isHadRefresh
 * decides whether the list adapter must still be created, so setDelegate and setClickAble need a
 * refresh first.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;

/*
*@discription:This class is view contain device item
***/

public class BaseGuideContainItem extends LinearLayout
{
	/**
	 * Kept so init can build the list's LinearLayoutManager.
	 */
	private Context context;
	private LoadDataView loadDataView;
    private ImageView passwordErrorButton;
    private LinearLayout passwordErrorLayout;
	private TextView ErrorTextView;
    private RecyclerView recyclerView;
    private BaseCameraListRecyclerAdapter baseCameraListRecyclerAdapter;
    /**
     * Stays false until refreshContainItem sets it; while false, each refreshRecyclerView call
     * builds a fresh adapter.
     */
    private boolean isHadRefresh = false;
	/**
	 * Only the three-argument constructor sets this; with the other two it stays null, yet
	 * refreshContainItem and the error-button handlers read it.
	 */
	private Device mSelDevice;
	/**
	 * Given to the adapter only when refreshContainItem creates it, so it must be set before the
	 * first refresh to take effect.
	 */
	public BaseCameraListRecyclerAdapter.BaseCameraListDelegate adapterDelegate;
    private LinearLayout addDeviceLayoutWhenNoDevice;
    private View addDeviceLayoutWhenHadDevice;
    /**
     * Receives every navigation and retry callback from clicks, so it must be set before the user
     * can tap anything.
     */
    public BaseGuideRefreshDelegate delegate;
    private TextView title;


	/**
	 * Status codes for showErrorUI; the first three also show the action button, and NO_ERROR (-1)
	 * hides the error layout.
	 */
	public static final int PASSWORD_ERROR = 0;
	public static final int UNINITIALIZED = 1;
    public static final int SD_CARD_NEED_FORMAT = 2;
    public static final int NO_SD_CARD = 3;
    public static final int OTHER_ERROR = 4;

    /**
     * Measures again with EXACTLY specs at the current width and height, then lays out at the
     * current bounds, so the size stays the same while children get a fresh pass.
     */
    private final Runnable measureAndLayout = new Runnable(){
        @Override
        public void run() {

            measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());

        }

    };
	

	/**
	 * Set only by the three-argument constructor; OTHER_ERROR's retry passes it to
	 * openDeviceAgain.
	 */
	public int pageIndex;

	public static final int NO_ERROR = -1;

    public BaseGuideContainItem(Context context,Device device,int index)
    {
        super(context);
		this.context=context;
		this.mSelDevice=device;
		this.pageIndex=index;
        init();
    }
    public BaseGuideContainItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
		this.context=context;
        init();
    }

    public BaseGuideContainItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
		this.context=context;
        init();
    }



    public void requestLayout() {
        super.requestLayout();

        // Each layout request also queues a forced measure and layout at the current size, which
        // runs after the current message finishes.
        post(measureAndLayout);

    }

    private void init()
    {
        // Inflating with a null root drops the XML root's layout params, so explicit ones follow:
        // full width and wrap-content height.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.base_guide_contain_ltem,null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, layoutParams);
        title=(TextView)(findViewById(R.id.base_guide_contain_title));
		loadDataView = (LoadDataView) findViewById(R.id.base_guide_contain_item_loadview);



        passwordErrorButton=(ImageView)(findViewById(R.id.password_error_button));
        passwordErrorLayout=(LinearLayout)(findViewById(R.id.password_error_Layout));
		ErrorTextView = (TextView) findViewById(R.id.base_guide_contain_error_textview);



        recyclerView=(RecyclerView)(findViewById(R.id.base_carmera_list));
        addDeviceLayoutWhenNoDevice=(LinearLayout)(findViewById(R.id.add_device_layout_when_no_device));
        addDeviceLayoutWhenHadDevice=findViewById(R.id.add_device_layout_when_had_device);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The list takes no part in nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only rows after the first get the dp_4 top gap, so three rows give two gaps and
                // nothing above the first.
                if(parent.getChildLayoutPosition(view) > 0) {
                    outRect.top = (int) getResources().getDimension(R.dimen.dp_4);
                }
            }
        });

        addDeviceLayoutWhenNoDevice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.gotoAddDeviceFragment();
            }
        });

        addDeviceLayoutWhenHadDevice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.gotoAddDeviceFragment();
            }
        });

    }
    /**
     * Returns null until refreshRecyclerView has run once.
     */
    public BaseCameraListRecyclerAdapter getBaseCameraListRecyclerAdapter()
	{
		return baseCameraListRecyclerAdapter;
	}
	/**
	 * Needs the adapter, so it only works after the first refreshRecyclerView.
	 */
	public void setDelegate(BaseCameraListRecyclerAdapter.BaseCameraListDelegate delegate)
	{
		baseCameraListRecyclerAdapter.delegate=delegate;
	}
    /**
     * When isHadRefresh is false, it creates the adapter, attaches it and sets its delegate; later
     * calls reuse that adapter, replace only its data and ignore the delegate argument. Only the
     * caller sets the flag, so repeated calls with it false each build a new adapter.
     */
    public void refreshRecyclerView(BaseBindInfoList baseBindInfoList, BaseCameraListRecyclerAdapter.BaseCameraListDelegate delegate)
    {
        if(!getIsHadRefresh())
        {
            baseCameraListRecyclerAdapter=new BaseCameraListRecyclerAdapter();
            recyclerView.setAdapter(baseCameraListRecyclerAdapter);
            baseCameraListRecyclerAdapter.delegate=delegate;
        }
        baseCameraListRecyclerAdapter.setBaseBindInfo(baseBindInfoList);
        baseCameraListRecyclerAdapter.notifyDataSetChanged();
    }


    public boolean getIsHadRefresh()
    {
        return isHadRefresh;
    }
    public void setIsHadRefresh(boolean isHad)
    {
        isHadRefresh=isHad;
    }
    public LoadDataView getLoadDataView()
	{
		return loadDataView;
	}
    public void setPasswordErrorImageVisiable(boolean isVisibility) {
        if (isVisibility) {
            passwordErrorLayout.setVisibility(VISIBLE);
        } else {
            passwordErrorLayout.setVisibility(GONE);
        }
    }
    /**
     * Maps raw error codes, which differ from the status constants above. Code 6 becomes
     * showErrorUI(PASSWORD_ERROR); codes 1, 3, 4, 5, 7, 8 and 9 go to retryLoad; any other code,
     * such as 0, 2 or 10, changes nothing.
     */
    public void setByErrorIndex(int errorCode,final int index)
    {
        switch(errorCode)
        {


            case 1:
                retryLoad(index);
                break;

            case 3:

				retryLoad(index);
                break;

            case 4:

                retryLoad(index);

                break;

            case 5:

                retryLoad(index);

                break;

            case 6:
				showErrorUI(PASSWORD_ERROR);
                break;

            case 7:

				retryLoad(index);
                break;

            case 8:

				retryLoad(index);

                break;


            case 9:

				retryLoad(index);
                break;
             default:

        }
    }


	/**
	 * Shows the failed state with the login-failed message; retry sends the index argument, not
	 * pageIndex, to openDeviceAgain.
	 */
	public void retryLoad(final int index)
	{
		loadDataView.setLoadFailedState(R.string.common_login_failed_dialog_message);
		loadDataView.setRetryListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				delegate.openDeviceAgain(index);
			}
		});

	}
    /**
     * Dims the title and list to 0.3 alpha, or restores them to 1, and tells the adapter. The
     * notify call rebinds rows so they pick up the clickable flag; it needs an existing adapter.
     */
    public void setClickAble(boolean bl)
	{
		if(bl)
		{
			title.setAlpha(1);
			recyclerView.setAlpha(1);
			baseCameraListRecyclerAdapter.setClickable(true);
			baseCameraListRecyclerAdapter.notifyDataSetChanged();
		}
		else
		{
			title.setAlpha(0.3f);
			recyclerView.setAlpha(0.3f);
			baseCameraListRecyclerAdapter.setClickable(false);
			baseCameraListRecyclerAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Called after a successful load: it hides the loader, shows the list and picks the add-device
	 * row from the bind-info list size.
	 */
	public void refreshContainItem()
	{
		getLoadDataView().loadSuccess();
		getLoadDataView().setVisibility(GONE);
		recyclerView.setVisibility(VISIBLE);


		if(mSelDevice.getBasebindInfo().getBindInfoList().size()==0)
		{
			showNoDeviceUI();
		}
		else
		{
			showHaveDeviceUI();
		}

		// all channels are bound, so no more devices can be added
		if(mSelDevice.getBasebindInfo().getBindingList().size()>=mSelDevice.getChannelCount())
        {

			// Example: with 4 channels and a binding list of 4, the add row is hidden even though
			// devices exist.
			addDeviceLayoutWhenHadDevice.setVisibility(GONE);
        }

		// Must come before setClickAble, which uses the adapter this call may create.
		refreshRecyclerView(mSelDevice.getBasebindInfo(), adapterDelegate);


		// Set after the list refresh, so the first refresh still creates the adapter and later
		// ones reuse it.
		setIsHadRefresh(true);

		setClickAble(true);

		setPasswordErrorImageVisiable(false);
	}
	public void showNoDeviceUI()
	{
		addDeviceLayoutWhenNoDevice.setVisibility(VISIBLE);
		addDeviceLayoutWhenHadDevice.setVisibility(GONE);
	}
	public void showHaveDeviceUI()
	{
		addDeviceLayoutWhenNoDevice.setVisibility(GONE);
		addDeviceLayoutWhenHadDevice.setVisibility(VISIBLE);
	}
    /**
     * NO_ERROR makes the layout INVISIBLE, keeping its space, while
     * setPasswordErrorImageVisiable(false) uses GONE. Every other status hides both add-device
     * rows, and each call replaces the button's click listener.
     */
    public void showErrorUI(int errorStatus) {
        if(errorStatus == NO_ERROR) {
			passwordErrorLayout.setVisibility(INVISIBLE);
        } else {
			passwordErrorLayout.setVisibility(VISIBLE);
			if(errorStatus == PASSWORD_ERROR || errorStatus == UNINITIALIZED || errorStatus == SD_CARD_NEED_FORMAT)
            {
				passwordErrorButton.setVisibility(VISIBLE);
            }
            else
            {
				passwordErrorButton.setVisibility(GONE);
            }
			addDeviceLayoutWhenNoDevice.setVisibility(GONE);
			addDeviceLayoutWhenHadDevice.setVisibility(GONE);

            switch (errorStatus) {
                case PASSWORD_ERROR:
					loadDataView.loadSuccess();
					ErrorTextView.setText(R.string.common_login_passowrd_error);
					passwordErrorButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(getClass().toString(), "onClick:  to password error fragment");
                            // The edit device is stored at click time here, whereas the SD-card
                            // case stores it as soon as the error is shown.
                            GlobalAppManager.getInstance().setEditDevice(mSelDevice);
							delegate.gotoLoginFragment();
                        }
                    });
                    break;
                case UNINITIALIZED:
					loadDataView.loadSuccess();
					ErrorTextView.setText(R.string.common_not_init);
					passwordErrorButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(getClass().toString(), "onClick:  to UNINITIALIZED error fragment");

							delegate.gotoDeviceInitFragment(mSelDevice);
                        }
                    });
                    break;
                case SD_CARD_NEED_FORMAT:
					loadDataView.loadSuccess();
                    ErrorTextView.setText(R.string.remote_playback_enter_not_format_sdcard);
                    GlobalAppManager.getInstance().setEditDevice(mSelDevice);
					passwordErrorButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(getClass().toString(), "onClick:  to SD_CARD_NEED_FORMAT error fragment");
							delegate.gotoHddFragment();
                        }
                    });
                    break;
                // No button and no listener; the status only shows text.
                case NO_SD_CARD:
					loadDataView.loadSuccess();
					ErrorTextView.setText(R.string.remote_playback_enter_not_mount_sdcard);
                    break;
                case OTHER_ERROR:
					// This case sets no error text; it shows the failed state, and retry reopens
					// this page by pageIndex.
					loadDataView.setLoadFailedState(R.string.nothing);
					loadDataView.setRetryListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delegate.openDeviceAgain(pageIndex);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    public void setRecyclerViewVisibility(boolean visible) {
        if (visible) {
            recyclerView.setVisibility(VISIBLE);
        } else {
            recyclerView.setVisibility(GONE);
        }
    }

    /**
     * Hides the list and both add-device rows while the loader runs; refreshContainItem or an
     * error method replaces this state.
     */
    public void onLoading() {

        recyclerView.setVisibility(GONE);
		loadDataView.setVisibility(VISIBLE);
		loadDataView.setLoading(R.string.nothing);
		addDeviceLayoutWhenNoDevice.setVisibility(GONE);
		addDeviceLayoutWhenHadDevice.setVisibility(GONE);

	}
	/**
	 * Implemented by the host; every action this panel cannot handle itself, such as navigation
	 * and reopening the device, goes through it.
	 */
	public interface BaseGuideRefreshDelegate
	{
		void gotoDeviceInitFragment(Device device);
		void gotoLoginFragment();
		void gotoHddFragment();
		void gotoAddDeviceFragment();
		void openDeviceAgain(int index);

	}

}
