/*
 * Provides a drawing surface over a video area where the user draws, selects, drags, resizes,
 * deletes and undoes shapes: arrows, T-bars, ellipses, free-hand strokes, and spot or cone
 * shadows. Touches flow from onTouch into touchStart, touchMove and touchEnd, which either push a
 * new GlyphView onto mGlyphViews or edit the selected one. onDraw then renders the stack in order.
 * Geometry is kept as Vertex values divided by mViewWidth and mViewHeight, so paths are rebuilt
 * after a size change and exchanged with Glyph models through loadGlyph and save. Many paths call
 * mTelestrationLayoutListener without a null check, so setEditTextListener must run before touches
 * or selection.
 */
package com.eldavex.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.eldavex.R;
import com.eldavex.network.models.Glyph;
import com.eldavex.network.models.Vertex;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * TelestrationView acts as the draw frame for telestration glyphs.
 */
public class TelestrationView extends SurfaceView implements View.OnTouchListener {

    /**
     * Generic interface to communicate with the containing entity.
     */
    public interface OnTelestrationLayoutListener {
        /**
         * Called by isGlyphSelected with the mode of the glyph that was hit, after mCurrentMode
         * has already been switched to that mode.
         */
        void onChangeGlyphMode(TelestrationView.DrawingMode mode);

        /**
         * Called at the start of every touch while the view is editable, before the event is
         * dispatched by action.
         */
        void onEditTextSelected();

        /**
         * Called from touchStart with false, once a new glyph has been pushed and given its undo
         * index.
         */
        void onTelestrationViewTouched(boolean newGlyph);

        /**
         * Called during hit-testing with true whenever a spot or cone glyph is tested, even when
         * the point misses it. A later test of another glyph, or the final miss in
         * isGlyphSelected, then overrides it with false.
         */
        void onShadowSelected(boolean infillShadow);

        /**
         * Receives true on ACTION_DOWN and false on ACTION_UP.
         */
        void onDrawing(boolean drawing);

        /**
         * Receives whether the drawing differs from the last loaded or saved state. touchEnd
         * passes false when a tap too short to form a glyph is discarded.
         */
        void onTelestrationUpdated(boolean newUpdate);

        /**
         * The returned value becomes the new glyph's undoIndex. A return of EMPTY_UNDO_INDEX (-1)
         * would make the glyph behave like a loaded one: undo would skip it and its deletion would
         * not be reported.
         */
        int onGlyphDrawn();

        /**
         * Receives the undoIndex of a glyph removed by clearSelected. It is never called for
         * glyphs that came from loadGlyph.
         */
        void onGlyphDeleted(int index);
    }

    /**
     * Model class to represent a point on the View (not scaled to NxN grid).
     */
    public static class FloatPoint {
        /**
         * Coordinates are view pixels, unlike Vertex, which holds values divided by the view size.
         */
        public float x;
        public float y;

        public FloatPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * The drawing mode that the user is in.
     */
    public static enum DrawingMode {
        /**
         * loadGlyph indexes DrawingMode.values() by the stored type, so the declared order must
         * keep each ordinal equal to its typeIndex.
         */
        KOIGlyphTypeNone(0),
        KOIGlyphTypeArrow(1),
        KOIGlyphTypeDashedArrow(2),
        KOIGlyphTypeFreeHand(3),
        KOIGlyphTypeDashedFreeHand(4),
        KOIGlyphTypeT(5),
        KOIGlyphTypeDashedT(6),
        KOIGlyphTypeEllipse(7),
        KOIGlyphTypeSpot(8),
        KOIGlyphTypeCone(9),
        KOIGlyphTypeText(10),
        KOIGlyphTypeEmoji(11);

        /**
         * save writes this value to Glyph.type, and loadGlyph compares Glyph.type against it.
         */
        private final int typeIndex;

        DrawingMode(int index) {
            typeIndex = index;
        }

        public int type() {
            return typeIndex;
        }
    }

    /**
     * Drawing state.
     */
    private DrawingMode mCurrentMode;
    /**
     * Recomputed from the mode in setMode and again in touchStart. It selects FILL rather than
     * STROKE for a new glyph's paint.
     */
    private boolean mIsShadow;
    /**
     * When true, touchStart puts DASH_EFFECT on mPaint before it is copied into the new glyph.
     */
    private boolean mIsDashed;
    /**
     * When false, onTouch returns false and leaves the event to other handlers.
     */
    private boolean mIsEditable;
    /**
     * Read only in the constructor, where it selects the size passed to KOIUtils.getVideoSize.
     */
    private boolean mIsRawVideo;
    private int mColor;
    /**
     * mViewWidth and mViewHeight scale normalized vertices to pixels. They come from
     * KOIUtils.getVideoSize, not from the measured size of the view.
     */
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Last anchor touch in pixels. While drawing it stays at the start point for two-point shapes
     * and advances for free-hand strokes. While dragging it advances only when a move is applied,
     * so deltas are incremental.
     */
    private FloatPoint mPoint;

    /**
     * Interface to communicate with parent view.
     */
    private OnTelestrationLayoutListener mTelestrationLayoutListener;

    /**
     * Path, path shadow and paint objects for drawing.
     */
    private Bitmap mTempBitmap;
    /**
     * Draws into mTempBitmap, the dark overlay that shadow glyphs cut holes in.
     */
    private Canvas mTempCanvas;
    /**
     * Template for new glyphs: touchStart sets its color and dash effect, then copies it, so each
     * glyph keeps its own paint.
     */
    private Paint mPaint;
    /**
     * The CLEAR transfer mode zeroes overlay pixels under the path whatever the color, which makes
     * shadow shapes see-through.
     */
    private Paint mTransparentPaint;
    private Paint mSelectedStrokePaint;
    /**
     * Fill drawn under the overlay for a selected shadow, so it shows inside the cleared hole.
     */
    private Paint mSelectedShadowPaint;
    private Paint mSelectionHandlePaint;
    /**
     * Fills the whole overlay with OPACITY before the holes are cut.
     */
    private Paint mDarkPaint;

    /**
     * Bottom to top in draw order. The last pushed glyph is drawn last, hit-tested first, and is
     * the one undo considers.
     */
    private Stack<GlyphView> mGlyphViews = new Stack<GlyphView>();
    /**
     * Non-null only between a touchStart that creates a glyph and the following touchEnd.
     * loadGlyph also uses it as scratch and resets it to null.
     */
    private GlyphView mCurrentDrawnGlyphView;
    /**
     * The one glyph whose isSelected is true. Each code path that drops it also clears that flag,
     * except clearSelected, which removes the glyph from the stack instead.
     */
    private GlyphView mCurrentSelectedGlyphView;

    /**
     * Chosen on ACTION_DOWN by getSelectedHandles and read by touchMove to decide between resizing
     * one endpoint and dragging the whole glyph.
     */
    private HandleSelection mSelectedHandle = HandleSelection.NONE;
    /**
     * Glyph count at the last load or save. areGlyphsUpdated treats any difference from the stack
     * size as a change.
     */
    private int mLoadedGlyphsCount;

    private enum HandleSelection {
        /**
         * START and END are the endpoint handles of the selected glyph; NONE means the touch is
         * not on a handle.
         */
        START, END, NONE
    }

