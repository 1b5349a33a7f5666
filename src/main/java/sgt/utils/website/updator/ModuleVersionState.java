package sgt.utils.website.updator;

import android.os.Parcel;
import android.os.Parcelable;

public enum ModuleVersionState implements Parcelable{
	/**
	 * there is no download info for the modules.
	 */
	noDownloads,
	
	/**
	 * verifying the modules with the server.
	 */
	verifying,
	
	/**
	 * the server has new modules that need update.
	 */
	needUpdate,
	
	/**
	 * updating the modules.
	 */
	updating,
	
	/**
	 * local modules are newest, no need to update.
	 */
	newest,
	
	unavailable;
	
	/**
	 * Parcelled by constant name, so renaming a constant breaks reading older values. valueOf
	 * throws on an unknown name.
	 */
	public static final Creator<ModuleVersionState>	CREATOR = new Creator<ModuleVersionState>() {

		@Override
		public ModuleVersionState createFromParcel(Parcel source) {
			return ModuleVersionState.valueOf(source.readString());
		}

		@Override
		public ModuleVersionState[] newArray(int size) {
			return new ModuleVersionState[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
	}

}
