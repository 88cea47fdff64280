/*
 * Describes a GET request whose URL is built from a push server base and a client id as
 * S/listeners/<clientId>/devices. It adds no parameters or headers of its own and sends its result
 * to the delegate given at construction.
 */
package com.android.bc.global;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;

import java.util.Map;

public class RequestPushSecretCode extends GetRequest {
    private BaseRequest.Delegate mCallback;
    private String clientId;
    private String pushServer;

    public RequestPushSecretCode(String rClientId,String rPushServer,BaseRequest.Delegate callback){
        clientId = rClientId;
        pushServer = rPushServer;
        mCallback = callback;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        return null;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }

    @Override
    protected String getUrl() {
        return pushServer + "/listeners/" +clientId+"/devices";
    }

    @Override
    protected BaseRequest.Delegate getDelegate() {
        return mCallback;
    }

    /**
     * Replaces both URL parts so the same object can target another client or server; getUrl reads
     * the fields when called, so the change applies to every URL built afterwards.
     */
    public void setParams(String rClientId,String rPushServer){
        clientId = rClientId;
        pushServer = rPushServer;
    }
}
