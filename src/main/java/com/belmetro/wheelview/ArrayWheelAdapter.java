/*
 * Read-only view of one list, kept by reference rather than copied; the count, item and search
 * methods all go straight to it.
 */
package com.belmetro.wheelview;

import java.util.ArrayList;

/**
 * WheelAdapter over a list: item i of the wheel is items.get(i).
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private ArrayList<T> items;

    /**
     * @param items  the wheel items
     * @param length the item count (callers pass items.size()); the list's own size is what counts
     */
    public ArrayWheelAdapter(ArrayList<T> items, int length) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }

    @Override
    public int indexOf(T o) {
        // Matches by equals, returning the first match among duplicates or -1 when the value is
        // absent.
        return items.indexOf(o);
    }
}
