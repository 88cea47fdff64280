/*
 * Base fragment that adds several things: a visibility flag built from both the resume/stop
 * lifecycle and the hidden state, a navigation scheme that stacks sub-fragments in one shared
 * container, and helpers for the UI thread, a progress dialog, the soft keyboard, fullscreen flags
 * and event reporting. Navigation depends on a container id carried from fragment to fragment.
 * addFragmentToContainer or setContainerId must set it first, and addSubFragment and
 * replaceWithFragment then copy it into each new fragment. Sub-fragments are added over the
 * current one, which is hidden and recorded on the back stack under its class name. That class
 * name is also its tag, which lets the back-stack helpers and getChildBackStackTopFragment find
 * entries by name. Reporting and alarm-listener registration work only when the host activity is a
 * BaseActivity.
 */
package com.android.bc.component;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteBatteryItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * BCFragment has the following feature added:
 * . s sub Fragment management
 * . a 'logging' capability
 * . fragment animation when show and hide
 */

public class BCFragment extends Fragment implements BackPressHandler {
    private static final String TAG = "BCFragment";
    /**
     * True between onFragmentVisible and onFragmentInVisible; isFragmentVisible reads it.
     */
    private boolean mIsFragmentVisible = false;
    /**
     * Defaults to true and is changed here only through setIsAddedAsTopFragment.
     */
    protected boolean mIsAddedAsTopFragment = true;
    public static final String REMOTE_CONFIG = "RemoteConfig    ";
    /**
     * Optional callback that setHideKeyboardListener's touch handler runs after hiding the
     * keyboard.
     */
    private HideKeyboardDelegate hideKeyboardDelegate;

    public static final int ANIMATION_NONE = -1; // no animation
    public static final int FRAGMENT_TRANSACT_ANIM_VERTICAL = 1; // standard fragment open transition
    public static final int FRAGMENT_TRANSACT_ANIM_HORIZONTAL = 2; // enter from right, exit to left

