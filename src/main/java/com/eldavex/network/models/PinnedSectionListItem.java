/*
 * Entry in a list that mixes section headers and items, told apart by ITEM or SECTION; the
 * constructor leaves the three position fields at zero.
 */
package com.eldavex.network.models;

public class PinnedSectionListItem {
    public static final int ITEM = 0;
    public static final int SECTION = 1;
    public final int type;
    public final Object item;
    public int sectionPosition;
    public int itemPosition;
    public int listPosition;
    public boolean isDeleted;

    public PinnedSectionListItem(int type, Object item) {
        this.type = type;
        this.item = item;
        this.isDeleted = false;
    }
}
