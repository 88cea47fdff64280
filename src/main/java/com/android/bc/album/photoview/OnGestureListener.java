package com.android.bc.album.photoview;

/**
 * A callback to be invoked when a gesture is detected.
 */
interface OnGestureListener {

    /**
     * Reports a drag as the change in x and y, with the same signature as
     * OnViewDragListener.onDrag.
     */
    void onDrag(float dx, float dy);

    /**
     *
     * @param startX X of focus point
     * @param startY Y of focus point
     * @param velocityX X velocity
     * @param velocityY Y velocity
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     *
     * @param scaleFactor Scale amount
     * @param focusX The focal point x
     * @param focusY The focal point y
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
