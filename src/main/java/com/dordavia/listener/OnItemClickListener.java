/*
 * Callback for a tapped list item, given its position and its data.
 */
package com.dordavia.listener;

public interface OnItemClickListener<T> {
    void onItemClick(int position, T item);
}
