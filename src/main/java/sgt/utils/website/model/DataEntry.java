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
        // The write order must match the private constructor: string X first, then int Y. Changing
        // either side alone misreads the parcel.
        out.writeString(X);
        out.writeInt(Y);
    }

    public final String X;
    public final int Y;

    public DataEntry(String text, int number) {
        this.X = text;
        this.Y = number;
    }

    private DataEntry(Parcel in) {
        X = in.readString();
        Y = in.readInt();
    }
}
