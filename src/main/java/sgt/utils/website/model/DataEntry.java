package sgt.utils.website.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DataEntry implements Parcelable {

    /**
     * Parcelable requires this static CREATOR field to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<DataEntry> CREATOR= new Parcelable.Creator<DataEntry>() {
        public DataEntry createFromParcel(Parcel in) {
            return new DataEntry(in);
        }

        public DataEntry[] newArray(int size) {
            return new DataEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the private constructor: string text first, then int number.
        // Changing either side alone misreads the parcel.
        out.writeString(text);
        out.writeInt(number);
    }

    public final String text;
    public final int number;

    public DataEntry(String text, int number) {
        this.text = text;
        this.number = number;
    }

    private DataEntry(Parcel in) {
        text = in.readString();
        number = in.readInt();
    }
}
