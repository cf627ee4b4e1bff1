/*
 * Shows the policy text as HTML and records the user's choice under acceptedPolicy in
 * USER_PREFERENCES, which the keyboard service and the settings screen check. Accepting commits
 * true and opens SetupActivity; denying commits false and sends the user to the home screen.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PolicyActivity extends Activity {

	private final boolean isPolicyShown = false;
	SharedPreferences prefs;

	public void acceptPolicy(View view) {
		ScrollView policyView = (ScrollView) findViewById(R.id.policyscrollview);
		LinearLayout layout = (LinearLayout) findViewById(R.id.policylayout);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putBoolean("acceptedPolicy", true);
		prefEditor.commit();
		Intent intent = new Intent(this, SetupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * commit writes synchronously, so the false value is stored before the home screen opens.
	 */
	public void denyPolicy(View view) {
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putBoolean("acceptedPolicy", false);
		prefEditor.commit();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * prefs is set before any button handler can run, and requestWindowFeature comes before
	 * setContentView, as the window requires.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_policy);
		TextView view = (TextView) findViewById(R.id.minuum_terms_of_service);
		view.setText(Html.fromHtml(getResources().getString(R.string.policy)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar
		// if it is present.
		getMenuInflater().inflate(R.menu.policy, menu);
		return true;
	}

}
