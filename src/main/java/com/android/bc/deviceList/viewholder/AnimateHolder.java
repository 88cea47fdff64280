/*
 * Lets a view holder be told to stop any animation it is running.
 */
package com.android.bc.deviceList.viewholder;

public interface AnimateHolder {

    public void endAnimation();

}
