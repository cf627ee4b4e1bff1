/*
 * Provides a dialog preference that edits an integer between a minimum and maximum read from XML
 * attributes. The dialog shows a seek bar whose progress is the value minus the minimum.
 * showDialog builds its own alert dialog. The value is written on every seek-bar move and again
 * when the dialog closes. The negative button resets to the default instead of cancelling, and the
 * summary text is formatted with the stored integer.
 */
package com.zenvibex.minuum.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvibex.minuum.R;

public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar;
	private TextView valueText;
	
	private final int minValue;
	private final int maxValue;
	private final int defaultValue;
	private int value;
	private int clickedButton;
	private AlertDialog.Builder mBuilder;
	private Dialog dialog;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Read parameters from attributes
		this.minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.zenvibex.minuum", "minValue", 0);
		this.maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.zenvibex.minuum", "maxValue", 100);
		this.defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 50);

		// The label embeds the default, e.g. "Reset (50px)" for a default of 50.
		this.setNegativeButtonText("Reset (" + this.defaultValue + "px)");
	}

	private void persistValue(){
		if (shouldPersist()) {
			// Try to persist as an int
			try {
				persistInt(SeekBarPreference.this.value);
			} catch (Exception e) {
				// If persisting as an int fails, replace the stored value
				// through the editor directly
				SharedPreferences.Editor editor = getSharedPreferences().edit();
				editor.remove(getKey());
				editor.putInt(getKey(), SeekBarPreference.this.value);
				editor.commit();
			}
		}
		// Runs even when nothing is persisted, so the summary shown in the list is refreshed.
		notifyChanged();
	}

	public void setValue(int value){
		// Clamps into range, e.g. with min 0 and max 100, 150 becomes 100. This path writes with
		// persistInt only and does not call notifyChanged.
		if(value < this.minValue)
			value = this.minValue;
		else if(value > this.maxValue)
			value = this.maxValue;
		this.value = value;
		this.persistInt(this.value);
	}

	@Override
	public CharSequence getSummary() {
		// The summary is used as a format pattern with one int, e.g. "%dpx" with 40 gives "40px".
		// If the stored value can't be read as an int, the default is shown.
		String summary = super.getSummary().toString();
		int persistedInt = this.defaultValue;
		try{
			persistedInt = this.getPersistedInt(this.defaultValue);
		}catch(Exception e){
			persistedInt = this.defaultValue;
		}
		return String.format(summary, persistedInt);
	}

	@Override
	public void onActivityDestroy() {
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			super.onActivityDestroy();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.clickedButton = which;
		// Reset sets the value and updates the dialog widgets. Closing the dialog then persists it
		// through onDismiss. Other buttons go to the superclass.
		switch(which){
		case DialogInterface.BUTTON_NEGATIVE:
			this.value = this.defaultValue;

			if (this.seekBar != null) {
				// Progress is offset by the minimum, e.g. min 10 and default 50 give progress 40.
				this.seekBar.setProgress(this.value - this.minValue);
			}

			if (this.valueText != null) {
				this.valueText.setText(Integer.toString(this.value));
			}
			break;
		default:
			super.onClick(dialog, which);
		}
	}

	@Override
	protected View onCreateDialogView() {
		try{
			// Reloaded from storage on each open, falling back to the default if the stored value
			// isn't an int.
			this.value = this.getPersistedInt(this.defaultValue);
		}catch(Exception e){
			this.value = this.defaultValue;
		}

		// Create layout inflater
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the XML view
		View view = inflater.inflate(R.layout.seekbar_dialog, null);

		((TextView) view.findViewById(R.id.seekbar_dialog_min_value)).setText(Integer.toString(this.minValue));
		((TextView) view.findViewById(R.id.seekbar_dialog_max_value)).setText(Integer.toString(this.maxValue));

		// Set up the seek bar
		this.seekBar = (SeekBar) view.findViewById(R.id.seekbar_dialog_seek_bar);
		// The bar runs from 0 to max minus min, e.g. 10 to 200 gives 0 to 190.
		this.seekBar.setMax(this.maxValue - this.minValue);
		this.seekBar.setProgress(this.value - this.minValue);
		// The listener is attached after the initial progress is set, so the initial position
		// neither persists a value nor touches valueText before it is assigned.
		this.seekBar.setOnSeekBarChangeListener(this);
		
		this.valueText = (TextView) view.findViewById(R.id.seekbar_dialog_current_value);
		this.valueText.setText(Integer.toString(this.value));
		
		return view;
	}
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Persists whatever the result, so any way of closing keeps the current value.
		persistValue();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		this.dialog = null;
		// Reported as positive only if the positive button was the last one clicked.
		onDialogClosed(this.clickedButton == DialogInterface.BUTTON_POSITIVE);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
		// Converts progress back, e.g. min 10 and progress 40 give 50. Every change, including one
		// set by the reset button, is written at once.
		this.value = this.minValue + newValue;
		this.valueText.setText(Integer.toString(this.value));
		persistValue();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}

	@Override
	protected void showDialog(Bundle state) {
		// Starts as negative, so a dismissal without a button click is not reported as positive.
		this.clickedButton = DialogInterface.BUTTON_NEGATIVE;
		mBuilder = ViewUtils.createAlertBuilder(this.getContext());
		mBuilder.setTitle(getDialogTitle()).setIcon(getDialogIcon()).setPositiveButton(getPositiveButtonText(), this)
		.setNegativeButton(getNegativeButtonText(), this);

		View view = onCreateDialogView();

		if (view != null) {
			onBindDialogView(view);
			mBuilder.setView(view);
		} else {
			mBuilder.setMessage(getDialogMessage());
		}

		onPrepareDialogBuilder(mBuilder);

		this.dialog = mBuilder.create();
		// Restores the dialog's own saved state when reopening after a state save.
		if(state != null){
			this.dialog.onRestoreInstanceState(state);
		}
		// Every way of closing goes through onDismiss, which persists the value.
		this.dialog.setOnDismissListener(this);
		dialog.show();
	}

	/**
	 * Writes a 1 or 0 flag and then the dialog's Bundle, and the Parcel constructor reads them
	 * back in that same order.
	 */
	static class SavedState extends Preference.BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();

		boolean dialogShowing;
		Bundle dialogState;

		public SavedState(Parcel source) {
			super(source);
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
}
