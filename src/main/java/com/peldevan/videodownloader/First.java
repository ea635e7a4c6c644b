/*
 * Shows the site menu, where each button records its site number in a static field and opens
 * MainActivity with a plain Intent that carries no extras.
 */
package com.peldevan.videodownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class First extends Activity {
	// The site picked here: 1 is Dailymotion, 2 is Vimeo. MainActivity reads it.
	public static int indicator = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);

		findViewById(R.id.dailymotion).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenSite(1);
			}
		});
		findViewById(R.id.vimeo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenSite(2);
			}
		});
	}

	private void OpenSite(int site) {
		// This is set before startActivity so the value is in place when the next activity is
		// created; being static, it holds until another pick.
		indicator = site;
		startActivity(new Intent(First.this, MainActivity.class));
	}
}
