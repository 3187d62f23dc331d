/*
 * Takes a server host typed by the user and stores it in the static UrlFactory.host field, then
 * opens ChannelActivity without finishing, so Back returns here.
 */
package com.landevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.landevex.tv.R;
import com.landevex.util.UrlFactory;

public class HostActivity extends Activity{
	private EditText hostEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.host);
		hostEdit = (EditText)findViewById(R.id.host_edit);
		findViewById(R.id.okay_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is stored exactly as typed, with no trimming or checks, so an empty
				// field sets an empty host.
				UrlFactory.host = hostEdit.getText().toString();
				startActivity(new Intent(HostActivity.this, ChannelActivity.class));
			}
		});
	}
}
