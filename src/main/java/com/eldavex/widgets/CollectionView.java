/*
 * Shows groups of data indices as list rows: an optional header row per group, then grid rows with
 * a fixed number of cells, which are created and filled through the callbacks. updateInventory
 * swaps in a new Inventory and either installs a fresh RowAdapter or notifies the existing one. On
 * every call the adapter walks the groups in order to turn a flat row position into a group and a
 * row inside it. One internal scroll listener passes events on to every listener added through
 * setOnScrollListener. mScrollEnabled blocks both drag moves and the onScroll pass-on, and
 * setCollectionAdapter must run before any row is built, since getView calls the callbacks.
 */
package com.eldavex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView that shows an inventory of groups as a grid. Each group has an optional header row and
 * then rows of as many cells as it has display columns. The cells are made and bound by the
 * CollectionViewCallbacks. Every scroll listener set is told of scrolling, so a screen's load-more
 * and its action bar auto-hide can both listen.
 */
public class CollectionView extends ListView {

    /**
     * View type ids must stay in the range 0 to getViewTypeCount() - 1, which is 0..1 here, as
     * ListView requires.
     */
    private static final int ROW_HEADER = 0;
    private static final int ROW_ITEMS = 1;

    /**
     * Starts empty, so the adapter counts zero rows until the first updateInventory.
     */
    private Inventory mInventory = new Inventory();
    private CollectionViewCallbacks mCallbacks;
    private RowAdapter mAdapter;
    private boolean mScrollEnabled = true;
    /**
     * Listeners are only ever added here, never removed or replaced.
     */
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();

