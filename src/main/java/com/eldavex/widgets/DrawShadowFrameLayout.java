/*
 * Paints a full-width vertical gradient strip at mShadowTopOffset after the children are drawn, so
 * it lies over them. setShadowVisible changes mShadowAlpha either at once or through a
 * ValueAnimator that redraws on each frame. draw applies that alpha on every pass.
 */
package com.eldavex.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws a shadow over its content just below the action bar, at the given top
 * offset. The shadow fades out and in as the action bar hides and shows.
 */
public class DrawShadowFrameLayout extends FrameLayout {

    private static final int SHADOW_HEIGHT_DP = 6;
    /**
     * Top color of the gradient, which fades to fully transparent at the bottom.
     */
    private static final int SHADOW_COLOR = 0x40000000;
    private static final int FADE_DURATION = 200;

    private GradientDrawable mShadow;
    private int mShadowHeight;
    private int mShadowTopOffset;
    /**
     * Ranges from 0 to 1 and is scaled to 0..255 in draw.
     */
    private float mShadowAlpha = 1f;

    public DrawShadowFrameLayout(Context context) {
        super(context);
        init();
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { SHADOW_COLOR, 0 });
        mShadowHeight = (int) (SHADOW_HEIGHT_DP * getResources().getDisplayMetrics().density);
        // A FrameLayout without a background may skip draw() entirely, which would leave the
        // shadow unpainted.
        setWillNotDraw(false);
    }

    public void setShadowTopOffset(int shadowTopOffset) {
        mShadowTopOffset = shadowTopOffset;
        invalidate();
    }

    public void setShadowVisible(boolean shown, boolean animate) {
        float alpha = shown ? 1f : 0f;
        if (!animate) {
            mShadowAlpha = alpha;
            invalidate();
            return;
        }
        // Starts from the current alpha, so a fade reversed midway picks up where it is; e.g. from
        // 0.4 back to shown runs 0.4 to 1 over 200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(mShadowAlpha, alpha).setDuration(FADE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mShadowAlpha = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first, so the shadow covers them.
        super.draw(canvas);
        mShadow.setBounds(0, mShadowTopOffset, getWidth(), mShadowTopOffset + mShadowHeight);
        // E.g. an alpha of 0.5 gives (int) 127.5 = 127.
        mShadow.setAlpha((int) (255 * mShadowAlpha));
        mShadow.draw(canvas);
    }
}
