package com.belmetro.wheelview;

/**
 * The listener interface for receiving onItemSelected events.
 */
public interface OnItemSelectedListener {
    /**
     * On item selected.
     *
     * @param index the index
     * @param key   the key
     */
    void onItemSelected(int index, int key);
}
