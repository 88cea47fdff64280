/*
 * Tracks a station's online update together with a list of its cameras, each with a channel id, a
 * status code and byte counts. The status checks compare raw codes against fixed sets, and camera
 * lookup walks the list by channel id. Cloning rebuilds the camera list from per-camera clones.
 */
package com.android.bc.sdkdata.remoteConfig.UpgradeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Online update state of a station and the cameras attached to it.
 *
 * Update status codes 2, 3, 4 and 7 mean an update is in progress;
 * 6, 8 and 9 mean the station update failed.
 * */
public class MultiUpdateInfo extends BaseOnlineUpdateInfo {

    public boolean isMultiDeviceUpdate;
    public int updateCameraSize;
    public int stationDownloadSize;      //station download size
    public int stationPacketSize;
    public int stationUpdateStatus; //update status
    public List<CameraUpdateInfo> updatableCameraInfoList;

    public MultiUpdateInfo()
    {
        // The list starts empty rather than null, so the loops below can run before any camera is
        // added.
        updatableCameraInfoList = new ArrayList<>();
    }

    public boolean getIsStationUpdateFailed()
    {
        return stationUpdateStatus == 6
                || stationUpdateStatus == 8
                || stationUpdateStatus == 9;
    }

    /**
     * The station code is checked first, and the cameras are scanned only when the station is not
     * in progress; one camera in progress is enough. Example: station 5 with one camera at 3 gives
     * true, while with an empty list only the station code counts.
     */
    public boolean getIsInUpdateProcess()
    {
        boolean isInProcess = (stationUpdateStatus == 2
                        || stationUpdateStatus == 3
                        || stationUpdateStatus == 4
                        || stationUpdateStatus == 7);
        if(!isInProcess)
        {
            for(CameraUpdateInfo cameraUpdateInfo : updatableCameraInfoList)
            {
                 //When camera not updating, do not care it
                if(cameraUpdateInfo.updateStatus == 2
                        || cameraUpdateInfo.updateStatus == 3
                        || cameraUpdateInfo.updateStatus == 4
                        || cameraUpdateInfo.updateStatus == 7)
                {
                    isInProcess = true;
                    break;
                }
            }
        }
        return isInProcess;
    }

    /**
     * The first camera with a matching channel id is returned, so a duplicate id later in the list
     * is never reached. Null is returned when nothing matches.
     */
    public CameraUpdateInfo getUpdatableCameraInfo(int channelId)
    {
        for(CameraUpdateInfo cameraUpdateInfo : updatableCameraInfoList)
        {
            if(cameraUpdateInfo.channelId == channelId)
            {
                return cameraUpdateInfo;
            }
        }
        return null;
    }

    public class CameraUpdateInfo implements Cloneable
    {
        public int channelId;
        public int updateStatus;
        public int cameraDownloadSize;     //download size of this camera
        public int cameraPacketSize;       //packet size of this camera

        /**
         * Packet size comes before download size, the reverse of the field order, and both are
         * ints, so swapping them at a call site still compiles.
         */
        public CameraUpdateInfo(int channelId, int updateCamCountStatus, int cameraPacketSize, int cameraDownloadSize) {
            this.channelId = channelId;
            this.updateStatus = updateCamCountStatus;
            this.cameraDownloadSize = cameraDownloadSize;
            this.cameraPacketSize = cameraPacketSize;
        }

        @Override
        public Object clone() {

            Object cloneObi = null;
            try {
                cloneObi = super.clone();
            } catch(CloneNotSupportedException e){
                e.printStackTrace();
            }
            return cloneObi;
        }
    }


    @Override
    public Object clone() {

        MultiUpdateInfo cloneObi = null;
        try {
            cloneObi = (MultiUpdateInfo) super.clone();

            // A new list of cloned cameras replaces the list the superclass copy carries, so
            // editing a camera in the copy leaves the original's entries unchanged. If the
            // superclass clone throws, this step is skipped and null is returned.
            List<CameraUpdateInfo> cloneChildrenList = new ArrayList<>();
            for (CameraUpdateInfo child : updatableCameraInfoList) {
                CameraUpdateInfo refChild = (CameraUpdateInfo) child.clone();

                cloneChildrenList.add(refChild);
            }

            cloneObi.updatableCameraInfoList = cloneChildrenList;

        } catch(CloneNotSupportedException e){
            e.printStackTrace();
        }

        return cloneObi;

    }
}
