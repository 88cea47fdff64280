package com.android.bc.component;

/**
 * Something that can take the back press: returns true when it handled it.
 */
public interface BackPressHandler {
    boolean onBackPressed();
}
