/*
 * Rebuilds SeekBarPreference.SavedState from a Parcel for Android's Parcelable machinery; the two
 * Creator overrides delegate to createState and newStateArray.
 */
package com.zenvibex.minuum.ui;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator implements Parcelable.Creator<SeekBarPreference.SavedState> {
	
	public SeekBarPreference.SavedState createState(Parcel parcel) {
		return new SeekBarPreference.SavedState(parcel);
	}
	
	public SeekBarPreference.SavedState[] newStateArray(int size) {
		return new SeekBarPreference.SavedState[size];
	}

	@Override
	public SeekBarPreference.SavedState createFromParcel(Parcel source) {
		return createState(source);
	}

	@Override
	public SeekBarPreference.SavedState[] newArray(int size) {
		return newStateArray(size);
	}
}
