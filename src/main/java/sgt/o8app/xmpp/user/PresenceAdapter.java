/*
 * Parcelable holder for a presence's type, mode, status, show value and status message. It is
 * built only from a Parcel and written back in the same field order.
 */
package sgt.o8app.xmpp.user;

import android.os.Parcel;
import android.os.Parcelable;

public class PresenceAdapter implements Parcelable
{
    private int presenceType;
    private int presenceMode;
    private String status;
    private String show;
    private String statusMessage;

    public PresenceAdapter(Parcel in)
    {
        this.presenceType = (in.readInt());
        this.presenceMode = (in.readInt());
        this.status = (in.readString());
        this.show = (in.readString());
        this.statusMessage = (in.readString());
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Order must match the constructor: the two ints first, then status, show and status message.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(this.presenceType);
        out.writeInt(this.presenceMode);
        out.writeString(this.status);
        out.writeString(this.show);
        out.writeString(this.statusMessage);
    }

    public static final Creator<PresenceAdapter> CREATOR = new Creator<PresenceAdapter>() {
        public PresenceAdapter createFromParcel(Parcel in) {
            return new PresenceAdapter(in);
        }

        public PresenceAdapter[] newArray(int size) {
            return new PresenceAdapter[size];
        }
    };
}
