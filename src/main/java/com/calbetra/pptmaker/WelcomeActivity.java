/*
 * Shows the welcome and help layout and closes the screen when its button area is tapped, setting
 * no result.
 */
package com.calbetra.pptmaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The welcome and help screen; its button leaves it.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_fragment_view);
		findViewById(R.id.btnLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
