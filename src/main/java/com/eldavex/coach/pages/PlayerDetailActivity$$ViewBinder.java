/*
 * Binds eight TextView fields of a PlayerDetailActivity to their views in the layout by resource
 * id, and clears them again. The bind method locates each view through the supplied Finder and
 * casts it to the field's type. The unbind method nulls the same eight fields, so the two methods
 * must list the same set.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class PlayerDetailActivity$$ViewBinder<T extends PlayerDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is handled in two steps: findRequiredView locates the view, and castView converts
   * it to the field type. In ButterKnife a missing id or a wrong view type raises an error that
   * carries the quoted field description. The activity's fields are package-private so this
   * binder, which is in the same package, can assign them directly.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.first_name_text, "field 'firstnameTextView'");
    target.firstnameTextView = finder.castView(view, R.id.first_name_text, "field 'firstnameTextView'");
    view = finder.findRequiredView(source, R.id.last_name_text, "field 'lastnameTextView'");
    target.lastnameTextView = finder.castView(view, R.id.last_name_text, "field 'lastnameTextView'");
    view = finder.findRequiredView(source, R.id.jersey_number_text, "field 'jerseyNumberTextView'");
    target.jerseyNumberTextView = finder.castView(view, R.id.jersey_number_text, "field 'jerseyNumberTextView'");
    view = finder.findRequiredView(source, R.id.positions_label, "field 'positionsLabelView'");
    target.positionsLabelView = finder.castView(view, R.id.positions_label, "field 'positionsLabelView'");
    view = finder.findRequiredView(source, R.id.positions_text, "field 'positionsTextView'");
    target.positionsTextView = finder.castView(view, R.id.positions_text, "field 'positionsTextView'");
    view = finder.findRequiredView(source, R.id.email_label, "field 'emailLabelView'");
    target.emailLabelView = finder.castView(view, R.id.email_label, "field 'emailLabelView'");
    view = finder.findRequiredView(source, R.id.email_text, "field 'emailTextView'");
    target.emailTextView = finder.castView(view, R.id.email_text, "field 'emailTextView'");
    view = finder.findRequiredView(source, R.id.access_date_text, "field 'accessDateTextView'");
    target.accessDateTextView = finder.castView(view, R.id.access_date_text, "field 'accessDateTextView'");
  }

  /**
   * Nulls exactly the fields set in bind, so the target no longer holds these views after
   * unbinding. A field added to bind also needs a line here.
   */
  @Override public void unbind(T target) {
    target.firstnameTextView = null;
    target.lastnameTextView = null;
    target.jerseyNumberTextView = null;
    target.positionsLabelView = null;
    target.positionsTextView = null;
    target.emailLabelView = null;
    target.emailTextView = null;
    target.accessDateTextView = null;
  }
}