    /**
     * Lint restricts animation arguments to the three constants above; SOURCE retention keeps the
     * annotation out of the compiled class.
     */
    @IntDef({FRAGMENT_TRANSACT_ANIM_VERTICAL, FRAGMENT_TRANSACT_ANIM_HORIZONTAL, ANIMATION_NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimMode {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the host activity's onCreate, so getActivity is normally non-null here.
        initData();
    }

    private void initData() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "(initData) --- null activity");
            return;
        }
        // Replaces the main-looper handler from the field initializer with one bound to the
        // calling thread's looper; when the activity is null, the original handler is kept.
        mUIHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment, or one whose direct parent is hidden, is not reported visible on
        // resume; it becomes visible later through onHiddenChanged when it is shown.
        if (isHidden()) {
            return;
        }
        if (getParentFragment() != null && getParentFragment().isHidden()) {
            return;
        }
        onFragmentVisible();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Same checks as onResume, because a hidden fragment already received onFragmentInVisible
        // from onHiddenChanged and must not get it twice.
        if (isHidden()) {
            return;
        }
        if (getParentFragment() != null && getParentFragment().isHidden()) {
            return;
        }
        onFragmentInVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being shown only counts as visible once the fragment is resumed; being hidden always
        // counts as invisible, whatever the lifecycle state.
        if (!hidden && isResumed()) {
            onFragmentVisible();
        }
        if (hidden) {
            onFragmentInVisible();
        }
    }

    /**
     * 该方法只调用于{@link #onStop()}{@link #onHiddenChanged(boolean)}中
     */
    protected void onFragmentInVisible() {
        mIsFragmentVisible = false;
    }

    /**
     * 该方法只调用于{@link #onResume()}、{@link #onHiddenChanged(boolean)}中
     */
    protected void onFragmentVisible() {
        mIsFragmentVisible = true;
    }

    /**
     * Register to BaseActivity as a GoPlayerFromAlarmListener
     *
     * @param goToAlarmLiveListener
     */
    protected void registerGoPlayerFromAlarmListener(BaseActivity.GoToAlarmLiveListener goToAlarmLiveListener) {
        FragmentActivity activity = getActivity();
        // instanceof is false for a null activity, so registration quietly does nothing without a
        // BaseActivity host.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addGoToAlarmLiveListener(goToAlarmLiveListener);
        }
    }

    /**
     * Unregister from BaseActivity
     *
     * @param goToAlarmLiveListener
     */
    protected void unregisterGoPlayerFromAlarmListener(BaseActivity.GoToAlarmLiveListener goToAlarmLiveListener) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeGoToAlarmLiveListener(goToAlarmLiveListener);
        }
    }

    // Container ViewId for fragment
    // we need to maintain the containerView in the BCFragment, so that later fragment could be added into the
    // container by using simply FragmentManager.beginTransaction().add(containerId, fragment) + addToBackStack() +
    // commit()
    private int mContainerId = -1;

    /**
     * A value of -1 means no container has been set; addSubFragment and replaceWithFragment refuse
     * to act until one is set.
     */
    public int getContainerId() {
        return mContainerId;
    }

    public void setContainerId(int containerViewId) {
        mContainerId = containerViewId;
    }

    //region Static maintenance


    /**
     * Simplest way to add a top fragment to container
     *
     * @param fragmentManager
     * @param containerViewId
     * @param fragment
     */
    public static void addFragmentToContainer(FragmentManager fragmentManager, int containerViewId, BCFragment fragment) {
        // Both null checks only log and return, so a bad call does nothing at all.
        if (fragment == null) {
            Log.e(TAG, "(addFragment) --- can not add an null fragment");
            return;
        }

        if (fragmentManager == null) {
            Log.e(TAG, "(addFragment) --- fragment manager is null");
            return;
        }

        // Recording the container lets this fragment later push sub-fragments into the same view.
        fragment.setContainerId(containerViewId);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is tagged with its class name but is not put on the back stack, so it stays
        // as the bottom entry that the back helpers pop back to.
        transaction.add(containerViewId, fragment, fragment.getClass().getName());
        transaction.commit();
    }

    protected Device getGlobalSelDevice() {
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    protected Channel getGlobalSelChannel() {
        return GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    /**
     * replace an exist fragment with a new one
     *
     * @param oldFragment
     * @param newFragment
     */
    public static void replaceFragment(BCFragment oldFragment, BCFragment newFragment) {
        if (oldFragment == null || newFragment == null) {
            Log.e(TAG, "(replaceFragment) --- fragment is null");
            return;
        }

        // Delegates to the instance method, which also requires oldFragment to have a container
        // id.
        oldFragment.replaceWithFragment(newFragment);
    }

    public void addSubFragment(BCFragment fragment) {
        // Adds with no transition, but still hides this fragment and records a back-stack entry.
        addSubFragment(fragment, ANIMATION_NONE);
    }

    /**
     * Add a new sub-fragment on the same container which this BCFragment locates in with optional animation
     *
     * @param animationRes animation mode (-1 = NO animation), vertical or horizontal
     */
    public void addSubFragment(BCFragment fragment, @AnimMode int animationRes) {
        if (fragment == null) {
            Log.e(TAG, "(addSubFragment) --- can not add an null fragment");
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Log.e(TAG, "(addFragment) --- fragment manager is null");
            return;
        }

        // Fragments that were added without addFragmentToContainer or setContainerId stop here.
        if (-1 == getContainerId()) {
            Log.e(TAG, "(addSubFragment) --- error container id --- try to use addFragment(int containerViewId, " +
                    "BCFragment fragment)");
            return;
        }

        // The container id is propagated so the new fragment can push its own sub-fragments.
        fragment.setContainerId(getContainerId());

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Any value other than ANIMATION_NONE or VERTICAL falls through to the horizontal custom
        // animations.
        if (ANIMATION_NONE != animationRes) {
            if (FRAGMENT_TRANSACT_ANIM_VERTICAL == animationRes) {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            } else {
                // These four resources are the enter, exit, pop-enter and pop-exit animations, so
                // going back plays the reverse slide.
                transaction.setCustomAnimations(R.anim.new_fragment_enter_from_right, R.anim
                        .new_fragment_leave_to_left, R.anim.old_fragment_reenter_from_left, android.R.anim
                        .slide_out_right);
            }
        }
        transaction.add(getContainerId(), fragment, fragment.getClass().getName());
        // This fragment is hidden rather than removed, which fires onHiddenChanged(true), making
        // it invisible. Popping the entry reverses the hide and shows this fragment again.
        transaction.hide(this);
        // The entry name matches the tag used in add, which is what getChildBackStackTopFragment
        // and backToFragment rely on.
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    /**
     * replace 'this' fragment with a new fragment
     *
     * @param fragment
     */
    public void replaceWithFragment(BCFragment fragment) {
        if (fragment == null) {
            Log.e(TAG, "(replaceWithFragment) --- can not add an null fragment");
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            Log.e(TAG, "(replaceFragment) --- fragment manager is null");
            return;
        }
        if (-1 == getContainerId()) {
            Log.e(TAG, "(replaceFragment) --- error container id");
            return;
        }

        fragment.setContainerId(getContainerId());

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // No back-stack entry is recorded, so the replaced fragment cannot be returned to with the
        // back helpers.
        transaction.replace(mContainerId, fragment, fragment.getClass().getName());
        transaction.commit();
    }

    /**
     * Get Top fragment in ChildFragmentManager
     *
     * @return
     */
    public BCFragment getChildBackStackTopFragment() {
        // When the child back stack is empty, the result is this fragment itself.
        BCFragment result = this;
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            result = null;
        } else {
            // Only the newest entry is examined: with 3 entries, index 2 is read.
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            if (backStackEntryCount != 0) {
                FragmentManager.BackStackEntry backStackEntryAt = fragmentManager.getBackStackEntryAt
                        (backStackEntryCount - 1);
                if (backStackEntryAt != null) {
                    String topFragmentName = backStackEntryAt.getName();
                    if (topFragmentName != null) {
                        // Due to that the main purpose for the backstack manager is to handle the sub-fragment add or
                        // replace action from BCFragment.
                        // Thus the child fragment manager should be a subsidiary of parent fragment manager
                        // so that the result is the same when search the backstack by tag in either parent fragment the
                        // the child fragment
                        result = (BCFragment) getFragmentManager().findFragmentByTag(topFragmentName);
                    }
                }
            }
        }
        return result;
    }
    //endregion

    // region handling of back key

    /**
     * Return false to avoid handling back key
     *
     * @return
     */
    @Override
    public boolean onBackPressed() {
        // By default every fragment returns true here; subclasses override this to change the
        // answer given to the BackPressHandler caller.
        return true;
    }

    /**
     * horizontal animation by default
     *
     * @param fragment
     */
    public void goToSubFragment(BCFragment fragment) {
        goToSubFragment(fragment, FRAGMENT_TRANSACT_ANIM_HORIZONTAL);// default horizontal
    }

    public void goToSubFragment(BCFragment fragment, @AnimMode int animationRes) {
        // The hook runs before the transaction is built, so a subclass can still change state
        // first.
        onWillGoToSubFragment();
        addSubFragment(fragment, animationRes);
    }

    /**
     * callback in case the sub class need to do something before go to the Sub-Fragment
     */
    protected void onWillGoToSubFragment() {

    }

    /**
     * Back to last fragment in this fragment manager's container
     */
    public void backToLastFragment() {
        // Pops a single entry, and only when the stack is not empty.
        if (null != getFragmentManager() && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
    }

    public void backToBottomFragment() {
        if (null != getFragmentManager()) {
            // The count is read once. With 3 entries, three pops are queued, which leaves only
            // fragments that were added without the back stack.
            int lastBackStackCount = getFragmentManager().getBackStackEntryCount();
            Log.d(TAG, "(backToBottomFragment) ---fortest count = "+lastBackStackCount);
            if (lastBackStackCount > 0) {
                for (int i = 0; i < lastBackStackCount; i++) {
                    getFragmentManager().popBackStack();
                }
            }
        }
    }

    public void backToFragment(String fragmentName, boolean inclusive) {

        if (inclusive == true) {
            // Inclusive also pops the entry with that name; otherwise popping stops at it and
            // leaves it on top. The names are the class names recorded by addSubFragment.
            getFragmentManager().popBackStack(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getFragmentManager().popBackStack(fragmentName, 0);
        }
    }

    public void backToMoreFragment(int count) {
        // Queues up to count pops, each guarded by a non-empty stack; a count of zero or less pops
        // nothing.
        for (int i = 0; i < count; i++) {
            if (null != getFragmentManager() && getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
        }
    }

    //endregion

    //region runOnUI Thread
    protected Handler mUIHandler = new Handler(Looper.getMainLooper());

    protected void runOnUiThread(Runnable r) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Activity.runOnUiThread runs the task at once when already on the UI thread, and
            // posts it otherwise.
            activity.runOnUiThread(r);
        } else {
            // With no activity, the task goes to mUIHandler, whose looper was chosen either by the
            // field initializer or by initData.
            mUIHandler.post(r);
        }
    }
    //endregion

    //region Progress dialog
    protected ProgressDialog mProgressDialog;

    /**
     * @return ProgressDialog
     */
    public ProgressDialog getProgressBar() {
        // Created lazily against the current activity and reused afterwards; the cancel button is
        // hidden once, at creation.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this.getActivity());
            mProgressDialog.hideCancelButton();
        }
        return mProgressDialog;
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed only if it is showing, before the fragment's own teardown runs.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    protected boolean isProgressShowing() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    //endregion

    public void hideSoftInput() {
        // Deferred through the handler, so it runs after the current message. The activity and
        // focus checks are repeated at run time because either may have changed by then.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity().getCurrentFocus() != null && getActivity()
                        .getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    inputMgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    /**
     * Same checks and call as hideSoftInput, but run immediately on the calling thread.
     */
    public void hideSoftInputSync(){
        if (getActivity() != null && getActivity().getCurrentFocus() != null && getActivity()
                .getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public void setIsAddedAsTopFragment(boolean isAddedAsTopFragment) {
        this.mIsAddedAsTopFragment = isAddedAsTopFragment;
    }

    protected Channel getGlobalEditChannel() {
        return GlobalAppManager.getInstance().getEditChannel();
    }

    /**
     * Return mUIHandler created by Main Looper
     *
     * @return
     */
    public Handler getUIHandler() {
        return mUIHandler;
    }

    protected void reportEvent(String event) {
        // The module name defaults to getModuleName, which is the full class name unless a
        // subclass overrides it.
        reportEvent(getModuleName(), event, null);
    }

    protected void reportEvent(String moduleName, String event) {
        reportEvent(moduleName, event, null);
    }

    protected void reportEvent(String moduleName, String event, Bundle bundle) {
        FragmentActivity activity = getActivity();
        // Without a BaseActivity host, the event is logged and dropped.
        if (null != activity && (activity instanceof BaseActivity)) {
            ((BaseActivity) activity).reportEvent(moduleName, event, bundle);
        } else {
            Log.e(getClass().getName(), "(reportEvent) --- null == activity || !(activity instanceof BaseActivity)");
        }
    }

    public String getModuleName() {
        return getClass().getName();
    }

    public boolean isFragmentVisible() {
        return mIsFragmentVisible;
    }


    /**
     * <<方法一>>必须在目标view的最外层添加一个可点击的ui组件 ***
     *
     * @param view
     */
    protected void setHideKeyboardListener(final View view) {
        // Each non-EditText view in the tree gets a touch listener that hides the keyboard, moves
        // focus to that view and calls the delegate. EditTexts are skipped so that tapping them
        // still opens the keyboard. The listener returns false, so normal touch handling
        // continues, but it replaces any OnTouchListener the view already had.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftInputSync();
                    view.requestFocus();
                    if(hideKeyboardDelegate != null){
                        hideKeyboardDelegate.onHideKeyboard();
                    }
                    return false;
                }
            });

        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setHideKeyboardListener(innerView);
            }
        }
    }

    protected interface HideKeyboardDelegate {
        void onHideKeyboard();
    }

    /**
     * Replaces any earlier delegate; null turns the callback off.
     */
    protected void setHideKeyboardDelegate(HideKeyboardDelegate hideKeyboardDelegate){
        this.hideKeyboardDelegate = hideKeyboardDelegate;
    }

    public void hideSystemUI() {
        Activity activity = getActivity();
        if(activity != null) {
            // The force-not-fullscreen flag is cleared before fullscreen is added, so the two
            // flags are never set together; showSystemUI does the reverse.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showSystemUI() {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    private void adaptBottomLine(ArrayList<Viewable> list){
        // An empty list is left alone; otherwise only the last item is changed, and only when it
        // is one of the three row types below, so that it does not draw a full-width bottom line.
        if(list.size() != 0){
            if(list.get(list.size()-1) instanceof RemoteSubItem){
                RemoteSubItem tempSubItem = (RemoteSubItem) list.get(list.size()-1);
                tempSubItem.setBottomLineFill(false);
            }else if(list.get(list.size()-1) instanceof ToggleItem){
                ToggleItem toggleItem = (ToggleItem) list.get(list.size()-1);
                toggleItem.setBottomLineFill(false);
            }else if(list.get(list.size()-1) instanceof RemoteBatteryItem){
                RemoteBatteryItem batteryItem = (RemoteBatteryItem) list.get(list.size()-1);
                batteryItem.setBottomLineFill(false);
            }
        }
    }
}
