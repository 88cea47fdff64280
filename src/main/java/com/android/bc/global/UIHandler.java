/*
 * Delivers the results of device commands to registered delegates on the main thread. Producers
 * call postMessage or postStateChangeMessage from any thread. The message carries the command
 * enum, a return code and an optional extra bundle. handleMessage then looks up the listeners
 * registered for that command value, filters them by the message's object, and calls success,
 * timeout or fail on each. Listeners are added through addCallback and its wrappers and removed
 * through the removeCallback family, and every method that reads or changes the listener map holds
 * that map's lock. When a listener has a positive timeout and a listen object, a delayed runnable
 * posts a timeout result unless a real response arrives first and cancels it.
 */
package com.android.bc.global;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UIHandler  extends Handler {

    public static final String      CMD_INDEX_KEY                = "CMD_INDEX_KEY";

    private static final String     TAG                          = "UIHandler";
    public static final String      MSG_KEY_DATA_CHANNEL         = "MSG_KEY_DATA_CHANNEL";
    public static final String      MSG_KEY_DATA_DEVICE          = "MSG_KEY_DATA_DEVICE";
    public static final String      MSG_KEY_DATA_DEVICE_ID       = "MSG_KEY_DATA_DEVICE_ID";
    public static final String      MSG_KEY_DATA_CHANNEL_INDEX   = "MSG_KEY_DATA_CHANNEL_INDEX";
    public static final String      MSG_KEY_DATA_RETURN_STRING   = "BUNDLE_KEY_RETURN_STRING";
    /** It's the title resource ID for operation result hint */
    public static final String      MSG_KEY_DATA_TITLE_RES       = "MSG_KEY_DATA_TITLE_RES";
    /**
     * postMessage nests the caller's extra bundle under this key, and handleMessage hands it to
     * BaseCallbackDelegateBundle delegates.
     */
    public static final String      MSG_KEY_DATA_EXTRA_BUNDLE    = "MSG_KEY_DATA_EXTRA_BUNDLE";
    /**
     * Holds the int return code; handleMessage reads it with getInt, so a message without it
     * counts as code 0.
     */
    public static final String      MSG_KEY_RETURN               = "MSG_KEY_RETURN";
    /**
     * Holds the BC_CMD_E itself, whose getValue() is the key into mCmdDelegateMap.
     */
    public static final String      MSG_KEY_CMD                  = "MSG_KEY_CMD";
    public static final String      CALLBACK_OBJECT_KEY          = "CALLBACK_OBJECT_KEY";

    /**
     * Seconds, not milliseconds: startDetectCmdTaskTimeout multiplies by 1000, so the default
     * once-only registration times out after 8000 ms.
     */
    public static final int         DEFAULT_CMD_TIMEOUT_TIME     = 8;
    /**
     * Any value of zero or below disables timing, because addCallback only starts a timer for
     * values above 0; -1 also skips the stop call in handleMessage, which checks for 0 or more.
     */
    public static final int         NO_TIMEOUT = -1;

    // Maps the command code to CallbackDelegate, so when a command is finished, the corresponding CallbackDelegate can be triggered
    private Map<Integer, Set<CmdTaskListenerInfo>>          mCmdDelegateMap;
    // Maps each listener info to its timeout runnable, so when handler receive the response, it can cancel the runnable
    private Map<CmdTaskListenerInfo, Runnable>              mCmdTaskDetectTimeoutRunnableMap;

    /**
     * A private constructor, make the class singleton.
     * @param looper Necessary parameter to construct the super class {@link Handler}.
     */
    private UIHandler(Looper looper) {
        super(looper);
        // Both maps are synchronized wrappers, and such a wrapper locks on itself, so the
        // synchronized (mCmdDelegateMap) blocks below share one monitor with its single calls.
        mCmdDelegateMap = Collections.synchronizedMap(new HashMap<Integer, Set<CmdTaskListenerInfo>>());
        mCmdTaskDetectTimeoutRunnableMap = Collections.synchronizedMap(new HashMap<CmdTaskListenerInfo, Runnable>());
    }

    /**
     * Built eagerly on the main looper when the class loads, so every handleMessage and every
     * delegate callback runs on the main thread, whichever thread posted.
     */
    private static volatile UIHandler mInstance = new UIHandler(Looper.getMainLooper());

    public static UIHandler getInstance() {
        return mInstance;
    }

    public void postMessage(Object callbackObj, int cmd, int ret) {
        postMessage(callbackObj, cmd, ret, null);
    }

    /**
     * Can be called from any thread because it only builds and enqueues a message; callbackObj
     * becomes msg.obj, which handleMessage compares by identity with each listener's listen
     * object. A null callbackObj or an unknown command value drops the result after logging.
     */
    public void postMessage(Object callbackObj, int cmd, int ret, Bundle extraBundle) {
        if (callbackObj == null) {
            Log.e(TAG, "(postMessage) ---callbackObj is null");
            return;
        }
        BC_CMD_E eCmd = BC_CMD_E.getEnumByValue(cmd);
        if (eCmd == null) {
            Log.e(TAG, "(postMessage) --- eCmd is null");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(UIHandler.MSG_KEY_RETURN, ret);
        bundle.putSerializable(UIHandler.MSG_KEY_CMD, eCmd);

        if (extraBundle != null) {
            bundle.putBundle(MSG_KEY_DATA_EXTRA_BUNDLE, extraBundle);
        }

        Message uiMsg = Message.obtain();
        uiMsg.obj = callbackObj;
        uiMsg.setData(bundle);
        this.sendMessage(uiMsg);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg == null) {
            Log.e(TAG, "(handleMessage) --- msg is null");
            return;
        }

        Bundle bundle = msg.getData();

        if (bundle == null) {
            Log.e(TAG, "(handleMessage) --- bundle is null");
            return;
        }

        // The commandType should be BC_CMD_E
        BC_CMD_E command = (BC_CMD_E) bundle.get(MSG_KEY_CMD);

        if (command == null) {
            Log.e(TAG, "(handleMessage) --- command is null");
            return;
        }

        // The lock is held for the whole dispatch, which keeps registrations from other threads
        // out; delegates run on this thread while it is held, and because the monitor is reentrant
        // they can still add or remove listeners.
        synchronized (mCmdDelegateMap) {

            int key = command.getValue();

            if (!mCmdDelegateMap.containsKey(key)) {
                return;
            }

            Set<CmdTaskListenerInfo> cmdTaskListenerInfoSet = mCmdDelegateMap.get(key);
            if (cmdTaskListenerInfoSet == null) {
                return;
            }

            Object callbackObj = msg.obj;
            int ret = bundle.getInt(MSG_KEY_RETURN);

            // First pass: select listeners whose listen object is null (they accept any object) or
            // is the very object in msg.obj. Example: a listener added with object A for command X
            // ignores an X result carrying B and takes one carrying A.
            Iterator<CmdTaskListenerInfo>   iterator = cmdTaskListenerInfoSet.iterator();
            Set<CmdTaskListenerInfo>        callbackSet = new HashSet<>();
            while (iterator.hasNext()) {
                CmdTaskListenerInfo cmdTaskListenerInfo = iterator.next();
                if (cmdTaskListenerInfo.callbackObject != null && callbackObj != cmdTaskListenerInfo.callbackObject) {
                    continue;
                }
                ICallbackDelegate cmdCallbackDelegate = cmdTaskListenerInfo.callbackDelegate;
                if (cmdCallbackDelegate != null) {
                    callbackSet.add(cmdTaskListenerInfo);
                    // Any answer for this listener, including a timeout message its own runnable
                    // posted, cancels or clears its timer; stopDetectCmdTaskTimeout does nothing
                    // when no runnable is registered.
                    if (cmdTaskListenerInfo.taskTimeoutInSecs >= 0) {
                        stopDetectCmdTaskTimeout(cmdTaskListenerInfo);
                    }
                    // Once-only listeners leave the set now, before their callback runs, so a
                    // second result for the same command cannot reach them.
                    if (cmdTaskListenerInfo.isOnlyCallbackOnce) {
                        iterator.remove();
                    }
                }
            }
            // Drops the command's entry once removals have emptied it, so checkCallbackNumber
            // reports 0 and the next addCallback starts a fresh set.
            if (cmdTaskListenerInfoSet.size() == 0) {
                mCmdDelegateMap.remove(key);
            }

            // Second pass runs the callbacks from the local copy, so a delegate that registers or
            // removes listeners during its callback changes the stored set and not the one being
            // iterated.
            iterator = callbackSet.iterator();
            while (iterator.hasNext()) {
                CmdTaskListenerInfo cmdTaskListenerInfo = iterator.next();
                ICallbackDelegate cmdCallbackDelegate = cmdTaskListenerInfo.callbackDelegate;
                if (cmdCallbackDelegate != null) {
                    // The extra bundle is stored on the delegate before its callback runs; when
                    // the message has none, the delegate keeps whatever bundle it held before.
                    if (cmdCallbackDelegate instanceof BaseCallbackDelegateBundle) {
                        Bundle extraBundle = bundle.getBundle(MSG_KEY_DATA_EXTRA_BUNDLE);
                        if (extraBundle != null) {
                            ((BaseCallbackDelegateBundle) cmdCallbackDelegate).callbackBundle = extraBundle;
                        }
                    }

                    if (ret != 0) {
                        Log.d(TAG, "handleMessage: " + command + " --- " + ret);
                    }

                    // The return code picks exactly one callback: the OK code means success, the
                    // timeout code (also what the timer runnable posts) means timeout, and every
                    // other value means failure.
                    if (BC_RSP_CODE.E_BC_RSP_OK.getValue() == ret) {
                        cmdCallbackDelegate.successCallback(callbackObj, ret);
                    } else if (BC_RSP_CODE.E_BC_RSP_TIMEOUT.getValue() == ret) {
                        cmdCallbackDelegate.timeoutCallback(callbackObj, ret);
                    } else {
                        cmdCallbackDelegate.failCallback(callbackObj, ret);
                    }
                }
            }
        }
    }

    /**
     * Registers a delegate for a command value, bound to one listen object (null accepts any), as
     * once-only or repeating, with a timeout in seconds. A delegate already registered for the
     * same command with the identical listen object is rejected, so a repeat call neither adds a
     * second entry nor restarts its timer.
     */
    public void addCallback(BC_CMD_E bcCmdE, Object specifiedListenObject, ICallbackDelegate callbackDelegate, boolean isOnlyCallbackOnce, int timeoutInSecs) {

        if (callbackDelegate == null || bcCmdE == null) {
            Log.e(TAG, "(addCallback) ---iCallbackDelegate or bcCmdE is null");
            return;
        }

        synchronized (mCmdDelegateMap) {
            Set<CmdTaskListenerInfo> callbackDelegates;

            int key = bcCmdE.getValue();

            callbackDelegates = mCmdDelegateMap.get(key);
            if (callbackDelegates != null) {
                for (CmdTaskListenerInfo cmdTaskListenerInfo : callbackDelegates) {
                    if (cmdTaskListenerInfo.callbackDelegate == callbackDelegate && specifiedListenObject == cmdTaskListenerInfo.callbackObject) {
                        Log.e(TAG, "(addCallback) --- the iCallbackDelegate is already added");
                        return;
                    }
                }
            } else {
                // New sets are synchronized like the map; the put below is needed so a new set
                // becomes the command's entry, and it only re-stores an existing one.
                callbackDelegates = Collections.synchronizedSet(new HashSet<CmdTaskListenerInfo>());
            }

            CmdTaskListenerInfo cmdTaskListenerInfo = new CmdTaskListenerInfo();
            cmdTaskListenerInfo.callbackDelegate = callbackDelegate;
            cmdTaskListenerInfo.callbackObject = specifiedListenObject;
            cmdTaskListenerInfo.isOnlyCallbackOnce = isOnlyCallbackOnce;
            cmdTaskListenerInfo.taskTimeoutInSecs = timeoutInSecs;
            callbackDelegates.add(cmdTaskListenerInfo);
            mCmdDelegateMap.put(key, callbackDelegates);

            // startDetectCmdTaskTimeout also requires a non-null listen object, so a positive
            // timeout with a null object registers the listener but logs and starts no timer.
            if (timeoutInSecs > 0) {
                startDetectCmdTaskTimeout(bcCmdE.getValue(), cmdTaskListenerInfo);
            }
        }
    }

    // Just add CmdTaskDelegate but the callback function will be only called once
    public void addCallback(BC_CMD_E bcCmdE, Object specifiedListenObject, ICallbackDelegate callbackDelegate) {
        // Also starts the default 8-second timer when specifiedListenObject is not null.
        addCallback(bcCmdE, specifiedListenObject, callbackDelegate, true, DEFAULT_CMD_TIMEOUT_TIME);
    }

    /**
     * Due to some callback can receive multi-response , you should call this method explicitly to remove CallbackDelegate when necessary.
     * @param specifiedListenObject The listen object the CallbackDelegate was added with.
     * @param iCallbackDelegate CallbackDelegate to be removed.
     */
    public void removeCallback(Object specifiedListenObject, ICallbackDelegate iCallbackDelegate) {
        if (iCallbackDelegate == null) {
            Log.e(TAG, "(removeCallback) --- iCallbackDelegate is null");
            return;
        }

        synchronized (mCmdDelegateMap) {
            Set<CmdTaskListenerInfo> cmdTaskListenerInfoSet;
            // Scans every command, not just one, removing each entry whose delegate and listen
            // object are both identical to the arguments; a null listen object matches only
            // entries registered with null. Emptied command entries go through the entry iterator,
            // which is how the map can shrink during its own iteration.
            Iterator<Map.Entry<Integer, Set<CmdTaskListenerInfo>>> mapIterator = mCmdDelegateMap.entrySet().iterator();
            while (mapIterator.hasNext()) {
                Map.Entry<Integer, Set<CmdTaskListenerInfo>> mapEntry = mapIterator.next();
                cmdTaskListenerInfoSet = mapEntry.getValue();
                Iterator<CmdTaskListenerInfo> setIterator = cmdTaskListenerInfoSet.iterator();
                while (setIterator.hasNext()) {
                    CmdTaskListenerInfo cmdTaskListenerInfo = setIterator.next();
                    if (iCallbackDelegate == cmdTaskListenerInfo.callbackDelegate && specifiedListenObject == cmdTaskListenerInfo.callbackObject) {
                        // Timers exist only for positive timeouts, so the stop call is limited to
                        // those.
                        if (cmdTaskListenerInfo.taskTimeoutInSecs > 0) {
                            stopDetectCmdTaskTimeout(cmdTaskListenerInfo);
                        }

                        setIterator.remove();
                    }
                }

                if (cmdTaskListenerInfoSet.size() == 0) {
                    mapIterator.remove();
                }
            }
        }
    }

    /**
     * Add CmdTaskDelegate for any listen object; the callback function will be called on every response, without timeout.
     * @see ICallbackDelegate
     * @param bcCmdE The command you want to add CallbackDelegate on.
     * @param callbackDelegate Will be added on this BC_CMD_E.
     */
    public void addCallbackToAll(BC_CMD_E bcCmdE, ICallbackDelegate callbackDelegate) {
        // The null listen object lets the delegate receive results for every object, and false
        // keeps it registered after each call until one of the remove methods drops it.
        addCallback(bcCmdE, null, callbackDelegate, false, NO_TIMEOUT);
    }

    /**
     * Remove Full callbacks when you want to cancel a global callback.
     * @see ICallbackDelegate
     * @param bcCmdE The command you want to remove all CallbackDelegates from.
     */
    public void removeCallbackToAll(BC_CMD_E bcCmdE) {
        if (bcCmdE == null) {
            Log.e(TAG, "(removeCallbackToAll) ---bcCmdE is null");
            return;
        }

        synchronized (mCmdDelegateMap) {
            Set<CmdTaskListenerInfo> cmdTaskListenerSetToRemove;
            int key = bcCmdE.getValue();
            cmdTaskListenerSetToRemove = mCmdDelegateMap.get(key);

            // Each listener's pending timer is cancelled before the whole set is dropped;
            // otherwise its runnable would still fire later and post a timeout result for this
            // command.
            if (cmdTaskListenerSetToRemove != null && cmdTaskListenerSetToRemove.size() > 0) {
                for (CmdTaskListenerInfo cmdTaskListenerInfo : cmdTaskListenerSetToRemove) {
                    if (cmdTaskListenerInfo.taskTimeoutInSecs > 0) {
                        stopDetectCmdTaskTimeout(cmdTaskListenerInfo);
                    }
                }
            }
            mCmdDelegateMap.remove(key);
        }
    }

    /**
     * Remove only the callbackDelegate on the specified command you want to cancel a global callback.
     * @see ICallbackDelegate
     * @param bcCmdE the command you want to remove callbackDelegate from.
     * @param iCallbackDelegate the callbackDelegate you want to remove from the bcCmdE.
     */
    public void removeCallbackToAll(BC_CMD_E bcCmdE, ICallbackDelegate iCallbackDelegate) {
        if (bcCmdE == null) {
            Log.e(TAG, "(removeCallbackToAll) ---bcCmdE is null");
            return;
        }
        if (iCallbackDelegate == null) {
            Log.e(TAG, "(removeCallbackToAll) --- iCallbackDelegate is null");
            return;
        }

        // Matches on the delegate alone, so entries for every listen object, null included, are
        // removed. An emptied set stays in the map until handleMessage, removeCallback or the
        // one-argument-command overload drops it, and meanwhile checkCallbackNumber reports 0 for
        // it.
        synchronized (mCmdDelegateMap) {
                int key = bcCmdE.getValue();
                Set<CmdTaskListenerInfo> callbackInfoSet = mCmdDelegateMap.get(key);
                if (callbackInfoSet == null) {
                    Log.e(TAG, "(removeCallbackToAll) ---callbackInfoSet is null");
                    return;
                }

                Iterator<CmdTaskListenerInfo> iterator = callbackInfoSet.iterator();
                while (iterator.hasNext()) {
                    CmdTaskListenerInfo cmdTaskListenerInfo = iterator.next();
                    if (cmdTaskListenerInfo.callbackDelegate == iCallbackDelegate) {
                        if (cmdTaskListenerInfo.taskTimeoutInSecs > 0) {
                            stopDetectCmdTaskTimeout(cmdTaskListenerInfo);
                        }

                        iterator.remove();
                    }
                }
        }
    }

    /**
     * Remove all callbacks when you want to cancel a global callback you've added.
     * @param iCallbackDelegate Will be removed from every command it is registered on.
     */
    public void removeCallbackToAll(ICallbackDelegate iCallbackDelegate) {

        if (iCallbackDelegate == null) {
            return;
        }

        synchronized (mCmdDelegateMap) {
            // Visits every registered command value and applies the per-command removal. That
            // removal leaves map keys in place, so the key set does not change while it is being
            // iterated. A key that getEnumByValue does not map is skipped after a log.
            Set<Integer> keys = mCmdDelegateMap.keySet();
            Iterator<Integer> keyIterator = keys.iterator();

            while (keyIterator.hasNext()) {
                Integer key = keyIterator.next();
                removeCallbackToAll(BC_CMD_E.getEnumByValue(key), iCallbackDelegate);
            }
        }
    }

    /**
     * Arms a one-shot timer for a listener; at most one runnable per listener is kept, since an
     * earlier one is cancelled and replaced in mCmdTaskDetectTimeoutRunnableMap.
     */
    private void startDetectCmdTaskTimeout(final int cmdValue, final CmdTaskListenerInfo cmdTaskListenerInfo) {

        if (cmdTaskListenerInfo == null) {
            Log.e(TAG, "(startDetectCmdTaskTimeout) --- cmdListenerInfo is null");
            return;
        }

        // Without a listen object the timeout result would carry null, which postMessage drops, so
        // such listeners get no timer.
        if (cmdTaskListenerInfo.taskTimeoutInSecs <= 0 || cmdTaskListenerInfo.callbackObject == null) {
            Log.e(TAG, "(startDetectCmdTaskTimeout) --- invalid params");

            return;
        }
        Runnable timeoutRunnable = mCmdTaskDetectTimeoutRunnableMap.get(cmdTaskListenerInfo);
        if (timeoutRunnable != null) {
            removeCallbacks(timeoutRunnable);
        }

        // On expiry the runnable goes through postMessage like a real result, with the timeout
        // code and, for bundle delegates, their current callbackBundle. handleMessage then clears
        // the timer entry, removes once-only listeners and calls timeoutCallback on every listener
        // matching that object, including listeners with a null listen object.
        Runnable newTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (cmdTaskListenerInfo.callbackDelegate instanceof BaseCallbackDelegateBundle) {
                    BaseCallbackDelegateBundle baseCallbackDelegateBundle = (BaseCallbackDelegateBundle) cmdTaskListenerInfo.callbackDelegate;
                    UIHandler.getInstance().postMessage(cmdTaskListenerInfo.callbackObject, cmdValue, BC_RSP_CODE.E_BC_RSP_TIMEOUT.getValue(), baseCallbackDelegateBundle.callbackBundle);
                } else {
                    UIHandler.getInstance().postMessage(cmdTaskListenerInfo.callbackObject, cmdValue, BC_RSP_CODE.E_BC_RSP_TIMEOUT.getValue());
                }
            }
        };
        postDelayed(newTimeoutRunnable, cmdTaskListenerInfo.taskTimeoutInSecs * 1000);
        mCmdTaskDetectTimeoutRunnableMap.put(cmdTaskListenerInfo, newTimeoutRunnable);
    }

    /**
     * Cancels a still-pending runnable and forgets it, and does nothing when the listener has no
     * entry. This is also how the entry of a runnable that already fired is cleared, since
     * handleMessage calls it when the timeout result arrives.
     */
    private void stopDetectCmdTaskTimeout(CmdTaskListenerInfo cmdTaskListenerInfo) {
        if (mCmdTaskDetectTimeoutRunnableMap == null) {
            Log.e(TAG, "(stopDetectCmdTaskTimeout) --- mCMDTimeoutCallbackMap is null");
            return;
        }
        Runnable runnable = mCmdTaskDetectTimeoutRunnableMap.get(cmdTaskListenerInfo);
        if (runnable != null) {
            removeCallbacks(runnable);
            mCmdTaskDetectTimeoutRunnableMap.remove(cmdTaskListenerInfo);
        }
    }

    /**
     * Counts the listeners for one command by scanning the entries and comparing the unboxed key
     * with the command value; it returns 0 when the command has no entry or its set has been
     * emptied.
     */
    public int checkCallbackNumber(BC_CMD_E bcCmdE) {
        if (bcCmdE == null) {
            Log.e(TAG, "(checkCallbackNumber) --- bcCmdE is null");
            return 0;
        }
        synchronized (mCmdDelegateMap) {
            Set<CmdTaskListenerInfo>                        cmdTaskListenerInfoSet;
            Iterator<Map.Entry<Integer, Set<CmdTaskListenerInfo>>> mapIterator = mCmdDelegateMap.entrySet().iterator();
            while (mapIterator.hasNext()) {
                Map.Entry<Integer, Set<CmdTaskListenerInfo>> mapEntry = mapIterator.next();
                Integer key = mapEntry.getKey();
                if (key == bcCmdE.getValue()) {
                    cmdTaskListenerInfoSet = mapEntry.getValue();
                    return cmdTaskListenerInfoSet.size();
                }
            }
        }
        return 0;
    }

    /**
     * Broadcasts a state change with return code 0. msg.obj is a fresh Object that no listener can
     * hold, so only listeners registered with a null listen object, such as those from
     * addStateChangeCallback, receive it.
     */
    public void postStateChangeMessage(int cmd) {
        BC_CMD_E eCmd = BC_CMD_E.getEnumByValue(cmd);

        if (eCmd == null) {
            Log.e(TAG, "(postStateChangeMessage) --- eCmd is null");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(UIHandler.MSG_KEY_RETURN, 0);
        bundle.putSerializable(UIHandler.MSG_KEY_CMD, eCmd);

        Message uiMsg = new Message();
        uiMsg.setData(bundle);
        uiMsg.obj = new Object();
        sendMessage(uiMsg);
    }

    /**
     * Registers the callback for every object, repeating and without timeout, which is the kind of
     * registration that postStateChangeMessage reaches.
     */
    public void addStateChangeCallback(BC_CMD_E bcCmdE, BaseStateChangeCallback baseStateChangeCallback) {
        addCallbackToAll(bcCmdE, baseStateChangeCallback);
    }
}
