/*
 * Puts a cover view over each registered ViewGroup while the device is on a 3G/4G network, the
 * remind-mobile-network preference is on (default true) and the user has not stopped the reminder.
 * Three parallel lists hold the parent, cover and listener for each registration at matching
 * indices. Network changes and returns to the foreground show covers again through restart, and
 * stop hides them. A user stop lasts until the next network change, or until the app has spent ten
 * minutes in the background. Listeners are told whenever a cover is attached or detached.
 */
package com.android.bc.global;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * CellularDataReminder
 * Shows a cellular data cover over registered views while on a mobile network.
 *
 */
public class CellularDataReminder implements NetworkChangeReceiver.NetworkObserver, IBackgroundListener {

    /**
     * Volatile because getInstance reads it outside the lock.
     */
    private static volatile CellularDataReminder instance;

    /**
     * Index i in mParents, mReminders and mListeners always belongs to the same registration, so
     * every add or remove must touch all three lists.
     */
    private ArrayList<ViewGroup> mParents = new ArrayList<ViewGroup>();
    private ArrayList<View> mReminders = new ArrayList<View>();
    private ArrayList<ReminderListener> mListeners = new ArrayList<ReminderListener>();

    /**
     * Created on the first move to the background and reused afterwards, so removeCallbacks can
     * cancel a pending post.
     */
    private Runnable mResetReminderRunnable;

    /**
     * Bound to the main looper, so the delayed reset runs on the UI thread.
     */
    private Handler mUIHandler;

    private ReminderListener mNullListener;

    /**
     * Set by userStop and cleared by network changes or the background timer; while it is true,
     * shouldRemindCellularData returns false.
     */
    private boolean mIsUserStoped;

    private CellularDataReminder() {

    }

    private void init() {
        mUIHandler = new Handler(Looper.getMainLooper());
        GlobalApplication.getInstance().addNetworkObserver(this);
        GlobalApplication.getInstance().addBackgroundListener(this);

        mNullListener = new ReminderListener() {

            @Override
            public void onStartClicked() {

            }

            @Override
            public void onRemind() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onBlankClicked() {

            }
        };
    }

