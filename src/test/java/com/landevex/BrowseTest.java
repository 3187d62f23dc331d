package com.landevex;

import static com.landevex.ChannelScreenTest.dialog;
import static com.landevex.ChannelScreenTest.open;
import static com.landevex.ChannelScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.landevex.activity.ChannelActivity;
import com.landevex.fragment.PostFragment;
import com.landevex.tv.R;

import org.junit.Test;

public class BrowseTest extends AppTestCase {
	static void click(ChannelActivity a, int position) {
		shadowOf((ListView) a.findViewById(R.id.top_list)).performItemClick(position);
	}

	static String grid() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < PostFragment.mAdapter.getCount(); i++) {
			sb.append(PostFragment.mAdapter.getBean(i).name).append(';');
		}
		return sb.toString();
	}

	// Category lists its values, a value fills the grid, Back returns to the top list.
	@Test
	public void browseCategory() throws Exception {
		ChannelActivity a = open();
		click(a, 0);
		assertEquals("News\nMovies\nSports\n", text(a, R.id.top_list));
		click(a, 0);
		assertEquals("Asia News;World News;", grid());
		assertEquals("1 / 2", PostFragment.statusTextView.getText().toString());
		a.findViewById(R.id.back_button).performClick();
		assertEquals("Category\nLanguage\nCountry\nOrder\n", text(a, R.id.top_list));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.back_button).getVisibility());
	}

	// Language and country list their values and keep only live channels; an all-expired value asks "It is Empty".
	@Test
	public void languageCountryAndExpiredValues() throws Exception {
		ChannelActivity a = open();
		click(a, 1);
		assertEquals("English\nChinese\n", text(a, R.id.top_list));
		click(a, 1);
		assertEquals("Asia News;", grid());
		a.findViewById(R.id.back_button).performClick();
		click(a, 2);
		assertEquals("USA\nUK\nChina\n", text(a, R.id.top_list));
		click(a, 1);
		assertEquals("City Movies;", grid());
		a.findViewById(R.id.back_button).performClick();
		click(a, 0);
		click(a, 2);
		assertEquals("", grid());
		dialog("It is Empty");
	}

	// The Back key leaves a value list for the top list, and on the top list closes the screen.
	@Test
	public void backKey() throws Exception {
		ChannelActivity a = open();
		click(a, 0);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Category\nLanguage\nCountry\nOrder\n", text(a, R.id.top_list));
		assertFalse(a.isFinishing());
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(a.isFinishing());
	}
}
