/*
 * Describes a user's privilege for one exchange, as listed by
 * IUsersResponse.getFilmExchangePrivileges, and makes it Parcelable. getId builds the
 * association+conference+gender+sport key shared with the other exchange classes. Parcelling
 * writes three strings, then sportId, userId and id each behind a 0/1 presence byte, then
 * filmExchangeName.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FilmExchangePrivilege implements Parcelable {
    public Integer id;
    public Integer userId;
    public String sportsAssociation;
    public String gender;
    public String conference;
    public Integer sportId;
    public String filmExchangeName;

    /**
     * Key order is association, conference, gender, sport id, even though the Parcel stores gender
     * before conference; e.g. A, C, F, 2 gives A+C+F+2.
     */
    public String getId() {
        StringBuilder sb = new StringBuilder();
        sb.append(sportsAssociation).append("+").append(conference).append("+").append(gender).append("+").append(sportId);
        return sb.toString();
    }

    //////////////////////////
    // PARCELABLE REQUIREMENTS
    //////////////////////////

    protected FilmExchangePrivilege(Parcel in) {
        // Must mirror writeToParcel exactly: gender is read before conference, and the flagged
        // ints come as sportId, userId, then id.
        sportsAssociation = in.readString();
        gender = in.readString();
        conference = in.readString();
        if (in.readByte() == 0) {
            sportId = null;
        } else {
            sportId = in.readInt();
        }
        if (in.readByte() == 0) {
            userId = null;
        } else {
            userId = in.readInt();
        }
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        filmExchangeName = in.readString();
    }

    public static final Creator<FilmExchangePrivilege> CREATOR = new Creator<FilmExchangePrivilege>() {
        @Override
        public FilmExchangePrivilege createFromParcel(Parcel in) {
            return new FilmExchangePrivilege(in);
        }

        @Override
        public FilmExchangePrivilege[] newArray(int size) {
            return new FilmExchangePrivilege[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: sportId 2, userId null and id 7 write, after the strings, 1 and 2, then 0, then
        // 1 and 7.
        dest.writeString(sportsAssociation);
        dest.writeString(gender);
        dest.writeString(conference);
        if (sportId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sportId);
        }

        if (userId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(userId);
        }

        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(filmExchangeName);
    }
}
