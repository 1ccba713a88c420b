package com.garlatia.ui.wheelview;

/**
 * The items of an array; length is the maximum text length of an item.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private final T[] items;
    private final int length;

    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        return String.valueOf(items[index]);
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
