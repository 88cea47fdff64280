/*
 * Builds the SD card slot image address for a device. It joins a CDN base path, chosen by the push
 * adapter type, with the device's model name for image URLs and a fixed image file name.
 */
package com.android.bc.player;

import com.android.bc.devicemanager.Device;
import com.android.bc.pushmanager.PushManager;

public class GetSdCardSlotImageUrl {

    public static String getImageUrl(Device device) {
        String baseUrl;

        if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            baseUrl = "https://cdn.camvendor.example/wp-content/assets/app/model-images/";
        } else {
            baseUrl = "https://web-cdn.camvendor-cn.example/app/model-images/";
        }

        String defaultSdCardName = "/sd_card_slot.png";
        return baseUrl + device.getModelNameForImageUrl() + defaultSdCardName;
    }
}
