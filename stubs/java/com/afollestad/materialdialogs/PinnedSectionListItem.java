/*
 * Stand-in for the material-dialogs library (its pinned-sections variant), written for this project
 * from its callers: one entry of a pinned-section list, either a section header or a row.
 */
package com.afollestad.materialdialogs;

public class PinnedSectionListItem {
    public final int type;
    public final String text;
    public int sectionPosition;
    public int listPosition;
    public int itemPosition;

    public PinnedSectionListItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
