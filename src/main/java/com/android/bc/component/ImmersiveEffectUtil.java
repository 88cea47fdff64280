/*
 * Helpers that set the status bar's colour and icon shade and let activity content sit under it.
 * Every public method that changes a window does nothing below API 23, and those that return a
 * result then report false. setCustomStatusBar combines them: it makes the bar transparent with
 * content laid out beneath it, adds a bar-height view at the top of the decor view through the
 * adapter, and then has the content's first child fit the system windows so it is padded below the
 * bar.
 */
package com.android.bc.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class ImmersiveEffectUtil
{
    public static void setCustomStatusBar(Activity mActivity, StatusBarViewAdapter adapter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Window window = mActivity.getWindow();
            ImmersiveEffectUtil.transparentStatusAndLiftContent(window);
            ViewGroup decorView = (ViewGroup)window.getDecorView();
            View view = generateView(mActivity);
            // Index 0 places the bar view beneath the other decor children; the adapter may return
            // the given view or one that wraps it.
            decorView.addView(adapter.getView(view), 0);

            // Must run after setContentView, because it reads the first child of the content view.
            ImmersiveEffectUtil.makeContentConsumePadding(mActivity, true);

        }
    }

    public interface StatusBarViewAdapter
    {
        View getView(View statusBarView);
    }

    /**
     * Fill the area of system UI
     * @param window the window to be process
     */
    public static boolean transparentStatusAndLiftContent(Window window)
    {
        boolean statusSuccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // LAYOUT_STABLE and LAYOUT_FULLSCREEN let content extend under the status bar, and
            // LIGHT_STATUS_BAR turns its icons dark; this call replaces any visibility flags set
            // before.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
            statusSuccess = true;
        }
        return statusSuccess;
    }

    /**
     * Reports true exactly on API 23 and above, the same level at which the other methods act.
     */
    public static boolean navigationAddHolder()
    {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Do not lift the content under the status bar
     * @see ImmersiveEffectUtil#transparentStatusAndLiftContent(Window)
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static void makeContentConsumePadding(Activity activity, boolean fit)
    {
        ViewGroup mContentView = ((ViewGroup)activity.findViewById(android.R.id.content));
        // Expects the content view to have at least one child.
        View mContentChild = mContentView.getChildAt(0);
        mContentChild.setFitsSystemWindows(fit);
    }

    private static View generateView(Context context)
    {
        View mStatusBarTintView = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(context));
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        return mStatusBarTintView;
    }

    public static int getStatusBarHeight(Context context)
    {
        // The platform's status bar height is looked up by resource name in the android package.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = context.getResources().getDimensionPixelSize(resourceId);
        float mHeight = Utility.getResDimention(R.dimen.dp_22);
        // The result is at least the R.dimen.dp_22 value: a 63 px bar against a 66 px dimension
        // returns 66.
        if(mHeight > result)
        {
            result = (int)mHeight;
        }
        return result;
    }

    /*
     *      true : light status bar , dark color icons
     *      false : dark status bar , light color icons
     */
    public static boolean adaptStatusLight(Window window, boolean isLight)
    {
        boolean statusSuccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            View decorView = window.getDecorView();
            int vis = decorView.getSystemUiVisibility();
            if (isLight)
            {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            else
            {
                // Only the light flag is cleared; the other visibility bits are kept.
                vis &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            decorView.setSystemUiVisibility(vis);
            statusSuccess = true;
        }

        return statusSuccess;
    }

    public static void adjustNightMode(Window activityWindow)
    {
        // Night mode gives a dark bar with light icons; otherwise the bar is light with dark
        // icons.
        ImmersiveEffectUtil.adaptStatusLight(activityWindow, !(Utility.getIsNightMode()));
    }

    public static boolean setStatusBarColor_(Window window, int color, boolean lightStatusBar)
    {
        boolean statusBarSuccess = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            statusBarSuccess = false;
        }
        else
        {
            // Clearing translucent status and adding DRAWS_SYSTEM_BAR_BACKGROUNDS are needed for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            View decorView = window.getDecorView();
            int vis = decorView.getSystemUiVisibility();
            if (lightStatusBar)
            {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else
            {
                vis &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            decorView.setSystemUiVisibility(vis);
        }

        return statusBarSuccess;
    }

}
