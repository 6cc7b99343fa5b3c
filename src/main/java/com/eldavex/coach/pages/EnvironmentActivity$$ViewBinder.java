/*
 * Wires the six view fields of EnvironmentActivity to views in its inflated layout and clears them
 * again. bind looks each id up with findRequiredView and then casts it to the field's declared
 * type. The quoted field description is what ButterKnife puts in its exception when a view is
 * missing or has the wrong type. unbind nulls the same six fields so the activity stops holding
 * the views.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.eldavex.coach.R;

public class EnvironmentActivity$$ViewBinder<T extends EnvironmentActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so the layout must contain all six ids before any field is assigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.environments_static_environments, "field 'mStaticEnvironmentsListView'");
    target.mStaticEnvironmentsListView = finder.<ListView>castView(view, R.id.environments_static_environments, "field 'mStaticEnvironmentsListView'");
    view = finder.findRequiredView(source, R.id.environments_dynamic_environments, "field 'mDynamicEnvironmentsListView'");
    target.mDynamicEnvironmentsListView = finder.<ListView>castView(view, R.id.environments_dynamic_environments, "field 'mDynamicEnvironmentsListView'");
    view = finder.findRequiredView(source, R.id.environments_debug_switch, "field 'mDebugSwitch'");
    target.mDebugSwitch = finder.<Switch>castView(view, R.id.environments_debug_switch, "field 'mDebugSwitch'");
    view = finder.findRequiredView(source, R.id.login_as, "field 'mLoginAs'");
    target.mLoginAs = finder.<EditText>castView(view, R.id.login_as, "field 'mLoginAs'");
    view = finder.findRequiredView(source, R.id.environments_upload_switch, "field 'mUploadSwitch'");
    target.mUploadSwitch = finder.<Switch>castView(view, R.id.environments_upload_switch, "field 'mUploadSwitch'");
    view = finder.findRequiredView(source, R.id.environments_roster_switch, "field 'mV3RosterSwitch'");
    target.mV3RosterSwitch = finder.<Switch>castView(view, R.id.environments_roster_switch, "field 'mV3RosterSwitch'");
  }

  /**
   * The fields are the same six set in bind.
   */
  @Override public void unbind(T target) {
    target.mStaticEnvironmentsListView = null;
    target.mDynamicEnvironmentsListView = null;
    target.mDebugSwitch = null;
    target.mLoginAs = null;
    target.mUploadSwitch = null;
    target.mV3RosterSwitch = null;
  }
}
