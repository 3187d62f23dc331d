package com.landevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landevex.bean.ChannelBean;
import com.landevex.bean.ListBean;
import com.landevex.bean.PackageBean;
import com.landevex.db.DbHelper;
import com.landevex.global.LandeVexApplication;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DbHelperTest extends AppTestCase {
	private final DbHelper db = LandeVexApplication.getInstance().getDbHelper();

	private static ChannelBean ch(String id, String pkg, String name, String category, String country) {
		ChannelBean b = new ChannelBean();
		b.id = id;
		b.packageId = pkg;
		b.name = name;
		b.categoryName = category;
		b.country = country;
		b.language = "English";
		return b;
	}

	private static PackageBean pkg(String id, boolean free, int days) {
		PackageBean p = new PackageBean();
		p.setId(id);
		p.setName("P" + id);
		p.setIsFreeUser(free);
		p.setExpirationDay(days);
		return p;
	}

	private void store(ChannelBean... channels) {
		db.insertChannels(new ArrayList<ChannelBean>(Arrays.asList(channels)));
	}

	private static String names(List<ChannelBean> beans) {
		StringBuilder sb = new StringBuilder();
		for (ChannelBean b : beans) {
			sb.append(b.name).append(b.getExpired() ? "e" : "").append(b.getFree() ? "f" : "").append(' ');
		}
		return sb.toString().trim();
	}

	private static List<String> sorted(List<String> values) {
		Collections.sort(values);
		return values;
	}

	/** Live lists leave out expired and package-less channels, longest time first; the full list marks expired ones. */
	@Test
	public void liveAgainstExpired() {
		db.insertPackages(Arrays.asList(pkg("1", true, 7), pkg("2", false, 0), pkg("3", false, 30)));
		store(ch("a", "1", "A", "News", "USA"), ch("b", "2", "B", "Sports", "UK"), ch("c", "3", "C", "News", "USA"),
				ch("d", "9", "D", "News", "USA"));
		assertEquals("C Af", names(db.getAllChannels()));
		assertEquals("C Af Be", names(db.getAllChannelsWithAll()));
		assertEquals("C Af", names(db.getChannelsByCategory("News")));
		assertEquals("", names(db.getChannelsByCountry("UK")));
		assertEquals(2, db.getChannelCount());
		assertEquals(4, db.getChannelCountNoWhere());
	}

	/** Only a paid package with days left makes a paying user. */
	@Test
	public void freeAgainstPayingUser() {
		assertTrue(db.isFreeUser());
		db.insertPackages(Arrays.asList(pkg("1", true, 7), pkg("2", false, 0)));
		assertTrue(db.isFreeUser());
		db.insertPackages(Arrays.asList(pkg("3", false, 30)));
		assertFalse(db.isFreeUser());
	}

	/** Distinct values drop duplicates and NULLs; top items list only columns with values, "order" always. */
	@Test
	public void distinctValues() {
		assertEquals("order", db.getAvailableTopItems().get(0).getName());
		store(ch("a", "1", "A", "News", null), ch("b", "1", "B", "News", null), ch("c", "1", "C", "Movies", null));
		assertEquals(Arrays.asList("Movies", "News"), sorted(db.getAllCategories()));
		assertEquals(Arrays.asList("English"), db.getAllLanguages());
		assertEquals(0, db.getAllCountries().size());
		StringBuilder tops = new StringBuilder();
		for (ListBean b : db.getAvailableTopItems()) {
			tops.append(b.getTop()).append(b.getName()).append(' ');
		}
		assertEquals("1category 2language 4order ", tops.toString());
	}

	/** A package's channels by name, expired ones included and marked; an unknown package has none. */
	@Test
	public void channelsByPackage() {
		db.insertPackages(Arrays.asList(pkg("1", true, 7), pkg("2", false, 0)));
		store(ch("z", "2", "Zed", "News", "UK"), ch("m", "1", "Mid", "News", "UK"), ch("a", "2", "Alpha", "News", "UK"));
		assertEquals("Alphae Zede", names(db.getChannelsByPackage("2")));
		assertEquals("Midf", names(db.getChannelsByPackage("1")));
		assertEquals("", names(db.getChannelsByPackage("7")));
	}
}
