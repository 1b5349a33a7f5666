/*
 * Lists module update states and makes them Parcelable by writing the constant's name and reading
 * it back with valueOf. A name not in this enum throws IllegalArgumentException when read.
 */
package sgt.utils.updator;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public enum ModuleVersionState implements Parcelable {
  noDownloads, verifying, needUpdate, updating, newest, unavailable;
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(name());
  }
  
  public final static Parcelable.Creator<ModuleVersionState> CREATOR = new Parcelable.Creator<ModuleVersionState>() {
    @Override
    public ModuleVersionState createFromParcel(Parcel parcel) {
      return ModuleVersionState.valueOf(parcel.readString());
    }
  
    @Override
    public ModuleVersionState[] newArray(int size) {
      return new ModuleVersionState[size];
    }
  };
}
