/*
 * Loads the disk list through the model, then polls the model's command state and reports to the
 * view, and starts disk initialisation. The fetched list itself is not passed on: the view is only
 * told that loading succeeded or failed. While polling, the model's formatting index is reset to
 * -1 once the state stops being waiting. setCanGetHddCmdState(false) stops any further polling
 * rounds. initHdd marks the chosen disk as formatting until the model reports success or failure.
 */
package com.android.bc.remoteConfig.Presenter;

import android.util.Log;

import com.android.bc.api.BC_CMD_STATE_E;
import com.android.bc.remoteConfig.Contract.HddContract;
import com.android.bc.remoteConfig.Model.HddModel;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;

import java.util.ArrayList;

public class HddPresenterImpl implements HddContract.Presenter
{
    private HddContract.View mView;
    private HddContract.Model mModel;

    /**
     * Gate for the polling loop in getInitHddCmdState; true by default, so polling runs until the
     * view turns it off.
     */
    private boolean canGetHddCmdState = true;

    public HddPresenterImpl(HddContract.View view)
    {
        this.mView = view;
        this.mModel = new HddModel();
    }

    @Override
    public void getHddCfg()
    {
        mModel.getHddCfg(new HddModel.HddModelCallback<ArrayList<HDDInfo>>() {

            @Override
            public void onSuccess(ArrayList<HDDInfo> data)
            {
                // The state from this first query is ignored; it only starts the polling loop.
                mModel.getGetHddCmdState(new HddModel.HddModelGetCmdStateCallback() {
                    @Override
                    public void onCmdStateCallback(int cmdState)
                    {
                        getInitHddCmdState();
                    }
                });
            }

            @Override
            public void onFailed(int ret)
            {
                mView.onGetHddInfoFailed();
            }
        });
    }

    private void getInitHddCmdState()
    {
        // If this flag is false, nothing is queried and the view is not notified.
        if (canGetHddCmdState)
        {
            mModel.getGetHddCmdState(new HddModel.HddModelGetCmdStateCallback() {
                @Override
                public void onCmdStateCallback(int cmdState)
                {
                    Log.d(this.getClass().toString(), "onCmdStateCallback: cmdState = " + cmdState);
                    if (BC_CMD_STATE_E.BC_CMD_STATE_WAITING.getValue() == cmdState)
                    {
                        // Still waiting, so query again: each callback starts the next query until
                        // the state changes or the flag is cleared.
                        getInitHddCmdState();
                    }
                    else
                    {
                        mModel.setHddFormattingIndex(-1);
                    }
                    // Runs on every callback, including waiting ones, so the view may be told of
                    // success several times during one poll.
                    mView.onGetHddInfoSuccess();
                }
            });
        }

    }

    @Override
    public void removeCallback()
    {
        mModel.removeCallback();
    }


    @Override
    public void initHdd(int hddIndex)
    {
        // Set before the request so the model knows which disk is formatting; it is reset to -1 on
        // both outcomes below.
        mModel.setHddFormattingIndex(hddIndex);
        mModel.initHdd(new HddModel.HddModelCallback<Object>() {
            @Override
            public void onSuccess(Object data)
            {
                mModel.setHddFormattingIndex(-1);
                mView.onInitHddSuccess();
            }

            @Override
            public void onFailed(int ret)
            {
                mModel.setHddFormattingIndex(-1);
                mView.onInitHddFailed();
            }
        });
    }

    @Override
    public boolean getIsBaseDevice()
    {
        return mModel.getIsBaseDevice();
    }

    @Override
    public void setCanGetHddCmdState(boolean canGetHddCmdState)
    {
        this.canGetHddCmdState = canGetHddCmdState;
    }
}
