package com.android.bc.sdkdata.remoteConfig.wifi;

import android.util.Log;

/*****************************************************************
 *<p>Comments: This class is used to keep the result of synchronizing Wi-Fi config from a remote device.</p>
 */
public class SynchronizeWifiRsp {
	
	
	/**
	 * Value = 2, means the synchronizing of the camera is failed.
	 */
	public final static int SYNC_FAILED = 2;
	
	
	/**
	 * Value = 1, means the synchronizing of the camera is success.
	 */
	public final static int SYNC_SUCCESS = 1;
	
	
	/**
	 * Value = 0, means that the camera does not exist or the NVR does not finish the synchronizing.
	 */
	public final static int SYNC_NONE = 0;
	
	
	/**
	 * The array index means the channel of the device, the value means the synchronizing result of the device.
	 */
	public int[] channelSyncRsp;
	
	
	/**
	 * Get synchronizing fail count of the device.
	 * @return The count of channels whose synchronizing failed.
	 */
	public int getFaildNum() {
		
		// Only SYNC_FAILED entries count, e.g. {1, 2, 0, 2} gives 2; SYNC_NONE and SYNC_SUCCESS
		// are ignored.
		int faildNum = 0;
		
		// A missing array is logged and counted as no failures.
		if (null == channelSyncRsp) {
			
			Log.e(getClass().getName(), "(getFaildNum) --- channelSyncRsp is null");
			return 0;
		}
		
		for (int c: channelSyncRsp) {
			
			if (SYNC_FAILED == c) {
				
				faildNum++;
			}
		}
		return faildNum;
	}

}
