package com.android.bc.sysconfig.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * OpenThirdAppHelper
 * Help to open third app
 */
public class OpenThirdAppHelper {

    private static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    private static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
    private static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
    private static final String PACKAGE_NAME_YOUTUBE = "com.google.android.youtube";

    /**
     * get open facebook intent
     * @param context
     */
    public static Intent getOpenFacebookIntent(Context context){
        return getOpenThirdAppIntent(context,PACKAGE_NAME_FACEBOOK,"", "");
    }

    /**
     * get open twitter intent
     * @param context
     */
    public static Intent getOpenTwitterIntent(Context context){
        return getOpenThirdAppIntent(context,PACKAGE_NAME_TWITTER,"", "");
    }

    /**
     * get open instagram intent
     * @param context
     */
    public static Intent getOpenInstagramIntent(Context context){
        return getOpenThirdAppIntent(context,PACKAGE_NAME_INSTAGRAM,"", "");
    }

    /**
     * get open youtube intent
     * @param context
     */
    public static Intent getOpenYoutubeIntent(Context context){
        return getOpenThirdAppIntent(context,PACKAGE_NAME_YOUTUBE,"", "");
    }

    /**
     * get open facebook web intent
     * @param context
     */
    public static Intent getOpenFacebookWebIntent(Context context){
        String url = "";

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * get open twitter web intent
     * @param context
     */
    public static Intent getOpenTwitterWebIntent(Context context){
        String url = "";

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * get open instagram web intent
     * @param context
     */
    public static Intent getOpenInstagramWebIntent(Context context){
        String url = "";

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * get open youtube web intent
     * @param context
     */
    public static Intent getOpenYoutubeWebIntent(Context context){
        String url = "";

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * get Open Third App Intent
     * @param context
     * @param pkgName
     */
    public static Intent getOpenThirdAppIntent(Context context, String pkgName, String appUrl, String webUrl){
        Intent intent;
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
             intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            //set package name
            intent.setPackage(pkgName);
        }catch (Exception e){
            //open by web
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }

        return intent;
    }
}
