/*
 * Represents a user's role on a team, with an integer type code that the predicates and
 * getRoleName map to kinds of role. attachTeams links roles to Team objects by team id, and
 * isTenured checks the tenure end against today. The Parcelable code copies only the id, user,
 * type, team id, tenure, default flag and creation fields, so indexerGroupId, hasFilmExchange and
 * team come back at their defaults after unparcelling.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.eldavex.R;
import com.eldavex.utils.KOIResourceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Role implements Parcelable {

    public Integer id;
    public Integer userId;
    public Integer type;
    public Integer teamId;
    public String tenureStart;
    public String tenureEnd;
    public Boolean isDefault;
    public String createdAt;
    public Integer indexerGroupId;
    public boolean hasFilmExchange;
    public Team team;

    /**
     * Each constant carries the integer stored in type; getRoleName switches on the same numbers.
     */
    public enum KOIRoleType {
        KOIRoleTypeSuperAdmin(1),
        KOIRoleTypeAdmin(2),
        KOIRoleTypeCoach(3),
        KOIRoleTypeAssistantCoach(4),
        KOIRoleTypeIndexer(5),
        KOIRoleTypeParent(6),
        KOIRoleTypeAthlete(7),
        KOIRoleTypeFilmExchangeAdmin(8);

        public final Integer roleType;

        KOIRoleType(int roleType) {
            this.roleType = roleType;
        }
    }

    public Role() {

    }

    /**
     * These predicates call equals on type, so type must be non-null; coaches and assistant
     * coaches count as coaching staff.
     */
    public boolean isCoachingStaff() {
        return type.equals(KOIRoleType.KOIRoleTypeCoach.roleType) || type.equals(KOIRoleType.KOIRoleTypeAssistantCoach.roleType);
    }

    public boolean isAthlete() { return type.equals(KOIRoleType.KOIRoleTypeAthlete.roleType); }

    public boolean isAdmin() {
        return type.equals(KOIRoleType.KOIRoleTypeAdmin.roleType) || type.equals(KOIRoleType.KOIRoleTypeSuperAdmin.roleType);
    }

    public boolean isFEAdmin() {
        return type.equals(KOIRoleType.KOIRoleTypeFilmExchangeAdmin.roleType);
    }

    /**
     * Maps teams by id first so each role needs one lookup; teams with a null id are skipped, a
     * later team with the same id replaces an earlier one, and a role with no match or a null
     * teamId gets team null.
     */
    public static void attachTeams(List<Team> teams, List<Role> roles) {
        HashMap<Integer, Team> teamsMap = new HashMap<>();
        for (Team team : teams) {
            if (team.id != null) {
                teamsMap.put(team.id, team);
            }
        }
        for (Role role : roles) {
            role.team = teamsMap.get(role.teamId);
        }
    }

    public String getRoleName() {
        String roleName;
        // Switching on the Integer unboxes it, so a null type throws; codes 1 to 7 get their
        // names, and any other value, including 8, gets the unknown name.
        switch (this.type) {
            case 1:
                roleName = KOIResourceUtils.getString(R.string.role_super_admin);
                break;
            case 2:
                roleName = KOIResourceUtils.getString(R.string.role_admin);
                break;
            case 3:
                roleName = KOIResourceUtils.getString(R.string.role_head_coach);
                break;
            case 4:
                roleName = KOIResourceUtils.getString(R.string.role_assistant_coach);
                break;
            case 5:
                roleName = KOIResourceUtils.getString(R.string.role_indexer);
                break;
            case 6:
                roleName = KOIResourceUtils.getString(R.string.role_parent);
                break;
            case 7:
                roleName = KOIResourceUtils.getString(R.string.role_athlete);
                break;
            default:
                roleName = KOIResourceUtils.getString(R.string.role_unknown);
        }
        return roleName;
    }

    /**
     * Takes a Role, not Object, so it is picked only when the argument's static type is Role;
     * userId, type and teamId must be non-null on this role.
     */
    public boolean equals(final Role role) {
        return this.userId.equals(role.userId) && this.type.equals(role.type) && this.teamId.equals(role.teamId);
    }

    /**
     * Compares the tenure end with today by year, then month, then day of month, ignoring time of
     * day; in the same month it stays tenured unless the end day is before today's, and a missing
     * end means tenured.
     */
    public boolean isTenured() {

        boolean tenured = true;
        // The Z letter requires a numeric zone offset after the seconds; a value that fails to
        // parse makes the role not tenured.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        if (TextUtils.isEmpty(tenureEnd)) {
            tenured = true;
        } else {
            Date today = Calendar.getInstance().getTime();
            try {
                Date endDate = dateFormat.parse(tenureEnd);
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(endDate);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(today);
                if (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) {
                    if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) {
                        tenured = true;
                    } else {
                        tenured = false;
                    }
                } else {
                    if (cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)) {
                        if (cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH)) {
                            tenured = true;
                        } else {
                            tenured = false;
                        }
                    } else if (cal1.get(Calendar.DAY_OF_MONTH) < cal2.get(Calendar.DAY_OF_MONTH)) {
                        tenured = false;
                    } else {
                        tenured = true;
                    }
                }
            } catch (ParseException e) {
                tenured = false;
            }
        }
        return tenured;
    }

    //////////////////// Parcelable implementation stuff below /////////////////////
    protected Role(Parcel in) {
        // Reads in writeToParcel's order; each Integer follows a marker byte, 0 meaning null.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        if (in.readByte() == 0) {
            userId = null;
        } else {
            userId = in.readInt();
        }
        if (in.readByte() == 0) {
            type = null;
        } else {
            type = in.readInt();
        }
        if (in.readByte() == 0) {
            teamId = null;
        } else {
            teamId = in.readInt();
        }
        tenureStart = in.readString();
        tenureEnd = in.readString();
        // Byte 2 restores null, 0 false and any other byte true.
        byte tmpIsDefault = in.readByte();
        isDefault = tmpIsDefault == 2 ? null : tmpIsDefault != 0;
        createdAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(id);
        }
        if (userId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(userId);
        }
        if (type == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(type);
        }
        if (teamId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(teamId);
        }
        dest.writeString(tenureStart);
        dest.writeString(tenureEnd);
        if (isDefault == null) {
            // 0x02 lets the reader restore null instead of false.
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (isDefault ? 0x01 : 0x00));
        }
        dest.writeString(createdAt);
    }

    public static final Parcelable.Creator<Role> CREATOR = new Parcelable.Creator<Role>() {
        @Override
        public Role createFromParcel(Parcel in) {
            return new Role(in);
        }

        @Override
        public Role[] newArray(int size) {
            return new Role[size];
        }
    };
}
