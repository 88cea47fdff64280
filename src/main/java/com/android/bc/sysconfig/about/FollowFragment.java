/*
 * Shows a follow-us settings screen with a navigation bar and four social-link rows, and opens the
 * matching app or web page when a row is tapped. onActivityCreated runs setup in a fixed order:
 * findViews caches the views, initViewData sets the title and each row's visibility, and
 * setListener routes the back button and every row to onClick. onClick sends the back button to
 * the bottom fragment and passes any other view id to gotoThirdAppByViewId. That method asks
 * OpenThirdAppHelper for an app intent and a web intent, and starts the web intent when starting
 * the app intent throws.
 */
package com.android.bc.sysconfig.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.sysconfig.SettingsItemLayout;

/**
 * FollowFragment
 * Define a FollowFragment
 */
public class FollowFragment extends BCFragment implements View.OnClickListener {

    /**
     * These five view fields are assigned once in findViews and stay null until onActivityCreated
     * runs, so every other method relies on that call having happened first.
     */
    private BCNavigationBar mNav;
    private SettingsItemLayout mFacebookItem;
    private SettingsItemLayout mTwitterItem;
    private SettingsItemLayout mInstagramItem;
    private SettingsItemLayout mYoutubeItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.follow_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findViews must come first, since initViewData and setListener both dereference the
        // cached view fields.
        findViews();
        initViewData();
        setListener();

    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press by returning true after going to the previous fragment, whereas
        // the navigation bar's left button goes to the bottom fragment instead (see onClick).
        backToLastFragment();

        return true;
    }

    private void initViewData() {
        //init title
        mNav.getRightButton().setVisibility(View.INVISIBLE);
        mNav.setTitle(R.string.sidebar_follow_us_page_title);

        // Each row is hidden when its check reports empty; otherwise it gets its label and left
        // icon. The three blocks below repeat this pattern for the other rows.
        if(TextUtils.isEmpty("")){
            mFacebookItem.setVisibility(View.GONE);
        }else{
            mFacebookItem.setText("Facebook");
            mFacebookItem.setLeftIconImgRes(R.drawable.icon_facebook);
        }

        if(TextUtils.isEmpty("")){
            mTwitterItem.setVisibility(View.GONE);
        }else{
            mTwitterItem.setText("Twitter");
            mTwitterItem.setLeftIconImgRes(R.drawable.icon_twitter);
        }

        if(TextUtils.isEmpty("")){
            mInstagramItem.setVisibility(View.GONE);
        }else{
            mInstagramItem.setText("Instagram");
            mInstagramItem.setLeftIconImgRes(R.drawable.icon_instagram);
        }

        if(TextUtils.isEmpty("")){
            mYoutubeItem.setVisibility(View.GONE);
        }else{
            mYoutubeItem.setText("Youtube");
            mYoutubeItem.setLeftIconImgRes(R.drawable.icon_youtube);
        }

    }

    private void setListener() {
        // The fragment is the single listener for all five views, and onClick tells them apart by
        // reference and by id.
        mNav.getLeftButton().setOnClickListener(this);
        mFacebookItem.setOnClickListener(this);
        mTwitterItem.setOnClickListener(this);
        mInstagramItem.setOnClickListener(this);
        mYoutubeItem.setOnClickListener(this);
    }

    private void findViews() {
        mNav = (BCNavigationBar) getView().findViewById(R.id.nav_follow);
        mFacebookItem = (SettingsItemLayout) getView().findViewById(R.id.follow_facebook);
        mTwitterItem = (SettingsItemLayout) getView().findViewById(R.id.follow_twitter);
        mInstagramItem = (SettingsItemLayout) getView().findViewById(R.id.follow_instagram);
        mYoutubeItem = (SettingsItemLayout) getView().findViewById(R.id.follow_youtube);
    }

    @Override
    public void onClick(View v) {
        // Compares by reference with the bar's left button; every other click is treated as a row
        // and dispatched by its view id.
        if (v == mNav.getLeftButton()) {
            backToBottomFragment();
        }else {
            gotoThirdAppByViewId(v.getId());
        }
    }

    private void gotoThirdAppByViewId(int id) {
        Intent intent = null;
        Intent webIntent = null;
        // Each case pairs an app intent with a web fallback; an id that matches no case leaves
        // intent null, so that click does nothing.
        switch (id){
            case R.id.follow_facebook:
                intent = OpenThirdAppHelper.getOpenFacebookIntent(getContext());
                webIntent = OpenThirdAppHelper.getOpenFacebookWebIntent(getContext());
                break;
            case R.id.follow_twitter:
                intent = OpenThirdAppHelper.getOpenTwitterIntent(getContext());
                webIntent = OpenThirdAppHelper.getOpenTwitterWebIntent(getContext());
                break;
            case R.id.follow_instagram:
                intent = OpenThirdAppHelper.getOpenInstagramIntent(getContext());
                webIntent = OpenThirdAppHelper.getOpenInstagramWebIntent(getContext());
                break;
            case R.id.follow_youtube:
                intent = OpenThirdAppHelper.getOpenYoutubeIntent(getContext());
                webIntent = OpenThirdAppHelper.getOpenYoutubeWebIntent(getContext());
                break;
            default:
                break;
        }

        // A null intent skips launching altogether. If startActivity throws, for example with
        // ActivityNotFoundException when nothing can handle the intent, the web intent is started
        // instead.
        if (null != intent) {
            try {
                getActivity().startActivity(intent);
            }catch (Exception e){
                getActivity().startActivity(webIntent);
            }
        }
    }
}
