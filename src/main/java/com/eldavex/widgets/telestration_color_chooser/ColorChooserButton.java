package com.eldavex.widgets.telestration_color_chooser;

import android.content.Context;
import android.widget.ImageButton;

/**
 * One telestration color in a ColorChooserMenu, shown by its color icon.
 */
public class ColorChooserButton extends ImageButton {

    public ColorChooserButton(Context context) {
        super(context);
        setBackgroundResource(0);
    }

    public void setIcon(int drawableResId) {
        setImageResource(drawableResId);
    }
}
