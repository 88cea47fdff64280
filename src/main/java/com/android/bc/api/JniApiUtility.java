package com.android.bc.api;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Binds an SDK command to the Java method that receives its answer. The native side calls the
 * method named here, on the object it holds for the device (or statically for a static method),
 * whenever the command's answer or report arrives.
 */
public class JniApiUtility {
    private static final String TAG = "JniApiUtility";

    /**
     * Finds the method callBackName on callBackClass and hands the command value, the class, the
     * name and the method's JNI signature (e.g. "(II)V") to JniAPI.nativeAddCallBackMethod.
     */
    public static int addJNICallBackMethod(BC_CMD_E cmd, Class<?> callBackClass, String callBackName) {
        Method method = null;
        for (Class<?> c = callBackClass; c != null && method == null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(callBackName)) {
                    method = m;
                    break;
                }
            }
        }
        if (method == null) {
            Log.e(TAG, "(addJNICallBackMethod) --- no method " + callBackName + " in " + callBackClass.getName());
            return -1;
        }
        return JniAPI.nativeAddCallBackMethod(cmd.getValue(), callBackClass, callBackName, getSignature(method));
    }

    private static String getSignature(Method method) {
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> p : method.getParameterTypes()) {
            sb.append(getTypeSignature(p));
        }
        sb.append(')').append(getTypeSignature(method.getReturnType()));
        return sb.toString();
    }

    private static String getTypeSignature(Class<?> type) {
        if (type.isArray()) {
            return "[" + getTypeSignature(type.getComponentType());
        }
        if (type == int.class) return "I";
        if (type == long.class) return "J";
        if (type == boolean.class) return "Z";
        if (type == byte.class) return "B";
        if (type == char.class) return "C";
        if (type == short.class) return "S";
        if (type == float.class) return "F";
        if (type == double.class) return "D";
        if (type == void.class) return "V";
        return "L" + type.getName().replace('.', '/') + ";";
    }
}
