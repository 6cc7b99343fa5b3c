package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A share record. Only userId, sharedWithUserId, sharedWithTeamId and the two flags go into a
 * Parcel. gameId, reelId, playId and createdAt are not written, so they come back null after a
 * parcel round trip.
 */
public class Share implements Parcelable {

    public Integer userId;
    public Integer gameId;
    public Integer reelId;
    public Integer playId;
    public Integer sharedWithUserId;
    public Integer sharedWithTeamId;
    public String createdAt;
    public Boolean isBreakdownShared;
    public Boolean isTelestrationsShared;

    public Share() {

    }

    public Share(Integer userId, Integer gameId, Integer reelId, Integer playId, Integer sharedWithUserId, Integer sharedWithTeamId, String createdAt, Boolean isBreakdownShared, Boolean isTelestrationsShared) {
        this.userId = userId;
        this.gameId = gameId;
        this.reelId = reelId;
        this.playId = playId;

        this.sharedWithUserId = sharedWithUserId;
        this.sharedWithTeamId = sharedWithTeamId;

        this.createdAt = createdAt;

        this.isBreakdownShared = isBreakdownShared;
        this.isTelestrationsShared = isTelestrationsShared;
    }

    // MARK: - Log

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("user id = " + this.userId);

        stringBuilder.append("\nshared with user id = " + this.sharedWithUserId);
        stringBuilder.append("\nshared with team id = " + this.sharedWithTeamId);

        stringBuilder.append("\nis breaddown shared = ");

        // A null flag prints as false, the same as an explicit false.
        if (Boolean.TRUE.equals(this.isBreakdownShared)) {
            stringBuilder.append("true");
        } else {
            stringBuilder.append("false");
        }

        stringBuilder.append("\nis telestrations shared: ");

        if (Boolean.TRUE.equals(this.isTelestrationsShared)) {
            stringBuilder.append("true");
        } else {
            stringBuilder.append("false");
        }

        return stringBuilder.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // KOIShare: static helper methods to create Share objects depending on type of shared target:

    @Override
    public boolean equals(Object object) {

        // Two distinct Shares are equal only when this one has both sharedWithUserId and
        // sharedWithTeamId set and both match the other's. If either id is null here, the share
        // equals nothing but itself.
        boolean equalObjects = true;
        if (this != object) {
            if (!(object instanceof Share)) {
                equalObjects = false;
            } else {

                Share share = (Share) object;

                // we can check for equality with the shared with id's only
                if (this.sharedWithUserId != null && this.sharedWithTeamId != null) {
                    if (!this.sharedWithUserId.equals(share.sharedWithUserId) || !this.sharedWithTeamId.equals(share.sharedWithTeamId)) {
                        equalObjects = false;
                    }
                } else {
                    equalObjects = false;
                }
            }
        }

        return equalObjects;
    }

    @Override
    public int hashCode() {
        int result = this.sharedWithUserId != null ? this.sharedWithUserId.hashCode() : 0;
        result = 31 * result + (this.sharedWithTeamId != null ? this.sharedWithTeamId.hashCode() : 0);
        return result;
    }

    /**
     * static method that returns a Share object, with sharedWithUserId set to the parameter
     *
     * @param shareableId        an int value, the id of the shareable target
     * @param shareWithTargetId  an int value, the id of the shared target
     * @return a Share object
     */
    public static Share getShareForUserIdWithUserId(int shareableId, int shareWithTargetId) {

        // Only userId and sharedWithUserId are set, so getType reports KOIShareTypeUser.
        Share share = new Share();

        share.userId = shareableId;
        share.sharedWithUserId = shareWithTargetId;

        return share;
    }

    /**
     * static method that returns a Share object, with sharedWithTeamId set to the parameter
     *
     * @param shareableId   an int value, the id of the shareable target
     * @param teamId        an int value, the id of the shared target
     * @return a Share object
     */
    public static Share getShareForUserIdWithTeamId(int shareableId, int teamId) {

        // Only userId and sharedWithTeamId are set, so getType reports KOIShareTypeTeam.
        Share share = new Share();

        share.userId = shareableId;
        share.sharedWithTeamId = teamId;

        return share;
    }