    /**
     * Class to represent a GlyphView (combination of a graphics.Path, the mode, and the paint)
     */
    private class GlyphView {
        /**
         * Combines a path in pixels with its normalized endpoints, so the path can be rebuilt
         * after a resize or a handle drag.
         */
        public DrawingMode mode;
        public Paint paint;
        public Path path;

        /**
         * Normalized endpoints. touchMove sets endVertex on every move while drawing; the
         * constructor leaves both null.
         */
        public Vertex startVertex;
        public Vertex endVertex;
        /**
         * Filled only for free-hand glyphs, as every sampled point; it stays null for other modes.
         */
        public List<Vertex> vertices;
        /**
         * EMPTY_UNDO_INDEX for glyphs loaded from a model, otherwise the index from onGlyphDrawn.
         */
        public int undoIndex;

        /**
         * True for glyphs drawn or moved since the last save or resetChanges; areGlyphsUpdated
         * reads it.
         */
        public boolean isNew;
        /**
         * Makes onDraw use the selection paints and endpoint handles instead of the glyph's own
         * paint.
         */
        public boolean isSelected;

        public GlyphView(Path path, DrawingMode mode, Paint paint, boolean isNew) {
            this.path = path;
            this.mode = mode;
            this.paint = paint;
            this.isNew = isNew;
        }

        /**
         * Adds cumulative vertices, useful with free hand drawing.
         */
        public void addVertices(Vertex point) {
            // Created on first use, so glyphs that never get vertices keep a null list.
            if (vertices == null) {
                vertices = new ArrayList<Vertex>();
            }
            vertices.add(point);
        }

        /**
         * Returns TRUE if the glyph is a shadow, that is Cone or Spotlight.
         */
        public boolean isShadow() {
            return (mode == DrawingMode.KOIGlyphTypeSpot || mode == DrawingMode.KOIGlyphTypeCone);
        }

        /**
         * Check if the point is over the glyph.
         */
        public boolean contains(float x, float y) {
        	// Besides testing the point, each branch reports to the listener whether a shadow
        	// glyph was tested.
        	if (mode == DrawingMode.KOIGlyphTypeArrow || mode == DrawingMode.KOIGlyphTypeDashedArrow || mode == DrawingMode.KOIGlyphTypeT || mode == DrawingMode.KOIGlyphTypeDashedT) {
        		// Line glyphs: the point must lie within the line's bounds and close enough to the line
        		mTelestrationLayoutListener.onShadowSelected(false);
                // For a vertical line the run would be zero, so it is replaced by 1. Such a line
                // is then matched through calculatedX instead.
                double changeInX = toPoint(endVertex).x - toPoint(startVertex).x == 0 ? 1 : toPoint(endVertex).x - toPoint(startVertex).x;
        		// Example: start (100,100), end (300,200) give slopeX 0.5 and bX 50. Touch
        		// (200,160) gives calculatedY 150, 10 px away, and lies inside the padded box, so
        		// it hits.
        		double slopeX = (toPoint(endVertex).y - toPoint(startVertex).y) / changeInX;
        		double bX = toPoint(endVertex).y - slopeX * toPoint(endVertex).x;
        		// Both y-from-x and x-from-y are computed because one of them gets steep near
        		// vertical or horizontal lines. A point hits if either is within LINE_TOLERANCE px
        		// and it lies within LINE_TOLERANCE px of the box spanned by the endpoints.
        		double calculatedY = slopeX * x + bX;
        		
        		// The same guard for a horizontal line, which is then matched through calculatedY.
        		double changeInY = toPoint(endVertex).y - toPoint(startVertex).y == 0 ? 1 : toPoint(endVertex).y - toPoint(startVertex).y;
        		double slopeY = (toPoint(endVertex).x - toPoint(startVertex).x) / changeInY;
        		double bY = toPoint(endVertex).x - slopeY * toPoint(endVertex).y;
        		double calculatedX = slopeY * y + bY;
        		
        		boolean checkXBetween, checkYBetween;
        		
        		// Orders the endpoints so the padded box test works whichever way the line was
        		// drawn.
        		if (toPoint(startVertex).x < toPoint(endVertex).x) {
        			 checkXBetween = x > toPoint(startVertex).x - LINE_TOLERANCE && x < toPoint(endVertex).x + LINE_TOLERANCE;
        		} else {
       			 	checkXBetween = x > toPoint(endVertex).x - LINE_TOLERANCE && x < toPoint(startVertex).x + LINE_TOLERANCE;
        		}

        		if (toPoint(startVertex).y < toPoint(endVertex).y) {
	       			 checkYBetween = y > toPoint(startVertex).y - LINE_TOLERANCE && y < toPoint(endVertex).y + LINE_TOLERANCE;
	       		} else {
	      			 checkYBetween = y > toPoint(endVertex).y - LINE_TOLERANCE && y < toPoint(startVertex).y + LINE_TOLERANCE;
	       		}

        		return checkXBetween && checkYBetween && (Math.abs(y - calculatedY) < LINE_TOLERANCE || Math.abs(x - calculatedX) < LINE_TOLERANCE);
        	} else if (mode == DrawingMode.KOIGlyphTypeEllipse) {
        		// Ellipse: the point must be close to the outline
        		mTelestrationLayoutListener.onShadowSelected(false);
        		// The center is the midpoint of the box corners, and a and b are the semi-axes.
        		float centerX  	= (toPoint(startVertex).x + toPoint(endVertex).x) / 2;
	    		float centerY	= (toPoint(startVertex).y + toPoint(endVertex).y) / 2;
	    		float a			= Math.abs(toPoint(endVertex).x - centerX);
	    		float b 		= Math.abs(toPoint(endVertex).y - centerY);
	    		//Avoid divisions by zero
	    		if (a == 0) {
	    			a = 1;
	    		}
	    		if (b == 0) {
	    			b = 1;
	    		}
	    		// The normalized equation is 1 on the outline, below 1 inside and above 1 outside,
	    		// so only a band around the edge hits. Example: box (0,0)-(200,100) gives center
	    		// (100,50), a 100 and b 50. Touch (200,50) scores 1 and hits; the center scores 0
	    		// and misses.
	    		return Math.abs(((Math.pow((x - centerX), 2) / Math.pow(a, 2)) + (Math.pow(y - centerY, 2) / Math.pow(b, 2))) - 1) < ELLIPSE_TOLERANCE;
        	} else if (isShadow()) {
        		// Cones and spotlights are hit-tested by their filled area
        		mTelestrationLayoutListener.onShadowSelected(true);
	    		// Region.setPath needs a clip region, so the path bounds, truncated to ints, serve
	    		// as the clip.
	    		RectF bounds = new RectF();
	    		path.computeBounds(bounds, true);
	    		Region r = new Region();
	    		r.setPath(path, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));
	    		return r.contains((int)x, (int)y);
	    	} else if (mode == DrawingMode.KOIGlyphTypeFreeHand) {
	    		// A free hand glyph is hit only if the point is close enough to one of its vertices
	    		if (vertices != null && vertices.size() > 0) {
		    		// Only distance to sampled vertices is checked, not to the curve between them,
		    		// within FREEHAND_TOLERANCE (50 px).
		    		for (Vertex vertex : vertices) {
	         			 if (getDistance(new FloatPoint(x, y), toPoint(vertex)) < FREEHAND_TOLERANCE) {
	         				mTelestrationLayoutListener.onShadowSelected(false);
	         				return true;
	        			 }
		    		}
		    	}
	    	} else if (mode == DrawingMode.KOIGlyphTypeText) {
	    		//TODO - Calculate when a text box is selected
	    	}
    		// Reached by misses and by modes without a hit test.
    		mTelestrationLayoutListener.onShadowSelected(false);
    		return false;
        }

