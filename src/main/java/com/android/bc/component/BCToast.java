/*
 * Shows a centered Toast built from the bc_toast_view layout with the given text. A single static
 * instance is kept, and each showToast cancels and replaces it before showing. show and cancel
 * print any exception instead of throwing it.
 */
package com.android.bc.component;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCToast extends Toast{
    private static BCToast toast;

    public BCToast(Context context) {
        super(context);
    }

    /**
     * Nulling the field lets callers tell whether initToast managed to create a new toast.
     */
    private static void cancelToast(){
        if(toast!=null){
            toast.cancel();
            toast=null;
        }
    }


    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the constructor throws, toast stays null and callers skip show. A failure after
     * construction leaves the partly set-up toast assigned, and it is still shown.
     */
    private static void initToast(Context context,String text,int duration){
        try {
            cancelToast();
            toast=new BCToast(context);
            LayoutInflater mInflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view =  mInflater.inflate(R.layout.bc_toast_view, null);
            TextView messageTv = view.findViewById(R.id.toast_message_tv);
            messageTv.setText(text);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(duration);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    public static void showToast(Context context,String text){
        // The overloads without a duration use Toast.LENGTH_SHORT.
        initToast(context, text,Toast.LENGTH_SHORT);
        if(toast!=null){
            toast.show();
        }
    }

    public static void showToast(Context context,int textRes){
        initToast(context, Utility.getResString(textRes),Toast.LENGTH_SHORT);
        if(toast!=null){
            toast.show();
        }
    }

    public static void showToast(Context context,String text,int duration){
        initToast(context, text,duration);
        if(toast!=null){
            toast.show();
        }
    }



    public static void showToast(Context context,int textRes,int duration){
        initToast(context, Utility.getResString(textRes),duration);
        if(toast!=null){
            toast.show();
        }
    }


}
