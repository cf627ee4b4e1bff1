/*
 * Builds alert and progress dialogs in the dark Holo theme; these two-argument constructors need
 * API 11, and ViewUtils calls them only from Honeycomb on.
 */
package com.zenvibex.minuum.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class HoloDialogFactory {
	
	static AlertDialog.Builder createBuilder(Context context) {
		return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
	}
	
	static ProgressDialog createProgressDialog(Context context) {
		return new ProgressDialog(context, AlertDialog.THEME_HOLO_DARK);
	}
}