        /**
         * Sets the new vertexes when selection is dragged
         */
        public void transform(float amountX, float amountY) {
        	// Translates the pixel path. The caller moves startVertex and endVertex.
        	Matrix m = new Matrix();
    		m.setTranslate(amountX, amountY);
    		path.transform(m);
    		
    		// Free-hand vertices are moved by the same delta in normalized units, so save and a
    		// later rebuild in onConfigurationChanged keep the new position.
    		if (mode == DrawingMode.KOIGlyphTypeFreeHand) {
    			for (Vertex v : vertices) {
    				v.transform(toVertex(new FloatPoint(amountX, amountY)));
    			}
    		}
        }
        
        /**
         * Rebuilds the path from the start and end vertices.
         */
        public void update() {
			// Called after a handle drag. Free-hand, text and none modes are not rebuilt here.
			switch (mode) {
			case KOIGlyphTypeDashedArrow:
			case KOIGlyphTypeArrow:
				setArrowPath(path, toPoint(startVertex), toPoint(endVertex));
	    		break;
			case KOIGlyphTypeDashedT:    	
			case KOIGlyphTypeT:
				setTBarPath(path, toPoint(startVertex), toPoint(endVertex));
	    		break;	    	
			case KOIGlyphTypeEllipse:
	    		setEllipsePath(path, toPoint(startVertex), toPoint(endVertex));
	    		break;
			case KOIGlyphTypeSpot:
	    		setSpotShadowPath(path, toPoint(startVertex), toPoint(endVertex));
	    		break;    	
			case KOIGlyphTypeCone:
	    		setConeShadowPath(path, toPoint(startVertex), toPoint(endVertex));
	    		break;			
	    	}
        }
    }

    /**
     * Converts given normalized vertex to FloatPoint object
     * that matches the dimension of the view.
     */
    private FloatPoint toPoint(Vertex orignal) {
        // Example: vertex (0.5, 0.25) with a 1280x720 size gives pixel (640, 180).
        return new FloatPoint(orignal.x * mViewWidth, orignal.y * mViewHeight);
    }

    /**
     * Converts given FloatPoint object to normalized vertex.
     */
    private Vertex toVertex(FloatPoint original) {
        // Inverse of toPoint. The scaling has no offset, so touchMove also uses it to convert
        // pixel deltas.
        return new Vertex(original.x / mViewWidth, original.y / mViewHeight);
    }

    /**
     * Sets whether the telestration view is editable or not.
     */
    public void setEditable(boolean editable) {
        mIsEditable = editable;
    }

    /**
     * Returns TRUE if the telestration view is editable.
     */
    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * Sets the listener on this view.
     */
    public void setEditTextListener(OnTelestrationLayoutListener listener) {
        mTelestrationLayoutListener = listener;
    }

    /**
     * Sets the whether the video is raw or not
     */
    public void setRawVideo(boolean isRawVideo) {
        mIsRawVideo = isRawVideo;
    }

    /**
     * Sets the mode of the telestration view (from the menu).
     */
    public void setMode(DrawingMode currentMode) {
        // touchStart recomputes the shadow and dashed flags from mCurrentMode, so they only need
        // to be correct before the next new glyph.
        mCurrentMode = currentMode;
        mIsShadow = currentMode == DrawingMode.KOIGlyphTypeSpot || currentMode == DrawingMode.KOIGlyphTypeCone;
        mIsDashed = currentMode == DrawingMode.KOIGlyphTypeDashedArrow || currentMode == DrawingMode.KOIGlyphTypeDashedT;
    }

    /**
     * Sets the color of this telestration view (from the color palette).
     */
    public void setColor(int color) {
        // Affects only glyphs created afterwards; updateColor recolors the selected one.
        mColor = color;
    }

    /**
     * Constructor.
     */
    public TelestrationView(Context context) {
        // Unlike the two-argument constructor, it does not register the touch listener, size the
        // area or create the paints.
        super(context);
    }

    /**
     * Constructor.
     */
    public TelestrationView(Context context, AttributeSet attrs) {
        // Runs when the view is inflated from a layout.
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(Color.TRANSPARENT);
        setOnTouchListener(this);
        // mIsRawVideo is still false here since no setter has run.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The second argument is true for raw video, or on a non-tablet in landscape.
        int[] size = KOIUtils.getVideoSize(isPortrait, (mIsRawVideo || (!KOIUtils.isTablet() && !isPortrait)));
        mViewWidth = size[0];
        mViewHeight = size[1];
        // Must run before any touch or load, since touchStart and loadGlyph copy mPaint.
        onCanvasInitialization();
    }

