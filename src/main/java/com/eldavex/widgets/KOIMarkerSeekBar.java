/*
 * Combines a KOISeekBar with a RelativeLayout of clickable marker icons and sends seek bar and
 * click events to a single KOISeekBarListener. drawMarkers turns each marker time into a pixel x
 * through getPosition and adds an ImageView tagged with that time. It then hands the list of x
 * values to the KOISeekBar, which paints its own pins at the same places. That list object is
 * shared, so removeMarkers also empties what the seek bar reads. Clicking an icon reads its tag
 * back as a time, pauses, seeks and asks for playback from that marker; clicking the bare layout
 * reports markerLayoutPressed instead.
 */
package com.eldavex.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.eldavex.R;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Custom widget to handle video markers.
 */
public class KOIMarkerSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener{

    /**
     * Icon size and padding are read from dimension resources once, when the class loads.
     */
    private static final int MARKER_WIDTH = (int)KOIResourceUtils.getDimension(R.dimen.marker_width);
    private static final int MARKER_HEIGHT = (int)KOIResourceUtils.getDimension(R.dimen.marker_height);
    private static final int MARKER_PADDING_LEFT_RIGHT = (int) KOIResourceUtils.getDimension(R.dimen.marker_padding_left_right);
    private static final int MARKER_PADDING_TOP = (int)KOIResourceUtils.getDimension(R.dimen.marker_padding_top);
    private static final int MARKER_PADDING_BOTTOM = (int)KOIResourceUtils.getDimension(R.dimen.marker_padding_bottom);


    private RelativeLayout mMarkerLayout;
    private KOISeekBar mSeekBar;

    private boolean mIsFullscreen;
    private boolean mIsRawVideo;

    /**
     * Maps each drawn marker time to its icon view; it is cleared and rebuilt together with
     * mMarkerPositions.
     */
    private Map<Integer, View> mMarkerViewMap;
    /**
     * Pixel x positions of the drawn markers, in the iteration order of the given set; KOISeekBar
     * is handed this same list object.
     */
    private List<Integer> mMarkerPositions;

    private KOISeekBarListener mKOISeekBarListener;

    /**
     * Constructor
     * @param context
     */
    public KOIMarkerSeekBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public KOIMarkerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public KOIMarkerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KOIMarkerSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Method initialize the variables.
     * @param ctx
     */
    private void init(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        inflater.inflate(R.layout.koi_marker_seekbar, this);

        // The seek bar reports progress and touch events back to this view. It also keeps a
        // reference to it so its onDraw can call getPosition.
        mSeekBar = (KOISeekBar)findViewById(R.id.seekbar_with_markers);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMarkerSeekBar(this);

        mMarkerLayout = (RelativeLayout)findViewById(R.id.marker_layout);
        mMarkerPositions = new ArrayList<Integer>();
        mMarkerViewMap = new HashMap<Integer, View>();
    }

    /**
     * Method sets the max value to the seekbar.
     * @param max
     */
    public void setMax(int max) {
        mSeekBar.setMax(max);
    }

    /**
     * Method sets full screen flag.
     * @param isFullscreen - boolean flag.
     */
    public void setFullScreen(boolean isFullscreen){
        mIsFullscreen = isFullscreen;
    }

    /**
     * Method sets raw video flag.
     * @param isRawVideo - boolean flag.
     */
    public void setRawVideo(boolean isRawVideo){
        mIsRawVideo = isRawVideo;
    }

    /**
     * Method add KOISeekBarListener to this class.
     * @param listener
     */
    public void setKOISeekBarListener(KOISeekBarListener listener) {
        mKOISeekBarListener = listener;
    }

    /**
     * Method set the progress to the seekbar.
     * @param progress
     */
    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    /**
     * Method draws the individual marker icons.
     * @param videoDuration - video length
     * @param markerTimes
     */
    public void drawMarkers(int videoDuration, Set<Integer> markerTimes){
        // Clearing all three structures first makes each call a full redraw, so markers missing
        // from markerTimes disappear.
        mMarkerLayout.removeAllViews();
        mMarkerPositions.clear();
        mMarkerViewMap.clear();

        for (int time : markerTimes) {
            int position = getPosition(time);

            // A marker is kept only when the duration is positive and its time is not past it, so
            // a time equal to the duration is still drawn. The position above is computed even for
            // times this check then skips.
            if(videoDuration > 0 && time <= videoDuration){
                mMarkerPositions.add(position);

                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(MARKER_WIDTH, MARKER_HEIGHT);
                // Shifting left by half the icon width centres the icon on the computed x.
                // KOISeekBar adds marker_offset the same way, so each icon lines up with its pin.
                imageParams.setMargins(position - MARKER_WIDTH / 2 + (int)KOIResourceUtils.getDimension(R.dimen.marker_offset), 0, 0, 0);

                ImageView markerImage;
                markerImage = new ImageView(getContext());
                // The tag carries the marker time, which onClick reads back to seek.
                markerImage.setTag(time);
                markerImage.setLayoutParams(imageParams);
                markerImage.setBackgroundResource(R.drawable.telestration_marker_selector);
                markerImage.setPadding(MARKER_PADDING_LEFT_RIGHT, MARKER_PADDING_TOP, MARKER_PADDING_LEFT_RIGHT, MARKER_PADDING_BOTTOM);
                markerImage.setOnClickListener(this);
                mMarkerLayout.addView(markerImage);

                // Times come from a Set, so each key is unique and no icon replaces another here.
                mMarkerViewMap.put(time, markerImage);
            }
        }
        // Set after the loop, even when no marker was added, so clicks on the empty layout still
        // reach onClick.
        mMarkerLayout.setOnClickListener(this);
        // Passes the list itself, not a copy; KOISeekBar reads it on every draw.
        mSeekBar.setMarkersPositions(mMarkerPositions);
    }