    public CollectionView(Context context) {
        super(context);
        init();
    }

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Lets rows draw into the top padding, so content scrolls under the clearance set by
        // setContentTopClearance.
        setClipToPadding(false);
        // Goes to super because this class overrides setOnScrollListener to only append to
        // mScrollListeners; this is the single listener ListView itself calls.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener listener : mScrollListeners) {
                    listener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only onScroll is held back; onScrollStateChanged above still reaches every
                // listener.
                if (!mScrollEnabled) {
                    return;
                }
                for (OnScrollListener listener : mScrollListeners) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Appends rather than replaces, so adding the same listener twice makes it hear each event
        // twice.
        mScrollListeners.add(listener);
    }

    public void setCollectionAdapter(CollectionViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Shows the given inventory. A full reload starts again from the top; otherwise the rows are
     * refreshed in place.
     */
    public void updateInventory(Inventory inventory, boolean fullReload) {
        mInventory = inventory;
        // The first call always builds an adapter because mAdapter is null; setAdapter also resets
        // the list to its top, which notifyDataSetChanged does not.
        if (mAdapter == null || fullReload) {
            mAdapter = new RowAdapter();
            setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Space above the first row, so the content starts below the action bar but scrolls under it.
     */
    public void setContentTopClearance(int topClearance) {
        setPadding(getPaddingLeft(), topClearance, getPaddingRight(), getPaddingBottom());
    }

    /**
     * While scrolling is disabled the list ignores drags and tells its listeners of no scrolling.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        mScrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_MOVE is swallowed, so down and up events still reach ListView and taps on
        // rows keep working while dragging does nothing.
        if (!mScrollEnabled && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * One row of the list: a group's header, or the cells of one grid row of a group.
     */
    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Sums each group's row count; e.g. a 2-column group of 5 items with a header gives 1
            // + 3 = 4 rows, and a 1-column group of 3 items without one gives 3, for 7 in all.
            int count = 0;
            for (InventoryGroup group : mInventory.mGroups) {
                count += group.getRowCount();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // A row may hold several cells, so it has no single item object.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Subtracts each earlier group's rows until the position falls inside a group; e.g.
            // with a first group of 4 rows, position 5 becomes row 1 of the second group.
            for (InventoryGroup group : mInventory.mGroups) {
                if (position < group.getRowCount()) {
                    return group.mShowHeader && position == 0 ? ROW_HEADER : ROW_ITEMS;
                }
                position -= group.getRowCount();
            }
            // Reached only for a position past every group.
            return ROW_ITEMS;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InventoryGroup group = null;
            for (InventoryGroup g : mInventory.mGroups) {
                if (position < g.getRowCount()) {
                    group = g;
                    break;
                }
                position -= g.getRowCount();
            }

            // The header takes row 0 of its group; the decrement below makes item rows count from
            // 0 again.
            if (group.mShowHeader) {
                if (position == 0) {
                    // ListView only passes back a convertView of the same view type, so a header
                    // position gets a recycled TextView.
                    TextView header = convertView != null ? (TextView) convertView : new TextView(getContext());
                    header.setText(group.mHeaderLabel);
                    return header;
                }
                position--;
            }

            LinearLayout row = (LinearLayout) convertView;
            // A recycled item row is reused only if it was built for the same group id and has the
            // same number of cells, since cells come from newCollectionItemView per group id;
            // otherwise a new row is built.
            if (row == null || !Integer.valueOf(group.mGroupId).equals(row.getTag())
                    || row.getChildCount() != group.mDisplayCols) {
                row = new LinearLayout(getContext());
                row.setTag(group.mGroupId);
                for (int i = 0; i < group.mDisplayCols; i++) {
                    View cell = mCallbacks.newCollectionItemView(getContext(), group.mGroupId, row);
                    // Zero width with weight 1 splits the row's width evenly among its cells.
                    row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                }
            }

            for (int i = 0; i < group.mDisplayCols; i++) {
                View cell = row.getChildAt(i);
                // E.g. with 3 columns, row 1 holds indices 3, 4 and 5; in a group of 5 items,
                // index 5 is past the end and its cell is hidden.
                int indexInGroup = position * group.mDisplayCols + i;
                if (indexInGroup < group.mDataIndices.size()) {
                    cell.setVisibility(VISIBLE);
                    mCallbacks.bindCollectionItemView(getContext(), cell, group.mGroupId, indexInGroup,
                            group.mDataIndices.get(indexInGroup), null);
                } else {
                    // INVISIBLE, unless GONE, keeps the empty cell's space, so the last row's
                    // cells line up with the columns above.
                    cell.setVisibility(INVISIBLE);
                }
            }
            return row;
        }
    }

    /**
     * The groups the view shows, in order.
     */
    public static class Inventory {

        /**
         * Groups are shown in the order addGroup received them.
         */
        private final List<InventoryGroup> mGroups = new ArrayList<>();

        public void addGroup(InventoryGroup group) {
            mGroups.add(group);
        }

        public int getGroupCount() {
            return mGroups.size();
        }

        /**
         * Counts items only; header rows are not included.
         */
        public int getTotalItemCount() {
            int total = 0;
            for (InventoryGroup group : mGroups) {
                total += group.mDataIndices.size();
            }
            return total;
        }
    }

    /**
     * A group of items, each naming the index of its data in the callbacks' own data set.
     */
    public static class InventoryGroup {

        private final int mGroupId;
        /**
         * One column unless setDisplayCols is called.
         */
        private int mDisplayCols = 1;
        private boolean mShowHeader;
        private String mHeaderLabel = "";
        private final List<Integer> mDataIndices = new ArrayList<>();

        public InventoryGroup(int groupId) {
            mGroupId = groupId;
        }

        public InventoryGroup setDisplayCols(int displayCols) {
            // Clamped to at least 1, so getRowCount never divides by zero.
            mDisplayCols = Math.max(1, displayCols);
            return this;
        }

        public InventoryGroup setShowHeader(boolean showHeader) {
            mShowHeader = showHeader;
            return this;
        }

        public InventoryGroup setHeaderLabel(String headerLabel) {
            mHeaderLabel = headerLabel;
            return this;
        }

        public InventoryGroup addItemWithCustomDataIndex(int dataIndex) {
            mDataIndices.add(dataIndex);
            return this;
        }

        private int getRowCount() {
            // Rounds up: 5 items in 2 columns gives (5 + 1) / 2 = 3 rows; an empty group has 0
            // item rows and shows only its header if one is set.
            int itemRows = (mDataIndices.size() + mDisplayCols - 1) / mDisplayCols;
            return itemRows + (mShowHeader ? 1 : 0);
        }
    }
}
