/*
 * Sends a GET with all the UIDs joined into one parameter, then parses the JSON answer with Gson.
 * A good answer is cached in a static field shared by every instance and reduced to the list of
 * unregistered UIDs for the callback. A rejected request, or an answer without a zero result code
 * or without data, ends in onError and leaves the cache as it was.
 */
package com.android.bc.URLRequest.account;

import android.text.TextUtils;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the web site which of the given device UIDs have their warranty (product registration)
 * done. The last answer is kept for the register pages (getLastResult) until clearCache; the
 * callback gets the UIDs that are not registered yet.
 */
public class WarrantiesRequest extends GetRequest {
    private static final String URL_WARRANTIES = "https://vendor.example/wp-json/api-v2/products/warranties";

    /**
     * Static, so there is one cache for the whole process. Each successful answer replaces it,
     * failures don't touch it, and only clearCache empties it.
     */
    private static Bean sLastResult;

    private final List<String> mUids;
    private final Callback mCallback;

    public WarrantiesRequest(List<String> uids, Callback callback) {
        mUids = uids;
        mCallback = callback;
    }

    public static Bean getLastResult() {
        return sLastResult;
    }

    public static void clearCache() {
        sLastResult = null;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        Map<String, String> params = new HashMap<>();
        // For example, ["A1","B2"] becomes "A1,B2". A null list sends an empty value, and so does
        // an empty list.
        params.put("uids", mUids == null ? "" : TextUtils.join(",", mUids));
        return params;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }

    @Override
    protected String getUrl() {
        return URL_WARRANTIES;
    }

    @Override
    protected BaseRequest.Delegate getDelegate() {
        return new Delegate() {
            @Override
            public void onConfirm(String response) {
                // Gson returns null for an empty response, and the check below sends that to
                // onError.
                Bean bean = new Gson().fromJson(response, Bean.class);
                if (bean == null || bean.getResult() == null || bean.getResult().getCode() != 0 || bean.getData() == null) {
                    if (mCallback != null) {
                        mCallback.onError();
                    }
                    return;
                }
                // The answer is cached before the callback runs, so getLastResult already returns
                // it inside onResult.
                sLastResult = bean;
                List<String> unregistered = new ArrayList<>();
                if (bean.getData().getUids() != null) {
                    for (Bean.DataBean.UidsBean uid : bean.getData().getUids()) {
                        // For example, uids [{A, registered true}, {B, registered false}] yields
                        // ["B"]. A missing uids list yields an empty list, which still goes to
                        // onResult.
                        if (!uid.isRegistered()) {
                            unregistered.add(uid.getUid());
                        }
                    }
                }
                if (mCallback != null) {
                    mCallback.onResult(unregistered);
                }
            }

            @Override
            public void onReject(int code, String msg) {
                if (mCallback != null) {
                    mCallback.onError();
                }
            }
        };
    }

    /**
     * onResult receives only the unregistered UIDs, so an empty list means every UID that came
     * back is registered. onError carries no detail.
     */
    public interface Callback {
        void onResult(List<String> uidArray);

        void onError();
    }

    /** The answer: result.code 0 on success, data.uids one entry a UID asked for. */
    public static class Bean {
        private ResultBean result;
        private DataBean data;

        public ResultBean getResult() {
            return result;
        }

        public DataBean getData() {
            return data;
        }

        public static class ResultBean {
            private int code;

            public int getCode() {
                return code;
            }
        }

        public static class DataBean {
            private List<UidsBean> uids;

            public List<UidsBean> getUids() {
                return uids;
            }

            public static class UidsBean {
                private String uid;
                private boolean registered;
                private boolean emailRegistered;

                public String getUid() {
                    return uid;
                }

                public boolean isRegistered() {
                    return registered;
                }

                public boolean isEmailRegistered() {
                    return emailRegistered;
                }
            }
        }
    }
}
