/*
 * Turns a JSON array of table descriptions into StatTable objects and answers layout questions
 * about them: cell text, row and column headers, section rows, row parity and column widths.
 * buildTables picks one of three header kinds from the shape of the header array, and fills body
 * with flat rows (StatBodyChild) and labelled sections (StatNestedChild). When any section exists,
 * row numbers run over a flattened sequence. In it, every body entry takes one row and each
 * section adds its children after its label row. getRowHeader, getBody, isSectionRow and isRowEven
 * walk body to map a flat row back to an entry. Row and column counts are cached once computed, so
 * later header or body edits are not seen.
 */
package com.eldavex.network.models;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldavex.utils.KOILogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatTable implements Parcelable {
    private static final String TAG = "Stats";
    /**
     * These caches stay null until first computed and are not written to the parcel, so an
     * unparcelled table recomputes them.
     */
    private Integer numberOfColumns;
    private Integer numberOfRows;

    public StatAbstractHeader header;
    public List<StatAbstractChild> body;
    public StatTableMeta meta;

    public StatTable() {
        body = new ArrayList<StatAbstractChild>();
    }

    public String getTableName() {
        // An empty or missing name is reported as null, so a default StatTableMeta counts as
        // unnamed.
        if(this.meta == null || this.meta.tableName == null || this.meta.tableName.length() == 0){
            return null;
        }
        else{
            return this.meta.tableName;
        }
    }

    /**
     * Counts flattened rows: one per body entry plus the child rows of each section. A flat row
     * and a section with 3 children give 1 + (1 + 3) = 5. An empty body returns 0 without caching
     * it.
     */
    public int getNumberOfRows() {
        if(numberOfRows != null){
            return numberOfRows;
        }

        int res = 0;

        if (isEmpty()) {
            return res;
        }

        for (StatAbstractChild bodyChild : body) {
            res++;
            if (bodyChild.isTwoDimensional()) {
                res += bodyChild.getNumberOfRows();
            }
        }
        this.numberOfRows = res;

        return res;
    }

    /**
     * The header's column count is reduced by 2 in a two-dimensional table (0 when below 2) and by
     * 1 otherwise, so a 5-column header gives 3 or 4. A missing or zero-column header yields 0,
     * and that result is cached too.
     */
    public int getNumberOfColumns() {

        if (this.numberOfColumns != null){
            return this.numberOfColumns;
        }

        int res = 0;

        if (header != null && header.getNumberOfColumns() > 0) {
            if (isTableTwoDimensional()) {
                if (isNestedHeader()) {
                    KOILogUtils.LOGD(TAG, "Two Dimensional and Nested Table");

                    // Two-dimensional tables use the header column count minus 2
                    if(header.getNumberOfColumns() >= 2){
                        res = header.getNumberOfColumns()-2;
                    }
                } else {
                    KOILogUtils.LOGD(TAG, "Two Dimensional Table");

                    // Two-dimensional tables use the header column count minus 2
                    if(header.getNumberOfColumns() >= 2){
                        res = header.getNumberOfColumns()-2;
                    }
                }
            } else {
                KOILogUtils.LOGD(TAG, "Regular Table");
                res = header.getNumberOfColumns() - 1;
                this.numberOfColumns = res;
            }
        }

        KOILogUtils.LOGD(TAG, "Number of Columns: " + res);
        this.numberOfColumns = res;
        return res;
    }

    /**
     * Column -1 asks for the title over the row header column. A two-dimensional table with a
     * single-child header takes header column 1; every other case falls back to column 0. Below
     * -1, or with no header, the result is null.
     */
    public String getColumnHeader(int colNumber) {
        if (header == null || colNumber < -1) {
            return null;
        } else {
            if (colNumber < 0) {
                if (isTableTwoDimensional() && isHeaderWithOneChild()) {
                    return header.getColumnHeader(1);
                } else {
                    return getColumnHeader(0);
                }
            } else {
                return header.getColumnHeader(colNumber);
            }
        }
    }

    /**
     * True only when the flattened row is a section's label row. Tables without sections have
     * none.
     */
    public boolean isSectionRow(int rowNumber) {
        boolean res = false;

        if (!isEmpty() && isTableTwoDimensional()) {
            int i = 0;
            // Each step consumes one row per entry plus a section's child rows. Ending at exactly
            // 0 means the row is the first row of entry i. With body [flat, section of 3], row 1
            // ends at i = 1, a section, so true. Row 2 ends at -3, inside the section, so false.
            while (i < body.size() && rowNumber > 0) {
                rowNumber--;
                if (body.get(i).isTwoDimensional()) {
                    rowNumber -= body.get(i).getNumberOfRows();
                }
                i++;
            }
            if (rowNumber == 0) {
                if (isRowTwoDimensional(i)) {
                    res = true;
                }
            }
        }
        return res;
    }


    public boolean isNestedRowHeader() {
        return header.isNestedRowHeader();
    }


    /**
     * Returns the size of the first header child's children list. The cast assumes the header is a
     * StatHeaderWithMultipleChildren whenever it reports a nested row header.
     */
    public int getNestedRowHeaderCount() {
        if (header.isNestedRowHeader()) {
            StatHeaderWithMultipleChildren newHeader = (StatHeaderWithMultipleChildren) header;
            return newHeader.children.get(0).children.size();
        } else {
            return 0;
        }
    }

    /**
     * Gives the row header, then body columns 0 through count-2, so a count of 3 yields the row
     * header plus columns 0 and 1. getNestedBody skips those same count-1 columns. Returns null
     * without a nested row header.
     */
    public List<String> getNestedRowHeader(int rowNumber) {
        List<String> subHeaders;
        if (!isNestedRowHeader()) {
            subHeaders = null;
        } else {
            subHeaders = new ArrayList<>();
            subHeaders.add(getRowHeader(rowNumber));
            for (int i = 0; i < getNestedRowHeaderCount() - 1; i++) {
                subHeaders.add(getBody(rowNumber, i));
            }
            KOILogUtils.LOGD(TAG, "subHeaders: " + subHeaders);
        }
        return subHeaders;
    }

    /**
     * Without sections, the row number indexes body directly. With sections, the walk leaves
     * rowNumber negative when the row lies inside the section just passed, and zero when it is the
     * first row of entry i. An index past the last entry yields a fixed placeholder text.
     */
    public String getRowHeader(int rowNumber) {
        String res = null;
        if (body == null || rowNumber < 0) {
            return res;
        } else {
            if (!isTableTwoDimensional()) {
                res = body.get(rowNumber).getRowHeader(rowNumber);
            } else {
                int i = 0;
                while (i < body.size() && rowNumber > 0) {
                    rowNumber--;
                    if (body.get(i).isTwoDimensional()) {
                        rowNumber -= body.get(i).getNumberOfRows();
                    }
                    i++;
                }
                // Adding the section's row count back turns the overshoot into a child index. With
                // body [flat, section of 3], row 4 ends at -1, and -1 + 3 = 2 selects the third
                // child.
                if (rowNumber < 0) {
                    i--;
                    rowNumber += body.get(i).getNumberOfRows();
                    res = body.get(i).getRowHeader(rowNumber);
                } else {
                    if (i >= body.size()) {
                        res = "ROW HEADER - section >= body.size()";
                    } else if (rowNumber == 0) {
                        if (isRowTwoDimensional(i)) {
                            StatNestedChild child = (StatNestedChild) body.get(i);
                            res = child.getSectionLabel();
                        } else {
                            res = body.get(i).getRowHeader(rowNumber);
                        }
                    } else {
                        res = body.get(i).getRowHeader(rowNumber);

                    }
                }
            }
        }
        return res;
    }

    /**
     * With sections, parity comes from the row's position inside its section, so striping restarts
     * per section, and flat rows and label rows end at 0 and count as even. With body [flat,
     * section of 3], row 3 is child 1, so odd.
     */
    public boolean isRowEven(int rowNumber) {
        if (isTableTwoDimensional()) {
            int i = 0;
            while (i < body.size() && rowNumber > 0) {
                rowNumber--;
                if (body.get(i).isTwoDimensional()) {
                    rowNumber -= body.get(i).getNumberOfRows();
                }
                i++;
            }
            if (rowNumber < 0) {
                i--;
                rowNumber += body.get(i).getNumberOfRows();
            }
        }
        return (rowNumber % 2 == 0);
    }


    /**
     * Body cells of nested groups sit side by side, so a column starts after the sub-column counts
     * of all earlier groups, and header group colNumber + 1 describes column colNumber. With
     * groups 1 to 3 holding 2, 3 and 2 sub-columns and no sections, column 2 starts at 2 + 3 = 5
     * and reads columns 5 and 6.
     */
    public List<String> getNestedBody(int rowNumber, int colNumber) {
        List<String> elements;
        StatHeaderWithMultipleChildren header1;

        if (!isNestedHeader()) {
            elements = null;
        } else {
            elements = new ArrayList<>();
            int temp = 0;
            // Two-dimensional tables start their body columns at group 2, like their headers, so
            // group 1 adds no offset.
            for (int i = isTableTwoDimensional() ? 1 : 0; i < colNumber; i++) {
                header1 = (StatHeaderWithMultipleChildren) header;
                temp += header1.getNumberOfSubColumns(i + 1);
            }

            // The leading cells that getNestedRowHeader uses as extra row headers come before
            // every group, so they shift each start.
            if (isNestedRowHeader()){
                temp += getNestedRowHeaderCount()-1;
            }

            header1 = (StatHeaderWithMultipleChildren) header;
            for (int i = 0; i < header1.getNumberOfSubColumns(colNumber + 1); i++) {
                elements.add(getBody(rowNumber, i + temp));
            }
        }
        return elements;
    }


    /**
     * In a two-dimensional table with a non-nested header, column -1 also weighs every section
     * label and flat row label. The column is then shifted so the lookup uses columnNumber + 2,
     * matching the two columns dropped by getNumberOfColumns. Otherwise header column columnNumber
     * + 1 is read.
     */
    public int getMaxHeaderLetterCount(int columnNumber) {
        int headerWidth = 0;

        if (isTableTwoDimensional() && !isNestedHeader()) {
            if (columnNumber == -1) {
                StatNestedChild newTemp;
                StatBodyChild temp;
                for (StatAbstractChild child : body) {
                    if (child.isTwoDimensional()) {
                        newTemp = (StatNestedChild) child;
                        String title = newTemp.getSectionLabel();
                        KOILogUtils.LOGD(TAG, "Section title = " + title);
                        if (title.length() > headerWidth) {
                            headerWidth = title.length();
                        }
                    } else {
                        temp = (StatBodyChild) child;
                        String lab = temp.label;
                        KOILogUtils.LOGD(TAG, "Label = " + lab);
                        if (lab.length() > headerWidth) {
                            headerWidth = lab.length();
                        }
                    }
                }
            }
            columnNumber++;
        }
        if (header.getColumnHeader(columnNumber + 1) != null) {
            if (header.getColumnHeader(columnNumber + 1).length() > headerWidth) {
                headerWidth = header.getColumnHeader(columnNumber + 1).length();
                KOILogUtils.LOGD(TAG, "Header = " + header.getColumnHeader(columnNumber + 1));
            }
        }

        return headerWidth;
    }

    /**
     * Each character counts 1 and each uppercase one adds 1 more. The spread between the longest
     * and shortest label is added per sub-column, or only per sub-column beyond 3 when the spread
     * exceeds 3 and there are more than 3. Labels of 5 and 1 characters, each with one uppercase,
     * over 2 sub-columns give 6 + 2 = 8, plus 4 * 2, which is 16.
     */
    public int getSubHeaderWidth(int columnNumber) {
        int headerWidth = 0;
        if (!isNestedHeader()) {
            headerWidth = 0;
        } else {
            int smallestSubHeader = -1;
            int largestSubHeader = 0;
            List<StatLabel> labels = ((StatHeaderWithMultipleChildren) header).getSubHeadersForColumn(columnNumber + 1);
            if (labels != null) {
                for (StatLabel label : ((StatHeaderWithMultipleChildren) header).getSubHeadersForColumn(columnNumber + 1)) {
                    if (label != null) {
                        String subHeader = label.label;
                        KOILogUtils.LOGD(TAG, "Sub Header = " + subHeader);
                        for (int j = 0; j < subHeader.length(); j++) {
                            headerWidth++;
                            if (Character.isUpperCase(subHeader.charAt(j))) {
                                headerWidth++;
                            }
                        }

                        if (subHeader.length() < smallestSubHeader || smallestSubHeader == -1) {
                            smallestSubHeader = subHeader.length();
                        }
                        if (subHeader.length() > largestSubHeader) {
                            largestSubHeader = subHeader.length();
                        }
                    }
                }
                KOILogUtils.LOGD(TAG, "Largest Sub Header = " + largestSubHeader);
                KOILogUtils.LOGD(TAG, "Smallest Sub Header = " + smallestSubHeader);
                int numSubs = ((StatHeaderWithMultipleChildren) header).getNumberOfSubColumns(columnNumber + 1);
                if ((largestSubHeader - smallestSubHeader) > 3 && numSubs <= 3) {
                    headerWidth += ((largestSubHeader - smallestSubHeader) * numSubs);
                } else if (largestSubHeader - smallestSubHeader <= 3) {
                    headerWidth += ((largestSubHeader - smallestSubHeader) * numSubs);
                } else {
                    headerWidth += ((largestSubHeader - smallestSubHeader) * (numSubs - 3));
                }
            }
        }
        return headerWidth;
    }

    /**
     * Takes the widest body text over all flattened rows; column -1 measures row headers. For a
     * nested header, each cell adds its length plus one, null cells included, so cells of 2, null
     * and 1 characters give 6. Otherwise one cell is measured and section label rows are left out.
     */
    public int getElementWidth(int columnNumber) {
        int elementWidth = 0;
        int temp = 0;
        if (isNestedHeader()) {

            for (int i = 0; i < getNumberOfRows(); i++) {
                if (columnNumber == -1) {
                    temp = getRowHeader(i).length();
                } else if (getNestedBody(i, columnNumber) != null) {
                    for (String element : getNestedBody(i, columnNumber)) {
                        temp++;
                        if (element != null) {
                            temp += element.length();
                        }
                    }
                }
                if (temp >= elementWidth) {
                    elementWidth = temp;
                }
                temp = 0;
            }
        } else {
            KOILogUtils.LOGD(TAG, "Number of rows = " + getNumberOfRows());
            for (int i = 0; i < getNumberOfRows(); i++) {
                KOILogUtils.LOGD(TAG, "Row = " + i);
                if (columnNumber == -1) {
                    temp = getRowHeader(i).length();
                    KOILogUtils.LOGD(TAG, "RowHeader = " + getRowHeader(i));
                } else if (getBody(i, columnNumber) != null && !isSectionRow(i)) {
                    temp = getBody(i, columnNumber).length();
                    KOILogUtils.LOGD(TAG, "Body = " + getBody(i, columnNumber));
                }
                if (temp > elementWidth) {
                    elementWidth = temp;
                }
                temp = 0;
            }
        }
        return elementWidth;
    }

    /**
     * Combines the three measures, all using -1 for the row header column.
     */
    public int getWidestElement(int columnNumber) {
        int headerWidth = getMaxHeaderLetterCount(columnNumber);
        int subHeaderWidth = getSubHeaderWidth(columnNumber);
        int bodyWidth = getElementWidth(columnNumber);
        return Math.max(Math.max(headerWidth, subHeaderWidth), bodyWidth);
    }


    /**
     * Rows inside a section read colNumber from the section's child. Top-level flat rows and
     * section label rows read colNumber + 1, so a label row shows its first child's cells shifted
     * by one. Without sections, the column is passed as is.
     */
    public String getBody(int rowNumber, int colNumber) {
        String res = null;

        if (body == null || rowNumber < 0) {
            return res;
        } else {
            if (!isTableTwoDimensional()) {
                res = body.get(rowNumber).getBody(rowNumber, colNumber);
            } else {
                int i = 0;
                while (i < body.size() && rowNumber > 0) {
                    rowNumber--;
                    if (body.get(i).isTwoDimensional()) {
                        rowNumber -= body.get(i).getNumberOfRows();
                    }
                    i++;
                }
                if (rowNumber < 0) {
                    i--;
                    rowNumber += body.get(i).getNumberOfRows();
                } else {
                    if (i >= body.size()) {
                        return "BODY - section >= body.size()";
                    } else if (rowNumber == 0) {
                        return body.get(i).getBody(rowNumber, colNumber + 1);
                    }
                }
                res = body.get(i).getBody(rowNumber, colNumber);
            }
        }
        return res;
    }

    public boolean isEmpty() {
        return body == null || body.isEmpty();
    }

    /**
     * Rescanned on every call; most accessors use it to choose between direct indexing and the
     * section walk.
     */
    public boolean isTableTwoDimensional() {
        if (isEmpty()) {
            return false;
        }

        for (StatAbstractChild child : body) {
            if (child.isTwoDimensional()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Takes a body index, not a flattened row number.
     */
    public boolean isRowTwoDimensional(int rowNumber) {
        return !isEmpty() && body.get(rowNumber).isTwoDimensional();
    }

    /**
     * These header checks need a non-null header. A header that is neither childless nor nested is
     * taken as the single-child kind.
     */
    public boolean isNestedHeader(){
        return header.isNestedHeader();
    }
    public boolean isChildlessHeader(){
        return header.isChildlessHeader();
    }
    public boolean isHeaderWithOneChild(){
        return (!isChildlessHeader() && !isNestedHeader());
    }

    /**
     * Reads the fields in the order writeToParcel writes them. A meta that fails to unparcel
     * becomes an empty StatTableMeta, reported by getTableName as unnamed.
     */
    protected StatTable(Parcel in) {
        if (in.readByte() == 0x00) {
            header = null;
        } else {
            header = in.readParcelable(StatAbstractHeader.class.getClassLoader());
        }
        if (in.readByte() == 0x00) {
            body = null;
        } else {
            body = in.createTypedArrayList(StatAbstractChild.CREATOR);
        }
        if (in.readByte() == 0x00) {
            meta = null;
        } else {
            try {
                meta = in.readParcelable(StatTableMeta.class.getClassLoader());
            }
            catch(BadParcelableException e){
                meta = new StatTableMeta();
            }
        }
    }

    /**
     * Null input or text that isn't a JSON array returns null. A malformed table inside a valid
     * array throws JSONException, and no tables are returned. A missing header, body or meta, or a
     * non-array header or body, is only logged and leaves a null header, an empty body or a null
     * meta.
     */
    public static List<StatTable> buildTables(String jsonTables) throws JSONException {
        List<StatTable> tables = new ArrayList<>();

        JSONArray tablesArray = null;
        if (jsonTables == null) {
            return null;
        }
        try {
            tablesArray = new JSONArray(jsonTables);
        } catch (JSONException e) {
            e.printStackTrace();
            KOILogUtils.LOGE(TAG, "Failed to get stats!");
            return null;
        }

        for (int tableCount = 0; tableCount < tablesArray.length(); tableCount++) {
            StatTable table = new StatTable();

            JSONObject jsonTable = tablesArray.getJSONObject(tableCount);
            if (jsonTable.has("header")) {
                if (jsonTable.get("header") instanceof JSONArray) {
                    JSONArray jsonHeader = jsonTable.getJSONArray("header");

                    // The childless test must run first, because it also catches an empty array,
                    // which the single-child branch would fail on when reading element 0.
                    if (isChildlessHeader(jsonHeader)) {
                        table.header = new StatChildlessHeader();

                        for (int labelCount = 0; labelCount < jsonHeader.length(); labelCount++) {
                            ((StatChildlessHeader)table.header).labels.add(
                                    new Gson().fromJson(jsonHeader.getJSONObject(labelCount).toString(), new TypeToken<StatLabel>() {}.getType()));
                        }
                    } else if (isHeaderWithMultipleChildren(jsonHeader)){
                        table.header = new StatHeaderWithMultipleChildren();

                        for (int headerChildCount = 0; headerChildCount < jsonHeader.length(); headerChildCount++) {
                            ((StatHeaderWithMultipleChildren)table.header).children.add(
                                    new Gson().fromJson(jsonHeader.getJSONObject(headerChildCount).toString(), new TypeToken<StatHeaderChild>() {}.getType()));
                        }
                    } else {
                        table.header = new StatHeaderWithOneChild();
                        ((StatHeaderWithOneChild)table.header).children = new Gson().fromJson(jsonHeader.getJSONObject(0).toString(), new TypeToken<StatHeaderChild>() {}.getType());
                    }
                } else {
                    KOILogUtils.LOGE(TAG, "WHERE IS THE HEADER AN OBJECT?!?");
                }
            } else {
                KOILogUtils.LOGE(TAG, "NO HEADER?!?");
            }
            if (jsonTable.has("body")) {
                if (jsonTable.get("body") instanceof JSONArray) {
                    JSONArray jsonBody = jsonTable.getJSONArray("body");
                    for (int bodyChildCount = 0; bodyChildCount < jsonBody.length(); bodyChildCount++) {
                        JSONObject jsonBodyChildObject = jsonBody.getJSONObject(bodyChildCount);
                        // An entry whose children start with an object is a section holding row
                        // objects; flat rows hold arrays of label objects instead.
                        if(isChildTwoDimensional(jsonBodyChildObject)) {
                            StatNestedChild nestedChild = new StatNestedChild();
                            JSONObject jsonNestedChildObject = jsonBody.getJSONObject(bodyChildCount);

                            JSONArray jsonBodyChild = jsonNestedChildObject.getJSONArray("children");

                            nestedChild.label = jsonNestedChildObject.getString("label");
                            for (int labelCount = 0; labelCount < jsonBodyChild.length(); labelCount++) {
                                nestedChild.children.add(getBodyChild(jsonBodyChild.getJSONObject(labelCount)));
                            }
                            nestedChild.label = jsonNestedChildObject.getString("label");
                            table.body.add(nestedChild);
                        } else {
                            table.body.add(getBodyChild(jsonBodyChildObject));
                        }
                    }
                } else {
                    KOILogUtils.LOGE(TAG, "WHERE IS THE BODY AN OBJECT?!?");
                }
            } else {
                KOILogUtils.LOGE(TAG, "NO BODY?!?");
            }
            if(jsonTable.has("meta")){
                JSONObject meta = jsonTable.getJSONObject("meta");
                table.meta = new Gson().fromJson(meta.toString(), new TypeToken<StatTableMeta>() {}.getType());
            }
            else{
                KOILogUtils.LOGE(TAG, "NO META?!?");
            }
            tables.add(table);
        }
        return tables;
    }

    /**
     * Builds one flat row from an object with a label string and a children array of cell groups,
     * each group an array of label objects that becomes one List<StatLabel>. A missing key or a
     * non-array group throws JSONException.
     */
    private static StatBodyChild getBodyChild(JSONObject jsonBodyChildObject) throws JSONException {
        StatBodyChild bodyChild = new StatBodyChild();
        List<StatLabel> labelsList;

        JSONArray jsonListOfListsOfLabels = jsonBodyChildObject.getJSONArray("children");

        bodyChild.label = jsonBodyChildObject.getString("label");
        for (int cellGroupCount = 0; cellGroupCount < jsonListOfListsOfLabels.length(); cellGroupCount++) {
            labelsList = new ArrayList();
            JSONArray jsonLabelsList = jsonListOfListsOfLabels.getJSONArray(cellGroupCount);
            for (int labelCount = 0; labelCount < jsonLabelsList.length(); labelCount++) {
                labelsList.add(
                    new Gson().fromJson(jsonLabelsList.getJSONObject(labelCount).toString(), new TypeToken<StatLabel>() {}.getType()));
            }
            bodyChild.children.add(labelsList);
        }

        return bodyChild;
    };

    public static boolean isChildlessHeader(JSONArray header) throws JSONException {
        // Also true for null or empty arrays; only the first element is checked.
        return header == null || header.length() == 0 || !header.getJSONObject(0).has("children");
    }

    public static boolean isHeaderWithMultipleChildren(JSONArray header) throws JSONException {
        // This counts elements only, so callers test isChildlessHeader first.
        return header.length() > 1;
    }

    /**
     * Looks only at the first child; an empty children array throws JSONException, which aborts
     * buildTables.
     */
    public static boolean isChildTwoDimensional(JSONObject child) throws JSONException {
        JSONArray children = child.getJSONArray("children");

        return children.get(0) instanceof JSONObject;
    }

    /**
     * Applies the first-child test to every entry and returns true on the first section found.
     */
    public static boolean hasTwoDimensionalChildren(JSONArray body) throws JSONException {
        if (body == null || body.length() == 0) {
            return false;
        } else {
            for (int i = 0; i < body.length(); i++) {
                if (body.getJSONObject(i).getJSONArray("children").get(0) instanceof JSONObject) {
                    return true;
                }
            }
        }
        return false;
    }


    private void addNewLineWithTabs(StringBuilder stringBuilder, int numberOfTabs) {
        stringBuilder.append("\n");
        for (int i = 0; i < numberOfTabs; i++) {
            stringBuilder.append("\t");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is preceded by a presence byte, 0 for null and 1 otherwise, which the Parcel
        // constructor reads back in the same order.
        if (header == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeParcelable(header, flags);
        }
        if (body == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeTypedList(body);
        }
        if (meta == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeParcelable(meta, flags);
        }
    }

    public static final Parcelable.Creator<StatTable> CREATOR = new Parcelable.Creator<StatTable>() {
        @Override
        public StatTable createFromParcel(Parcel in) {
            return new StatTable(in);
        }

        @Override
        public StatTable[] newArray(int size) {
            return new StatTable[size];
        }
    };
}