    /**
     * Creates the single instance on first use, then runs init to register it for network and
     * background events.
     */
    public static CellularDataReminder getInstance() {
        if (null == instance) {
            synchronized (CellularDataReminder.class) {
                if (null == instance) {
                    instance = new CellularDataReminder();
                    instance.init();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for null and true if already registered, leaving the first listener in place.
     * The cover is inflated without attaching (attachToRoot false), so it can be added and removed
     * later.
     */
    public boolean registerView(final ViewGroup viewGroup, ReminderListener listener) {
        if (null == viewGroup) {
            return false;
        }
        if (mParents.contains(viewGroup)) {
            return true;
        }

        if (null == listener) {
            listener = mNullListener;
        }
        final ReminderListener fListener = listener;

        View viewReminder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cellular_data_cover, viewGroup, false);
        viewReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fListener.onBlankClicked();
            }
        });
        // The cover is shown at once only if reminding applies now; otherwise restart may show it
        // later.
        if (shouldRemindCellularData()) {
            listener.onRemind();
            viewGroup.addView(viewReminder);
        }

        mParents.add(viewGroup);
        mReminders.add(viewReminder);
        mListeners.add(listener);

        // The button is optional in the layout; clicking it hides covers for every registered
        // view, then notifies this view's listener.
        View cellularDataCoverBtn = viewReminder.findViewById(R.id.cellular_data_cover_btn);
        if (null != cellularDataCoverBtn) {
            cellularDataCoverBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CellularDataReminder.this.userStop();
                    fListener.onStartClicked();
                }
            });
        }

        return true;
    }

    public void unregisterView(ViewGroup viewGroup) {
        if (null == viewGroup) {
            return;
        }

        int indexViewGroup = mParents.indexOf(viewGroup);
        if (-1 != indexViewGroup) {
            View reminderView = mReminders.get(indexViewGroup);
            ReminderListener listener = mListeners.get(indexViewGroup);

            // The parent check means onDismiss fires only for a cover that is actually showing.
            if (viewGroup == reminderView.getParent()) {
                viewGroup.removeView(reminderView);
                listener.onDismiss();
            }

            mParents.remove(indexViewGroup);
            mReminders.remove(indexViewGroup);
            mListeners.remove(indexViewGroup);
        }
    }

    public void unregisterAllViews() {

        int size = mParents.size();
        for (int i = 0; i < size; ++i) {

            ViewGroup viewGroup = mParents.get(i);
            View reminderView = mReminders.get(i);
            ReminderListener listener = mListeners.get(i);

            if (viewGroup == reminderView.getParent()) {
                viewGroup.removeView(reminderView);
                listener.onDismiss();
            }
        }
        mParents.clear();
        mReminders.clear();
        mListeners.clear();
    }

    public void userStop() {
        mIsUserStoped = true;
        stop();
    }

    /**
     * Detaches covers but keeps all three lists intact, so restart can show the same views again.
     */
    private void stop() {

        int size = mParents.size();
        for (int i = 0; i < size; ++i) {

            ViewGroup viewGroup = mParents.get(i);
            View reminderView = mReminders.get(i);
            ReminderListener listener = mListeners.get(i);

            if (viewGroup == reminderView.getParent()) {
                viewGroup.removeView(reminderView);
                listener.onDismiss();
            }
        }
    }

    /**
     * Rechecks the full condition, including the user-stop flag, before showing anything.
     */
    private void restart() {
        if (shouldRemindCellularData()) {
            int size = mParents.size();
            for (int i = 0; i < size; ++i) {

                ViewGroup viewGroup = mParents.get(i);
                View reminderView = mReminders.get(i);
                ReminderListener listener = mListeners.get(i);

                // Skip reminders that are already shown
                if (null == reminderView.getParent()) {
                    viewGroup.addView(reminderView);
                    listener.onRemind();
                }
            }
        }
    }

    /**
     * Example: on 3G/4G with the preference at its default of true, this returns true until
     * userStop sets the flag.
     */
    public boolean shouldRemindCellularData() {
        Context context = GlobalApplication.getInstance().getApplicationContext();
        return (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == Utility.getNetworkType(context))
                && ((Boolean) (Utility.getShareFileData(context, "SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK", true)))
                && (!mIsUserStoped);
    }

    /**************** NetworkObserver ***************/

    @Override
    public void onNetworkChanged(BC_NET_TYPE type) {
        // Any network change clears a user stop, so going from Wi-Fi back to mobile shows the
        // covers again.
        mIsUserStoped = false;
        if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == type) {
            restart();
        } else {
            stop();
        }
    }

    /***************** IBackgroundListener ****************/

    @Override
    public void onApplicationGotoBackgroud() {

        if (null == mResetReminderRunnable) {
            mResetReminderRunnable = new Runnable() {
                @Override
                public void run() {
                    mIsUserStoped = false;
                }
            };
        }
        // Each move to the background posts the runnable again; returning to the foreground
        // removes every pending post.
        mUIHandler.postDelayed(mResetReminderRunnable, 10 * 60 * 1000);     // 10 * 60 * 1000ms == 10 min
    }

    @Override
    public void onApplicationGotoForegroud() {
        mUIHandler.removeCallbacks(mResetReminderRunnable);
        // Only restarts here; hiding covers when off mobile is left to onNetworkChanged.
        BC_NET_TYPE type = Utility.getNetworkType(GlobalApplication.getInstance().getApplicationContext());
        if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == type) {
            restart();
        }
    }

    /**
     * onRemind and onDismiss pair with attaching and detaching a cover. onBlankClicked fires on a
     * tap on the cover itself, and onStartClicked on its button.
     */
    public interface ReminderListener {
        void onRemind();

        void onDismiss();

        void onStartClicked();

        void onBlankClicked();
    }
}