    /**
     * Creates the drawing objects.
     */
    private void onCanvasInitialization() {
        mCurrentMode = DrawingMode.KOIGlyphTypeArrow;
        mColor = KOIResourceUtils.getColor(R.color.tel_fab_color_yellow);
        mIsDashed = false;
        mIsShadow = false;

        // Shared stroke settings for glyphs. Each copy's style is then set to FILL or STROKE.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        // The color has no effect under CLEAR; the transfer mode alone empties the pixels under
        // the path.
        mTransparentPaint = new Paint();
        mTransparentPaint.setColor(KOIResourceUtils.getColor(android.R.color.transparent));
        mTransparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mSelectedStrokePaint = new Paint();
        mSelectedStrokePaint.setAntiAlias(true);
        mSelectedStrokePaint.setDither(true);
        mSelectedStrokePaint.setStyle(Paint.Style.STROKE);
        mSelectedStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mSelectedStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mSelectedStrokePaint.setStrokeWidth(STROKE_WIDTH);
        mSelectedStrokePaint.setColor(SELECTION_STROKE_COLOR);

        // Fill style, because shadows are areas rather than outlines.
        mSelectedShadowPaint = new Paint();
        mSelectedShadowPaint.setAntiAlias(true);
        mSelectedShadowPaint.setDither(true);
        mSelectedShadowPaint.setStyle(Paint.Style.FILL);
        mSelectedShadowPaint.setStrokeJoin(Paint.Join.ROUND);
        mSelectedShadowPaint.setStrokeCap(Paint.Cap.ROUND);
        mSelectedShadowPaint.setStrokeWidth(STROKE_WIDTH);
        mSelectedShadowPaint.setColor(SELECTION_FILL_COLOR);

        mSelectionHandlePaint = new Paint();
        mSelectionHandlePaint.setAntiAlias(true);
        mSelectionHandlePaint.setDither(true);
        mSelectionHandlePaint.setStyle(Paint.Style.FILL);
        mSelectionHandlePaint.setStrokeJoin(Paint.Join.ROUND);
        mSelectionHandlePaint.setStrokeCap(Paint.Cap.ROUND);
        mSelectionHandlePaint.setStrokeWidth(STROKE_WIDTH);
        mSelectionHandlePaint.setColor(SELECTION_STROKE_COLOR);

        // OPACITY is partially transparent black, so the video stays faintly visible outside the
        // shadow holes.
        mDarkPaint = new Paint();
        mDarkPaint.setColor(OPACITY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean touchConsumed = false;

        // When not editable, nothing is handled and false lets the event propagate.
        if (mIsEditable) {
            // Only this call is guarded; onDrawing and the touch handlers call the listener
            // directly.
            if (mTelestrationLayoutListener != null) {
                mTelestrationLayoutListener.onEditTextSelected();
                requestFocus();
            }

            float x = event.getX();
            float y = event.getY();
            // Other actions fall through, and the event is still reported as consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStart(x, y);
                    invalidate();
                    mTelestrationLayoutListener.onDrawing(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touchEnd(x, y);
                    invalidate();
                    mTelestrationLayoutListener.onDrawing(false);
                    break;
            }
            touchConsumed = true;
        }

        return touchConsumed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mGlyphViews is null only inside onConfigurationChanged, which restores it before
        // returning.
        if (mGlyphViews != null) {

            if (hasShadowGlyph()) {
                // A new overlay sized to the canvas is built on every frame that has a shadow
                // glyph, so holes from moved or removed shadows do not linger.
                mTempBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                mTempCanvas = new Canvas(mTempBitmap);
                mTempCanvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mDarkPaint);
            }

            for (GlyphView view : mGlyphViews) {
                if (view.isShadow()) {
                    // mTempCanvas is fresh here, because any view with isShadow() true makes
                    // hasShadowGlyph() true above.
                    mTempCanvas.drawPath(view.path, mTransparentPaint);
                    if (view.isSelected) {
                        // Drawn on the main canvas before the overlay is composited, so the tint
                        // shows only through the cleared hole.
                        canvas.drawPath(view.path, mSelectedShadowPaint);
                    }
                }
            }

            // With no shadow left this can still hold the last overlay. That is why every removal
            // path nulls it once hasShadowGlyph() turns false.
            if (mTempBitmap != null) {
                // A default paint composites the overlay over the video, with holes where shadows
                // are.
                canvas.drawBitmap(mTempBitmap, 0, 0, new Paint());
            }

            for (GlyphView view : mGlyphViews) {
                if (view.isSelected) {
                    if (!view.isShadow()) {
                    	boolean isDashed = view.mode == DrawingMode.KOIGlyphTypeDashedArrow || view.mode == DrawingMode.KOIGlyphTypeDashedT;
                        // mSelectedStrokePaint is shared, so its dash effect is set for every
                        // selected glyph rather than left from the last one.
                        mSelectedStrokePaint.setPathEffect(isDashed ? DASH_EFFECT : null);
                        canvas.drawPath(view.path, mSelectedStrokePaint);
                    }
                    
                    // No handles for free hand glyphs
                    if (view.mode != DrawingMode.KOIGlyphTypeFreeHand) {
	                    // The handles sit at the two stored points. For an ellipse these are
	                    // opposite corners of its box, not points on the outline.
	                    Path tempPath = new Path();
	                    tempPath.addCircle(toPoint(view.startVertex).x, toPoint(view.startVertex).y, HANDLE_RADIUS, Path.Direction.CW);
	                    canvas.drawPath(tempPath, mSelectionHandlePaint);
	                    tempPath.reset();
	                    tempPath.addCircle(toPoint(view.endVertex).x, toPoint(view.endVertex).y, HANDLE_RADIUS, Path.Direction.CW);
	                    canvas.drawPath(tempPath, mSelectionHandlePaint);
                    }                    
                } else {
                    // Unselected shadows are not stroked; they appear only as holes in the
                    // overlay.
                    if (!view.isShadow()) {
                        canvas.drawPath(view.path, view.paint);
                    }
                }
            }

        }
    }

    /**
     * Returns TRUE if glyph is selected.
     */
    public boolean isGyphSelected() {
        // Reports only whether a selection exists; it does no hit-testing.
        return mCurrentSelectedGlyphView != null;
    }
    
    /**
     * Checks if the new touched point coincides with an existing glyph.
     */
    public boolean isGlyphSelected(float x, float y) {
    	// Scans from the top of the stack so the most recently drawn glyph wins when glyphs
    	// overlap.
    	for (int i = mGlyphViews.size() - 1; i >= 0; i--) {
        	GlyphView view = mGlyphViews.get(i);
        	if(view.contains(x, y)) {
        		// Touching the already selected glyph keeps the selection unchanged.
        		if (mCurrentSelectedGlyphView != view) {
        			if (mCurrentSelectedGlyphView != null) {
        				mCurrentSelectedGlyphView.isSelected = false;
        			}
        			view.isSelected = true;
        			mCurrentSelectedGlyphView = view;
        		}
        		// Switch to the selected glyph's mode
        		mCurrentMode = view.mode;
        		mTelestrationLayoutListener.onChangeGlyphMode(view.mode);
        		requestFocus();
        		return true;
        	}
    	}
    	// A miss leaves any existing selection in place; touchStart cancels it right after.
    	mTelestrationLayoutListener.onShadowSelected(false);
    	return false;
    }
    
    /**
     * Initiates the drawing actions.
     */
    private void touchStart(float x, float y) {
    	// The endpoint handles of the selected glyph are checked before hit-testing, so grabbing a
    	// handle resizes rather than selects another glyph.
    	mSelectedHandle = getSelectedHandles(x, y);
	    // A new glyph is created only when the touch is neither on a handle nor on a glyph.
	    // Otherwise only mPoint is set, for dragging.
	    if (mSelectedHandle == HandleSelection.NONE && !isGlyphSelected(x, y)) {
	    	cancelSelection();
		    mIsShadow = mCurrentMode == DrawingMode.KOIGlyphTypeSpot || mCurrentMode == DrawingMode.KOIGlyphTypeCone;
	        mIsDashed = mCurrentMode == DrawingMode.KOIGlyphTypeDashedArrow || mCurrentMode == DrawingMode.KOIGlyphTypeDashedT;
	        mPaint.setPathEffect(mIsDashed ? DASH_EFFECT : null);
	        mPaint.setColor(mColor);
		    
		    Path newPath = new Path();
	        // Copied so later changes to mPaint do not alter this glyph; color and dash are fixed
	        // per glyph.
	        Paint newPaint = new Paint(mPaint);
	        newPaint.setStyle(mIsShadow ? Paint.Style.FILL : Paint.Style.STROKE);
	        // For two-point shapes touchMove resets and rebuilds this path, while free-hand
	        // strokes keep appending to it.
	        newPath.moveTo(x, y);
	
	        mCurrentDrawnGlyphView = new GlyphView(newPath, mCurrentMode, newPaint, true);
	        mCurrentDrawnGlyphView.startVertex = toVertex(new FloatPoint(x, y));
	        if (mCurrentMode == DrawingMode.KOIGlyphTypeFreeHand) {
	            mCurrentDrawnGlyphView.addVertices(toVertex(new FloatPoint(x, y)));
	        }
	        // Pushed at once so it is drawn while the finger moves. touchEnd removes it again if
	        // the gesture turns out to be a tap.
	        mGlyphViews.push(mCurrentDrawnGlyphView);
	
	        mCurrentDrawnGlyphView.undoIndex = mTelestrationLayoutListener.onGlyphDrawn();
	        mTelestrationLayoutListener.onTelestrationViewTouched(false);
	
	        // Modes without their own branch, including the dashed ones, are reported as Text.
	        String glyphType;
	        if (mCurrentMode.equals(DrawingMode.KOIGlyphTypeArrow)) {
	            glyphType = "Arrow";
	        } else if (mCurrentMode.equals(DrawingMode.KOIGlyphTypeFreeHand)) {
	            glyphType = "Freehand";
	        } else if (mCurrentMode.equals(DrawingMode.KOIGlyphTypeT)) {
	            glyphType = "TBar";
	        } else if (mCurrentMode.equals(DrawingMode.KOIGlyphTypeEllipse)) {
	            glyphType = "Circle";
	        } else if (mCurrentMode.equals(DrawingMode.KOIGlyphTypeSpot)) {
	            glyphType = "CircleSpotlight";
	        } else if (mCurrentMode.equals(DrawingMode.KOIGlyphTypeCone)) {
	            glyphType = "ConeSpotlight";
	        } else {
	            glyphType = "Text";
	        }
	
	        Map<String, Object> extraData = new HashMap<String, Object>();
	        extraData.put("Glyph Type", glyphType);
	        KOIAnalytics.getInstance().trackMap("Glyph Applied", extraData);
	    }
        // Set in every case: it is the drawing anchor for a new glyph and the drag origin for a
        // selected one.
        mPoint = new FloatPoint(x, y);
    }
    
