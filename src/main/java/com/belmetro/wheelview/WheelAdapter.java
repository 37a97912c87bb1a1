package com.belmetro.wheelview;

/**
 * The Interface WheelAdapter.
 *
 * @param <T> the generic type
 */
public interface WheelAdapter<T> {
    /**
     * Gets the items count.
     *
     * @return the items count
     */
    public int getItemsCount();

    /**
     * Gets the item.
     *
     * @param index the index
     * @return the item
     */
    public T getItem(int index);

    /**
     * Index of.
     *
     * @param object the object
     * @return the int
     */
    public int indexOf(T object);
}
