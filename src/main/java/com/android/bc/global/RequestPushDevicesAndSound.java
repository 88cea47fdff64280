/*
 * Describes a GET request to a push server, with no parameters or headers of its own. The URL is
 * the server base given at construction plus /listeners/ and the value of get32SerialNumber, and
 * the result goes to the delegate passed in.
 */
package com.android.bc.global;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;

import java.util.Map;

public class RequestPushDevicesAndSound extends GetRequest {

    private BaseRequest.Delegate mDelegate = null;
    private String pushServer = "";

    public RequestPushDevicesAndSound(BaseRequest.Delegate delegate, String url) {
        mDelegate = delegate;
        pushServer = url;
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
        // The serial number is read on every call rather than stored, so a base S yields
        // S/listeners/<serial>.
        return pushServer + "/listeners/" + GlobalApplication.getInstance().get32SerialNumber();
    }

    @Override
    protected BaseRequest.Delegate getDelegate() {
        return mDelegate;
    }
}
