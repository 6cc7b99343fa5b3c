/*
 * Models a "team-seasons" JSON:API resource whose fields carry an m prefix and are mapped by
 * @JsonProperty to the unprefixed JSON keys, so renaming a field leaves the wire format unchanged.
 */
package com.eldavex.network.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;

@Type("team-seasons")
public class V3TeamSeason extends V3BaseModel {

    @JsonProperty("gender")
    public String mGender;

    @JsonProperty("createdAt")
    public String mCreatedAt;

    @JsonProperty("updatedAt")
    public String mUpdatedAt;

    @JsonProperty("conference")
    public String mConference;

    @JsonProperty("name")
    public String mName;

    @JsonProperty("shortName")
    public String mShortName;

    @JsonProperty("startDate")
    public String mStartDate;

    @JsonProperty("endDate")
    public String mEndDate;

    /**
     * These three flags are primitive and cannot be null, so a flag that is never set holds false,
     * while preventOverride, an Integer, can hold null.
     */
    @JsonProperty("isCurrent")
    public boolean mIsCurrent;

    @JsonProperty("isExpired")
    public boolean mIsExpired;

    @JsonProperty("isActive")
    public boolean mIsActive;

    @JsonProperty("sportsAssociation")
    public String mSportsAssociation;

    @JsonProperty("preventOverride")
    public Integer mPreventOverride;

    @Relationship("team")
    public V3Team mTeam;
}
