/*
 * Groups Filter objects under a category with an id, name, sort order and integer type. Filters
 * are added through a lazily created list and can be looked up by exact name.
 */
package com.eldavex.network.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Category {

    /**
     * Candidate values for type; nothing here checks type against them.
     */
    public static final int KOIFilterCategoryTypeUnknown    = 0;
    public static final int KOIClipCategoryTypeStandard     = 1;
    public static final int KOIClipCategoryTypePlayers      = 2;
    public static final int KOIClipCategoryTypeQA           = 3;
    public static final int KOIClipCategoryTypeCustomTags   = 4;

    public Integer id;
    public String name;
    public Integer sortOrder;
    public Integer type;
    public List<Filter> filters;

    /**
     * Creates the list on first use, so a category that arrived with no filters can still take
     * one.
     */
    public void addFilter(Filter filter) {
        if (filters == null) {
            filters = new ArrayList<>();
        }
        filters.add(filter);
    }

    /**
     * Returns the first filter with a matching name, and TextUtils.equals treats two nulls as
     * equal. Requires filters to be non-null, because iterating a null list throws.
     */
    public Filter getFilterForName(String name) {
        for (Filter filter : filters) {
            if (TextUtils.equals(name, filter.name)) {
                return filter;
            }
        }
        return null;
    }
}
