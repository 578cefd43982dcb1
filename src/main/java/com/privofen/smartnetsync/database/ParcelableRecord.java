/*
 * Carries an id, a content id and three strings across a Parcel. writeToParcel writes two ints
 * then three strings, and CREATOR reads them back in that same order into the five-argument
 * constructor, so a field added to one must be added at the same position in the other.
 */
package com.privofen.smartnetsync.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * contentId defaults to -1 and the strings default to "". index from BaseRecord is not parcelled,
 * so it always comes back as 0.
 */
public class ParcelableRecord extends BaseRecord implements Parcelable {
    /**
     * Starts at 0 when the no-argument constructor is used.
     */
    public int id;
    public int contentId = -1;
    public String date = "";
    public String position = "";
    public String memo = "";

    public ParcelableRecord() {
    }

    public ParcelableRecord(int id, int contentId, String date, String position, String memo) {
        this.id = id;
        this.contentId = contentId;
        this.date = date;
        this.position = position;
        this.memo = memo;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(contentId);
        out.writeString(date);
        out.writeString(position);
        out.writeString(memo);
    }

    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new Parcelable.Creator<ParcelableRecord>() {
        @Override
        public ParcelableRecord createFromParcel(Parcel in) {
            int id = in.readInt();
            int contentId = in.readInt();
            // readString returns null for a null string written out, so a null field comes back
            // null, not "".
            String date = in.readString();
            String position = in.readString();
            String memo = in.readString();
            return new ParcelableRecord(id, contentId, date, position, memo);
        }

        @Override
        public ParcelableRecord[] newArray(int size) {
            // Returns an array of nulls of the requested size for the Parcel to fill.
            return new ParcelableRecord[size];
        }
    };
}
