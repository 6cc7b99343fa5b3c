package com.eldavex.network.models;

/**
 * Holds a competition level's identifiers, defunct flag, sort order and String timestamps.
 */
public class CompetitionLevel {
    public Integer id;
    public String name;
    public String code;
    public String sportsAssociation;
    public Boolean isDefunct;
    public Integer sortOrder;
    public String createdAt;
    public String updatedAt;
}
