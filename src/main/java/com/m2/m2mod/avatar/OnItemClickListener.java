/*
 * Receives the choice made in an AlertView action sheet.
 */
package com.m2.m2mod.avatar;

public interface OnItemClickListener {
    /**
     * position is the picked item's index, or -1 for the cancel button.
     */
    void onItemClick(Object item, int position);
}
