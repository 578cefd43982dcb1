package com.privofen.smartnetsync.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * order defaults to -1 and the strings default to "". index from BaseRecord is not parcelled, so
 * it always comes back as 0.
 */
public class ParcelableRecord extends BaseRecord implements Parcelable {
    public int id;
    public int order = -1;
    public String title = "";
    public String subtitle = "";
    public String description = "";

    public ParcelableRecord() {
    }

    public ParcelableRecord(int id, int order, String title, String subtitle, String description) {
        this.id = id;
        this.order = order;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(order);
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(description);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one method without
     * the other corrupts every field after the change.
     */
    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new Parcelable.Creator<ParcelableRecord>() {
        @Override
        public ParcelableRecord createFromParcel(Parcel in) {
            int id = in.readInt();
            int order = in.readInt();
            String title = in.readString();
            String subtitle = in.readString();
            String description = in.readString();
            return new ParcelableRecord(id, order, title, subtitle, description);
        }

        @Override
        public ParcelableRecord[] newArray(int size) {
            return new ParcelableRecord[size];
        }
    };
}
