package com.eldavex.network.models;

/**
 * One filter of a FilterSet. parent is the id of the filter it sits under, or null at the top.
 */
public class Filter
{
    public Integer          id;
    public String           name;
    public Integer          filterCategoryId;
    public Integer          parent;
    public boolean          associatePlayer;
}
