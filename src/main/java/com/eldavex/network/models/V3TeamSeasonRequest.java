/*
 * Declares the same "team-seasons" type and the same m-prefixed, @JsonProperty-mapped fields as
 * V3TeamSeason as a separate class, so a change to one class is not carried into the other.
 */
package com.eldavex.network.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;

@Type("team-seasons")
public class V3TeamSeasonRequest extends V3BaseModel {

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
     * These primitive flags hold false until set and can never be null, unlike the Integer
     * preventOverride.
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
