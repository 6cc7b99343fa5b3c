package com.eldavex.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Callbacks through which a CollectionView creates cell views by type and then fills each one with
 * its section, row, column and data object.
 */
public interface CollectionViewCallbacks {

    /**
     * Callback for the CollectionView to create new views that are
     * placed inside the ViewGroup CollectionView adapter using the
     * the logical on supplied by the provider of this type field
     *
     * @param context application Context
     * @param type cell type
     * @param parent View parent
     * @return Inflated View that will be placed into the new row
     */
    View newCollectionItemView(Context context, int type, ViewGroup parent);

    /**
     * Binds the data to the view that was created using the
     * provided `type`. The adapter will know what type of
     * view to create based on the objects `type`
     *
     * @param context application Context
     * @param view View to bind the data to
     * @param section section header
     * @param row current cell row
     * @param column current cell column
     * @param object from datasource
     */
    void bindCollectionItemView(Context context, View view, int section, int row, int column, Object object);
}
