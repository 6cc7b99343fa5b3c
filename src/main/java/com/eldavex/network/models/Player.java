/*
 * Model of a roster player that can be passed between Android components as a Parcelable and
 * formatted for display. A single current player lives in a static field backed by KOIPreference.
 * setCurrentPlayer writes both, and getCurrentPlayer reloads from preferences only while the field
 * is null. The parcel constructor must read fields in exactly the order writeToParcel writes them,
 * with a presence byte before each nullable Integer and the list. isActive looks the player up in
 * the current user's team roster, while hasActiveAccountWithUser compares this player's user id
 * with a given user record.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.eldavex.R;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class Player implements Parcelable {
    public Integer id;
    public String firstName;
    public String lastName;
    public Integer userId;
    public boolean isUnknown;
    public String jerseyNumber;
    public List<Integer> positionIds;
    public String lastAccessedDate;
    public String emailAddress;

    /**
     * Serializers that honour transient, such as Gson by default, skip these two fields, yet both
     * are still written to and read from the parcel.
     */
    public transient String positionString;
    public transient boolean didNotPlayForUploaderRoster;

    private static final String KOI_CURRENT_PLAYER = "current_player";
    /**
     * Number of leading characters treated as the initial when capitalising names.
     */
    private static final int INITIAL_LENGTH = 1;

    public static Player currentPlayer;

    public static void setCurrentPlayer(Player player) {
        // Field and preference are updated together so getCurrentPlayer can recover the same
        // player from preferences whenever the field is null.
        currentPlayer = player;
        KOIPreference.put(KOI_CURRENT_PLAYER, player);
    }

    public static Player getCurrentPlayer() {
        // Preferences are read only while the static field is null; once loaded, the cached object
        // is returned without rereading.
        if (currentPlayer == null) {
            currentPlayer = KOIPreference.get(KOI_CURRENT_PLAYER, Player.class);
        }
        return currentPlayer;
    }

    /**
     * Shows the names in capitalised form and leaves firstName and lastName as they are; "jOHN"
     * "smITH" returns "J. Smith".
     */
    public String getFullNameFormattedFirstInitial() {
        String initial = null;
        String formattedFirst = null;
        String formattedLast = null;

        boolean hasFirst = !(TextUtils.isEmpty(firstName));
        boolean hasLast = !(TextUtils.isEmpty(lastName));
        // An unknown player gets the unknown-player string even when names are set, and so does a
        // player with both names empty.
        boolean hasFullName = ((!isUnknown) && (hasFirst || hasLast));
        if (hasFullName) {
            if (hasFirst) {
                // A one-letter name still works because substring(1) is then empty, so "a" becomes
                // "A".
                formattedFirst = firstName.substring(0, INITIAL_LENGTH).toUpperCase()
                        + firstName.substring(INITIAL_LENGTH).toLowerCase();
                initial = formattedFirst.substring(0, INITIAL_LENGTH);
            }
            if (hasLast) {
                formattedLast = lastName.substring(0, INITIAL_LENGTH).toUpperCase()
                        + lastName.substring(INITIAL_LENGTH).toLowerCase();
            }

            // With no first name, only the last name is returned, and with no last name only the
            // first name.
            return (initial != null && hasLast) ? String.format("%s. %s", initial, formattedLast) : (hasLast ? formattedLast : formattedFirst);
        }

        return KOIResourceUtils.getString(R.string.unknown_player);
    }

    public String getFullName() {
        // Unlike the formatted variant, names are printed as stored, and a null name prints as
        // "null".
        return (isUnknown) ? KOIResourceUtils.getString(R.string.unknown_player)
                : String.format("%s %s", firstName, lastName);
    }

    /**
     * Leaves every field at its default: null references and false flags.
     */
    public Player() {}

    protected Player(Parcel in) {
        // Each nullable Integer is preceded by a presence byte, where 0 restores null and any
        // other value means an int follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        firstName = in.readString();
        lastName = in.readString();
        if (in.readByte() == 0) {
            userId = null;
        } else {
            userId = in.readInt();
        }
        isUnknown = in.readByte() != 0;
        jerseyNumber = in.readString();
        // This flag is compared to exactly 1, while the other flags treat any non-zero as true;
        // writeToParcel only ever writes 0 or 1.
        if (in.readByte() == 0x01) {
            positionIds = new ArrayList<Integer>();
            in.readList(positionIds, Integer.class.getClassLoader());
        } else {
            positionIds = null;
        }
        // positionString is restored here even though it is transient.
        positionString = in.readString();
        lastAccessedDate = in.readString();
        emailAddress = in.readString();
        didNotPlayForUploaderRoster = in.readByte() != 0x00;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror Player(Parcel): id, first and last name, userId, isUnknown,
        // jersey, positions, positionString, last accessed date, email, then the roster flag.
        if (id == null) {
            dest.writeByte((byte)0);
        }
        else {
            dest.writeByte((byte)1);
            dest.writeInt(id);
        }
        dest.writeString(firstName);
        dest.writeString(lastName);
        if (userId == null) {
            dest.writeByte((byte)0);
        }
        else {
            dest.writeByte((byte)1);
            dest.writeInt(userId);
        }
        dest.writeByte((byte) (isUnknown ? 1 : 0));
        dest.writeString(jerseyNumber);
        if (positionIds == null) {
            dest.writeByte((byte)0);
        }
        else {
            dest.writeByte((byte)1);
            // writeList records each element's type, and the reader rebuilds the list using
            // Integer's class loader.
            dest.writeList(positionIds);
        }
        dest.writeString(positionString);
        dest.writeString(lastAccessedDate);
        dest.writeString(emailAddress);
        dest.writeByte((byte) (didNotPlayForUploaderRoster ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android calls CREATOR to rebuild players from parcels and to allocate arrays of them.
     */
    public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    public boolean isActive() {
        User currentUser = User.getCurrentUser();
        // Looks up this player's entry, keyed by the id as a string, in the current user's current
        // team roster, so the current user, role, team, roster and playerInfo must all be present.
        PlayerInfoData playerInfoData = currentUser.currentRole.team.roster.playerInfo.get(String.valueOf(id));
        // False when the roster has no entry for this id.
        return (playerInfoData != null && playerInfoData.isActive);
    }


    public boolean hasActiveAccountWithUser(User user) {
        // True only when this player's userId and the user's id have the same string form and the
        // user has a non-empty lastAccessed value.
        return (user != null && userId != null && String.valueOf(userId).equals(String.valueOf(user.id))
                && !TextUtils.isEmpty(user.lastAccessed));
    }
}
