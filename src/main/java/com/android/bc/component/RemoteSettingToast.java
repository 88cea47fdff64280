/*
 * Shows short messages as views added straight to the Activity window through WindowManager, in
 * three modes: a plain centred toast, a success snackbar, or a failure snackbar with an optional
 * retry button. Each static show method builds a new instance, records it in mToast, calls setMode
 * to inflate the matching layout, and may replace the message. showOnWindow then adds the view and
 * schedules a Timer that calls cancel after the given number of seconds. cancel posts the removal
 * through UIHandler, and removeCurrentToast removes the latest toast at once when an Activity is
 * destroyed.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;

import java.util.Timer;
import java.util.TimerTask;

public class RemoteSettingToast {
    /**
     * Called after the snackbar button has cancelled the toast; only the showFailedToast methods
     * set it.
     */
    public onToastClickedDeleta delegate;
    private View containerView;
    private ImageView leftImage;
    private TextView messageTv;
    private TextView buttonTv;
    private LinearLayout button;
    private LinearLayout background;
    private Context mContext;
    private WindowManager wdm;
    private Timer timer;
    private WindowManager.LayoutParams params;
    //时间参数 多少秒
    private double time;
    //显示模式：0成功 1失败 2普通toast
    public static final int settingSuccessful = 0;
    public static final int settingfailed = 1;
    public static final int toastMode = 2;
    /**
     * The most recently shown toast, replaced by every show call. Earlier toasts then disappear
     * only through their own timers.
     */
    private static RemoteSettingToast mToast;


    /**
     * Implemented by callers of showFailedToast to react to the retry button.
     */
    public interface onToastClickedDeleta {
        void onCliked();
    }

    /**
     * Only stores the context; setMode must run before any other instance method, because every
     * view field is null until then.
     */
    public RemoteSettingToast(Context context) {
        this.mContext = context;
    }

    private void initSnackbarView(View containerView) {
        this.leftImage = (ImageView) containerView.findViewById(R.id.toast_left_image);
        this.messageTv = (TextView) containerView.findViewById(R.id.toast_message_tv);
        this.buttonTv = (TextView) containerView.findViewById(R.id.toast_right_text);
        this.background = (LinearLayout) containerView.findViewById(R.id.toast_background);
        this.button = (LinearLayout) containerView.findViewById(R.id.toast_button);
        // The default click closes the toast first and then notifies the delegate.
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(getClass().toString(), "onClick: ");
                RemoteSettingToast.this.cancel();

                if (RemoteSettingToast.this.delegate != null) {
                    RemoteSettingToast.this.delegate.onCliked();
                }

            }
        });
    }

    /**
     * In toast mode only the message view is looked up. leftImage, buttonTv, background and button
     * stay null, so setButtonListener works only in the snackbar modes.
     */
    private void initToastView(View containerView) {
        this.messageTv = (TextView) containerView.findViewById(R.id.toast_message_tv);
    }

    public void setMode(int type) {
        // Inflating with a null parent leaves the view detached; its size and position come from
        // the window parameters in showOnWindow.
        LayoutInflater inflate = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (type == toastMode) {
            this.containerView = inflate.inflate(R.layout.bc_toast_view, null);
            this.initToastView(this.containerView);
        } else {
            this.containerView = inflate.inflate(R.layout.bc_snackbar_view, null);
            this.initSnackbarView(this.containerView);
        }

        // Only modes 0 and 1 fill in defaults. Any type other than 0, 1 or 2 inflates the snackbar
        // with no icon, text or background set.
        if (type == settingSuccessful) {
            this.leftImage.setBackgroundResource(R.drawable.app_succeed_35px);
            this.messageTv.setText(R.string.common_setting_info_succeed);
            this.buttonTv.setText(R.string.common_dialog_done_button);
            this.background.setBackgroundResource(R.drawable.remote_config_toast_successful_background);

        } else if (type == settingfailed) {
            this.leftImage.setBackgroundResource(R.drawable.app_warning_35px);
            this.messageTv.setText(R.string.common_operate_failed);
            this.buttonTv.setText(R.string.common_dialog_retry_button);
            this.background.setBackgroundResource(R.drawable.remote_config_toast_failed_background);
        }
    }

    //    绑定按钮监听器
    public void setButtonListener(View.OnClickListener listener) {
        // Replaces the default click listener, so neither the automatic cancel nor the delegate
        // runs after this.
        this.button.setOnClickListener(listener);
    }

    //activity 销毁时 删除当前toast
    public static void removeCurrentToast() {
        // Acts only on the latest toast; older ones still showing are left to their timers.
        if (RemoteSettingToast.mToast != null) {
            RemoteSettingToast.mToast.cancelOnActivityDestroyed();
        }
    }

    /**
     * Resolves the string resource through Utility.getResString and delegates to the String
     * overload.
     */
    public static void showToast(Context context, float dur, int resid) {
        if (context != null) {
            RemoteSettingToast.showToast(context, dur, Utility.getResString(resid));
        }
    }

    public static void showToast(Context context, float dur, String str) {
        if (context != null) {
            RemoteSettingToast toast = new RemoteSettingToast(context);
            RemoteSettingToast.mToast = toast;
            toast.setMode(RemoteSettingToast.toastMode);
            toast.setMessageTv(str);
            toast.showOnWindow(context, dur, Gravity.CENTER_VERTICAL);
        }

    }

    /**
     * No text is passed, so the message keeps the common_setting_info_succeed default from
     * setMode.
     */
    public static void showSuccessfulToast(Context context, float dur) {
        if (context != null) {
            RemoteSettingToast toast = new RemoteSettingToast(context);
            RemoteSettingToast.mToast = toast;
            toast.setMode(RemoteSettingToast.settingSuccessful);
            toast.showOnWindow(context, dur, Gravity.BOTTOM);
        }
    }

    public static void showSuccessfulToast(Context context, float dur, int resid) {
        if (context != null) {
            RemoteSettingToast.showSuccessfulToast(context, dur, Utility.getResString(resid));

        }
    }

    public static void showSuccessfulToast(Context context, float dur, String str) {
        if (context != null) {
            RemoteSettingToast toast = new RemoteSettingToast(context);
            RemoteSettingToast.mToast = toast;
            toast.setMode(RemoteSettingToast.settingSuccessful);
            toast.setMessageTv(str);
            toast.showOnWindow(context, dur, Gravity.BOTTOM);
        }
    }

    /**
     * A null delegate hides the button, since a click would only close the toast; the message
     * keeps the common_operate_failed default.
     */
    public static void showFailedToast(Context context, onToastClickedDeleta deleta, float dur) {
        if (context != null) {
            RemoteSettingToast toast = new RemoteSettingToast(context);
            RemoteSettingToast.mToast = toast;
            toast.setMode(RemoteSettingToast.settingfailed);
            toast.delegate = deleta;

            if (deleta == null) {
                toast.button.setVisibility(View.GONE);
            } else {
                toast.button.setVisibility(View.VISIBLE);
            }
            toast.showOnWindow(context,dur,Gravity.BOTTOM);
        }
    }

    public static void showFailedToast(Context context, onToastClickedDeleta deleta, float dur, int resid) {
        if (context != null) {
            RemoteSettingToast toast = new RemoteSettingToast(context);
            RemoteSettingToast.mToast = toast;
            toast.setMode(RemoteSettingToast.settingfailed);
            toast.delegate = deleta;
            if (deleta == null) {
                toast.button.setVisibility(View.GONE);
            } else {
                toast.button.setVisibility(View.VISIBLE);
            }
            // The resource id is set on the view directly, replacing the default failure text.
            toast.messageTv.setText(resid);

            toast.showOnWindow(context, dur, Gravity.BOTTOM);
        }
    }

    public static void showFailedToast(Context context, onToastClickedDeleta deleta, float dur, String str) {
        if (context != null) {
            RemoteSettingToast toast = new RemoteSettingToast(context);
            RemoteSettingToast.mToast = toast;
            toast.setMode(RemoteSettingToast.settingfailed);
            toast.delegate = deleta;

            if (deleta == null) {
                toast.button.setVisibility(View.GONE);
            } else {
                toast.button.setVisibility(View.VISIBLE);
            }
            toast.messageTv.setText(str);
            toast.showOnWindow(context, dur, Gravity.BOTTOM);
        }
    }

    /**
     * Runs immediately on the caller's thread, unlike cancel. The getParent check skips removal
     * when the view is already gone, for example after the timer's cancel has run. mToast is
     * cleared unconditionally, and wdm and timer must already have been set by showOnWindow.
     */
    public void cancelOnActivityDestroyed() {
        if (this.containerView.getParent() != null) {
            this.wdm.removeView(this.containerView);
        }
        this.timer.cancel();
        RemoteSettingToast.mToast = null;
    }

    /**
     * Called from the Timer's background thread, from the button click or by callers; the removal
     * is posted through UIHandler rather than done on the calling thread. A second call, such as a
     * click followed by the timer, finds no parent and re-cancels an already cancelled Timer,
     * which has no effect.
     */
    public void cancel() {
        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (RemoteSettingToast.this.containerView.getParent() != null) {
                    RemoteSettingToast.this.wdm.removeView(RemoteSettingToast.this.containerView);
                }
                RemoteSettingToast.this.timer.cancel();
                // The identity check keeps a late cancel of an older toast from clearing the
                // reference to a newer one.
                if (RemoteSettingToast.mToast == RemoteSettingToast.this) {
                    RemoteSettingToast.mToast = null;
                }
            }
        });
    }

    private void setMessageTv(int resid) {
        this.messageTv.setText(resid);
    }

    private void setMessageTv(String msgStr) {
        this.messageTv.setText(msgStr);
    }

    private void showOnWindow(Context context, float dutation, int gravity) {
        // Uses the context given to the show method, which is also the context the instance was
        // built with.
        this.wdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.timer = new Timer();
        this.params = new WindowManager.LayoutParams();
        this.params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.params.format = PixelFormat.TRANSLUCENT;
        this.params.windowAnimations = R.style.calendar_animate_dialog;
        // An application-type window is attached to the context's Activity window, which is why
        // the view is removed when the Activity is destroyed.
        this.params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        this.params.setTitle("Toast");
        // FLAG_NOT_TOUCH_MODAL passes touches outside the toast to the windows behind it;
        // FLAG_KEEP_SCREEN_ON keeps the display awake while it shows.
        this.params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams
                .FLAG_NOT_TOUCH_MODAL;
        //显示位置
        this.params.gravity = gravity | Gravity.CENTER_HORIZONTAL;
        // Bottom toasts are lifted dp_35 from the bottom edge; the centred toast keeps a y offset
        // of 0.
        if (gravity == Gravity.BOTTOM) {
            //上下边距
            this.params.y = (int) Utility.getResDimention(R.dimen.dp_35);
            this.params.windowAnimations = R.style.calendar_animate_dialog;
        }

        // The duration is in seconds and becomes milliseconds below. For example, 2.5 becomes 2500
        // ms, and any fraction of a millisecond is cut off by the long cast.
        this.time = dutation;
        wdm.addView(this.containerView, this.params);

        // The task runs on the Timer's own background thread and only calls cancel, which moves
        // the window work to UIHandler; each show gets a fresh Timer that cancel stops.
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                RemoteSettingToast.this.cancel();
            }
        }, (long) (this.time * 1000));
        Log.d("ContentValues", "showOnWindow: ");
    }


}
