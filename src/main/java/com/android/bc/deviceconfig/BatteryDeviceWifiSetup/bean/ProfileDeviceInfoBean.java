package com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean;

/**
 * Device profile from GET devices/{uid}/profile, parsed by Gson and stored as JSON in the DB
 * (DBDeviceInfo profile field).
 */
public class ProfileDeviceInfoBean {

    // Wi-Fi type of the device being set up (ResetDeviceFragment.getWifiType): 2.4 GHz only.
    public static final int WIFI_TYPE_ONLY_24G = 1;

    private String type;
    private String model;
    private int batteryType;
    private QrScan qrScan;
    private P2p p2p;
    public HwFeatures hwFeatures;

    public String getType() {
        return type;
    }

    public String getModel() {
        return model;
    }

    public int getBatteryType() {
        return batteryType;
    }

    public QrScan getQrScan() {
        return qrScan;
    }

    public P2p getP2p() {
        return p2p;
    }

    public static class QrScan {
        // 1 = the device is set up on Wi-Fi by a QR code shown on the phone
        private int mode;
        private String[] languages;
        private int distance;

        public int getMode() {
            return mode;
        }

        public String[] getLanguages() {
            return languages;
        }

        public int getDistance() {
            return distance;
        }
    }

    public static class P2p {
        private long activatedAt;

        public long getActivatedAt() {
            return activatedAt;
        }
    }

    public static class HwFeatures {
        public int reproduced;
        public int ethInterface;
    }
}
