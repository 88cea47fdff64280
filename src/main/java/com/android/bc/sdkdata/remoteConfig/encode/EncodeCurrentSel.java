/*
 * Holds the encoding selection for one device: a stream selector, three EncodeSel objects for the
 * main, sub and extends streams, a no-trans flag, a stream-types value and a
 * restart-on-resolution-change flag. clone produces a copy whose three EncodeSel objects are
 * separate clones, so edits to the copy's encode settings leave the original untouched.
 * isResolutionChange compares the resolution IDs of another selection against this one, looking
 * only at the main and sub streams.
 */
package com.android.bc.sdkdata.remoteConfig.encode;

import android.util.Log;

import com.android.bc.sdkdata.BCCmpSerializableObject;

public class EncodeCurrentSel extends BCCmpSerializableObject implements Cloneable {
    private static final String TAG = "EncodeCurrentSel";
    private int mStreamSel;
    private EncodeSel mMainEncodeSel;
    private EncodeSel mSubEncodeSel;
    private EncodeSel mExtendsEncodeSel;
    private boolean bNoTrans;
    private long iStreamTypes;
    private boolean isRestartWhenResChanged;

    /**
     * Creates three fresh EncodeSel objects, so the getters return non-null values until a setter
     * stores null; the restart flag starts as true.
     */
    public EncodeCurrentSel(){
        this.mStreamSel = 0;
        this.mMainEncodeSel = new EncodeSel();
        this.mSubEncodeSel = new EncodeSel();
        this.mExtendsEncodeSel = new EncodeSel();
        this.bNoTrans = false;
        this.iStreamTypes = 0;
        this.isRestartWhenResChanged = true;
    }

    /**
     * Stores the passed EncodeSel references as given, with no copying, so the caller and this
     * object share them; the other three fields get the same defaults as the no-argument
     * constructor.
     */
    public EncodeCurrentSel(int mStreamSel, EncodeSel mMainEncodeSel, EncodeSel mSubEncodeSel,EncodeSel mExtendsEncodeSel){
        this.mStreamSel = mStreamSel;
        this.mMainEncodeSel = mMainEncodeSel;
        this.mSubEncodeSel = mSubEncodeSel;
        this.mExtendsEncodeSel = mExtendsEncodeSel;
        this.bNoTrans = false;
        this.iStreamTypes = 0;
        this.isRestartWhenResChanged = true;
    }

    /**
     * super.clone copies the primitive fields and the three EncodeSel references; the three
     * setters then swap those shared references for clones of this object's selections.
     */
    @Override
    public Object clone(){
        EncodeCurrentSel tmpEncodeCurrentSel = null;
        try{
            tmpEncodeCurrentSel = (EncodeCurrentSel) super.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        tmpEncodeCurrentSel.setMainEncodeSel((EncodeSel) this.mMainEncodeSel.clone());
        tmpEncodeCurrentSel.setSubEncodeSel((EncodeSel) this.mSubEncodeSel.clone());
        tmpEncodeCurrentSel.setExtendsEncodeSel((EncodeSel) this.mExtendsEncodeSel.clone());
        return tmpEncodeCurrentSel;
    }

    /**
     * Returns true when newSel is null, or when the main or the sub resolution ID differs; the
     * extends stream is never compared. For example, main 1 vs 1 and sub 2 vs 3 gives true, while
     * equal IDs on both streams give false. Both objects need non-null EncodeSel and EncodeCFG
     * values on those two streams.
     */
    public Boolean isResolutionChange(EncodeCurrentSel newSel) {
        if (newSel == null) {
            Log.e(TAG, "(isResolutionChange) --- newSelis null");
            return true;
        }

        if (newSel.getMainEncodeSel().getEncodeCFG().getResolutionID() == getMainEncodeSel().getEncodeCFG().getResolutionID()
                && newSel.getSubEncodeSel().getEncodeCFG().getResolutionID() == getSubEncodeSel().getEncodeCFG().getResolutionID()) {
            return false;
        } else {
            return true;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////get & set//////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    public void setStreamSel(int streamSel){
        this.mStreamSel=streamSel;
    }

    public int getStreamSel(){
        return this.mStreamSel;
    }

    public void setMainEncodeSel(EncodeSel mainEncodeSel){
        this.mMainEncodeSel = mainEncodeSel;
    }

    public EncodeSel getMainEncodeSel(){
        return this.mMainEncodeSel;

    }

    public void setSubEncodeSel(EncodeSel subEncodeSel){
        this.mSubEncodeSel = subEncodeSel;
    }

    public EncodeSel getSubEncodeSel(){
        return this.mSubEncodeSel;
    }

    public EncodeSel getExtendsEncodeSel(){
        return this.mExtendsEncodeSel;
    }

    public void setExtendsEncodeSel(EncodeSel ExtendsEncodeSel){
        this.mExtendsEncodeSel = ExtendsEncodeSel;
    }

    public long getStreamTypes(){
        return this.iStreamTypes;
    }
    public void setStreamTypes(long StreamTypes){
        this.iStreamTypes = StreamTypes;
    }

    public boolean isbNoTrans(){
        return this.bNoTrans;
    }

    public void setbNoTrans(boolean noTras){
        this.bNoTrans = noTras;
    }

    public boolean isRestartWhenResChanged() {
        return isRestartWhenResChanged;
    }

    public void setRestartWhenResChanged(boolean restartWhenResChanged) {
        isRestartWhenResChanged = restartWhenResChanged;
    }
}
