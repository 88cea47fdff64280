/*
 * Declares the disk-settings contract. The model returns results through HddModel callbacks, the
 * presenter turns view requests into model calls, and the view gets only success and failure
 * notices for loading disk info and initializing a disk.
 */
package com.android.bc.remoteConfig.Contract;

import com.android.bc.remoteConfig.Model.HddModel;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;

import java.util.ArrayList;

public interface HddContract
{
    interface Model
    {
        void getHddCfg(HddModel.HddModelCallback<ArrayList<HDDInfo>> callback);

        /**
         * The model's initHdd has no index parameter, so the disk index is passed separately
         * through setHddFormattingIndex.
         */
        void initHdd(HddModel.HddModelCallback<Object> callback);

        void getGetHddCmdState(HddModel.HddModelGetCmdStateCallback callback);

        void setHddFormattingIndex(int index);

        boolean getIsBaseDevice();


        void removeCallback();
    }

    interface View
    {
        void onGetHddInfoSuccess();

        void onGetHddInfoFailed();

        void onInitHddSuccess();

        void onInitHddFailed();
    }

    interface Presenter
    {
        void getHddCfg();

        void initHdd(int index);

        void setCanGetHddCmdState(boolean canGetHddCmdState);

        boolean getIsBaseDevice();

        void removeCallback();
    }
}
