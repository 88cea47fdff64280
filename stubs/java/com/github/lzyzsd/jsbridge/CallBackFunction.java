package com.github.lzyzsd.jsbridge;

/**
 * Stands in for JsBridge's CallBackFunction (com.github.lzyzsd.jsbridge): takes the answer to a
 * call across the bridge.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
