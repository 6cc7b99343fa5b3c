/*
 * Stand-in for the AutoLabelUI library (com.dpizarro.autolabel.library), written for this project,
 * in the variant the app calls: labels added with their own background, and with no position, an
 * index, or a row and column that the listeners get back. A ViewGroup that lays its labels out in
 * rows, starting a new row when the next label does not fit.
 */
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AutoLabelUI extends ViewGroup {

    public interface OnLabelClickListener {
        /**
         * For labels added without a row and column.
         */
        void onClickLabel(View v);

        void onClickLabel(View v, int rowPos, int colPos);
    }

    /**
     * A removed label is reported by its index or its row and column if it was added with them,
     * and always by its text.
     */
    public interface OnRemoveLabelListener {
        void onRemoveLabel(View view, int index);

        void onRemoveLabel(View view, int rowPos, int colPos);

        void onRemoveLabel(View view, String label);
    }

    private static class Label extends LinearLayout {

        final String text;
        final Integer index;
        final Integer rowPos;
        final Integer colPos;

        Label(Context context, String text, Integer index, Integer rowPos, Integer colPos) {
            super(context);
            this.text = text;
            this.index = index;
            this.rowPos = rowPos;
            this.colPos = colPos;
        }
    }

    private final int mSpacing;
    private AutoLabelUISettings mSettings = new AutoLabelUISettings.Builder().build();
    private OnLabelClickListener mOnLabelClickListener;
    private OnRemoveLabelListener mOnRemoveLabelListener;
    private int mRowsWidth;

    public AutoLabelUI(Context context) {
        this(context, null);
    }

    public AutoLabelUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = Math.round(6 * getResources().getDisplayMetrics().density);
    }

    public void setSettings(AutoLabelUISettings settings) {
        mSettings = settings;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        mOnLabelClickListener = listener;
    }

    public void setOnRemoveLabelListener(OnRemoveLabelListener listener) {
        mOnRemoveLabelListener = listener;
    }

    /**
     * Each add returns false, adding nothing, once the settings' maximum of labels is reached.
     */
    public boolean addLabelWithBackground(String text, int backgroundRes, boolean showCross) {
        return addLabel(new Label(getContext(), text, null, null, null), backgroundRes, showCross);
    }

    public boolean addLabelWithBackground(String text, int index, int backgroundRes, boolean showCross) {
        return addLabel(new Label(getContext(), text, index, null, null), backgroundRes, showCross);
    }

    public boolean addLabelWithBackground(String text, int rowPos, int colPos, int backgroundRes, boolean showCross) {
        return addLabel(new Label(getContext(), text, null, rowPos, colPos), backgroundRes, showCross);
    }

    /**
     * Removes the label at this position, as a tap on its cross does.
     */
    public void removeLabel(int position) {
        onClickCross(getChildAt(position));
    }

    /**
     * Removes this label and tells the remove listener.
     */
    public void onClickCross(View view) {
        Label label = (Label) view;
        removeView(label);
        if (mOnRemoveLabelListener != null) {
            if (label.rowPos != null) {
                mOnRemoveLabelListener.onRemoveLabel(label, label.rowPos, label.colPos);
            } else if (label.index != null) {
                mOnRemoveLabelListener.onRemoveLabel(label, label.index);
            }
            mOnRemoveLabelListener.onRemoveLabel(label, label.text);
        }
    }

    private boolean addLabel(final Label label, int backgroundRes, boolean showCross) {
        if (getChildCount() >= mSettings.maxLabels) {
            return false;
        }
        label.setBackgroundResource(backgroundRes != 0 ? backgroundRes : mSettings.backgroundRes);
        label.setPadding(mSpacing, mSpacing / 2, mSpacing, mSpacing / 2);

        TextView textView = new TextView(getContext());
        textView.setText(label.text);
        if (mSettings.textColor != 0) {
            textView.setTextColor(getResources().getColor(mSettings.textColor));
        }
        if (mSettings.textSize != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(mSettings.textSize));
        }
        label.addView(textView);

        if (showCross || mSettings.showCross) {
            ImageView cross = new ImageView(getContext());
            cross.setImageResource(mSettings.iconCross);
            cross.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickCross(label);
                }
            });
            label.addView(cross);
        }

        if (mSettings.labelsClickables) {
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnLabelClickListener == null) {
                        return;
                    }
                    if (label.rowPos != null) {
                        mOnLabelClickListener.onClickLabel(label, label.rowPos, label.colPos);
                    } else {
                        mOnLabelClickListener.onClickLabel(label);
                    }
                }
            });
        }
        addView(label);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = placeLabels(maxWidth, false);
        setMeasuredDimension(resolveSize(mRowsWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeLabels(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Walks the labels in rows no wider than maxWidth, laying them out if asked. Returns the
     * height of all rows and keeps the widest row's width in mRowsWidth.
     */
    private int placeLabels(int maxWidth, boolean layout) {
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        mRowsWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (x > 0 && x + childWidth > maxWidth) {
                x = 0;
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            if (layout) {
                int left = getPaddingLeft() + x;
                int top = getPaddingTop() + y;
                child.layout(left, top, left + childWidth, top + childHeight);
            }
            x += childWidth + mSpacing;
            mRowsWidth = Math.max(mRowsWidth, x - mSpacing);
            rowHeight = Math.max(rowHeight, childHeight);
        }
        return y + rowHeight;
    }
}
