/*
 * Holds the fixed details of one remote time-lapse file: start and end times, two size ints, an
 * identifier and a file name. All are set once in the constructor and only read back through
 * getters; the Calendars are stored and returned as the same objects passed in.
 */
package com.android.bc.devicemanager;

import java.util.Calendar;

public class TimeLapseFileInfo
{
	/** 文件的开始时间 */
	private Calendar startTime;
	/** 文件的结束时间 */
	private Calendar endTime;
	/**
	 * Both size ints are stored exactly as passed in and never combined in this class.
	 */
	private int uiFilesizeL;
	private int uiFilesizeH;
	/** 文件的唯一标识符 */
	private String identity;
	/** 录像文件名称 */
	private String filename;
	
	public TimeLapseFileInfo(Calendar startTime, Calendar endTime, int uiFilesizeL, int uiFilesizeH,
            String identity, String filename) {
        super();
        this.startTime = startTime;
        this.endTime = endTime;
        this.uiFilesizeL = uiFilesizeL;
        this.uiFilesizeH = uiFilesizeH;
        this.identity = identity;
        this.filename = filename;
    }

    public Calendar getStartTime()
	{
		return startTime;
	}

	
	public Calendar getEndTime()
	{
		return endTime;
	}
	
	
	public int getUiFilesizeL()
	{
		return uiFilesizeL;
	}
	
	
	public int getUiFilesizeH()
	{
		return uiFilesizeH;
	}
	
	
	public String getIdentity()
	{
		return identity;
	}
	
	
	public String getFilename()
	{
		return filename;
	}
}
