/*
 * Binds the views of the activity's inflated layout to its annotated fields, and clears them
 * again. bind looks up each view by resource id in the given source, casts it to the type of the
 * field, and assigns it. unbind sets the same fields back to null, so the target stops holding
 * view references. The two methods must list the same fields: a field added to only one would
 * either never be set or stay bound after unbind.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.widgets.TelestrationLayout;
import com.eldavex.widgets.TelestrationView;
import com.eldavex.widgets.telestration_color_chooser.ColorChooserMenu;

/**
 * Generic over T so any subclass of the activity can reuse the same field assignments. ButterKnife
 * finds this binder by the "$$ViewBinder" suffix on the target's class name.
 */
public class RawFilmActivity$$ViewBinder<T extends RawFilmActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * For an activity bind, source is the activity itself. If an id is absent from the layout,
   * findRequiredView fails with an error that names the quoted field. Binding stops at that field
   * rather than leaving it null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single view variable is reused for every lookup; only the cast result is kept.
    view = finder.findRequiredView(source, R.id.status, "field 'mStatusView'");
    // castView takes its return type from the field being assigned. A layout element of a
    // different class than the field fails here, and the error message names that field.
    target.mStatusView = finder.castView(view, R.id.status, "field 'mStatusView'");
    view = finder.findRequiredView(source, R.id.debug, "field 'mDebugTextView'");
    target.mDebugTextView = finder.castView(view, R.id.debug, "field 'mDebugTextView'");
    view = finder.findRequiredView(source, R.id.tel_canvas, "field 'mSurface'");
    target.mSurface = finder.castView(view, R.id.tel_canvas, "field 'mSurface'");
    view = finder.findRequiredView(source, R.id.tel_layout, "field 'mTelestrationLayout'");
    target.mTelestrationLayout = finder.castView(view, R.id.tel_layout, "field 'mTelestrationLayout'");
    view = finder.findRequiredView(source, R.id.tel_container, "field 'mSurfaceContainer'");
    target.mSurfaceContainer = finder.castView(view, R.id.tel_container, "field 'mSurfaceContainer'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbarLayout'");
    target.mToolbarLayout = finder.castView(view, R.id.toolbar, "field 'mToolbarLayout'");
    view = finder.findRequiredView(source, R.id.tel_arrow, "field 'mArrowButton'");
    target.mArrowButton = finder.castView(view, R.id.tel_arrow, "field 'mArrowButton'");
    view = finder.findRequiredView(source, R.id.tel_tbar, "field 'mTBarButton'");
    target.mTBarButton = finder.castView(view, R.id.tel_tbar, "field 'mTBarButton'");
    view = finder.findRequiredView(source, R.id.tel_freehand, "field 'mFreehandButton'");
    target.mFreehandButton = finder.castView(view, R.id.tel_freehand, "field 'mFreehandButton'");
    view = finder.findRequiredView(source, R.id.tel_ellipse, "field 'mEllipseButton'");
    target.mEllipseButton = finder.castView(view, R.id.tel_ellipse, "field 'mEllipseButton'");
    view = finder.findRequiredView(source, R.id.tel_spot_shadow, "field 'mSpotShadowButton'");
    target.mSpotShadowButton = finder.castView(view, R.id.tel_spot_shadow, "field 'mSpotShadowButton'");
    view = finder.findRequiredView(source, R.id.tel_cone_shadow, "field 'mConeShadowButton'");
    target.mConeShadowButton = finder.castView(view, R.id.tel_cone_shadow, "field 'mConeShadowButton'");
    view = finder.findRequiredView(source, R.id.tel_text, "field 'mTextButton'");
    target.mTextButton = finder.castView(view, R.id.tel_text, "field 'mTextButton'");
    view = finder.findRequiredView(source, R.id.tel_color_picker, "field 'mColorPickerMenu'");
    target.mColorPickerMenu = finder.castView(view, R.id.tel_color_picker, "field 'mColorPickerMenu'");
    view = finder.findRequiredView(source, R.id.tel_cancel, "field 'mCancelButton'");
    target.mCancelButton = finder.castView(view, R.id.tel_cancel, "field 'mCancelButton'");
    view = finder.findRequiredView(source, R.id.tel_done, "field 'mDoneButton'");
    target.mDoneButton = finder.castView(view, R.id.tel_done, "field 'mDoneButton'");
    view = finder.findRequiredView(source, R.id.tel_undo, "field 'mUndoButton'");
    target.mUndoButton = finder.castView(view, R.id.tel_undo, "field 'mUndoButton'");
    view = finder.findRequiredView(source, R.id.tel_clear, "field 'mClearButton'");
    target.mClearButton = finder.castView(view, R.id.tel_clear, "field 'mClearButton'");
  }

  /**
   * Nulls all nineteen fields that bind assigns. Click listeners that the activity set on these
   * views are not removed here.
   */
  @Override public void unbind(T target) {
    target.mStatusView = null;
    target.mDebugTextView = null;
    target.mSurface = null;
    target.mTelestrationLayout = null;
    target.mSurfaceContainer = null;
    target.mLoading = null;
    target.mToolbarLayout = null;
    target.mArrowButton = null;
    target.mTBarButton = null;
    target.mFreehandButton = null;
    target.mEllipseButton = null;
    target.mSpotShadowButton = null;
    target.mConeShadowButton = null;
    target.mTextButton = null;
    target.mColorPickerMenu = null;
    target.mCancelButton = null;
    target.mDoneButton = null;
    target.mUndoButton = null;
    target.mClearButton = null;
  }
}
