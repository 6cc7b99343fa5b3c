package com.eldavex.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * ExpandableListView whose groups can open and close with their children sliding in and out.
 * While a group animates, its children are shown as one view that grows or shrinks.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter mAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof AnimatedExpandableListAdapter
                ? (AnimatedExpandableListAdapter) adapter : null;
    }

    /**
     * Expands the group, sliding its children in when the group is on screen.
     */
    public boolean expandGroupWithAnimation(int groupPosition) {
        if (mAdapter != null && isGroupOnScreen(groupPosition) && !isGroupExpanded(groupPosition)) {
            mAdapter.startAnimation(this, groupPosition, true);
        }
        return expandGroup(groupPosition);
    }

    /**
     * Collapses the group once its children have slid out, or at once when it is off screen.
     */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (mAdapter == null || !isGroupOnScreen(groupPosition) || !isGroupExpanded(groupPosition)) {
            return collapseGroup(groupPosition);
        }
        mAdapter.startAnimation(this, groupPosition, false);
        mAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Smoothly scrolls the row at the given list position to the top of the list.
     */
    public void smoothScrollToPositionFromTop(int position) {
        smoothScrollToPositionFromTop(position, 0);
    }

    /**
     * True when the group's row is shown and is not the last row shown, so that its children's
     * row gets laid out.
     */
    private boolean isGroupOnScreen(int groupPosition) {
        int flatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));
        return flatPosition >= getFirstVisiblePosition() && flatPosition < getLastVisiblePosition();
    }

    /**
     * Adapter whose subclasses give their children through getRealChildView and
     * getRealChildrenCount; the adapter stands one sliding view in for the children of an
     * animating group.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private static final int TYPE_REAL = 0;
        private static final int TYPE_ANIMATION = 1;

        /** Groups animating now, each with its expand flag. */
        private final SparseArray<Boolean> mAnimating = new SparseArray<>();
        /** The sliding view of each animating group, once it has been laid out. */
        private final SparseArray<View> mAnimationViews = new SparseArray<>();
        private AnimatedExpandableListView mListView;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        private void startAnimation(AnimatedExpandableListView listView, int groupPosition, boolean expand) {
            mListView = listView;
            mAnimating.put(groupPosition, expand);
            mAnimationViews.remove(groupPosition);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return mAnimating.get(groupPosition) != null ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return mAnimating.get(groupPosition) != null ? TYPE_ANIMATION : TYPE_REAL;
        }

        @Override
        public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            final Boolean expand = mAnimating.get(groupPosition);
            if (expand == null) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            View shown = mAnimationViews.get(groupPosition);
            if (shown != null) {
                return shown;
            }

            final LinearLayout slider = new LinearLayout(parent.getContext());
            slider.setOrientation(LinearLayout.VERTICAL);
            int count = getRealChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                slider.addView(getRealChildView(groupPosition, i, i == count - 1, null, slider));
            }
            slider.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int fullHeight = slider.getMeasuredHeight();
            slider.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    expand ? 0 : fullHeight));
            mAnimationViews.put(groupPosition, slider);

            ValueAnimator animator = expand ? ValueAnimator.ofInt(0, fullHeight)
                    : ValueAnimator.ofInt(fullHeight, 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    slider.getLayoutParams().height = (int) animation.getAnimatedValue();
                    slider.requestLayout();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimating.remove(groupPosition);
                    mAnimationViews.remove(groupPosition);
                    if (expand) {
                        notifyDataSetChanged();
                    } else {
                        mListView.collapseGroup(groupPosition);
                    }
                }
            });
            animator.start();
            return slider;
        }
    }
}
