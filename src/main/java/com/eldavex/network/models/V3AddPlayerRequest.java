/*
 * Describes a player for JSON:API requests of type "players". It carries name, email, jersey
 * number, user id, position ids and status flags. The id, meta, links and positionString fields
 * are marked JsonIgnore, so Jackson leaves them out of the attributes. The display helpers return
 * a localized unknown-player string for unknown players. They also normalize name case before
 * building an initial-plus-last-name form.
 */
package com.eldavex.network.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Links;
import com.github.jasminb.jsonapi.annotations.Meta;
import com.eldavex.R;
import com.eldavex.utils.KOIResourceUtils;

import java.util.List;

/**
 * JsonInclude with no argument keeps null fields in the output as well.
 */
@JsonInclude
@com.github.jasminb.jsonapi.annotations.Type("players")
public class V3AddPlayerRequest {

    //region static fields
    private static final int INITIAL_LENGTH = 1;
    //endregion static fields

    @JsonIgnore
    @Id
    public String id;

    /**
     * Meta and links are filled in by the JSON:API converter and kept out of the attributes by
     * JsonIgnore.
     */
    @JsonIgnore
    @Meta
    public V3Meta meta;

    @JsonIgnore
    @Links
    public com.github.jasminb.jsonapi.Links links;

    public String firstName;
    public String lastName;
    public String email;
    public String jerseyNumber;
    public String userId;
    public List<Integer> positionIds;
    public String lastAccessed;

    /**
     * Held only for display; it is not written to the JSON.
     */
    @JsonIgnore
    public String positionString;
    /**
     * Primitive booleans default to false and are always written, unlike the nullable string
     * fields.
     */
    public boolean isActive;
    public boolean isUnknown;
    public boolean isHidden;

    //region support
    @JsonIgnore
    public String getFullName() {

        // An unknown player is shown by the localized label whatever names are set.
        if (isUnknown) {
            return KOIResourceUtils.getString(R.string.unknown_player);
        } else {
            return String.format("%s %s", firstName, lastName);
        }

    }

    @JsonIgnore
    public String getFullNameFormattedFirstInitial() {

        String returnName;

        boolean hasFirstName = !TextUtils.isEmpty(firstName);
        boolean hasLastName = !TextUtils.isEmpty(lastName);

        // A player is shown by name only when not unknown and at least one name part is non-empty.
        boolean shouldDisplayName = !isUnknown && (hasFirstName || hasLastName);

        if (shouldDisplayName) {

            String shortenFirstName = null;
            String displayLastName = lastName;

            if (hasFirstName) {

                // Capitalize the first letter and lowercase the rest
                String displayFirstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1).toLowerCase();

                // The first letter is taken after case normalization, so "alex" becomes "A".
                shortenFirstName = displayFirstName.substring(0, INITIAL_LENGTH);
            }

            if (hasLastName) {
                // Capitalize the first letter and lowercase the rest
                displayLastName = lastName.substring(0, 1).toUpperCase() + lastName.substring(1).toLowerCase();
            }

            // With firstName "aLEX" and lastName "SAMPLE" the result is "A. Sample"; with only a
            // last name of "sAMPLE" the result is "Sample".
            if (shortenFirstName != null) {
                returnName = String.format("%s. %s", shortenFirstName, displayLastName);
            } else {
                returnName = displayLastName;
            }

        } else {
            // Unknown players and players with neither name part both fall back to the localized
            // unknown-player label.
            returnName = KOIResourceUtils.getString(R.string.unknown_player);
        }

        return returnName;
    }

    public Integer getId() {
        // Parses the string id, so a null or non-numeric id throws NumberFormatException.
        return Integer.parseInt(id);
    }
    //endregion support
}
