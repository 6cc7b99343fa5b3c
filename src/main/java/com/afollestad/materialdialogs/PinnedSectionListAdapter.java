/*
 * Flattens the dialog builder's pinnedItems, a list of title and string-list pairs, into one
 * adapter list where each title becomes a header item (type 1) followed by its strings as row
 * items (type 0). The constructor builds the data at once, so the builder must already hold its
 * pinnedItems. getView then styles each row by type, and the view-type methods tell
 * PinnedSectionListView to pin header views only.
 */
package com.afollestad.materialdialogs;

import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class PinnedSectionListAdapter extends ArrayAdapter<PinnedSectionListItem> implements
        PinnedSectionListView.PinnedSectionListAdapter {
    private MaterialDialog dialog;

    public PinnedSectionListAdapter(MaterialDialog dialog, int resource, int textViewResourceId) {
        super(dialog.getContext(), resource, textViewResourceId);
        this.dialog = dialog;
        generateDataSet();
    }

    /**
     * Each item gets an overall listPosition, the sectionPosition of its group, and an
     * itemPosition inside that group, which restarts at 0 per section and is -1 for headers. For
     * example, [("A",[x,y]),("B",null)] gives A(list 0, sec 0, item -1), x(1, 0, 0), y(2, 0, 1),
     * B(3, 1, -1). A null list yields a header with no rows. Calling this again appends
     * duplicates, since nothing is cleared first.
     */
    public void generateDataSet() {
        int list_position = 0;
        int section_position = 0;
        int item_position = 0;

        for(Pair<String, List<String>> pinnedItem : dialog.mBuilder.pinnedItems) {
            // type 1 = section header
            PinnedSectionListItem setTitle = new PinnedSectionListItem(1, pinnedItem.first);
            setTitle.sectionPosition = section_position;
            setTitle.listPosition = list_position++;
            setTitle.itemPosition = -1;
            this.add(setTitle);

            List<String> list = pinnedItem.second;
            if(list != null) {
                final int list_size = list.size();
                for(int j = 0; j < list_size; j++) {
                    // type 0 = regular row
                    PinnedSectionListItem setRow = new PinnedSectionListItem(0, list.get(j));
                    setRow.sectionPosition = section_position;
                    setRow.listPosition = list_position++;
                    setRow.itemPosition = item_position++;
                    this.add(setRow);
                }
            }
            section_position++;
            item_position = 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only if the root of the layout resource is a TextView.
        final TextView view = (TextView) super.getView(position, convertView, parent);
        final PinnedSectionListItem item = this.getItem(position);

        view.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.md_dialog_frame_margin), 0, 0, 0);
        view.setTextColor(Color.DKGRAY);
        view.setTag(item);

        // Colours are set on both branches because convertView may be a recycled view of the other
        // type.
        if(item.type == 1) {
            view.setBackgroundColor(parent.getResources().getColor(android.R.color.white));
            view.setTextColor(parent.getResources().getColor(android.R.color.darker_gray));
        } else {
            view.setBackgroundColor(parent.getResources().getColor(android.R.color.transparent));
            view.setTextColor(parent.getResources().getColor(R.color.md_list_text_color));
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every type value in use, 0 and 1, since getItemViewType returns the item's
        // type directly.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only headers (type 1) stay pinned at the top while scrolling.
        return viewType == 1;
    }

}
