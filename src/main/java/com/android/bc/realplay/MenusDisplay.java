package com.android.bc.realplay;

/**
 * A view of the live-view menus that shows them again for the current channel and device.
 */
public interface MenusDisplay {
    void reloadMenus();
}
