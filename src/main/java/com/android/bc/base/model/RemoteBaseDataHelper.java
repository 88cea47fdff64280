/*
 * Wraps three asynchronous device requests: unbinding a child camera, reading a base station's
 * bind list, and reading a camera's upload stream configuration. Each one does nothing when the
 * device is null. Otherwise it posts a Device.DeviceCommand whose sendCommand issues the device
 * call and whose onFail passes the return code to the callback's failCallback, with the device as
 * the source object. The command id and the callback are also handed to postAsync for the reply.
 */
package com.android.bc.base.model;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

/*
* Helper class for remote base station commands
* */
public class RemoteBaseDataHelper {

    /**
     * Generic shape for a result that is either a value or an error code.
     */
    public interface RemoteBaseDataHelperCallback<T> {
        void onSuccess(T t);

        void onFailed(int errorCode);
    }

    /**
     * With a null device no request is sent and the callback is never called. The device call
     * takes name before childUid, which is the reverse of this method's parameter order.
     */
    protected void unbind(final Device device, final int childNum, final String childUid, final String name, String email, String psw, final ICallbackDelegate callback) {
        if (device != null) {
            device.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return device.remoteUnBind(childNum, name, childUid, email, psw);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E this_type, int jni_return) {
                    if (callback != null) {
                        callback.failCallback(device, jni_return);
                    }
                }
            }, BC_CMD_E.E_BC_CMD_NAS_UNBIND, callback);
        }
    }

    /**
     * Visible only within the package; the bind reply is registered under the bind-info command
     * id.
     */
    void getBaseBindInfo(final Device base, final ICallbackDelegate callback) {
        if (base != null) {
           base.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return base.remoteGetBaseBindInfo();
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E this_type, int jni_return) {
                    if (callback != null) {
                        callback.failCallback(base, jni_return);
                    }
                }
            }, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, callback);
        }
    }

    /**
     * The reply is registered under the NAS configuration command id, and onFail reports the
     * camera as the source.
     */
    void getIpcUploadStreamType(final Device ipc, final ICallbackDelegate callback) {
        if (ipc != null) {
            ipc.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return ipc.remoteGetIpcUploadBaseStreamType();
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E this_type, int jni_return) {
                    if (callback != null) {
                        callback.failCallback(ipc, jni_return);
                    }
                }
            }, BC_CMD_E.E_BC_CMD_GET_NAS_CFG, callback);
        }
    }

}
