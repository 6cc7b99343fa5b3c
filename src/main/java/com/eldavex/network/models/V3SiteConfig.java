/*
 * JSON:API "configurations" resource holding app-wide settings: version thresholds and an upgrade
 * message as strings, feature switches as nullable Booleans, and two sport lists. @JsonProperty
 * sets each field's JSON key, mixing hyphenated and camel-case names.
 */
package com.eldavex.network.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.jasminb.jsonapi.annotations.Type;

import java.util.List;

@Type("configurations")
public class V3SiteConfig extends V3BaseModel {

    @JsonProperty("minimum-version-number")
    public String mMinimumVersion;

    @JsonProperty("planned-force-upgrade-to-version")
    public String mPlannedForceUpgradeVersion;

    @JsonProperty("planned-force-upgrade-msg")
    public String mPlannedForceUpgradeMessage;

    @JsonProperty("feature-flag-v3-rosters")
    public Boolean mV3RostersFeatureFlag;

    @JsonProperty("showMobileUploader")
    public Boolean mShowMobileUploader;

    @JsonProperty("highlightsReelSports")
    public List<String> mHighlightsReelSports;

    @JsonProperty("highlightsAutomatedSports")
    public List<String> mHighlightsAutomatedSports;

}
