/*
 * Stand-in for TableFixHeaders' BaseTableAdapter (com.inqbarna.tablefixheaders.adapters), written
 * for this project: the cells of a table shown by a TableFixHeaders. Row -1 is the header row and
 * column -1 the header column; sizes are in pixels.
 */
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTableAdapter {

    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract View getView(int row, int column, View convertView, ViewGroup parent);

    public abstract int getWidth(int column);

    public abstract int getHeight(int row);

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Makes the tables showing this adapter build their cells again.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
}
