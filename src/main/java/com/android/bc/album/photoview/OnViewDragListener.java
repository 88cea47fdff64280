package com.android.bc.album.photoview;

/**
 * A callback to be invoked when the View being dragged by a user.
 */
public interface OnViewDragListener {

    /**
     * Callback for when the photo is starting to drag by a scroll.
     *
     * @param dx The change of the coordinates in the x-direction
     * @param dy The change of the coordinates in the y-direction
     */
    void onDrag(float dx, float dy);
}
