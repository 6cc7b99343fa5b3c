/*
 * Groups tags under a named tag set, as returned by the tag set query.
 */
package com.eldavex.network.models;

import java.util.List;

public class TagSet {
    public Integer id;
    public String name;
    public List<Tag> tags;
}
