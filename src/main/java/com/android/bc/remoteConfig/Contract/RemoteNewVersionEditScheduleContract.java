/*
 * Declares an hourly schedule-editing contract with an empty View; the presenter and model both
 * expose the hour enable list and a list-to-list convertData.
 */
package com.android.bc.remoteConfig.Contract;

import java.util.List;

public class RemoteNewVersionEditScheduleContract
{

    public interface View {

    }

    public interface Presenter
    {
        List<Integer> getHourEnableList();
        void convertData(List<Integer> srcList,List<Integer> desList);
        /**
         * Returns an int.
         */
        int getTitleTip();
    }

    public interface Model
    {
        List<Integer> getHourEnableList();
        void convertData(List<Integer> srcList,List<Integer> desList);
        boolean isMdType();
    }
}
