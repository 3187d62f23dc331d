package com.landevex.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.landevex.global.Constants;

public class IntentUtil {
	public static void startVideoPlayer(Activity context, String url) {
		// device 1 plays through the Skyviia player, other devices through any video viewer
		if (Constants.device == Constants.DEVICE_TV) {
			Intent intent = new Intent();
			intent.setClassName("com.skyviia.VideoPlayer",
					"com.skyviia.VideoPlayer.Player.VideoPlayerUI_OSD");
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			// Cache settings passed to the Skyviia player as its launch parameters.
			intent.putExtra("PLAYER_PARAMS", new String[] { "-cache", "10000", "-cache-min",
					"10", "-tscache", "512000" });
			try {
				// Request code 12 identifies the result in the caller's onActivityResult.
				context.startActivityForResult(intent, 12);
			} catch (Exception e) {
				// Fallback when the Skyviia player cannot be started. A failure here is not caught
				// and reaches the caller.
				Intent fallbackIntent = new Intent(android.content.Intent.ACTION_VIEW);
				fallbackIntent.setDataAndType(Uri.parse(url), "video/*");
				context.startActivityForResult(fallbackIntent, 12);
			}
		} else {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/*");
			try {
				context.startActivityForResult(intent, 12);
			} catch (Exception e) {
				Toast.makeText(context, "This format cannot be played!", Toast.LENGTH_LONG).show();
			}
		}
	}

}
