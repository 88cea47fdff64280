/*
 * Asks the server for the newest firmware of type 2 for one device, borrowing the URL, parameters
 * and headers from a GetLatestRomRequest built in the constructor. The JSON reply is parsed with
 * Gson into that request's Bean and turned into a GetVerCallback result. A null parse reports
 * failure with code 0, a non-empty file list reports the first file's URL, size and version, and a
 * missing or empty list reports only the update flag. setCurrentFwVer forwards to the wrapped
 * request's setFwVer.
 */
package com.android.bc.URLRequest.account;

import com.android.bc.URLRequest.EmergencyUpdateBoard.GetLatestRomRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.google.gson.Gson;

import java.util.Map;

public class GetSupportCloudFwVerRequest
extends GetRequest {
    /**
     * May be replaced through setGetVerCallback; while it is null, onConfirm drops the reply
     * without parsing it.
     */
    private GetVerCallback mGetVerCallback;
    // Firmware type 2 is queried through the shared latest-ROM request
    private GetLatestRomRequest wrappedRequest;

    public GetSupportCloudFwVerRequest(String currentFwVer, String uid, GetVerCallback getVerCallback) {
        this.mGetVerCallback = getVerCallback;
        // The wrapped constructor takes uid before the firmware version, the reverse of this
        // constructor's order.
        this.wrappedRequest = new GetLatestRomRequest(uid, currentFwVer, 2);
    }

    public void setGetVerCallback(GetVerCallback getVerCallback) {
        this.mGetVerCallback = getVerCallback;
    }

    public void setCurrentFwVer(String currentFwVer) {
        this.wrappedRequest.setFwVer(currentFwVer);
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
                if (GetSupportCloudFwVerRequest.this.mGetVerCallback != null) {
                    boolean needUpdate = true;
                    // Gson returns null for an empty body, which leads to the onFailed(0, "")
                    // branch below.
                    GetLatestRomRequest.Bean bean = new Gson().fromJson(response, GetLatestRomRequest.Bean.class);
                    if (bean == null) {
                        GetSupportCloudFwVerRequest.this.mGetVerCallback.onFailed(0, "");
                    } else if (bean.getFiles() != null && bean.getFiles().size() > 0) {
                        // Only the first listed file is reported; any further entries are ignored.
                        GetLatestRomRequest.Bean.FilesBean filesBean = bean.getFiles().get(0);
                        String size = filesBean.getSize();
                        String url = filesBean.getUrl();
                        String ver = filesBean.getVer();
                        // Any non-zero needupdate counts as true. For example, needupdate 1 with
                        // size "1048576" gives onSuccess(true, url, 1048576, ver). A size that is
                        // not a decimal integer makes parseInt throw NumberFormatException.
                        GetSupportCloudFwVerRequest.this.mGetVerCallback.onSuccess(bean.getNeedupdate() != 0, url, Integer.parseInt(size), ver);
                    } else {
                        GetVerCallback getVerCallback = GetSupportCloudFwVerRequest.this.mGetVerCallback;
                        // needUpdate starts true and is cleared only for 0, the same rule as the
                        // branch above.
                        if (bean.getNeedupdate() == 0) {
                            needUpdate = false;
                        }
                        getVerCallback.onSuccess(needUpdate, "", 0, "");
                    }
                }
            }

            @Override
            public void onReject(int code, String msg) {
                // The server's code and message pass through unchanged.
                GetSupportCloudFwVerRequest.this.mGetVerCallback.onFailed(code, msg);
            }
        };
    }

    /**
     * When no file is listed, onSuccess receives empty url and ver strings and size 0.
     */
    public static interface GetVerCallback {
        public void onSuccess(boolean needUpdate, String url, int size, String ver);

        public void onFailed(int code, String msg);
    }

}