    private HandleSelection getSelectedHandles(float x, float y) {
    	if (mCurrentSelectedGlyphView != null) {
    		// Free hand glyphs have no handles
    		if (mCurrentSelectedGlyphView.mode == DrawingMode.KOIGlyphTypeFreeHand) {
    			return HandleSelection.NONE;
    		}
    		
    		// Start is tested first, so when both endpoints are within LINE_TOLERANCE (60 px) of
    		// the touch, START wins.
    		boolean isSelectedStart = getDistance(new FloatPoint(x, y), toPoint(mCurrentSelectedGlyphView.startVertex)) < LINE_TOLERANCE;
    		if (isSelectedStart) {
    			return HandleSelection.START;
    		}
    		
    		boolean isSelectedEnd = getDistance(new FloatPoint(x, y), toPoint(mCurrentSelectedGlyphView.endVertex)) < LINE_TOLERANCE;
    		if (isSelectedEnd) {
    			return HandleSelection.END;
    		}
    	}
    	return HandleSelection.NONE;
    }

    /**
     * Continues the drawing operation.
     */
    private void touchMove(float x, float y) {
        // A touch that hit nothing creates a glyph, so this returns only when no ACTION_DOWN has
        // set up a gesture.
        if (mCurrentDrawnGlyphView == null && mCurrentSelectedGlyphView == null) {
            return;
        }

        float dx = x - mPoint.x;
        float dy = y - mPoint.y;
        Vertex dVertex = toVertex(new FloatPoint(dx, dy));
        
        Path tempPath = null;
        
        if (mCurrentDrawnGlyphView != null) {
	        // Updated on every move, even below TOUCH_TOLERANCE, so touchEnd and save see the
	        // latest end.
	        mCurrentDrawnGlyphView.endVertex = toVertex(new FloatPoint(x, y));
	        tempPath = mCurrentDrawnGlyphView.path;
        } 
        
        // Moves under 5 px on both axes are ignored. When dragging, mPoint is not advanced for
        // them, so small moves add up: steps of 2 px apply at 6 px.
        if (Math.abs(dx) >= TOUCH_TOLERANCE || Math.abs(dy) >= TOUCH_TOLERANCE) {
        	 if (mCurrentSelectedGlyphView != null) {
        		 // With a handle grabbed, only that endpoint moves, then the path is rebuilt from
        		 // both.
        		 if (mSelectedHandle != HandleSelection.NONE) {
        			 if (mSelectedHandle == HandleSelection.START) {
        				 mCurrentSelectedGlyphView.startVertex.transform(dVertex);
        			 } else if (mSelectedHandle == HandleSelection.END) {
        				 mCurrentSelectedGlyphView.endVertex.transform(dVertex);
        			 }
        			 mCurrentSelectedGlyphView.update();
        		 } else {
        			 // Without a handle the whole glyph is dragged: both endpoints, and the path
        			 // through transform, which also moves free-hand vertices.
        			 mCurrentSelectedGlyphView.startVertex.transform(dVertex);
        			 mCurrentSelectedGlyphView.endVertex.transform(dVertex);
        			 mCurrentSelectedGlyphView.transform(dx, dy);
        		 }
        		 
        		 mPoint.x = x;
        		 mPoint.y = y;
        		 mCurrentSelectedGlyphView.isNew = true;
        	 } else if (mCurrentDrawnGlyphView != null) {
        		 // Two-point shapes are rebuilt from the fixed anchor to the current touch.
        		 switch (mCurrentMode) {
                 case KOIGlyphTypeDashedArrow:
                 case KOIGlyphTypeArrow:
                     setArrowPath(tempPath, mPoint, new FloatPoint(x, y));
                     break;
     	    	case KOIGlyphTypeDashedT:    	
                 case KOIGlyphTypeT:
                     setTBarPath(tempPath, mPoint, new FloatPoint(x, y));
                     break;
                 case KOIGlyphTypeEllipse:
                 	setEllipsePath(tempPath, mPoint, new FloatPoint(x, y));
                 	break;
                 case KOIGlyphTypeSpot:
					setSpotShadowPath(tempPath, mPoint, new FloatPoint(x, y));
					break;    	
                 case KOIGlyphTypeCone:
					setConeShadowPath(tempPath, mPoint, new FloatPoint(x, y));
					break;
                 case KOIGlyphTypeFreeHand:
                     // Uses the previous point as control and the midpoint as end, which smooths
                     // the stroke; loadGlyph and onConfigurationChanged rebuild with the same
                     // scheme.
                     tempPath.quadTo(mPoint.x, mPoint.y, (mPoint.x + x) / 2, (mPoint.y + y) / 2);
                     mCurrentDrawnGlyphView.addVertices(toVertex(new FloatPoint(x, y)));
                     mPoint = new FloatPoint(x, y);
                     break;
        		 }
        	 }
        }
    }

    /**
     * Completes the drawing operation.
     */
    private void touchEnd(float x, float y) {
        if (mCurrentDrawnGlyphView != null) {
            boolean glyphUpdated = true;
            // Only start and release are compared, so a free-hand stroke that ends within 5 px of
            // where it began is also discarded.
            float dx = x - toPoint(mCurrentDrawnGlyphView.startVertex).x;
            float dy = y - toPoint(mCurrentDrawnGlyphView.startVertex).y;
            if (Math.abs(dx) < TOUCH_TOLERANCE && Math.abs(dy) < TOUCH_TOLERANCE) {
                mGlyphViews.remove(mCurrentDrawnGlyphView);
                glyphUpdated = false;
                // Drops the stale overlay once the last shadow is gone, since onDraw composites
                // any non-null mTempBitmap.
                if (!hasShadowGlyph()) {
                    mTempBitmap = null;
                }
            }

            mTelestrationLayoutListener.onTelestrationUpdated(glyphUpdated);
            mCurrentDrawnGlyphView = null;
        } else if (mCurrentSelectedGlyphView != null) {
            // Ends a drag or resize; the glyph stays selected.
            mTelestrationLayoutListener.onTelestrationUpdated(areGlyphsUpdated());
        }
    }
    
