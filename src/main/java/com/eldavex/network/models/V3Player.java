/*
 * Roster player resource read through the JSON:API converter and passed between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel must handle the same fields in the
 * same order, so any new field goes into both. Name formatting falls back to an unknown-player
 * resource string. equals treats two players as the same by id, then email, then name plus jersey
 * number.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Links;
import com.github.jasminb.jsonapi.annotations.Meta;
import com.github.jasminb.jsonapi.annotations.Type;
import com.eldavex.R;
import com.eldavex.utils.KOIResourceUtils;

import java.util.ArrayList;
import java.util.List;

@JsonInclude
@Type("players")
public class V3Player implements Parcelable {

    /**
     * Android rebuilds instances through the Parcel constructor via this creator.
     */
    public static final Creator<V3Player> CREATOR = new Creator<V3Player>() {
        @Override
        public V3Player createFromParcel(Parcel in) {
            return new V3Player(in);
        }

        @Override
        public V3Player[] newArray(int size) {
            return new V3Player[size];
        }
    };
    /**
     * Number of characters treated as the initial and capitalized at the start of each name.
     */
    private static final int INITIAL_LENGTH = 1;

    @JsonIgnore
    @Links
    public com.github.jasminb.jsonapi.Links links;

    @JsonIgnore
    @Meta
    public V3Meta meta;

    @Id
    public String id;

    public String firstName;

    public String lastName;

    public boolean isUnknown;

    public boolean isHidden;

    public String jerseyNumber;

    public boolean isActive;

    public String email;

    public String lastAccessed;

    /**
     * Not read from JSON, but still written to and read from the Parcel.
     */
    @JsonIgnore
    public String positionString;

    public String userId;

    public List<Integer> positionIds;

    /**
     * No-arg constructor for deserialization, needed because the Parcel constructor is also
     * declared.
     */
    public V3Player() {
    }

    /**
     * Booleans travel as bytes, and any nonzero byte reads as true. positionIds is always a new
     * list after this, never null.
     */
    protected V3Player(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        isUnknown = in.readByte() != 0;
        isHidden = in.readByte() != 0;
        jerseyNumber = in.readString();
        isActive = in.readByte() != 0;
        email = in.readString();
        lastAccessed = in.readString();
        positionString = in.readString();
        userId = in.readString();
        positionIds = new ArrayList<>();
        in.readList(positionIds, Integer.class.getClassLoader());
    }

    /**
     * Returns "F. Last", only the last name when the first is empty, or only the first name when
     * the last is empty; unknown players or those with no name get the unknown-player string. Each
     * name shows as capitalized first letter plus lower-case rest; firstName and lastName stay as
     * they are.
     */
    @JsonIgnore
    public String getFullNameFormattedFirstInitial() {
        // Build the full name - First initial + Last name
        boolean hasFirstName = !TextUtils.isEmpty(firstName);
        boolean hasLastName = !TextUtils.isEmpty(lastName);
        // An unknown player never shows a name, even when names are set.
        boolean canDisplay = !isUnknown && (hasFirstName || hasLastName);
        String name;
        if (canDisplay) {
            String firstInitial = null;
            String formattedFirstName = null;
            String formattedLastName = null;

            // Format first name
            if (hasFirstName) {
                // Capitalizes the first letter and lower-cases the rest; a one-letter name leaves
                // an empty rest, so "j" becomes "J".
                formattedFirstName = String.format("%s%s", firstName.substring(0, INITIAL_LENGTH).toUpperCase(), firstName.substring(INITIAL_LENGTH).toLowerCase());
                firstInitial = formattedFirstName.substring(0, INITIAL_LENGTH);
            }

            // Format last name
            if (hasLastName) {
                formattedLastName = String.format("%s%s", lastName.substring(0, INITIAL_LENGTH).toUpperCase(), lastName.substring(INITIAL_LENGTH).toLowerCase());
            }

            // Examples: "jOHN" and "smith" give "J. Smith"; an empty first name with "smith" gives
            // "Smith"; "ann" with an empty last name gives "Ann".
            name = firstInitial != null && hasLastName ? String.format("%s. %s", firstInitial, formattedLastName) : (hasLastName ? formattedLastName : formattedFirstName);
        } else {
            name = KOIResourceUtils.getString(R.string.unknown_player);
        }
        return name;
    }

    /**
     * A null name part prints as the text null, so first "Ann" with a null last name gives "Ann
     * null".
     */
    @SuppressWarnings("unused")
    @JsonIgnore
    public String getFullName() {
        // Unlike the formatted variant, the names are not capitalized.
        return isUnknown ? KOIResourceUtils.getString(R.string.unknown_player)
                : String.format("%s %s", firstName, lastName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order mirrors the Parcel constructor; changing one without the other misaligns every
     * later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeByte((byte) (isUnknown ? 1 : 0));
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeString(jerseyNumber);
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeString(email);
        dest.writeString(lastAccessed);
        dest.writeString(positionString);
        dest.writeString(userId);
        dest.writeList(positionIds);
    }

    /**
     * Throws NumberFormatException when id is null or not numeric.
     */
    public Integer getId() {
        return Integer.parseInt(id);
    }

    /**
     * Matching falls through three tests: equal non-empty ids; else equal non-empty emails; else
     * equal non-empty first name, last name and jersey number. Differing ids do not block a later
     * match, so ids "5" and "7" with the same email are equal. Every comparison is case-sensitive.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof V3Player) {
            V3Player player = (V3Player) obj;

            // Compare the API ids, if available
            if (!TextUtils.isEmpty(player.id) && !TextUtils.isEmpty(this.id) && player.id.equals(this.id)) {
                isEqual = true;
            } else if ((!TextUtils.isEmpty(player.email) && !TextUtils.isEmpty(this.email) && player.email.equals(this.email)) || // Compare the email, if available
                    (!TextUtils.isEmpty(player.firstName) && !TextUtils.isEmpty(this.firstName) && !TextUtils.isEmpty(player.lastName) && !TextUtils.isEmpty(this.lastName) && !TextUtils.isEmpty(player.jerseyNumber) && !TextUtils.isEmpty(this.jerseyNumber) &&
                            player.firstName.equals(this.firstName) && player.lastName.equals(this.lastName) && player.jerseyNumber.equals(this.jerseyNumber))) {// Compare first/ last name and jersey number
                isEqual = true;
            }
        }
        return isEqual;
    }
}
