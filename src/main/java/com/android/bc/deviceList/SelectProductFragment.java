/*
 * Shows the user's admin devices for warranty product registration, split into devices already
 * registered and devices that can still be selected. setData starts from the cached or freshly
 * fetched warranty status and may look up activation times for some devices; unsolvedRequest
 * counts the lookups still pending, and setDataAfterGet builds the lists only once that count
 * reaches zero. getSelectListItems fills products and then calls loadSubModels, which fetches the
 * model catalog once into the static modelsData before showList renders. Leaving the page through
 * onBackPressed turns the selected products into ProductInfoBean entries and passes them to
 * Callback.onQuit.
 */
package com.android.bc.deviceList;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.bc.R;
import com.android.bc.URLRequest.account.WarrantiesRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.bean.BlankItem1;
import com.android.bc.deviceList.bean.OldProductItem;
import com.android.bc.deviceList.bean.OneLineTextItem;
import com.android.bc.deviceList.bean.ProductItem;
import com.android.bc.deviceList.bean.RegisterBean;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.LightControlFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProductFragment extends BCFragment {

    /**
     * Model catalog keyed by model name, each value a JSON array whose first object supplies "id"
     * and "product". It is static, so once one instance loads it, later instances reuse it and
     * skip the catalog request.
     */
    private static JSONObject modelsData;
    private LoadDataView mLoadDataView;
    /**
     * 3 × 365 days in milliseconds, which is 94,608,000,000; leap days are ignored. Unregistered
     * devices activated at least this long ago are left out of the selectable list.
     */
    private static final long THREE_YEARS = 3L * 365 * 24 * 60 * 60 * 1000;
    private static final double TWO_YEARS = 2L * 365 * 24 * 60 * 60 * 1000;
    private ArrayList<Viewable> oldProducts;
    /**
     * Selectable rows; rebuilt by getSelectListItems and read by showList, onBackPressed and
     * feedBackData.
     */
    ArrayList<ProductItem> products = new ArrayList<>();
    /**
     * Registration groups passed in by newInstance; onBackPressed removes entries from their
     * product lists, so the caller's objects are changed in place.
     */
    private ArrayList<RegisterBean> registers;
    private BCNavigationBar nav;
    private DeviceListRecyclerAdapter mSelectRecyclerAdapter;
    private RecyclerView rcyToSelect;
    private Callback callback;
    /**
     * Products already chosen in an earlier visit, matched by UID to pre-select rows and to
     * recover a chosen NVR model.
     */
    private ArrayList<ProductInfoBean> productList;
    /**
     * Number of activation-time lookups still pending; setDataAfterGet does nothing while this is
     * above zero.
     */
    private int unsolvedRequest = 0;

    public SelectProductFragment() {
        super();
    }

    /**
     * Stores both lists by reference rather than through fragment arguments, so they are set only
     * when the fragment is built through this method.
     */
    public static SelectProductFragment newInstance(ArrayList<ProductInfoBean> list, ArrayList<RegisterBean> registers) {
        SelectProductFragment dialog = new SelectProductFragment();
        dialog.registers = registers;
        dialog.productList = list;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_product_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nav = view.findViewById(R.id.nav);
        rcyToSelect = view.findViewById(R.id.rcy_to_select);
        // Everything below, including the first data load, runs only when the layout contains the
        // recycler view.
        if (rcyToSelect != null) {
            rcyToSelect.setLayoutManager(new LinearLayoutManager(getActivity()));
            mSelectRecyclerAdapter = new DeviceListRecyclerAdapter(null);
            rcyToSelect.setAdapter(mSelectRecyclerAdapter);

            setNav(view);

            mLoadDataView = view.findViewById(R.id.load_data_view);
            mLoadDataView.setTextVisible(false);
            // Retry reruns the whole load, which also resets the pending-request counter.
            mLoadDataView.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshUi();
                }
            });
            mLoadDataView.setVisibility(View.VISIBLE);

            setData();
        }
    }

    private void refreshUi() {
        setData();
    }

    private void setNav(View view) {
        BCNavigationBar nav = view.findViewById(R.id.nav);
        nav.setTitle(Utility.getResString(R.string.warranty_page_select_product));
        // The navigation bar's right button is repurposed as a Help button; its done-click
        // listener opens the registration help page.
        Button btnHelp = nav.getRightButton();
        int padding = (int) Utility.getResDimention(R.dimen.dp_5);
        btnHelp.setPadding(padding, padding, padding, padding);
        btnHelp.setBackgroundResource(R.drawable.select_products_help_layer);
        btnHelp.setText(R.string.common_view_help);
        nav.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back through this route still reports the current selection via
                // onBackPressed.
                onBackPressed();
            }
        });

        nav.setOnDoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSubFragment(new ProductRegHelpFragment());
            }
        });
    }

    /**
     * Two paths reach setDataAfterGet. If a successful warranty result is already cached, only
     * devices in it with admin rights, ability data and no known activation time (0) are looked
     * up. Otherwise a new request is sent for every UID from getQueryList, and every returned UID
     * not flagged as both registered and email-registered is looked up.
     */
    public void setData() {
        if (mLoadDataView != null) {
            mLoadDataView.setLoading();
        }

        // Reset before counting so a count left over from an earlier failed pass cannot block
        // setDataAfterGet.
        unsolvedRequest = 0;

        WarrantiesRequest.Bean bean = WarrantiesRequest.getLastResult();
        if (bean != null && bean.getResult().getCode() == 0) {
            List<WarrantiesRequest.Bean.DataBean.UidsBean> results = bean.getData().getUids();
            ArrayList<Device> deviceArrayList = new ArrayList<>();
            for (int i = 0; i < results.size(); i++) {
                Device device = GlobalAppManager.getInstance().getDeviceByUID(results.get(i).getUid());
                if (device != null && device.getHasAdminPermission() && device.isHasAbilityData() && device.getActivatedAt() == 0) {
                    deviceArrayList.add(device);
                }
            }

            // No lookups are needed, so the lists are built at once while the counter is still 0.
            if (deviceArrayList.size() == 0) {
                setDataAfterGet();
            }

            unsolvedRequest = deviceArrayList.size();

            for (int i = 0; i < deviceArrayList.size(); i++) {
                String uid = deviceArrayList.get(i).getDeviceUid();
                queryDeviceActiveTime(uid);
            }

            return;
        }

        new WarrantiesRequest(getQueryList(), new WarrantiesRequest.Callback() {
            @Override
            public void onResult(List<String> results) {
                // Results that arrive after the fragment is detached are dropped.
                if (isDetached()) {
                    return;
                }
                WarrantiesRequest.Bean b = WarrantiesRequest.getLastResult();
                WarrantiesRequest.Bean.DataBean data = b.getData();
                ArrayList<String> resultArray = new ArrayList<>();
                for (int i = 0; i < data.getUids().size(); i++) {
                    // A UID counts as done only when both flags are true. For example,
                    // registered=true with emailRegistered=false still triggers an activation-time
                    // lookup.
                    if (!(data.getUids().get(i).isRegistered() && data.getUids().get(i).isEmailRegistered())) {
                        resultArray.add(data.getUids().get(i).getUid());
                    }
                }
                if (resultArray.size() == 0) {
                    setDataAfterGet();
                } else {
                    // Set before any lookup starts, so that lookups resolving immediately in
                    // queryDeviceActiveTime count down from the full total.
                    unsolvedRequest = resultArray.size();
                    for (int i = 0; i < resultArray.size(); i++) {
                        String uid = resultArray.get(i);
                        queryDeviceActiveTime(uid);
                    }
                }
            }

            @Override
            public void onError() {
                if (null != mLoadDataView) {
                    mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                }
            }
        }).sendRequestAsync();
    }

    /**
     * Collects UIDs of devices that have ability data, admin permission and a non-empty UID;
     * devices failing any of these are never queried.
     */
    private List<String> getQueryList() {
        ArrayList<String> keyList = new ArrayList<>();
        List<Device> deviceArrayList = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < deviceArrayList.size(); i++) {
            Device device = deviceArrayList.get(i);
            if (device.isHasAbilityData() && device.getHasAdminPermission() &&
                    !TextUtils.isEmpty(device.getDeviceUid())) {
                keyList.add(device.getDeviceUid());
            }
        }

        return keyList;
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();

        hideSoftInput();

        // 注册产品页-enterProductSelectPage
        reportEvent("Warranty", "enterProductSelectPage");
    }

    /**
     * Runs after every resolved lookup but builds the lists only when none are pending and a
     * warranty result exists. With three lookups it returns early twice and builds on the third
     * call. The registered list is built before the selectable list because showList reads
     * oldProducts.
     */
    private void setDataAfterGet() {
        if (unsolvedRequest > 0) {
            return;
        }
        if (WarrantiesRequest.getLastResult() == null) {
            return;
        }

        List<WarrantiesRequest.Bean.DataBean.UidsBean> results = WarrantiesRequest.getLastResult().getData().getUids();
        ArrayList<Device> toSelects = new ArrayList<>();
        ArrayList<Device> registered = new ArrayList<>();

        // UIDs recorded locally as registered; used alongside the server flags.
        List<String> registeredDevices = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_REGISTERED_DEVICE");

        // With an empty server result, devices are sorted only by the local record, compared
        // without regard to case, and none are filtered by activation age.
        if (results.size() == 0) {
            List<String> deviceUIDList = getQueryList();
            for (int i = 0; i < deviceUIDList.size(); i++) {
                Device device = GlobalAppManager.getInstance().getDeviceByUID(deviceUIDList.get(i));
                boolean isR = false;
                String uid = deviceUIDList.get(i);
                for (int j = 0; j < registeredDevices.size(); j++) {
                    if (registeredDevices.get(j).equalsIgnoreCase(uid)) {
                        isR = true;
                        registered.add(device);
                        break;
                    }
                }
                if (!isR) {
                    toSelects.add(device);
                }
            }
        } else {
            for (int i = 0; i < results.size(); i++) {
                Device device = GlobalAppManager.getInstance().getDeviceByUID(results.get(i).getUid());
                if (device != null && device.getHasAdminPermission() && device.isHasAbilityData()) {
                    // A device is registered if the server sets both flags or the local record
                    // contains its UID; this check is case-sensitive, unlike the empty-result
                    // branch.
                    boolean isRegistered = (results.get(i).isEmailRegistered() && results.get(i).isRegistered());
                    if (isRegistered || registeredDevices.contains(results.get(i).getUid())) {
                        registered.add(device);
                    } else {
                        // An activation time of 0 means unknown, so such devices are always kept.
                        // For example, a device activated 94,608,000,000 ms or more before now is
                        // skipped.
                        if (device.getActivatedAt() != 0
                                && System.currentTimeMillis() - device.getActivatedAt() >= THREE_YEARS) {
                            continue;
                        }
                        toSelects.add(device);
                    }
                }
            }
        }

        getRegisteredListItems(registered);
        getSelectListItems(toSelects);
    }

    /**
     * Resolves one pending lookup. A device that is missing or already has an activation time
     * counts as done at once. Otherwise the device profile is fetched and p2p.activatedAt is
     * stored on the Device, so later passes find it and skip the request.
     */
    private void queryDeviceActiveTime(final String uid) {
        final Device device = GlobalAppManager.getInstance().getDeviceByUID(uid);
        if (device == null || device.getActivatedAt() > 0) {
            unsolvedRequest--;
            setDataAfterGet();
            return;
        }

        new GetRequest() {
            @Override
            protected String getUrl() {
                return String.format("%s/devices/%s/profile", "https://apis.vendor.example/v1.0", uid);
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String json) {
                        if (isDetached()) {
                            return;
                        }
                        Log.d(this.getClass().toString(), "onConfirm: json = " + json);
                        try {
                            Gson gson = new Gson();
                            ProfileDeviceInfoBean object = gson.fromJson(json, ProfileDeviceInfoBean.class);
                            long activatedAt = object.getP2p().getActivatedAt();
                            device.setActivatedAt(activatedAt);
                            // Decrement only after the activation time is stored, so the final
                            // list build sees it.
                            unsolvedRequest--;
                            setDataAfterGet();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != mLoadDataView) {
                                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                            }
                        }
                    }

                    @Override
                    public void onReject(int error, String errorMessage) {
                        if (isDetached()) {
                            return;
                        }
                        if (null != mLoadDataView) {
                            mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                        }
                    }
                };
            }

            @Override
            protected Map<String, String> getParamsMap() {
                return null;
            }

            @Override
            protected java.util.Map<String, String> getHeadersMap() {
                return null;
            }
        }.sendRequestAsync();
    }

    /**
     * Reports every selected row to the callback, then always returns to the previous fragment and
     * consumes the back press.
     */
    @Override
    public boolean onBackPressed() {
        if (callback != null) {
            boolean moved = false;
            ArrayList<ProductInfoBean> list = new ArrayList<>();
            for (int i = 0; i < products.size(); i++) {
                ProductItem product = products.get(i);
                if (product.isSelect()) {
                    // A selected row that also belongs to another registration is removed from
                    // that registration's list, only at the first match. Any such removal makes
                    // the callback's move flag true.
                    if (product.isInOtherOrder() && registers != null) {
                        registerLoop:
                        for (int j = 0; j < registers.size(); j++) {
                            RegisterBean register = registers.get(j);
                            ArrayList<ProductInfoBean> products = register.productList;
                            for (int k = 0; k < products.size(); k++) {
                                ProductInfoBean productInfoBean = products.get(k);
                                if (productInfoBean.uid.equals(product.getUid())) {
                                    products.remove(productInfoBean);
                                    moved = true;
                                    break registerLoop;
                                }
                            }
                        }
                    }

                    String modelId = "0";
                    String modelName = product.getModel();

                    // For NVRs, a catalog entry (getProducts not null) means the ID and model come
                    // from the row's recorded choice; otherwise id "0" and the raw model name are
                    // used.
                    if (product.getNVR()) {
                        if (product.getProducts() == null) {
                            list.add(new ProductInfoBean(modelId, modelName, product.getUid()));
                        } else {
                            list.add(new ProductInfoBean(product.getID(), product.getNVRModel(), product.getUid()));
                        }
                    } else {
                        // Other devices take id and product name from the first catalog entry for
                        // their model; with no entry they keep "0" and the raw model. A JSON error
                        // drops that row from the result.
                        try {
                            JSONArray productInfoArray = getProductArrayOfModel(product.getModel());
                            if (productInfoArray != null) {
                                modelId = productInfoArray.getJSONObject(0).getString("id");
                                modelName = productInfoArray.getJSONObject(0).getString("product");
                            }
                            list.add(new ProductInfoBean(modelId, modelName, product.getUid()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            callback.onQuit(list, moved);
        }

        backToLastFragment();
        return true;
    }

    /**
     * Used when the view is gone and the rows cannot be shown. Every product, selected or not, is
     * reported with its catalog ID and name. If any product is an NVR, an empty list is reported
     * instead, because no model can be picked for it here.
     */
    private void feedBackData() {
        if (callback != null) {
            ArrayList<ProductInfoBean> list = new ArrayList<>();
            for (int i = 0; i < products.size(); i++) {
                ProductItem product = products.get(i);
                String modelId = "0";
                if (product.getNVR()) {
                    list.clear();
                    callback.onQuit(list, false);
                    return;
                }
                try {
                    String modelName = product.getModel();
                    JSONArray productInfoArray = getProductArrayOfModel(product.getModel());

                    if (productInfoArray != null) {
                        modelId = productInfoArray.getJSONObject(0).getString("id");
                        modelName = productInfoArray.getJSONObject(0).getString("product");
                    }

                    list.add(new ProductInfoBean(modelId, modelName, product.getUid()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            callback.onQuit(list, false);
        }
    }

    /**
     * Returns null when the catalog is not loaded or has no array for the model; callers then fall
     * back to id "0" and the raw model name.
     */
    private JSONArray getProductArrayOfModel(String model) {
        JSONArray productInfoArray = null;
        try {
            if (modelsData != null) {
                productInfoArray = modelsData.getJSONArray(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productInfoArray;
    }

    /**
     * Requests the catalog only when no instance has loaded it yet.
     */
    private void loadSubModels() {
        if (modelsData != null) {
            showList();
            return;
        }
        new GetRequest() {
            @Override
            protected String getUrl() {
                return "https://www.vendor.example/wp-json/reo-v2/models/products";
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String response) {
                        if (isDetached()) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            int resultCode = object.getJSONObject("result").getInt("code");
                            // Only a result code of 0 stores the catalog; any other code, a JSON
                            // error or a rejection shows the failed state.
                            if (resultCode == 0) {
                                SelectProductFragment.modelsData = object.getJSONObject("data");
                                showList();
                            } else {
                                if (null != mLoadDataView) {
                                    mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != mLoadDataView) {
                                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                            }
                        }
                    }

                    @Override
                    public void onReject(int error, String errorMessage) {
                        if (isDetached()) {
                            return;
                        }
                        if (null != mLoadDataView) {
                            mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
                        }
                    }
                };
            }

            @Override
            protected Map<String, String> getParamsMap() {
                // Sends all product models comma-joined under "models". For example, models A and
                // B give "A,B", with no trailing comma.
                Map<String, String> map = new ArrayMap<>();
                StringBuilder buffer = new StringBuilder();
                for (int i = 0; i < products.size(); i++) {
                    ProductItem product = products.get(i);
                    String model = product.getModel();
                    buffer.append(model);
                    if (i != products.size() - 1) {
                        buffer.append(",");
                    }
                }
                map.put("models", buffer.toString());
                return map;
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                Map<String, String> map = new ArrayMap<>();
                String url = "https://www.vendor.example/wp-json/reo-v2";
                if (url.contains("sandbox") || url.contains("develop")) {
                    map.put("Cookie", "vendor_internal_staff=yes");
                }
                return map;
            }
        }.sendRequestAsync();
    }

    /**
     * Attaches each product's catalog array, then builds the rows in this order: optional
     * same-order tip, the two-year tip, a blank, the selectable products, the UID/model usage note
     * if there are products, the registered products with their header, and a trailing blank if
     * either list has rows.
     */
    private void showList() {
        if (rcyToSelect != null) {
            for (int i = 0; i < products.size(); i++) {
                JSONArray productInfoArray = getProductArrayOfModel(products.get(i).getModel());
                products.get(i).setProducts(productInfoArray);
            }

            boolean haveSelectable = products.size() > 0;
            // The same-order tip appears only when there are selectable products and this
            // preference has been turned off; its default is true.
            boolean showRegisterTips = Utility.getShareFileData(getContext(),
                    "SHARE_IS_SHOW_PRODUCT_REGISTRATION", true);
            ArrayList<Viewable> list = new ArrayList<>();
            if (haveSelectable && !showRegisterTips) {
                list.add(new OneLineTextItem(Utility.getResString(R.string.warranty_page_register_in_same_oder), 11));
            }
            String text = Utility.getResString(R.string.warranty_page_select_product_2year_tip);
            List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
            // The refurbished-products note is appended at most once, as soon as any device
            // reports reproduced == 1.
            for (Device d : deviceList) {
                if (d.getProfileDeviceInfo() != null) {
                    if (d.getProfileDeviceInfo().hwFeatures.reproduced == 1) {
                        text += Utility.getResString(R.string.warranty_refurbished_products_register_within_time);
                        break;
                    }
                }
            }
            list.add(new OneLineTextItem(text, 11));
            list.add(new BlankItem1(Utility.getResDimention(R.dimen.dp_20)));
            list.addAll(products);
            if (products.size() > 0) {
                list.add(new OneLineTextItem(Utility.getResString(R.string.warranty_page_uid_model_usage), 11));
            }
            list.addAll(oldProducts);
            if (products.size() > 0 || oldProducts.size() > 0) {
                list.add(new BlankItem1());
            }
            mSelectRecyclerAdapter.loadData(list);
            if (getView() != null) {
                // The "no device" message depends only on selectable products, so it also shows
                // when only registered ones exist.
                getView().findViewById(R.id.tv_no_device).setVisibility(haveSelectable ? View.GONE : View.VISIBLE);
                mLoadDataView.setVisibility(View.GONE);
            }
        } else {
            // 界面已不存在，直接回传产品数据
            feedBackData();
        }
    }


    // 已注册过的产品
    private List getRegisteredListItems(ArrayList<Device> deviceList) {
        // Rebuilds oldProducts from scratch. Icons are always null for these rows, and a section
        // header is put first only when at least one device exists.
        oldProducts = new ArrayList<>();
        Device device;
        for (int i = 0; i < deviceList.size(); i++) {
            device = deviceList.get(i);
            String icon =  null;

            String model = device.getModel();
            OldProductItem oldProduct = new OldProductItem(icon, device.getName(), model,
                    device.getDeviceUid());
            oldProduct.setNvr(device.getIsNVRFromSDK());
            oldProducts.add(oldProduct);
        }

        if (oldProducts.size() > 0) {
            oldProducts.add(0, new OneLineTextItem(Utility.getResString(R.string.warranty_page_registered_products)));
        }

        return products;
    }

    // 未注册前可以选择的产品
    private List getSelectListItems(ArrayList<Device> deviceList) {
        Device device;
        // Cleared first so a retry does not duplicate rows.
        products.clear();

        for (int i = 0; i < deviceList.size(); i++) {
            device = deviceList.get(i);
            String model = device.getModel();
            // This model name is mapped to its base name before the catalog lookup.
            if ("RLN8-410-E".equalsIgnoreCase(model)) {
                model = "RLN8-410";
            }

            String nvrModel = "";

            boolean isSelect = false;
            if (productList != null) {
                for (int j = 0; j < productList.size(); j++) {
                    ProductInfoBean productInfoBean = productList.get(j);
                    boolean isUid = productInfoBean.uid.equals(device.getDeviceUid());
                    if (isUid) {
                        isSelect = true;
                        // For an NVR that was chosen before, the model previously picked is kept
                        // so onBackPressed can report it.
                        if (device.getIsNVRFromSDK()) {
                            nvrModel = productInfoBean.model;
                        }
                        break;
                    }
                }
            }
            boolean isInOtherOrder = false;
            // Membership in another registration is checked only for rows not already selected, so
            // a selected row never shows as belonging to another order.
            if (!isSelect && registers != null) {
                for (int j = 0; j < registers.size(); j++) {
                    RegisterBean register = registers.get(j);
                    ArrayList<ProductInfoBean> products = register.productList;
                    if (products != null) {
                        for (int k = 0; k < products.size(); k++) {
                            ProductInfoBean productInfoBean = products.get(k);
                            if (productInfoBean.uid.equals(device.getDeviceUid())) {
                                isInOtherOrder = true;
                                break;
                            }
                        }
                    }
                }
            }

            String iconUrl = LightControlFragment.getImageUrl(device, 0);
            boolean isNvr = getDeviceIsNvr(device);
            ProductItem product = new ProductItem(iconUrl, device.getName(),
                    isInOtherOrder, model, device.getDeviceUid(), isSelect, isNvr);
            product.setNVRModel(nvrModel);
            products.add(product);
        }

        // The catalog step runs last because its request parameters are read from the rows just
        // built.
        loadSubModels();
        return products;
    }

    /**
     * Asks the SDK first through a one-element output array. Only if that query fails does it fall
     * back to the device type name, treating both NVR types as NVR.
     */
    private boolean getDeviceIsNvr(Device device) {
        boolean ret = false;
        boolean[] isNvr = new boolean[1];
        boolean successful = device.getIsNVRFromSDK(isNvr);
        if (successful) {
            ret = isNvr[0];
        } else {
            String deviceType = device.getDeviceType();
            if (BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_NVR.getName().equals(deviceType)
                    || BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_WIFI_NVR.getName().equals(deviceType)) {
                ret = true;
            }
        }
        return ret;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * One chosen product as reported to the callback: a catalog ID ("0" when unknown), a model or
     * product name, and the device UID.
     */
    public static class ProductInfoBean {
        public String id;
        public String model;
        public String uid;

        public ProductInfoBean(String id, String model, String uid) {
            this.id = id;
            this.model = model;
            this.uid = uid;
        }
    }

    public interface Callback {
        /**
         * Receives the chosen products; isMove is true when onBackPressed took a product out of
         * another registration's list.
         */
        void onQuit(ArrayList<ProductInfoBean> list, boolean isMove);
    }
}
