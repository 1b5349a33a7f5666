/*
 * Carries one member account from the phone verification screen to the account picker inside an
 * Intent. It does this by flattening five fields into a Parcel and rebuilding them through
 * CREATOR, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package sgt.o8app.ui.login.phone;

import android.os.Parcel;
import android.os.Parcelable;

import app.webapi.MemberVerifyApi;

public class LoginListParcelable implements Parcelable {

    public int accountId;
    public String userName;
    public String email;
    public String countryCode;
    public String accountToken;

    /**
     * Copies one member record: email takes the member's nickName, countryCode its level and
     * accountToken its code.
     */
    protected LoginListParcelable(MemberVerifyApi.MemberInfo member) {
        this.accountId = member.memberId;
        this.userName = member.memberAccount;
        this.email = member.nickName;
        this.countryCode = member.level;
        this.accountToken = member.code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(accountId);
        dest.writeString(userName);
        dest.writeString(email);
        dest.writeString(countryCode);
        dest.writeString(accountToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side would
     * shift every value after the change.
     */
    public LoginListParcelable(Parcel in) {
        accountId = in.readInt();
        userName = in.readString();
        email = in.readString();
        countryCode = in.readString();
        accountToken = in.readString();
    }

    /**
     * Needed by the Parcelable contract so that getParcelableArrayList can rebuild each entry from
     * the parcel.
     */
    public static final Creator<LoginListParcelable> CREATOR = new Creator<LoginListParcelable>() {
        @Override
        public LoginListParcelable createFromParcel(Parcel in) {
            return new LoginListParcelable(in);
        }

        @Override
        public LoginListParcelable[] newArray(int size) {
            return new LoginListParcelable[size];
        }
    };
}
