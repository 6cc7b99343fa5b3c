/*
 * Shows a list of stat tables from the fragment arguments one at a time, with a row of buttons
 * (one per table) choosing which table the fixed-header view draws. onCreate reads the list from
 * the arguments, and onCreateView binds the views, builds the buttons and clicks the first one.
 * Each click calls selectTable with that button's index. A button's index in the row equals its
 * table's index in the list, and selectTable relies on this to find both.
 */
package com.eldavex.coach.pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.eldavex.coach.R;
import com.eldavex.coach.pages.adapters.KOIStatsAdapter;
import com.eldavex.network.models.StatTable;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIUtils;

import java.util.List;

public class StatsFragment extends AbsBaseFragment {

    /**
     * Argument key under which the caller puts a parcelable ArrayList of StatTable; without it
     * mStats stays null and no buttons are made.
     */
    public static final String EXTRA_ALL_STATS = "all_stats";

    @Bind(R.id.stats_table_buttons)
    public LinearLayout tableButtonLayout;

    @Bind(R.id.table)
    public TableFixHeaders table;

    @Bind(R.id.table_title_textView)
    public TextView tableTitle;

    @Bind(R.id.empty_table_textView)
    public TextView emptyTableTextView;

    private List<StatTable> mStats;
    /**
     * Button currently highlighted; null until the first selection, after which selectTable turns
     * it back to white before moving the highlight.
     */
    private Button mSelectedTable;


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // A missing argument bundle or a wrong type is caught and printed, which leaves mStats
        // null instead of failing creation.
        try {
            mStats = getArguments().getParcelableArrayList(EXTRA_ALL_STATS);
        } catch (Exception e) {
            KOIUtils.printStackTrace(e);
        }
    }

    private void printStats() {
        if (mStats == null)
            KOILogUtils.LOGD("StatsTable", "STATS ARE NULL :(");
        else {
            StringBuilder sb = new StringBuilder();
            int tab = 0;
            sb.append("[");
            tab++;
            addNewLineWithTabs(sb, tab);
            for (int i = 0; i < mStats.size(); i++) {
                sb.append(mStats.get(i).toString());
                if (i != mStats.size() - 1) {
                    sb.append(",");
                    addNewLineWithTabs(sb, tab);
                }
            }
            tab--;
            addNewLineWithTabs(sb, tab);
            sb.append("]");
            KOILogUtils.LOGD("StatsTable", sb.toString());
        }
    }

    private void addNewLineWithTabs(StringBuilder sb, int num) {
        sb.append("\n");
        for (int i = 0; i < num; i++)
            sb.append("\t");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View rootView = inflater.inflate(R.layout.f_stats, container, false);

        ButterKnife.bind(this, rootView);

        // Create a button for each table
        if (mStats != null) {
            // The loop stops at the first null entry, so tables after it get no button; buttons
            // are added in order, so child index i matches list index i.
            for (int i = 0; i < mStats.size() && mStats.get(i) != null; i++) {
                Button tableButton = new Button(getActivity());
                tableButton.setText(mStats.get(i).getTableName());
                tableButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tableButton.setBackgroundColor(KOIResourceUtils.getColor(R.color.white));
                tableButton.setPadding(45, 0, 45, 0);
                // The listener needs a final copy of the loop index, so each button keeps its own
                // position.
                final int pos = i;
                tableButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTable(pos);
                    }
                });
                tableButtonLayout.addView(tableButton);
            }

            // Click on first button in layout to select first table
            if (tableButtonLayout.getChildCount() != 0) {
                // performClick runs the same listener, so the first table is shown and highlighted
                // just as if it had been tapped.
                tableButtonLayout.getChildAt(0).performClick();
            }
        }

        return rootView;
    }

    /**
     * Shows the table at position, or the empty message if it has no data, sets the title and
     * moves the highlight. Example: clicking button 2 and then button 0 turns button 2 back to
     * white and button 0 light gray.
     */
    private void selectTable(int position) {

        if (mStats.get(position).isEmpty()) {
            table.setVisibility(View.GONE);
            emptyTableTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTableTextView.setVisibility(View.GONE);
            // A new adapter is built on every selection, so switching tables rebuilds the view
            // from the chosen StatTable.
            table.setAdapter(new KOIStatsAdapter(mStats.get(position)));
            table.setVisibility(View.VISIBLE);
        }

        // Show table name if there is one
        if (!TextUtils.isEmpty(mStats.get(position).getTableName())) {
            tableTitle.setText(mStats.get(position).getTableName());
            tableTitle.setVisibility(View.VISIBLE);
        } else {
            tableTitle.setVisibility(View.GONE);
        }

        // On the first selection there is no earlier button to reset; on later ones the old
        // button's color is restored before the reference moves.
        if (mSelectedTable == null) {
            mSelectedTable = (Button) tableButtonLayout.getChildAt(position);
        } else {
            // Change background color of the current button back to white
            mSelectedTable.setBackgroundColor(KOIResourceUtils.getColor(R.color.white));
            mSelectedTable = (Button) tableButtonLayout.getChildAt(position);
        }

        // Change background color of the new button
        tableButtonLayout.getChildAt(position).setBackgroundColor(KOIResourceUtils.getColor(R.color.light_gray));
    }
}
