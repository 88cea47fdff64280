/*
 * Operations a PTZ controller offers: stop, zoom and focus steps, auto mode, direction moves,
 * preset mark, list, delete and go-to, view delegate registration, and an integer-to-string map of
 * marking positions.
 */
package com.android.bc.realplay;

import com.android.bc.player.consolefragment.ConsolePTZFragment;

import java.util.List;
import java.util.Map;

public interface PTZActionHandler {

    void onStopAction();

    void getZoomAndFocusInfoAction();

    void getZoomAndFocusInfoWithoutCallbackAction();

    void onZoomInAction();

    void onZoomOutAction();

    void onFocusAddAction();

    void onFocusReduceAction();

    void onAutoAction();

    void OnDirectionAction(PTZ_ACTION action);

    void presetMarkAction(String tag);

    void presetGetAction();

    void presetDeleteAction(List<Integer> deleteList);

    void presetGoToAction(int cmdId);

    void registerViewDelegate(PTZController.PTZViewDelegate delegate);

    void unRegisterViewDelegate(ConsolePTZFragment viewDelegate);

    Map<Integer, String> getMarkingPositions();

    void setZoomOrFocusInfo(boolean isZoom, int info);
}
