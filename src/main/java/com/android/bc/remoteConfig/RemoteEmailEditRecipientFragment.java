/*
 * Lets the user edit up to three email recipient addresses for the current device, one editable
 * RemoteEmailRecipientView row each, then sends the full email configuration back to the device.
 * Once the views exist, onViewCreated reads the device's EmailInfo and builds one row per
 * non-empty recipient, or a single blank row. Each add, delete or text change then updates the add
 * button, the per-row delete buttons, the "apply sender" buttons and the save button.
 * mRecipientViewList and mRecipientContainer's children are kept in the same order, and row index
 * i is written to recipient slot i+1 when saving. Saving works on a clone on the device's posted
 * thread, registers a callback with UIHandler, and copies the rows into the shared emailInfo only
 * after the device reports success.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class RemoteEmailEditRecipientFragment extends BCFragment implements View.OnClickListener
{

    private BCNavigationBar navigationBar;
    private LinearLayout mRecipientContainer;
    private View mAddRecipientButton;
    /**
     * Rows in display order, matching the container's children; index 0, 1 and 2 are saved into
     * RecAdd1, RecAdd2 and RecAdd3.
     */
    private ArrayList<RemoteEmailRecipientView> mRecipientViewList;
    private static final String IS_FIRST_TIME_SET_EMAIL = "IS_FIRST_TIME_SET_EMAIL";

    /**
     * Created lazily on the first save and reused by later saves; it is unregistered from
     * UIHandler when the fragment becomes invisible.
     */
    private BaseSaveCallback mSaveCallback;

    private EmailInfo emailInfo;
    /**
     * Row contents are compared against this value to decide whether the "apply sender" buttons
     * are shown.
     */
    private String emailSenderAddressWithSuffix;

    /**
     * When true, back navigation goes through backToMoreFragment and the save button is enabled
     * only while some row has text.
     */
    private boolean mIsFirstTimeSetEmail = false;

    /**
     * The flag travels in the arguments bundle so it can be read back in onViewCreated.
     */
    public static RemoteEmailEditRecipientFragment newInstance(boolean isFirstTimeSetEmail)
    {
        RemoteEmailEditRecipientFragment fragment = new RemoteEmailEditRecipientFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FIRST_TIME_SET_EMAIL, isFirstTimeSetEmail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();

    }

    /**
     * Needs initView to have run first, because it fills mRecipientContainer and may disable
     * mAddRecipientButton.
     */
    private void initData()
    {
        emailInfo = GlobalAppManager.getInstance().getCurrentGlDevice().getDeviceRemoteManager().getEmailInfo();
        emailSenderAddressWithSuffix = getSenderEmailAddressWithSuffix();

        mRecipientViewList = new ArrayList<>();

        // Init recipient view list
        initRecipientViewList();

        // Three rows use every recipient slot, so no further row can be added.
        if(3 <= mRecipientViewList.size())
        {
            mAddRecipientButton.setEnabled(false);
        }

        setSaveButtonEnable();
    }

    /**
     * Clearing both the list and the container first keeps them in step and prevents duplicate
     * rows on a repeat call. Empty slots are skipped: RecAdd1 "a@x", RecAdd2 "" and RecAdd3 "b@x"
     * give two rows, and a later save packs "b@x" into RecAdd2.
     */
    private void initRecipientViewList()
    {
        mRecipientViewList.clear();
        mRecipientContainer.removeAllViews();

        if(!TextUtils.isEmpty(emailInfo.getRecAdd1()))
        {
            addRecipientView(emailInfo.getRecAdd1());
        }
        if(!TextUtils.isEmpty(emailInfo.getRecAdd2()))
        {
            addRecipientView(emailInfo.getRecAdd2());
        }
        if(!TextUtils.isEmpty(emailInfo.getRecAdd3()))
        {
            addRecipientView(emailInfo.getRecAdd3());
        }


        // Guarantees at least one row to type into when no recipient is stored.
        if(mRecipientViewList.size() == 0)
        {
            addRecipientView("");
        }

        // Hides the delete button when only one row exists.
        adjustItemDeleteButton();
    }

    /**
     * Builds a row, wires its delete, apply-sender and text listeners, and appends it as the new
     * last row.
     */
    private void addRecipientView(String content)
    {
        final RemoteEmailRecipientView remoteEmailRecipientView = new RemoteEmailRecipientView(getContext(), new RemoteEmailRecipientView.RemoteEmailRecipientViewDelegate()
        {
            @Override
            public void onClear()
            {
                //re-calculation the recipient views
                adjustSenderButton();
            }
        });

        remoteEmailRecipientView.setDeleteDelegate(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The row leaves both the list and the container, so indexes stay aligned. The
                // count is now below three, so adding is allowed again, and the new last row takes
                // over the bottom line.
                mRecipientViewList.remove(remoteEmailRecipientView);
                mRecipientContainer.removeView(remoteEmailRecipientView);
                mAddRecipientButton.setEnabled(true);
                if(mRecipientViewList.size()>0)
                    mRecipientViewList.get(mRecipientViewList.size()-1).setBottomLine(true);
                adjustItemDeleteButton();
                adjustSenderButton();
                setSaveButtonEnable();
            }
        });
        remoteEmailRecipientView.setApplySenderAddressListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The row's text watcher then runs, which hides the apply buttons because a row
                // now matches the sender address.
                remoteEmailRecipientView.setContent(emailSenderAddressWithSuffix);
            }
        });
        remoteEmailRecipientView.getRightEt().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Each edit rechecks the sender match and the save-button rule.
                adjustSenderButton();
                setSaveButtonEnable();
            }
        });

        remoteEmailRecipientView.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        remoteEmailRecipientView.setData(null, content, Utility.getResString(R.string.email_settings_page_recipient_placeholder), true, false, 127, 6);
        // Only the last row draws a bottom line, so the current last row loses it before the new
        // row is appended.
        if(mRecipientViewList.size() - 1 >= 0)
            mRecipientViewList.get(mRecipientViewList.size() - 1).setBottomLine(false);
        // Once a second row joins, every existing row can be deleted.
        for(RemoteEmailRecipientView recipientView : mRecipientViewList)
        {
            recipientView.setIsShowDeleteButton(true);
        }
        mRecipientViewList.add(remoteEmailRecipientView);
        mRecipientContainer.addView(remoteEmailRecipientView);

        // Only the first row gets the extra top margin. The cast works because the LinearLayout
        // container assigned LinearLayout.LayoutParams during addView.
        if (mRecipientContainer.getChildCount() == 1)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) remoteEmailRecipientView.getLayoutParams();
            params.topMargin = (int) Utility.getResDimention(R.dimen.dp_20);
            remoteEmailRecipientView.setLayoutParams(params);
        }

        adjustSenderButton();
        setSaveButtonEnable();
    }

    /**
     * With one row, its delete button is hidden so the list can't be emptied from the UI; with
     * zero rows nothing changes.
     */
    private void adjustItemDeleteButton()
    {
        if(mRecipientViewList.size() == 1)
        {
            mRecipientViewList.get(0).setIsShowDeleteButton(false);
        }
        else if(mRecipientViewList.size() > 1)
        {
            for(RemoteEmailRecipientView recipientView : mRecipientViewList)
            {
                recipientView.setIsShowDeleteButton(true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.remote_config_email_edit_recipient_fragment, container, false);

        // initView must come before initListener, which attaches listeners to the views it finds.
        initView(view);
        initListener();
        setHideKeyboardListener(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The flag must be read before initData, because setSaveButtonEnable checks it.
        if(getArguments() != null)
        {
            mIsFirstTimeSetEmail = getArguments().getBoolean(IS_FIRST_TIME_SET_EMAIL);
        }
        initData();
        if (getView() != null)
        {
            // One-shot listener: after the first layout pass, it focuses the first row's field and
            // asks for the soft keyboard. It then removes itself so later layouts don't pull focus
            // back to that row.
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    if (mRecipientViewList.size() > 0) {
                        mRecipientViewList.get(0).getRightEt().requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) mRecipientViewList.get(0).getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.showSoftInput(mRecipientViewList.get(0), 0);
                        }
                    }
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    private void initView(View view)
    {
        navigationBar = view.findViewById(R.id.remote_config_email_edit_recipient_navigationbar);

        mRecipientContainer = view.findViewById(R.id.remote_config_email_recipient_container);
        mAddRecipientButton = view.findViewById(R.id.add_recipient_button);

        navigationBar.showEditPageBarMode();
        navigationBar.setTitle(R.string.email_settings_page_recipient_label);
    }

    private void initListener()
    {
        navigationBar.getLeftTv().setOnClickListener(this);
        navigationBar.getRightTv().setOnClickListener(this);
        mAddRecipientButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The left navigation text goes back, the add button appends a row, and the right
        // navigation text saves.
        if (v == navigationBar.getLeftTv())
        {
            if(mIsFirstTimeSetEmail)
                backToMoreFragment(2);
            else
                onBackPressed();
        }
        else if (v == mAddRecipientButton)
        {
            // A row is added only while there are fewer than three. For example, two rows become
            // three, and the button is then disabled.
            if(2 >= mRecipientViewList.size())
            {
                addRecipientView("");
            }
            if(3 == mRecipientViewList.size())
                mAddRecipientButton.setEnabled(false);
        }
        else if(v == navigationBar.getRightTv())
        {
            // Focus is cleared row by row. The first row showing an error gets focus back, and
            // nothing is sent to the device.
            for(RemoteEmailRecipientView view : mRecipientViewList)
            {
                view.getRightEt().clearFocus();
                if(view.isShowingError())
                {
                    view.getRightEt().requestFocus();
                    return;
                }
            }
            setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL, true);
        }
    }

    /**
     * Returns the sender address from emailInfo as is.
     */
    private String getSenderEmailAddressWithSuffix()
    {
        String address = emailInfo.getSenderAddress();
        return address;
    }

    /**
     * Resetting all three slots first makes sure a deleted row leaves its slot empty rather than
     * keeping the old address.
     */
    private void saveInfo()
    {
        emailInfo.setRecAdd1("");
        emailInfo.setRecAdd2("");
        emailInfo.setRecAdd3("");
        for (int i = 0; i < mRecipientViewList.size(); i++)
        {
            if (i == 0)
                emailInfo.setRecAdd1(mRecipientViewList.get(0).getContent());
            else if(1 == i)
                emailInfo.setRecAdd2(mRecipientViewList.get(1).getContent());
            else if(2 == i)
                emailInfo.setRecAdd3(mRecipientViewList.get(2).getContent());
        }
    }

    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Shows progress, then checks on the calling thread for a current device with admin
     * permission. The device work runs inside mSelGlobalDevice.post. Every failure path goes
     * through setInfoFailed, which stops the progress and shows a toast.
     */
    public void setEmailInfo(final BC_CMD_E bcCmdE, final boolean isExitAfterSuccess)
    {
        navigationBar.showProgress();

        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (null == mSelGlobalDevice)
        {
            Log.e(getClass().toString(), "null == mEditDevice || null == mSelGlobalDevice");
            setInfoFailed();
            return;
        }

        if (false == mSelGlobalDevice.getHasAdminPermission())
        {
            setInfoFailed();
            return;
        }

        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(!checkDeviceOpen(mSelGlobalDevice))
                {
                    setInfoFailed();
                    return;
                }

                // Working on a clone leaves the shared emailInfo unchanged until the device
                // confirms success.
                EmailInfo editEmailInfo = (EmailInfo) emailInfo.clone();


                editEmailInfo.setRecAdd1("");
                editEmailInfo.setRecAdd2("");
                editEmailInfo.setRecAdd3("");

                for (int i = 0; i < mRecipientViewList.size(); i++)
                {
                    if (i == 0)
                    {
                        editEmailInfo.setRecAdd1(mRecipientViewList.get(0).getContent());
                    }
                    else if(1 == i)
                    {
                        editEmailInfo.setRecAdd2(mRecipientViewList.get(1).getContent());
                    }
                    else if(2 == i)
                    {
                        editEmailInfo.setRecAdd3(mRecipientViewList.get(2).getContent());
                    }
                }


                // The port is stored as a string; a non-numeric value fails the save before
                // anything is sent. It is final so the success callback can reuse it.
                final int smtpPort;
                try
                {
                    smtpPort = Integer.parseInt(editEmailInfo.getSMTPPort());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    setInfoFailed();
                    return;
                }

                int ret = 0;
                // Sent with the flag false. The success callback sends the saved info again with
                // the flag true.
                ret = mSelGlobalDevice.remoteSetEmailCfgJni(editEmailInfo.getIsEnableSSl(), editEmailInfo.getSMTPServer(), smtpPort, editEmailInfo.getSenderAddress(), editEmailInfo.getPassword(), editEmailInfo.getRecAdd1(), editEmailInfo.getRecAdd2(), editEmailInfo.getRecAdd3(), editEmailInfo.getAttachType(), editEmailInfo.getInterval(), false, editEmailInfo.getPictureAttachType(), editEmailInfo.getSenderNickname());

                // A failure reported here means no callback will arrive, so the failure is shown
                // right away.
                if (BC_RSP_CODE.isFailedNoCallback(ret))
                {
                    setInfoFailed();
                    return;
                }

                // Built only on the first save. Later saves reuse this instance, including the
                // device and port it captured.
                if(null == mSaveCallback)
                {
                    mSaveCallback = new BaseSaveCallback()
                    {
                        @Override
                        public void successCallback(Object callbackObj, int ret)
                        {
                            Log.d(getClass().toString(), "(successCallback) --- " + "setEmailInfo");

                            // Copies the rows into the shared emailInfo only now that the device
                            // has accepted the change.
                            saveInfo();

                            mSelGlobalDevice.remoteSetEmailCfgJni(emailInfo.getIsEnableSSl(), emailInfo.getSMTPServer(),smtpPort, emailInfo.getSenderAddress(), emailInfo.getPassword(), emailInfo.getRecAdd1(), emailInfo.getRecAdd2(), emailInfo.getRecAdd3(), emailInfo.getAttachType(), emailInfo.getInterval(),true, emailInfo.getPictureAttachType(),emailInfo.getSenderNickname());
                            // On first-time setup, the email fragment is looked up by its
                            // class-name tag. If found, it sends a test email and marks the email
                            // task open before navigation returns.
                            if(mIsFirstTimeSetEmail){
                                if(getFragmentManager()!=null){
                                    RemoteEmailFragment remoteEmailFragment = (RemoteEmailFragment) getFragmentManager().findFragmentByTag(RemoteEmailFragment.class.getName());
                                    if(remoteEmailFragment!=null){
                                        remoteEmailFragment.sendEmailTest();
                                        remoteEmailFragment.setEmailTaskOpen(true);
                                    }
                                }
                                backToMoreFragment(2);
                            }
                            else
                                RemoteEmailEditRecipientFragment.this.onBackPressed();
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret)
                        {
                            Log.d(getClass().toString(), "(failCallback) --- " + "setEmailInfo");
                            setInfoFailed();
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret)
                        {
                            Log.d(getClass().toString(), "(timeoutCallback) --- " + "setEmailInfo");
                            setInfoFailed();
                        }
                    };
                }

                // Passes the exit flag into the callback before it is registered.
                mSaveCallback.setIsExitAfterSuccess(isExitAfterSuccess);

                // The callback is registered for this command and device, and UIHandler delivers
                // the device's reply to it.
                UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mSaveCallback);
            }
        });
    }

    /**
     * Called from the device thread as well as the UI thread, so the UI work is posted with
     * runOnUiThread.
     */
    private void setInfoFailed()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                navigationBar.stopProgress();
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });
    }

    @Override
    protected void onFragmentInVisible()
    {
        super.onFragmentInVisible();

        // Hides the keyboard and unregisters the save callback so a late reply doesn't act on a
        // fragment that is no longer shown.
        hideSoftInputSync();

        UIHandler.getInstance().removeCallback(GlobalAppManager.getInstance().getCurrentGlDevice(), mSaveCallback);
    }

    /**
     * Calls openDevice and then reports true only if the device state is
     * BC_DEVICE_STATE_OPEN_SUCCEED; a null device gives false.
     */
    private boolean checkDeviceOpen(Device device)
    {
        boolean isOpened = false;
        if(device != null)
        {
            device.openDevice();
            if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED ==device.getDeviceState())
            {
                isOpened = true;
            }
        }

        return isOpened;
    }

    private void adjustSenderButton()
    {
        boolean haveSenderAddress = false;

        for(RemoteEmailRecipientView view : mRecipientViewList)
        {
            if(view.getContent().equals(emailSenderAddressWithSuffix))
            {
                haveSenderAddress = true;
                break;
            }
        }

        for(RemoteEmailRecipientView view : mRecipientViewList)
        {
            view.setIsShowApplySenderButton(!haveSenderAddress);
        }
    }

    /**
     * Applies only on first-time setup, where saving is allowed once at least one row is
     * non-empty. Otherwise the button's clickable state is left untouched.
     */
    private void setSaveButtonEnable()
    {
        if(mIsFirstTimeSetEmail){
            boolean isDataOk = false;
            for (RemoteEmailRecipientView view : mRecipientViewList)
            {

                if (!TextUtils.isEmpty(view.getContent()))
                {
                    isDataOk = true;
                }
            }

            if(isDataOk && mIsFirstTimeSetEmail){
                navigationBar.setRightTvClickable(true);
            }else {
                navigationBar.setRightTvClickable(false);
            }
        }
    }
}
