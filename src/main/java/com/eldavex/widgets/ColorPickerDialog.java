/*
 * Builds a dialog of round color swatches from values that initialize stores as fragment
 * arguments, so initialize must run before the dialog is shown, because onCreateDialog reads
 * everything from getArguments. The swatches are laid out in rows of the given column count. Each
 * swatch reports its tap back to this fragment, which forwards the color to the optional listener
 * and then dismisses itself.
 */
package com.eldavex.widgets;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Dialog that shows colors as a grid of swatches and hands the one the user taps to its listener.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    /**
     * Argument keys shared by initialize, which writes them, and onCreateDialog, which reads them.
     */
    private static final String KEY_TITLE_ID = "title_id";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private static final String KEY_COLUMNS = "columns";
    private static final String KEY_SIZE = "size";

    /**
     * Sizes in dp, turned into pixels by screen density when the dialog is built.
     */
    private static final int SWATCH_SIZE_DP = 48;
    private static final int SWATCH_MARGIN_DP = 8;

    private ColorPickerSwatch.OnColorSelectedListener mListener;

    /**
     * @param titleResId string resource of the title
     * @param colors the colors to choose from
     * @param selectedColor the color shown as checked
     * @param columns swatches in each row
     * @param size how many of the colors to show
     */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleResId);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED_COLOR, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_SIZE, size);
        // As fragment arguments the values can be read again if the framework recreates the
        // fragment; mListener is not part of them.
        setArguments(args);
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int[] colors = args.getIntArray(KEY_COLORS);
        int selectedColor = args.getInt(KEY_SELECTED_COLOR);
        int columns = args.getInt(KEY_COLUMNS);
        // Shows at most size swatches, capped by the array length; e.g. size 20 with 16 colors
        // shows 16.
        int count = Math.min(args.getInt(KEY_SIZE), colors.length);

        float density = getResources().getDisplayMetrics().density;
        // E.g. at density 2 a swatch is 96 px square and the margin is 16 px.
        int swatchSize = (int) (SWATCH_SIZE_DP * density);
        int margin = (int) (SWATCH_MARGIN_DP * density);

        LinearLayout grid = new LinearLayout(getActivity());
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setGravity(Gravity.CENTER_HORIZONTAL);
        grid.setPadding(margin, margin, margin, margin);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // Starts a new row every columns swatches; with 4 columns, rows begin at indices 0, 4
            // and 8. Index 0 always starts one, so row is set before its first use.
            if (i % columns == 0) {
                row = new LinearLayout(getActivity());
                grid.addView(row);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize, swatchSize);
            params.setMargins(margin, margin, margin, margin);
            // Only a swatch whose color equals selectedColor gets the ring; this fragment is each
            // swatch's listener.
            row.addView(new ColorPickerSwatch(getActivity(), colors[i], colors[i] == selectedColor, this), params);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(KEY_TITLE_ID))
                .setView(grid)
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        if (mListener != null) {
            mListener.onColorSelected(color);
        }
        // Dismisses after notifying, so one tap picks the color and closes the dialog.
        dismiss();
    }
}
