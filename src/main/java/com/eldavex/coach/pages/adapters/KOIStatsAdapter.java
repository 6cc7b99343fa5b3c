/*
 * Feeds a fixed-header table widget from a StatTable. The widget asks for counts, view types,
 * widths and heights, then calls getView for each cell, which dispatches on getItemViewType to one
 * builder per cell kind: corner, column header, row header, body or section. Row and column -1
 * stand for the header row and the header column, so table positions and StatTable header indices
 * differ by fixed offsets that are kept in step across the builders. getWidth measures freshly
 * inflated cells for each column and caches the result in mColumnWidths until notifyDataSetChanged
 * clears it. A rotation flag set once in the constructor relabels some row headers.
 */
package com.eldavex.coach.pages.adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.eldavex.coach.R;
import com.eldavex.network.models.StatHeaderWithMultipleChildren;
import com.eldavex.network.models.StatLabel;
import com.eldavex.network.models.StatTable;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIGeneralConstants;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KOIStatsAdapter extends BaseTableAdapter {
	
	private final static String DASH = "--";
	/**
	 * Row-header text equal to NOT_AVAILABLE or OVERTIME is laid out like a number (centered, no
	 * padding) rather than like a label.
	 */
	private final static String NOT_AVAILABLE = "N/A";
	private final static String OVERTIME = "OT";
	private final static String TAG = "Stats";
	
	/**
	 * Lower bound on every column width, passed through KOIResourceUtils.getPx and rounded in
	 * getWidth.
	 */
	private final static int SMALL_COLUMN_WIDTH = 43;
	
	private StatTable mStatTable;
	/**
	 * Measured widths keyed by column index, including -1 for the row-header column; emptied by
	 * clearColumnWidths.
	 */
	private Map<Integer, Integer> mColumnWidths;

	/**
	 * Decided once at construction; when true, getRowHeader swaps certain position and rotation
	 * labels.
	 */
	private boolean mUSRotation = false;
	
	public KOIStatsAdapter(StatTable statTable){
		mStatTable = statTable;
		// Needs a current user with a role and a team. The table name must contain "Rotation" for
		// the swap to apply, and a null name leaves the flag false.
		if (KOIGeneralConstants.isVBRotationUS(User.getCurrentUser().currentRole.team.volleyball_rotation) 
				&& mStatTable.getTableName() != null 
				&& mStatTable.getTableName().contains("Rotation")) {
            mUSRotation = true;
		}
		
		// Creates the width cache so getWidth starts empty.
		clearColumnWidths();
	}
	
	public int getRowCount() {
		return mStatTable.getNumberOfRows();
	}

	public int getColumnCount() {
		return mStatTable.getNumberOfColumns();
	}

	/**
	 * Each case matches a value from getItemViewType; an unknown type throws instead of returning
	 * no view.
	 */
	public View getView(int row, int column, View convertView, ViewGroup parent) {
		View returnedView;
		switch (this.getItemViewType(row, column)) {
		case 0:
			returnedView = getFirstHeader(row, column, convertView, parent);
			break;
		case 1:
			returnedView = getColumnHeader(row, column, convertView, parent);
			break;
		case 2:
			returnedView = getRowHeader(row, column, convertView, parent);
			break;
		case 3:
			returnedView = getBody(row, column, convertView, parent);
			break;
		case 4:
			returnedView = getSectionView(row, column, convertView, parent);
			break;
		default:
			throw new RuntimeException("No stat table view here");
		}
		return returnedView;
	}

	/**
	 * Builds the top-left cell. A view is inflated only when none is passed in; nested-header
	 * tables get the layout with a sub-header strip.
	 */
	private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (mStatTable.isNestedHeader()) {
				convertView = LayoutInflater.from(KOIUtils.ctx).inflate(com.eldavex.coach.R.layout.table_column_header_with_sub_headers, parent, false);
			} else {
				convertView = LayoutInflater.from(KOIUtils.ctx).inflate(com.eldavex.coach.R.layout.table_column_header, parent, false);
			}
		}
		
		// Index -1 asks the StatTable for the corner title.
		String headerTitle = mStatTable.getColumnHeader(-1);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(headerTitle);
		
		if (mStatTable.isNestedHeader()) {
			StatHeaderWithMultipleChildren header = (StatHeaderWithMultipleChildren) mStatTable.header;
			LinearLayout subHeaderLayout = ((LinearLayout) convertView.findViewById(com.eldavex.coach.R.id.sub_header_layout));
			// Clearing first keeps sub-headers from piling up when a recycled view is bound again.
			subHeaderLayout.removeAllViews();
			// The corner's sub-headers sit at header index 0, before the first data column's index
			// 1 (or 2 in two-dimensional tables).
			List<StatLabel> subHeaders = header.getSubHeadersForColumn(0);
			if (subHeaders != null) {
				for (int i=0; i<subHeaders.size(); i++) {
					View subHeader = LayoutInflater.from(KOIUtils.ctx).inflate(com.eldavex.coach.R.layout.table_column_subheader, subHeaderLayout, false);
					((TextView) subHeader.findViewById(android.R.id.text1)).setText(subHeaders.get(i).label);
					// The last sub-header hides its divider, so dividers appear only between
					// sub-headers.
					if (i == subHeaders.size()-1) {
						subHeader.findViewById(com.eldavex.coach.R.id.divider).setVisibility(View.GONE);
					}
					subHeaderLayout.addView(subHeader);
				}
			}
		}
		
		return convertView;
	}
	
	private View getColumnHeader(int row, int column, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (mStatTable.isNestedHeader()) {
				convertView = LayoutInflater.from(KOIUtils.ctx).inflate(com.eldavex.coach.R.layout.table_column_header_with_sub_headers, parent, false);
			} else {
				convertView = LayoutInflater.from(KOIUtils.ctx).inflate(com.eldavex.coach.R.layout.table_column_header, parent, false);
			}
		}
		
		String headerTitle;
		// Two-dimensional tables reserve an extra header slot, so column 0 reads header index 2
		// instead of 1. The same offset is used for sub-headers below and in getWidth.
		if (mStatTable.isTableTwoDimensional()) {
			headerTitle = mStatTable.getColumnHeader(column + 2);
		} else {
			headerTitle = mStatTable.getColumnHeader(column + 1);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(headerTitle);
		
		if (mStatTable.isNestedHeader()) {
			StatHeaderWithMultipleChildren header = (StatHeaderWithMultipleChildren) mStatTable.header;
			LinearLayout subHeaderLayout = ((LinearLayout) convertView.findViewById(com.eldavex.coach.R.id.sub_header_layout));
			subHeaderLayout.removeAllViews();
			int addition = 1;
			if (mStatTable.isTableTwoDimensional()) {
				addition++;
			}
			List<StatLabel> subHeaders = header.getSubHeadersForColumn(column + addition);
			if (subHeaders != null) {
				for (int i=0; i<subHeaders.size(); i++) {
					View subHeader = getSubHeader(subHeaders.get(i).label, subHeaderLayout);
					
					if (i == subHeaders.size()-1) {
						subHeader.findViewById(com.eldavex.coach.R.id.divider).setVisibility(View.GONE);
					}
					
					subHeaderLayout.addView(subHeader);
				}
			}
			
			// The nested layout has a separate diff_divider, hidden only on the last column (e.g.
			// column 4 of 5). It is set visible otherwise because recycled views keep their old
			// state.
			if (column+1 == mStatTable.getNumberOfColumns()) {
				convertView.findViewById(com.eldavex.coach.R.id.diff_divider).setVisibility(View.GONE);
			} else {
				convertView.findViewById(com.eldavex.coach.R.id.diff_divider).setVisibility(View.VISIBLE);
			}
		} else {
			// Plain headers hide their divider on the last column and show it everywhere else.
			if (mStatTable.isTableTwoDimensional() && column+1 == mStatTable.getNumberOfColumns()) {
				convertView.findViewById(com.eldavex.coach.R.id.divider).setVisibility(View.GONE);
			} else if ((!mStatTable.isTableTwoDimensional() && column+1 == mStatTable.getNumberOfColumns())) {
				convertView.findViewById(com.eldavex.coach.R.id.divider).setVisibility(View.GONE);
			} else {
				convertView.findViewById(com.eldavex.coach.R.id.divider).setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}

	private View getRowHeader(int row, int column, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (mStatTable.isNestedRowHeader()) {
				convertView = LayoutInflater.from(KOIUtils.ctx).inflate(com.eldavex.coach.R.layout.table_row_header_with_sub_elements, parent, false);
			} else {
				convertView = LayoutInflater.from(KOIUtils.ctx).inflate(com.eldavex.coach.R.layout.table_row_header, parent, false);
			}
		}
		
		if (mStatTable.isNestedRowHeader()) {
			LinearLayout subHeaderLayout = ((LinearLayout) convertView.findViewById(com.eldavex.coach.R.id.sub_header_layout));
			subHeaderLayout.removeAllViews();
			// Nested row headers hold several labels per row, each laid out by getRowSubHeader.
			List<String> subHeaders = mStatTable.getNestedRowHeader(row);
			
			if (subHeaders != null) {
				for (int i=0; i<subHeaders.size(); i++) {
					View subHeader = getRowSubHeader(subHeaders.get(i), subHeaderLayout);
					
					if (i == subHeaders.size()-1) {
						subHeader.findViewById(com.eldavex.coach.R.id.divider).setVisibility(View.GONE);
					}
					
					subHeaderLayout.addView(subHeader);
				}
			}
		} else {
			// Alternating backgrounds come from StatTable.isRowEven, matching the body cells of
			// the same row.
			convertView.setBackgroundResource( ((mStatTable.isRowEven(row)) ? (com.eldavex.coach.R.color.white) : (com.eldavex.coach.R.color.light_gray)) );
			
			TextView bodyTextView = ((TextView) convertView.findViewById(android.R.id.text1));
			String rowHeader = mStatTable.getRowHeader(row);
			// Swaps labels 2 and 6, and 3 and 5, separately for positions and for rotations. For
			// example, "Rotation 5 - Position 3" becomes "Rotation 5 - Position 5" and then
			// "Rotation 3 - Position 5". Each else-if chain replaces only its first match, so a
			// swapped label is never swapped back.
			if (mUSRotation) {
		          if (rowHeader.contains("Position 6")) {
		              rowHeader = rowHeader.replace("Position 6", "Position 2");
		          } else if (rowHeader.contains("Position 5")) {
		              rowHeader = rowHeader.replace("Position 5", "Position 3");
		          } else if (rowHeader.contains("Position 3")) {
		              rowHeader = rowHeader.replace("Position 3", "Position 5");
		          } else if (rowHeader.contains("Position 2")) {
		              rowHeader = rowHeader.replace("Position 2", "Position 6");
		          }
		          if (rowHeader.contains("Rotation 6")) {
		              rowHeader = rowHeader.replace("Rotation 6", "Rotation 2");
		          } else if (rowHeader.contains("Rotation 5")) {
		              rowHeader = rowHeader.replace("Rotation 5", "Rotation 3");
		          } else if (rowHeader.contains("Rotation 3")) {
		              rowHeader = rowHeader.replace("Rotation 3", "Rotation 5");
		          } else if (rowHeader.contains("Rotation 2")) {
		              rowHeader = rowHeader.replace("Rotation 2", "Rotation 6");
		          }
		      }	    
			bodyTextView.setText(rowHeader);
			
			// Alignment is decided from the unswapped header. Numbers, ranges and the N/A and OT
			// markers are centered; other labels are start-aligned with a left inset of
			// KOIResourceUtils.getPx(7).
			if (isNumeric(mStatTable.getRowHeader(row)) || mStatTable.getRowHeader(row).equals(NOT_AVAILABLE) || mStatTable.getRowHeader(row).equals(OVERTIME)) {
				bodyTextView.setGravity(Gravity.CENTER);
				bodyTextView.setPadding(0, 0, 0, 0);
			} else {
				bodyTextView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
				bodyTextView.setPadding(KOIResourceUtils.getPx(7), 0, 0, 0);
			}
		}
		
		return convertView;
	}

	/**
	 * Builds a data cell. Nested-header tables split each cell into one sub-element per entry of
	 * getNestedBody.
	 */
	private View getBody(int row, int column, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (mStatTable.isNestedHeader()) {
				convertView = LayoutInflater.from(KOIUtils.ctx).inflate(com.eldavex.coach.R.layout.table_element_with_sub_elements, parent, false);
			} else {
				convertView = LayoutInflater.from(KOIUtils.ctx).inflate(com.eldavex.coach.R.layout.table_element, parent, false);
			}
		}
		
		// Same alternating background as the row header of this row.
		convertView.setBackgroundResource( ((mStatTable.isRowEven(row)) ? (com.eldavex.coach.R.color.white) : (com.eldavex.coach.R.color.light_gray)) );
		
		if (!mStatTable.isNestedHeader()) {
			// Hides the divider only on the last column and shows it elsewhere, because recycled
			// views keep their old visibility.
			if ((mStatTable.isTableTwoDimensional() && column+1 == mStatTable.getNumberOfColumns())
					|| (!mStatTable.isTableTwoDimensional() && column+1 == mStatTable.getNumberOfColumns())) {
				convertView.findViewById(com.eldavex.coach.R.id.divider).setVisibility(View.GONE);
			} else {
				convertView.findViewById(com.eldavex.coach.R.id.divider).setVisibility(View.VISIBLE);
			}
			
			TextView bodyTextView = ((TextView) convertView.findViewById(android.R.id.text1));
			bodyTextView.setText(mStatTable.getBody(row, column));
			bodyTextView.setGravity(Gravity.CENTER);
			bodyTextView.setPadding(0, 0, 0, 0);
		} else {
			LinearLayout elementLayout = (LinearLayout) convertView.findViewById(com.eldavex.coach.R.id.element_layout);
			elementLayout.removeAllViews();
			// The body index is the column (plus 1 in two-dimensional tables), while the header
			// index is column + 1 (plus 1). For example, column 2 of a two-dimensional table reads
			// body index 3 and header index 4.
			int addition = 0;
			if (mStatTable.isTableTwoDimensional()) {
				addition++;
			}
			List<String> subElements = mStatTable.getNestedBody(row, column + addition);
			if (subElements != null) {
				for (int i=0; i<subElements.size(); i++) {
					View subElement = getSubElement(subElements.get(i), elementLayout);
					
					// Only the final sub-element of the final column drops its divider.
					if (i == subElements.size()-1 && column+1 == mStatTable.getNumberOfColumns()) {
						subElement.findViewById(com.eldavex.coach.R.id.divider).setVisibility(View.GONE);
					}
					
					elementLayout.addView(subElement);
				}
			}
		}
		
		return convertView;
	}
	
	/**
	 * Only the row-header column (-1) shows a title, taken from getRowHeader; the other columns of
	 * a section row get empty text.
	 */
	private View getSectionView(int row, int column, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(KOIUtils.ctx).inflate(com.eldavex.coach.R.layout.table_section, parent, false);
		}
		
		String sectionTitle;
		if (column == -1) {
			sectionTitle = mStatTable.getRowHeader(row);
		} else {
			sectionTitle = "";
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(sectionTitle);
		return convertView;
	}
	
	/**
	 * Width of a column, or of the row-header column when given -1. It takes the largest of the
	 * header, its sub-headers and every row's cell, each measured unconstrained plus a 35 px
	 * buffer, and raises the result to SMALL_COLUMN_WIDTH if smaller. The result is cached per
	 * column until notifyDataSetChanged.
	 */
	public int getWidth(int column) {
		if (mColumnWidths == null) {
			mColumnWidths = new HashMap<Integer, Integer>();
		} else if (mColumnWidths.get(column) != null) {
			return mColumnWidths.get(column);
		}
		
		KOILogUtils.LOGD(TAG, "Table Column = " + column);
		
		int columnWidth = 0;
		int buffer = 35;//extra space added to every measured width
		View columnHeader;
		if (column == -1) {
			// Row 0 and null arguments make the builders inflate a new, unattached view purely for
			// measuring.
			columnHeader = getFirstHeader(0, column, null, null);
		} else {
			columnHeader = getColumnHeader(0, column, null, null);
		}
		
		int headerWidth = getViewWidth(columnHeader);
		headerWidth = headerWidth + buffer;
		
		int addition = 0;
		if (mStatTable.isTableTwoDimensional()) {
			addition++;
		}
		
		if (mStatTable.isNestedHeader()) {
			StatHeaderWithMultipleChildren header = (StatHeaderWithMultipleChildren) mStatTable.header;
			// This uses the same index 0 for the corner as getFirstHeader, and the same column + 1
			// (+1 for two-dimensional) offset as getColumnHeader, so the measured labels match the
			// drawn ones.
			List<StatLabel> subHeaders = header.getSubHeadersForColumn(column == -1 ? 0 : column+1+addition);
			LinearLayout subHeaderLayout = (LinearLayout) columnHeader.findViewById(com.eldavex.coach.R.id.sub_header_layout);
			subHeaderLayout.removeAllViews();
			
			for (int i=0; subHeaders != null && i<subHeaders.size(); i++) {
				View subHeader = getSubHeader(subHeaders.get(i).label, subHeaderLayout);
				int tempSubHeaderWidth = getViewWidth(subHeader);
				tempSubHeaderWidth = tempSubHeaderWidth + buffer;
				
				KOILogUtils.LOGD(TAG, "Sub Header = " + subHeaders.get(i).label);
				
				// Sub-headers share the header width, so their widest one times their count must
				// fit. For example, three sub-headers whose widest measures 40 + 35 = 75 need 225.
				if (subHeaders.size() * tempSubHeaderWidth > headerWidth) {
					headerWidth = tempSubHeaderWidth * subHeaders.size();
				}
			}
		}
		
		int elementWidth = 0;
		// Scans every row, so the cost grows with the row count; the cache avoids repeating the
		// scan.
		for (int row=0; row<mStatTable.getNumberOfRows(); row++) {
			int temp;
			if (column == -1) {
				View rowHeader = getRowHeader(row, column, null, null);
				temp = getViewWidth(rowHeader);
				temp = temp + buffer;
			} else {
				View BodyView = getBody(row, column, null, null);
				temp = getViewWidth(BodyView);
				temp = temp + buffer;
				
				// The body view already holds its sub-elements. They are rebuilt one by one here
				// to measure each alone, using the same column offset as getBody, and their count
				// times the widest of them replaces a smaller measured width.
				List<String> subElements = mStatTable.getNestedBody(row, column + addition);
				if (subElements != null) {
					LinearLayout subElementLayout = (LinearLayout) BodyView.findViewById(com.eldavex.coach.R.id.element_layout);
					subElementLayout.removeAllViews();
					
					for (int i=0; i<subElements.size(); i++) {
						View subElement = getSubElement(subElements.get(i), subElementLayout);
						
						KOILogUtils.LOGD(TAG, "Sub Element = " + subElements.get(i));
						int tempSubElementWidth = getViewWidth(subElement);
						tempSubElementWidth = tempSubElementWidth + buffer;
						if (subElements.size() * tempSubElementWidth > temp) {
							temp = tempSubElementWidth * subElements.size();
						}
					}
				}
			}
			
			// Keeps the widest cell seen over all rows.
			if (temp > elementWidth) {
				elementWidth = temp;
			}
		}
		
		if (headerWidth > elementWidth) {
			columnWidth = headerWidth;
		} else {
			columnWidth = elementWidth;
		}
		
		// Narrow columns are raised to the minimum. For example, if getPx(43) returned 86, a
		// column whose contents measure 60 would end up 86.
		if (Math.round(KOIResourceUtils.getPx(SMALL_COLUMN_WIDTH)) > columnWidth) {
			columnWidth = Math.round(KOIResourceUtils.getPx(SMALL_COLUMN_WIDTH));
		}
		
		mColumnWidths.put(column, columnWidth);
		
		return columnWidth;
	}
	
	//Inflates a single column sub header
	private View getSubHeader(String title, ViewGroup parent) {
		View subHeader = LayoutInflater.from(KOIUtils.ctx).inflate(com.eldavex.coach.R.layout.table_column_subheader, parent, false);
		((TextView) subHeader.findViewById(android.R.id.text1)).setText(title);
		return subHeader;
	}
	
	//Inflates a single row sub header
	private View getRowSubHeader(String title, ViewGroup parent) {
		View subHeader = LayoutInflater.from(KOIUtils.ctx).inflate(com.eldavex.coach.R.layout.table_row_sub_header, parent, false);
		TextView textView = ((TextView) subHeader.findViewById(android.R.id.text1));
		textView.setText(title);

		if (isNumeric(title) || title.equals(NOT_AVAILABLE) || title.equals(OVERTIME)) {
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, 0, 0, 0);
		} else {
			textView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
			textView.setPadding(KOIResourceUtils.getPx(7), 0, 0, 0);
		}
		return subHeader;
	}
	
	//Inflates a single sub element of a nested body cell
	private View getSubElement(String content, ViewGroup parent) {
		View subElement = LayoutInflater.from(KOIUtils.ctx).inflate(com.eldavex.coach.R.layout.table_element, parent, false);
		TextView subElementTextView = ((TextView) subElement.findViewById(android.R.id.text1));
		subElementTextView.setText(content);
		subElementTextView.setGravity(Gravity.CENTER);
		subElementTextView.setPadding(0, 0, 0, 0);
		return subElement;
	}
	
	/**
	 * Passing MeasureSpec.UNSPECIFIED for both dimensions lets the view take its natural size,
	 * which is the width used for column sizing.
	 */
	private int getViewWidth(View view) {
		view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		return view.getMeasuredWidth();
	}

	/**
	 * The header row is 40, section rows 25 and other rows 33, each passed through getPx and
	 * rounded.
	 */
	public int getHeight(int row) {
		int height;
		if (row == -1) {
			height = 40;
		} else {
			if (mStatTable.isSectionRow(row)) {
				height = 25;
			} else {
				height = 33;
			}
		}
		return Math.round(KOIResourceUtils.getPx(height));
	}
	
	/**
	 * Section rows are checked before the row-header column, so a section row's header cell is
	 * type 4, not 2.
	 */
	public int getItemViewType(int row, int column) {
		int itemViewType;
		
		if (row == -1 && column == -1) {
			itemViewType = 0;
		} else if (row == -1) {
			itemViewType = 1;
		} else if (mStatTable.isSectionRow(row)) {
			itemViewType = 4;
		} else if (column == -1) {
			itemViewType = 2;
		} else {
			itemViewType = 3;
		}
		
		return itemViewType;
	}

	/**
	 * Must equal the five types, 0 to 4, returned by getItemViewType.
	 */
	public int getViewTypeCount() {
		return 5;
	}
	
	/**
	 * Accepts numbers and stat forms such as "12", "-3", ".5", "45.5%", "3 - 4" and "12 (50)%".
	 * Anything else counts as text for alignment.
	 */
	private static boolean isNumeric(String string) {
		return string.matches("-?\\.?\\d+( - )?(\\.\\d+)?%?( - \\d+)?" +//initial match, or matching range
				"(\\d+%)?( \\(\\d+\\)%)?" +//matching % in parenths or following number
				"( - \\d+ - \\d+%?)?");//matching trailing range and optional %
	}
	
	/**
	 * Reuses the existing map so later getWidth calls see an empty cache.
	 */
	private void clearColumnWidths() {
		if (mColumnWidths != null) {
			mColumnWidths.clear();
		} else {
			mColumnWidths = new HashMap<Integer, Integer>();
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Widths are dropped before the widget is told to refresh, so new data is measured again.
		clearColumnWidths();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Logs the title and each quoted entry on one debug line.
	 */
	private void printInfo(String title, List<String> data) {
		StringBuilder sb = new StringBuilder();
		sb.append(title + ": ");

		for (String datam: data) {
			sb.append("\"" + datam + "\", ");
		}
		
		KOILogUtils.LOGD("StatsTable", sb.toString());
	}
}
