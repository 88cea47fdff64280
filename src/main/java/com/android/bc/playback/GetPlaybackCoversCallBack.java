/*
 * Callback that receives a success flag, two byte buffers, dimensions, an ID and two time values.
 */
package com.android.bc.playback;

public interface GetPlaybackCoversCallBack {
    void onCoversCallback(boolean success, byte[] buff,byte[] byteBufff,int width,int height,
                          long pskID, long startTime, int stopTime);
}
