/*
 * Row view that, in either constructor, inflates battery_item, binds its child views and starts in
 * single divider mode. show first hides the optional views through setDefault. It then displays
 * the name, the description and the battery level, with a charging animation when isCharging is
 * set, plus optional plugin and left icons where NO_IMAGE_RESOURCES means none. setDiverMode picks
 * which of four divider views are visible. setLeftIconVisibility shifts the bottom short divider's
 * left margin to match the icon. An int value and its accessors are kept for callers.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BatteryView;
import com.android.bc.component.RedDotImageView;

public class BatteryItemLayout extends RelativeLayout {
    /**
     * Log tag, used only by setDiverMode's error path.
     */
    private static final String TAG = "RemoteItemLayout";

    /**
     * Divider modes accepted by setDiverMode; any other value is logged as an error.
     */
    public static final int ITEM_DIVER_MODE_TOP = 0;
    public static final int ITEM_DIVER_MODE_CENTER = 1;
    public static final int ITEM_DIVER_MODE_BOTTOM = 2;
    public static final int ITEM_DIVER_MODE_SINGLE = 3;

    public static final int ITEM_MODE_SEL = 0;
    public static final int ITEM_MODE_HAS_SUB = 1;
    public static final int ITEM_MODE_NO_SUB = 2;
    public static final int ITEM_MODE_TOGGLE = 3;
    public static final int ITEM_MODE_EDIT = 4;
    public static final int ITEM_MODE_CUSTOM_RIGHT_IMAGE = 5;
    public static final int ITEM_MODE_CUSTOM_RIGHT_HAS_SUB = 6;

    public static final int REMOTE_CONFIG_DEFAULT_BLANK_ITEM_HEIGHT = 45;

    /**
     * Android resource ids are never 0, so 0 can stand for "no image" in show.
     */
    public static final int NO_IMAGE_RESOURCES = 0;

    private LayoutInflater mLayoutInflater;
    private LinearLayout mLayout;
    private RedDotImageView mIconView;
    private TextView mTextView;
    private TextView mCenterTipText;
    private TextView mDescText;
    private ImageView mChargePluginImg;
    private BatteryView mPercentView;

    private View mTopLongDiver;
    private View mBottomLongDiver;
    private View mTopShortDiver;
    private View mBottomShortDiver;

    /**
     * Stored before the switch in setDiverMode, so an unknown mode is still recorded here.
     */
    private int mDiverMode;

    private int mItemMode;
    /**
     * Plain int kept for callers. It is set to 0 in findViews and otherwise changed only through
     * setValue.
     */
    private int mValue;
    private Object mTag;

    public BatteryItemLayout(Context context) {
        super(context);
        findViews();
    }

    public BatteryItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
    }

    /**
     * Called from both constructors. Each call adds another inflated child and rebinds the fields
     * to that child.
     */
    public void findViews() {
        mLayoutInflater = LayoutInflater.from(getContext());

        // Inflating with a null root drops the XML root's layout params. The params built below
        // supply full width and the item height instead.
        RelativeLayout child =
                (RelativeLayout) mLayoutInflater.inflate(R.layout.battery_item, null, false);

        LayoutParams params =
                new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int)
                                getResources()
                                        .getDimension(R.dimen.remote_config_item_height));

        addView(child, params);

        mLayout = (LinearLayout) child.findViewById(R.id.remote_base_item_layout);
        mIconView = (RedDotImageView) child.findViewById(R.id.left_icon_image);
        mTextView = (TextView) child.findViewById(R.id.remote_base_item_text_view);
        mCenterTipText = (TextView) child.findViewById(R.id.center_tip_text);
        mDescText = (TextView) child.findViewById(R.id.desc_text);

        mTopLongDiver = child.findViewById(R.id.remote_base_item_top_lone_diver);
        mTopShortDiver = child.findViewById(R.id.remote_base_item_top_short_diver);
        mBottomLongDiver = child.findViewById(R.id.remote_base_item_bottom_lone_diver);
        mBottomShortDiver = child.findViewById(R.id.remote_base_item_bottom_short_diver);
        mPercentView = (BatteryView) child.findViewById(R.id.battery_view);
        mChargePluginImg = (ImageView) child.findViewById(R.id.battery_status);
        mValue = 0;
        // Single mode shows both long dividers, matching a row that stands alone.
        setDiverMode(ITEM_DIVER_MODE_SINGLE);
    }

    /**
     * Calling setDefault first means a reused row never keeps an icon, plugin image or battery
     * view from an earlier call that this call does not show again. The centre tip text stays
     * hidden.
     */
    public void show(String itemName, int leftImgRes,String viewDesc,
                     int pluginTypeInChargingRes,int percent,boolean isCharging) {
        setDefault();
        mTextView.setVisibility(VISIBLE);
        mTextView.setText(itemName);
        mDescText.setVisibility(VISIBLE);
        mDescText.setText(viewDesc);
        mPercentView.setVisibility(VISIBLE);
        mPercentView.setBatteryPercentage(percent);
        // The animation is started or stopped on every call, so switching a row from charging to
        // not charging stops it.
        if(isCharging){
            mPercentView.startChargeAnimation();
        }else{
            mPercentView.stopChargingAnimation();
        }
        // A missing plugin image is GONE and gives up its space, while a missing left icon below
        // is only INVISIBLE, so the text keeps its indent.
        if(pluginTypeInChargingRes == NO_IMAGE_RESOURCES){
            mChargePluginImg.setVisibility(GONE);
        }else {
            mChargePluginImg.setVisibility(VISIBLE);
            mChargePluginImg.setImageResource(pluginTypeInChargingRes);
        }
        if (leftImgRes == NO_IMAGE_RESOURCES) {
            mIconView.setVisibility(INVISIBLE);
        } else {
            mIconView.setVisibility(VISIBLE);
            mIconView.setImageResource(leftImgRes);
        }
    }

    /**
     * Hides every optional view. The name text is not hidden, because show always makes it
     * visible.
     */
    private void setDefault() {
        mIconView.setVisibility(GONE);
        mIconView.setVisibility(GONE);
        mCenterTipText.setVisibility(GONE);
        mDescText.setVisibility(GONE);
        mChargePluginImg.setVisibility(GONE);
        mPercentView.setVisibility(GONE);
    }

    /**
     * The view must be a RelativeLayout whose first child is the inflated row, as findViews adds
     * it. That child's params are replaced with full width and the given height in pixels.
     */
    public static void setLayoutHeight(View view, int height) {
        ViewGroup viewGroup = (RelativeLayout) view;

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        View innerView = viewGroup.getChildAt(0);
        innerView.setLayoutParams(params);
    }

    public void setLeftImageRedDot(boolean isHasRedDot) {
        mIconView.setIsHasRedDot(isHasRedDot);
        // invalidate redraws the icon so the red-dot change shows at once.
        mIconView.invalidate();
    }

    public boolean getIsLeftImageHasRedDot() {
        return mIconView.isHasRedDot();
    }

    /**
     * VISIBLE and INVISIBLE both indent the bottom short divider by remote_item_margin_left, and
     * GONE uses remote_item_left_image_margin_left instead. Each case sets a 1-pixel bottom
     * margin, and other values change nothing. The cast requires the divider's parent to be a
     * LinearLayout.
     */
    public void setLeftIconVisibility(int visibility) {
        switch (visibility) {
            case INVISIBLE:
                mIconView.setVisibility(INVISIBLE);
                ((LinearLayout.LayoutParams) mBottomShortDiver.getLayoutParams())
                        .setMargins(
                                getResources()
                                        .getDimensionPixelSize(R.dimen.remote_item_margin_left),
                                0,
                                0,
                                1);
                break;
            case VISIBLE:
                mIconView.setVisibility(VISIBLE);
                ((LinearLayout.LayoutParams) mBottomShortDiver.getLayoutParams())
                        .setMargins(
                                getResources()
                                        .getDimensionPixelSize(R.dimen.remote_item_margin_left),
                                0,
                                0,
                                1);
                break;
            case GONE:
                mIconView.setVisibility(GONE);

                ((LinearLayout.LayoutParams) mBottomShortDiver.getLayoutParams())
                        .setMargins(
                                getResources()
                                        .getDimensionPixelSize(
                                                R.dimen.remote_item_left_image_margin_left),
                                0,
                                0,
                                1);
                break;
            default:
                break;
        }
    }

    /**
     * Top: top long and bottom short. Centre: bottom short only. Bottom: bottom long only. Single:
     * top long and bottom long. The top short divider is hidden in every mode. An unknown mode
     * leaves visibilities unchanged.
     */
    public void setDiverMode(int mode) {
        mDiverMode = mode;
        switch (mode) {
            case ITEM_DIVER_MODE_BOTTOM:
                mTopLongDiver.setVisibility(View.GONE);
                mTopShortDiver.setVisibility(View.GONE);
                mBottomShortDiver.setVisibility(View.GONE);
                mBottomLongDiver.setVisibility(View.VISIBLE);
                break;
            case ITEM_DIVER_MODE_CENTER:
                mTopLongDiver.setVisibility(View.GONE);
                mTopShortDiver.setVisibility(View.GONE);
                mBottomShortDiver.setVisibility(View.VISIBLE);
                mBottomLongDiver.setVisibility(View.GONE);
                break;
            case ITEM_DIVER_MODE_TOP:
                mTopLongDiver.setVisibility(View.VISIBLE);
                mTopShortDiver.setVisibility(View.GONE);
                mBottomShortDiver.setVisibility(View.VISIBLE);
                mBottomLongDiver.setVisibility(View.GONE);
                break;
            case ITEM_DIVER_MODE_SINGLE:
                mTopLongDiver.setVisibility(View.VISIBLE);
                mTopShortDiver.setVisibility(View.GONE);
                mBottomShortDiver.setVisibility(View.GONE);
                mBottomLongDiver.setVisibility(View.VISIBLE);
                break;
            default:
                Log.e(TAG, "(refreshDiverMode) --- error mode");
        }
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public int getDiverMode() {
        return mDiverMode;
    }
}
