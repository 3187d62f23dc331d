/*
 * Activity with no state of its own; all of its behaviour is the click listener that onCreate
 * sets.
 */
package com.landevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landevex.tv.R;

/**
 * The first screen of a new install. Its start button opens ChannelActivity and finishes this one.
 */
public class Whatsnew extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_door);
		findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Whatsnew.this, ChannelActivity.class));
				// Finishing removes this screen from the back stack, so pressing Back in
				// ChannelActivity does not return here.
				finish();
			}
		});
	}
}
