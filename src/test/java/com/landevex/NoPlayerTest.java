/*
 * Launches once, turns the player check on, and clicks a channel in the grid. The click must start
 * playback with no dialog tagged "dialog". The test then shows NoPlayerFoundDialog by hand and
 * checks that its negative button clears the application's player-check flag.
 */
package com.landevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.landevex.activity.ChannelActivity;
import com.landevex.fragment.NoPlayerFoundDialog;
import com.landevex.global.LandeVexApplication;
import com.landevex.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NoPlayerTest extends AppTestCase {
	/** On API 35 a grid click plays without the dialog; shown directly, "Don't remid me again" clears the check. */
	@Test
	public void noPlayerDialog() throws Exception {
		launch();
		LandeVexApplication.getInstance().setNeedToCheckPlayer(true);
		ChannelActivity a = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		// Runs pending main-thread work so the grid has its child views before one is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) a.findViewById(R.id.post_grid);
		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		Intent play = nextStarted(a);
		// The started intent's data is the server URL followed by /live/12.
		assertEquals(server.getUrl() + "/live/12", play.getDataString());
		assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));
		// Uses the same tag that was checked for absence, so the dialog here is only the one shown
		// by hand.
		new NoPlayerFoundDialog().show(a.getSupportFragmentManager(), "dialog");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No video player found", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The flag is read only after queued main-thread work has run, so the click's effect has
		// been applied.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(LandeVexApplication.getInstance().getNeedToCheckPlayer());
	}
}
