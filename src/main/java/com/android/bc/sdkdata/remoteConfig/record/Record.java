package com.android.bc.sdkdata.remoteConfig.record;

import com.android.bc.sdkdata.BCCmpSerializableObject;

public class Record extends BCCmpSerializableObject implements Cloneable {

    public static final String MSG_VALUE_KEY_POST_RECORD_TIME = "MSG_VALUE_KEY_POST_RECORD_TIME";
    public static final String MSG_VALUE_KEY_PACKAGE_TIME = "MSG_VALUE_KEY_PACKAGE_TIME";
    public static final String MSG_VALUE_KEY_PRE_RECORD = "MSG_VALUE_KEY_PRE_RECORD";
    public static final String MSG_VALUE_KEY_OVER_WRITE = "MSG_VALUE_KEY_OVER_WRITE";

    private static final String TAG = "Record";

    /**
     * Object.clone copies the flags and durations; only the time list needs its own copy. If
     * cloning is refused, the trace is printed and null is returned.
     */
    @Override
    public Object clone(){
    	Record cloneObj = null;
        try{
        	cloneObj = (Record)super.clone();
        	// Copy into a new array so later edits to the clone's time list do not reach this
        	// record.
        	int[] timeList = new int[mTimeList.length];
        	for(int i = 0; i < mTimeList.length; i++){
        		timeList[i] = mTimeList[i];
        	}
        	cloneObj.setTimeList(timeList);
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return cloneObj;
    }

    // Over write or not
    private Boolean mIsOverWrite   = true;
    // Pre record
    private Boolean mIsPreRecord   = true;
    // Pack time
    private int    mPostRecord = 0;
    //Post record time
    private int    mRecordDur  = 0;
    // Trigger definition.
    private int[]  mTimeList   = new int[0];

    // Create object
    public Record () {}

    /**
     * Set the "is over write" mark.
     * @param isOverWrite True: over write is currently used on recorded task.; False: over write is not currently used on recorded task.
     */
    public void setIsOverWrite(boolean isOverWrite){
        this.mIsOverWrite = isOverWrite;
    }

    /**
     * Get the "is over write" mark.
     * @return "is over write" mark
     */
    public boolean getIsOverWrite(){
        // The field is a boxed Boolean, but it is only ever set to true or to a primitive, so
        // unboxing here never meets null.
        return this.mIsOverWrite;
    }

    /**
     * Set the "is pre record" mark.
     * @param isPreRecord True: is pre record is currently used on recorded task.; False: is pre record is not currently used on recorded task.
     */
    public void setIsPreRecord(boolean isPreRecord) {
        this.mIsPreRecord = isPreRecord;
    }

    /**
     * Get the "is pre record" mark.
     * @return "is pre record" mark
     */
    public boolean getIsPreRecord(){
        return this.mIsPreRecord;
    }

    /**
     * Get the pack time.
     * @return Pack time
     */
    public int getPostRecord() {
        return mPostRecord;
    }

    /**
     * Set the pack time.
     * @param postRecord Pack time
     */
    public void setPostRecord(int postRecord) {
        mPostRecord = postRecord;
    }

    /**
     * Get the post record time.
     * @return Post record time
     */
    public int getRecordDur() {
        return mRecordDur;
    }

    /**
     * Set the post record time.
     * @param recordDur Post record time.
     */
    public void setRecordDur(int recordDur) {
        mRecordDur = recordDur;
    }

    /**
     * Get the trigger definition.
     * @return Trigger definition
     */
    public int[] getTimeList(){
        // Returns the stored array itself, so writes by the caller change this record.
        return this.mTimeList;
    }

    /**
     * Set the trigger definition.
     * @param timeList Trigger definition
     */
    public void setTimeList(int[] timeList){
        // Keeps the given array without copying it.
        this.mTimeList = timeList;
    }

    /**
     * The time list is left out of this text.
     */
    public String toString(){
    	StringBuffer sb = new StringBuffer();
    	sb.append("isOver: ").append(mIsOverWrite).append(" packTime: ").append(mPostRecord)
    	  .append(" postTime ").append(mRecordDur).append(" isPre ").append(mIsPreRecord);
    	return sb.toString();
    }
}
