/*
 * Models a user with id, names, email, roles, current role, lock flag and timestamps, and manages
 * the signed-in user. The signed-in user lives in a static field backed by KOIPreference.
 * setCurrentUser writes both the field and the stored copy, and getCurrentUser reloads the stored
 * copy when the field is null. Related users are stored in preferences under keys built from their
 * id. The class also formats display names, filters roles into athlete roles or teams, and sends a
 * last-accessed update through UserAPI. A Parcel form is provided, but it writes only part of the
 * fields: currentRole is not included.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.eldavex.R;
import com.eldavex.network.apis.UserAPI;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class User extends Error implements Parcelable {

    //region static members
    private static final String KOI_CURRENT_USER = "current_user";
    /**
     * The number of characters of the first name kept as the initial.
     */
    private static final int INITIAL_LENGTH = 1;
    /**
     * Acts as an in-memory cache of the signed-in user and may be null until it is set or loaded.
     */
    public static User currentUser;

    /**
     * Reads in the same order writeToParcel writes: id, first name, last name, roles, email, lock
     * flag, last accessed, created at.
     */
    protected User(Parcel in) {
        id = in.readByte() == 0 ? null : in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        // The 0x01 marker means a role list follows; any other value leaves roles null.
        if (in.readByte() == 0x01) {
            roles = new ArrayList<>();
            in.readList(roles, Role.class.getClassLoader());
        } else {
            roles = null;
        }
        email = in.readString();
        byte tmpIsLocked = in.readByte();
        // The lock byte has three states: 2 means null, 0 means false, and anything else means
        // true.
        isLocked = tmpIsLocked == 2 ? null : tmpIsLocked != 0;
        lastAccessed = in.readString();
        createdAt = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Updates memory and storage together, so getCurrentUser returns this user even after the
     * static field is cleared.
     */
    public static void setCurrentUser(User currentUser) {
        User.currentUser = currentUser;
        KOIPreference.put(KOI_CURRENT_USER, currentUser);
    }

    public static User getCurrentUser() {
        // Only a null field triggers a read from preferences; after that the cached object is
        // returned with no further reads.
        if (currentUser == null) {
            currentUser = KOIPreference.get(KOI_CURRENT_USER, User.class);
        }
        return currentUser;
    }
    //endregion static members

    //region iv
    public Integer id;
    public String firstName;
    public String lastName;
    public List<Role> roles;
    public String email;
    public Role currentRole;
    public Boolean isLocked;
    public String lastAccessed;
    public String createdAt;
    //endregion iv

    //region constructor
    public User() {
        // The no-argument constructor fills id, names and email with these fixed values, so they
        // remain unless a caller or deserializer overwrites them.
        id = 3333;
        firstName = "Alex";
        lastName = "Sample";
        email = "alex.sample@mail.example";
    }
    //endregion constructor

    //region info
    public String getFullNameFormattedFirstInitial() {
        // With firstName "Alex" and lastName "Sample" the result is "A. Sample"; with an empty or
        // null first name the result is just lastName.
        String shortenFirstName = null;

        boolean firstNameProvided = !TextUtils.isEmpty(firstName);

        if (firstNameProvided) {
            shortenFirstName = firstName.substring(0, INITIAL_LENGTH);
        }

        String returnName;

        if (shortenFirstName != null) {
            returnName = String.format("%s. %s", shortenFirstName, lastName);
        } else {
            returnName = lastName;
        }

        return returnName;
    }

    public String getFullName(boolean shouldReturnYourself) {

        String returnName;

        // Dereferences id and the current user's id, so both must be set when shouldReturnYourself
        // is true; a match returns the localized "you" string.
        if (shouldReturnYourself && id.equals(User.getCurrentUser().id)) {
            returnName = KOIResourceUtils.getString(R.string.uploader_you);
        } else {
            returnName = String.format("%s %s", firstName, lastName);
        }

        return returnName;
    }


    public static boolean putRelatedUser(User relatedUser) {
        // For user id 7 the key is "REL_USERID_7"; storing another user with the same id replaces
        // the entry.
        return KOIPreference.put("REL_USERID_" + relatedUser.id, relatedUser);
    }

    public static User getRelatedUser(int userId) {
        return KOIPreference.get("REL_USERID_" + userId, User.class);
    }

    /**
     * Reads the static currentUser field directly, not getCurrentUser, so an empty list comes back
     * if the field has not been set or loaded yet.
     */
    public static List<Role> getAllAthleteRoles() {

        List<Role> roleList = new ArrayList<>();

        if (currentUser != null && currentUser.roles != null) {
            for (Role role : currentUser.roles) {

                //Exclude null teams
                if (role != null) {
                    // Keeps only athlete roles whose team is present and has a league id; a null
                    // role is skipped instead of dereferenced.
                    if (role.isAthlete() && role.team != null && role.team.leagueId != null) {
                        roleList.add(role);
                    }
                }
            }
        }

        return roleList;
    }

    // In some cases the user may have roles with duplicate teams and thus
    // the returned list of teams may have duplicates
    public List<Team> getTeamsForRoleType(Role.KOIRoleType roleType) {
        if (this.roles == null) {
            return new ArrayList<>();
        }
        // Sized to the role count, since at most one team is taken from each role.
        List<Team> teams = new ArrayList<>(this.roles.size());

        for (Role role : this.roles) {
            // Compares role.type to the enum's roleType string, so a role with a null type fails
            // on the equals call.
            if (role != null && role.type.equals(roleType.roleType) && role.team != null) {
                teams.add(role.team);
            }
        }
        return teams;
    }

    //endregion info

    //region api

    public void updateLastAccessed() {
        // Sets the local timestamp before the request, so the object holds the new date whether or
        // not the update succeeds.
        lastAccessed = KOIDateUtils.getCurrentDashedDate();

        // The result is only logged; a failure neither retries nor rolls back the local
        // lastAccessed.
        UserAPI.update(this).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    KOILogUtils.LOGD("User", "updated user");
                } else {
                    KOILogUtils.LOGD("User", "failed to update user");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                KOILogUtils.LOGD("User", "failed to update user");
            }
        });
    }

    //endregion api

    //region overrides
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable field is written behind a marker byte so the Parcel constructor knows
        // whether a value follows.
        if (id == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(id);
        }
        dest.writeString(firstName);
        dest.writeString(lastName);
        if (roles == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(roles);
        }
        dest.writeString(email);
        if (isLocked == null) {
            // Writes 2 for null, so the reader can tell a missing lock flag from false.
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (isLocked ? 0x01 : 0x00));
        }
        dest.writeString(lastAccessed);
        dest.writeString(createdAt);
    }
    //endregion overrides
}
