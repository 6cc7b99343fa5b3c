/*
 * Stand-in for the TableFixHeaders view (com.inqbarna.tablefixheaders), written for this project:
 * a table of its adapter's cells whose body scrolls both ways under a header row that stays at the
 * top and a header column that stays at the left.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class TableFixHeaders extends ViewGroup {

    /**
     * A cell's place in the table and its size from the adapter.
     */
    private static class Cell extends LayoutParams {

        final int row;
        final int column;

        Cell(int row, int column, int width, int height) {
            super(width, height);
            this.row = row;
            this.column = column;
        }
    }

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildCells();
        }
    };

    private BaseTableAdapter mAdapter;
    // Left edge of each column and top edge of each row, at index column + 1 and row + 1; the last
    // entry is the table's full width or height.
    private int[] mLefts = {0};
    private int[] mTops = {0};
    private int mScrollX;
    private int mScrollY;
    private float mLastX;
    private float mLastY;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        mScrollX = 0;
        mScrollY = 0;
        buildCells();
    }

    private void buildCells() {
        removeAllViews();
        int rows = mAdapter.getRowCount();
        int columns = mAdapter.getColumnCount();
        mLefts = new int[columns + 2];
        for (int column = -1; column < columns; column++) {
            mLefts[column + 2] = mLefts[column + 1] + mAdapter.getWidth(column);
        }
        mTops = new int[rows + 2];
        for (int row = -1; row < rows; row++) {
            mTops[row + 2] = mTops[row + 1] + mAdapter.getHeight(row);
        }
        // The body goes first and the headers after it, so the headers are drawn over it.
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                addCell(row, column);
            }
        }
        for (int row = 0; row < rows; row++) {
            addCell(row, -1);
        }
        for (int column = 0; column < columns; column++) {
            addCell(-1, column);
        }
        addCell(-1, -1);
    }

    private void addCell(int row, int column) {
        // Every cell's view is made and added at once, and getView always gets a null convertView;
        // the library's TableFixHeaders adds only the cells in view and hands recycled views back
        // to the adapter.
        View view = mAdapter.getView(row, column, null, this);
        addView(view, new Cell(row, column, mLefts[column + 2] - mLefts[column + 1], mTops[row + 2] - mTops[row + 1]));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams cell = child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(cell.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell.height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(mLefts[mLefts.length - 1], widthMeasureSpec),
                resolveSize(mTops[mTops.length - 1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mScrollX = Math.max(0, Math.min(mScrollX, getMaxScrollX()));
        mScrollY = Math.max(0, Math.min(mScrollY, getMaxScrollY()));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Cell cell = (Cell) child.getLayoutParams();
            int left = cell.column == -1 ? 0 : mLefts[cell.column + 1] - mScrollX;
            int top = cell.row == -1 ? 0 : mTops[cell.row + 1] - mScrollY;
            child.layout(left, top, left + cell.width, top + cell.height);
        }
    }

    /**
     * Clips the scrolled cells to the area past the header row and column.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        Cell cell = (Cell) child.getLayoutParams();
        canvas.save();
        canvas.clipRect(cell.column == -1 ? 0 : mLefts[1], cell.row == -1 ? 0 : mTops[1], getWidth(), getHeight());
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mScrollX += Math.round(mLastX - event.getX());
                mScrollY += Math.round(mLastY - event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                onLayout(false, getLeft(), getTop(), getRight(), getBottom());
                invalidate();
                return true;
            // Lifting the finger stops the scroll where it is; the library's TableFixHeaders goes
            // on with a fling.
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction < 0 ? mScrollX > 0 : mScrollX < getMaxScrollX();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? mScrollY > 0 : mScrollY < getMaxScrollY();
    }

    private int getMaxScrollX() {
        return Math.max(0, mLefts[mLefts.length - 1] - getWidth());
    }

    private int getMaxScrollY() {
        return Math.max(0, mTops[mTops.length - 1] - getHeight());
    }
}
