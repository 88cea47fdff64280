/*
 * Declares the weekly schedule contract. The view is updated with week enable and type lists,
 * timing support and motion-type selections. The presenter and model share select, save, restore,
 * change-check and convert operations. Only the model reports save results, through an M2PCallback
 * with an Integer payload.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.playback.SelectedMotionTypeModel;

import java.util.List;

public interface RemoteNewVersionScheduleContract
{
    interface View
    {
        void updateScheduleView(List<Integer> weekEnableList, List<Integer> weekTypeList);

        void updateSupportTimingView(boolean supportMd);

        void updateMotionSelectTypeView(boolean enablePir, boolean enableMd, boolean enableAi, boolean enableAudio, boolean enableOther, boolean isSupportAi);

        void saveDataSuccess();

        void saveDataFailed();
    }

    interface Presenter
    {
        /**
         * Parameter order here is Md then Pir, while the view's updateMotionSelectTypeView takes
         * Pir first, so the arguments must not be passed in the same positions between the two.
         */
        void selectMotionType(boolean enableMd, boolean enablePir, boolean enableAi, boolean enableAudio, boolean enableOther);

        SelectedMotionTypeModel getSelectMotionInfo();

        boolean isSupportToShowAiSelectedView();
        boolean isSupportAi();

        void saveData();

        void convertData();

        boolean checkDataHaveChanged();

        void restoreData();
        void getData();

        void setIsFirstTimeComing(boolean isFirstTimeComing);

        void removeAllCallback();
    }

    /**
     * The model is generic over T, the type that getScheduleData returns, so each schedule kind
     * can supply its own data class.
     */
    interface Model<T>
    {
        void selectMotionType(boolean enableMd, boolean enablePir, boolean enableAi, boolean enableAudio, boolean enableOther);

        void saveData(M2PCallback<Integer> m2PCallback);

        T getScheduleData();

        SelectedMotionTypeModel getSelectMotionInfo();

        void restoreData();

        boolean checkDataHaveChanged();

        void convertData();

        boolean isSupportAi();

        void removeAllCallback();
    }
}
