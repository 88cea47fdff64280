/*
 * Singleton broadcast receiver that turns connectivity broadcasts into onNetworkChanged calls on
 * registered observers. It notifies only when the detected network type differs from the last one
 * seen. The remembered type starts null, so the first non-null type notifies. Observers are held
 * in a set, so adding the same observer twice registers it once.
 */
package com.android.bc.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Utility;

import java.util.HashSet;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeReceiver";

    private static NetworkChangeReceiver mInstance = new NetworkChangeReceiver();
    private BC_NET_TYPE mNetType = null;
    private HashSet<NetworkObserver> mObservers = new HashSet<>();

    public static NetworkChangeReceiver getInstance() {
        return mInstance;
    }

    private NetworkChangeReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, including one thrown by an observer, is caught and printed so it does not
        // escape onReceive; the remaining observers are then skipped for that broadcast.
        try {
            String action = intent.getAction();
            if (action == null) {
                Log.e(TAG, "(onReceive) --- action is null");
            } else {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Log.d(TAG, "(onReceive) --- onNetworkChange");

                    // A null type is ignored and leaves the remembered type unchanged, so a later
                    // return to that same type is not reported.
                    BC_NET_TYPE netType = Utility.getNetworkType(context);
                    if (netType != null) {
                        if (mNetType != netType) {
                            mNetType = netType;

                            for (NetworkObserver observer : mObservers) {
                                observer.onNetworkChanged(netType);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addNetworkObserver(NetworkObserver observer) {
        if (observer != null) {
            mObservers.add(observer);
        }
    }

    public void removeNetworkObserver(NetworkObserver observer) {
        if (observer != null) {
            mObservers.remove(observer);
        }
    }

    public void removeAllNetworkObservers() {
        mObservers.clear();
    }

    public interface NetworkObserver {
        void onNetworkChanged(BC_NET_TYPE netType);
    }
}
