/*
 * Checks that the share menu item on the NewsDetail, ZhengWuDetail and LifeDetail screens starts
 * an Android chooser whose SEND intent carries the item title, two spaces and that screen's link
 * with the item id, using NewsTest's menu helpers and AppTest's started-intent queue.
 */
package com.seltatro.nanchuan.ui;

import static com.seltatro.nanchuan.ui.NewsTest.item;
import static com.seltatro.nanchuan.ui.NewsTest.menu;
import static com.seltatro.nanchuan.ui.NewsTest.shown;
import static com.seltatro.nanchuan.ui.NewsTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.common.URLS;

import org.junit.Test;

public class ShareTest extends AppTest {

	/**
	 * Picks the share item from the activity's menu and checks it is no longer shown, then unwraps
	 * the next started intent, which must be the chooser, to its SEND intent and returns the
	 * shared text.
	 */
	private static String share(Activity a) {
		menu(a, R.id.fenxiang_linear);
		assertNull(shown(R.id.fenxiang_linear));
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void detailMenusShareTheItemText() throws Exception {
		String t = "南川新城区中央公园正式开园";
		// For id 101 the expected text is the title, two spaces, then NEWS_DETAIL followed by
		// ?mode=0&id=101.
		assertEquals(t + "  " + URLS.NEWS_DETAIL + "?mode=0&id=101", share(start(NewsDetail.class, with(NewsDetail.class, item("101", t, "南川日报")))));
		t = "2015年民生实事项目征求意见";
		assertEquals(t + "  " + URLS.ZHENGWU_DETAIL + "?mode=0&id=201", share(start(ZhengWuDetail.class, with(ZhengWuDetail.class, item("201", t, "gov")))));
		LifeDetail l = start(LifeDetail.class, with(LifeDetail.class, item("401", "老街豆花饭", null)));
		// Sharing is checked only after the screen's text contains the item's address.
		await(() -> texts(l).contains("南川区东街18号"));
		// Unlike the two cases above, the link is LIEE_SHARE and its query puts id before mode.
		assertEquals("老街豆花饭  " + URLS.LIEE_SHARE + "?id=401&mode=0", share(l));
	}
}
