/*
 * Shows and edits a device's email alert settings: a master toggle, a tip card when no sender or
 * recipient is set, and rows for schedule, sender, recipient, content and interval. getData asks
 * the presenter to load, and the presenter answers through the contract's view methods, which
 * update views or rebuild the rows with refreshRecyclerView. Choices in the pick dialogs are
 * written to a clone of the presenter's EmailInfo and passed back through setEmailInfo. The
 * presenter is given this fragment as its view on each visibility and drops its callback when
 * hidden. A flag allows one pending test email at a time.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCGradientButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCSelectDialog;
import com.android.bc.component.BCToast;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.component.LoadingDialog;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.NormalSelectItem;
import com.android.bc.deviceList.bean.RemoteEmailSenderItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.info.AppClient;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.Contract.RemoteEmailHomeContract;
import com.android.bc.remoteConfig.OutputSchedule.EmailNewScheduleFragment;
import com.android.bc.remoteConfig.OutputSchedule.NewVersionBaseScheduleFragment;
import com.android.bc.remoteConfig.Presenter.RemoteEmailHomePresenterImpl;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class RemoteEmailFragment extends BCFragment implements View.OnClickListener, RemoteEmailHomeContract.view {

    /**
     * Tags that identify rows and dialog options; item events carry them back, and the listeners
     * branch on them with equals.
     */
    private static final String EMAIL_SWITCH = "EMAIL_SWITCH";
    private static final String EMAIL_SCHEDULE = "EMAIL_SCHEDULE";
    private static final String EMAIL_SENDER = "EMAIL_SENDER";
    private static final String EMAIL_RECIPIENT = "EMAIL_RECIPIENT";
    private static final String EMAIL_CONTENT = "EMAIL_CONTENT";
    private static final String EMAIL_INTERVAL = "EMAIL_INTERVAL";
    /**
     * Option tags of the interval dialog; each maps to one stored interval code in
     * showEmailIntervalDialog.
     */
    private static final String EMAIL_INTERVAL_30_SEC = "EMAIL_INTERVAL_30_SEC";
    private static final String EMAIL_INTERVAL_1_MINUTE = "EMAIL_INTERVAL_1_MINUTE";
    private static final String EMAIL_INTERVAL_5_MINUTE = "EMAIL_INTERVAL_5_MINUTE";
    private static final String EMAIL_INTERVAL_10_MINUTE = "EMAIL_INTERVAL_10_MINUTE";
    private static final String EMAIL_INTERVAL_30_MINUTE = "EMAIL_INTERVAL_30_MINUTE";
    /**
     * Option tags of the content dialog; each maps to an attach type, and for pictures also a
     * picture attach type, in showEmailContentDialog.
     */
    private static final String EMAIL_NO_CONTENT = "EMAIL_NO_CONTENT";
    private static final String EMAIL_PICTURE_CONTENT = "EMAIL_PICTURE_CONTENT";
    private static final String EMAIL_TEXT_WITH_PICTURE_CONTENT = "EMAIL_TEXT_WITH_PICTURE_CONTENT";
    private static final String EMAIL_TEXT_WITH_VIDEO_CONTENT = "EMAIL_TEXT_WITH_VIDEO_CONTENT";

    private RemoteToggleView mEmailToggleView;
    private BCRemoteRecyclerAdapter mRecyclerViewAdapter;
    private PirNotOpenTipsView pirNotOpenTipsView;
    private RecyclerView mRecyclerView;
    private BCNavigationBar navigationBar;
    private View mEmailSenderRecipientCard;
    private BCGradientButton mEmailDescriptionButton;
    private TextView mEmailDescriptionTv;
    private TextView mGetHelpButton;

    /**
     * True while no test email is pending; sendEmailTest sets it false and onEmailTestCallback
     * sets it back to true, so repeated taps do not queue more tests.
     */
    private boolean mIsCanSendEmailTest = true;

    private LoadDataView loadDataView;
    private LoadingDialog mLoadingDialog;

    /**
     * Stays null until the first successful load; onFragmentVisible and loadDataSuccessfully use
     * that null to tell whether the page was ever built.
     */
    private ArrayList<Viewable> mViewableList;
    private BCSelectDialog mSelectEmailIntervalDialog;
    private BCSelectDialog mSelectEmailContentDialog;
    private AlertDialog mEmailTestDialog;
    /**
     * Created with the fragment but given its view only in onFragmentVisible, so callbacks reach
     * this fragment only while it is visible.
     */
    private RemoteEmailHomeContract.presenter mPresenter = new RemoteEmailHomePresenterImpl();

    @Override
    protected void onFragmentVisible() {
        // The view is set again on each visibility because onFragmentInVisible removes the
        // presenter callback.
        super.onFragmentVisible();
        mPresenter.setView(this);

        // Coming back from a sub-screen such as the sender editor, the rows are rebuilt from the
        // presenter's current bean, but only when an earlier load already built the list and
        // adapter.
        if (mPresenter.getSelDevice().getDeviceRemoteManager() != null  ) {
            // 当添加发件人成功之后并且之前加载过界面, 就重新刷新界面
            if (mPresenter.getEmailBean() != null && mViewableList != null && mRecyclerViewAdapter != null) {
                saveEmailInfoSuccessfully();
            }
        }

        // A test email is sent on its own only when email info, sender, recipient and server all
        // exist and the presenter reports changed data; mIsCanSendEmailTest keeps it from firing
        // again while a test is pending.
        if (mIsCanSendEmailTest && !mPresenter.isEmailInfoNull() && mPresenter.haveSenderAndRecipient() && !mPresenter.isEmailServerNull() && mPresenter.isDataChanged()) {
            Log.d(getClass().toString(), "onFragmentVisible: " + mPresenter.isEmailInfoNull() + mPresenter.haveSenderAndRecipient() + mPresenter.isEmailServerNull() + mPresenter.isDataChanged());
            sendEmailTest();
        }
        // Runs on every visibility, so the test button follows any sender, recipient or switch
        // change made on a sub-screen.
        adjustEmailTestButtonVisible();
    }

    /**
     * Switches the page to its loading state on the UI thread, then asks the presenter for data.
     * The result arrives later through loadDataSuccessfully or loadDataFailed, which swap the
     * loading view back out.
     */
    private void getData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setVisibility(View.GONE);
                loadDataView.setVisibility(View.VISIBLE);
                loadDataView.setLoading(R.string.nothing);
            }
        });
        mPresenter.getEmailData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initListener, because the listeners are attached to the views
        // and the adapter that initView creates.
        View view = inflater.inflate(R.layout.remote_config_email_fragment,container,false);

        // 初始化View
        initView(view);
        initListener();
        // 更新是否从来没有进入过这个Fragment
        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_NEVER_VISIT_REMOTE_EMAIL_FRAGMENT", false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Loading starts only after the view exists, since getData touches the RecyclerView and
        // the load view.
        super.onViewCreated(view, savedInstanceState);
        // 获取数据
        getData();
    }

    private void initListener() {
        // Turning the switch on without a sender and recipient shows the setup prompt and flips
        // the toggle back to off, without calling the presenter. Otherwise the toggle spins until
        // setUiAfterSetEmailSwitch reports the outcome.
        mEmailToggleView.setOnToggleItemClickListener(new RemoteToggleView.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                if (isToggleOnAfterClick) {
                    reportEvent("remoteEmailEnable");
                    if(mPresenter.isSenderAndRecipientNull()){
                        showEmailTipsDialog();
                        mEmailToggleView.setIsToggleOn(!isToggleOnAfterClick);
                        return;
                    }
                }else {
                    reportEvent("remoteEmailDisable");
                }
                mEmailToggleView.setIsLoading(true);
                mPresenter.setEmailSwitch(isToggleOnAfterClick);
            }
        });

        mEmailDescriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sender editor with true, the same entry point the setup prompt dialog
                // uses.
                goToSubFragment(RemoteEmailEditSenderFragment.newInstance(true));
                reportEvent("remoteEmailStartConfig");

            }
        });

        loadDataView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying repeats the full load, loading view included.
                getData();
            }
        });

        mGetHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help link opens either the in-app help screen or a web guide, depending on
                // the client type; closing the web page returns to the previous fragment.
                if (!AppClient.getIsReolinkClient()) {
                    RemoteEmailHelpFragment remoteEmailHelpFragment = RemoteEmailHelpFragment.newInstance();
                    goToSubFragment(remoteEmailHelpFragment);
                } else {
                    BaseWebViewFragment webViewFragment = new BaseWebViewFragment();
                    webViewFragment.setWebViewDisplayZoomControls(false);
                    webViewFragment.loadWebViewWithURL("https://support.camera-vendor.example/hc/en-us/articles/900000460426");
                    webViewFragment.setWebViewTitle(Utility.getResString(R.string.common_guide));
                    webViewFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
                        @Override
                        public void onWebViewClose() {
                            backToLastFragment();
                        }
                    });
                    goToSubFragment(webViewFragment);
                }

            }
        });

        mRecyclerViewAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                // Row taps are matched by tag. Schedule opens one of two schedule editors
                // depending on the presenter's schedule version, sender and recipient open their
                // editors with false, and content and interval open pick dialogs.
                if (tag.equals(EMAIL_SCHEDULE)) {
                    reportEvent("remoteEmailSchedule");
                    if(mPresenter.getIsNewScheduleVersion()){
                        goToSubFragment(NewVersionBaseScheduleFragment.newInstance(Utility.getResString(R.string.common_view_schedule),1));
                    }else {
                        goToSubFragment(new EmailNewScheduleFragment());
                    }
                }else if(tag.equals(EMAIL_SENDER)){
                    goToSubFragment(RemoteEmailEditSenderFragment.newInstance(false));
                }else if(tag.equals(EMAIL_RECIPIENT)){
                    RemoteEmailEditRecipientFragment fragment = RemoteEmailEditRecipientFragment.newInstance(false);
                    goToSubFragment(fragment);
                }else if(tag.equals(EMAIL_CONTENT)){
                    showEmailContentDialog();
                }else if(tag.equals(EMAIL_INTERVAL)){
                    showEmailIntervalDialog();
                }
            }
        });
        // The navigation bar's right text is the test email button; onClick below handles it.
        navigationBar.getRightTv().setOnClickListener(this);
    }

    /**
     * Puts the toggle into its loading state through a post on the RecyclerView, so the view
     * change runs on the UI thread whatever thread calls this. The result comes back through
     * setUiAfterSetEmailSwitch.
     */
    public void setEmailTaskOpen(boolean state){
        // 若正在更改开关状态则Toggle是Loading的状态
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
            mEmailToggleView.setIsLoading(true);
            }
        });
        mPresenter.setEmailSwitch(state);
    }

    /**
     * Builds five interval options and marks the one whose stored code matches the current
     * interval. The code pairs 3, 6, 30, 60 and 180 with the 30 second, 1, 5, 10 and 30 minute
     * labels. For example, an interval of 30 marks "5 minute". A stored value outside these five
     * leaves every option unmarked.
     */
    private void showEmailIntervalDialog() {
        ArrayList<Viewable> viewableArrayList = new ArrayList<>();
        String minute = Utility.getResString(R.string.email_settings_page_minute);
        String second = Utility.getResString(R.string.email_settings_page_second);
        String _30_seconds = "30 " + second;
        boolean is30SecondsSelect = 3 == mPresenter.getEmailBean().getInterval();
        viewableArrayList.add(new NormalSelectItem(EMAIL_INTERVAL_30_SEC, _30_seconds, "", is30SecondsSelect));
        String _1_minute = "1 " + minute;
        boolean is1MinuteSelect = 6 == mPresenter.getEmailBean().getInterval();
        viewableArrayList.add(new NormalSelectItem(EMAIL_INTERVAL_1_MINUTE, _1_minute, "", is1MinuteSelect));
        String _5_minute = "5 " + minute;
        boolean is5MinuteSelect = 30 == mPresenter.getEmailBean().getInterval();
        viewableArrayList.add(new NormalSelectItem(EMAIL_INTERVAL_5_MINUTE, _5_minute, "", is5MinuteSelect));
        String _10_minute = "10 " + minute;
        boolean is10MinuteSelect = 60 == mPresenter.getEmailBean().getInterval();
        viewableArrayList.add(new NormalSelectItem(EMAIL_INTERVAL_10_MINUTE, _10_minute, "", is10MinuteSelect));
        String _30_minute = "30 " + minute;
        boolean is30MinuteSelect = 180 == mPresenter.getEmailBean().getInterval();
        viewableArrayList.add(new NormalSelectItem(EMAIL_INTERVAL_30_MINUTE, _30_minute, "", is30MinuteSelect));
        BCRemoteRecyclerAdapter.OnItemEventListener listener = new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                // The choice is applied to a clone, not the presenter's bean, and handed over
                // through setEmailInfo. An unknown tag leaves the clone unchanged but still passes
                // it on.
                EmailInfo tempEmailInfo = (EmailInfo) mPresenter.getEmailBean().clone();
                if (tag.equals(EMAIL_INTERVAL_30_SEC)) {
                    tempEmailInfo.setInterval(3);
                }else if(tag.equals(EMAIL_INTERVAL_1_MINUTE)){
                    tempEmailInfo.setInterval(6);
                }else if(tag.equals(EMAIL_INTERVAL_5_MINUTE)){
                    tempEmailInfo.setInterval(30);
                }else if(tag.equals(EMAIL_INTERVAL_10_MINUTE)){
                    tempEmailInfo.setInterval(60);
                }else if(tag.equals(EMAIL_INTERVAL_30_MINUTE)){
                    tempEmailInfo.setInterval(180);
                }

                mPresenter.setEmailInfo(tempEmailInfo);

                // The dialog closes only after the choice has been handed to the presenter; the
                // null and showing check covers a dialog already dismissed.
                if (mSelectEmailIntervalDialog != null && mSelectEmailIntervalDialog.isShowing()) {
                    mSelectEmailIntervalDialog.dismiss();
                }
            }
        };
        mSelectEmailIntervalDialog = new BCSelectDialog.Builder(getContext())
                .setRecyclerViewLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false))
                .setTitle(Utility.getResString(R.string.email_settings_page_email_interval))
                .setRecyclerViewAdapter(viewableArrayList)
                .setRecyclerViewAdapterEventListener(listener)
                .create();


        mSelectEmailIntervalDialog.show();
    }

    /**
     * Decides which content option to mark from the attach type and picture attach type. 0 is no
     * attachment, 2 is video, 1 with picture type 1 is text with picture, and 3, or 1 with any
     * other picture type, is picture. For example, attach type 1 with picture type 0 marks
     * "picture".
     */
    private void showEmailContentDialog() {
        ArrayList<Viewable> viewableArrayList = new ArrayList<>();
        boolean selectNoContent = (mPresenter.getEmailBean().getAttachType() == 0);
        boolean selectPictureContent = (
                3 == mPresenter.getEmailBean().getAttachType()
                        || (1 == mPresenter.getEmailBean().getAttachType() && 1 != mPresenter.getEmailBean().getPictureAttachType()));
        boolean selectTextWithPictureContent = (1 == mPresenter.getEmailBean().getAttachType() && 1 == mPresenter.getEmailBean().getPictureAttachType());
        boolean isSelectVideoContent = 2 == mPresenter.getEmailBean().getAttachType();
        viewableArrayList.add(new NormalSelectItem(EMAIL_NO_CONTENT, Utility.getResString(R.string.email_attach_page_no_attach_item), "", selectNoContent));
        viewableArrayList.add(new NormalSelectItem(EMAIL_PICTURE_CONTENT, Utility.getResString(R.string.email_attach_page_attach_picture_item), "", selectPictureContent));
        // The text-with-picture and video options are listed only when the bean reports support,
        // so the dialog has two to four rows.
        if (mPresenter.getEmailBean().getIsSupportTextType()) {
            viewableArrayList.add(new NormalSelectItem(EMAIL_TEXT_WITH_PICTURE_CONTENT, Utility.getResString(R.string.email_attach_page_attach_picture_and_text_item), "", selectTextWithPictureContent));
        }
        if(mPresenter.getEmailBean().isSupportVideoAttachment()){
            viewableArrayList.add(new NormalSelectItem(EMAIL_TEXT_WITH_VIDEO_CONTENT, Utility.getResString(R.string.email_attach_page_attach_video_item), "", isSelectVideoContent));
        }
        BCRemoteRecyclerAdapter.OnItemEventListener listener = new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean switchValue, Bundle data) {
                EmailInfo tempEmailInfo = (EmailInfo) mPresenter.getEmailBean().clone();
                if (tag.equals(EMAIL_NO_CONTENT)) {
                    tempEmailInfo.setAttachType(0);
                } else if (tag.equals(EMAIL_PICTURE_CONTENT)) {
                    tempEmailInfo.setAttachType(1);
                    tempEmailInfo.setPictureAttachType(0);
                } else if (tag.equals(EMAIL_TEXT_WITH_PICTURE_CONTENT)) {
                    tempEmailInfo.setAttachType(1);
                    tempEmailInfo.setPictureAttachType(1);
                }else if(tag.equals(EMAIL_TEXT_WITH_VIDEO_CONTENT)){
                    tempEmailInfo.setAttachType(2);
                }

                mPresenter.setEmailInfo(tempEmailInfo);

                if (mSelectEmailContentDialog != null && mSelectEmailContentDialog.isShowing()) {
                    mSelectEmailContentDialog.dismiss();
                }
            }
        };
        mSelectEmailContentDialog = new BCSelectDialog.Builder(getContext())
                .setRecyclerViewLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false))
                .setTitle(Utility.getResString(R.string.email_settings_page_email_content))
                .setRecyclerViewAdapter(viewableArrayList)
                .setRecyclerViewAdapterEventListener(listener)
                .create();


        mSelectEmailContentDialog.show();
    }

    // 更新邮件开关Item的加载状态, 需要时同时更新开关状态
    private void setSwitchButton(boolean isLoading, boolean isNeedToSetState, boolean state) {
        // Only the first ToggleItem tagged EMAIL_SWITCH is updated, followed by one adapter
        // refresh. If there is no such row, nothing happens. mViewableList must already be built,
        // because iterating a null list throws.
        for (Viewable viewable : mViewableList) {
            if (!(viewable instanceof ToggleItem)) {
                continue;
            }
            ToggleItem toggleItem = (ToggleItem) viewable;
            if (!toggleItem.getTag().equals(EMAIL_SWITCH)) {
                continue;
            }
            toggleItem.setProcessing(isLoading);
            if (isNeedToSetState) {
                toggleItem.setIsToggled(state);
            }
            mRecyclerViewAdapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    protected void onFragmentInVisible() {
        // Pairs with setView in onFragmentVisible, so presenter results that arrive while the
        // fragment is hidden do not reach it.
        super.onFragmentInVisible();

        /* remove presenter callback*/
        mPresenter.removeCallback();
    }

    @Override
    public String getModuleName() {
        // Returns a fixed label, trailing spaces included.
        return "RemoteConfig    ";
    }

    @Override
    public void loadDataFailed() {
        // The failed state offers retry, which the listener set in initListener routes back to
        // getData.
        loadFailed();
    }

    @Override
    public void loadDataSuccessfully(boolean isShowEmailSwitchButton, boolean isEmailSwitchOpen, boolean isShowEmailSchedule, String sender, String recipient1, String recipient2, String recipient3, String emailContent, boolean isShowEmailInterval, String emailInterval, Boolean isIpc) {
        // The loading view is swapped for the list on every success, but the rows are built only
        // on the first call.
        loadDataView.loadSuccess();
        loadDataView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // 获取到数据后只执行一次这个初始化的代码
        if(mViewableList == null){
            mViewableList = new ArrayList<>();
            // The adapter gets mViewableList here. After that, refreshRecyclerView clears and
            // refills this same list and calls notifyDataSetChanged instead of calling setData
            // again.
            mRecyclerViewAdapter.setData(mViewableList);
            if (mPresenter.getIsPirDevice()) {
                // For PIR devices the warning view follows the RF detector's enabled state, and
                // its text explains that no alerts are sent while PIR is off.
                pirNotOpenTipsView.setVisibleByState(mPresenter.getSelDevice().getRFDetector().getIsEnable());
                pirNotOpenTipsView.setMessage(Utility.getResString(R.string.remote_config_no_alerts_when_pir_off));
            }
            // 判断是否显示测试邮件按钮
            adjustEmailTestButtonVisible();
            refreshRecyclerView(isShowEmailSwitchButton, isEmailSwitchOpen, isShowEmailSchedule, sender, recipient1, recipient2, recipient3, emailContent, isShowEmailInterval, emailInterval, isIpc);
        }

    }

    @Override
    public void setUiAfterSetEmailSwitch(boolean finalState, boolean isSuccess) {
        // The spinner is cleared and the toggle is set to the reported final state whether or not
        // the call succeeded. On success the rows and the test button are rebuilt with finalState
        // as the switch value; on failure only a toast is shown.
        mEmailToggleView.setIsLoading(false);
        mEmailToggleView.setIsToggleOn(finalState);
        if (isSuccess) {
            // 判断是否显示测试邮件按钮
            adjustEmailTestButtonVisible();
            refreshRecyclerView(mPresenter.getIsShowEmailSwitch(), finalState, mPresenter.getIsShowEmailSchedule(), mPresenter.getEmailBean().getSenderAddress(), mPresenter.getEmailBean().getRecAdd1(), mPresenter.getEmailBean().getRecAdd2(), mPresenter.getEmailBean().getRecAdd3(), mPresenter.getEmailContentString(mPresenter.getEmailBean()), mPresenter.isShowEmailInterval(), DeviceRemoteManager.getEmailIntervalString(mPresenter.getEmailBean().getInterval()), mPresenter.getSelDevice().getIsIPCDevice());

        } else {
            BCToast.showToast(getContext(), R.string.common_operate_failed);
        }
    }

    private void adjustEmailTestButtonVisible() {
        // Reads the current device from the global app manager rather than from the presenter. The
        // Boolean is unboxed in the condition below.
        Boolean isIPCDevice = GlobalAppManager.getInstance().getCurrentGlDevice().getIsIPCDevice();
        // 非IPC的旧NVR总是显示测试按钮, 其余设备需要已添加发件人和收件人并且开关打开
        if ((!mPresenter.isnNewNvr() && !isIPCDevice) || (!mPresenter.isSenderAndRecipientNull() && mPresenter.getIsEmailSwitchOpen())) {
            navigationBar.showConfirmTv(Utility.getResString(R.string.email_settings_page_email_test));
        } else {
            navigationBar.hideRightTv();
        }
    }


    @Override
    public void saveEmailInfoFailed() {
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    @Override
    public void saveEmailInfoSuccessfully() {
        // Rebuilds every row from the presenter's bean. onFragmentVisible also calls it, but only
        // once mViewableList exists, since refreshRecyclerView clears that list first.
        if (mPresenter.getEmailBean() != null) {
            refreshRecyclerView(mPresenter.getIsShowEmailSwitch(), mPresenter.getIsEmailSwitchOpen(), mPresenter.getIsShowEmailSchedule(), mPresenter.getEmailBean().getSenderAddress(), mPresenter.getEmailBean().getRecAdd1(), mPresenter.getEmailBean().getRecAdd2(), mPresenter.getEmailBean().getRecAdd3(), mPresenter.getEmailContentString(mPresenter.getEmailBean()), mPresenter.isShowEmailInterval(), DeviceRemoteManager.getEmailIntervalString(mPresenter.getEmailBean().getInterval()), mPresenter.getSelDevice().getIsIPCDevice());
        }
    }

    @Override
    public void onEmailTestCallback(boolean isSendEmailTestSuccessful, int ret) {
        // A result can arrive after the screen is gone, so it is dropped when the activity is
        // missing or finishing or the fragment is detached.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Reset before any dialog is built, so another test can be sent whether this one passed or
        // failed.
        mIsCanSendEmailTest = true;
        BCDialogBuilder dialogBuilder = new BCDialogBuilder(getContext());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // 如果成功复用成功的Dialog, 直接显示内容成功
        if (isSendEmailTestSuccessful) {
            // Success shows only a message, with no title.
            spannableStringBuilder.append(Utility.getResString(R.string.email_settings_page_send_email_tip));
        }
        // 如果失败展示可点击的Dialog, 点击后跳转到帮助界面
        else {
            String title = Utility.getResString(R.string.email_setting_page_test_failed_dialog_title);

            String solution = Utility.getResString(R.string.email_setting_page_test_failed_solution);

            String partialTip = Utility.getResString(R.string.email_setting_page_test_failed_dialog_msg);

            // The solution text is substituted into the failure message, and only that part is
            // made clickable.
            String tipsString = String.format(partialTip, solution);

            spannableStringBuilder.append(tipsString);
            // Clickable Span
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Utility.getResColor(R.color.hyperlink_text_color));
            // A tap on the link closes this result dialog and opens the help screen.
            // updateDrawState turns off the underline, so the link is shown by the color span
            // alone.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (mEmailTestDialog != null && mEmailTestDialog.isShowing()) {
                        mEmailTestDialog.dismiss();
                    }
                    RemoteEmailHelpFragment remoteEmailHelpFragment = RemoteEmailHelpFragment.newInstance();
                    goToSubFragment(remoteEmailHelpFragment);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            // The span indices assume the solution text ends the formatted message with exactly
            // one character after it. For example, a message of 50 characters and a solution of 10
            // gives a span from 39 to 49, covering the solution.
            int clickableStartIndex = tipsString.length() - solution.length() - 1;

            int clickableEndIndex = tipsString.length() - 1;

            Log.d(getClass().toString(), "onEmailTestCallback: clickableStartIndex = " + clickableStartIndex + " clickableEndIndex = " + clickableEndIndex);

            spannableStringBuilder.setSpan(clickableSpan, clickableStartIndex, clickableEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(colorSpan, clickableStartIndex, clickableEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            dialogBuilder.setTitle(title);

        }
        // LinkMovementMethod is what lets the ClickableSpan receive taps inside the message. The
        // positive button's handler does nothing, so the button only closes the dialog.
        mEmailTestDialog = dialogBuilder
                .setMessage(spannableStringBuilder)
                .setMovementMethod(LinkMovementMethod.getInstance())
                .setPositiveButton(R.string.common_i_got_it_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        // A touch outside does not close the dialog; it must be closed with the button.
        mEmailTestDialog.setCanceledOnTouchOutside(false);
        mEmailTestDialog.show();

    }

    public void refreshRecyclerView(boolean isShowEmailSwitchButton,
                                    boolean isEmailSwitchOpen,
                                    boolean isShowEmailSchedule,
                                    String sender,
                                    String recipient1,
                                    String recipient2,
                                    String recipient3,
                                    String emailContent,
                                    boolean isShowEmailInterval,
                                    String emailInterval,
                                    boolean isIpc) {
        // Every call starts from an empty list and a hidden help link, so the rows always reflect
        // only the arguments and presenter state of this call.
        mViewableList.clear();
        mGetHelpButton.setVisibility(View.GONE);

            // 如果显示邮件开关, 那么显示总开关
            if (isShowEmailSwitchButton) {
                mEmailDescriptionTv.setVisibility(View.VISIBLE);
                mEmailToggleView.setVisibility(View.VISIBLE);
                // 如果是新NVR那么显示关闭NVR的邮件
                if (mPresenter.isnNewNvr()) {
                    // On a new NVR the toggle gets an extra line of label text; other devices use
                    // the resource-id form without it.
                    mEmailToggleView.setData(Utility.getResString(R.string.remote_config_page_notification_section_email_item_label), isEmailSwitchOpen, true, Utility.getResString(R.string.remote_config_page_nvr_action_toggle));
                } else {
                    mEmailToggleView.setData(R.string.remote_config_page_notification_section_email_item_label, isEmailSwitchOpen, true);
                }
            } else {
                mEmailDescriptionTv.setVisibility(View.GONE);
                mEmailToggleView.setVisibility(View.GONE);
            }
            // The setup card shows only when the sender or recipient is missing and the email
            // toggle is either hidden or on.
            if(!mPresenter.isSenderAndRecipientNull()) {
                mEmailSenderRecipientCard.setVisibility(View.GONE);
            }else {
                // 关闭状态且有Toggle开关的时候不显示建议卡片
                if (isShowEmailSwitchButton && !isEmailSwitchOpen) {
                    mEmailSenderRecipientCard.setVisibility(View.GONE);
                }else {
                    mEmailSenderRecipientCard.setVisibility(View.VISIBLE);
                }
            }
            // 如果是新NVR并且开关是关闭的状态, 只显示信息, 其余全部清空
            if (mPresenter.isnNewNvr() && !isEmailSwitchOpen) {
                // This branch notifies the adapter with the list left empty and does not change
                // the RecyclerView's visibility.
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
            // 其余设备显示Item
            else  {
                if (!mPresenter.isSenderAndRecipientNull()) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // IPC显示开关并且开关关闭时什么都不显示, 否则显示各个Item
                    if (isShowEmailSwitchButton && !isEmailSwitchOpen && isIpc) {

                    } else {
                        mGetHelpButton.setVisibility(View.VISIBLE);
                        // 显示Schedule
                        if (isShowEmailSchedule) {
                            // The spacer row goes first, then the section divider is adjusted. The
                            // schedule row's explanation text is filled only when the presenter
                            // reports AI support.
                            mViewableList.add(new BlankItem());
                            adaptBottomLine(mViewableList);
                            // schedule item
                            String explainString = "";
                            if (mPresenter.isSupportAi()) {
                                explainString = Utility.getResString(R.string.remote_config_page_schedule_lable_tip);
                            }
                            // Devices that are not IPCs get group titles: the channel name above
                            // the schedule, and an all-channels title above the address rows.
                            if (!isIpc) {
                                mViewableList.add(new GroupTitleItem(mPresenter.getChannelName()));
                            }

                            mViewableList.add(new RemoteSubItem(true, EMAIL_SCHEDULE, Utility.getResString(R.string.common_view_schedule), "", false, explainString));

                        }
                        if (!isIpc) {
                            mViewableList.add(new BlankItem());
                            // all channel group
                            mViewableList.add(new GroupTitleItem(Utility.getResString(R.string.email_settings_page_all_ch_section_tip)));
                        } else {
                            mViewableList.add(new BlankItem());
                        }


                        // 显示Email的发件人, 收件人
                        adaptBottomLine(mViewableList);
                        // Empty addresses are replaced by prompts. The recipient row shows
                        // recipient1, or a prompt when all three are empty, and recipient2 and
                        // recipient3 are passed as extra lines.
                        String senderAdress = sender;
                        if (TextUtils.isEmpty(sender)) {
                            senderAdress = Utility.getResString(R.string.email_settings_page_add_sender_tip);
                        }
                        String recipient = recipient1;
                        if (TextUtils.isEmpty(recipient1) && TextUtils.isEmpty(recipient2) && TextUtils.isEmpty(recipient3)) {
                            recipient = Utility.getResString(R.string.email_settings_page_recipient_description);
                        }
                        mViewableList.add(new RemoteEmailSenderItem(EMAIL_SENDER, Utility.getResString(R.string.email_settings_page_sender_label), senderAdress,null, null, true));
                        // adaptBottomLine runs before each next row, so the row just added does
                        // not get a full-width bottom line when another row follows it.
                        adaptBottomLine(mViewableList);
                        mViewableList.add(new RemoteEmailSenderItem(EMAIL_RECIPIENT, Utility.getResString(R.string.email_settings_page_recipient_label), recipient, recipient2, recipient3, true));
                        adaptBottomLine(mViewableList);
                        // 显示Content
                        mViewableList.add(new RemoteSubItem(true, EMAIL_CONTENT, Utility.getResString(R.string.email_settings_page_email_content), emailContent));
                        // 需要时显示发送间隔
                        if (isShowEmailInterval) {
                            adaptBottomLine(mViewableList);
                            mViewableList.add(new RemoteSubItem(true, EMAIL_INTERVAL, Utility.getResString(R.string.email_settings_page_email_interval), emailInterval));
                        }
                    }


                } else {
                    // 当没有发件人时不显示邮件内容
                    mRecyclerView.setVisibility(View.GONE);
                }
                // 最后记得更新RecycleView
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
    }

    private void adaptBottomLine(ArrayList<Viewable> viewables) {
        // Only the last row is changed. An empty list returns at once, and rows that are neither
        // RemoteSubItem nor ToggleItem are left alone.
        if (viewables.size() == 0) {
            return;
        }
        if (viewables.get(viewables.size() - 1) instanceof RemoteSubItem) {
            RemoteSubItem lastViewable = (RemoteSubItem) viewables.get(viewables.size() - 1);
            lastViewable.setBottomLineFill(false);
        }else if(viewables.get(viewables.size() - 1) instanceof ToggleItem){
            ToggleItem lastViewable = (ToggleItem) viewables.get(viewables.size() - 1);
            lastViewable.setBottomLineFill(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the navigation bar's right text is handled here; it is the test email button.
        if (v == navigationBar.getRightTv()) {
            sendEmailTest();
        }
    }

    public void sendEmailTest() {
        // The checks run in a fixed order, sender, server, port, then recipient, and only the
        // first missing field is reported in a "please input" toast. For example, with both sender
        // and recipient empty, only the sender message appears.
        if (mPresenter.isSenderEmpty()) {
            String errorText = String.format(Utility.getResString(R.string.common_please_input_sth), Utility.getResString(R.string.email_settings_page_sender_address));
            BCToast.showToast(getContext(), errorText);
        } else if (mPresenter.isServerEmpty()) {
            String errorText = String.format(Utility.getResString(R.string.common_please_input_sth), Utility.getResString(R.string.email_settings_page_server_type_label));
            BCToast.showToast(getContext(), errorText);
        } else if (mPresenter.isPortEmpty()) {
            String errorText = String.format(Utility.getResString(R.string.common_please_input_sth), Utility.getResString(R.string.email_server_page_smtp_port_label));
            BCToast.showToast(getContext(), errorText);
        } else if (mPresenter.isRecipientEmpty()) {
            String errorText = String.format(Utility.getResString(R.string.common_please_input_sth), Utility.getResString(R.string.email_settings_page_recipient_label));
            BCToast.showToast(getContext(), errorText);
        } else if (mIsCanSendEmailTest) {
            if (getContext() == null) {
                return;
            }
            mLoadingDialog = new LoadingDialog(getContext(), true);
            mLoadingDialog.show();
            mLoadingDialog.setLoadingText(Utility.getResString(R.string.email_setting_page_set_email_test));
            // The flag is cleared only after the request is handed to the presenter;
            // onEmailTestCallback sets it back and closes this loading dialog.
            mPresenter.sendEmailTest();
            mIsCanSendEmailTest = false;
        }
    }

    private void initView(View view) {
        // Binds every view that the listeners and refreshRecyclerView use.
        mEmailDescriptionButton = view.findViewById(R.id.remote_config_email_sender_recipient_tips_card_button);
        mEmailSenderRecipientCard = view.findViewById(R.id.remote_config_email_sender_recipient_tips_card);
        mEmailDescriptionTv = view.findViewById(R.id.remote_config_email_toggle_description_tv);
        mEmailToggleView = view.findViewById(R.id.remote_config_email_toggle_button);
        pirNotOpenTipsView = view.findViewById(R.id.pir_not_open_tips_view);
        navigationBar = view.findViewById(R.id.remote_config_email_navigatebar);
        loadDataView = view.findViewById(R.id.email_load_data_view);
        mRecyclerView = view.findViewById(R.id.remote_eamil_home_recycleri_view);
        mGetHelpButton = view.findViewById(R.id.not_get_email_help_tv);

        navigationBar.setTitle(R.string.remote_config_page_notification_section_email_item_label);

        // The save button is hidden because edits are passed to the presenter as they are made.
        navigationBar.hideSaveButton();
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // 设置布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        // 初始化Adapter
        mRecyclerViewAdapter = new BCRemoteRecyclerAdapter(new ArrayList<Viewable>());
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }


    private void showEmailTipsDialog() {
        // Shown when the switch is turned on without addresses. OK opens the sender editor in the
        // same setup mode as the card button and reports the same event.
        AlertDialog emailTipsDialog = new BCDialogBuilder(getContext())
                .setTitle(R.string.remote_config_email_open_notes_title)
                .setMessage(R.string.remote_config_email_open_notes_content)
                .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToSubFragment(RemoteEmailEditSenderFragment.newInstance(true));
                        reportEvent("remoteEmailStartConfig");
                    }
                })
                .create();
        emailTipsDialog.show();
    }

    public void showDialog() {

        // Built and shown on the UI thread, so it can be called from any thread. The OK handler
        // does nothing, so the button only closes the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog mDeleteDialog = new BCDialogBuilder(getContext()).setMessage(R.string.email_settings_page_send_email_tip).setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

                mDeleteDialog.show();
            }
        });

    }

    private void loadFailed() {
        // Runs on the UI thread because presenter callbacks may arrive on another thread; the
        // failed state brings up the retry control.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDataView.setLoadFailedState(R.string.nothing);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Goes back one fragment before the base class handles the press, and returns the base
        // class's result.
        backToLastFragment();
        return super.onBackPressed();
    }
}
