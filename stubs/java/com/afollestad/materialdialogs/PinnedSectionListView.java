/*
 * Stand-in for the material-dialogs library (its pinned-sections variant), written for this project
 * from its callers: a ListView that keeps the header of the section at the top pinned while the
 * list scrolls, pushed up by the next header as it arrives.
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View mPinnedView;
    private int mPinnedPosition = -1;
    private int mPinnedOffset;
    private boolean mPinnedTouch;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mPinnedView = null;
        mPinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    /** Works out which header to pin for the first visible row, and how far the next one pushes it. */
    private void updatePinnedView() {
        ListAdapter listAdapter = getAdapter();
        int first = getFirstVisiblePosition();
        if (!(listAdapter instanceof PinnedSectionListAdapter) || getChildCount() == 0 || first >= listAdapter.getCount()) {
            mPinnedPosition = -1;
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) listAdapter;
        int header = first;
        while (header >= 0 && !isPinned(adapter, header)) {
            header--;
        }
        // No header above, or the header is the first row and still fully in place.
        if (header < 0 || (header == first && getChildAt(0).getTop() >= getPaddingTop())) {
            mPinnedPosition = -1;
            return;
        }
        if (header != mPinnedPosition || mPinnedView == null) {
            mPinnedView = adapter.getView(header, mPinnedView, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
            mPinnedPosition = header;
        }
        mPinnedOffset = 0;
        int pinnedBottom = getPaddingTop() + mPinnedView.getHeight();
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() >= pinnedBottom) {
                break;
            }
            if (first + i < adapter.getCount() && isPinned(adapter, first + i)) {
                mPinnedOffset = child.getTop() - pinnedBottom;
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updatePinnedView();
        if (mPinnedPosition >= 0) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
            canvas.clipRect(0, 0, mPinnedView.getWidth(), mPinnedView.getHeight());
            mPinnedView.draw(canvas);
            canvas.restore();
        }
    }

    /** A gesture that starts on the pinned header goes to the header, not to the row hidden under it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mPinnedTouch = mPinnedPosition >= 0
                    && ev.getY() >= getPaddingTop() + mPinnedOffset
                    && ev.getY() < getPaddingTop() + mPinnedOffset + mPinnedView.getHeight();
        }
        return mPinnedTouch || super.dispatchTouchEvent(ev);
    }
}
