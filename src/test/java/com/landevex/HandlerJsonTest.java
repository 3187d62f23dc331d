/*
 * Feeds hand-written JSON to ChannelHandler and ChannelPackagelHandler and checks what they return
 * and what ends up in the database. Keys and values are mostly unquoted, in a lenient form the
 * handlers accept. ch builds a complete channel entry in package 1. PACKAGES is one package entry,
 * ready to splice into an object. stored lists the names of every stored channel, so each test can
 * see whether a call rewrote the table. The tests also read and set the static
 * ChannelActivity.isNoData flag.
 */
package com.landevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.alverel.httpoperation.HandledResult;
import com.landevex.activity.ChannelActivity;
import com.landevex.bean.ChannelBean;
import com.landevex.db.DbHelper;
import com.landevex.global.LandeVexApplication;
import com.landevex.operationhandler.ChannelHandler;
import com.landevex.operationhandler.ChannelPackagelHandler;

import org.junit.Test;

public class HandlerJsonTest extends AppTestCase {
	/**
	 * Holds a key and array with no outer braces, so it can be joined into a larger object; its
	 * single package has id 1, the package every ch entry points to.
	 */
	private static final String PACKAGES = "packages:[{id:1,name:Basic,description:d,price:1.99,language:English,"
			+ "expiration_date:'2030-01-01T00:00:00',expiration_day:7,is_free_user:true}]";
	/**
	 * Taken from the application when the test object is created, so every test reads the same
	 * database helper.
	 */
	private final DbHelper db = LandeVexApplication.getInstance().getDbHelper();

	/**
	 * Only id and name vary; the other fields are fixed, so an entry missing fields has to be
	 * written out by hand, as with {id:12,name:B}.
	 */
	private static String ch(int id, String name) {
		return "{id:" + id + ",name:" + name + ",logo__image:l.png,language:English,country:USA,category__name:News,package_id:1}";
	}

	private static HandledResult all(String json) {
		return new ChannelHandler().handle(json, new Bundle(), null);
	}

	private static HandledResult pkgs(String json) {
		return new ChannelPackagelHandler().handle(json, new Bundle(), null);
	}

	/**
	 * Names are joined with spaces and the trailing space is trimmed, so an empty table gives ""
	 * and channels A and C give "A C".
	 */
	private String stored() {
		StringBuilder sb = new StringBuilder();
		for (ChannelBean b : db.getAllChannelsWithAll()) {
			sb.append(b.name).append(' ');
		}
		return sb.toString().trim();
	}

	/** A channel entry missing fields is skipped; the others and the packages are stored. */
	@Test
	public void badChannelEntrySkipped() {
		// The flag is set first so the final assertFalse shows that the handler cleared it.
		ChannelActivity.isNoData = true;
		HandledResult r = all("{channels:[" + ch(11, "A") + ",{id:12,name:B}," + ch(13, "C") + "]," + PACKAGES + "}");
		// Three entries are sent and the incomplete one is dropped, leaving two results and two
		// stored rows.
		assertEquals(2, r.results.size());
		assertEquals(Boolean.FALSE, r.obj);
		assertEquals("A C", stored());
		assertEquals(2, db.getAllChannels().size());
		assertFalse(ChannelActivity.isNoData);
	}

	/** Malformed JSON gives null and keeps what is stored; a missing "packages" gives null. */
	@Test
	public void malformedOrPartialJson() {
		// Seeds channel A so the failing calls below can be shown to leave it stored.
		all("{channels:[" + ch(11, "A") + "]," + PACKAGES + "}");
		assertNull(all("<html>oops</html>"));
		assertNull(all("{channels:[" + ch(11, "A")));
		assertEquals("A", stored());
		// Channels without a packages key give null from ChannelHandler, and
		// ChannelPackagelHandler also gives null when packages is missing.
		assertNull(all("{channels:[" + ch(11, "A") + "]}"));
		assertNull(pkgs("{channels:[]}"));
	}

	/** ChannelPackagelHandler rewrites channels only when more are sent than stored. */
	@Test
	public void packageHandlerRewritesOnlyWhenMore() {
		all("{channels:[" + ch(11, "A") + "," + ch(12, "B") + "]," + PACKAGES + "}");
		// Two channels sent against two stored is not more, so obj is TRUE, there are no results
		// and names stay "A B". Three sent at 214 is more, so obj is FALSE and the table becomes
		// "X Y Z".
		HandledResult r = pkgs("{channels:[" + ch(11, "X") + "," + ch(12, "Y") + "]," + PACKAGES + "}");
		assertEquals(Boolean.TRUE, r.obj);
		assertEquals(0, r.results.size());
		assertEquals("A B", stored());
		r = pkgs("{channels:[" + ch(11, "X") + "," + ch(12, "Y") + "," + ch(13, "Z") + "]," + PACKAGES + "}");
		assertEquals(Boolean.FALSE, r.obj);
		assertEquals("X Y Z", stored());
	}

	/** Channels first stored by ChannelPackagelHandler clear the no-data flag. */
	@Test
	public void packageHandlerFirstChannels() {
		all("{channels:[]," + PACKAGES + "}");
		// An empty packages array is present rather than missing, so this call is accepted and
		// stores the first channel.
		pkgs("{channels:[" + ch(11, "A") + "],packages:[]}");
		assertFalse(ChannelActivity.isNoData);
	}
}
