/*
 * Holds one day's schedule as two parallel integer lists, times and per-entry states, and compares
 * two such schedules. Times match modulo 24; states must match exactly.
 */
package com.android.bc.remoteConfig;

import java.util.ArrayList;

public class RemoteScheduleForDayBean {
    private static final String TAG = "RemoteScheduleForDayBean";

    /**
     * 数组形式的scheduleForDay
     */
    private ArrayList<Integer> mTimeList = new ArrayList<Integer>();
    /**
     * One state per schedule entry; compared by value in equals.
     */
    private ArrayList<Integer> mScheduleState = new ArrayList<Integer>();

    public RemoteScheduleForDayBean() {
    }

    public ArrayList<Integer> getTimeList() {
        return mTimeList;
    }

    public void setTimeList(ArrayList<Integer> mTimeList) {
        this.mTimeList = mTimeList;
    }

    public ArrayList<Integer> getScheduleState() {
        return mScheduleState;
    }

    public void setScheduleState(ArrayList<Integer> mScheduleState) {
        this.mScheduleState = mScheduleState;
    }

    /**
     * Overloads equals with this type rather than overriding equals(Object), so collections and
     * hash maps do not use it.
     */
    public boolean equals(RemoteScheduleForDayBean obj) {

        // Lists of different length mean the schedules are unequal.
        if ((mTimeList.size() == obj.mTimeList.size()) && (mScheduleState.size() == obj.mScheduleState
                .size())) {

            //比较时间是否相等
            for (int i = 0; i < mTimeList.size(); i++) {
                //忽略24小时判断
                if (mTimeList.get(i) % 24 != obj.getTimeList().get(i) % 24) {
                    // Reached only when the hours differ modulo 24; for example 24 and 0 both give
                    // 0 and pass, while 23 and 0 fail.
                    return false;
                }
            }

            //比较时间状态
            for (int i = 0; i < mScheduleState.size(); i++) {
                // Integer.equals compares values, so boxed numbers outside the small-integer cache
                // still match.
                if (!mScheduleState.get(i).equals(obj.mScheduleState.get(i))) {
                    return false;
                }
            }

        } else {
            return false;
        }
        // Two schedules with empty lists on both sides also count as equal.
        return true;
    }
}
