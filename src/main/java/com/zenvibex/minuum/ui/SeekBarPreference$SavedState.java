package com.zenvibex.minuum.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * Parcels whether the dialog was showing and the dialog's saved state.
 */
class SeekBarPreference$SavedState extends Preference.BaseSavedState {
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();

	boolean dialogShowing;
	Bundle dialogState;

	public SeekBarPreference$SavedState(Parcel source) {
		super(source);
		// Must read in the same order writeToParcel writes: the flag as 1 or 0, then the bundle.
		this.dialogShowing = (source.readInt() == 1);
		this.dialogState = source.readBundle();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.dialogShowing ? 1 : 0);
		dest.writeBundle(this.dialogState);
	}
}
