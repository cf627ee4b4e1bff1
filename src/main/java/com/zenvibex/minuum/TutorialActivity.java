/*
 * Tutorial screen without a title bar that keeps the display on and puts focus in its text field,
 * so the keyboard can be tried there.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class TutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_tutorial);

        EditText tutorialEditText = (EditText) findViewById(R.id.tutorial_text_editor);
        // Sets the label the keyboard may show on its action key, with IME_NULL as the action id.
        tutorialEditText.setImeActionLabel("Return to the Minuum guide", EditorInfo.IME_NULL);
        tutorialEditText.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tutorial, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested again on each resume, so returning to the screen puts input back in
        // the editor.
        findViewById(R.id.tutorial_text_editor).requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
