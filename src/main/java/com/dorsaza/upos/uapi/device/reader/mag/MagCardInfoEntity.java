/*
 * Carries the three magnetic tracks from the reader service into this process. The binder stub
 * rebuilds an instance through CREATOR, and since the class has getters but no setters, an
 * instance keeps whatever values the constructor or CREATOR gave it.
 */
package com.dorsaza.upos.uapi.device.reader.mag;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tracks read by the magnetic reader. Next to each track the reader gives a status, read through
 * getTrackNLength: 0 LRC check passed, 1 check failed, 2 not checked.
 */
public class MagCardInfoEntity implements Parcelable {

    public static final Parcelable.Creator<MagCardInfoEntity> CREATOR =
            new Parcelable.Creator<MagCardInfoEntity>() {
                @Override
                public MagCardInfoEntity createFromParcel(Parcel source) {
                    // Reads must follow writeToParcel exactly, a string and then a status int for
                    // each track; changing the order on one side alone shifts every later read.
                    MagCardInfoEntity info = new MagCardInfoEntity();
                    info.track1 = source.readString();
                    info.track1Length = source.readInt();
                    info.track2 = source.readString();
                    info.track2Length = source.readInt();
                    info.track3 = source.readString();
                    info.track3Length = source.readInt();
                    return info;
                }

                @Override
                public MagCardInfoEntity[] newArray(int size) {
                    return new MagCardInfoEntity[size];
                }
            };

    private String track1;
    private int track1Length;
    private String track2;
    private int track2Length;
    private String track3;
    private int track3Length;

    /**
     * Lets CREATOR make an empty instance and then fill the private fields directly.
     */
    public MagCardInfoEntity() {
    }

    /**
     * Sets all six fields at once; a null track string is kept, and writeString sends it as null.
     */
    public MagCardInfoEntity(String track1, int track1Length, String track2, int track2Length,
            String track3, int track3Length) {
        this.track1 = track1;
        this.track1Length = track1Length;
        this.track2 = track2;
        this.track2Length = track2Length;
        this.track3 = track3;
        this.track3Length = track3Length;
    }

    public String getTrack1() {
        return track1;
    }

    public int getTrack1Length() {
        return track1Length;
    }

    public String getTrack2() {
        return track2;
    }

    public int getTrack2Length() {
        return track2Length;
    }

    public String getTrack3() {
        return track3;
    }

    public int getTrack3Length() {
        return track3Length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; the layout is always six values in CREATOR's order, so a null track still
     * takes its slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(track1);
        dest.writeInt(track1Length);
        dest.writeString(track2);
        dest.writeInt(track2Length);
        dest.writeString(track3);
        dest.writeInt(track3Length);
    }
}
