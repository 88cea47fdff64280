package com.github.lzyzsd.jsbridge;

/**
 * Stands in for JsBridge's BridgeHandler (com.github.lzyzsd.jsbridge): a handler that the page
 * calls by name with its data, answering through the CallBackFunction.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
