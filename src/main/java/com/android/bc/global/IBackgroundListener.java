package com.android.bc.global;

/**
 * Told by GlobalApplication when the app goes to the background and comes back.
 */
public interface IBackgroundListener {
    void onApplicationGotoBackgroud();

    void onApplicationGotoForegroud();
}
