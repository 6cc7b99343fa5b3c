/*
 * Connects each view field of the order screen to its view in the inflated layout, and later
 * releases them. bind looks up every field's id in source through the Finder, casts the view to
 * the field's declared type and stores it straight on the target. That direct store works because
 * the activity's fields have package access and share this package. unbind clears the same
 * nineteen fields so the target no longer holds views.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

/**
 * Auto-generated file. Do not modify!
 */
public class OrderBreakdownsActivity$$ViewBinder<T extends com.eldavex.coach.pages.OrderBreakdownsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs once the content view exists; source is what the Finder searches, which is the activity
   * itself when ButterKnife.bind(this) is called. The single view local is reused for every
   * lookup, so each result is cast and stored before the next line overwrites it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field if the id is absent, so a
    // layout missing any id stops binding there instead of leaving a field null; castView likewise
    // fails when the view's class does not match the field type.
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingBar'");
    target.mLoadingBar = finder.castView(view, R.id.loading, "field 'mLoadingBar'");
    view = finder.findRequiredView(source, R.id.purchasable_breakdowns_layout, "field 'mPurchasableBreakdownsLayout'");
    target.mPurchasableBreakdownsLayout = finder.castView(view, R.id.purchasable_breakdowns_layout, "field 'mPurchasableBreakdownsLayout'");
    view = finder.findRequiredView(source, R.id.breakdowns_expiration, "field 'mBreakdownsExpiration'");
    target.mBreakdownsExpiration = finder.castView(view, R.id.breakdowns_expiration, "field 'mBreakdownsExpiration'");
    view = finder.findRequiredView(source, R.id.checkout_button, "field 'mCheckoutButton'");
    target.mCheckoutButton = finder.castView(view, R.id.checkout_button, "field 'mCheckoutButton'");
    view = finder.findRequiredView(source, R.id.contact_us_layout, "field 'mContactUsLayout'");
    target.mContactUsLayout = finder.castView(view, R.id.contact_us_layout, "field 'mContactUsLayout'");
    // The option-one price row is the only price layout bound, because the activity sets its right
    // padding from the measured price widths; options two and three have no matching field.
    view = finder.findRequiredView(source, R.id.price_layout_option_1, "field 'mPriceLayout'");
    target.mPriceLayout = finder.castView(view, R.id.price_layout_option_1, "field 'mPriceLayout'");
    // Only the first option has a label field; the activity switches it to the singular string
    // when that option's quantity is 1.
    view = finder.findRequiredView(source, R.id.breakdowns_label_option_1, "field 'mBreakdownsLabel1'");
    target.mBreakdownsLabel1 = finder.castView(view, R.id.breakdowns_label_option_1, "field 'mBreakdownsLabel1'");
    // The three breakdown_option containers are the tappable cards; each card's count, turnaround
    // and price text views follow it, and the same group repeats for options two and three.
    view = finder.findRequiredView(source, R.id.breakdown_option_1, "field 'mBreakdownOption1'");
    target.mBreakdownOption1 = finder.castView(view, R.id.breakdown_option_1, "field 'mBreakdownOption1'");
    view = finder.findRequiredView(source, R.id.breakdowns_option_1, "field 'mNumBreakdownsOption1'");
    target.mNumBreakdownsOption1 = finder.castView(view, R.id.breakdowns_option_1, "field 'mNumBreakdownsOption1'");
    view = finder.findRequiredView(source, R.id.turnaround_time_option_1, "field 'mTurnaroundTimeOption1'");
    target.mTurnaroundTimeOption1 = finder.castView(view, R.id.turnaround_time_option_1, "field 'mTurnaroundTimeOption1'");
    view = finder.findRequiredView(source, R.id.price_option_1, "field 'mPriceOption1'");
    target.mPriceOption1 = finder.castView(view, R.id.price_option_1, "field 'mPriceOption1'");
    view = finder.findRequiredView(source, R.id.breakdown_option_2, "field 'mBreakdownOption2'");
    target.mBreakdownOption2 = finder.castView(view, R.id.breakdown_option_2, "field 'mBreakdownOption2'");
    view = finder.findRequiredView(source, R.id.breakdowns_option_2, "field 'mNumBreakdownsOption2'");
    target.mNumBreakdownsOption2 = finder.castView(view, R.id.breakdowns_option_2, "field 'mNumBreakdownsOption2'");
    view = finder.findRequiredView(source, R.id.turnaround_time_option_2, "field 'mTurnaroundTimeOption2'");
    target.mTurnaroundTimeOption2 = finder.castView(view, R.id.turnaround_time_option_2, "field 'mTurnaroundTimeOption2'");
    view = finder.findRequiredView(source, R.id.price_option_2, "field 'mPriceOption2'");
    target.mPriceOption2 = finder.castView(view, R.id.price_option_2, "field 'mPriceOption2'");
    view = finder.findRequiredView(source, R.id.breakdown_option_3, "field 'mBreakdownOption3'");
    target.mBreakdownOption3 = finder.castView(view, R.id.breakdown_option_3, "field 'mBreakdownOption3'");
    view = finder.findRequiredView(source, R.id.breakdowns_option_3, "field 'mNumBreakdownsOption3'");
    target.mNumBreakdownsOption3 = finder.castView(view, R.id.breakdowns_option_3, "field 'mNumBreakdownsOption3'");
    view = finder.findRequiredView(source, R.id.turnaround_time_option_3, "field 'mTurnaroundTimeOption3'");
    target.mTurnaroundTimeOption3 = finder.castView(view, R.id.turnaround_time_option_3, "field 'mTurnaroundTimeOption3'");
    view = finder.findRequiredView(source, R.id.price_option_3, "field 'mPriceOption3'");
    target.mPriceOption3 = finder.castView(view, R.id.price_option_3, "field 'mPriceOption3'");
  }

  /**
   * Clears exactly the fields set in bind, in the same order, so after this runs the target holds
   * no view references and every bound field reads null.
   */
  @Override public void unbind(T target) {
    target.mLoadingBar = null;
    target.mPurchasableBreakdownsLayout = null;
    target.mBreakdownsExpiration = null;
    target.mCheckoutButton = null;
    target.mContactUsLayout = null;
    target.mPriceLayout = null;
    target.mBreakdownsLabel1 = null;
    target.mBreakdownOption1 = null;
    target.mNumBreakdownsOption1 = null;
    target.mTurnaroundTimeOption1 = null;
    target.mPriceOption1 = null;
    target.mBreakdownOption2 = null;
    target.mNumBreakdownsOption2 = null;
    target.mTurnaroundTimeOption2 = null;
    target.mPriceOption2 = null;
    target.mBreakdownOption3 = null;
    target.mNumBreakdownsOption3 = null;
    target.mTurnaroundTimeOption3 = null;
    target.mPriceOption3 = null;
  }
}
