/*
 * Account profile page that shows the display name, avatar and ID, with rows to change the
 * password, bind an email and bind third-party logins, plus a logout button. onViewCreated looks
 * up the views, wires the click handlers, fills in the fixed labels and makes the first avatar
 * load. Each time the fragment becomes visible it first paints from AccountManager's cached state,
 * then asks AccountManager to refresh and repaints when that succeeds. Every account value is read
 * from the AccountManager singleton. Clicks open sub-fragments through goToSubFragment, start
 * PickAvatarActivity for a result, or send a reset-password email.
 */
package com.android.bc.account.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.PickAvatarActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.account.IDCodeByEmailRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

public class AccountDetailFragment extends BCFragment implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult for the avatar picker; onActivityResult acts
     * only when this same code comes back.
     */
    private final static int PICK_AVATAR = 50;

    SettingsItemLayout mSilModifyPwd;
    SettingsItemLayout mSilId;
    SettingsItemLayout mSilBindEmail;
    private SettingsItemLayout mSilThird;
    private TextView mTvName;
    private ImageView mImRightIcon;
    private ImageView mImRightName;

    /**
     * Shared by both avatar loads. account_icon is shown when the URL is empty, and images are
     * downsampled by powers of two and decoded as RGB_565, which uses 2 bytes per pixel and has no
     * alpha.
     */
    public static DisplayImageOptions IMAGE_OPTION = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.account_icon)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565).build();  // 设置图片的解码类型

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: setEvents and initViewData both use the fields that findViews
        // assigns.
        findViews(view);
        setEvents();
        initViewData();
    }

    /**
     * 初始化view的数据.
     */
    private void initViewData() {
        reportEvent("sidebarUser");
        if (getView() != null) {
            View container = getView().findViewById(R.id.rl_container);
            // addHeight is never changed, so the bottom padding is 0 either way. Only the top
            // padding differs: 22dp when navigationAddHolder is true, otherwise 0.
            int addHeight = 0;
            if (ImmersiveEffectUtil.navigationAddHolder()) {
                // 添加Navigation Bar时在顶部加上相应的Padding
                container.setPadding(0,
                        Utility.dip2px(22.0F), 0, addHeight);
            } else {
                container.setPadding(0, 0, 0, addHeight);
            }
            // The ID label is a literal, not a string resource, so it is not translated.
            mSilId.setText("ID");
            mSilModifyPwd.setText(Utility.getResString(R.string
                    .sidebar_account_page_modify_password));
            mSilBindEmail.setText(Utility.getResString(R.string
                    .sidebar_account_page_mailbox));
            mSilThird.setText(Utility.getResString(R.string
                    .sidebar_account_page_bind_third_part));

            String displayName = AccountManager.getInstance().getDisplayName();
            mTvName.setText(displayName);
            ImageView im = getView().findViewById(R.id.im_icon);

            im.setOnClickListener(this);

            // After each successful load, onLoadingComplete deletes this URL's disk-cache entry,
            // so a later load cannot be served from an old disk copy of the avatar.
            ImageLoader.getInstance().displayImage(
                    AccountManager.getInstance().getAccountIcon(), im, IMAGE_OPTION, new
                            ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String name, View view) {
                        }

                        @Override
                        public void onLoadingFailed(
                                String name,
                                View view,
                                FailReason failReason) {
                        }

                        @Override
                        public void onLoadingCancelled(String name, View view) {
                        }

                        @Override
                        public void onLoadingComplete(String name, View view, Bitmap bitmap) {
                            DiskCacheUtils
                                    .removeFromCache(AccountManager.getInstance().getAccountIcon(),
                                            ImageLoader.getInstance().getDiskCache());
                        }
                    });  // 设置图片
        }
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (getActivity() != null) {
            ImmersiveEffectUtil.adaptStatusLight(getActivity().getWindow(), false);
        }
        setViewData();
        refreshData();
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press by returning to the previous fragment instead of letting the
        // activity handle it.
        backToLastFragment();
        return true;
    }

    @Override
    public String getModuleName() {
        return "LocalSettings";
    }

    private void setEvents() {
        mSilBindEmail.setOnClickListener(this);
        mSilModifyPwd.setOnClickListener(this);
        mSilThird.setOnClickListener(this);
        mImRightIcon.setOnClickListener(this);
        mImRightName.setOnClickListener(this);
        if (getView() != null) {
            getView().findViewById(R.id.im_back).setOnClickListener(this);
        }
    }

    private void refreshData() {
        AccountManager.getInstance().refreshAccount(
                new AccountManager.RefreshAccountDelegate() {
                    @Override
                    public void onSuccess() {
                        // The refresh finishes asynchronously, so views are touched only if the
                        // fragment is still resumed and visible.
                        if (AccountDetailFragment.this.isResumed() && AccountDetailFragment.this
                                .isVisible()) {
                            setViewData();
                        }
                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    private void setViewData() {
        String displayName = AccountManager.getInstance().getDisplayName();
        mTvName.setText(displayName);

        AccountBean.Email email = AccountManager.getInstance().getEmail();
        // isEmpty is true when there is no email object or its address is null or blank.
        boolean isEmpty = email == null || TextUtils.isEmpty(email.getAddress());
        String id = AccountManager.getInstance().getID();
        mSilId.setEndText(id);

        // The two rows follow different rules. Change-password is shown when there is an address
        // or a password; bind-email needs both. For example, an address with no password shows
        // only change-password, and an address with a password shows both rows.
        mSilModifyPwd
                .setVisibility(
                        !isEmpty || AccountManager.getInstance().isHasPassword() ?
                                View.VISIBLE : View.GONE);
        mSilBindEmail.setVisibility(
                !isEmpty && AccountManager.getInstance().isHasPassword()
                        ? View.VISIBLE : View.GONE);
        // The row is visible only when isEmpty is false, so email is non-null at this point.
        if (mSilBindEmail.getVisibility() == View.VISIBLE) {
            mSilBindEmail.setEndText(email != null ? email.getAddress() : displayName);
        }

        // This load passes no listener, so unlike the load in initViewData it does not clear the
        // disk-cache entry.
        ImageView im = getView().findViewById(R.id.im_icon);
        ImageLoader.getInstance().displayImage(
                AccountManager.getInstance().getAccountIcon(), im, IMAGE_OPTION, null);
    }

    private void findViews(View view) {
        mTvName = view.findViewById(R.id.tv_name_detail);
        mSilModifyPwd = view.findViewById(R.id.sil_account_modify_password);
        mSilId = view.findViewById(R.id.sil_account_id);
        mSilBindEmail = view.findViewById(R.id.sil_account_bind_email);
        mSilThird = view.findViewById(R.id.sil_third);
        // The third-party row is shown or hidden once, from the third_login boolean resource, and
        // is not changed later.
        mSilThird.setVisibility(Utility.getResBoolean(R.bool.third_login) ?
                View.VISIBLE : View.GONE);
        mImRightIcon = view.findViewById(R.id.im_right_icon);
        mImRightName = view.findViewById(R.id.im_right_name);
        // A tap on the bottom mask opens the rename screen, the same as im_right_name does in
        // onClick.
        view.findViewById(R.id.v_mask_bottom).setOnClickListener(this);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this request code with RESULT_OK and a non-null URI. The picked image is
        // shown straight from the URI, and then the file at the URI's path is deleted if it
        // exists.
        if (requestCode == PICK_AVATAR && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                ImageView im = getView().findViewById(R.id.im_icon);
                im.setImageURI(uri);

                File file = new File(uri.getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handlers are chosen by view id. im_right_icon and im_icon share the avatar action, and
        // v_mask_bottom and im_right_name share the rename action.
        switch (v.getId()) {
            case R.id.im_back:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;

            case R.id.im_right_icon:
            case R.id.im_icon:
                reportEvent("sidebarProfilePhoto");
                startActivityForResult(new Intent(getActivity(), PickAvatarActivity.class),
                        PICK_AVATAR);
                break;
            case R.id.v_mask_bottom:
            case R.id.im_right_name:
                reportEvent("sidebarName");
                goToSubFragment(new ChangeNameFragment());
                break;
            // Email logins, and accounts that already have a password, open the change-password
            // screen. Other accounts get a reset email only when a non-blank address exists;
            // without one, the tap does nothing.
            case R.id.sil_account_modify_password:
                // 如果不是默认登陆方式，并且没有设置过密码，直接发送重置密码邮件

                if (AccountManager.getInstance().getLoginType() == AccountManager.LOGIN_TYPE_EMAIL ||
                        AccountManager.getInstance().isHasPassword()) {
                    reportEvent("sidebarPassword");
                    goToSubFragment(new ChangeAccountPwdFragment());
                } else {
                    if (AccountManager.getInstance().getEmail() != null) {
                        String address = AccountManager.getInstance().getEmail().getAddress();
                        if (!TextUtils.isEmpty(address)) {
                            sendRequestAndShowVerifyDialog(address);
                        }
                    }
                }
                break;
            case R.id.sil_account_bind_email:
                reportEvent("sidebarBindEmail");
                goToSubFragment(new BindEmailFragment());
                break;
            case R.id.sil_third:
                reportEvent("sidebarBindAccount");
                goToSubFragment(new BindThirdFragment());
                break;
            case R.id.btn_logout:
                // Logs out first and then finishes the host activity, so no account screen is left
                // open afterwards.
                AccountManager.getInstance().logout();
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    private void sendRequestAndShowVerifyDialog(final String address) {
        // Sends the reset-password email request for the address asynchronously; the delegate
        // reports back on success or failure.
        IDCodeByEmailRequest.getInstanceOfGetBackPassword(
                address, new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String responseData) {
                        // The reply can arrive after the fragment has left, so the dialog is shown
                        // only while it is attached and has a context.
                        if (AccountDetailFragment.this.isDetached() ||
                                AccountDetailFragment.this.getContext() == null) {
                            return;
                        }
                        VerifySendEmailDialog verifySendEmailDialog = new VerifySendEmailDialog(
                                AccountDetailFragment.this.getContext(),
                                address,
                                2);
                        verifySendEmailDialog.show();
                    }

                    @Override
                    public void onReject(int errorCode, String errorMsg) {
                        if (AccountDetailFragment.this.isDetached()) {
                            return;
                        }
                        // Error code 20480 is shown as the account-not-exist message; every other
                        // code shows the generic mail-send failure message.
                        if (errorCode == 20480) {
                            Utility.showToast(R.string.common_account_account_not_exist);
                        } else {
                            Utility.showToast(R.string.common_mailbox_send_mail_failed);
                        }
                    }
                }).sendRequestAsync();
    }

}
