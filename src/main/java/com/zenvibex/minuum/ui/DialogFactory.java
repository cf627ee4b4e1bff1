/*
 * Builds alert and progress dialogs with the platform's default theme; ViewUtils uses it below
 * Honeycomb.
 */
package com.zenvibex.minuum.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

class DialogFactory {
	
	static AlertDialog.Builder createBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}
	
	static ProgressDialog createProgressDialog(Context context) {
		return new ProgressDialog(context);
	}	
}
