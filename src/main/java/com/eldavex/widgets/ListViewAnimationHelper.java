package com.eldavex.widgets;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Removes a row from a list at once and slides the rows below it up into the gap. The items are
 * the list the adapter shows, so the removal is seen by any holder of that list.
 */
public class ListViewAnimationHelper {

    private static final int ANIMATION_DURATION = 250;

    private final BaseAdapter mAdapter;
    private final List<?> mItems;

    /**
     * The adapter must show the given items in the given list view.
     */
    public ListViewAnimationHelper(BaseAdapter adapter, ListView listView, List<?> items) {
        mAdapter = adapter;
        mItems = items;
    }

    /**
     * Removes the item of the given row view and animates the rows that move.
     */
    public void animateRemoval(final ListView listView, View viewToRemove) {
        final int removedHeight = viewToRemove.getHeight();
        final Map<Object, Integer> oldTops = new HashMap<>();
        int first = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            int position = first + i;
            if (position < mItems.size()) {
                oldTops.put(mItems.get(position), listView.getChildAt(i).getTop());
            }
        }

        mItems.remove(listView.getPositionForView(viewToRemove));
        mAdapter.notifyDataSetChanged();

        final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);
                int first = listView.getFirstVisiblePosition();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    int position = first + i;
                    if (position >= mItems.size()) {
                        break;
                    }
                    View child = listView.getChildAt(i);
                    Integer oldTop = oldTops.get(mItems.get(position));
                    int delta = oldTop != null ? oldTop - child.getTop() : removedHeight;
                    if (delta != 0) {
                        child.setTranslationY(delta);
                        child.animate().translationY(0).setDuration(ANIMATION_DURATION);
                    }
                }
                return true;
            }
        });
    }
}
