package com.android.bc.sdkdata.remoteConfig.wifi;

import android.text.TextUtils;

import java.util.ArrayList;

public class BCWifiInfo implements Cloneable {

    /**
     * The UDID list is deep-copied, each entry through BCUdid.clone, so reordering or editing the
     * clone's list leaves this object untouched. The other fields are primitives or Strings and
     * are shared as they are.
     */
    @Override
    public Object clone(){
    	BCWifiInfo cloneObj = null;
        try{
        	cloneObj = (BCWifiInfo)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        
        ArrayList<BCUdid> cloneBCUid = null;
        if(getUdidList() != null){
        	cloneBCUid = new ArrayList<BCUdid>();
        	for(int i = 0; i < getUdidList().size(); i++){
        		BCUdid udid = getUdidList().get(i);
        		cloneBCUid.add(udid == null ? null : (BCUdid) udid.clone());
        	}
        }
        cloneObj.setUdidList(cloneBCUid);
        
        return cloneObj;
    }

    
    public static final String MSG_VALUE_KEY_PASSWORD_KEY = "MSG_VALUE_KEY_PASSWORD_KEY";
    public static final String MSG_VALUE_KEY_SSID_KEY = "MSG_VALUE_KEY_SSID_KEY";
    
    public static final String WIFI_NVR_DEFAULT_AP = "WIFI_NVR_AP";
	
	
	/**
	 * Exact, case-sensitive match of the SSID against WIFI_NVR_DEFAULT_AP. A null SSID gives
	 * false.
	 */
	public boolean isNVRDefaultAp(){
		boolean isDefaultAP=false;

	   	if( WIFI_NVR_DEFAULT_AP.equals(mSSid)){
	   		isDefaultAP =true;
	   	}		
		
		return isDefaultAP ;
	}
	
	
    private int           mMode         = -1;                 // WIFI mode
    private String        mSSid         = "";                 // WIFI SSID
    private int           mChannelIndex = -1;                 // Channel index
    private int           mEncryptType  = -1;                 // Encrypt type
    private int           mAuthmod      = -1;                 // Auth mod
    private String        mPassword     = "";                 // Password
    private ArrayList<BCUdid> mUdidList     = new ArrayList<BCUdid>();
    /**
     * Stored on its own and never derived from mUdidList, so it can differ from the real list
     * size.
     */
    private int           mListSize     = 0;                  // List size

    /**
     * Create WifiInfo object
     */
    public BCWifiInfo(){
    }

    /**
     * Create WifiInfo object
     * @param mode WIFI mode
     * @param sSid WIFI AP name(SSID name)
     * @param channelIndex Channel index
     * @param encryptType Encrypt type
     * @param authmod Auth mode
     * @param password Password
     * @param udid Udid
     * @param listSize List size
     */
    public BCWifiInfo(int mode, String sSid, int channelIndex, int encryptType, int authmod,
    			String password, ArrayList<BCUdid> udid, int listSize){
        this.mMode         = mode;
        this.mSSid         = sSid;
        this.mChannelIndex = channelIndex;
        this.mEncryptType  = encryptType;
        this.mAuthmod      = authmod;
        this.mPassword     = password;
        // Keeps the caller's list, not a copy, so later changes to it show here.
        this.mUdidList     = udid;
        this.mListSize     = listSize;
    }

    /**
     * Set the WIFI mode.
     * @param mode WIFI mode
     */
    public void setMode(int mode){
        this.mMode = mode;
    }
    
    /**
     * Any value other than 1, including the -1 default, reads as "Station".
     */
    public String getModeString(){
    	String modestr="";
    	
    	if(mMode==0){
    		modestr = "Station";
    	}else if(1==mMode){
    		modestr = "AP";
    	}else{
    		modestr = "Station";
    	}
    	
    	return modestr;
    }

    /**
     * Get the WIFI mode.
     * @return WIFI mode
     */
    public int getMode(){
        return this.mMode;
    }

    /**
     * Set the channel index.
     * @param channelIndex Channel index
     */
    public void setChannelIndex(int channelIndex){
        this.mChannelIndex = channelIndex;
    }

    /**
     * Get the channel index.
     * @return Channel index
     */
    public int getChannelIndex(){
        return this.mChannelIndex;
    }

    /**
     * Set the encrypt type.
     * @param encryptType Encrypt type
     */
    public void setEncryptType(int encryptType) {
        this.mEncryptType = encryptType;
    }

    /**
     * Get the encrypt type.
     * @return Encrypt type
     */
    public int getEncryptType() {
        return this.mEncryptType;
    }

    public void setUdidList(ArrayList<BCUdid> udid){
        // Keeps the caller's list, not a copy.
        this.mUdidList = udid;
    }
    
    public ArrayList<BCUdid> getUdidList(){
        return this.mUdidList;
    }

    /**
     * Set the auth mod.
     * @param authmod Auth mod
     */
    public void setAuthmod(int authmod){
        this.mAuthmod = authmod;
    }

    /**
     * Get the auth mod.
     * @return Auth mod
     */
    public int getAuthmod(){
        return this.mAuthmod;
    }

    /**
     * Set the list size.
     */
    public void setListSize(int listSize){
        this.mListSize = listSize;
    }

    /**
     * Get the list size.
     * @return List size
     */
    public int getListSize(){
        return this.mListSize;
    }

    /**
     * Set the WIFI AP name(SSID).
     * @param sSid WIFI AP name(SSID)
     */
    public void setSSid(String sSid){
        this.mSSid = sSid;
    }

    /**
     * Get the WIFI AP name(SSID).
     * @return WIFI AP name(SSID)
     */
    public String getSSid(){
        return this.mSSid;
    }

    /**
     * Set the WIFI password.
     * @param password WIFI Password
     */
    public void setPassword(String password){
        this.mPassword = password;
    }

    /**
     * Get the WIFI password.
     * @return WIFI password
     */
    public String getPassword() {
        return this.mPassword;
    }

    /**
     * Put the selected SSID to the top.
     */
    public boolean putSelectedSSIDToFirst(){

        // Moves the first entry whose UDID equals the current SSID to index 0 and keeps the order
        // of the others, e.g. [A, B, C] with SSID B becomes [B, A, C]. Returns false for a null or
        // empty SSID, a null list, or no match. Null entries are skipped.
        boolean result = false;

        if(null != mSSid && null != mUdidList){
            if(!TextUtils.isEmpty(mSSid)){
                int index = -1;

                for(int i=0;i<mUdidList.size();i++){

                    BCUdid bcUdid = mUdidList.get(i);
                    if(null!= bcUdid){
                        String udid = bcUdid.getUdid();
                        if(mSSid.equals(udid)){
                            index = i;
                            break;
                        }
                    }
                }
                if(-1 != index && index < mUdidList.size() && index >=0){
                    BCUdid highlight = mUdidList.get(index);
                    if(null != highlight){
                        // BCUdid does not override equals, so this removes by identity, which is
                        // exactly the element found at index.
                        mUdidList.remove(highlight);
                        mUdidList.add(0, highlight);
                        result = true;
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * Two infos are equal when password and SSID match; mode, channel, encryption, auth and the
     * UDID list are ignored.
     */
    public boolean equals(Object o){
    	
    	boolean result=true;
    	
    	if(o==null){
    		result=false;
    	}else if(this==o){
    		result=true;
    	}else{
    		BCWifiInfo tempObj = (BCWifiInfo)o;
    		if ( TextUtils.equals(tempObj.getPassword(), getPassword()) && 
    				TextUtils.equals(tempObj.getSSid(), getSSid()))  {
    			result=true;
    		}else{
    			result=false;
    		}
    	}
    	return result;
    	
    }
    
    
    @Override
    public int hashCode(){
    	String password = getPassword();
    	String ssid = getSSid();
    	return (password == null ? 0 : password.hashCode()) * 31 + (ssid == null ? 0 : ssid.hashCode());
    }

    /**
     * Lists the scalar fields only; the UDID list and list size are left out.
     */
    public String toString(){
    	StringBuffer StringBuffer = new StringBuffer();
    	StringBuffer.append("mMode: ").append(mMode).append(" mSSid: ").append(mSSid)
    				.append(" mChannelIndex ").append(mChannelIndex)
    				.append(" mEncryptType ").append(mEncryptType)
    				.append(" mAuthmod ").append(mAuthmod)
    				.append(" mPassword ").append(mPassword);
    	
    	return StringBuffer.toString();
    }
}
