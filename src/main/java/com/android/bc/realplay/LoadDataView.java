/*
 * Overlay that shows a loading spinner, a failed state with an optional retry image, or nothing,
 * and swallows clicks so they do not reach views beneath it. A styled integer attribute chooses
 * the light or dark layout once, at construction. Callers then switch states through setLoading,
 * the two failure setters, and loadSuccess or stopRolling. setVisibility always stops the spinner,
 * so any code that shows the view has to start the animation afterwards, as setLoading() does.
 */
package com.android.bc.realplay;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.LoadingImage;
import com.android.bc.util.Utility;

public class LoadDataView extends LinearLayout {

    private ImageView mLoadFailedImg;
    private TextView mLoadStateTv;
    private LoadingImage mLoadImg;
    private OnClickListener mRetryListener;
    /**
     * Read from index 0 of the LoadDataView styleable; zero selects the light layout and any other
     * value the dark one, and it also gates the background changes in loadSuccess and loadReset.
     */
    private int dark;
    /**
     * When false, setLoading(int) and setLoadFailedState leave the status text untouched, so it
     * keeps the visibility set by setTextVisible.
     */
    private boolean mTextVisible = true;

    private View mContent;
    private View mContainer;

    public LoadDataView(Context context) {
        super(context);
        init(null);
    }

    public LoadDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LoadDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * attrs is null only for the code-only constructor, and then dark stays 0, which gives the
     * light layout.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attribute = getContext().obtainStyledAttributes(attrs, R.styleable.LoadDataView);

            dark = attribute.getInteger(0, 0);
            attribute.recycle();
        }

        final int layout = dark == 0 ? R.layout.live_menu_load_state_layout : R.layout.loading_dark;

        // The view is inflated without a parent and then added with MATCH_PARENT params, so the
        // overlay fills this LinearLayout whatever the inflated root declares.
        final View view = LayoutInflater.from(getContext()).inflate(layout, null);
        mContent = view;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, lp);

        mLoadImg = (LoadingImage) findViewById(R.id.load_img);
        mLoadFailedImg = (ImageView)findViewById(R.id.load_failed_img);
        mLoadStateTv = (TextView)findViewById(R.id.load_state_text);
        mContainer = findViewById(R.id.ll_container);

        // The dark layout, or night mode in the light layout, swaps the spinner drawable.
        if(dark != 0 || Utility.getIsNightMode()){
            mLoadImg.setLoadImgRes(R.drawable.player_progress);
        }

        //just eat the click event, so it does not reach the parent
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The failed image forwards to the retry listener only while it is clickable;
        // setLoadFailedState enables this and setLoadFailedWithErrorImg disables it.
        findViewById(R.id.load_failed_img).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRetryListener != null) {
                    mRetryListener.onClick(v);
                }
            }
        });
    }

    /**
     * Stops the spinner on every visibility change, including VISIBLE, so getIsLoading reports
     * false until startAnimation runs again.
     */
    @Override
    public void setVisibility(int visibility) {
        mLoadImg.stopAnimation();
        super.setVisibility(visibility);
    }

    /**
     * setVisibility must come before startAnimation, because setVisibility stops the animation.
     */
    public void setLoading() {
        setVisibility(VISIBLE);
        mLoadImg.setVisibility(VISIBLE);
        mLoadImg.startAnimation();
        mLoadFailedImg.setVisibility(GONE);
        mLoadStateTv.setText("");
    }

    /**
     * Unlike setLoading(), this leaves the view's own visibility unchanged and only rearranges its
     * children.
     */
    public void setLoading(int resId) {
        mLoadImg.setVisibility(VISIBLE);
        mLoadImg.startAnimation();
        mLoadFailedImg.setVisibility(GONE);
        if (mTextVisible) {
            mLoadStateTv.setVisibility(VISIBLE);
            mLoadStateTv.setText(resId);
        }
    }

    /**
     * A resId of 0 is passed straight to setText here; unlike setLoadFailedWithErrorImg, this
     * method does not special-case it.
     */
    public void setLoadFailedState(int resId) {
        mLoadImg.stopAnimation();
        mLoadImg.setVisibility(View.GONE);
        mLoadFailedImg.setVisibility(VISIBLE);
        mLoadFailedImg.setImageResource(R.drawable.load_data_failed);
        mLoadFailedImg.setClickable(true);
        if(mTextVisible) {
            mLoadStateTv.setText(resId);
            mLoadStateTv.setVisibility(VISIBLE);
        }
    }
    /**
     * An errorId of 0 hides the image entirely, and a resId of 0 clears the text; the text is
     * shown even when mTextVisible is false.
     */
    public void setLoadFailedWithErrorImg(int resId,int errorId) {
        mLoadImg.stopAnimation();
        mLoadImg.setVisibility(View.GONE);
        mLoadFailedImg.setVisibility(VISIBLE);
        if(errorId != 0) {
            mLoadFailedImg.setImageResource(errorId);
        } else{
            mLoadFailedImg.setVisibility(GONE);
        }
        mLoadFailedImg.setClickable(false);
        mLoadStateTv.setVisibility(VISIBLE);
        if(resId != 0) {
            mLoadStateTv.setText(resId);
        } else {
            mLoadStateTv.setText("");
        }
    }

    /**
     * Same as stopRolling, except that the dark layout also drops its container background;
     * loadReset puts a colour back.
     */
    public void loadSuccess() {
        if(mContainer != null && dark != 0) {
            mContainer.setBackground(null);
        }
        mLoadImg.stopAnimation();
        mLoadImg.setVisibility(View.GONE);
        mLoadFailedImg.setVisibility(View.GONE);
        mLoadStateTv.setVisibility(View.GONE);
    }

    public void stopRolling() {
        mLoadImg.stopAnimation();
        mLoadImg.setVisibility(View.GONE);
        mLoadFailedImg.setVisibility(View.GONE);
        mLoadStateTv.setVisibility(View.GONE);
    }

    public void setBgColorRes(int colorId) {
        if (mContent != null) {
            mContent.setBackgroundColor(Utility.getResColor(colorId));
        }
    }

    /**
     * In the dark layout this restores a fixed container colour, which is one of two values chosen
     * by night mode; otherwise it does nothing.
     */
    public void loadReset() {
        if(dark != 0 && mContainer != null) {
            mContainer.setBackgroundColor(
                    Utility.getIsNightMode() ? 0xffe1e1e1 : 0xff333333);
        }
    }

    public void setRetryListener(OnClickListener lis) {
        mRetryListener = lis;
    }

    public void stopLoading() {
        mLoadImg.stopAnimation();
    }

    /**
     * Reflects only the spinner animation, not whether the view is visible or in the failed state.
     */
    public boolean getIsLoading() {
        return mLoadImg.isAnimationOn();
    }

    /**
     * INVISIBLE keeps the text's layout space, so hiding the text does not shift the spinner.
     */
    public void setTextVisible(boolean visible) {
        mTextVisible = visible;
        mLoadStateTv.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
