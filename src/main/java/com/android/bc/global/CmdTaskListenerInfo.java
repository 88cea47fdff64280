package com.android.bc.global;

/**
 * One listener of a command in UIHandler: the delegate to call, the object whose answers it wants
 * (null: any), whether it is called once only, and its timeout in seconds (below 0: none).
 */
public class CmdTaskListenerInfo {
    public ICallbackDelegate callbackDelegate;
    public Object callbackObject;
    public boolean isOnlyCallbackOnce;
    public int taskTimeoutInSecs;
}
