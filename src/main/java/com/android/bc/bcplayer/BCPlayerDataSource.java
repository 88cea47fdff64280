/*
 * Abstract supplier of the per-cell display data, looked up by cell index. The six abstract
 * methods supply frame data, snapshot path, state text, status, a single state-text flag and the
 * cell count. The optional overlays return false by default, so a subclass overrides only what it
 * shows.
 */
package com.android.bc.bcplayer;

import com.android.bc.bcplayer.PLAYER_DEF.CELL_STATUS;
import com.android.bc.bcsurface.YUVFrameData;

public abstract class BCPlayerDataSource {

    abstract public YUVFrameData getYUVDataAtIndex(int index);

    abstract public String getSnapPathAtIndex(int index);

    abstract public String getCellStateStringAtIndex(int index);

    abstract public CELL_STATUS getCellStateAtIndex(int index);

    /**
     * Not indexed: one flag applies to all cells.
     */
    abstract public boolean getIsShowStateString();

    abstract public int getCellsCount();

    @SuppressWarnings("unused")
    public boolean getIsShowSelectionBolder() {
        return false;
    }

    @SuppressWarnings("unused")
    public boolean getIsShowRecordAtIndex(int index) {
        return false;
    }

    @SuppressWarnings("unused")
    public long getRecordMillisAtIndex(int index) {
        // -1 is the default record time when a subclass does not supply one.
        return -1;
    }

    @SuppressWarnings("unused")
    public boolean getIsShowAlarmAtIndex(int index) {
        return false;
    }

    @SuppressWarnings("unused")
    public boolean getIsShowTalkAtIndex(int index) {
        return false;
    }

    @SuppressWarnings("unused")
    public boolean getIsShowLowBatteryAtIndex(int index) {
        return false;
    }

    @SuppressWarnings("unused")
    public boolean getIsHavePeopleAlarm(int index) {
        return false;
    }

    @SuppressWarnings("unused")
    public boolean getIsHaveVehicleAlarm(int index) {
        return false;
    }

    @SuppressWarnings("unused")
    public boolean getIsSupportAI(int index) {
        return false;
    }
}
