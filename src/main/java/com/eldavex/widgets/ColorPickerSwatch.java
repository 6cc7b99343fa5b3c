package com.eldavex.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Round swatch of one color in a ColorPickerDialog. The checked swatch has a ring; a tap reports
 * the swatch's color.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener {

    /**
     * Told the color the user picks.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final int RING_WIDTH_DP = 3;

    private final int mColor;
    private final OnColorSelectedListener mListener;

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        mColor = color;
        mListener = listener;

        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(color);
        if (checked) {
            swatch.setStroke((int) (RING_WIDTH_DP * getResources().getDisplayMetrics().density), Color.DKGRAY);
        }
        setBackground(swatch);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mListener.onColorSelected(mColor);
    }
}