    /**
     * Method used to remove any markers from the layout.
     */
    public void removeMarkers() {
        // The seek bar still holds mMarkerPositions, so clearing it here also removes the pins
        // once the seek bar next redraws.
        mMarkerLayout.removeAllViews();
        mMarkerPositions.clear();
        mMarkerViewMap.clear();
    }

    /**
     * Returns null when no markers are drawn or when time is not one of the drawn marker times.
     */
    public View getMarkerViewAtTime(int time) {
        return (mMarkerViewMap != null && !mMarkerViewMap.isEmpty()) ? mMarkerViewMap.get(time) : null;
    }

    public void resetMarkerBackground() {
        if (mMarkerViewMap != null && !mMarkerViewMap.isEmpty()) {
            Set<Integer> times = mMarkerViewMap.keySet();
            for (int time : times) {
                // A fresh selector drawable replaces whatever background each icon had, returning
                // every icon to its default look.
                mMarkerViewMap.get(time).setBackground(KOIResourceUtils.getDrawable(R.drawable.telestration_marker_selector));
            }
        }
    }

    /**
     * Method which returns the position of individual marker icons after setting margins.
     * @param time: for marker.
     * @return position to add a marker icon in seekbar.
     */
    public int getPosition(int time) {
        // Maps a time on the seek bar's 0..max scale to a pixel offset along the track. The track
        // width is estimated from the screen width, not measured from the view.
        boolean isInPortraitMode = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        int widthToSubtract = 0;

        // On tablets, except for raw video, the full-screen toggle takes room beside the bar. In
        // landscape outside full screen, the playlist panel takes room as well.
        if (KOIUtils.isTablet() && !mIsRawVideo){
            widthToSubtract = KOIResourceUtils.getDimensionPixelSize(R.dimen.fullscreen_toggle_size);

            if(!isInPortraitMode && !mIsFullscreen){
                widthToSubtract += KOIResourceUtils.getDimensionPixelSize(R.dimen.tablet_playlist_width);
            }
        }

        // In portrait the subtraction worked out above is ignored and the full screen width is
        // used.
        int seekbarWidth = isInPortraitMode ? KOIResourceUtils.getScreenSize()[0] : KOIResourceUtils.getScreenSize()[0] - widthToSubtract;
        // Both time labels and both side paddings are removed; the padding is the same dimension
        // KOISeekBar applies in init.
        seekbarWidth = seekbarWidth - (int)KOIResourceUtils.getDimension(R.dimen.time_textview_width) * 2;
        seekbarWidth = seekbarWidth - (int) KOIResourceUtils.getDimension(R.dimen.seekbar_padding_left_right) * 2;

        // Example: a 928 px track with max 120000 and time 30000 gives 0.25 × 928 = 232. The seek
        // bar max must be positive before this runs; with a max of zero the ratio is not finite.
        return (int)Math.round((time * 1.0 / (mSeekBar.getMax() * 1.0)) * (seekbarWidth * 1.0));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if(mKOISeekBarListener != null) {
            mKOISeekBarListener.onStartTrackingTouch();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(mKOISeekBarListener != null) {
            mKOISeekBarListener.onStopTrackingTouch();
        }
    }

    @Override
    public void onClick(View v) {
        // Marker icons are created without an id, so any click whose view is not the marker layout
        // is handled as a marker click.
        int itemId = v.getId();

        if (itemId == R.id.marker_layout) {
            if(mKOISeekBarListener != null) {
                mKOISeekBarListener.markerLayoutPressed();
            }
        } else {
            if(mKOISeekBarListener != null) {
                // Pausing happens for every marker click, even when the time check below then
                // skips the seek.
                mKOISeekBarListener.pauseVideo();
            }

            int time = (int) v.getTag();

            // Only times from 0 up to but not including max are seeked; a marker at exactly max
            // only pauses.
            if(time >= 0 && time < mSeekBar.getMax()){
                if(mKOISeekBarListener != null) {
                    mKOISeekBarListener.seekBarChanged(time, true);
                    mKOISeekBarListener.playForSelectedMarker();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mKOISeekBarListener != null) {
            mKOISeekBarListener.seekBarChanged(progress, fromUser);
        }
    }

    /**
     * Interface with Callback methods for SeekBar actions.
     */
    public interface KOISeekBarListener {

        /**
         * Progress is in seek bar units; marker clicks also arrive here, with fromUser true.
         */
        void seekBarChanged(int progress, boolean fromUser);

        void pauseVideo();

        void playForSelectedMarker();

        /**
         * Called when the marker layout itself, outside any icon, is clicked.
         */
        void markerLayoutPressed();

        void onStartTrackingTouch();

        void onStopTrackingTouch();

    }
}
