/*
 * Hands touch events to the normal RelativeLayout dispatch. When that dispatch throws
 * IllegalStateException, the message is logged at debug level and the event is reported as
 * handled. The constructors only forward to the matching RelativeLayout ones.
 */
package com.eldavex.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.eldavex.utils.KOILogUtils;

/**
 * RelativeLayout that swallows IllegalStateExceptions thrown while dispatching touch events.
 */
public class DynamicListRelativeLayout extends RelativeLayout {

    public DynamicListRelativeLayout(Context context) {
        super(context);
    }

    public DynamicListRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicListRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This four-argument superclass constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    public DynamicListRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (IllegalStateException ex) {
            KOILogUtils.LOGD("DynamicListFrameLayout", ex.getMessage());
            // Returning true tells the parent the event was consumed, so it is not offered to
            // other handlers.
            result = true;
        }
        return result;
    }
}
