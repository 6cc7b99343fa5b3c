/*
 * Connects a StatsFragment's four public view fields to views in its layout and clears them again.
 * bind looks up each view by resource id through the Finder, which fails with the quoted field
 * description if the view is missing, and then casts it to the field's type. unbind sets all four
 * back to null so the fragment holds no views once its layout is gone.
 */
package com.eldavex.coach.pages;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.eldavex.coach.R;

public class StatsFragment$$ViewBinder<T extends StatsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.stats_table_buttons, "field 'tableButtonLayout'");
    target.tableButtonLayout = finder.castView(view, R.id.stats_table_buttons, "field 'tableButtonLayout'");
    view = finder.findRequiredView(source, R.id.table, "field 'table'");
    target.table = finder.castView(view, R.id.table, "field 'table'");
    view = finder.findRequiredView(source, R.id.table_title_textView, "field 'tableTitle'");
    target.tableTitle = finder.castView(view, R.id.table_title_textView, "field 'tableTitle'");
    view = finder.findRequiredView(source, R.id.empty_table_textView, "field 'emptyTableTextView'");
    target.emptyTableTextView = finder.castView(view, R.id.empty_table_textView, "field 'emptyTableTextView'");
  }

  @Override public void unbind(T target) {
    target.tableButtonLayout = null;
    target.table = null;
    target.tableTitle = null;
    target.emptyTableTextView = null;
  }
}
