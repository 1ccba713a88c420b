package com.garlatia.ui.wheelview;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter {

    int getItemsCount();

    /**
     * The text shown for the item at index, or null when index is out of range.
     */
    String getItem(int index);

    /**
     * The length of the longest item text, used to measure the wheel's width.
     */
    int getMaximumLength();
}
