/*
 * Tests the news lists, the detail screen and font settings, and provides helpers that other ui
 * tests import. item builds a News as the lists hand it on, and with wraps one in a "news" extra.
 * rows, count and footer read a ListView through its adapter, and shown and menu find views in
 * pop-up windows. The list tests drive NewsList tabs through paging, refresh and the offline
 * cache. The detail tests check the loaded URL, the font script and the function menu.
 */
package com.seltatro.nanchuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.adapter.ListViewNewsAdapter;
import com.seltatro.nanchuan.widget.XListView;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.SPInfo;
import com.seltatro.nanchuan.common.URLS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTest {

	/** An item as the lists pass it to the detail screens. */
	static News item(String nid, String title, String source) {
		News n = new News();
		n.setNid(nid);
		n.setTitle(title);
		n.setName(title);
		n.setSource(source);
		// The image URL is built from URLS.HOST and the nid: nid "101" gives HOST +
		// "/img/101.png".
		n.setListImg(URLS.HOST + "/img/" + nid + ".png");
		return n;
	}

	/** Logged in as Login leaves it: the user and the "islogin" flag. */
	static void signIn() {
		login();
		// Adds the islogin flag in the SPInfo.USER preferences on top of login(). commit writes it
		// before returning, so the next screen reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(SPInfo.USER, 0).edit().putBoolean("islogin", true).commit();
	}

	static Intent with(Class<?> cls, News n) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("news", n);
	}

	/** Rows of a list (header and footer included), one text block each. */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Each row is built fresh with getView(i, null, lv), so rows not laid out are included
		// too. Each block is followed by '|', for example "下拉刷新\n|title\n|".
		for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(texts(lv.getAdapter().getView(i, null, lv))).append('|');
		return sb.toString();
	}

	static int count(ListView lv) {
		// Counts only data rows: one header, ten items and one footer give 12 - 1 - 1 = 10.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View footer(ListView lv) {
		// The last adapter position holds the footer when the list has one.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** The shown view with this id in the newest window that has one (pop-up menus included). */
	static View shown(int id) {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		// Root views are walked newest first, so a pop-up menu above the activity is searched
		// before it. Only shown views count, so a dismissed menu yields null.
		for (int i = names.length - 1; i >= 0; i--) {
			View v = WindowManagerGlobal.getInstance().getRootView(names[i]).findViewById(id);
			if (v != null && v.isShown()) return v;
		}
		return null;
	}

	static void menu(android.app.Activity a, int item) {
		a.findViewById(R.id.function_btn).performClick();
		shown(item).performClick();
	}

	private static ListView tab(NewsList a, int i) {
		// Returns null while the fragment does not exist or has no view yet, so await can keep
		// polling.
		View v = a.fragments.size() > i ? a.fragments.get(i).getView() : null;
		return v == null ? null : (ListView) v.findViewById(R.id.news_listview);
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(View lv) {
		// The list is pressed at y 10, moved to 400 in one step and released at 400.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
	}

	private static String tabs(NewsList a) {
		return texts(a.findViewById(R.id.hsv_content));
	}

	@Test
	public void newsListTabsPagesRefreshesAndOpensDetail() throws Exception {
		NewsList a = start(NewsList.class);
		// The first tab loads asynchronously, and a first page holds ten items.
		await(() -> tab(a, 0) != null && count(tab(a, 0)) == 10);
		assertEquals("本地新闻\n社会民生\n通知公告\n", tabs(a));
		ListView lv = tab(a, 0);
		assertTrue(rows(lv), rows(lv).startsWith("下拉刷新\n|南川新城区中央公园正式开园\n"));
		footer(lv).performClick();
		// Clicking the footer loads the next page, giving twelve items, and the footer turns into
		// the no-more-data text.
		await(() -> count(lv) == 12);
		assertTrue(rows(lv), rows(lv).endsWith("大观镇乡村旅游节开幕\n游客可体验采摘、农家乐等活动。\n2015-06-09\n|没有更多数据了\n|"));
		pull(lv);
		// A refresh goes back to one page of ten, with the footer offering more again.
		await(() -> count(lv) == 10 && texts(footer(lv)).equals("查看更多\n"));
		((ViewGroup) a.findViewById(R.id.hsv_content)).getChildAt(2).performClick();
		await(() -> tab(a, 2) != null && count(tab(a, 2)) == 2);
		assertTrue(rows(tab(a, 2)).contains("城区部分路段临时停水通知"));
		// Position 2 is the second item after the header, nid "102".
		lv.performItemClick(null, 2, 0);
		Intent next = nextStarted();
		assertEquals(NewsDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("102", ((News) next.getSerializableExtra("news")).getNid());
	}

	@Test
	public void newsAndGovListsOfflineShowTheirOwnCachedTabs() throws Exception {
		ZhengWuList gov = start(ZhengWuList.class);
		await(() -> texts(gov).contains("政务公开\n办事指南"));
		NewsList online = start(NewsList.class);
		// Opening both tabs while the backend runs fills the caches that the offline instances
		// read below.
		await(() -> tab(online, 1) != null && count(tab(online, 0)) == 10 && count(tab(online, 1)) == 2);
		stopBackend();
		try {
			ActivityController<NewsList> c = Robolectric.buildActivity(NewsList.class).setup();
			NewsList a = c.get();
			await(() -> tab(a, 0) != null && "网络或者数据异常!".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("本地新闻\n社会民生\n通知公告\n", tabs(a));
			assertEquals(10, count(tab(a, 0)));
			assertTrue(rows(tab(a, 0)).contains("南川新城区中央公园正式开园"));
			ActivityController<ZhengWuList> g = Robolectric.buildActivity(ZhengWuList.class).setup();
			ZhengWuList govOffline = g.get();
			await(() -> texts(govOffline).contains("政务公开\n办事指南") && govOffline.fragments.get(0).getView() != null);
			// refreshes that fail only after their screens have closed: the port holds them until then
			try (java.net.ServerSocket hold = new java.net.ServerSocket(new java.net.URL(URLS.HOST).getPort())) {
				((XListView) tab(a, 0)).onfresh();
				((XListView) govOffline.fragments.get(0).getView().findViewById(R.id.news_listview)).onfresh();
				c.pause().stop().destroy();
				g.pause().stop().destroy();
			}
			// The held socket is closed by now, so the pending refreshes fail against screens
			// already destroyed. settle lets those failures run.
			settle();
		} finally {
			startBackend();
		}
	}

	@Test
	public void aReusedRowDropsTheStartTimeOfTheItemBefore() {
		News poll = item("301", "公园命名", "");
		poll.setStartTime("截止日期：2015-06-30");
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		ListViewNewsAdapter adapter = new ListViewNewsAdapter(RuntimeEnvironment.getApplication(), java.util.Arrays.asList(poll, item("101", "新闻", "")), R.layout.newslist_item);
		// Row 1 is built by reusing the view of row 0, which showed a start time. The test
		// requires that text to be cleared.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		assertEquals("", ((android.widget.TextView) row.findViewById(R.id.start_time)).getText().toString());
	}

	@Test
	public void newsDetailLoadsPageAppliesSavedFontAndOpensMenu() throws Exception {
		// The font size is stored as a string in SPInfo.SETUP before the detail screen opens.
		RuntimeEnvironment.getApplication().getSharedPreferences(SPInfo.SETUP, 0).edit().putString("fontsize", "20").commit();
		NewsDetail a = start(NewsDetail.class, with(NewsDetail.class, item("101", "南川新城区中央公园正式开园", "南川日报")));
		WebView web = (WebView) a.findViewById(R.id.detail_webview);
		String page = URLS.NEWS_DETAIL + "?mode=0&id=101";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// The WebView shadow does not run page callbacks on its own, so onPageFinished is called
		// directly. The client must then load the resetFont script with the saved size 20.
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		assertEquals("javascript:resetFont(20)", shadowOf(web).getLastLoadedUrl());
		assertNull(shown(R.id.fenxiang_linear));
		a.findViewById(R.id.function_btn).performClick();
		assertEquals("分享\n收藏\n字体大小\n投票\n", texts(shown(R.id.fenxiang_linear).getRootView()));
		// A second click on the same button closes the menu.
		a.findViewById(R.id.function_btn).performClick();
		assertNull(shown(R.id.fenxiang_linear));
	}

	@Test
	public void fontDialogFromSetupAndDetailSavesAndApplies() throws Exception {
		Setup s = start(Setup.class);
		s.findViewById(R.id.font_linear).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// With no size saved yet, the dialog preselects the normal size.
		assertTrue(((RadioButton) d.findViewById(R.id.widget_font_normal)).isChecked());
		d.findViewById(R.id.widget_font_small).performClick();
		assertFalse(d.isShowing());
		// Picking small stores "14". Picking large in the detail dialog below stores "20".
		assertEquals("14", s.getSharedPreferences(SPInfo.SETUP, 0).getString("fontsize", ""));
		NewsDetail a = start(NewsDetail.class, with(NewsDetail.class, item("102", "金佛山景区迎来避暑旅游高峰", "南川日报")));
		menu(a, R.id.font_linear);
		Dialog d2 = ShadowDialog.getLatestDialog();
		assertTrue(((RadioButton) d2.findViewById(R.id.widget_font_small)).isChecked());
		d2.findViewById(R.id.widget_font_large).performClick();
		assertEquals("20", s.getSharedPreferences(SPInfo.SETUP, 0).getString("fontsize", ""));
		// A choice made in the detail screen's dialog is both saved and applied to the open page.
		assertEquals("javascript:resetFont(20)", shadowOf((WebView) a.findViewById(R.id.detail_webview)).getLastLoadedUrl());
	}
}
