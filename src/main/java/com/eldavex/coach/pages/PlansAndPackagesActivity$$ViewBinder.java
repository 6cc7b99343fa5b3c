/*
 * Connects six views of the plans screen's layout to the matching fields of
 * PlansAndPackagesActivity, and lets go of them again. The activity's ButterKnife.bind(this) call
 * reaches bind after setContentView. bind looks up each view by resource id in source through the
 * Finder, then casts it to the field's declared type. unbind sets the same six fields back to
 * null.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class PlansAndPackagesActivity$$ViewBinder<T extends PlansAndPackagesActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView stops with an error that names the quoted field when the id is missing
        // from the layout, so a renamed or removed view fails at bind time.
        view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingBar'");
        target.mLoadingBar = finder.castView(view, R.id.loading, "field 'mLoadingBar'");
        view = finder.findRequiredView(source, R.id.add_extra_breakdowns_layout, "field 'mAddBreakdownsLayout'");
        target.mAddBreakdownsLayout = finder.castView(view, R.id.add_extra_breakdowns_layout, "field 'mAddBreakdownsLayout'");
        view = finder.findRequiredView(source, R.id.add_extra_breakdowns_button, "field 'mAddBreakdownsButton'");
        target.mAddBreakdownsButton = finder.castView(view, R.id.add_extra_breakdowns_button, "field 'mAddBreakdownsButton'");
        view = finder.findRequiredView(source, R.id.plans_empty_state_layout, "field 'mEmptyStateLayout'");
        target.mEmptyStateLayout = finder.castView(view, R.id.plans_empty_state_layout, "field 'mEmptyStateLayout'");
        view = finder.findRequiredView(source, R.id.order_breakdowns_button, "field 'mOrderBreakdownsButton'");
        target.mOrderBreakdownsButton = finder.castView(view, R.id.order_breakdowns_button, "field 'mOrderBreakdownsButton'");
        view = finder.findRequiredView(source, R.id.plans_contact_us, "field 'mContactUsTV'");
        target.mContactUsTV = finder.castView(view, R.id.plans_contact_us, "field 'mContactUsTV'");
    }

    /**
     * Clears exactly the fields bind set, so the activity no longer keeps its views alive.
     */
    @Override public void unbind(T target) {
        target.mLoadingBar = null;
        target.mAddBreakdownsLayout = null;
        target.mAddBreakdownsButton = null;
        target.mEmptyStateLayout = null;
        target.mOrderBreakdownsButton = null;
        target.mContactUsTV = null;
    }
}
