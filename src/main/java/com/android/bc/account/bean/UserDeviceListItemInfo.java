/*
 * Serializable record for one device in a user's device list, parsed from JSON. Annotations map
 * dotted feature keys onto the FeatureSet fields.
 */
package com.android.bc.account.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserDeviceListItemInfo implements Serializable {
    public static final String DISASSOCIATED_KEY = "disassociated";
    public String uid;
    public String type;
    public String title;
    public String model;
    public long createdAt;
    public long modifiedAt;
    public String status;
    public long associatedAt;
    public boolean loginEverywhere;
    public FeatureSet featureSet = new FeatureSet();

    /**
     * True only for the exact string "associated"; a null status or any other value, including
     * disassociated, gives false.
     */
    public boolean getIsAssociated() {
        return "associated".equals(status);
    }

    public class FeatureSet implements Serializable {
        @SerializedName("smarthome.google_home.enabled")
        public int googleHomeEnabled;
        @SerializedName("smarthome.google_home.features")
        public int googleHomeFeature;
        @SerializedName("smarthome.amazon_alexa.enabled")
        public int amazonEnabled;
        @SerializedName("smarthome.amazon_alexa.features")
        public int amazonFeature;

        /**
         * These two fields carry no annotation, so they bind to JSON keys named googleHome and
         * amazonAlexa. They are separate from the dotted int fields above.
         */
        public SmartHomeItem googleHome = new SmartHomeItem();
        public SmartHomeItem amazonAlexa = new SmartHomeItem();

        @SerializedName("storage.streams.main.enabled")
        public boolean mainStreamEnabled;
        @SerializedName("storage.streams.sub.enabled")
        public boolean subStreamEnabled;
        @SerializedName("storage.streams.ext.enabled")
        public boolean extStreamEnabled;
    }

    public class SmartHomeItem implements Serializable {
        public long enabled;
        public long features;
    }
}
