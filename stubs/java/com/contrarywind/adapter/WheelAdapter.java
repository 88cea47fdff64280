package com.contrarywind.adapter;

/**
 * Stands in for wheelview's WheelAdapter (com.contrarywind): the items a WheelView shows.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
