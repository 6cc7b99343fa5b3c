/*
 * Draws a shot chart over a zoomable image: one marker per shot, shaped by shot type and colored
 * by team, plus a legend. setColor must run before the first draw, because it is the only caller
 * of initializePaints, which builds every paint. setMarker adds shots keyed by event id, setFilter
 * hides or shows them, and selectShot and deselectShot move the one highlighted shot. On each draw
 * onDraw maps every visible shot from image to view coordinates, so markers follow zoom and pan,
 * and draws the selected shot last.
 */
package com.eldavex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.eldavex.R;
import com.eldavex.network.models.ArenaEvent;
import com.eldavex.utils.KOIListUtils;
import com.eldavex.utils.KOIResourceUtils;

import java.util.Collection;

import static com.eldavex.utils.KOIGeneralConstants.ICE_HOCKEY_SPORT_ID;
import static com.eldavex.utils.KOIGeneralConstants.LACROSSE_SPORT_ID;
import static com.eldavex.utils.KOIGeneralConstants.SOCCER_SPORT_ID;

public class ArenaView extends SubsamplingScaleImageView {

    private static final int SELECTED_COLOR;
    private static final int LABEL_COLOR;
    private static final int LIGHT_WHITE;
    private static float STROKE_WIDTH;
    /**
     * Shots keyed by event id; stays null until the first setMarker, and each reader checks for
     * that.
     */
    private SparseArray<Shot> shotMap;
    /**
     * The one shot whose isSelected flag is set, or null; kept so a new selection can clear the
     * old flag without scanning the map.
     */
    private Shot selectedShot;
    private Paint homeStrokedShotPaint;
    private Paint homeFilledShotPaint;
    private Paint awayStrokedShotPaint;
    private Paint awayFilledShotPaint;
    private Paint selectedFilledShotPaint;
    private Paint selectedStrokedShotPaint;
    private Paint labelFilledShotPaint;
    private Paint labelStrokedShotPaint;

    private int homeColor;
    private int awayColor;
    /**
     * Compared with the sport constants in drawLabels to pick legend wording and entries; stays 0
     * until setSportId is called.
     */
    private int sportId;

    static {
        // Read once when the class is initialized and shared by every ArenaView.
        STROKE_WIDTH = KOIResourceUtils.getDimensionInPx(R.dimen.sc_stroke_width);
        SELECTED_COLOR = KOIResourceUtils.getColor(R.color.shotchart_selected_color);
        LABEL_COLOR = KOIResourceUtils.getColor(R.color.black);
        LIGHT_WHITE = KOIResourceUtils.getColor(R.color.gray);
    }

    public ArenaView(Context context) {
        this(context, null);
    }

    public ArenaView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setColor(int homeColor, int awayColor) {
        // A value of -1 is replaced by LIGHT_WHITE. The paints are rebuilt on each call, and no
        // redraw is requested, so a new color shows on the next draw.
        this.homeColor = (homeColor == -1) ? LIGHT_WHITE : homeColor;
        this.awayColor = (awayColor == -1) ? LIGHT_WHITE : awayColor;
        initializePaints();
    }

