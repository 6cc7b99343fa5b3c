/*
 * Vertical column holding an inner LinearLayout of action views above its own
 * FloatingActionButton; children given in the layout are moved into that inner column after
 * inflation. Tapping the button flips between expanded and collapsed. This shows or hides the
 * column, rotates the button and notifies the optional ToggleListener. mExpanded is the single
 * toggle state, read by the button's click handler and by isExpanded.
 */
package com.eldavex.widgets;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Floating action button that opens a column of actions above it. The actions are the children
 * given in the layout; they show only while the menu is expanded, and the button toggles it.
 */
public class FloatingActionsMenu extends LinearLayout {

    /**
     * Told each time the menu expands or collapses.
     */
    public interface ToggleListener {
        void onToggle(boolean expand);
    }

    /**
     * Degrees the button turns while the menu is expanded.
     */
    private static final float EXPANDED_ROTATION = 45f;

    protected LinearLayout mItems;
    protected FloatingActionButton mButton;
    private boolean mExpanded;
    private ToggleListener mListener;

    public FloatingActionsMenu(Context context) {
        super(context);
        init(context);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        mItems = new LinearLayout(context);
        mItems.setOrientation(VERTICAL);
        mItems.setGravity(Gravity.END);
        // Starts hidden, matching mExpanded starting false.
        mItems.setVisibility(GONE);
        // Added first, at index 0, so the actions sit above the button.
        addView(mItems, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mButton = new FloatingActionButton(context);
        mButton.setImageResource(android.R.drawable.ic_input_add);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        // The button is at index 1; onFinishInflate depends on these two views being the first
        // children.
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Moves the actions given in the layout into the column above the button.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The constructor adds the column and button before the layout's children are inflated, so
        // every child from index 2 on is an action. Removing index 2 each time shifts the next one
        // down and keeps their order.
        while (getChildCount() > 2) {
            View item = getChildAt(2);
            removeViewAt(2);
            mItems.addView(item);
        }
    }

    public void setListener(ToggleListener listener) {
        mListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expand() {
        toggle(true);
    }

    public void collapse() {
        toggle(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the button is explicitly disabled, so a disabled menu cannot be toggled by a tap.
        mButton.setEnabled(enabled);
    }

    /**
     * Does not compare against the current state, so calling expand while expanded still animates
     * and notifies the listener again.
     */
    private void toggle(boolean expand) {
        mExpanded = expand;
        mItems.setVisibility(expand ? VISIBLE : GONE);
        // Uses the default animation duration; collapsing turns the button back to 0.
        mButton.animate().rotation(expand ? EXPANDED_ROTATION : 0f);
        if (mListener != null) {
            mListener.onToggle(expand);
        }
    }
}
