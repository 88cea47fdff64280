/*
 * Callback contract with success, failure and timeout paths, each given result data and an int
 * target; EasyCallback lets implementers override only success.
 */
package com.android.bc.global;

public interface ICallbackDelegate {
    void successCallback (Object data, int target);
    void failCallback (Object data, int target);
    void timeoutCallback (Object data, int target);

    abstract class EasyCallback implements ICallbackDelegate {

        @Override
        public void failCallback(Object data, int target) {

        }

        @Override
        public void timeoutCallback(Object data, int target) {

        }
    }
}
