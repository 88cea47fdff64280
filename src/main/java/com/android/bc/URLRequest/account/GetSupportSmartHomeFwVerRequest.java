/*
 * Asks the server for the newest firmware of type 3 for a device by wrapping a
 * GetLatestRomRequest, which supplies the URL, parameters and headers. The reply is parsed with
 * Gson into a Bean. An unparseable or empty body reports onFailed(0, ""); otherwise the first
 * file's details, or placeholders when no file is listed, go to GetSmartHomeVerCallback. The
 * callback and firmware version are fixed at construction because the class offers no setters.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.EmergencyUpdateBoard.GetLatestRomRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.google.gson.Gson;

import java.util.Map;

public class GetSupportSmartHomeFwVerRequest
extends GetRequest {
    /**
     * A null callback makes onConfirm ignore the reply.
     */
    private GetSmartHomeVerCallback mGetSmartHomeVerCallback;
    // Firmware type 3 is queried through the shared latest-ROM request
    private GetLatestRomRequest wrappedRequest;

    public GetSupportSmartHomeFwVerRequest(String uid, String currentFwVer, GetSmartHomeVerCallback getSmartHomeVerCallback) {
        this.mGetSmartHomeVerCallback = getSmartHomeVerCallback;
        // Here uid and firmware version are passed in the same order the constructor receives
        // them.
        this.wrappedRequest = new GetLatestRomRequest(uid, currentFwVer, 3);
    }

    @Override
    protected Map<String, String> getParamsMap() {
        return this.wrappedRequest.getParamsMap();
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return this.wrappedRequest.getHeadersMap();
    }

    @Override
    protected String getUrl() {
        return this.wrappedRequest.getUrl();
    }

    @Override
    protected BaseRequest.Delegate getDelegate() {
        return new BaseRequest.Delegate(){

            @Override
            public void onConfirm(String response) {
                if (GetSupportSmartHomeFwVerRequest.this.mGetSmartHomeVerCallback != null) {
                    boolean needUpdate = true;
                    // A null result from Gson, for example for an empty body, is reported as
                    // failure code 0.
                    GetLatestRomRequest.Bean bean = new Gson().fromJson(response, GetLatestRomRequest.Bean.class);
                    if (bean == null) {
                        GetSupportSmartHomeFwVerRequest.this.mGetSmartHomeVerCallback.onFailed(0, "");
                    } else if (bean.getFiles() != null && bean.getFiles().size() > 0) {
                        // Only the first entry of the file list is used.
                        GetLatestRomRequest.Bean.FilesBean filesBean = bean.getFiles().get(0);
                        String size = filesBean.getSize();
                        String url = filesBean.getUrl();
                        String ver = filesBean.getVer();
                        // needupdate of 0 means false, anything else true. A size string such as
                        // "2048" becomes the int 2048, while a non-numeric or null size throws
                        // from parseInt.
                        GetSupportSmartHomeFwVerRequest.this.mGetSmartHomeVerCallback.onSuccess(bean.getNeedupdate() != 0, url, Integer.parseInt(size), ver);
                    } else {
                        GetSmartHomeVerCallback getSmartHomeVerCallback = GetSupportSmartHomeFwVerRequest.this.mGetSmartHomeVerCallback;
                        // With no files, the flag is still derived from needupdate, and url, size
                        // and ver are sent as "", 0 and "".
                        if (bean.getNeedupdate() == 0) {
                            needUpdate = false;
                        }
                        getSmartHomeVerCallback.onSuccess(needUpdate, "", 0, "");
                    }
                }
            }

            @Override
            public void onReject(int code, String msg) {
                // Server rejection code and message are forwarded as they are.
                GetSupportSmartHomeFwVerRequest.this.mGetSmartHomeVerCallback.onFailed(code, msg);
            }
        };
    }

    public static interface GetSmartHomeVerCallback {
        public void onSuccess(boolean needUpdate, String url, int size, String ver);

        public void onFailed(int code, String msg);
    }

}
