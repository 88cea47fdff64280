/*
 * Android service that holds lists of time-lapse tasks and channels for downloading. Binding is
 * refused because onBind throws UnsupportedOperationException for every intent.
 */
package com.android.bc.remoteConfig.TimeLapse;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.bc.devicemanager.Channel;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;

import java.util.ArrayList;

public class TimeLapseDownLoadService extends Service
{
	private ArrayList<TimeLapseTaskData> mDownLoadTaskList;
	private ArrayList<Channel> mDownLoadChannelList;


	@Override
	public IBinder onBind(Intent intent)
	{
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