    /**
     * static method that returns a Share object with isBreakdownShared set to the parameter
     *
     * @param shareableId           an int value, the id of the shareable target
     * @param isBreakdownShared     a boolean value set to true if the share is shared with breakdown, false otherwise
     * @return a Share object
     */
    public static Share getShareForUserIdIsBreakdownShared(int shareableId, boolean isBreakdownShared) {

        // Both target ids stay null, so getType reports KOIShareTypePublic.
        Share share = new Share();

        share.userId = shareableId;
        share.isBreakdownShared = isBreakdownShared;

        return share;
    }

    /**
     * returns the type of the share object
     *
     * the type varies depending on which object the KOIShareable has been shared with
     *
     * @return a value of type KOIShareType
     */
    public KOIShareType getType() {

        // Exactly one target id set gives User or Team, and neither gives Public. Both set falls
        // through to Unknown.
        KOIShareType type = KOIShareType.KOIShareTypeUnknown;

        if (this.sharedWithUserId != null && this.sharedWithTeamId == null) {
            type = KOIShareType.KOIShareTypeUser;
        } else if (this.sharedWithUserId == null && this.sharedWithTeamId != null) {
            type = KOIShareType.KOIShareTypeTeam;
        } else if (this.sharedWithUserId == null && this.sharedWithTeamId == null) {
            type = KOIShareType.KOIShareTypePublic;
        }

        return type;
    }

    /**
     * enum that contains the possible types of an KOIShare object
     */
    public enum KOIShareType {

        KOIShareTypeUnknown,
        KOIShareTypeUser,
        KOIShareTypeTeam,
        KOIShareTypePublic
    }

    // ---------------------------------------------------------------------------------------------
    // KOIShare: Parcelable implementation

    protected Share(Parcel in) {

        // ---
        // Integer fields
        userId = in.readByte() == 0x00 ? null : in.readInt();
        // Each Integer is a presence byte (0 means null) and, if it is nonzero, an int follows.
        // Reads must follow the order of writeToParcel: userId, sharedWithUserId,
        // sharedWithTeamId, then the two flags.
        sharedWithUserId = in.readByte() == 0x00 ? null : in.readInt();
        sharedWithTeamId = in.readByte() == 0x00 ? null : in.readInt();

        // ---
        // Boolean fields
        byte isBreakdownSharedVal = in.readByte();
        // 2 means null, 0 means false, and any other byte means true. This matches the values
        // writeToParcel emits.
        isBreakdownShared = isBreakdownSharedVal == 0x02 ? null : isBreakdownSharedVal != 0x00;

        byte isTelestrationsSharedVal = in.readByte();
        isTelestrationsShared = isTelestrationsSharedVal == 0x02 ? null : isTelestrationsSharedVal != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire layout that Share(Parcel) reads back. Reordering or adding
     * a field must change both sides together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // ---
        // Integer fields

        if (userId == null) {
            // 0 marks null and no int follows. 1 is followed by the value.
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(userId);
        }

        if (sharedWithUserId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(sharedWithUserId);
        }

        if (sharedWithTeamId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(sharedWithTeamId);
        }

        // ---
        // Boolean fields

        if (isBreakdownShared == null) {
            // 2 keeps a null flag distinct from 0 (false) and 1 (true).
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (isBreakdownShared ? 0x01 : 0x00));
        }

        if (isTelestrationsShared == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (isTelestrationsShared ? 0x01 : 0x00));
        }
    }

    @SuppressWarnings("unused")
    public static final Creator<Share> CREATOR = new Creator<Share>() {
        @Override
        public Share createFromParcel(Parcel in) {
            return new Share(in);
        }

        @Override
        public Share[] newArray(int size) {
            return new Share[size];
        }
    };
}
