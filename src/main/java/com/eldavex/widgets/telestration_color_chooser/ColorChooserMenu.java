package com.eldavex.widgets.telestration_color_chooser;

import android.content.Context;
import android.util.AttributeSet;

import com.eldavex.widgets.FloatingActionsMenu;

/**
 * Floating menu of telestration colors. Its button shows the selected color and opens the
 * buttons of the other colors.
 */
public class ColorChooserMenu extends FloatingActionsMenu {

    public ColorChooserMenu(Context context) {
        super(context);
    }

    public ColorChooserMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeButtonColor(int drawableResId) {
        mButton.setImageResource(drawableResId);
    }

    public void addButton(ColorChooserButton button) {
        mItems.addView(button);
    }

    public void removeButton(ColorChooserButton button) {
        mItems.removeView(button);
    }
}
