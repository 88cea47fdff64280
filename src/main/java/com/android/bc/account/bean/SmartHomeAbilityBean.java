/*
 * Converts a device's smart-home feature JSON to and from an array of named items, and pulls out
 * the values for two known assistants. getUiValues reads the device's feature string, parses it
 * with jsonToBean, and scans the first iSize items by name. beanToJson goes the other way and logs
 * the text it produces. Both conversions return null on failure instead of throwing.
 */
package com.android.bc.account.bean;

import android.util.Log;

import com.android.bc.devicemanager.Device;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

    public class SmartHomeAbilityBean {
        public int iVersion;
        public int iSize;
        public SmartHomeItem[] smartHomeItems;

public class SmartHomeItem{
    public String cName = "";
    public int uiValue = 0;
}

/**
 * Fills every slot, so each item starts with an empty name and a value of 0 rather than null.
 */
public SmartHomeAbilityBean(int iSize) {
    this.iSize = iSize;
    this.smartHomeItems = new SmartHomeItem[iSize];
    for(int i=0; i<iSize; i++){
        this.smartHomeItems[i] = new SmartHomeItem();
    }
}


public String beanToJson() {
    String cRet = null;
    try {
        //Create a type specification for serialization/deserialization
        Type cType = new TypeToken<SmartHomeAbilityBean>() {
        }.getType();
        GsonBuilder cGsonBuilder = new GsonBuilder();
        Gson gson = cGsonBuilder.create();
        cRet = gson.toJson(this, cType);
        Log.d(getClass().toString(), "beanToJson: " + cRet);
    } catch (Exception e) {
        e.printStackTrace();
        cRet = null;
    }
    return cRet;
}

/**
 * Gson returns null for a null input string; a parse error is printed and also gives null.
 */
public static SmartHomeAbilityBean jsonToBean(String cJson) {
    SmartHomeAbilityBean cAbilityBean= null;
        try{
            Gson gson = new Gson();
            cAbilityBean = gson.fromJson(cJson, SmartHomeAbilityBean.class);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return cAbilityBean;
    }
//attention! errors will be handled here
 public static int[] getUiValues(Device device){
     int[] UiValues=null;
     try{
         String cFeature = device.getSmartHomeFeatures();
         SmartHomeAbilityBean smartHomeAbilityBean = jsonToBean(cFeature);
         if(smartHomeAbilityBean == null){
             return null;
         }
         // The array has at least two slots, so index 0 (googleHome) and index 1 (amazonAlexa)
         // exist even when iSize is smaller. For example, iSize 0 gives {0, 0}, and a name that
         // isn't found leaves its slot at 0. The loop trusts iSize, so an item array shorter than
         // iSize throws, and the catch then returns null.
         UiValues = new int[Math.max(2, smartHomeAbilityBean.iSize)];
         for(int i=0; i<smartHomeAbilityBean.iSize; i++){
             if("googleHome".equals(smartHomeAbilityBean.smartHomeItems[i].cName)){
                 UiValues[0] = smartHomeAbilityBean.smartHomeItems[i].uiValue;
             }
             if("amazonAlexa".equals(smartHomeAbilityBean.smartHomeItems[i].cName)){
                 UiValues[1] = smartHomeAbilityBean.smartHomeItems[i].uiValue;
             }
         }
     }catch (Exception e) {
         e.printStackTrace();
         return null;
     }
     return UiValues;
 }
}
