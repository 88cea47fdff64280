/*
 * Shows the screen for a device the current account cannot access: the login-type icon, the bound
 * username passed in the arguments, and a note when the account has no e-mail. The navigation
 * bar's left button and the back key both return to the previous fragment.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.util.Utility;

public class DeviceAccessDenyFragment extends BCFragment implements View.OnClickListener {

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.device_access_deny_fragment, container, false);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null e-mail reveals the not-verified note; otherwise the note keeps the layout's
        // visibility.
        if (AccountManager.getInstance().getEmail() == null) {
            view.findViewById(R.id.tv_third_not_verified).setVisibility(View.VISIBLE);
        }
        ImageView image = (ImageView) view.findViewById(R.id.im_deny_type);
        int resid = 0;
        // Login type 0: e-mail, 1: Google, 2: Facebook
        switch (AccountManager.getInstance().getLoginType()) {
            case AccountManager.LOGIN_TYPE_EMAIL:
                resid = R.drawable.deny_mail;
                break;
            case AccountManager.LOGIN_TYPE_GOOGLE:
                resid = R.drawable.deny_google;
                break;
            case AccountManager.LOGIN_TYPE_FACEBOOK:
                resid = R.drawable.deny_fb;
                break;
        }
        image.setImageResource(resid);

        TextView tvCurrent = (TextView) view.findViewById(R.id.tv_current_bind);
        if (getArguments() != null) {
            // The argument key is "cUsername"; without arguments the layout's text stays.
            tvCurrent.setText(getArguments().getString("cUsername"));
        }
        initNavigator();
    }

    /**
     * Called from onViewCreated, after the view exists, so getView() is not null here. It hides
     * the right side and puts a 170 by 40 dp title image in the centre of the bar.
     */
    private void initNavigator() {
        BCNavigationBar mNavSetupCloud = (BCNavigationBar) getView().findViewById(R.id.nav);
        mNavSetupCloud.hideRightTv();
        mNavSetupCloud.getRightButton().setVisibility(View.INVISIBLE);
        mNavSetupCloud.getLeftButton().setOnClickListener(this);
        ImageView mTitleCenterImg = new ImageView(getActivity());
        mTitleCenterImg.setImageResource(R.drawable.cloud_video_title_image);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utility.dip2px(170), Utility.dip2px(40));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mNavSetupCloud.getActualContainer().addView(mTitleCenterImg, params);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
