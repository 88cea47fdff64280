/*
 * Shows a password lock screen in front of the app. The typed text is hashed with Utility.getMD5
 * and compared with the value held by the app's LocalPasswordManager. A wrong entry shows an error
 * tip, and any later edit hides it again. A match notifies GlobalApplication. A fresh launch is
 * then routed to PlayerActivity or MainActivity; otherwise the activity named in the launching
 * intent is reopened, and the screen finishes in every unlocked case. findView must run before
 * setListener because the listeners use the views and extras it reads.
 */
package com.android.bc;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.component.EditLocalPasswordItem;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.passwordmanager.LocalPasswordManager;
import com.android.bc.util.Utility;

public class ForegroundLockActivity extends BaseActivity{

    /**
     * Intent extra keys: the fully qualified class name of the activity to open after unlocking,
     * and whether the screen was shown at app launch.
     */
    public static final String IS_APP_NEXT_ACTIVITY_KEY = "IS_APP_NEXT_ACTIVITY_KEY";
    public static final String IS_APP_JUST_LAUNCH_KEY = "IS_APP_JUST_LAUNCH_KEY";

    private EditLocalPasswordItem mUnlockItem;
    private Button mUnlockButton;

    private View mTipContainer;
    private TextView mTipTextView;

    /**
     * Chooses between launch routing and reopening mNextActivityName after a correct password.
     */
    private boolean mIsAppJustLaunch;
    /**
     * Resolved by reflection after unlocking; when null, nothing is started and the screen just
     * finishes.
     */
    private String mNextActivityName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foreground_lock_layout);

        findView();

        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // close all battery devices
        GlobalAppManager.getInstance().closeAllBatteryDevices();
    }

    private void setListener() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears an earlier wrong-password tip so it does not stay over new
                // input.
                hideTip();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        mUnlockItem.getEditText().addTextChangedListener(textWatcher);

        mUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalPasswordManager localPasswordManager = GlobalApplication.getInstance().getLocalPasswordManager();
                String localPassword = localPasswordManager.getLocalPassword();
                String password = mUnlockItem.getEditText().getText().toString();
                // The stored password is compared as an MD5 digest, so the typed text is hashed
                // the same way before an exact string comparison.
                String encodePassword = Utility.getMD5(password);
                if (!encodePassword.equals(localPassword)) {
                    showTip(R.string.sidebar_settings_password_error_tip);
                } else {
                    GlobalApplication.getInstance().onGotoForegroundUnlock();
                    Log.d(this.getClass().getName(),"fortest (onClick) --- mIsAppJustLaunch = " + mIsAppJustLaunch);
                    // A fresh launch goes to PlayerActivity when GlobalApplication asks for it,
                    // otherwise to MainActivity, and each choice is sent through reportEvent.
                    if (mIsAppJustLaunch) {
                        Intent intent = new Intent();
                        if(GlobalApplication.getInstance().getIsGoToPlayer()){
                            intent.setClass(ForegroundLockActivity.this, PlayerActivity.class);
                            reportEvent("player", "LaunchToPlayer");
                        }else {
                            reportEvent("DeviceList", "LaunchToDeviceList");
                            intent.setClass(ForegroundLockActivity.this, MainActivity.class);
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        if (null != mNextActivityName) {
                            Class<?> cls = null ;
                            try {
                                // An unknown class name is only printed; cls stays null and no
                                // activity is started.
                                cls = Class.forName(mNextActivityName);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (null != cls) {
                                Intent intent = new Intent(ForegroundLockActivity.this, cls);
                                startActivity(intent);
                            }

                        }
                        // Finishes whether or not a next activity could be started.
                        finish();
                    }
                }
            }
        });
    }

    private void showTip (@StringRes int stringId) {
        mTipTextView.setText(stringId);
        mTipContainer.setVisibility(View.VISIBLE);
    }

    private void hideTip() {
        mTipContainer.setVisibility(View.INVISIBLE);
    }


    private void findView() {
        mUnlockItem = (EditLocalPasswordItem) findViewById(R.id.unlock_item);
        mUnlockItem.getEditText().setHint(Utility.getResString(R.string.app_launch_pw_hint));

        mTipContainer = findViewById(R.id.container_tip);
        mTipContainer.setVisibility(View.INVISIBLE);
        mTipTextView = (TextView) findViewById(R.id.tv_tip);

        mUnlockButton = (Button) findViewById(R.id.unlock_button);
        try {
            // A missing IS_APP_JUST_LAUNCH_KEY extra defaults to true, so an intent without extras
            // is treated as an app launch.
            mIsAppJustLaunch = getIntent().getBooleanExtra(IS_APP_JUST_LAUNCH_KEY, true);
            mNextActivityName = getIntent().getStringExtra(IS_APP_NEXT_ACTIVITY_KEY);
        } catch (Exception e) {
            // If reading extras throws, launch routing is used and mNextActivityName stays null.
            mIsAppJustLaunch = true;
        }
    }

    /**
     * Turns off push handling and the update, battery error and AP wizard dialogs that the base
     * activity offers for this screen.
     */
    @Override
    protected boolean shouldHandlePush() {
        return false;
    }

    @Override
    protected boolean shouldFinishAfterHandlePush() {
        return true;
    }

    @Override
    protected boolean shouldShowUpdateDialog() {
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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true for the back key's release stops the default back handling, which would
        // otherwise finish this screen without a password.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
