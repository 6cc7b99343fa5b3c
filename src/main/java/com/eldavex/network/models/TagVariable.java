/*
 * Describes one variable of a tag: its name, type, required flag, formations and arena.
 */
package com.eldavex.network.models;

import java.util.List;

public class TagVariable {
    public Integer id;
    public String name;
    public String type;

    public Boolean isRequired;

    public List<Formation> formations;

    public String arena;
}
