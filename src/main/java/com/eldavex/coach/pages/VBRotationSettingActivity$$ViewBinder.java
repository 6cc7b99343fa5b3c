/*
 * Binds the rotation settings screen's help button and two option panels into the activity's
 * fields by id, and nulls all three on unbind.
 */
package com.eldavex.coach.pages;

import android.view.View;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class VBRotationSettingActivity$$ViewBinder<T extends com.eldavex.coach.pages.VBRotationSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vb_help, "field 'mHelp'");
    // Only mHelp is cast to its declared layout type; the two option panels stay plain views.
    target.mHelp = finder.castView(view, R.id.vb_help, "field 'mHelp'");
    view = finder.findRequiredView(source, R.id.vb_intl, "field 'vb_intl'");
    target.vb_intl = view;
    view = finder.findRequiredView(source, R.id.vb_us, "field 'vb_us'");
    target.vb_us = view;
  }

  @Override public void unbind(T target) {
    target.mHelp = null;
    target.vb_intl = null;
    target.vb_us = null;
  }
}
