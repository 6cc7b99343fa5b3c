package com.eldavex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section in view pinned at its top. The next header
 * pushes the pinned one up as it arrives. A shadow can be drawn below the pinned header.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Adapter that tells which of its view types are section headers to pin.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private static final int SHADOW_HEIGHT_DP = 6;
    private static final int SHADOW_COLOR = 0x40000000;

    private PinnedSectionListAdapter mAdapter;
    private View mPinnedView;
    private GradientDrawable mShadow;
    private int mShadowHeight;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the shadow below the pinned header on or off.
     */
    public void initShadow(boolean visible) {
        if (visible) {
            mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] { SHADOW_COLOR, 0 });
            mShadowHeight = (int) (SHADOW_HEIGHT_DP * getResources().getDisplayMetrics().density);
        } else {
            mShadow = null;
        }
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
        mPinnedView = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        if (mAdapter == null || getChildCount() == 0 || first >= mAdapter.getCount()) {
            return;
        }

        int section = first;
        while (section >= 0 && !isPinned(section)) {
            section--;
        }
        // No header above, or the header is the first row and still fully in place.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }

        mPinnedView = mAdapter.getView(section, mPinnedView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mPinnedView.getMeasuredHeight();
        mPinnedView.layout(0, 0, width, height);

        // The next header below pushes the pinned one up.
        int top = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < mAdapter.getCount() && isPinned(position)) {
                top = Math.min(top, getChildAt(i).getTop() - height);
                break;
            }
        }

        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mPinnedView.draw(canvas);
        if (mShadow != null) {
            mShadow.setBounds(0, height, width, height + mShadowHeight);
            mShadow.draw(canvas);
        }
        canvas.restore();
    }

    private boolean isPinned(int position) {
        return mAdapter.isItemViewTypePinned(mAdapter.getItemViewType(position));
    }
}
