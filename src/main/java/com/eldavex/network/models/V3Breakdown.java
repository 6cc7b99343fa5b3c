/*
 * JSON:API "breakdowns" resource linking the submitting user and team, with numeric priority,
 * quality and status codes and timestamps kept as raw strings.
 */
package com.eldavex.network.models;

import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;

@Type("breakdowns")
public class V3Breakdown extends V3BaseModel {

    @Relationship("submittedByUser")
    public V3User submittedByUser;

    @Relationship("submittedByTeam")
    public V3Team submittedByTeam;

    public Integer priority;

    public String breakdownType;

    public Integer quality;

    public String deletedAt;

    public String submittedAt;

    public String completedAt;

    public String deadline;

    /**
     * V3GameRelation.isBreakdown compares this against KOIGameIndexStatus ordinals.
     */
    public Integer status;

    public Boolean isPrimary;
}
