/*
 * Tests the government-affairs screens. It covers the tabbed list, the detail page with a stored
 * font size and a comments button, and voting and favouriting from the detail menu. It also covers
 * the comment list with its login prompt and writing screen, and a vote batch followed by its
 * result page. Small static helpers build intents and items, find views by exact text, read
 * private fields by reflection and query the backend directly; LifeTest and FavouritesTest import
 * some of them.
 */
package com.seltatro.nanchuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.SPInfo;
import com.seltatro.nanchuan.common.URLS;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GovTest extends AppTest {

	/**
	 * The Serializable overload of putExtra is used, so the screen must read the value with
	 * getSerializableExtra under the same key.
	 */
	static Intent intent(Class<?> cls, String key, java.io.Serializable extra) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, extra);
	}

	/**
	 * The tests pair a vote value of "1" with a detail whose vote is allowed and "0" with one
	 * whose vote is refused.
	 */
	static News gov(String id, String vote) {
		News n = new News();
		n.setNid(id);
		n.setTitle("gov " + id);
		n.setVote(vote);
		n.setSource("gov");
		return n;
	}

	/** The first visible TextView under root showing exactly text, or null. */
	static TextView find(View root, String text) {
		// A view that is not VISIBLE ends the search for its whole subtree, so matching text under
		// a hidden parent is never returned.
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
		// The search is depth first in child order, so the first match wins when several views
		// show the same text.
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((android.view.ViewGroup) root).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField only searches the object's own runtime class, not its superclasses;
		// setAccessible allows private fields to be read.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** The backend's answer to a GET, read past the app. */
	static String get(String url) throws Exception {
		// Reading the URL directly bypasses the app's networking, and try-with-resources closes
		// the stream even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			// Decoding as UTF-8 keeps the Chinese text in the replies comparable with the literals
			// in the tests.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Opens a detail screen's menu and taps one of its items. */
	static void menu(Activity a, int item) throws Exception {
		a.findViewById(R.id.function_btn).performClick();
		// The item is looked up inside the popup's own content view, reached through the
		// activity's private menu field.
		PopupWindow menu = field(a, "menu");
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(item).performClick();
	}

	/** Types into a comment screen and submits it. */
	static void submit(Activity w, String text) {
		((EditText) w.findViewById(R.id.comment_edit)).setText(text);
		w.findViewById(R.id.submit_btn).performClick();
	}

	@Test
	public void tabsListAndDetailPageWithFontAndComments() throws Exception {
		ZhengWuList list = start(ZhengWuList.class);
		await(() -> texts(list).contains("政务公开\n办事指南") && texts(list).contains("2015年民生实事项目征求意见"));
		ListView lv = ((ZhengWuItemFragment) list.fragments.get(0)).getView().findViewById(R.id.news_listview);
		lv.performItemClick(null, 1, 0);
		Intent open = nextStarted();
		assertEquals(ZhengWuDetail.class.getName(), open.getComponent().getClassName());
		assertEquals("201", ((News) open.getSerializableExtra("news")).getNid());

		// The font size is saved before the detail screen starts, so the page-finished handler has
		// 20 to apply.
		RuntimeEnvironment.getApplication().getSharedPreferences(SPInfo.SETUP, 0).edit().putString("fontsize", "20").commit();
		ZhengWuDetail d = start(ZhengWuDetail.class, open);
		WebView web = (WebView) d.findViewById(R.id.detail_webview);
		String page = URLS.ZHENGWU_DETAIL + "?mode=0&id=201";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView renders nothing, so page completion is triggered by calling the
		// client's onPageFinished directly; the last loaded URL then becomes the resetFont call.
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		assertEquals("javascript:resetFont(20)", shadowOf(web).getLastLoadedUrl());

		d.findViewById(R.id.comments_btn).performClick();
		Intent comments = nextStarted();
		assertEquals(NewsCommentList.class.getName(), comments.getComponent().getClassName());
		assertEquals("201", ((News) comments.getSerializableExtra("news")).getNid());
	}

	@Test
	public void voteOnlyWhereAllowedAndFavouriteOfTypeGov() throws Exception {
		login();
		ZhengWuDetail d = start(ZhengWuDetail.class, intent(ZhengWuDetail.class, "news", gov("201", "1")));
		menu(d, R.id.vote_linear);
		Intent vote = nextStarted();
		assertEquals(SpecialListActivity.class.getName(), vote.getComponent().getClassName());
		assertTrue(vote.getBooleanExtra("vote", false));
		assertEquals("201", ((News) vote.getSerializableExtra("news")).getNid());
		menu(d, R.id.shouchang_linear);
		await(() -> "云端收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The backend's list for member 1 and type gov must contain cid 201, which shows that the
		// favourite was stored on the server under that type.
		assertTrue(get(URLS.COLLECT_LIST + "?memberId=1&type=gov").contains("\"cid\":\"201\""));

		ZhengWuDetail other = start(ZhengWuDetail.class, intent(ZhengWuDetail.class, "news", gov("202", "0")));
		menu(other, R.id.vote_linear);
		assertEquals("该政务暂时不允许投票!", ShadowToast.getTextOfLatestToast());
		// A refused vote only shows a toast; a null nextStarted() shows that no screen was
		// launched.
		assertEquals(null, nextStarted());
	}

	@Test
	public void commentsListedWrittenAndLoginAsked() throws Exception {
		News n = gov("201", "1");
		ZhengWuCommentList list = start(ZhengWuCommentList.class, intent(ZhengWuCommentList.class, "news", n));
		await(() -> texts(list).contains("支持老旧小区改造！"));
		list.findViewById(R.id.write_linear).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Before login, the write button only opens a dialog; its 去登录 button is found by text and
		// leads to Login.
		assertTrue(texts(dialog).contains("登录后才能评论!"));
		find(dialog, "去登录").performClick();
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());

		login();
		list.findViewById(R.id.write_linear).performClick();
		Intent write = nextStarted();
		assertEquals(WriteZhengWuComment.class.getName(), write.getComponent().getClassName());
		WriteZhengWuComment w = start(WriteZhengWuComment.class, write);
		// Empty text is rejected with a toast before anything is posted.
		submit(w, "");
		assertEquals("请输入内容后提交!", ShadowToast.getTextOfLatestToast());
		submit(w, "建议增加公交线路");
		// Waiting until the writer finishes ensures the comment is stored before a new list screen
		// reads it back.
		await(w::isFinishing);
		ZhengWuCommentList after = start(ZhengWuCommentList.class, intent(ZhengWuCommentList.class, "news", n));
		await(() -> texts(after).contains("建议增加公交线路"));
	}

	@Test
	public void voteBatchNeedsEveryItemThenResultsCountIt() throws Exception {
		News n = gov("201", "1");
		ZhengWuVoteList v = start(ZhengWuVoteList.class, intent(ZhengWuVoteList.class, "news", n));
		// The backend starts with one participant, and the option text must be visible before it
		// can be tapped.
		await(() -> texts(v).contains("1人参与投票") && find(v.getWindow().getDecorView(), "新建学校") != null);
		find(v.getWindow().getDecorView(), "新建学校").performClick();
		v.findViewById(R.id.enter_btn).performClick();
		assertEquals("每个投票项都必须投!", ShadowToast.getTextOfLatestToast());
		// With one question unanswered, the enter button stays enabled, which shows that no
		// request was sent.
		assertTrue("nothing sent", v.findViewById(R.id.enter_btn).isEnabled());
		find(v.getWindow().getDecorView(), "满意").performClick();
		v.findViewById(R.id.enter_btn).performClick();
		await(v::isFinishing);
		assertEquals("投票成功!", ShadowToast.getTextOfLatestToast());
		Intent result = nextStarted();
		assertEquals(ZhengWuVoteResultList.class.getName(), result.getComponent().getClassName());
		ZhengWuVoteResultList r = start(ZhengWuVoteResultList.class, result);
		await(() -> texts(r).contains("2人参与投票"));
		// With 2 participants, an option picked once scores 1/2 = 50.0% and an option picked by
		// nobody scores 0.0%.
		assertTrue(texts(r).contains("老旧小区改造\n50.0%\n新建学校\n50.0%\n增加公交线路\n0.0%"));
	}
}
