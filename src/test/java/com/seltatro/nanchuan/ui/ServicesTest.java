/*
 * Tests the service screens and provides helpers that other ui tests use: loaded, rows and open.
 * The BianMin tiles are clicked in layout order. The seventh must open the hiring list, and every
 * other tile must pass a Search whose name contains the tile's label. The hotline buttons are
 * checked for dial, mail and web intents. Both screens are then reopened with the backend stopped,
 * and their data must come from the cache.
 */
package com.seltatro.nanchuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.Search;
import com.seltatro.nanchuan.common.URLS;

import org.junit.Test;

public class ServicesTest extends AppTest {

	// Helpers shared with the other ui tests (ExerciseTest, HudongTest, TravelTest).
	static boolean loaded(Activity a) {
		// A screen counts as loaded once its loading circle is no longer shown.
		return !a.findViewById(R.id.widget_load_circle).isShown();
	}

	/** Texts of every row of a list (header and footer included), laid out or not. */
	static String rows(ListView l) {
		StringBuilder sb = new StringBuilder();
		// Unlike NewsTest.rows, no separator goes between rows, so only substring checks make
		// sense.
		for (int i = 0; i < l.getAdapter().getCount(); i++) sb.append(texts(l.getAdapter().getView(i, null, l)));
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent i) {
		try {
			// The activity class is loaded from the intent's component name. A missing class
			// becomes an unchecked RuntimeException.
			return (T) start((Class<T>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void tilesOpenTheirServicePageAndHiringOpensJobDetails() throws Exception {
		BianMin b = start(BianMin.class);
		await(() -> loaded(b));
		int[] rows = { R.id.first_linear, R.id.second_linear, R.id.three_linear, R.id.four_linear, R.id.five_linear, R.id.six_linear };
		int position = 0;
		Intent hiring = null;
		for (int row : rows) {
			ViewGroup g = (ViewGroup) b.findViewById(row);
			for (int i = 0; i < g.getChildCount(); i++) {
				View tile = g.getChildAt(i);
				String label = ((TextView) tile.findViewById(R.id.text)).getText().toString();
				tile.performClick();
				Intent next = nextStarted();
				// position counts tiles from 1 across all six rows. Tile 7 leads to hiring, so its
				// intent is kept and the Search check is skipped.
				if (++position == 7) {
					hiring = next;
					continue;
				}
				Search bm = (Search) next.getSerializableExtra("bm");
				assertTrue(label + " -> " + bm.getName(), bm.getName().contains(label));
				// Tile 11 is also opened, and its web view must load exactly the Search URL, which
				// is the service page with id 820.
				if (position == 11) {
					BianMinDetail d = open(next);
					assertEquals(bm.getUrl(), shadowOf((WebView) d.findViewById(R.id.bianming_webview)).getLastLoadedUrl());
					assertEquals(URLS.HOST + "/api/service/page?mode=0&id=820", bm.getUrl());
				}
			}
		}
		// The six rows hold exactly eleven tiles.
		assertEquals(11, position);

		assertEquals(SpecialListActivity.class.getName(), hiring.getComponent().getClassName());
		SpecialListActivity jobs = open(hiring);
		ListView list = (ListView) jobs.findViewById(R.id.news_listview);
		await(() -> rows(list).contains("送货司机"));
		// Position 2 is the second job after the header, and its id "702" is passed as the hiring
		// extra.
		list.performItemClick(null, 2, 0);
		Intent detail = nextStarted();
		assertEquals("702", detail.getStringExtra("hiring"));
		HiringActivity h = open(detail);
		await(() -> loaded(h));
		String shown = texts(h);
		for (String s : new String[] { "送货司机", "南川物流有限公司", "3500-4500元/月", "3人", "2015-06-17" })
			assertTrue(s, shown.contains(s));
		assertEquals("负责城区货物配送，持C1以上驾照，三年驾龄。", ((TextView) h.findViewById(R.id.hiring_content_tv)).getText().toString());

		// A copy of the detail intent with unknown id 799 must end on the failed-load message
		// rather than job data.
		HiringActivity gone = open(new Intent(detail).putExtra("hiring", "799"));
		TextView msg = (TextView) gone.findViewById(R.id.widget_load_text);
		await(msg::isShown);
		assertEquals("加载数据失败!", msg.getText().toString());
	}

	private static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return nextStarted();
	}

	@Test
	public void hotlineButtonsDialMailAndOpenTheWebPage() throws Exception {
		CallPhoneActivity c = start(CallPhoneActivity.class);
		await(() -> loaded(c));
		// Each tap is paired with the intent it started, so the three results are read in click
		// order.
		Intent call = tap(c, R.id.phone_call), office = tap(c, R.id.phone_xingzheng), mail = tap(c, R.id.phone_baoliao);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:023-71400000", call.getDataString());
		assertEquals(Intent.ACTION_DIAL, office.getAction());
		assertEquals("tel:023-71400001", office.getDataString());
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:news@example.com", mail.getDataString());
		BianMinDetail web = open(tap(c, R.id.phone_email));
		assertEquals(URLS.HOST + "/api/hotline/page?mode=0&id=804", shadowOf((WebView) web.findViewById(R.id.bianming_webview)).getLastLoadedUrl());
	}

	@Test
	public void offlineHotlinesAndServicesComeFromTheCache() throws Exception {
		CallPhoneActivity online = start(CallPhoneActivity.class);
		BianMin services = start(BianMin.class);
		await(() -> loaded(online) && loaded(services));
		stopBackend();
		try {
			CallPhoneActivity c = start(CallPhoneActivity.class);
			BianMin b = start(BianMin.class);
			await(() -> loaded(c) && loaded(b));
			assertEquals("tel:023-71400001", tap(c, R.id.phone_xingzheng).getDataString());
			((ViewGroup) b.findViewById(R.id.first_linear)).getChildAt(1).performClick();
			assertEquals("水费查询", ((Search) nextStarted().getSerializableExtra("bm")).getName());
		} finally {
			startBackend();
		}
	}
}
