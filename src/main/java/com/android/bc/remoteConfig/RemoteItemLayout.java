package com.android.bc.remoteConfig;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.RedDotImageView;
import com.android.bc.util.Utility;

/**
 * RemoteItemLayout is one item of a settings list.
 * It provides several modes. Each mode has uniform appearance.
 */
public class RemoteItemLayout extends RelativeLayout {
    /**
     * Tag for the error and debug logs written by this class.
     */
    private static final String TAG = "RemoteItemLayout";

    private ImageView mMoreView;
    private ImageView mToggleButton;
    private EditText mEditText;
    private LinearLayout mLayout;
    private TextView mTextView;
    private TextView mCenterTipText;
    private TextView mSelText;
    /**
     * Left icon. setLeftIconVisibility also moves the left margin of the bottom short divider to
     * match the icon state.
     */
    private RedDotImageView mIconView;
    private View mNormalDiver;

    private View mTopShortDiver;
    private View mTopLongDiver;
    private View mBottomShortDiver;
    private View mBottomLongDiver;

    private ImageView mSelView;
    private ImageView mCustomRightView;
    // The layout inflater to inflate the content layout.
    private LayoutInflater mLayoutInflater;
    // Mode of mItem
    private int mItemMode;
    // Mode of mDiver
    private int mDiverMode;
    // This is for the convenience of the usage.
    private Object mTag;

    // ------------------------------------------------------------------------- Item mode
    public static final int ITEM_MODE_SEL = 0;
    public static final int ITEM_MODE_HAS_SUB = 1;
    public static final int ITEM_MODE_NO_SUB = 2;
    public static final int ITEM_MODE_TOGGLE = 3;
    public static final int ITEM_MODE_EDIT = 4;
    public static final int ITEM_MODE_CUSTOM_RIGHT_IMAGE = 5;
    public static final int ITEM_MODE_CUSTOM_RIGHT_HAS_SUB = 6;
    // ----------------------------------------------------------------------------------- //
    // ------------------------------------------------------------------------- Diver mode
    public static final int ITEM_DIVER_MODE_TOP = 0;
    /**
     * setDiverMode matches these by name. Any other value is stored but leaves every divider as it
     * was.
     */
    public static final int ITEM_DIVER_MODE_CENTER = 1;
    public static final int ITEM_DIVER_MODE_BOTTOM = 2;
    public static final int ITEM_DIVER_MODE_SINGLE = 3;
    public static final int ITEM_DIVER_MODE_NORMAL = 4;

    /**
     * Resource id 0 means no image. The icon setters then make the left icon INVISIBLE so it keeps
     * its width, and the custom image setters hide the right view.
     */
    public static final int NO_IMAGE_RESOURCES = 0;

    public static final int REMOTE_CONFIG_DEFAULT_BLANK_ITEM_HEIGHT = 45;

    /**
     * Called after the toggle has flipped, so isOn is the new state.
     */
    public interface OnToggleItemClickListener {
        void onItemClick(View view, boolean isOn);
    }

    /**
     * Both constructors inflate the content at once, so every view field is set before any other
     * method can run.
     */
    public RemoteItemLayout(Context context) {
        super(context);
        findViews();
    }

