/*
 * Holds a telestration, which is a game id, a time, a play id, a reel id and a list of glyphs. It
 * can be passed through an Android Parcel. writeToParcel and the Parcel constructor mirror each
 * other field by field: each nullable value is written as a presence byte, 0 for null and 1 for
 * set, followed by the value only when it is set. Both sides must keep the same order and markers,
 * or every later field is read from the wrong bytes.
 */
package com.eldavex.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Telestration implements Parcelable {

    public Integer gameId;
    public Double time;
    public Integer playId;
    public Integer reelId;

    public List<Glyph> glyphs;

    public Telestration(Integer gameId, Double time, Integer playId, Integer reelId, List<Glyph> glyphs) {
        this.gameId = gameId;
        this.time = time;
        this.playId = playId;
        this.reelId = reelId;
        this.glyphs = glyphs;
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them: gameId, time, playId, reelId,
     * glyphs.
     */
    protected Telestration(Parcel in) {
        // A 0 byte means null and no int follows; any other byte means an int follows.
        gameId = in.readByte() == 0 ? null : in.readInt();
        time = in.readByte() == 0 ? null : in.readDouble();
        playId = in.readByte() == 0 ? null : in.readInt();
        reelId = in.readByte() == 0 ? null : in.readInt();

        //the byte value indicates whether this list is null
        if(in.readByte() == 1) {
            glyphs = new ArrayList<>();
            // Glyph's class loader lets readList rebuild the glyph entries.
            in.readList(glyphs, Glyph.class.getClassLoader());
        } else {
            glyphs = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field writes only the 0 marker, so a null costs one byte and the reader knows to
        // skip the value.
        if (gameId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(gameId);
        }
        if (time == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(time);
        }
        if (playId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(playId);
        }
        if(reelId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(reelId);
        }
        // Null and empty glyph lists stay distinct: null writes 0, and an empty list writes 1
        // followed by a zero-length list.
        if (this.glyphs == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(glyphs);
        }
    }

    /**
     * Android uses this CREATOR to rebuild telestrations from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<Telestration> CREATOR = new Creator<Telestration>() {
        @Override
        public Telestration createFromParcel(Parcel in) {
            return new Telestration(in);
        }

        @Override
        public Telestration[] newArray(int size) {
            return new Telestration[size];
        }
    };
}
