/*
 * Fetches the user's storage subscription with a token header and no parameters. A success parses
 * the JSON body with Gson into a Bean. An empty body becomes a placeholder bean marked as empty.
 * The bean is stored on this request and in AccountManager before the callback gets it. Failures
 * pass their code and message straight to the callback. Bean holds the plan fields and exposes its
 * two timestamps both as raw longs and as formatted strings.
 */
package com.android.bc.account.BasicPlan;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.account.AccountManager;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/*
* Requests the user's storage subscription and stores the result in AccountManager.
* */

public class UserStoragePlanRequest extends GetRequest {

    /**
     * Called on both success and failure paths, so it must not be null.
     */
    private Callback callback;

    public interface Callback {
        void onConfirm(Bean bean);
        void onReject(int code, String message);
    }

    public UserStoragePlanRequest(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        // The endpoint takes no query parameters; the user is identified by the token header.
        return null;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return getHeaderWithToken();
    }

    @Override
    protected String getUrl() {
        return "https://apis.vendor.example/v1.0/users/@me/storage-subscription";
    }

    @Override
    protected BaseRequest.Delegate getDelegate() {
        return new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String s) {
                Log.d(getClass().getName(), "fortest (onConfirm) --- UserStoragePlanRequest s = " + s);
                Gson gson = new Gson();
                // Gson returns null for an empty body (an account without a plan): that gives an
                // empty bean marked as such.
                Bean bean = gson.fromJson(s, Bean.class);
                // The placeholder has isDataEmpty true and an empty device list, so callers can
                // iterate devices. Its other fields stay at zero, false or null.
                if (TextUtils.isEmpty(s) && bean == null) {
                    bean = new Bean();
                    bean.setDataEmpty(true);
                    bean.setDevices(new ArrayList<String>());
                }
                // Set before the callback runs, so getCallbackBean already returns this bean
                // inside onConfirm.
                mCallbackBean = bean;
                AccountManager.getInstance().setCloudBean(bean);
                callback.onConfirm(bean);
            }

            @Override
            public void onReject(int i, String s) {
                callback.onReject(i, s);
            }
        };
    }

    /**
     * Null until a successful response; a rejection leaves it unchanged.
     */
    private Bean mCallbackBean;

    public Bean getCallbackBean() {
        return mCallbackBean;
    }

    public static final class Bean
    {
        /**
         * Gson fills this from a JSON key of the same name and leaves it null when the key is
         * absent.
         */
        public SpeedPlay speedlyPlay;

        /**
         * These private fields have no annotations, so Gson fills each one from the JSON key that
         * matches its field name.
         */
        private int     id;
        private long  planId;
        private long    createdAt;
        private long    expiredAt;
        private long    usedSpace;
        private long    capacity;
        private int     lifetime;
        private int     deviceQuantity;
        private String  status;
        private boolean autoExtend;
        private boolean enableMotion;
        private boolean enableRegular;
        /**
         * False for parsed beans unless the JSON carries a key of this name; the empty-body
         * placeholder sets it true.
         */
        private boolean isDataEmpty = false;
        private List<String> devices;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getPlanId() {
            return planId;
        }

        public long getUsedSpace() {
            return usedSpace;
        }

        public boolean isAutoExtend() {
            return autoExtend;
        }

        public long getCapacity() {
            return capacity;
        }

        public int getLifetime() {
            return lifetime;
        }

        public int getDeviceQuantity() {
            return deviceQuantity;
        }

        public boolean isEnableMotion() {
            return enableMotion;
        }

        public boolean isEnableRegular() {
            return enableRegular;
        }

        /**
         * Treats expiredAt as epoch milliseconds and uses the default locale's date style, so the
         * text varies by locale, unlike getCreatedAt.
         */
        public String getExpiredAt() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            DateFormat df = DateFormat.getDateInstance();
            return df.format(new Date(expiredAt));
        }

        /**
         * Always uses the month/day/year pattern in the default time zone, reading createdAt as
         * epoch milliseconds.
         */
        public String getCreatedAt() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            return simpleDateFormat.format(new Date(createdAt));
        }

        public List<String> getDevices() {
            return devices;
        }

        /**
         * The raw epoch-millisecond values suit comparisons, which the formatted strings do not.
         */
        public long getExpiredAtWithLong() {
            return expiredAt;
        }

        public long getCreatedAtWithLong() {
            return createdAt;
        }

        public void setUsedSpace(long usedSpace) {
            this.usedSpace = usedSpace;
        }

        public void setCapacity(long capacity) {
            this.capacity = capacity;
        }

        public void setDeviceQuantity(int deviceQuantity) {
            this.deviceQuantity = deviceQuantity;
        }

        public void setExpiredAt(long expiredAt) {
            this.expiredAt = expiredAt;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public void setDevices(List<String> devices) {
            this.devices = devices;
        }

        public void setLifetime(int lifetime) {
            this.lifetime = lifetime;
        }

        public boolean isDataEmpty() {
            return isDataEmpty;
        }

        public void setDataEmpty(boolean dataEmpty) {
            isDataEmpty = dataEmpty;
        }

        /**
         * Filled by Gson from a nested object; both fields default to false and 0 when their keys
         * are missing.
         */
        public static class SpeedPlay
        {
            public boolean enabled;
            public long remainTrailTimes;
        }
    }
}
