/*
 * Carries one transfer-roster entry through Parcel so that lists of entries can travel as Intent
 * extras between this page and its caller. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order: string, int, string, int flag, string. A change to one
 * without the other shifts every later field. The boolean is written as 1 or 0 and read back as
 * true for any non-zero value.
 */
package sgt.o8app.ui.bank;

import android.os.Parcel;
import android.os.Parcelable;

import app.webapi.TransferInfoParser;

public class TransferRosterParcelable implements Parcelable {

    public String nickname = null;
    /**
     * An entry built with the no-argument constructor keeps -1 here and null strings until its
     * fields are assigned.
     */
    public int memberId = -1;
    public String avatarUrl = null;
    public boolean enabled = false;
    public String status = null;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeInt(memberId);
        dest.writeString(avatarUrl);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeString(status);
    }

    public TransferRosterParcelable() {

    }

    /**
     * Maps the parser's target onto roster fields: name becomes nickname, online becomes enabled,
     * and typeList becomes the status text that TransferRosterActivity shows and compares.
     */
    public TransferRosterParcelable(TransferInfoParser.TransferTarget targetInfo) {
        nickname = targetInfo.name;
        memberId = targetInfo.memberId;
        avatarUrl = targetInfo.avatarUrl;
        enabled = targetInfo.online;
        status = targetInfo.typeList;
    }

    private TransferRosterParcelable(Parcel source) {
        nickname = source.readString();
        memberId = source.readInt();
        avatarUrl = source.readString();
        enabled = source.readInt() != 0;
        status = source.readString();
    }

    /**
     * Parcelable lookup object used by getParcelableArrayListExtra to rebuild entries, through the
     * private constructor.
     */
    public static final Parcelable.Creator<TransferRosterParcelable> CREATOR = new Parcelable.Creator<TransferRosterParcelable>() {
        @Override
        public TransferRosterParcelable createFromParcel(Parcel source) {
            return new TransferRosterParcelable(source);
        }

        @Override
        public TransferRosterParcelable[] newArray(int size) {
            return new TransferRosterParcelable[size];
        }
    };
}
