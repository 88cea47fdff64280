package com.android.bc.sdkdata.remoteConfig.wifi;

public class BCUdid implements Cloneable {

    /**
     * Object.clone copies every field; they are primitives and one immutable String, so no deeper
     * copy is needed.
     */
    @Override
    public Object clone(){
        BCUdid cloneObj = null;
        try{
            cloneObj = (BCUdid)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return cloneObj;
    }

    public static final int SIGNAL_REALLY_GOOD = 0;
    public static final int SIGNAL_GOOD = 1;
    public static final int SIGNAL_NORMAL = 2;
    public static final int SIGNAL_BAD    = 3;
    public static final int SIGNAL_BADLY  = 4;


    private boolean mIsSupportEncrypt;
	
	public BCUdid(){
		
	}
		
    // Signal strength
    private int mSignal = 0;
    // Wifi udid
    private String  mUdid   = "";
    // Is encrypt or not
    private boolean mIsEncrypt = false;

    /**
     * Set the signal strength.
     */
    public void setSignal(int signal){
        this.mSignal = signal;
    }


    /**
     * Get the signal strength.
     * @return Signal value
     */
    public int getSignal(){
        return this.mSignal;
    }

    /**
     * Set the udid.
     * @param udid Wifi udid
     */
    public void setUdid(String udid){
        this.mUdid = udid;
    }

    /**
     * Get the udid.
     * @return Wifi udid
     */
    public String getUdid(){
        return this.mUdid;
    }

    /**
     * Is encrypt or not
     * @return True: Encrypt; False: Not encrypt
     */
    private boolean isEncrypt(){
        return this.mIsEncrypt;
    }

    /**
     * Set the encrypt flag.
     * @param isEncrypt True: Encrypt; False: Not encrypt
     */
    public void setIsEncrypt(boolean isEncrypt){
        this.mIsEncrypt = isEncrypt;
    }
    
    public boolean isSupportEncrypt(){
    	return mIsSupportEncrypt;
    }
    
    /**
     * True only when encryption is supported and this entry is not encrypted. When encryption is
     * unsupported, the result is always false.
     */
    public boolean isUdidNoNeedPw(){
    	boolean result=false;
    	
    	//no encrypt - no need pw.
    	if(mIsSupportEncrypt && !mIsEncrypt){
    	   	result= true;
    	}
    	    	
        return result ;
    }
    
    public void setIsSupportEncrypt(boolean supportIsEncrypt){
    	this.mIsSupportEncrypt = supportIsEncrypt;
    }
    
    /**
     * Maps the signal to a mode in 10-step bands, e.g. -45 gives SIGNAL_GOOD and -65 gives
     * SIGNAL_BAD. Positive values and exactly -70 match no band and keep SIGNAL_BADLY.
     */
    public int getSignalMode(){
    	int result=SIGNAL_BADLY;
    	
    	if(mSignal<=0 && mSignal > -40){    		
    		result = SIGNAL_REALLY_GOOD;
    	}else if(mSignal<=-40 && mSignal > -50){    		
    		result = SIGNAL_GOOD;
    	}else if(mSignal<=-50 && mSignal > -60){    		
    		result = SIGNAL_NORMAL;    		
    	}else if(mSignal<=-60 && mSignal > -70){    		
    		result = SIGNAL_BAD;
    	}else if(mSignal<-70){    		
    		result = SIGNAL_BADLY;    		
    	}
    	
    	return result;
    }
}
