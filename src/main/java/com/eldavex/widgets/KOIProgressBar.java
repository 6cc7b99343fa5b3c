/*
 * Shows a loading indicator made of three coloured bars side by side, each stretching vertically
 * and dimming in a repeating cycle. initialize converts fixed dp sizes to pixels using the display
 * density and adds the three views. It then builds one AnimatorSet in which each bar's scale and
 * alpha animators start 175 ms after the previous bar's, giving a wave. The animators repeat
 * forever, so the set is cancelled when the view leaves the window and started again when it
 * returns.
 */
package com.eldavex.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.eldavex.R;
import com.eldavex.utils.KOIResourceUtils;

/**
 * This widget class is used to display an animated progressBar on the screen.
 */
public class KOIProgressBar extends LinearLayout {

    /**
     * Sizes in dp; initialize rounds each one up to whole pixels.
     */
    private static final int RECTANGLE_HEIGHT_DP = 30;
    private static final int RECTANGLE_WIDTH_DP = 12;
    private static final int SIDE_MARGIN_DP = 1;

    private static final float START = 1.00f;
    private static final float TO_STRETCH = 2.00f;
    private static final float TO_ALPHA = 0.75f;

    /**
     * Property names passed to ObjectAnimator, which drive View.setScaleY and View.setAlpha.
     */
    private static final String SCALE_Y = "scaleY";
    private static final String ALPHA = "alpha";

    /**
     * Milliseconds per cycle; the delays offset bars 2 and 3 within that cycle.
     */
    private static final int ANIMATION_DURATION = 1000;
    private static final int ANIMATION_DELAY1 = 0;
    private static final int ANIMATION_DELAY2 = 175;
    private static final int ANIMATION_DELAY3 = 350;

    private AnimatorSet recAnimator;

    /**
     * Constructor
     * @param context
     */
    public KOIProgressBar(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public KOIProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public KOIProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KOIProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Method initialize class variables.
     * @param context
     */
    public void initialize(Context context) {

        // Reads the default display's metrics only to get its density.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        float logicalDensity = metrics.density;

        // Example: at density 1.5 the bars are 45 by 18 px, and the margin rounds up from 1.5 to 2
        // px.
        int RECTANGLE_HEIGHT = (int) Math.ceil(RECTANGLE_HEIGHT_DP * logicalDensity);
        int RECTANGLE_WIDTH = (int) Math.ceil(RECTANGLE_WIDTH_DP * logicalDensity);
        int SIDE_MARGIN = (int) Math.ceil(SIDE_MARGIN_DP * logicalDensity);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Twice the bar height leaves room for the scaleY peak of 2.0. Scaling grows the bar about
        // its centre, by half its height both above and below.
        setMinimumHeight((int) Math.ceil(RECTANGLE_HEIGHT * 2));

        LayoutParams recLayoutParams = new LayoutParams(RECTANGLE_WIDTH, RECTANGLE_HEIGHT);
        View rectangle1 = new View(context);
        rectangle1.setLayoutParams(recLayoutParams);
        rectangle1.setBackgroundColor(KOIResourceUtils.getColor(R.color.eldavex_orange));

        View rectangle3 = new View(context);
        rectangle3.setLayoutParams(recLayoutParams);
        rectangle3.setBackgroundColor(KOIResourceUtils.getColor(R.color.eldavex_dark_blue));

        // rectangle1 and rectangle3 already hold this same LayoutParams object, so these margins
        // apply to all three bars.
        recLayoutParams.setMargins(SIDE_MARGIN, 0, SIDE_MARGIN, 0);
        View rectangle2 = new View(context);
        rectangle2.setLayoutParams(recLayoutParams);
        rectangle2.setBackgroundColor(KOIResourceUtils.getColor(R.color.eldavex_blood_orange));

        // add rectangles to the view
        addView(rectangle1);
        addView(rectangle2);
        addView(rectangle3);

        // The four keyframes are spread evenly over the cycle. Each bar stretches to double height
        // in the first third, returns by two thirds, and rests for the last third.
        ObjectAnimator stretch1 = ObjectAnimator.ofFloat(rectangle1, SCALE_Y, new float[]{ START, TO_STRETCH, START, START});
        ObjectAnimator stretch2 = ObjectAnimator.ofFloat(rectangle2, SCALE_Y, new float[]{ START, TO_STRETCH, START, START});
        ObjectAnimator stretch3 = ObjectAnimator.ofFloat(rectangle3, SCALE_Y, new float[]{ START, TO_STRETCH, START, START});

        // Alpha dips to 0.75 at mid-cycle and is back to full opacity at the end.
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(rectangle1, ALPHA, new float[]{ START, TO_ALPHA, START});
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(rectangle2, ALPHA, new float[]{ START, TO_ALPHA, START});
        ObjectAnimator alpha3 = ObjectAnimator.ofFloat(rectangle3, ALPHA, new float[]{ START, TO_ALPHA, START});

        // Each animator gets its own repeat count, since AnimatorSet has no repeat setting; as a
        // result the set never finishes.
        stretch1.setDuration(ANIMATION_DURATION).setRepeatCount(ObjectAnimator.INFINITE);
        stretch2.setDuration(ANIMATION_DURATION).setRepeatCount(ObjectAnimator.INFINITE);
        stretch3.setDuration(ANIMATION_DURATION).setRepeatCount(ObjectAnimator.INFINITE);

        // Start delays apply once, before the first cycle, so the 0, 175 and 350 ms offsets
        // persist through every repeat.
        stretch1.setStartDelay(ANIMATION_DELAY1);
        stretch2.setStartDelay(ANIMATION_DELAY2);
        stretch3.setStartDelay(ANIMATION_DELAY3);

        alpha1.setDuration(ANIMATION_DURATION).setRepeatCount(ObjectAnimator.INFINITE);
        alpha2.setDuration(ANIMATION_DURATION).setRepeatCount(ObjectAnimator.INFINITE);
        alpha3.setDuration(ANIMATION_DURATION).setRepeatCount(ObjectAnimator.INFINITE);

        alpha1.setStartDelay(ANIMATION_DELAY1);
        alpha2.setStartDelay(ANIMATION_DELAY2);
        alpha3.setStartDelay(ANIMATION_DELAY3);

        // play rectangle animation
        recAnimator = new AnimatorSet();
        recAnimator.playTogether(stretch1, alpha1, stretch2, alpha2, stretch3, alpha3);
        // Started straight from the constructor, so the first attach finds the set already started
        // and does not restart it.
        recAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach cancels the set so it no longer counts as started, which makes re-attaching
        // restart it from the beginning.
        if (recAnimator != null && !recAnimator.isStarted()) {
            recAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (recAnimator != null) {
            // Cancelling stops the infinite animators, which would otherwise keep running while
            // the view is off screen.
            recAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
