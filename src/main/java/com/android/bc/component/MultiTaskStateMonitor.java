/*
 * Tracks the state of a set of asynchronous tasks by id and reports once none is still waiting.
 * Each id maps to one of the CMD_* codes. The start, setMonitorMulTasks and
 * taskSucceeded/taskFailed/taskTimeout calls all funnel into updateTaskResult. It stores the code
 * and hands the update listener a snapshot at once; once no task is waiting, it posts the overall
 * and per-task results to the UI thread through UIHandler. setMonitorMulTasks resets all state
 * first, so it must come before the result calls for a batch, and it clears any update listener
 * set earlier.
 */
package com.android.bc.component;

import android.support.annotation.IntDef;
import android.util.Log;

import com.android.bc.global.UIHandler;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiTaskStateMonitor {

    @IntDef({MULTI_TASK_LOADING, MULTI_TASK_SUCCESS,MULTI_TASK_FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MultiTaskState {
    }

    @IntDef({CMD_WAITING_MODE, CMD_SUCCESS_MODE,CMD_FAIL_MODE,CMD_TIMEOUT_MODE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskMode {
    }

    public static final int MULTI_TASK_LOADING = 1;
    public static final int MULTI_TASK_SUCCESS = 2;
    public static final int MULTI_TASK_FAILED = 3;

    public static final int CMD_WAITING_MODE = 0;
    public static final int CMD_FAIL_MODE = -1;
    public static final int CMD_TIMEOUT_MODE = -2;
    public static final int CMD_SUCCESS_MODE = 1;

    /**
     * Task id to CMD_* code; replaced by a new empty map on each init.
     */
    private Map<Integer, Integer> mMultiTaskState;
    private MultiTaskFinishListener mMultiTaskFinishListener;
    private MultiTaskUpdateListener mMultiTaskUpdateListener;

    public MultiTaskStateMonitor() {
        init();
    }

    /**
     * Drops all tasks and both listeners; synchronized like updateTaskResult so a reset cannot
     * interleave with an update.
     */
    public synchronized void init() {
        mMultiTaskState = Collections.synchronizedMap(new HashMap<Integer, Integer>());
        mMultiTaskFinishListener = null;
        mMultiTaskUpdateListener = null;
    }

    @MultiTaskState
    private synchronized int getMultiTaskState() {

        int result = MULTI_TASK_SUCCESS;

        Iterator<Map.Entry<Integer, Integer>> iterator = mMultiTaskState.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            if (entry.getValue() == CMD_WAITING_MODE) {
                result = MULTI_TASK_LOADING;
                break;
            }
            if (entry.getValue() == CMD_FAIL_MODE || entry.getValue() == CMD_TIMEOUT_MODE) {
                result = MULTI_TASK_FAILED;
            }
        }
        return result;
    }

    public void startMonitoringTask(int taskID) {
        updateTaskResult(taskID, CMD_WAITING_MODE);
    }

    /**
     * All ids are registered as waiting while both listeners are still null after init, so
     * registration fires no callback; an empty list leaves nothing to wait for until a result
     * arrives.
     */
    public void setMonitorMulTasks(List<Integer> taskIds, MultiTaskFinishListener multiTaskFinishListener) {
        init();
        for (int taskID : taskIds) {
            updateTaskResult(taskID, CMD_WAITING_MODE);
        }
        mMultiTaskFinishListener = multiTaskFinishListener;
    }

    /**
     * isSuccess carries any CMD_* code. A second report for the same id overwrites the first, and
     * a report for an unknown id adds it.
     */
    public synchronized void updateTaskResult(final int taskID, @TaskMode int isSuccess) {

        mMultiTaskState.put(taskID, isSuccess);

        if (mMultiTaskUpdateListener != null) {
            // The update listener gets a copy, so it can keep or iterate the map without seeing
            // later changes.
            Map<Integer, Integer> copyMap = new HashMap<Integer, Integer>();
            copyMap.putAll(mMultiTaskState);
            mMultiTaskUpdateListener.onMultiTasksUpdated(taskID, isSuccess, copyMap);
        }
        final int multiTaskState = getMultiTaskState();
        // This fires on every update made while nothing is waiting, so reports arriving after
        // completion, such as those from failAllTask, post the finish callbacks again.
        if (multiTaskState != MULTI_TASK_LOADING && (mMultiTaskFinishListener != null || mMultiTaskUpdateListener != null)) {
            final HashMap<Integer, Boolean> taskResultList = new HashMap<Integer, Boolean>();
            Iterator<Map.Entry<Integer, Integer>> iterator = mMultiTaskState.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Integer> item = iterator.next();
                // Failure and timeout both map to false; only CMD_SUCCESS_MODE maps to true.
                taskResultList.put(item.getKey(), item.getValue() == CMD_SUCCESS_MODE);
            }
            UIHandler uiHandler = UIHandler.getInstance();
            // With no UIHandler instance the finish callbacks are skipped, with no retry.
            if (null != uiHandler) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener fields are read when the runnable runs, not when it was
                        // posted, so a listener replaced or cleared in between changes who is
                        // called.
                        if (null != mMultiTaskFinishListener) {
                            mMultiTaskFinishListener.onMultiTasksAllFinish(multiTaskState == MULTI_TASK_SUCCESS, taskResultList);
                        }
                        if (null != mMultiTaskUpdateListener) {
                            mMultiTaskUpdateListener.onMultiTasksAllFinish(multiTaskState == MULTI_TASK_SUCCESS, taskResultList);
                        }
                    }
                });
            }
        }
    }

    public void taskFailed(int taskID) {
        Log.d("TAG", "taskFailed: aaaa taskiID = " + taskID);
        updateTaskResult(taskID, CMD_FAIL_MODE);
    }

    public void taskTimeout(int taskID) {
        updateTaskResult(taskID, CMD_TIMEOUT_MODE);
    }

    public void taskSucceeded(int taskID) {
        updateTaskResult(taskID, CMD_SUCCESS_MODE);
    }

    public void setMultiTaskFinishListener(MultiTaskFinishListener multiTaskFinishListener) {
        mMultiTaskFinishListener = multiTaskFinishListener;
    }

    public void setMultiTaskUpdateListener(MultiTaskUpdateListener multiTaskUpdateListener) {
        mMultiTaskUpdateListener = multiTaskUpdateListener;
    }

    /**
     * A missing or empty map counts as finished.
     */
    public synchronized boolean isAllFinish() {
        boolean result = true;
        if (mMultiTaskState == null || mMultiTaskState.size() == 0) {
            result = true;
            Log.e(getClass().getName(),"(isAllFinish) --- is null");
        } else {
            result = !mMultiTaskState.containsValue(CMD_WAITING_MODE);
        }
        return result;
    }

    /**
     * Keys are gathered into a list before any update, so the loop does not walk the map while
     * writing to it. Tasks already failed or timed out are left alone; waiting and succeeded ones
     * become failed through updateTaskResult, notifying listeners per task.
     */
    public synchronized void failAllTask(){
        Iterator<Map.Entry<Integer, Integer>> iterator = mMultiTaskState.entrySet().iterator();
        List<Integer> keyList = new ArrayList<Integer>();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> item = iterator.next();
            keyList.add(item.getKey());
        }
        for(Integer integer:keyList){
            if(CMD_FAIL_MODE != mMultiTaskState.get(integer) && CMD_TIMEOUT_MODE != mMultiTaskState.get(integer)){
                updateTaskResult(integer,CMD_FAIL_MODE);
            }
        }
    }

    public boolean isContainTaskId(int id){
        return mMultiTaskState.containsKey(id);
    }


    public interface MultiTaskFinishListener {
        void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskResultList);
    }

    /**
     * onMultiTasksUpdated is called on the reporting thread inside updateTaskResult, while
     * onMultiTasksAllFinish arrives through UIHandler.
     */
    public interface MultiTaskUpdateListener {
        void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskResultList);

        void onMultiTasksUpdated(int taskID, @TaskMode int isSuccess, Map<Integer, Integer> taskResultList);
    }
}
