/*
 * Binds the seven views of the analytics screen into the fields of an AbsBaseAnalyticsActivity,
 * and clears those fields again. bind pairs each id with one field and unbind nulls the same seven
 * fields.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.eldavex.coach.R;

public class AbsBaseAnalyticsActivity$$ViewBinder<T extends AbsBaseAnalyticsActivity> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Each view is found with findRequiredView, which throws if the id is missing from the
    // inflated layout. castView then checks it against the field's type, and the quoted field name
    // appears in either error message.
    View view;
    view = finder.findRequiredView(source, R.id.analytics_layout, "field 'mAnalyticsLayout'");
    target.mAnalyticsLayout = (LinearLayout) finder.castView(view, R.id.analytics_layout, "field 'mAnalyticsLayout'");
    view = finder.findRequiredView(source, R.id.analytics_table_buttons, "field 'mTableButtonsLayout'");
    target.mTableButtonsLayout = (LinearLayout) finder.castView(view, R.id.analytics_table_buttons, "field 'mTableButtonsLayout'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyLayout'");
    target.mEmptyLayout = (RelativeLayout) finder.castView(view, R.id.empty_layout, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    // mLoadingView is declared as a plain View, so no cast is needed here.
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.analytics_table, "field 'mTable'");
    target.mTable = (TableFixHeaders) finder.castView(view, R.id.analytics_table, "field 'mTable'");
    view = finder.findRequiredView(source, R.id.empty_table_textView, "field 'mEmptyTableTextView'");
    target.mEmptyTableTextView = (TextView) finder.castView(view, R.id.empty_table_textView, "field 'mEmptyTableTextView'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'mEmptyText'");
    target.mEmptyText = (TextView) finder.castView(view, R.id.empty_text, "field 'mEmptyText'");
  }

  /**
   * Drops every bound reference so the views are not held after unbinding.
   */
  @Override public void unbind(T target) {
    target.mAnalyticsLayout = null;
    target.mTableButtonsLayout = null;
    target.mEmptyLayout = null;
    target.mLoadingView = null;
    target.mTable = null;
    target.mEmptyTableTextView = null;
    target.mEmptyText = null;
  }
}
