/*
 * Routes calls made on a dynamic proxy to fragment methods, which are looked up by name in
 * methodMap.
 */
package com.android.bc.InjectUtil;

import android.support.v4.app.Fragment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

public class ListenerInvocationHandler implements InvocationHandler {


    private Fragment fragment;
    private Map<String,Method> methodMap;


    public ListenerInvocationHandler(Fragment fragment, Map<String,Method> methodMap) {
        this.fragment = fragment;
        this.methodMap = methodMap;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // The lookup uses the name only, so every overload of a listener method reaches the same
        // fragment method.
        String methodName = method.getName();
        Method realMethod = methodMap.get(methodName);
        if(realMethod != null){
            return realMethod.invoke(fragment,args);
        }else if ("equals".equals(methodName) && args != null && args.length == 1) {
            return proxy == args[0];
        }else {
            return method.invoke(this,args);
        }

    }
}
