package com.contrarywind.listener;

/**
 * Stands in for wheelview's OnItemSelectedListener (com.contrarywind): told the index a WheelView
 * settled on after the user turned it.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
