/*
 * Connects each annotated view field of the checkout activity to its view in the inflated layout,
 * and later clears those references again. bind walks a fixed series of layout ids, finds each
 * view in the source and casts it to the field's declared type before assigning it on the target.
 * unbind resets the same eighteen fields to null. Both methods must stay in step with the fields
 * declared on the activity, so a field added there needs a lookup in bind and a matching reset in
 * unbind.
 */
package com.eldavex.coach.pages;

import android.view.View;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class BreakdownsCheckoutActivity$$ViewBinder<T extends BreakdownsCheckoutActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required. If an id is absent from the source, findRequiredView fails with
   * an error that quotes the description string, so a layout missing any of these views stops
   * binding at that field. castView then converts the found View to the field's declared type and
   * reports the same description if the view has a different type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.breakdown_option, "field 'mBreakdownOption'");
    target.mBreakdownOption = finder.castView(view, R.id.breakdown_option, "field 'mBreakdownOption'");
    view = finder.findRequiredView(source, R.id.breakdowns_option, "field 'mNumBreakdownsOption'");
    target.mNumBreakdownsOption = finder.castView(view, R.id.breakdowns_option, "field 'mNumBreakdownsOption'");
    view = finder.findRequiredView(source, R.id.turnaround_time_option, "field 'mTurnaroundTimeOption'");
    target.mTurnaroundTimeOption = finder.castView(view, R.id.turnaround_time_option, "field 'mTurnaroundTimeOption'");
    view = finder.findRequiredView(source, R.id.price_option, "field 'mPriceOption'");
    target.mPriceOption = finder.castView(view, R.id.price_option, "field 'mPriceOption'");
    view = finder.findRequiredView(source, R.id.breakdowns_label, "field 'mBreakdownsLabel'");
    target.mBreakdownsLabel = finder.castView(view, R.id.breakdowns_label, "field 'mBreakdownsLabel'");
    view = finder.findRequiredView(source, R.id.first_name, "field 'mFirstName'");
    target.mFirstName = finder.castView(view, R.id.first_name, "field 'mFirstName'");
    view = finder.findRequiredView(source, R.id.last_name, "field 'mLastName'");
    target.mLastName = finder.castView(view, R.id.last_name, "field 'mLastName'");
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.city, "field 'mCity'");
    target.mCity = finder.castView(view, R.id.city, "field 'mCity'");
    view = finder.findRequiredView(source, R.id.state, "field 'mState'");
    target.mState = finder.castView(view, R.id.state, "field 'mState'");
    view = finder.findRequiredView(source, R.id.zip_code, "field 'mZipCode'");
    target.mZipCode = finder.castView(view, R.id.zip_code, "field 'mZipCode'");
    view = finder.findRequiredView(source, R.id.card_number, "field 'mCardNumber'");
    target.mCardNumber = finder.castView(view, R.id.card_number, "field 'mCardNumber'");
    view = finder.findRequiredView(source, R.id.exp_month, "field 'mExpMonth'");
    target.mExpMonth = finder.castView(view, R.id.exp_month, "field 'mExpMonth'");
    view = finder.findRequiredView(source, R.id.exp_year, "field 'mExpYear'");
    target.mExpYear = finder.castView(view, R.id.exp_year, "field 'mExpYear'");
    // The CVV field is looked up under the card_ccv layout id, so the field name and the id are
    // spelled differently.
    view = finder.findRequiredView(source, R.id.card_ccv, "field 'mCardCVV'");
    target.mCardCVV = finder.castView(view, R.id.card_ccv, "field 'mCardCVV'");
    view = finder.findRequiredView(source, R.id.purchase_button, "field 'mPurchaseButton'");
    target.mPurchaseButton = finder.castView(view, R.id.purchase_button, "field 'mPurchaseButton'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
    // The scroll view that wraps the billing form is bound so showLoading can hide the whole form
    // in one step.
    view = finder.findRequiredView(source, R.id.billing_info_scroll_view, "field 'mBillingInfoSV'");
    target.mBillingInfoSV = finder.castView(view, R.id.billing_info_scroll_view, "field 'mBillingInfoSV'");
  }

  /**
   * Releases every view reference that bind assigned, so the activity no longer holds its views.
   * Each field bound above has a matching reset here, in the same order.
   */
  @Override public void unbind(T target) {
    target.mBreakdownOption = null;
    target.mNumBreakdownsOption = null;
    target.mTurnaroundTimeOption = null;
    target.mPriceOption = null;
    target.mBreakdownsLabel = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mAddress = null;
    target.mCity = null;
    target.mState = null;
    target.mZipCode = null;
    target.mCardNumber = null;
    target.mExpMonth = null;
    target.mExpYear = null;
    target.mCardCVV = null;
    target.mPurchaseButton = null;
    target.mLoading = null;
    target.mBillingInfoSV = null;
  }
}
