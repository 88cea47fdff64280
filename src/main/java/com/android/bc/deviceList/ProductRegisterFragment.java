/*
 * Runs the product warranty registration screen: the user enters an email, picks a country, fills
 * one or more order cards and submits them to a web service in a single JSON request. Order cards
 * live in the shared registers list, which the recycler adapter, each card's RegisterBean and the
 * JSON builder all read. Country data is loaded twice, first from a bundled raw file and then from
 * the network, and each load rebuilds the country list and may preselect the user's own country.
 * Submitting first validates the email and every card, then optionally fires a separate
 * subscription request and posts the warranty request. Success and exit states are sent as
 * analytics events and stored in shared preferences.
 */
package com.android.bc.deviceList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.account.WarrantiesRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.URLRequest.base.PostJsonRequest;
import com.android.bc.WebViewActivity;
import com.android.bc.account.AccountManager;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.azlist.AZItemEntity;
import com.android.bc.azlist.ChooseCountryFragment;
import com.android.bc.azlist.LettersComparator;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.LoadingDialog;
import com.android.bc.deviceList.bean.RegisterBean;
import com.android.bc.deviceList.viewholder.RegisterHolder;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductRegisterFragment extends BCFragment implements View.OnClickListener {
    /**
     * Static, so it is shared by all instances and must be set before a successful registration,
     * because reportSuccess reads it to choose which analytics event to send.
     */
    public static int enterWay;// 0：侧边栏  1：老用户提示  2：新用户提示
    private RecyclerView recycler;
    private TextView mTvLackEmail;
    private View mDividerEmail;
    private TextView tvWar;
    /**
     * Holds one bean per order card, in display order. The same list instance goes to the adapter
     * and to each bean's constructor, so changes here are what the cards show after the next
     * loadData call.
     */
    private ArrayList<RegisterBean> registers = new ArrayList<>();
    private DeviceListRecyclerAdapter mRecyclerAdapter;
    /**
     * True while a sub-fragment covers this screen; set by onFragmentInVisible and cleared by
     * onFragmentVisible, and checked before applying products chosen in the background.
     */
    private boolean mIsInvisible;
    /**
     * Code of the chosen country sent as user.country; it stays empty until a country is matched
     * from the list or picked by the user.
     */
    private String mCountryCode = "";
    private EditText mEditEmail;
    private View mCheckSubscripView;
    /**
     * Rebuilt on every setCountry call and handed to the country picker already sorted by first
     * letter.
     */
    private List<AZItemEntity<String>> countryList = new ArrayList<>();
    private View mTitleView;
    private NestedScrollView mScrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.product_regiseter_fragment, container, false);
    }

    @Override
    public boolean onBackPressed() {
        // Stores the largest int under the disallow key; submit later stores the current device
        // count under the same key, and cancelling a failed request stores the largest int again.
        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW", Integer.MAX_VALUE); // 点返回键，dialog将不再显示
        getActivity().finish();
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing or empty list of registered device UIDs means the user has never registered,
        // so a separate entry event is sent.
        List<String> registeredList = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_REGISTERED_DEVICE");
        if (registeredList == null || registeredList.size() == 0)
            reportEvent("Warranty", "enterWarrantyPageNeverRegister");
        mTitleView = view.findViewById(R.id.fr_title);
        view.findViewById(R.id.im_back1).setOnClickListener(this);
        mScrollView = view.findViewById(R.id.scroll_view);
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The scroll offset arrives in pixels and is converted to dip so the threshold
                // does not depend on screen density; for example an offset of 300 dip shows the
                // compact title and 200 dip hides it.
                float dipScrollY = Utility.px2dip(scrollY);
                mTitleView.setVisibility(dipScrollY > 250 ? View.VISIBLE : View.GONE);
            }
        });
        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds the first order card before the adapter exists, so the screen always starts with
        // exactly one card.
        mRecyclerAdapter = new DeviceListRecyclerAdapter(fetchItemsAfterAdd());
        recycler.setAdapter(mRecyclerAdapter);
        TextView tvReg = view.findViewById(R.id.tv_registered);
        // The "already registered" link shows only when the stored show-registration flag is
        // false; the flag defaults to true, so new installs hide it.
        tvReg.setVisibility(!(Boolean) Utility.getShareFileData(getContext(), "SHARE_IS_SHOW_PRODUCT_REGISTRATION", true) ? View.VISIBLE : View.GONE);
        tvReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvReg.getPaint().setAntiAlias(true);
        tvReg.setOnClickListener(this);
        tvWar = view.findViewById(R.id.tv_war);
        setWarrantyUrl();
        view.findViewById(R.id.tv_add_more_order).setOnClickListener(this);
        mEditEmail = view.findViewById(R.id.ed_order_email);
        // Validates the email only when the field loses focus, marking the divider red and showing
        // a message for empty or badly formed input, and restoring the normal divider for a valid
        // address.
        mEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String email = mEditEmail.getText().toString().trim();
                    if (TextUtils.isEmpty(email)) {
                        mDividerEmail.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
                        mTvLackEmail.setVisibility(View.VISIBLE);
                        String required = String.format(Utility.getResString(R.string.warranty_page_required_item_tip), Utility.getResString(R.string.common_mailbox_mailbox_description));
                        mTvLackEmail.setText(com.android.bc.R.string.common_mailbox_can_not_be_blank);
                    } else {
                        boolean isMatched = Utility.isEmailAddress(email);
                        if (!isMatched) {
                            mDividerEmail.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
                            mTvLackEmail.setVisibility(View.VISIBLE);
                            mTvLackEmail.setText(R.string.warranty_page_email_hint);
                        } else {
                            mDividerEmail.setBackgroundColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
                            mTvLackEmail.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // Prefills the email from the signed-in account when it has a non-empty address; the user
        // can still edit it.
        AccountBean.Email email = AccountManager.getInstance().getEmail();
        if (email != null && !TextUtils.isEmpty(email.getAddress())) {
            mEditEmail.setText(email.getAddress());
        }
        mCheckSubscripView = view.findViewById(R.id.im_sub);
        // The subscription box starts ticked unless the device locale or SIM country is in the
        // list checked by ofLimtCountry.
        mCheckSubscripView.setSelected(!ofLimtCountry());
        mCheckSubscripView.setOnClickListener(this);
        setUpTerms((TextView) view.findViewById(R.id.tv_agree));
        view.findViewById(R.id.rl_select_country).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        mDividerEmail = view.findViewById(R.id.v_divider_email);
        mTvLackEmail = view.findViewById(R.id.tv_lack_email);
        // Starts the network fetch first; the local file is parsed right after on the main thread,
        // and if the network answer arrives later it replaces the list built from the local data.
        initCountryData();
        setCountry(readLocalCountry(getContext()));
        // Must run after the adapter is set up and the first card added, because its callback
        // writes into registers.get(0) and reloads the adapter.
        initDefaultRegisters();
        View tvFx = view.findViewById(R.id.tv_fx);
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        // The extra notice is shown as soon as any device reports the reproduced hardware feature
        // equal to 1; null devices or missing profile data are skipped.
        for (Device d : deviceList) {
            if (d != null && d.getProfileDeviceInfo() != null && d.getProfileDeviceInfo().hwFeatures != null && d.getProfileDeviceInfo().hwFeatures.reproduced == 1) {
                tvFx.setVisibility(View.VISIBLE);
                break;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exit analytics run only when no registration succeeded; mRegSuccess is set only after
        // the user confirms the success dialog.
        WarrantiesRequest.clearCache();
        if (!mRegSuccess) {
            reportEvent("Warranty", "exitPage");
            String email = mEditEmail.getText().toString().trim();
            if (Utility.isEmailAddress(email)) { // 填写了邮箱
                reportEvent("Warranty", "emailFilledWhenExit");
            }
            // Each flag becomes true if at least one card has that field filled, so one event per
            // kind is reported no matter how many cards match.
            boolean hasPlatform = false, hasProducts = false, hasOrder = false;
            for (int i = 0; i < registers.size(); i++) { // 至少一个
                RegisterBean bean = registers.get(i);
                String platform = bean.platform;
                if (!TextUtils.isEmpty(platform)) {
                    hasPlatform = true;
                }
                ArrayList<SelectProductFragment.ProductInfoBean> productList = bean.productList;
                if (productList != null && productList.size() > 0) {
                    hasProducts = true;
                }
                if (!TextUtils.isEmpty(bean.orderEdt.getText())) {
                    hasOrder = true;
                }
            }

            if (hasPlatform) {
                reportEvent("Warranty", "platformSelectedWhenExit");
            }
            if (hasProducts) {
                reportEvent("Warranty", "deviceSelectedWhenExit");
            }
            if (hasOrder) {
                reportEvent("Warranty", "orderNoFilledWhenExit");
            }
        }
    }

    /**
     * Creates a product picker without showing it and lets it load its data so its callback can
     * prefill the first card with the products it found.
     */
    private void initDefaultRegisters() {
        SelectProductFragment selectProductFragment = new SelectProductFragment();
        selectProductFragment.setCallback(new SelectProductFragment.Callback() {
            @Override
            public void onQuit(ArrayList<SelectProductFragment.ProductInfoBean> productList, boolean steal) {
                // Results are dropped while another sub-fragment is on top, and also when the list
                // is null or empty.
                if (mIsInvisible || productList == null || productList.size() == 0) //如果当前不可见，不用处理选择的产品
                    return;
                // Only fills the first card, and only when that card has no products yet, so a
                // choice the user already made is never overwritten.
                RegisterBean firstRegister = registers.get(0);
                if (firstRegister.productList == null || firstRegister.productList.size() == 0) {
                    firstRegister.productList = productList;
                }
                mRecyclerAdapter.loadData(registers);
            }
        });
        selectProductFragment.setData();
    }

    /**
     * Fetches the country list asynchronously and passes the raw body to setCountry; a failed
     * request is ignored, so the list built from the local file stays in place.
     */
    private void initCountryData() {
        new GetRequest() {

            @Override
            protected String getUrl() {
                return "https://cdn.vendor.example/wp-content/assets/json/countries.json";
            }

            @Override
            protected BaseRequest.Delegate getDelegate() {
                return new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String s) {
                        setCountry(s);
                    }

                    @Override
                    public void onReject(int errorCode, String errorMsg) {

                    }
                };
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return null;
            }
        }.sendRequestAsync();
    }

    /**
     * Parses a JSON array of objects with name and code, rebuilds countryList, and selects the
     * entry whose code matches the user's country.
     */
    private void setCountry(String s) {
        // The network answer can arrive after the fragment has been detached, so the parse is
        // skipped then.
        if (isDetached())
            return;
        try {
            JSONArray jsonArray = new JSONArray(s);
            countryList.clear();
            // codeStr starts as the locale country and is replaced by the list's own spelling on a
            // case-insensitive match; for example a locale code "us" matching an entry "US" stores
            // "US" in mCountryCode.
            String codeStr = Utility.getUserCountry(), countryStr = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                AZItemEntity<String> item = new AZItemEntity<>();
                String country = obj.getString("name");
                item.setValue(country);
                String code = obj.getString("code");
                item.setCode(code);
                // If several entries match, the last one wins, since countryStr and codeStr are
                // overwritten on each match.
                if (code.equalsIgnoreCase(codeStr)) {
                    countryStr = country;
                    codeStr = code;
                }
                // The first character, upper-cased, is the sort letter used by LettersComparator
                // and by the picker's letter index.
                String firstLetter = country.substring(0, 1);
                item.setSortLetters(firstLetter.toUpperCase());
                countryList.add(item);
            }
            // With no match, the label and mCountryCode are left as they were, so an earlier
            // choice is kept; when the view is gone, it returns before sorting.
            if (!TextUtils.isEmpty(countryStr)) {
                if (getView() == null)
                    return;
                TextView tv = getView().findViewById(R.id.tv_select_country);
                tv.setText(countryStr);
                mCountryCode = codeStr;
            }
            Collections.sort(countryList, new LettersComparator());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the warranty detail sentence and makes its embedded link text open the warranty page
     * in a web view.
     */
    private void setWarrantyUrl() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String clickableMessage = Utility.getResString(R.string.warranty_page_device_warranty_detail_entry);
        String message = String.format(Utility.getResString(R.string.warranty_page_warranty_detail_entry), clickableMessage);
        // The span assumes the formatted message ends with the link text followed by exactly one
        // character; for example a 40-character message with a 12-character link text gives the
        // range 27 to 39.
        int clickableStartIndex = message.length() - clickableMessage.length() - 1, clickableEndIndex = message.length() - 1;
        spannableStringBuilder.append(message);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("WebViewActivity_URL_KEY", WARRANTY_PAGE_URL);
                intent.putExtra("WebViewActivity_TITLE_KEY", Utility.getResString(R.string.warranty_page_device_warranty_detail_entry));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drawing the ClickableSpan with no underline leaves the UnderlineSpan over the
                // same range as the only source of the underline.
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(clickableSpan, clickableStartIndex, clickableEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(underlineSpan, clickableStartIndex, clickableEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvWar.setText(spannableStringBuilder);
        tvWar.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adds one new card numbered after the existing ones and returns the same registers instance,
     * not a copy, so callers pass it straight to the adapter.
     */
    private List fetchItemsAfterAdd() {
        // Numbers are 1-based; a card created when two exist gets number 3.
        RegisterBean registerBean = new RegisterBean(registers.size() + 1, new RegisterHolder.InvalidNotifier() {
            @Override
            public void notifyInvalid(int position) {
                // The notifier receives the 1-based card number, hence the minus one; removing
                // card 3 removes index 2, and reLoadItems then renumbers the rest.
                registers.remove(position - 1);
                reLoadItems(false);
            }

            @Override
            public void notifyDeviceInvalid() {
                reLoadItems(false);
            }
        }, registers);
        registerBean.fragment = this;
        registers.add(registerBean);
        // The delete control is offered only while more than one card exists, so the last card can
        // never be removed.
        for (int i = 0; i < registers.size(); i++) {
            RegisterBean item = registers.get(i);
            item.setShowDelete(registers.size() > 1);
        }
        return registers;
    }

    @Override
    protected void onFragmentInVisible() {
        mIsInvisible = true;
        hideSoftInput();
        super.onFragmentInVisible();
    }

    @Override
    protected void onFragmentVisible() {
        mIsInvisible = false;
        super.onFragmentVisible();
    }

    /**
     * Renumbers cards from 1 in list order and refreshes their delete and after-submit flags; for
     * example after card 2 of 3 is removed, the old card 3 becomes card 2.
     */
    private void reLoadItems(boolean afterSubmit) {
        for (int i = 0; i < registers.size(); i++) {
            registers.get(i).setNumber(i + 1);
            registers.get(i).setShowDelete(registers.size() > 1);
            registers.get(i).setAfterSubmit(afterSubmit);
        }
        mRecyclerAdapter.loadData(registers);
    }

    @Override
    public void onClick(View v) {
        // Adding a card reloads the adapter with the whole list, not just the new item.
        if (v.getId() == R.id.tv_add_more_order) {
            reportEvent("Warranty", "clickAddMoreOrder");
            mRecyclerAdapter.loadData(fetchItemsAfterAdd());
        } else if (v.getId() == R.id.tv_registered) {
            reportEvent("Warranty", "openAlreadyRegisterTip");
            new BCDialogBuilder(getContext())
                    .setMessageWithLeftAlign(Utility.getResString(R.string.warranty_page_tip_for_registered_user))
                    .setPositiveButton(R.string.common_i_got_it_button, null)
                    .show();
        } else if (v == mCheckSubscripView) {
            // The subscription box is a selectable view; its selected state is read again when
            // submitting.
            mCheckSubscripView.setSelected(!mCheckSubscripView.isSelected());
        } else if (v.getId() == R.id.rl_select_country) {
            ChooseCountryFragment chooseCountryFragment = new ChooseCountryFragment();
            chooseCountryFragment.setCallback(new ChooseCountryFragment.Callback() {
                @Override
                public void countrySelected(String con, String code) {
                    // The picker reports the display name and code; both replace the current
                    // choice.
                    TextView tv = getView().findViewById(R.id.tv_select_country);
                    tv.setText(con);
                    mCountryCode = code;
                }
            });
            // The current code is passed so the picker can mark the country that is already
            // selected.
            chooseCountryFragment.setSortList(countryList, mCountryCode);
            goToSubFragment(chooseCountryFragment);
        } else if (v.getId() == R.id.btn_submit) {
            reportEvent("Warranty", "clickRegister");
            submit();
        } else if (v.getId() == R.id.im_back1) {
            onBackPressed();
        }
    }

    /**
     * Sends the email to the subscription endpoint with a fixed subject; it is fired alongside the
     * warranty request and its result is not awaited.
     */
    private void doSubscript() {
        new PostJsonRequest() {
            @Override
            protected String getUrl() {
                return "https://vendor.example/wp-json/api-v2/subscriptions/";
            }

            @Override
            protected BaseRequest.Delegate getDelegate() {
                // No delegate is supplied, so neither success nor failure of the subscription
                // reaches this screen.
                return null;
            }

            @Override
            protected String getJson() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("email", mEditEmail.getText().toString().trim());
                    jsonObject.put("subject", "Subscribe-for-business");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                ArrayMap<String, String> map = new ArrayMap<>();
                // The extra cookie header is added only when the base address contains a sandbox
                // or develop marker; otherwise the map is sent empty.
                if ("https://vendor.example/wp-json/api-v2".contains("sandbox") || "https://vendor.example/wp-json/api-v2".contains("develop")) {
                    map.put("Cookie", "reolink_internal_staff=yes");
                }
                return map;
            }
        }.sendRequestAsync();
    }

    /**
     * UIDs of every product placed in the last request body; cleared at the start of each submit
     * and appended while getJson builds the body, then saved on success.
     */
    private ArrayList<String> mRegistedUis = new ArrayList<>();

    /**
     * Validates first and only then shows a loading dialog and sends requests; a retry after a
     * network error runs this whole method again, including validation.
     */
    private void submit() {
        if (mCheckSubscripView.isSelected()) {
            reportEvent("Warranty", "subscribeWhenRegisterProduct");
        }
        mRegistedUis.clear();
        // Stored before validation, so even a submit that fails validation replaces the value
        // written by the back button.
        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW", GlobalAppManager.getInstance().getDevicesCount());
        if (checkBeforeSubmit()) {
            LoadingDialog loadingDialog = new LoadingDialog(getContext(), true);
            loadingDialog.show();
            // The subscription request is independent of the warranty request and is sent only
            // when the box is ticked.
            if (mCheckSubscripView.isSelected())
                doSubscript();
            new PostJsonRequest() {
                @Override
                protected String getUrl() {
                    return "https://vendor.example/wp-json/api-v2/products/warranties";
                }

                @Override
                protected BaseRequest.Delegate getDelegate() {
                    return new BaseRequest.Delegate() {
                        @Override
                        public void onConfirm(String s) {
                            // Old and new users are told apart by the same show-registration flag
                            // that controls the "already registered" link.
                            reportEvent("Warranty", !(Boolean) Utility.getShareFileData(getContext(), "SHARE_IS_SHOW_PRODUCT_REGISTRATION", true) ? "oldUserWarrantyRegisterSuccess" : "newUserWarrantyRegisterSuccess");
                            loadingDialog.dismiss();
                            // Resets the stored warranty request time to 0 after a successful
                            // registration.
                            Utility.setShareFileData(getContext(), "WARRANTY_REQUEST_TIME", 0);
                            List<String> registeredList = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_REGISTERED_DEVICE");
                            if (registeredList == null || registeredList.size() == 0)
                                reportEvent("Warranty", "registerSuccessFirstTime");
                            if (registeredList == null)
                                registeredList = new ArrayList<>();
                            // Merges this request's UIDs into the stored list; duplicates are not
                            // removed, so registering a UID twice stores it twice.
                            registeredList.addAll(mRegistedUis);
                            Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_REGISTERED_DEVICE", registeredList);
                            new BCDialogBuilder(getContext())
                                    .setTitle(R.string.warranty_page_register_success)
                                    .setPositiveButton(R.string.common_i_got_it_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Set only once the user dismisses the success dialog,
                                            // so onDestroy skips the exit events after the
                                            // activity finishes.
                                            mRegSuccess = true;
                                            reportSuccess();
                                            getActivity().finish();
                                        }
                                    })
                                    .show();
                        }

                        @Override
                        public void onReject(int errorCode, String errorMsg) {
                            // On failure the user can retry, which calls submit again, or cancel,
                            // which writes the largest int under the disallow key like the back
                            // button does.
                            loadingDialog.dismiss();
                            new BCDialogBuilder(getContext())
                                    .setTitle(R.string.warranty_page_network_error)
                                    .setPositiveButton(R.string.common_dialog_retry_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            submit();
                                        }
                                    })
                                    .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_PRODUCT_REGISTER_DISALLOW", Integer.MAX_VALUE);
                                            dialog.dismiss();
                                        }
                                    }, true)
                                    .show();
                        }
                    };
                }

                @Override
                protected String getJson() {
                    String s = null;
                    try {
                        JSONObject result = new JSONObject();
                        JSONObject user = new JSONObject();
                        JSONObject name = new JSONObject();
                        name.put("last", "");//姓名填空
                        user.put("name", name);
                        user.put("email", mEditEmail.getText().toString().trim());
                        user.put("country", mCountryCode);
                        result.put("user", user);
                        JSONArray orders = new JSONArray();
                        for (int i = 0; i < registers.size(); i++) {
                            JSONObject orderItem = new JSONObject();
                            RegisterBean bean = registers.get(i);
                            // Spaces are stripped from the order number, so "12 34 56" is sent as
                            // "123456".
                            orderItem.put("no", bean.orderEdt.getText().toString().replace(" ", ""));
                            orderItem.put("date", "");
                            String platform = bean.platform;
                            // For the "others" platform choice the free text typed by the user is
                            // sent instead of the option value.
                            if ("others".equalsIgnoreCase(platform)) {
                                platform = bean.platformEdt.getText().toString();
                            }
                            orderItem.put("from", platform);
                            JSONArray items = new JSONArray();
                            for (int j = 0; j < bean.productList.size(); j++) {
                                SelectProductFragment.ProductInfoBean productInfoBean = bean.productList.get(j);
                                JSONObject productItem = new JSONObject();
                                // The id is sent as a number and only when present; products
                                // without an id carry only model and UID.
                                if (!TextUtils.isEmpty(productInfoBean.id))
                                    productItem.put("id", Integer.valueOf(productInfoBean.id));
                                productItem.put("product", productInfoBean.model);
                                productItem.put("uid", productInfoBean.uid);
                                // UIDs are gathered here, while the body is built, so they exist
                                // before the success callback merges them into storage.
                                mRegistedUis.add(productInfoBean.uid);
                                items.put(productItem);
                            }
                            orderItem.put("items", items);
                            orders.put(orderItem);
                        }
                        result.put("orders", orders);
                        result.put("platform", "Android");
                        s = result.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return s;
                }

                @Override
                protected Map<String, String> getHeadersMap() {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    if ("https://vendor.example/wp-json/api-v2".contains("sandbox") || "https://vendor.example/wp-json/api-v2".contains("develop")) {
                        map.put("Cookie", "reolink_internal_staff=yes");
                    }
                    return map;
                }
            }.sendRequestAsync();
        }
    }

    /**
     * Chooses the entry event from enterWay, where 0 means side menu, 1 the old-user tip and any
     * other value the new-user tip, then sends one platform event if any card has a platform.
     */
    private void reportSuccess() {
        String enterStr;
        if (enterWay == 0)
            enterStr = "registerSuccessViaSider";
        else if (enterWay == 1)
            enterStr = "registerSuccessViaOldUserTip";
        else
            enterStr = "registerSuccessViaNewUserTip";
        reportEvent("Warranty", enterStr);
        for (int i = 0; i < registers.size(); i++) {
            RegisterBean bean = registers.get(i);
            String platform = bean.platform;
            if (!TextUtils.isEmpty(platform)) { // 注册成功并且选择了平台
                reportEvent("Warranty", "selectPlatformWhenRegisterSuccess");
                break;
            }
        }
    }

    private boolean mRegSuccess;

    /**
     * Checks email presence and format, then each card in order, stopping at the first card that
     * lacks a required platform or products; returns true only when everything passes.
     */
    private boolean checkBeforeSubmit() {
        boolean isOk = true;
        String email = mEditEmail.getText().toString().trim();
        // An empty email shows the required-field message built from the mailbox label, and the
        // format check is then skipped.
        if (TextUtils.isEmpty(email)) {
            isOk = false;
            mDividerEmail.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
            mTvLackEmail.setVisibility(View.VISIBLE);
            String required = String.format(Utility.getResString(R.string.warranty_page_required_item_tip), Utility.getResString(R.string.common_mailbox_mailbox_description));
            mTvLackEmail.setText(required);
        }
        if (isOk) {
            boolean isMatched = Utility.isEmailAddress(email);
            if (!isMatched) {
                mDividerEmail.setBackgroundColor(Utility.getResColor(R.color.common_red_text));
                mTvLackEmail.setVisibility(View.VISIBLE);
                mTvLackEmail.setText(R.string.warranty_page_email_hint);
                isOk = false;
            } else {
                mDividerEmail.setBackgroundColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
                mTvLackEmail.setVisibility(View.GONE);
            }
        }
        // The card loop runs even when the email already failed, but stops at the first bad card.
        for (int i = 0; i < registers.size(); i++) {
            RegisterBean bean = registers.get(i);
            if (!GlobalApplication.getInstance().isPlatformOptional()) {
                String platform = bean.platform;
                // A platform is required unless the application marks it optional; choosing
                // "others" also needs non-empty free text.
                if (!GlobalApplication.getInstance().isPlatformOptional() && (TextUtils.isEmpty(platform) || "others".equals(platform) && TextUtils.isEmpty(bean.platformEdt.getText()))) {
                    isOk = false;
                    break;
                }
            }
            ArrayList<SelectProductFragment.ProductInfoBean> productList = bean.productList;
            // Every card needs at least one product, whether or not platforms are optional.
            if (productList == null || productList.size() == 0) {
                isOk = false;
                break;
            }
        }
        // On failure every card is reloaded with the after-submit flag, so each can show its own
        // missing-field state.
        if (!isOk)
            reLoadItems(true);
        return isOk;
    }

    //    Country
    private static boolean ofLimtCountry() {
        // A fixed list of 49 two-letter country codes; the method returns true when the locale
        // country or the SIM country matches any of them, ignoring case.
        String limtCountryCode[] = {
                "AL", "VA", "NO", "IE", "FI", "PT", "EE", "GG", "SE", "AD",
                "NL", "CH", "AT", "CZ", "RS", "ME", "BY", "HR", "SM", "BG",
                "LV", "SK", "BE", "LT", "SI", "IS", "LI", "UA", "BA", "LU",
                "ES", "PL", "RO", "GR", "DK", "MT", "HU", "DE", "MK", "IT",
                "RU", "IM", "GB", "FR", "MD", "JE", "FO", "MC", "GI"
        };
        for (int i = 0; i < limtCountryCode.length; i++) {
            if (limtCountryCode[i].equalsIgnoreCase(Utility.getUserCountry())
                    || limtCountryCode[i].equalsIgnoreCase(Utility.getUserSimCountry())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Page opened by the link in the warranty detail sentence built in setWarrantyUrl.
     */
    private static final String WARRANTY_PAGE_URL = "https://vendor.example/warranty-and-return/";

    private void setUpTerms(TextView tv) {
        // Both policy addresses are literals here, so the return only applies if either is made
        // empty.
        if (TextUtils.isEmpty("https://partner.example/privacy-policy/") || TextUtils.isEmpty("https://partner.example/terms-conditions/"))
            return;
        String policy = Utility.getResString(R.string.help_config_page_privacy_policy_item_label);
        String terms = Utility.getResString(R.string.help_config_page_terms_item_label);
        // The sentence is formatted with the register label, the terms label and the policy label;
        // the spans below locate the two labels by their first occurrence in the result.
        String tip = String.format(Utility.getResString(R.string.warranty_page_agree_items), Utility.getResString(R.string.warranty_page_register), terms, policy);
        SpannableStringBuilder styledTip = new SpannableStringBuilder(tip);
        // The policy span opens the privacy page in a web view only while the fragment is attached
        // to an activity.
        styledTip.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.gotoWebViewActivity(
                                    "https://partner.example/privacy-policy/", Utility.getResString(R.string.help_config_page_privacy_policy_item_label));
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Utility.getResColor(R.color.preview_selected));
                        ds.setUnderlineText(true);
                    }
                },
                tip.indexOf(policy),
                tip.indexOf(policy) + policy.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The terms span works the same way as the policy span but opens the terms page.
        styledTip.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.gotoWebViewActivity(
                                    "https://partner.example/terms-conditions/", Utility.getResString(R.string.help_config_page_terms_item_label));
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Utility.getResColor(R.color.preview_selected));
                        ds.setUnderlineText(true);
                    }
                },
                tip.indexOf(terms),
                tip.indexOf(terms) + terms.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(styledTip);
        // LinkMovementMethod is what makes the clickable spans react to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //    地区
    public static String readLocalCountry(Context context) {
        // Reads the bundled country file as UTF-8 and returns it as one string, for setCountry to
        // parse.
        try {
            InputStream is = context.getResources().openRawResource(R.raw.z_country_code);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // Each line gets a trailing newline, so the text keeps its line breaks; the JSON
            // parser ignores them.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned only after a read error; passing it to setCountry makes the parser throw, which
        // is caught there.
        return "";
    }
}