    /**
     * Delete the selected guide and cancel selection.
     * Returns TRUE if an element was deleted.
     */
    public boolean clearSelected() {
        if (mCurrentSelectedGlyphView == null) {
            return false;
        }

        // Unlike undo, this can remove any glyph in the stack, including loaded ones.
        mGlyphViews.remove(mCurrentSelectedGlyphView);
        // EMPTY_UNDO_INDEX marks glyphs loaded through loadGlyph, which have no undo entry to report.
        if (mCurrentSelectedGlyphView.undoIndex != EMPTY_UNDO_INDEX) {
            mTelestrationLayoutListener.onGlyphDeleted(mCurrentSelectedGlyphView.undoIndex);
        }
        mCurrentSelectedGlyphView = null;

        if (!hasShadowGlyph()) {
            mTempBitmap = null;
        }

        invalidate();

        return true;
    }

    /**
     * Resets the drawing.
     */
    public void clearAll() {
        // Does not reset mLoadedGlyphsCount or notify the listener, so areGlyphsUpdated reports a
        // change if glyphs had been loaded or saved.
        mGlyphViews.clear();
        mCurrentSelectedGlyphView = null;
        mTempBitmap = null;
        invalidate();
    }

    /**
     * Returns TRUE if there is there are guide elements on this telestration view
     */
    public boolean isClearable() {
        return !mGlyphViews.isEmpty();
    }

    /**
     * Deletes the last glyph drawn on this view.
     */
    public void undo() {
        if (mGlyphViews.size() > 0) {

        	// Only the top glyph is considered. When it was loaded, nothing is removed, so undo
        	// never reaches glyphs below a loaded one on top.
        	boolean addToUndo = mGlyphViews.peek().undoIndex != EMPTY_UNDO_INDEX;


        	if (addToUndo) {
        		mGlyphViews.pop();
        	}//else it is one that was already in the draw and can't be undone

            if (!hasShadowGlyph()) {
                mTempBitmap = null;
            }

            if (mCurrentSelectedGlyphView != null) {
                mCurrentSelectedGlyphView.isSelected = false;
                mCurrentSelectedGlyphView = null;
            }

            invalidate();
            // Reported even when nothing was popped, and without onGlyphDeleted.
            mTelestrationLayoutListener.onTelestrationUpdated(areGlyphsUpdated());
        }
    }

    /**
     * Removes the actual glyph selection.
     */
    public void cancelSelection() {
        if (mCurrentSelectedGlyphView != null) {
            mCurrentSelectedGlyphView.isSelected = false;
            mCurrentSelectedGlyphView = null;
            invalidate();
        }
    }

    /**
     * Rotates a point given an angle and the center
     */
    private Point rotatePoint(float centerX, float centerY, double angle, float x, float y) {
        // Standard 2D rotation about the center, truncated to int. Example: (10,0) about the
        // origin by 90 degrees gives (0,10), which is a clockwise turn on screen, since y grows
        // downward.
        final double sinAngle = Math.sin(angle);
        final double cosAngle = Math.cos(angle);

        // Compute relative position.
        float dx = x - centerX;
        float dy = y - centerY;

        // Rotate relative position.
        double xNew  = dx * cosAngle - dy * sinAngle;
        double yNew  = dx * sinAngle + dy * cosAngle;

        // Compute absolute coordinates.
        Point point = new Point();
        point.x = (int) (centerX + xNew);
        point.y = (int) (centerY + yNew);

        return point;
    }

    /**
     * Returns TRUE if the telestration has a glyph with shadow, that is Cone or Spotlight
     */
    private boolean hasShadowGlyph() {
        // Scans the whole stack; called on each frame and after each removal.
        for (GlyphView view : mGlyphViews) {
            if (view.isShadow()) {
                return true;
            }
        }
        return false;
    }

    private double getDistance(FloatPoint p1, FloatPoint p2) {
        // Euclidean distance in pixels.
        return Math.sqrt(Math.pow((p1.x - p2.x), 2) + Math.pow((p1.y - p2.y), 2));
    }

    /**
     * Prepares the path for an ARROW.
     */
    private void setArrowPath(Path tempPath, FloatPoint start, FloatPoint end) {
        // Draws the shaft, then two barbs of BAR_LENGTH at ARROW_ANGLE either side of it, each
        // added as a separate subpath at the tip.
        tempPath.reset();
        tempPath.moveTo(start.x, start.y);
        tempPath.lineTo(end.x, end.y);

        double mainSlope = (end.y - start.y) / (end.x - start.x);
        double mainAngle = Math.atan(mainSlope);
        double arrowAngle = Math.toRadians(ARROW_ANGLE);

        double angle1 = mainAngle + arrowAngle;
        float l1x = (float) (BAR_LENGTH * Math.cos(angle1));
        float l1y = (float) (BAR_LENGTH * Math.sin(angle1));
        // atan only spans -90 to 90 degrees, so for a rightward arrow the barbs are flipped to
        // point back toward the start. Example: (0,0) to (100,0) gives barbs at 180+30 and 180-30
        // degrees.
        l1x = end.x > start.x ? -l1x : l1x;
        l1y = end.x > start.x ? -l1y : l1y;
        Path tempPath1 = new Path();
        tempPath1.moveTo(end.x, end.y);
        tempPath1.lineTo(end.x + l1x, end.y + l1y);
        tempPath.addPath(tempPath1);

        double angle2 = mainAngle - arrowAngle;
        float l2x = (float) (BAR_LENGTH * Math.cos(angle2));
        float l2y = (float) (BAR_LENGTH * Math.sin(angle2));
        l2x = end.x > start.x ? -l2x : l2x;
        l2y = end.x > start.x ? -l2y : l2y;
        Path tempPath2 = new Path();
        tempPath2.moveTo(end.x, end.y);
        tempPath2.lineTo(end.x + l2x, end.y + l2y);
        tempPath.addPath(tempPath2);
    }

    /**
     * Prepares the path for a TBAR.
     */
    private void setTBarPath(Path tempPath, FloatPoint start, FloatPoint end) {
        // The crossbar is perpendicular to the shaft at the end point and BAR_LENGTH long each
        // way.
        tempPath.reset();
        tempPath.moveTo(start.x, start.y);
        tempPath.lineTo(end.x, end.y);

        // For a vertical shaft the run becomes 1, giving a steep slope and a nearly horizontal
        // bar.
        double deltaX = end.x - start.x == 0 ? 1 : end.x - start.x;

        double mainSlope = (end.y - start.y) / deltaX;
        // A horizontal shaft gives mainSlope 0, barSlope negative infinity, and barAngle -90
        // degrees, so the bar is vertical.
        double barSlope = -1 / mainSlope;
        double barAngle = Math.atan(barSlope);

        float l1x = (float) (BAR_LENGTH * Math.cos(barAngle));
        float l1y = (float) (BAR_LENGTH * Math.sin(barAngle));
        Path tempPath1 = new Path();
        tempPath1.moveTo(end.x, end.y);
        tempPath1.lineTo(end.x + l1x, end.y + l1y);
        tempPath.addPath(tempPath1);

        Path tempPath2 = new Path();
        tempPath2.moveTo(end.x, end.y);
        tempPath2.lineTo(end.x - l1x, end.y - l1y);
        tempPath.addPath(tempPath2);
    }

