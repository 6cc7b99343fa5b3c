/*
 * Draws thin white pins over a standard SeekBar at pixel x positions supplied by KOIMarkerSeekBar,
 * hiding any pin the thumb currently covers. KOIMarkerSeekBar must register itself through
 * setMarkerSeekBar before markers are set. onDraw needs it to convert progress into the same pixel
 * units as the pins. The positions list is owned by KOIMarkerSeekBar, so its changes show here on
 * the next draw.
 */
package com.eldavex.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.eldavex.R;
import com.eldavex.utils.KOIResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class KOISeekBar extends SeekBar {

    private static final int MARKER_WIDTH = (int) KOIResourceUtils.getDimension(R.dimen.marker_line_width);
    private static final int MARKER_EXTRA_HEIGHT = (int) KOIResourceUtils.getDimension(R.dimen.marker_line_extra_height);
    private static final int MARKER_COLOR = Color.rgb(255, 255, 255);

    private KOIMarkerSeekBar mMarkerSeekBar;

    private List<Integer> mMarkerPositions;
    /**
     * Rebuilt on each draw, one per position and in the same order, so index i pairs a pin with
     * its position.
     */
    private List<Rect> mMarkerPins;

    /**
     * Constructor
     * @param context
     */
    public KOISeekBar(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public KOISeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public KOISeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KOISeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Method to initialize variables.
     */
    private void init(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With split track off, the thumb is drawn over an unbroken track instead of leaving a
            // gap around it.
            setSplitTrack(false);
        }

        // The horizontal padding matches what KOIMarkerSeekBar.getPosition subtracts, keeping pin
        // x values aligned with the track.
        setPadding((int) KOIResourceUtils.getDimension(R.dimen.seekbar_padding_left_right), 0, (int)KOIResourceUtils.getDimension(R.dimen.seekbar_padding_left_right), 0);

        mMarkerPins = new ArrayList<Rect>();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When no positions are set, or the list is empty, only the standard seek bar is drawn.
        if(mMarkerPositions != null && !mMarkerPositions.isEmpty()){
            Paint paintRect = new Paint();
            paintRect.setColor(MARKER_COLOR);

            mMarkerPins.clear();
            for(int markerPosition : mMarkerPositions){
                Rect markerPin = new Rect();

                // The pin is centred on the marker x plus marker_offset, the same offset used for
                // the icons in KOIMarkerSeekBar. It starts MARKER_EXTRA_HEIGHT above
                // marker_layout_top_margin_two and extends seekbar_height below it.
                markerPin.set(markerPosition - MARKER_WIDTH/2 + (int)KOIResourceUtils.getDimension(R.dimen.marker_offset),
                        (int) KOIResourceUtils.getDimension(R.dimen.marker_layout_top_margin_two) - MARKER_EXTRA_HEIGHT,
                        MARKER_WIDTH/2 + markerPosition + (int)KOIResourceUtils.getDimension(R.dimen.marker_offset),
                        (int) KOIResourceUtils.getDimension(R.dimen.marker_layout_top_margin_two) + (int) KOIResourceUtils.getDimension(R.dimen.seekbar_height));

                mMarkerPins.add(markerPin);
            }

            // Converts current progress to pixels on the same scale as the marker positions so the
            // two can be compared.
            int progress = mMarkerSeekBar.getPosition(getProgress());

            // Skip markers covered by the thumb.
            for(int i = 0; i < mMarkerPositions.size(); i++){

                // A pin is drawn only when progress lies further from it than half the thumb size
                // plus the pin width. Example: with a marker at 232, a 20 px thumb and a 2 px pin,
                // any progress from 220 to 244 hides it.
                if(!(progress < mMarkerPositions.get(i) - (KOIResourceUtils.getDimension(R.dimen.inner_thumb_height_width)) / 2 - MARKER_WIDTH ||
                        progress > mMarkerPositions.get(i) + (KOIResourceUtils.getDimension(R.dimen.inner_thumb_height_width))/ 2 + MARKER_WIDTH )){
                    continue;
                }

               canvas.drawRect(mMarkerPins.get(i), paintRect);
            }
        }
    }

    /**
     * Method set the markerSeekBar layout.
     * @param seekBar
     */
    public void setMarkerSeekBar(KOIMarkerSeekBar seekBar){
        mMarkerSeekBar = seekBar;
    }

    /**
     * Method sets the positions of the markers.
     * @param markerPositions
     */
    public void setMarkersPositions(List<Integer> markerPositions){
        mMarkerPins.clear();
        // Stores the caller's list itself; this does not request a redraw.
        mMarkerPositions = markerPositions;
    }

    /**
     * Method to register a callback to be invoked when the progress level is changed.
     * @param l
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l)
    {
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth  = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(parentWidth, parentHeight);
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }
}
