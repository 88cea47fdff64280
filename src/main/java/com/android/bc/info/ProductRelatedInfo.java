package com.android.bc.info;

import android.content.Context;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Per-build branding constants. AppClient derives storage folders, the database name, the share
 * name and the alarm broadcast action from SUB_FILE_NAME.
 */
public class ProductRelatedInfo {

    /**
     * Changing this renames the SD-card folder, app data folder, database file, share name and
     * broadcast action. Files stored under the old names are not reached by the new paths.
     */
    public static final String SUB_FILE_NAME = "SampleCam";

    /**
     * Same text as AppClient.APP_NAME_UNIDEN_SOLO, but the two are not linked, so editing one
     * leaves the other unchanged.
     */
    public static final String APP_NAME = "Sample Cam";

    public static final String CLIENT_NAME = "Sample Cam";

    public static final String UDP_PUSH_SERVER = "push.vendor.example";

    /**
     * These static finals are resolved once, when the class first loads, so the resource must be
     * readable then and the text stays fixed afterwards.
     */
    public static final String KEEN_PRODUCT_NAME = Utility.getResString(R.string.common_ipc);

    public static final String ARGUS_PRODUCT_NAME = Utility.getResString(R.string.common_ipc);

    public static final String ARGUS_2_PRODUCT_NAME = Utility.getResString(R.string.common_ipc);

    public static final String ARGUS_PRO_PRODUCT_NAME = Utility.getResString(R.string.common_ipc);

    public static final String BASE_PRODUCT_NAME = "Base";
    /**
     * True means this app need force change unsafety password.
     */
    public static final Boolean IS_FORCE_CHANGE_UNSAFE_PASSWORD = true;

    /**
     * Default device name, as "My Device".
     */
    public static final String DEFAULT_DEVICE_NAME = "My Device";
    /**
     * Default device port, as "9000"
     */
    public static final String DEFAULT_DEVICE_PORT = "9000";
    /**
     * Default device user name, as "admin"
     */
    public static final String DEFAULT_DEVICE_USER_NAME = "admin";
    /**
     * Default device password, as ""
     */
    public static final String DEFAULT_DEVICE_PASSWORD = "";

    public static final Boolean IS_SHOW_APP_NAME_IN_RESET_DEVICE_TIP = false;

    public static final String DEFAULT_BATTERY_DEVICE_PASSWORD = "";

    public static final String PRODUCT_REGISTRATION_URL = "";

    /**
     * Help web link.
     */
    public static final String HELP_URL = "file:///android_asset/help/Help.html";

    /**
     * About us web link.
     */
    public static final String ABOUT_URL = "file:///android_asset/about_us/AboutUs.html";

    /**
     * Deals and News
     */
    public static final String DEALS_AND_NEW_URL = "https://www.company.example/product-category/security-cameras/";

    /**
     * Store web link.
     */
    public static final String STORE_URL = "https://www.company.example/product-category/security-cameras/";

    /**
     * Capture url.
     */
    public static final String CAPTURE_URL = "https://www.instagram.com/samplecam";
    /**
     * Privacy Policy.
     */
    public static final String POLICY_URL = "https://www.company.example/privacy-policy/";

    /**
     * Terms and Condition
     */
    public static final String TERMS_URL = "https://www.company.example/terms-conditions/";

    /**
     * Follow us facebook app link.
     */
    public static final String FOLLOW_US_FACEBOOK_APP_URL = "";

    /**
     * Follow us facebook web link.
     */
    public static final String FOLLOW_US_FACEBOOK_WEB_URL = "";

    /**
     * Follow us twitter app link.
     */
    public static final String FOLLOW_US_TWITTER_APP_URL = "";

    /**
     * Follow us twitter web link.
     */
    public static final String FOLLOW_US_TWITTER_WEB_URL = "";

    /**
     * Follow us you tube app link.
     */
    public static final String FOLLOW_US_YOUTUBE_APP_URL = "";

    /**
     * Follow us you tube web link.
     */
    public static final String FOLLOW_US_YOUTUBE_WEB_URL = "";

    /**
     * Follow us instagram app link.
     */
    public static final String FOLLOW_US_INSTAGRAM_APP_URL = "";

    /**
     * Follow us instagram web link.
     */
    public static final String FOLLOW_US_INSTAGRAM_WEB_URL = "";

    public static final String BUY_LINK_IN_DEVICE_LIST = "";

    public static final Boolean IS_SUPPORT_BULLETIN_AND_FORCE_UPDATE = false;

    public static final Boolean IS_SHOW_BUY_BUTTON_IN_DEVICE_LIST = false;

    /**
     * The context is ignored; every member is static, so no instance is needed.
     */
    public ProductRelatedInfo(Context mContext) {
    }

}
