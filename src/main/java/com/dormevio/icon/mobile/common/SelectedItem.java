package com.dormevio.icon.mobile.common;

/**
 * An item chosen in a list, with its position.
 */
public class SelectedItem<T>
{
    public final T item;
    public final int index;

    public SelectedItem(T item, int index)
    {
        this.item = item;
        this.index = index;
    }
}
