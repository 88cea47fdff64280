/*
 * Shows the splash logo, then leaves for the next screen by one of two routes. If the bulletin
 * feature is off, it waits a fixed 2000 ms. Otherwise it asks a remote endpoint for a bulletin and
 * a force-update flag, with a 1000 ms timeout. Every exit goes through startLoadingActivity, which
 * stops the timeout and request, asks for storage permission, and hands off to
 * realStartLoadingActivity. mTriggered guards against a double launch, mIsBulletinShown stops the
 * timeout once a bulletin is visible, and mWelcomeBean carries the reply to the skip button.
 */
package com.android.bc.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.android.bc.BaseActivity;
import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCSnackbar;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.component.StatementDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class WelcomeActivity extends BaseActivity {

    public String TAG = "WelcomeActivity";

    /**
     * These match the reply's display field: 0 never shows the bulletin, 1 shows it until its id
     * has been stored by the skip button, and 2 shows it on every launch.
     */
    public static final int DISPLAY_ONCE = 1;
    public static final int DISPLAY_ALWAYS = 2;
    public static final int DISPLAY_NEVER = 0;

    public static final String IS_GET_ALARM_PUSH_WHEN_READING_BULLETIN = "IS_GET_ALARM_PUSH_WHEN_READING_BULLETIN";



    /**
     * Set just before the next activity starts. realStartLoadingActivity can be reached from the
     * timeout, the reply, the permission result and the dialog dismiss listener, so this keeps it
     * to one launch.
     */
    private boolean mTriggered;
    private Bitmap mWelcomeLogo;
    private ImageView mLogoView;
    private View mWebContentView;
    private WebView mWebView;
    private Button mWebSkipButton;
    /**
     * Written on the OkHttp callback thread in onResponse and read later by the skip button to
     * record the bulletin id.
     */
    private BoardAndForceUpdateBean mWelcomeBean;

    /**
     * Created in findViews during onCreate, so its posts run on the main thread. That is how work
     * from the network callback reaches the views.
     */
    private Handler mHandler;

    /**
     * The pending bulletin request, kept so startLoadingActivity can cancel and clear it.
     */
    private Call mGetForceUpdateCall;

    /**
     * Only assigned when the bulletin feature is on; it is posted with a 1000 ms delay.
     */
    private Runnable mTaskTimeoutRunnable;
    /**
     * Set to true once bulletin HTML is on screen. After that the timeout no longer leaves the
     * page, and shouldHandlePush returns true.
     */
    private boolean mIsBulletinShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        findViews();
        setListener();
        // Must follow findViews, since it posts to mHandler, which findViews creates.
        checkBulletinAndForceUpdate();
    }

    @Override
    protected void initImmersive() {
        ImmersiveEffectUtil.transparentStatusAndLiftContent(getWindow());
    }

    /**
     * Get resource controls.
     */
    public void findViews() {
        // The handler has to exist before checkBulletinAndForceUpdate posts to it.
        mHandler = new Handler();
        mLogoView = (ImageView) findViewById(R.id.welcome_logo_view);
        mWebContentView = findViewById(R.id.welcome_web_content);
        mWebView = (WebView) findViewById(R.id.welcome_web_view);
        mWebSkipButton = (Button) findViewById(R.id.welcome_web_view_skip_btn);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //Support js to open the window
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // On a decode exception, a snackbar is shown and the method returns, leaving the logo view
        // without the bitmap.
        try {
            mWelcomeLogo = BitmapFactory.decodeResource(getResources(), R.drawable.bnkjs);
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCSnackbar.showSnackBarWithoutButton(WelcomeActivity.this, 3.0F, "logo create error");
                }
            });
            return;
        }
        // decodeResource returns null when the resource cannot be decoded as a bitmap; the view
        // then keeps its layout default.
        if (mWelcomeLogo == null) {
            Log.e(TAG, "(onCreate) --- logo is null");
            return;
        }
        mLogoView.setImageBitmap(mWelcomeLogo);
    }

    public void setListener() {
        mWebSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remember the id of the shown bulletin,
                // so a "DISPLAY_ONCE" bulletin is skipped next time.

                if (mWelcomeBean != null && mWelcomeBean.getData() != null) {
                    // Stores the id under the same key that onResponse reads for a display type
                    // other than 2. A bulletin with this id is then skipped on later launches.
                    Utility.setShareFileData(WelcomeActivity.this, "SHARE_FILE_KEY_BULLETIN_SHOW_ONCE_DISPLAY_ID", mWelcomeBean.getData().getId());

                }
                startLoadingActivity();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back on the splash page closes this activity and asks the application to exit, rather
        // than returning to any earlier screen.
        finish();
        GlobalApplication.getInstance().exit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request code is handled. The next screen is opened without reading
        // grantResults, and the state-change message then tells listeners this first-launch
        // storage request has ended.
        if (PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE == requestCode) {

            realStartLoadingActivity();
            UIHandler.getInstance().postStateChangeMessage(
                    BC_CMD_E.STORAGE_PER_GRANTED_RESULT_FIRST_LAUNCH.getValue());
        }
    }

    /**
     * Leave the welcome page once the permissions are granted.
     */
    public void startLoadingActivity() {

        //Remove the pending timeout task.
        mHandler.removeCallbacks(mTaskTimeoutRunnable);
        //Cancel the pending bulletin request
        try {
            // Cancels the in-flight request so its reply can no longer replace the page with a
            // bulletin once leaving has started.
            if(mGetForceUpdateCall != null) {
                mGetForceUpdateCall.cancel();
                mGetForceUpdateCall = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }


        // Posted to the main thread because startLoadingActivity is also called from the OkHttp
        // callback thread. When the check returns false, the page stays until
        // onRequestPermissionsResult continues the launch.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                boolean has = PermissionUtils.checkAndRequestPermission(
                        WelcomeActivity.this, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE);
                if (has) {
                    realStartLoadingActivity();
                }
            }
        });
    }

    private void realStartLoadingActivity() {
        // Every route back into this method after a launch stops here.
        if(mTriggered){
            return;
        }

        // While a check-in statement is still pending, nothing is launched now. A global dismiss
        // listener calls this method again once the dialog closes.
        if (BaseActivity.needCheckIn()) {
            StatementDialog.setGlobalDismissListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    realStartLoadingActivity();
                }
            });

        } else {

            Intent intent = new Intent();

            // A local password sends the user to the lock screen first, ahead of the device and
            // player choice.
            Boolean isSetLocalPassword = GlobalApplication.getInstance().getLocalPasswordManager().getIsSetPassword();

            if (isSetLocalPassword) {

                intent.setClass(this, ForegroundLockActivity.class);
                intent.putExtra("IS_APP_JUST_LAUNCH_KEY", true);

            } else {
                if (GlobalApplication.getInstance().getIsGoToPlayer()) {

                    // The saved selected device id defaults to -1 when none is stored.
                    // Base-station devices open the device list; any other result, including a
                    // null lookup, opens the player.
                    Integer deviceId = (Integer) Utility.getShareFileData(this, "SHARE_FILE_KEY_SELECTED_DEVICE", -1);
                    Device device = DeviceManager.getInstance().getDeviceByDeviceID(deviceId);

                    if (device != null && device.getIsBaseStationDevice()) {
                        reportEvent("DeviceList", "LaunchToDeviceList");
                        intent.setClass(this, MainActivity.class);
                    } else {

                        reportEvent("player", "LaunchToPlayer");
                        intent.setClass(this, PlayerActivity.class);
                    }
                } else {
                    reportEvent("DeviceList","LaunchToDeviceList");
                    intent.setClass(this, MainActivity.class);
                }
            }

            // Set before startActivity so that a call arriving during the transition is ignored.
            mTriggered =true;
            startActivity(intent);
            finish();
        }
    }


    /**
     * Left empty, so this page shows no dark toast.
     */
    @Override
    protected void showDarkToast() {

    }

    //==============================================================================================
    //Check whether there is information board and force update
    //==============================================================================================
    /**
     * Check whether there is information board and force update
     */
    private void checkBulletinAndForceUpdate() {


        // With the feature off, no request is made and the welcome page simply stays up for 2000
        // ms.
        if (!ProductRelatedInfo.IS_SUPPORT_BULLETIN_AND_FORCE_UPDATE) {

            // Keep the welcome page shown for a minimum time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLoadingActivity();
                }
            }, 2000);

        } else {

            Log.d(TAG, "(checkBulletinAndForceUpdate) --- start");
            //Timeout check runnable.
            mTaskTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // If the reply has not shown a bulletin within 1000 ms, the page leaves. That
                    // also cancels the request, so a slower reply never gets displayed.
                    if (!mIsBulletinShown) {
                        startLoadingActivity();
                    }
                }
            };
            //Delay task
            mHandler.postDelayed(mTaskTimeoutRunnable,  1000);


            // Runs right after the timeout is posted. Errors inside it end in
            // startLoadingActivity, which removes the timeout.
            getBoardAndForceAppUpdate();

        }
    }

    private void getBoardAndForceAppUpdate() {

        String isHasBatteryDevice;
        // The server expects "1" or "0" for whether a battery device is known.
        if (GlobalAppManager.getInstance().getIsHasBatteryDevice()) {
            isHasBatteryDevice = "1";
        } else {
            isHasBatteryDevice = "0";
        }

        String currentVersion;
        try {
            PackageManager packMan = getPackageManager();
            PackageInfo packInfo = packMan.getPackageInfo(getPackageName(), 0);
            currentVersion = packInfo.versionName;

            //Drop the last part of the version, e.g. 1.0.2 becomes 1.0
            int endIndex = currentVersion.lastIndexOf(".");
            // A version name with no dot cannot be trimmed, so the page leaves at once without
            // asking the server.
            if (endIndex < 0) {
                Log.e(TAG, "(getIsShouldForceAppUpdate) --- currentVersion.lastIndexOf illegal");
                startLoadingActivity();
                return;
            }

            // This trims the version, for example "2.3.5" to "2.3", and "2.3" to "2".
            currentVersion = currentVersion.substring(0, endIndex);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            startLoadingActivity();
            return;
        }


        // The query sends the screen size bucket, the battery flag, the current language and the
        // trimmed version.
        String url = "https://api.vendor.example/v1.0/board/?type=android"
                + "&reso=" + getScreenSize().getValue()
                + "&isbat=" + isHasBatteryDevice //Whether there is a battery camera
                + "&lang=" + Utility.getCurrentLanguage()
                + "&appver=" + currentVersion;

        Log.d(TAG, "(getIsShouldForceAppUpdate) --- url = " + url);

        Request request = new Request.Builder()
                .url(url)
                .build();

        // Kept in the field so a later startLoadingActivity can cancel it.
        mGetForceUpdateCall = GlobalApplication.getInstance().getGlobalOkHttpClient().newCall(request);
        mGetForceUpdateCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "(onFailure)  --- " + call.toString());
                // A network failure just leaves the page, going through the main handler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startLoadingActivity();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Reads the whole body as a string on the callback thread.
                String responseString = response.body().string();
                try {
                    Gson gson = new Gson();

                    // If parsing throws, mWelcomeBean keeps its earlier value. On a first launch
                    // that is null, and the null check below then leaves the page.
                    mWelcomeBean = gson.fromJson(responseString, BoardAndForceUpdateBean.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mWelcomeBean == null || mWelcomeBean.getData() == null) {
                    startLoadingActivity();
                    return;
                }

                final BoardAndForceUpdateBean.Data respondData = mWelcomeBean.getData();

                // Whether it is a compulsory update.
                try {
                    // An update value of 1 marks a compulsory update. It is stored on the
                    // application object for later screens.
                    boolean isShouldForceUpdate = (1 == respondData.getUpdate());
                    GlobalApplication.getInstance().setIsShouldForceUpdate(isShouldForceUpdate);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // To judge whether there is a bulletin board, 0 - not show; 1 - only show once; 2 - each show.
                try {
                    int displayType = respondData.getDisplay();

                    //It should not show, leave the welcome page directly.
                    if (displayType == DISPLAY_NEVER) {

                        startLoadingActivity();

                    } else {

                        // Display types other than 0 and 2 are treated as show-once. The stored
                        // id, which defaults to -100 when nothing is saved, is compared with the
                        // bulletin's id.
                        if (displayType != DISPLAY_ALWAYS) {

                            Integer displayId = (Integer) Utility.getShareFileData(WelcomeActivity.this,
                                    "SHARE_FILE_KEY_BULLETIN_SHOW_ONCE_DISPLAY_ID", -100);

                            // Just show it once.
                            // It has been displayed
                            if (displayId == respondData.getId()) {
                                //It should not show, leave the welcome page directly.
                                startLoadingActivity();
                                return;
                            }
                        }


                        // The HTML is handed to the main thread because views can only be changed
                        // there.
                        final String content = respondData.getContent();
                        //You should show the content
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //After displaying, change the mark status.
                                mWebContentView.setVisibility(View.VISIBLE);
                                // Set on the main thread in the same step that shows the content.
                                // From this point the timeout runnable will not leave the page.
                                mIsBulletinShown = true;
                                // With a null base URL, the HTML is loaded as inline data and only
                                // the skip button leaves the page.
                                mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                            }
                        });
                    }

                } catch (Exception e) {
                    // Any error while reading the display fields falls back to leaving the page.
                    e.printStackTrace();
                    //Exception occurred, leave the welcome page directly.
                    startLoadingActivity();
                }
            }
        });

    }

    //==============================================================================================
    //Override the handling of push over
    //==============================================================================================
    @Override
    protected boolean shouldHandlePush() {
        // Pushes are handled on this page only while a bulletin is shown, and
        // shouldFinishAfterHandlePush then closes it.
        return mIsBulletinShown;
    }

    @Override
    protected boolean shouldFinishAfterHandlePush() {
        return true;
    }

    @Override
    protected boolean shouldShowUpdateDialog() {
        // The welcome page turns off the update, battery-error and AP-wizard dialogs that
        // BaseActivity can show.
        return false;
    }

    @Override
    protected boolean shouldShowBatteryErrorDialog() {
        return false;
    }

    @Override
    protected boolean shouldShowApWizardDialog() {
        return false;
    }
    //==============================================================================================

    private SCREEN_RESOLUTION_E getScreenSize(){

        int width = GlobalApplication.getInstance().getScreenWidth(this);
        int height = GlobalApplication.getInstance().getScreenHeight(this);
        // Sizes are bucketed by the longer side first and the shorter side second. For example,
        // 2560x1440 gives 2K, 1920x1080 gives 1080P (1920 is under 2048 and 1080 reaches the
        // threshold), and 1280x720 gives 720P.
        int maxD = Math.max(width, height);
        int minD = Math.min(width, height);

        SCREEN_RESOLUTION_E reso;

        if (maxD >= 4096) {
            reso = SCREEN_RESOLUTION_E.RES_4K;

        } else if (maxD >= 2048) {
            reso = SCREEN_RESOLUTION_E.RES_2K;

        } else {
            if (minD >= 1080) {
                reso = SCREEN_RESOLUTION_E.RES_1080P;
            } else {
                reso = SCREEN_RESOLUTION_E.RES_720P;
            }
        }

        return reso;
    }

}