    public RemoteItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
    }

    /**
     * Inflates the content and adds it as child 0. getChildAt(0) in setDefaultMode and
     * setLayoutHeight depends on that index. Call this once only: each call adds another inflated
     * row, and the mode methods act on child 0 only.
     */
    public void findViews() {
        mLayoutInflater = LayoutInflater.from(getContext());
        // No parent is passed and nothing is attached, so the root layout params from the XML are
        // ignored. The params given to addView below replace them.
        RelativeLayout rootLayout = (RelativeLayout) mLayoutInflater.inflate(
                R.layout.remote_config_base_item, null, false);
        // getDimension returns pixels as a float and the cast drops the fraction, e.g. 45.6
        // becomes 45.
        addView(rootLayout, new RelativeLayout.LayoutParams(
                // Default width is matching parents, height is a default dimen value
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
                R.dimen.remote_config_item_height))
        );

        // -------------------------------------------- layout ---------------------------------//
        mLayout = (LinearLayout) rootLayout.findViewById(R.id.remote_base_item_layout);
        // -------------------------------------------------------------------------------------//
        // ----------------------------------------------------------------------- layout content
        mIconView = (RedDotImageView) rootLayout.findViewById(R.id.left_icon_image);
        mEditText = (EditText) rootLayout.findViewById(R.id.remote_base_item_edit);
        mTextView = (TextView) rootLayout.findViewById(R.id.remote_base_item_text_view);
        mCenterTipText = (TextView) rootLayout.findViewById(R.id.center_tip_text);
        mMoreView = (ImageView) rootLayout.findViewById(R.id.remote_base_item_has_sub);
        mToggleButton = (ImageView) rootLayout.findViewById(R.id.remote_base_item_toggle_button);
        mSelView = (ImageView) rootLayout.findViewById(R.id.remote_base_item_sel_button);
        mSelText = (TextView) rootLayout.findViewById(R.id.remote_base_item_sel_text);
        mCustomRightView = (ImageView) rootLayout.findViewById(R.id.remote_base_item_custom_view);
        // -------------------------------------------------------------------------------------//
        // -------------------------------------------------------------------------------- diver
        mTopLongDiver = rootLayout.findViewById(R.id.remote_base_item_top_lone_diver);
        mTopShortDiver = rootLayout.findViewById(R.id.remote_base_item_top_short_diver);

        mBottomLongDiver = rootLayout.findViewById(R.id.remote_base_item_bottom_lone_diver);
        mBottomShortDiver = rootLayout.findViewById(R.id.remote_base_item_bottom_short_diver);

        mNormalDiver = rootLayout.findViewById(R.id.remote_base_item_bottom_normal_diver);
        // -------------------------------------------------------------------------------------//
        // --------------------------------------------------------------------------------- init
        mValue = 0;
        // Default is single diver.
        setDiverMode(ITEM_DIVER_MODE_SINGLE);
        // -------------------------------------------------------------------------------------//
    }

    /**
     * Set layout to normal state.
     */
    public void setDefaultMode() {
        // set value and clear the left icon red point
        mEditText.setHint("");
        // Only hint, input type, texts, red dot and child 0 visibility are reset. View
        // visibilities and text colours from an earlier mode carry over until a setter overwrites
        // them. Input type returns to plain text, so a number or password type set for one edit
        // row is not kept when the row is reused.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mTextView.setText("");
        mSelText.setText("");
        mCenterTipText.setText("");
        mIconView.setIsHasRedDot(false);
        // make the content layout visible
        getChildAt(0).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the right-side view that belongs to the mode and hides the others. Only modes 0 to 2
     * keep the right-hand text (mSelText). The left icon and the center tip are never touched
     * here.
     */
    public void setItemMode(int mode) {
        mItemMode = mode;
        // The mode is stored before the check. An unknown value is therefore kept and returned by
        // getItemMode, while the visibilities stay as they were.
        switch (mItemMode) {
            case ITEM_MODE_SEL:
                mMoreView.setVisibility(GONE);
                mSelView.setVisibility(VISIBLE);
                mEditText.setVisibility(GONE);
                mToggleButton.setVisibility(GONE);
                mCustomRightView.setVisibility(GONE);
                mSelText.setVisibility(VISIBLE);
                break;
            case ITEM_MODE_HAS_SUB:
                mMoreView.setVisibility(VISIBLE);
                mSelView.setVisibility(GONE);
                mEditText.setVisibility(GONE);
                mToggleButton.setVisibility(GONE);
                mCustomRightView.setVisibility(GONE);
                mSelText.setVisibility(VISIBLE);
                break;
            case ITEM_MODE_NO_SUB:
                mMoreView.setVisibility(GONE);
                mSelView.setVisibility(GONE);
                mEditText.setVisibility(GONE);
                mToggleButton.setVisibility(GONE);
                mCustomRightView.setVisibility(GONE);
                mSelText.setVisibility(VISIBLE);
                break;
            case ITEM_MODE_TOGGLE:
                mMoreView.setVisibility(GONE);
                mSelView.setVisibility(GONE);
                mEditText.setVisibility(GONE);
                mToggleButton.setVisibility(VISIBLE);
                mCustomRightView.setVisibility(GONE);
                mSelText.setVisibility(GONE);
                break;
            case ITEM_MODE_EDIT:
                mMoreView.setVisibility(GONE);
                mSelView.setVisibility(GONE);
                mEditText.setVisibility(VISIBLE);
                mToggleButton.setVisibility(GONE);
                mCustomRightView.setVisibility(GONE);
                mSelText.setVisibility(GONE);
                break;
            case ITEM_MODE_CUSTOM_RIGHT_IMAGE:
                mMoreView.setVisibility(GONE);
                mSelView.setVisibility(GONE);
                mEditText.setVisibility(GONE);
                mToggleButton.setVisibility(GONE);
                mCustomRightView.setVisibility(VISIBLE);
                mSelText.setVisibility(GONE);
                break;
            // Shows the same views as mode 5. The two differ only in the value getItemMode
            // reports.
            case ITEM_MODE_CUSTOM_RIGHT_HAS_SUB:
                mMoreView.setVisibility(GONE);
                mSelView.setVisibility(GONE);
                mEditText.setVisibility(GONE);
                mToggleButton.setVisibility(GONE);
                mCustomRightView.setVisibility(VISIBLE);
                mSelText.setVisibility(GONE);
                break;
            default:
                Log.e(TAG, "(setItemMode) --- item mode is error");
                break;
        }
    }

    /**
     * Set item to sub mode, left icon is hide by default.
     *
     * @param textViewContent  Item content.
     * @param selTextContent   Item tip content on the right side of the item.
     */
    public void setHasSubModeWithParams(String textViewContent, String selTextContent) {
        // set mode to normal(default) state, then overwrite its params.
        setDefaultMode();

        // get data from parameters
        setItemMode(ITEM_MODE_HAS_SUB);
        setLeftIconVisibility(GONE);
        // This overload never touches the center tip. It keeps its earlier visibility, and
        // setDefaultMode has only emptied its text.
        mTextView.setText(textViewContent);
        mSelText.setText(selTextContent);

        RemoteItemLayout.setLayoutHeight(this, Utility.dip2px(50));
    }

    /**
     * Set item to sub mode.
     *
     * @param leftIconId       The left icon resource id.
     * @param textViewContent  Item content.
     * @param centerTipContent Tip text center among item.
     * @param selTextContent   Item tip content on the right side of the item.
     */
    public void setHasSubModeWithParams(int leftIconId, String textViewContent,
                                        String centerTipContent, String selTextContent) {
        // set mode to normal(default) state, then overwrite its params.
        setDefaultMode();
        // get data from parameters
        setItemMode(ITEM_MODE_HAS_SUB);
        mTextView.setText(textViewContent);
        mSelText.setText(selTextContent);
        // With no icon the view becomes INVISIBLE, not GONE, so the text still lines up with rows
        // that do have icons.
        if (leftIconId != NO_IMAGE_RESOURCES) {
            Log.d(TAG, "(setHasSubModeWithParams) --- ");
            setLeftIconVisibility(VISIBLE);
            mIconView.setImageResource(leftIconId);
        } else {
            // Not use any picture.
            setLeftIconVisibility(INVISIBLE);
        }
        // Any non-null tip, including an empty string, switches to the taller 60 dp row that holds
        // the extra line. Only null gives the 50 dp row.
        if (centerTipContent != null) {
            setLayoutHeight(this, Utility.dip2px(60));
            mCenterTipText.setVisibility(VISIBLE);
            mCenterTipText.setText(centerTipContent);
        } else {
            setLayoutHeight(this, Utility.dip2px(50));
            mCenterTipText.setVisibility(GONE);
        }
    }

    /**
     * Set item to sub mode.
     *
     * @param textViewContent  Item content.
     * @param centerTipContent Tip text center among item.
     * @param selTextContent   Item tip content on the right side of the item.
     */
    public void setHasSubModeWithParams(String textViewContent,
                                        String centerTipContent, String selTextContent) {
        // set mode to normal(default) state, then overwrite its params.
        setDefaultMode();
        // get data from parameters
        setItemMode(ITEM_MODE_HAS_SUB);
        mTextView.setText(textViewContent);
        mSelText.setText(selTextContent);
        setLeftIconVisibility(GONE);
        if (centerTipContent != null) {
            setLayoutHeight(this, Utility.dip2px(60));
            mCenterTipText.setVisibility(VISIBLE);
            mCenterTipText.setText(centerTipContent);
        } else {
            setLayoutHeight(this, Utility.dip2px(50));
            mCenterTipText.setVisibility(GONE);
        }
    }

    /**
     * Set item to edit mode. The left icon is hide by default.
     *
     * @param textViewContent Item content.
     * @param editContent     The text edit view content.
     * @param hintInfo        The hint of the text edit view.
     */
    public void setEditModeWithParams(String textViewContent, String editContent,
                                      String hintInfo) {
        // set mode to normal(default) state, then overwrite its params.
        setDefaultMode();
        // get data from parameters
        setLeftIconVisibility(GONE);
        setItemMode(ITEM_MODE_EDIT);
        mTextView.setText(textViewContent);
        // A null editContent leaves the field empty. setSelection below then places the cursor at
        // 0.
        mEditText.setText(editContent);
        mEditText.setHint(hintInfo);
        RemoteItemLayout.setLayoutHeight(this, Utility.dip2px(50));
        // Must come after setText so the length is that of the new text, which puts the cursor
        // after the last character.
        mEditText.setSelection(mEditText.getText().length());
    }

    /**
     * Set item to edit mode.
     *
     * @param leftIconId      The left icon resource id.
     * @param textViewContent Item content.
     * @param editContent     The text edit view content.
     * @param hintInfo        The hint of the text edit view.
     */
    public void setEditModeWithParams(int leftIconId, String textViewContent,
                                      String editContent, String hintInfo) {
        // set mode to normal(default) state, then overwrite its params.
        setDefaultMode();
        // get data from parameters
        if (leftIconId != NO_IMAGE_RESOURCES) {
            Log.d(TAG, "(setHasSubModeWithParams) --- ");
            setLeftIconVisibility(VISIBLE);
            mIconView.setImageResource(leftIconId);
        } else {
            // Not use any picture.
            setLeftIconVisibility(INVISIBLE);
        }
        setItemMode(ITEM_MODE_EDIT);
        mTextView.setText(textViewContent);
        mEditText.setText(editContent);
        mEditText.setHint(hintInfo);
        RemoteItemLayout.setLayoutHeight(this, Utility.dip2px(50));
        mEditText.setSelection(mEditText.getText().length());
    }

    /**
     * Set the layout height base on the input parameter.
     *
     * @param layout The layout is currently operated.
     * @param height The height value.
     */
    public static void setLayoutHeight(View layout, int height) {
        // The view passed in must be a RelativeLayout whose child 0 is the content, or the cast or
        // getChildAt fails. Width is always MATCH_PARENT.
        RelativeLayout l = (RelativeLayout) layout;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        // The new params replace any margins or rules child 0 had. setLayoutParams also requests a
        // layout, which applies the divider margin changed in place by setLeftIconVisibility
        // earlier in the same setter.
        l.getChildAt(0).setLayoutParams(params);
    }

    /**
     * Set item to select mode.
     *
     * @param textViewContent The text view content.
     * @param visible         The right view is visible.
     */
    public void setSelModeWithParams(String textViewContent, Boolean visible) {
        // A null flag only logs. Text, mode and visibilities are left as they were.
        if (visible == null) {
            Log.e(TAG, "(seSelModeWithParams) --- is null");
        } else {
            // set mode to normal(default) state, then overwrite its params.
            setDefaultMode();
            setLeftIconVisibility(GONE);
            // setItemMode makes the check image visible; the flag below then decides its final
            // visibility.
            setItemMode(ITEM_MODE_SEL);
            mTextView.setText(textViewContent);
            if (visible) {
                getSelView().setVisibility(VISIBLE);
            } else {
                getSelView().setVisibility(GONE);
            }
        }
    }

    /**
     * isSelected is unboxed, so a null value throws NullPointerException. The same holds for the
     * other setCheckModeWithParams overloads.
     */
    public void setCheckModeWithParams(String textViewContent, Boolean isSelected) {
        // set mode to normal(default) state, then overwrite its params.
        setDefaultMode();
        // get data from parameters
        setItemMode(ITEM_MODE_TOGGLE);
        // Sets only the look of the toggle. Tap handling is set separately through
        // setOnToggleItemClickListener.
        mTextView.setText(textViewContent);
        if (isSelected) {
            mToggleButton.setSelected(true);
        } else {
            mToggleButton.setSelected(false);
        }
        setLeftIconVisibility(GONE);
        setLayoutHeight(this, Utility.dip2px(50));
    }

    /**
     * Set item to toggle mode.
     *
     * @param leftIconId       The left icon resources id.
     * @param textViewContent  The text view content.
     * @param centerTipContent The text view center among item.
     * @param isSelected       True to set toggle view on, and false to make it off.
     */
    public void setCheckModeWithParams(int leftIconId, String textViewContent,
                                       String centerTipContent, Boolean isSelected) {
        // set mode to normal(default) state, then overwrite its params.
        setDefaultMode();
        // get data from parameters
        setItemMode(ITEM_MODE_TOGGLE);
        mTextView.setText(textViewContent);
        if (leftIconId != NO_IMAGE_RESOURCES) {
            setLeftIconVisibility(VISIBLE);
            mIconView.setImageResource(leftIconId);
        } else {
            // Not use any picture.
            setLeftIconVisibility(INVISIBLE);
        }
        if (isSelected) {
            mToggleButton.setSelected(true);
        } else {
            mToggleButton.setSelected(false);
        }
        if (centerTipContent != null) {
            mCenterTipText.setVisibility(VISIBLE);
            mCenterTipText.setText(centerTipContent);
            setLayoutHeight(this, Utility.dip2px(60));
        } else {
            setLayoutHeight(this, Utility.dip2px(50));
            mCenterTipText.setVisibility(GONE);
        }
    }

    /**
     * Set item to toggle mode.
     *
     * @param textViewContent  The text view content.
     * @param centerTipContent The text view center among item.
     * @param isSelected       True to set toggle view on, and false to make it off.
     */
    public void setCheckModeWithParams(String textViewContent,
                                       String centerTipContent, Boolean isSelected) {
        // set mode to normal(default) state, then overwrite its params.
        setDefaultMode();
        // get data from parameters
        setItemMode(ITEM_MODE_TOGGLE);
        mTextView.setText(textViewContent);
        setLeftIconVisibility(GONE);
        if (isSelected) {
            mToggleButton.setSelected(true);
        } else {
            mToggleButton.setSelected(false);
        }
        if (centerTipContent != null) {
            mCenterTipText.setVisibility(VISIBLE);
            mCenterTipText.setText(centerTipContent);
            setLayoutHeight(this, Utility.dip2px(60));
        } else {
            setLayoutHeight(this, Utility.dip2px(50));
            mCenterTipText.setVisibility(GONE);
        }
    }

    /**
     * Set item to custom image mode.
     *
     * @param leftIconId       The left icon resources id.
     * @param textViewContent  The text view content.
     * @param centerTipContent The text view center among item.
     * @param rightImageId     The custom right image id.
     */
    public void setCustomImageModeWithParams(int leftIconId, String textViewContent,
                                             String centerTipContent, int rightImageId) {
        // set mode to normal(default) state, then overwrite its params.
        setDefaultMode();
        // get data from parameters
        setItemMode(ITEM_MODE_NO_SUB);
        // ITEM_MODE_NO_SUB has just hidden the custom view. This re-shows it for a non-zero id,
        // but getItemMode still reports ITEM_MODE_NO_SUB.
        mTextView.setText(textViewContent);
        if (rightImageId == NO_IMAGE_RESOURCES) {
            mCustomRightView.setVisibility(GONE);
        } else {
            mCustomRightView.setVisibility(VISIBLE);
            mCustomRightView.setImageResource(rightImageId);
        }
        // The select image gets the same id, though it stays hidden in this mode.
        mSelView.setImageResource(rightImageId);
        if (leftIconId != NO_IMAGE_RESOURCES) {
            setLeftIconVisibility(VISIBLE);
            mIconView.setImageResource(leftIconId);
        } else {
            // Not use any picture.
            setLeftIconVisibility(INVISIBLE);
        }
        if (centerTipContent != null) {
            mCenterTipText.setVisibility(VISIBLE);
            mCenterTipText.setText(centerTipContent);
            setLayoutHeight(this, Utility.dip2px(60));
        } else {
            setLayoutHeight(this, Utility.dip2px(50));
            mCenterTipText.setVisibility(GONE);
        }
    }

    public void setCustomImageModeWithParams(String textViewContent,
                                             String centerTipContent, int rightImageId) {
        // set mode to normal(default) state, then overwrite its params.
        setDefaultMode();
        // get data from parameters
        if (rightImageId == NO_IMAGE_RESOURCES) {
            // The mode follows the image. An id of 0 gives a plain row, any other id gives
            // ITEM_MODE_CUSTOM_RIGHT_IMAGE.
            setItemMode(ITEM_MODE_NO_SUB);
            mCustomRightView.setVisibility(GONE);
        } else {
            mCustomRightView.setVisibility(VISIBLE);
            setItemMode(ITEM_MODE_CUSTOM_RIGHT_IMAGE);
            mCustomRightView.setImageResource(rightImageId);
        }
        mTextView.setText(textViewContent);
        mSelView.setImageResource(rightImageId);
        setLeftIconVisibility(GONE);
        if (centerTipContent != null) {
            mCenterTipText.setVisibility(VISIBLE);
            mCenterTipText.setText(centerTipContent);
            setLayoutHeight(this, Utility.dip2px(60));
        } else {
            setLayoutHeight(this, Utility.dip2px(50));
            mCenterTipText.setVisibility(GONE);
        }
    }

    /**
     * Set item to sub mode and custom image mode.
     *
     * @param leftIconId       The left icon resources id.
     * @param textViewContent  The text view content.
     * @param centerTipContent The text view center among item.
     * @param rightImageId     The custom right image id.
     */
    public void setCustomHasSubModeWithParams(int leftIconId, String textViewContent,
                                              String centerTipContent, int rightImageId) {
        // No setLeftIconVisibility call before the branch. The icon branch below sets it in both
        // cases.
        setDefaultMode();
        // get data from parameters
        if (rightImageId == NO_IMAGE_RESOURCES) {
            // Without an image the row falls back to the plain arrow mode.
            setItemMode(ITEM_MODE_HAS_SUB);
            mCustomRightView.setVisibility(GONE);
        } else {
            mCustomRightView.setVisibility(VISIBLE);
            setItemMode(ITEM_MODE_CUSTOM_RIGHT_HAS_SUB);
            mCustomRightView.setImageResource(rightImageId);
        }
        mTextView.setText(textViewContent);
        mSelView.setImageResource(rightImageId);
        if (leftIconId != NO_IMAGE_RESOURCES) {
            setLeftIconVisibility(VISIBLE);
            mIconView.setImageResource(leftIconId);
        } else {
            // Not use any picture.
            setLeftIconVisibility(INVISIBLE);
        }
        if (centerTipContent != null) {
            mCenterTipText.setVisibility(VISIBLE);
            mCenterTipText.setText(centerTipContent);
            setLayoutHeight(this, Utility.dip2px(60));
        } else {
            setLayoutHeight(this, Utility.dip2px(50));
            mCenterTipText.setVisibility(GONE);
        }
    }

    // ----------------------------------------------------------------------------------- //
    // ----------------------------------------------------------------------- system item
    /**
     * Set the system info item info.
     *
     * @param textViewContent The text view content.
     * @param selTextContent  The select text content.
     */
    public void setSysInfoModeWithParams(String textViewContent, String selTextContent) {
        setDefaultMode();
        setItemMode(ITEM_MODE_NO_SUB);
        setLeftIconVisibility(GONE);
        // Opaque grey chosen by the night mode flag as read now. A row set up before the flag
        // changes keeps its old colour until a setter runs again. setDefaultMode does not reset
        // the colour, so it stays when the row is reused.
        mSelText.setTextColor(Utility.getIsNightMode() ? 0xff999999 : 0xff919191);
        mTextView.setText(textViewContent);
        mSelText.setText(selTextContent);
        mCenterTipText.setVisibility(GONE);
        RemoteItemLayout.setLayoutHeight(this, Utility.dip2px(50));
    }

    /**
     * Set the system info item info.
     *
     * @param textViewContent  The text view content.
     * @param describeText     The item describe content.
     * @param selTextContent   The select text content.
     */
    public void setSysInfoModeWithParams(String textViewContent, String describeText,
                                         String selTextContent) {
        setDefaultMode();
        setItemMode(ITEM_MODE_NO_SUB);
        setLeftIconVisibility(GONE);
        mSelText.setTextColor(Utility.getIsNightMode() ? 0xff999999 : 0xff919191);
        // The description line uses the same grey as the right-hand text.
        mCenterTipText.setTextColor(Utility.getIsNightMode() ? 0xff999999 : 0xff919191);
        mTextView.setText(textViewContent);
        mSelText.setText(selTextContent);
        if (describeText != null) {
            mCenterTipText.setVisibility(VISIBLE);
            mCenterTipText.setText(describeText);
            RemoteItemLayout.setLayoutHeight(this, Utility.dip2px(60));
        } else {
            RemoteItemLayout.setLayoutHeight(this, Utility.dip2px(50));
            mCenterTipText.setVisibility(GONE);
        }
    }

    /**
     * Set the system info item info.
     *
     * @param leftIconId      The left icon resource id.
     * @param textViewContent The text view content.
     * @param selTextContent  The select text content.
     */
    public void setSysInfoModeWithParams(int leftIconId, String textViewContent,
                                         String selTextContent) {
        setDefaultMode();
        setItemMode(ITEM_MODE_NO_SUB);
        if (leftIconId == NO_IMAGE_RESOURCES) {
            setLeftIconVisibility(INVISIBLE);
        } else {
            setLeftIconVisibility(VISIBLE);
            mIconView.setImageResource(leftIconId);
        }
        // Hidden explicitly because this overload has no description; otherwise an earlier tip
        // would stay visible with empty text.
        mCenterTipText.setVisibility(GONE);
        mSelText.setTextColor(Utility.getIsNightMode() ? 0xff999999 : 0xff919191);
        mTextView.setText(textViewContent);
        mSelText.setText(selTextContent);
        RemoteItemLayout.setLayoutHeight(this, Utility.dip2px(50));
    }

    /**
     * Set the system info item info.
     *
     * @param leftIconId      The left icon resource id.
     * @param textViewContent The text view content.
     * @param describeText    The item describe content.
     * @param selTextContent  The select text content.
     */
    public void setSysInfoModeWithParams(int leftIconId, String textViewContent,
                                         String describeText, String selTextContent) {
        setDefaultMode();
        setItemMode(ITEM_MODE_NO_SUB);
        if (leftIconId == NO_IMAGE_RESOURCES) {
            setLeftIconVisibility(INVISIBLE);
        } else {
            setLeftIconVisibility(VISIBLE);
            mIconView.setImageResource(leftIconId);
        }
        mSelText.setTextColor(Utility.getIsNightMode() ? 0xff999999 : 0xff919191);
        mCenterTipText.setTextColor(Utility.getIsNightMode() ? 0xff999999 : 0xff919191);
        mTextView.setText(textViewContent);
        mSelText.setText(selTextContent);
        if (describeText != null) {
            mCenterTipText.setVisibility(VISIBLE);
            mCenterTipText.setText(describeText);
            RemoteItemLayout.setLayoutHeight(this, Utility.dip2px(60));
        } else {
            RemoteItemLayout.setLayoutHeight(this, Utility.dip2px(50));
            mCenterTipText.setVisibility(GONE);
        }
    }
    // -----------------------------------------------------------------------------------
    // ------------------------------------------------------------------------- operate toggle

    public boolean switchToggle() {
        // Flips the selected state and returns the new one.
        mToggleButton.setSelected(!mToggleButton.isSelected());
        return mToggleButton.isSelected();
    }

    /**
     * Sets the state directly, with no listener call.
     */
    public void setIsToggleOn(boolean isUnderRecording) {
        mToggleButton.setSelected(isUnderRecording);
    }

    public boolean getIsToggleOn() {
        return mToggleButton.isSelected();
    }

    public void setOnToggleItemClickListener(final OnToggleItemClickListener
                                                     onToggleItemClickListener) {
        // A null listener only logs. Any click listener set earlier stays in place.
        if (onToggleItemClickListener == null) {
            Log.e(getClass().getName(), "(setOnToggleItemClickListener) --- " +
                    "onToggleItemClickListener is null");
        } else {
            // Replaces any click listener on the whole row, so a tap anywhere on it flips the
            // toggle.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onToggleItemClickListener != null) {
                        // The state is flipped before the callback, so the listener gets the new
                        // value.
                        boolean isOn = switchToggle();
                        onToggleItemClickListener.onItemClick(v, isOn);
                    }
                }
            });
        }
    }

    // ------------------------------------------------------------------------- operate common
    public void setLeftImageRedDot(boolean isHasRedDot) {
        mIconView.setIsHasRedDot(isHasRedDot);
        // Forces a redraw so the dot change shows at once.
        mIconView.invalidate();
    }

    public boolean getIsLeftImageHasRedDot() {
        return mIconView.isHasRedDot();
    }

    /**
     * mBottomShortDiver must have LinearLayout.LayoutParams, or the cast fails. The params are
     * changed in place with a 1 px bottom margin. VISIBLE and INVISIBLE share one left margin, so
     * the divider starts after the icon space; GONE uses the other dimen. Any other value changes
     * nothing.
     */
    public void setLeftIconVisibility(int visibility) {
        switch (visibility) {
            case VISIBLE:
                mIconView.setVisibility(VISIBLE);
                ((LinearLayout.LayoutParams) mBottomShortDiver.getLayoutParams())
                        .setMargins(
                                getResources().getDimensionPixelSize(R.dimen.remote_item_margin_left),
                                0, 0, 1);
                break;
            case GONE:
                mIconView.setVisibility(GONE);
                ((LinearLayout.LayoutParams) mBottomShortDiver.getLayoutParams())
                        .setMargins(
                                getResources().getDimensionPixelSize(R.dimen.remote_item_left_image_margin_left),
                                0, 0, 1);
                break;
            case INVISIBLE:
                mIconView.setVisibility(INVISIBLE);
                ((LinearLayout.LayoutParams) mBottomShortDiver.getLayoutParams())
                        .setMargins(
                                getResources().getDimensionPixelSize(R.dimen.remote_item_margin_left),
                                0, 0, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Divider sets per mode: SINGLE shows top long and bottom long, TOP shows top long and bottom
     * short, CENTER shows bottom short only, BOTTOM shows bottom long only, NORMAL shows only the
     * normal divider. In a stacked group, TOP, CENTER and BOTTOM draw each line once. The mode is
     * stored even when it is unknown.
     */
    public void setDiverMode(int diverMode) {
        mDiverMode = diverMode;
        switch (mDiverMode) {
            case ITEM_DIVER_MODE_SINGLE:
                mTopShortDiver.setVisibility(GONE);
                mTopLongDiver.setVisibility(VISIBLE);
                mBottomShortDiver.setVisibility(GONE);
                mBottomLongDiver.setVisibility(VISIBLE);
                mNormalDiver.setVisibility(GONE);
                break;
            case ITEM_DIVER_MODE_CENTER:
                mTopShortDiver.setVisibility(GONE);
                mTopLongDiver.setVisibility(GONE);
                mBottomShortDiver.setVisibility(VISIBLE);
                mBottomLongDiver.setVisibility(GONE);
                mNormalDiver.setVisibility(GONE);
                break;
            case ITEM_DIVER_MODE_TOP:
                mTopShortDiver.setVisibility(GONE);
                mTopLongDiver.setVisibility(VISIBLE);
                mBottomShortDiver.setVisibility(VISIBLE);
                mBottomLongDiver.setVisibility(GONE);
                mNormalDiver.setVisibility(GONE);
                break;
            case ITEM_DIVER_MODE_BOTTOM:
                mTopShortDiver.setVisibility(GONE);
                mTopLongDiver.setVisibility(GONE);
                mBottomShortDiver.setVisibility(GONE);
                mBottomLongDiver.setVisibility(VISIBLE);
                mNormalDiver.setVisibility(GONE);
                break;
            case ITEM_DIVER_MODE_NORMAL:
                mTopShortDiver.setVisibility(GONE);
                mTopLongDiver.setVisibility(GONE);
                mBottomShortDiver.setVisibility(GONE);
                mBottomLongDiver.setVisibility(GONE);
                mNormalDiver.setVisibility(VISIBLE);
                break;
            default:
                Log.e(TAG, "(refreshDiverMode) --- error mode");
                break;
        }
    }

    // -----------------------------------------------------------------------------------
    // --------------------------------------------------------------------------- diver
    public View getBottomLongDiver() {
        return mBottomLongDiver;
    }

    /**
     * Only the reference changes. The view given is not added to the layout, and later divider and
     * margin calls act on it instead.
     */
    public void setBottomLongDiver(View bottomLongDiver) {
        mBottomLongDiver = bottomLongDiver;
    }

    public View getBottomShortDiver() {
        return mBottomShortDiver;
    }

    public void setBottomShortDiver(View bottomShortDiver) {
        mBottomShortDiver = bottomShortDiver;
    }
    // -----------------------------------------------------------------------------------
    // ------------------------------------------------------------------------- view

    public ImageView getCheckButton() {
        return mToggleButton;
    }

    /**
     * Only the reference changes. Later toggle calls act on the view given here.
     */
    public void setCheckButton(ImageView checkButton) {
        this.mToggleButton = checkButton;
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Sets the text of the edit field, unlike the other setters here, which replace view
     * references.
     */
    public void setEditText(String editText) {
        mEditText.setText(editText);
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public void setIconView(RedDotImageView iconView) {
        this.mIconView = iconView;
    }

    /**
     * Returns 0 (ITEM_MODE_SEL) until a mode has been set.
     */
    public int getItemMode() {
        return mItemMode;
    }

    public LinearLayout getLayout() {
        return mLayout;
    }

    public void setLayout(LinearLayout layout) {
        this.mLayout = layout;
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        mLayoutInflater = layoutInflater;
    }

    public ImageView getMoreView() {
        return mMoreView;
    }

    public void setMoreView(ImageView moreView) {
        this.mMoreView = moreView;
    }

    public TextView getSelText() {
        return mSelText;
    }

    /**
     * Takes a string resource id, not a number to display.
     */
    public void setSelText(int selTextRes) {
        this.mSelText.setText(selTextRes);
    }

    public void setSelText(String selTextRes) {
        this.mSelText.setText(selTextRes);
    }

    public ImageView getSelView() {
        return mSelView;
    }

    public void setSelView(ImageView selView) {
        this.mSelView = selView;
    }

    public ImageView getCustomRightView() {
        return mCustomRightView;
    }

    /**
     * Shows the image whatever the current mode. getItemMode is not changed.
     */
    public void setCustomRightImage(int res) {
        mCustomRightView.setVisibility(VISIBLE);
        mCustomRightView.setImageResource(res);
    }

    /**
     * Uses its own field instead of the View tag. Keyed tags set with setTag(int, Object) are kept
     * apart from this value.
     */
    @Override
    public Object getTag() {
        return mTag;
    }

    @Override
    public void setTag(Object tag) {
        mTag = tag;
    }


    public TextView getTextView() {
        return mTextView;
    }

    public void setTextView(TextView textView) {
        this.mTextView = textView;
    }

    public TextView getCenterTipText() {
        return mCenterTipText;
    }

    public View getTopLongDiver() {
        return mTopLongDiver;
    }

    public void setTopLongDiver(View topLongDiver) {
        this.mTopLongDiver = topLongDiver;
    }

    public View getTopShortDiver() {
        return mTopShortDiver;
    }

    public void setTopShortDiver(View topShortDiver) {
        this.mTopShortDiver = topShortDiver;
    }

    /**
     * Set to 0 in findViews. The class only stores and returns it.
     */
    private int mValue;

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
