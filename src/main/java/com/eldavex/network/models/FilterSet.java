/*
 * Named filter set that groups its filters and categories as related lists.
 */
package com.eldavex.network.models;

import java.util.List;

public class FilterSet
{

    /*
        Attributes
     */
    public Integer          id;
    public String           name;

    /*
        Relations
     */
    public List<Filter>     filters;
    public List<Category>   categories;
}