    /**
     * Prepares the drawing path for an ELLIPSE.
     */
    private void setEllipsePath(Path tempPath, FloatPoint start, FloatPoint end) {
        // The two points are opposite corners of the ellipse's bounding box.
        tempPath.reset();
        RectF mOval = new RectF();
        mOval.set(start.x,  start.y, end.x, end.y);
        tempPath.addOval(mOval, Path.Direction.CW);
    }

    /**
     * Prepares the drawing path for a CIRCLE SHADOW.
     */
    private void setSpotShadowPath(Path tempPath, FloatPoint start, FloatPoint end) {
        // The segment is the circle's diameter. Example: (0,0) and (60,80) give center (30,40) and
        // radius 50.
        float centerX = (start.x + end.x) / 2;
        float centerY = (start.y + end.y) / 2;

        float radius = ((float) getDistance(start, end)) / 2;

        tempPath.reset();
        tempPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
    }

    /**
     * Prepares the drawing path for a CONE SHADOW..
     */
    private void setConeShadowPath(Path tempPath, FloatPoint start, FloatPoint end) {
        // Builds a sector centered on start, with radius equal to the drag length, CONE_ANGLE wide
        // and centered on the direction toward end.
        tempPath.reset();

        tempPath.moveTo(start.x, start.y);

        double coneAngle = Math.toRadians(CONE_ANGLE);

        double slope = (end.y - start.y) / (end.x - start.x);
        // The arc starts half the cone angle before the drag direction. Example: (0,0) to (100,0)
        // sweeps from -12 to +12 degrees.
        double angle = Math.atan(slope) - (coneAngle / 2);

        // atan loses direction for leftward drags, so a half turn is added.
        if (end.x < start.x) {
            angle += Math.PI;
        }

        RectF mOval = new RectF();
        Point mRay1 = rotatePoint(start.x, start.y, coneAngle / 2, end.x, end.y);
        Point mRay2 = rotatePoint(start.x, start.y, -coneAngle / 2, end.x, end.y);

        float radius = (float) getDistance(start, end);

        mOval.set(start.x - radius, start.y - radius, start.x + radius, start.y + radius);

        tempPath.lineTo(mRay1.x, mRay1.y);
        tempPath.moveTo(mRay2.x, mRay2.y);
        tempPath.arcTo(mOval, (float) Math.toDegrees(angle), (float) CONE_ANGLE);
        tempPath.lineTo(start.x, start.y);
    }

    /**
     * Draws a glyph from the Glyph model.
     */
    public void loadGlyph(Glyph glyph) {
        // Models with fewer than two vertices are ignored.
        if (glyph.vertices.size() < 2) {
            return;
        }

        // Clones keep the view from sharing these vertices with the model. The first two vertices
        // serve as start and end for every mode, including free-hand.
        Vertex start = glyph.vertices.get(0).getClone();
        Vertex end   = glyph.vertices.get(1).getClone();

        // The string is parsed as a color, such as the "#RRGGBB" form that save writes.
        int color = Color.parseColor(glyph.color);
        DrawingMode mode = DrawingMode.values()[glyph.type.intValue()];
        boolean isDashed = glyph.type.equals(DrawingMode.KOIGlyphTypeDashedArrow.type()) ||
                           glyph.type.equals(DrawingMode.KOIGlyphTypeDashedT.type()) || 
                           glyph.type.equals(DrawingMode.KOIGlyphTypeDashedFreeHand.type());
        Path path = new Path();
        
        Paint newPaint = new Paint(mPaint);
        // Always STROKE, even for shadow modes; onDraw never draws a shadow with its own paint, so
        // that style is not used.
        newPaint.setStyle(Paint.Style.STROKE);
        newPaint.setPathEffect(isDashed ? DASH_EFFECT : null);
        newPaint.setColor(color);

        mCurrentDrawnGlyphView = new GlyphView(path, mode, newPaint, false);
        mCurrentDrawnGlyphView.startVertex = start;
        mCurrentDrawnGlyphView.endVertex = end;
        // EMPTY_UNDO_INDEX keeps loaded glyphs out of undo and out of onGlyphDeleted. isNew false
        // keeps them from counting as changes.
        mCurrentDrawnGlyphView.undoIndex = EMPTY_UNDO_INDEX;
        
        // Free-hand glyphs keep every vertex, and the first of them repeats start.
        if (glyph.type.equals(DrawingMode.KOIGlyphTypeFreeHand.type()) || glyph.type.equals(DrawingMode.KOIGlyphTypeDashedFreeHand.type())) {
        	for (Vertex vertex : glyph.vertices) {
         		mCurrentDrawnGlyphView.addVertices(vertex.getClone());
        	}
        }
        mGlyphViews.push(mCurrentDrawnGlyphView);

        // mPoint serves as the running previous point for the free-hand rebuild and ends at the
        // last vertex.
        mPoint = toPoint(start);

        if (glyph.type.equals(DrawingMode.KOIGlyphTypeArrow.type()) ||
            glyph.type.equals(DrawingMode.KOIGlyphTypeDashedArrow.type())) {
            setArrowPath(path, toPoint(start), toPoint(end));
        } else if (glyph.type.equals(DrawingMode.KOIGlyphTypeT.type()) ||
        		   glyph.type.equals(DrawingMode.KOIGlyphTypeDashedT.type())) {
            setTBarPath(path, toPoint(start), toPoint(end));
        } else if (glyph.type.equals(DrawingMode.KOIGlyphTypeFreeHand.type()) || glyph.type.equals(DrawingMode.KOIGlyphTypeDashedFreeHand.type())) {
        	path.reset();
            path.moveTo(mPoint.x, mPoint.y);
        	for (Vertex vertex : mCurrentDrawnGlyphView.vertices) {
        	    // The first vertex equals start, so the first segment has zero length; the rest
        	    // match touchMove's midpoint smoothing.
        	    path.quadTo(mPoint.x, mPoint.y, (toPoint(vertex).x + mPoint.x) / 2, (toPoint(vertex).y + mPoint.y) / 2);
        		mPoint = toPoint(vertex);
        	}
        } else if (glyph.type.equals(DrawingMode.KOIGlyphTypeEllipse.type())) {
        	setEllipsePath(path, toPoint(start), toPoint(end));
        } else if (glyph.type.equals(DrawingMode.KOIGlyphTypeSpot.type())) {
        	setSpotShadowPath(path, toPoint(start), toPoint(end));
        } else if (glyph.type.equals(DrawingMode.KOIGlyphTypeCone.type())) {
        	setConeShadowPath(path, toPoint(start), toPoint(end));
        }

        mCurrentDrawnGlyphView = null;

        // Loaded glyphs count as the baseline for areGlyphsUpdated.
        mLoadedGlyphsCount++;

        invalidate();
    }

    /**
     * With the count at zero, areGlyphsUpdated reports a change whenever any glyph exists.
     */
    public void resetGlyphsCount() {
        mLoadedGlyphsCount = 0;
    }