    /**
     * eventId is unboxed to an int key, so it must not be null; adding an existing id replaces its
     * shot. No redraw is requested here.
     */
    public void setMarker(Integer eventId, PointF sCoordinate, ArenaEvent.ShotType type, boolean isHome) {
        if (shotMap == null) {
            shotMap = new SparseArray<>();
        }
        shotMap.put(eventId, new Shot(sCoordinate, type, isHome));
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    public void selectShot(int eventId) {
        // An unknown id, or no markers yet, leaves the current selection as it was, but the view
        // is still redrawn.
        Shot selected = (shotMap != null) ? shotMap.get(eventId) : null;
        if (selected != null) {
            if (selectedShot != null) {
                selectedShot.isSelected = false;
            }
            selected.isSelected = true;
            selectedShot = selected;
        }
        invalidate();
    }

    /**
     * The id must already have a marker from setMarker. No redraw is requested, so the change
     * shows when the view next draws.
     */
    public void setFilter(int eventId, boolean show) {
        if (shotMap != null) {
            Shot shot = shotMap.get(eventId);
            shot.show = show;
        }
    }

    public void deselectShot() {
        if (selectedShot != null) {
            selectedShot.isSelected = false;
            selectedShot = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // isReady stays false until the image can be displayed; until then nothing here is drawn,
        // legend included.
        if (isReady()) {
            // Coordinates of -1 together with type NONE mean no selected shot has been found yet
            // in this pass.
            float selectedVX = -1.0f;
            float selectedVY = -1.0f;
            ArenaEvent.ShotType selectedType = ArenaEvent.ShotType.NONE;

            if (shotMap != null && shotMap.size() > 0) {
                Collection<Shot> shots = KOIListUtils.asList(shotMap);
                for (Shot shot : shots) {
                    if (shot.show) {
                        // The conversion runs on every frame, so markers track the image's current
                        // scale and pan.
                        PointF vCoordinate = sourceToViewCoord(shot.sCoordinate);
                        // The selected shot is only recorded here so that it can be drawn after
                        // all the others.
                        if (shot.isSelected) {
                            selectedVX = vCoordinate.x;
                            selectedVY = vCoordinate.y;
                            selectedType = shot.type;
                        } else {
                            Path path = getPath(shot.type, false, vCoordinate.x, vCoordinate.y);
                            Paint paint = getPaint(shot.isHome, shot.type, false);
                            canvas.drawPath(path, paint);
                        }
                    }
                }

                // the selected shot is drawn last so it stays on top
                if (selectedVX != -1.0f && selectedVY != -1.0f && selectedType != ArenaEvent.ShotType.NONE) {
                    Path path = getPath(selectedType, false, selectedVX, selectedVY);
                    // getPaint ignores isHome when isSelected is true, so the selected marker gets
                    // the highlight color for either team.
                    Paint paint = getPaint(false, selectedType, true);
                    canvas.drawPath(path, paint);
                }
            }
            // The legend is drawn whether or not any shots exist.
            drawLabels(canvas);
        }
    }

    /**
     * Lays out the legend left to right: each marker is centered at startXCoord, its text starts
     * markerWidth further right, and startXCoord then moves past the text. With start 10, marker
     * width 20 and text width 60, the first marker is centered at 10, its text begins at 30, and
     * the next marker is centered at 90. The five trailing spaces on each text form the gap
     * between entries.
     */
    private void drawLabels(Canvas canvas) {
        float startXCoord;
        float markerYCoord;
        float markerWidth;
        // Lacrosse, soccer and ice hockey get the "scored" wording plus the blocked and saved
        // entries. Ice hockey also moves the whole legend down by extra padding.
        boolean isScoringSport = sportId == LACROSSE_SPORT_ID || sportId == SOCCER_SPORT_ID || sportId == ICE_HOCKEY_SPORT_ID;
        float iceHockeyPadding = 0.0f;
        if (sportId == ICE_HOCKEY_SPORT_ID) {
            iceHockeyPadding = KOIResourceUtils.getDimension(R.dimen.ice_hockey_y_coord_padding);
        }
        startXCoord = KOIResourceUtils.getDimensionInPx(R.dimen.shotchart_start_x_coord);
        markerYCoord = iceHockeyPadding + KOIResourceUtils.getDimensionInPx(R.dimen.shotchart_marker_y_coord);
        markerWidth = KOIResourceUtils.getDimensionInPx(R.dimen.shotchart_marker_width);
        float textYCoord = iceHockeyPadding + KOIResourceUtils.getDimensionInPx(R.dimen.shotchart_text_y_coord);
        // Legend markers use the label paints rather than team colors and are half the size of
        // chart markers, because isLabel is true.
        Path path = getPath(ArenaEvent.ShotType.MADE, true, startXCoord, markerYCoord);
        canvas.drawPath(path, labelFilledShotPaint);
        startXCoord += markerWidth;
        String text = KOIResourceUtils.getString(isScoringSport ? R.string.shotchart_status_scored : R.string.shotchart_status_made) + "     ";
        // Text always uses the filled label paint, the only paint whose text size is scaled in
        // initializePaints.
        canvas.drawText(text, startXCoord, textYCoord, labelFilledShotPaint);
        startXCoord += labelFilledShotPaint.measureText(text);

        path = getPath(ArenaEvent.ShotType.MISSED, true, startXCoord, markerYCoord);
        canvas.drawPath(path, labelStrokedShotPaint);
        startXCoord += markerWidth;
        text = KOIResourceUtils.getString(R.string.shotchart_status_missed) + "     ";
        canvas.drawText(text, startXCoord, textYCoord, labelFilledShotPaint);
        startXCoord += labelFilledShotPaint.measureText(text);

        if (isScoringSport) {
            path = getPath(ArenaEvent.ShotType.BLOCKED, true, startXCoord, markerYCoord);
            canvas.drawPath(path, labelStrokedShotPaint);
            startXCoord += markerWidth;
            text = KOIResourceUtils.getString(R.string.shotchart_status_blocked) + "     ";
            canvas.drawText(text, startXCoord, textYCoord, labelFilledShotPaint);
            startXCoord += labelFilledShotPaint.measureText(text);

            path = getPath(ArenaEvent.ShotType.SAVED, true, startXCoord, markerYCoord);
            canvas.drawPath(path, labelStrokedShotPaint);
            startXCoord += markerWidth;
            // The last entry has no trailing spaces, since nothing follows it.
            text = KOIResourceUtils.getString(R.string.shotchart_status_saved);
            canvas.drawText(text, startXCoord, textYCoord, labelFilledShotPaint);
        }
    }

    /**
     * Builds a stroke paint and a fill paint for each of home, away, selected and legend. The
     * paints in each pair differ only in style, apart from the legend fill paint's text size.
     */
    private void initializePaints() {
        homeStrokedShotPaint = new Paint();
        homeStrokedShotPaint.setAntiAlias(true);
        homeStrokedShotPaint.setDither(true);
        homeStrokedShotPaint.setStyle(Paint.Style.STROKE);
        homeStrokedShotPaint.setStrokeJoin(Paint.Join.ROUND);
        homeStrokedShotPaint.setStrokeCap(Paint.Cap.ROUND);
        homeStrokedShotPaint.setStrokeWidth(STROKE_WIDTH);
        homeStrokedShotPaint.setColor(homeColor);

        homeFilledShotPaint = new Paint();
        homeFilledShotPaint.setAntiAlias(true);
        homeFilledShotPaint.setDither(true);
        homeFilledShotPaint.setStyle(Paint.Style.FILL);
        homeFilledShotPaint.setStrokeJoin(Paint.Join.ROUND);
        homeFilledShotPaint.setStrokeCap(Paint.Cap.ROUND);
        homeFilledShotPaint.setStrokeWidth(STROKE_WIDTH);
        homeFilledShotPaint.setColor(homeColor);

        awayStrokedShotPaint = new Paint();
        awayStrokedShotPaint.setAntiAlias(true);
        awayStrokedShotPaint.setDither(true);
        awayStrokedShotPaint.setStyle(Paint.Style.STROKE);
        awayStrokedShotPaint.setStrokeJoin(Paint.Join.ROUND);
        awayStrokedShotPaint.setStrokeCap(Paint.Cap.ROUND);
        awayStrokedShotPaint.setStrokeWidth(STROKE_WIDTH);
        awayStrokedShotPaint.setColor(awayColor);

        awayFilledShotPaint = new Paint();
        awayFilledShotPaint.setAntiAlias(true);
        awayFilledShotPaint.setDither(true);
        awayFilledShotPaint.setStyle(Paint.Style.FILL);
        awayFilledShotPaint.setStrokeJoin(Paint.Join.ROUND);
        awayFilledShotPaint.setStrokeCap(Paint.Cap.ROUND);
        awayFilledShotPaint.setStrokeWidth(STROKE_WIDTH);
        awayFilledShotPaint.setColor(awayColor);

        selectedStrokedShotPaint = new Paint();
        selectedStrokedShotPaint.setAntiAlias(true);
        selectedStrokedShotPaint.setDither(true);
        selectedStrokedShotPaint.setStyle(Paint.Style.STROKE);
        selectedStrokedShotPaint.setStrokeJoin(Paint.Join.ROUND);
        selectedStrokedShotPaint.setStrokeCap(Paint.Cap.ROUND);
        selectedStrokedShotPaint.setStrokeWidth(STROKE_WIDTH);
        selectedStrokedShotPaint.setColor(SELECTED_COLOR);

        selectedFilledShotPaint = new Paint();
        selectedFilledShotPaint.setAntiAlias(true);
        selectedFilledShotPaint.setDither(true);
        selectedFilledShotPaint.setStyle(Paint.Style.FILL);
        selectedFilledShotPaint.setStrokeJoin(Paint.Join.ROUND);
        selectedFilledShotPaint.setStrokeCap(Paint.Cap.ROUND);
        selectedFilledShotPaint.setStrokeWidth(STROKE_WIDTH);
        selectedFilledShotPaint.setColor(SELECTED_COLOR);

        labelStrokedShotPaint = new Paint();
        labelStrokedShotPaint.setAntiAlias(true);
        labelStrokedShotPaint.setDither(true);
        labelStrokedShotPaint.setStyle(Paint.Style.STROKE);
        labelStrokedShotPaint.setStrokeJoin(Paint.Join.ROUND);
        labelStrokedShotPaint.setStrokeCap(Paint.Cap.ROUND);
        labelStrokedShotPaint.setStrokeWidth(STROKE_WIDTH);
        labelStrokedShotPaint.setColor(LABEL_COLOR);

        labelFilledShotPaint = new Paint();
        labelFilledShotPaint.setAntiAlias(true);
        labelFilledShotPaint.setDither(true);
        labelFilledShotPaint.setStyle(Paint.Style.FILL);
        labelFilledShotPaint.setStrokeJoin(Paint.Join.ROUND);
        labelFilledShotPaint.setStrokeCap(Paint.Cap.ROUND);
        labelFilledShotPaint.setStrokeWidth(STROKE_WIDTH);
        labelFilledShotPaint.setColor(LABEL_COLOR);
        // Multiplies the default text size by an integer factor; a base of 12 with a scale of 3
        // gives 36.
        int textScale = KOIResourceUtils.getInteger(R.integer.shotchart_text_scale);
        labelFilledShotPaint.setTextSize(labelFilledShotPaint.getTextSize() * textScale);
    }

    /**
     * Returns a marker centered at (x, y) in view pixels: a circle for MADE and SAVED, an X for
     * MISSED, a diamond for BLOCKED, and an empty path for any other type. Sizes come from
     * resources and are halved for legend markers, using integer division: a side of 15 becomes 7
     * for a label, giving a half side of 3.
     */
    private Path getPath(ArenaEvent.ShotType type, boolean isLabel, float x, float y) {
        Path finalPath = new Path();

        if (type == ArenaEvent.ShotType.MADE || type == ArenaEvent.ShotType.SAVED) {
            int side = KOIResourceUtils.getDimensionInPx(R.dimen.sc_basketball_made_shot_marker_size);
            side = isLabel ? side / 2 : side;

            int halfSide = side / 2;
            finalPath.addCircle(x, y, halfSide, Path.Direction.CW);
        } else if (type == ArenaEvent.ShotType.MISSED) {
            int side = KOIResourceUtils.getDimensionInPx(R.dimen.sc_basketball_missed_shot_marker_size);
            side = isLabel ? side / 2 : side;

            int halfSide = side / 2;
            // Two diagonals across a square of the given side; the second is built as its own path
            // and merged in.
            finalPath.moveTo(x - halfSide, y - halfSide);
            finalPath.lineTo(halfSide + x, halfSide + y);

            Path strokeTwo = new Path();
            strokeTwo.moveTo(halfSide + x, y - halfSide);
            strokeTwo.lineTo(x - halfSide, halfSide + y);

            finalPath.addPath(strokeTwo);
        } else if (type == ArenaEvent.ShotType.BLOCKED) {
            int side = KOIResourceUtils.getDimensionInPx(R.dimen.sc_basketball_made_shot_marker_size);
            side = isLabel ? side / 2 : side;

            int halfSide = side / 2;
            // Visits the top, left, bottom and right points, then returns to the top to close the
            // diamond.
            finalPath.moveTo(x, y - halfSide);
            finalPath.lineTo(x - halfSide, y);
            finalPath.lineTo(x, halfSide + y);
            finalPath.lineTo(halfSide + x, y);
            finalPath.lineTo(x, y - halfSide);
        }

        return finalPath;
    }

    /**
     * Only MADE gets a fill paint, so a SAVED circle is drawn as a ring and MISSED and BLOCKED as
     * outlines.
     */
    private Paint getPaint(boolean isHome, ArenaEvent.ShotType type, boolean isSelected) {
        Paint result;
        if (isSelected) {
            result = (type == ArenaEvent.ShotType.MADE) ? selectedFilledShotPaint : selectedStrokedShotPaint;
        } else {
            result = isHome ? (type == ArenaEvent.ShotType.MADE) ? homeFilledShotPaint : homeStrokedShotPaint
                    : (type == ArenaEvent.ShotType.MADE) ? awayFilledShotPaint : awayStrokedShotPaint;
        }

        return result;
    }

    /**
     * One plotted shot. sCoordinate is in source image coordinates, which onDraw converts to view
     * coordinates on each draw. New shots start visible and unselected.
     */
    public class Shot {
        public PointF sCoordinate;
        public ArenaEvent.ShotType type;
        public boolean isHome;
        public boolean isSelected;
        public boolean show;

        public Shot(PointF pointF, ArenaEvent.ShotType shotType, boolean home) {
            this.sCoordinate = pointF;
            this.type = shotType;
            this.isHome = home;
            isSelected = false;
            show = true;
        }
    }
}
