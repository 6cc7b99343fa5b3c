/*
 * Connects the nineteen widgets of the video page layout to the matching public fields of a
 * VideoFragment and later clears them. bind looks up each view by resource id inside source, casts
 * it to the field's declared type and assigns it. unbind sets the same fields back to null. Each
 * lookup carries a description naming the target field, so a missing view or a view of the wrong
 * type is reported against that field.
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
 * The type parameter allows the same binder to fill any VideoFragment subclass. The fields it
 * writes are declared public on VideoFragment, so this class can set them directly.
 */
public class VideoFragment$$ViewBinder<T extends VideoFragment> implements ButterKnife.ViewBinder<T> {

    /**
     * Each binding is a required lookup, so the layout passed as source must contain every id
     * listed here. The views are assigned in the order the fields are declared on the fragment.
     * Nothing here depends on that order, because each lookup stands alone.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The same local view variable is reused for each lookup. castView then narrows it to the
        // concrete widget type before the assignment.
        view = finder.findRequiredView(source, R.id.status, "field 'mStatusView'");
        target.mStatusView = (TextView) finder.castView(view, R.id.status, "field 'mStatusView'");

        view = finder.findRequiredView(source, R.id.debug, "field 'mDebugTextView'");
        target.mDebugTextView = (TextView) finder.castView(view, R.id.debug, "field 'mDebugTextView'");

        // The canvas id is bound as a TelestrationView. The fragment later uses it as the video
        // surface through getHolder.
        view = finder.findRequiredView(source, R.id.tel_canvas, "field 'mSurface'");
        target.mSurface = (TelestrationView) finder.castView(view, R.id.tel_canvas, "field 'mSurface'");

        view = finder.findRequiredView(source, R.id.tel_layout, "field 'mTelestrationLayout'");
        target.mTelestrationLayout = (TelestrationLayout) finder.castView(view, R.id.tel_layout, "field 'mTelestrationLayout'");

        view = finder.findRequiredView(source, R.id.tel_container, "field 'mSurfaceContainer'");
        target.mSurfaceContainer = (RelativeLayout) finder.castView(view, R.id.tel_container, "field 'mSurfaceContainer'");

        view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
        target.mLoading = (LinearLayout) finder.castView(view, R.id.loading, "field 'mLoading'");

        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbarLayout'");
        target.mToolbarLayout = (LinearLayout) finder.castView(view, R.id.toolbar, "field 'mToolbarLayout'");

        view = finder.findRequiredView(source, R.id.tel_arrow, "field 'mArrowButton'");
        target.mArrowButton = (ImageButton) finder.castView(view, R.id.tel_arrow, "field 'mArrowButton'");

        view = finder.findRequiredView(source, R.id.tel_tbar, "field 'mTBarButton'");
        target.mTBarButton = (ImageButton) finder.castView(view, R.id.tel_tbar, "field 'mTBarButton'");

        view = finder.findRequiredView(source, R.id.tel_freehand, "field 'mFreehandButton'");
        target.mFreehandButton = (ImageButton) finder.castView(view, R.id.tel_freehand, "field 'mFreehandButton'");

        view = finder.findRequiredView(source, R.id.tel_ellipse, "field 'mEllipseButton'");
        target.mEllipseButton = (ImageButton) finder.castView(view, R.id.tel_ellipse, "field 'mEllipseButton'");

        view = finder.findRequiredView(source, R.id.tel_spot_shadow, "field 'mSpotShadowButton'");
        target.mSpotShadowButton = (ImageButton) finder.castView(view, R.id.tel_spot_shadow, "field 'mSpotShadowButton'");

        view = finder.findRequiredView(source, R.id.tel_cone_shadow, "field 'mConeShadowButton'");
        target.mConeShadowButton = (ImageButton) finder.castView(view, R.id.tel_cone_shadow, "field 'mConeShadowButton'");

        view = finder.findRequiredView(source, R.id.tel_text, "field 'mTextButton'");
        target.mTextButton = (ImageButton) finder.castView(view, R.id.tel_text, "field 'mTextButton'");

        // The colour picker is the only non-ImageButton among the toolbar controls. It is bound as
        // a ColorChooserMenu.
        view = finder.findRequiredView(source, R.id.tel_color_picker, "field 'mColorPickerMenu'");
        target.mColorPickerMenu = (ColorChooserMenu) finder.castView(view, R.id.tel_color_picker, "field 'mColorPickerMenu'");

        view = finder.findRequiredView(source, R.id.tel_cancel, "field 'mCancelButton'");
        target.mCancelButton = (ImageButton) finder.castView(view, R.id.tel_cancel, "field 'mCancelButton'");

        view = finder.findRequiredView(source, R.id.tel_done, "field 'mDoneButton'");
        target.mDoneButton = (ImageButton) finder.castView(view, R.id.tel_done, "field 'mDoneButton'");

        view = finder.findRequiredView(source, R.id.tel_undo, "field 'mUndoButton'");
        target.mUndoButton = (ImageButton) finder.castView(view, R.id.tel_undo, "field 'mUndoButton'");

        view = finder.findRequiredView(source, R.id.tel_clear, "field 'mClearButton'");
        target.mClearButton = (ImageButton) finder.castView(view, R.id.tel_clear, "field 'mClearButton'");
    }

    /**
     * Nulling every bound field drops the fragment's references to the inflated views. Any code
     * that reads these fields after unbind will see null.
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