    /**
     * Converts the glyph views to model glyphs.
     */
    public List<Glyph> save(List<Glyph> glyphs) {
        // Appends to the caller's list and clears isNew on every glyph, making the current stack
        // the new baseline.
        for (int i = 0; i < mGlyphViews.size(); i++) {
            GlyphView view = mGlyphViews.get(i);
            view.isNew = false;
            Glyph glyph = new Glyph();
            glyph.type = view.mode.type();
            // Masks off alpha and writes six hex digits. Example: 0xFF2BABF5 gives "#2BABF5".
            glyph.color = String.format("#%06X", (0xFFFFFF & view.paint.getColor()));
            glyph.text = "";
            glyph.zIndex = 0;
            
            if (view.mode == DrawingMode.KOIGlyphTypeFreeHand || view.mode == DrawingMode.KOIGlyphTypeDashedFreeHand) {
            	// The list object itself is shared, not copied, as are the endpoint vertex objects
            	// below.
            	glyph.vertices = view.vertices;	
            } else {
            	glyph.vertices = new ArrayList<Vertex>();
                glyph.vertices.add(view.startVertex);
                glyph.vertices.add(view.endVertex);
            }

            glyphs.add(glyph);
        }
        
        mLoadedGlyphsCount = mGlyphViews.size();
        return glyphs;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Overrides the measured height to 16:9 of the width. Example: 1080 wide gives 607 high.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = this.getMeasuredWidth();
        // Height follows a 16:9 aspect ratio
        int adjHeight = (int) (measuredWidth * 9.0 / 16.0);

        this.setMeasuredDimension(measuredWidth, adjHeight);
    }

    public boolean areGlyphsUpdated() {

        // Example: 3 loaded plus 1 drawn gives 4 against 3, which is true. After undo the count is
        // back to 3 and no glyph is new, which is false.
        if (mLoadedGlyphsCount != mGlyphViews.size()) {
            return true;
        }

        for (Iterator<GlyphView> i = mGlyphViews.iterator(); i.hasNext();) {
            GlyphView item = i.next();
            if (item.isNew) {
                return true;
            }
        }

        return false;
    }


    /**
     * Leaves mLoadedGlyphsCount as it is, so a count difference still reports a change.
     */
    public void resetChanges() {

        for (Iterator<GlyphView> i = mGlyphViews.iterator(); i.hasNext();) {
            GlyphView item = i.next();
            item.isNew = false;
        }
    }

    /**
     * Same effect as cancelSelection.
     */
    public void deselectAll() {
        if (mCurrentSelectedGlyphView != null) {
            mCurrentSelectedGlyphView.isSelected = false;
            mCurrentSelectedGlyphView = null;
            invalidate();
        }
    }

    public boolean updateColor(int color) {
        // Shadows are skipped because their paint color is never drawn.
        if (mCurrentSelectedGlyphView != null && !mCurrentSelectedGlyphView.isShadow()) {
            // Returns true only when the color actually changes. isNew is not set, so
            // areGlyphsUpdated does not count this change.
            if (mCurrentSelectedGlyphView.paint.getColor() != color) {
                mCurrentSelectedGlyphView.paint.setColor(color);
                invalidate();
                return true;
            }
        }
        return false;
    }

    public void onConfigurationChanged(boolean isFullScreen) {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The size comes from orientation and the full-screen flag, not from the mRawVideo state
        // used in the constructor.
        int[] size = KOIUtils.getVideoSize(isPortrait, isFullScreen);
        mViewWidth = size[0];
        mViewHeight = size[1];

        Stack<GlyphView> glyphsDrawn = mGlyphViews;
        mGlyphViews = null;
        // Drops the overlay, so onDraw builds a new one at the new canvas size.
        mTempBitmap = null;
        invalidate();
        mGlyphViews = glyphsDrawn;

        // Rebuilds each path from its normalized vertices at the new size; selection and undo
        // state are untouched.
        for (GlyphView view : mGlyphViews) {
            Path path = view.path;
            Vertex start = view.startVertex;
            Vertex end = view.endVertex;
            mPoint = toPoint(start);

            if (view.mode == DrawingMode.KOIGlyphTypeArrow || view.mode == DrawingMode.KOIGlyphTypeDashedArrow) {
                setArrowPath(path, toPoint(start), toPoint(end));
            } else if (view.mode == DrawingMode.KOIGlyphTypeT || view.mode == DrawingMode.KOIGlyphTypeDashedT) {
                setTBarPath(path, toPoint(start), toPoint(end));
            } else if (view.mode == DrawingMode.KOIGlyphTypeFreeHand) {
                path.reset();
                path.moveTo(mPoint.x, mPoint.y);
                for (Vertex vertex : view.vertices) {
                    path.quadTo(mPoint.x, mPoint.y, (toPoint(vertex).x + mPoint.x) / 2, (toPoint(vertex).y + mPoint.y) / 2);
                    mPoint = toPoint(vertex);
                }
            } else if (view.mode == DrawingMode.KOIGlyphTypeEllipse) {
                setEllipsePath(path, toPoint(start), toPoint(end));
            } else if (view.mode == DrawingMode.KOIGlyphTypeSpot) {
                setSpotShadowPath(path, toPoint(start), toPoint(end));
            } else if (view.mode == DrawingMode.KOIGlyphTypeCone) {
                setConeShadowPath(path, toPoint(start), toPoint(end));
            }
        }

        invalidate();
    }

    /**
     * Constants.
     */
    private static final DashPathEffect DASH_EFFECT = new DashPathEffect(new float[] { 20, 40 } , 0);
    /**
     * Color of selected strokes and of the endpoint handles.
     */
    private static final int SELECTION_STROKE_COLOR = Color.parseColor("#2BABF5");
    /**
     * Tint drawn inside a selected shadow; the leading byte is alpha, making it translucent.
     */
    private static final int SELECTION_FILL_COLOR = Color.parseColor("#77FF0000");

    /**
     * ARGB fill for the overlay around shadows.
     */
    private static final int OPACITY = 0x99000000;

    /**
     * These pixel sizes are read from resources once, when the class loads.
     */
    private static float STROKE_WIDTH = KOIResourceUtils.getDimensionInPx(R.dimen.tel_stroke_width);
    private static int BAR_LENGTH     = KOIResourceUtils.getDimensionInPx(R.dimen.tel_bar_length);
    private static int HANDLE_RADIUS = KOIResourceUtils.getDimensionInPx(R.dimen.tel_handle_radius);

    /**
     * All tolerances except ELLIPSE_TOLERANCE are in pixels.
     */
    private static final float TOUCH_TOLERANCE = 5;
    private static final int   LINE_TOLERANCE = 60;
    private static final float FREEHAND_TOLERANCE = 50;
    /**
     * Unitless band around 1 in the ellipse equation used by contains.
     */
    private static final double ELLIPSE_TOLERANCE = 0.2;

    /**
     * Marks loaded glyphs, which undo skips and whose deletion is not reported.
     */
    private static final int EMPTY_UNDO_INDEX = -1;

    /**
     * Both angles are in degrees and converted with Math.toRadians where used.
     */
    private static final double ARROW_ANGLE = 30;
    private static final double CONE_ANGLE  = 24;
}
