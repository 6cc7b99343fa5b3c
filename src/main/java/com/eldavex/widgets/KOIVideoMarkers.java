/*
 * Draws a marker bitmap over a SeekBar at each marker time, scaled to the bar's width. setMarkers
 * converts times to pixel x values, using the view width once laid out or the screen width before
 * that. It then invalidates, so onDraw paints a bitmap centred on each x across the full view
 * height.
 */
package com.eldavex.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.eldavex.R;
import com.eldavex.utils.KOIResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class KOIVideoMarkers extends SeekBar {

    /**
     * Marker width in pixels, from KOIResourceUtils.getPx(10), computed once when the class loads.
     */
    private static int MARKER_WIDTH = KOIResourceUtils.getPx(10);
    private final List<Integer> markerList;

    /**
     * Constructor
     * @param context
     */
    public KOIVideoMarkers(Context context) {
        super(context);
        markerList = new ArrayList<Integer>();
        initialize();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public KOIVideoMarkers(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerList = new ArrayList<Integer>();
        initialize();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public KOIVideoMarkers(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        markerList = new ArrayList<Integer>();
        initialize();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KOIVideoMarkers(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        markerList = new ArrayList<Integer>();
        initialize();
    }

    /**
     * Method to initialize parameters
     */
    private void initialize(){
        // Zero padding lets the track span the whole view, matching x positions that setMarkers
        // scales over the full width.
        setPadding(0, 0, 0, 0);
        setIndeterminate(false);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!markerList.isEmpty()){
            for(int mark : markerList){
                Rect marker = new Rect();
                // Centred on the mark and as tall as the view.
                marker.set(mark - MARKER_WIDTH/2, 0, MARKER_WIDTH/2 + mark, this.getHeight());

                // The bitmap is decoded again for every marker on every draw.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_marker);
                canvas.drawBitmap(bitmap, null, marker, null);
            }
        }
    }

    /**
     * Method to set the markers.
     * @param videoDuration - total time of video
     * @param markerTimes - list of times
     */
    public void setMarkers(int videoDuration, List<Integer> markerTimes){
        markerList.clear();

        // Before layout getWidth returns 0, so the screen width is used in its place.
        int screenWidth = getWidth() > 0 ? getWidth() : KOIResourceUtils.getScreenSize()[0];

        for (int marker : markerTimes){

            // A time equal to or past the duration is dropped, and a zero duration drops every
            // marker, so the division below never divides by zero.
            if(marker < videoDuration && videoDuration != 0){

                // Example: time 30000 of 120000 on a 1080 px wide bar gives 270.
                int m = (int)Math.round(((marker * 1.0) / (videoDuration * 1.0)) * (screenWidth * 1.0));

                markerList.add(m);
            }
        }
        // Requests a redraw so the new positions appear.
        invalidate();
    }
}
