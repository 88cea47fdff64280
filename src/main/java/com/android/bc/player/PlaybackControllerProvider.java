/*
 * Gives playback views access to a playback controller. It registers and removes event,
 * time-seeker and file delegates, reads and filters the searched file lists and their counts, and
 * sets the picked date, selected file, current time, speed and seek state. It also reports
 * playback lifecycle steps, from creation to destruction.
 */
package com.android.bc.player;

import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.playback.PlaybackController;
import com.android.bc.playback.SelectedMotionTypeModel;

import java.util.Calendar;
import java.util.List;

public interface PlaybackControllerProvider {

    /**
     * Each add method has a matching remove method that takes the same delegate type.
     */
    void addEventUIDelegate(PlaybackController.IEventUIDelegate delegate);

    void removeUIDelegate(PlaybackController.IEventUIDelegate delegate);

    void addTimeSeekerDelegate(PlaybackController.ITimeSeekerUIDelegate delegate);

    void removeTimeSeekerDelegate(PlaybackController.ITimeSeekerUIDelegate delegate);

    void addFileDelegate(PlaybackController.IFilesUIDelegate delegate);

    void removeFileDelegate(PlaybackController.IFilesUIDelegate delegate);

    int getAllVideoNumber();

    int getAllAlarmVideoNumber();

    List<RemoteFileInfo> getAlarmFilesInSchedule();

    void setSelectedFile(int index);

    List<? extends RemoteFileInfo> getAllFileList();

    void setPickedDate(Calendar date);

    RemoteFileInfo getCurrentFile();

    List<RemoteFileInfo> getShowingFileList();

    /**
     * Start and stop form a pair for automatic searching; playbackFilesSearch takes a flag that
     * marks the automatic search mode.
     */
    void startAutoSearchAfterFiveMin();

    void stopAutoSearchAfterFiveMin();

    PlaybackController.REFRESH_MODE getFileRefreshState();

    Calendar getPickedDate();

    void setCurrentTime(Calendar currentTime);

    int getCurrentFilePlayProgress();

    void updateSelectedFile(RemoteFileInfo currentFile);

    Calendar getCurrentTime();

    float getPlaybackSpeed();

    /**
     * Lifecycle hooks for playback: created, shown, hidden and destroyed.
     */
    void onPlayBackCreated();

    void onPlayBackShow();

    void onPlayBackHide();

    void onPlayBackDestroy();

    void onSpeedChanged(float v);

    void onSeekStateChanged(boolean b, Calendar currentTime);

    void onSelectedFileTypeChange();

    boolean getIsFileSearchFinish();

    boolean getIsAlarmSearchFinish();

    void playbackFilesSearch(boolean isAutoSearchMode);

    boolean getIsOnlyShowMotionFiles();
    void setIsOnlyShowMotionFiles(boolean isOnlyShowMotionFiles);

    void clearAiType();

    /**
     * Sets the motion filter as five flags: one for motion, and one each for human, vehicle,
     * animal and other. getCurrentSelectedType returns the selection as a model.
     */
    void setCurrentSelectedType(boolean motion, boolean onlyHuman, boolean onlyVehicle, boolean onlyAnimal, boolean other);

    SelectedMotionTypeModel getCurrentSelectedType();

    int getOnlyHumanVideoNumber();

    int getOnlyVehicleVideoNumber();

    int getOtherVideoNumber();
}
