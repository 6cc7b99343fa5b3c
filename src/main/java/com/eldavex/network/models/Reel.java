/*
 * Models a video reel that moves between Android components as a Parcelable and answers sharing,
 * ownership and permission questions. The parcel constructor and writeToParcel share one fixed
 * field order, with marker bytes for nulls, so the two must change together. getShare picks the
 * share that applies to a role. The permission code builds a bitmask from ownership, either by
 * uploading user or by team for coaching staff, or else from that share, and caches the mask in
 * PermissionsCache for hasPermissionsForOption to test against.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.eldavex.R;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.internal.Ownable;
import com.eldavex.utils.internal.Permissioned;
import com.eldavex.utils.internal.PermissionsCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Reel extends Shares implements Parcelable, Shareable, Ownable, Permissioned {

    public Integer id;
    public String name;
    public Integer uploaderUserId;
    public Integer uploaderTeamId;
    public String createdAt;
    public String updatedAt;
    public List<String> plays;
    public Boolean isDeleted;
    public String thumbnail;
    public List<Telestration> telestrations;

    public Reel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a zero marker byte before an
     * Integer means null and no int follows, so one extra or missing read shifts every later
     * field.
     */
    protected Reel(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
        if (in.readByte() == 0) {
            uploaderUserId = null;
        } else {
            uploaderUserId = in.readInt();
        }
        if (in.readByte() == 0) {
            uploaderTeamId = null;
        } else {
            uploaderTeamId = in.readInt();
        }
        createdAt = in.readString();
        updatedAt = in.readString();
        // Lists use marker 0x01 for present; any other byte leaves the list null, matching the
        // 0x00 written for a null list.
        if (in.readByte() == 0x01) {
            plays = new ArrayList<>();
            in.readList(plays, String.class.getClassLoader());
        } else {
            plays = null;
        }
        byte tmpIsDeleted = in.readByte();
        // Byte 2 restores null, 0 restores false and any other byte true.
        isDeleted = tmpIsDeleted == 2 ? null : tmpIsDeleted != 0;
        if (in.readByte() == 0x01) {
            // shares is the list inherited from Shares; it sits between isDeleted and thumbnail in
            // both directions.
            shares = new ArrayList<>();
            in.readList(shares, Share.class.getClassLoader());
        } else {
            shares = null;
        }
        thumbnail = in.readString();
        if (in.readByte() == 0x01) {
            telestrations = new ArrayList<>();
            in.readList(telestrations, Telestration.class.getClassLoader());
        } else {
            telestrations = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable Integer is written as 0x00 alone, or 0x01 followed by the int, so null
        // survives the round trip.
        if (id == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(id);
        }
        dest.writeString(name);
        if (uploaderUserId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(uploaderUserId);
        }
        if (uploaderTeamId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(uploaderTeamId);
        }
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        if (plays == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(plays);
        }
        if (isDeleted == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (isDeleted ? 0x01 : 0x00));
        }
        if (shares == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(shares);
        }
        dest.writeString(thumbnail);
        if (telestrations == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(telestrations);
        }
    }

    public static final Parcelable.Creator<Reel> CREATOR = new Parcelable.Creator<Reel>() {
        @Override
        public Reel createFromParcel(Parcel in) {
            return new Reel(in);
        }

        @Override
        public Reel[] newArray(int size) {
            return new Reel[size];
        }
    };

    @Override
    public int getShareableId() {
        // id is unboxed here, so it must be set before the reel is shared or used as a permission
        // cache key.
        return id;
    }

    @Override
    public String getShareableString() {
        // The id goes into the share text in base 36: id 1000 becomes "rs", since 1000 = 27 × 36 +
        // 28 and digits 27 and 28 are r and s.
        return KOIResourceUtils.getString(R.string.share_reel_url_text,
                Integer.toString(id, 36));
    }

    @Override
    public int getShareableAudienceMask(Role role) {
        // Every reel offers the same three audiences, team members, users and public, OR-ed into
        // one mask.
        return (KOIShareableAudience.KOIShareableAudienceTeamMembers.audienceValue | KOIShareableAudience.KOIShareableAudienceUsers.audienceValue | KOIShareableAudience.KOIShareableAudiencePublic.audienceValue);
    }

    @Override
    public Share getShare(final Role role) {
        if (shares == null) {
            return null;
        }
        for (Share share : shares) {
            // A share matches when both user ids are present and equal; the first matching share
            // in list order wins.
            boolean isShareForRole = ((share.sharedWithUserId != null && role.userId != null) && (share.sharedWithUserId.equals(role.userId)));
            if (isShareForRole) {
                return share;
            }
            // Only coach and assistant coach roles also match shares made to their team; role.type
            // must be non-null for this check.
            if (role.isCoachingStaff()) {
                isShareForRole = ((share.sharedWithTeamId != null && role.teamId != null) && (role.teamId.equals(share.sharedWithTeamId)));
                if (isShareForRole) {
                    return share;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isSharedWithPublic(boolean shareBreakdown) {
        // True on the first public share; a null or empty list gives false.
        if (shares != null) {
            for (Share share : shares) {
                if (share.getType() == Share.KOIShareType.KOIShareTypePublic) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isOwnedByUser(User user) {
        // A null id on either side counts as not owned, so two missing ids never match.
        return (uploaderUserId != null && user.id != null) && uploaderUserId.equals(user.id);
    }

    @Override
    public boolean isOwnedByTeam(Team team) {
        return (uploaderTeamId != null && team.id != null) && uploaderTeamId.equals(team.id);
    }

    @Override
    public boolean isOwnedByTeams(List<Team> teams) {
        for (Team team : teams) {
            if (isOwnedByTeam(team)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getPermissionsCachingKey() {
        return id;
    }

    @Override
    public boolean hasPermissionsForOption(final int permissionOption, User user) {
        int permissionOptions;
        // When PermissionsCache already holds a mask for this reel, that mask is used and user is
        // not consulted; otherwise the mask is computed from ownership or sharing and stored.
        if (PermissionsCache.getPermissionCache().hasCachedPermissions(this)) {
            permissionOptions = PermissionsCache.getPermissionCache().getPermission(this);
        } else {
            if (hasOwnedPermissionsForUser(user)) {
                permissionOptions = ownedPermissionsForUser(user);
            } else {
                permissionOptions = sharedPermissionsForUser(user);
            }
            PermissionsCache.getPermissionCache().setCache(permissionOptions, this);
        }
        // All requested bits must be set: with a mask of Viewing plus AddingPlaysToReel, asking
        // for Viewing is true but Viewing combined with Editing is false.
        return (permissionOptions & permissionOption) == permissionOption;
    }

    private boolean hasOwnedPermissionsForUser(final User user) {
        boolean hasOwnedPermissions = isOwnedByUser(user);
        // user.currentRole must be set; for coaching staff its team must be non-null, since
        // isOwnedByTeam reads team.id.
        if (!hasOwnedPermissions && user.currentRole.isCoachingStaff()) {
            hasOwnedPermissions = isOwnedByTeam(user.currentRole.team);
        }
        return hasOwnedPermissions;
    }

    private int ownedPermissionsForUser(final User user) {
        // Owners always get viewing; only coaching staff and athletes also get editing, sharing,
        // telestration, play-adding and highlight-ordering options.
        int permissionOptions = KOIPermissionOption.KOIPermissionOptionViewing.optionValue;
        if (user.currentRole.isCoachingStaff() || user.currentRole.isAthlete()) {
            permissionOptions |= (KOIPermissionOption.KOIPermissionOptionEditing.optionValue |
                    KOIPermissionOption.KOIPermissionOptionSharing.optionValue |
                    KOIPermissionOption.KOIPermissionOptionViewingTelestrations.optionValue |
                    KOIPermissionOption.KOIPermissionOptionAddingPlaysToReel.optionValue |
                    KOIPermissionOption.KOIPermissionOptionEditingTelestrations.optionValue |
                    KOIPermissionOption.KOIPermissionOptionOrderingHighlights.optionValue);
        }
        return permissionOptions;
    }

    private int sharedPermissionsForUser(final User user) {
        // Non-owners start with viewing and adding plays; telestration viewing is added only when
        // the role's matching share has isTelestrationsShared set.
        int permissionOptions = (KOIPermissionOption.KOIPermissionOptionViewing.optionValue |
                KOIPermissionOption.KOIPermissionOptionAddingPlaysToReel.optionValue);
        boolean didShareTelestrations = false;
        final Share share = getShare(user.currentRole);
        if (share != null) {
            didShareTelestrations = share.isTelestrationsShared;
        }
        if (didShareTelestrations) {
            permissionOptions |= KOIPermissionOption.KOIPermissionOptionViewingTelestrations.optionValue;
        }
        return permissionOptions;
    }
}
