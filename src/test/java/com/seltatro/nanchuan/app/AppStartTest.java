/*
 * Tests the splash screen AppStart against the backend replacement. runSplash starts it, moves the
 * looper clock 2.1 s on so its delayed steps run, and waits for the activity it opens. The tests
 * check three things: the head news AppStart hands to Main and the saved welcome image, the
 * fallback to cached head news while the backend is down, and the restoring of a stored login and
 * night mode on start.
 */
package com.seltatro.nanchuan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.CacheKey;
import com.seltatro.nanchuan.common.SPInfo;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.ui.Main;
import com.seltatro.nanchuan.ui.MainTest;
import com.seltatro.nanchuan.ui.SetupTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppTest {

	private Intent runSplash() throws Exception {
		start(AppStart.class);
		advance(2100);
		// A one-element array lets the lambda hand the intent out, because a lambda can only
		// capture effectively final locals.
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	@Test
	public void splashStoresWelcomeImageAndOpensMainWithHeadNews() throws Exception {
		Intent main = runSplash();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<News> head = (List<News>) main.getSerializableExtra("news_list");
		assertEquals(4, head.size());
		assertTrue(head.get(0).getListImg().startsWith(URLS.HOST + "/"));
		String url = RuntimeEnvironment.getApplication().getSharedPreferences(SPInfo.WELCOME, Context.MODE_PRIVATE).getString("url", "");
		assertTrue(url, url.startsWith(URLS.HOST + "/"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void offlineStartAndRefreshFallBackToCachedHeadNews() throws Exception {
		News n = new News();
		n.setNid("7");
		n.setTitle("缓存的头条");
		ArrayList<News> cached = new ArrayList<News>();
		cached.add(n);
		((AppContext) RuntimeEnvironment.getApplication()).saveObject(cached, CacheKey.MAIN_HEAD);
		stopBackend();
		try {
			Intent main = runSplash();
			assertEquals("缓存的头条", ((List<News>) main.getSerializableExtra("news_list")).get(0).getTitle());
			Main m = start(Main.class, main);
			MainTest.pull(m);
			await(() -> "网络连接差，请重试！".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(texts(m).contains("缓存的头条"));
		} finally {
			// Restarts the backend on the same port so the later tests of this class have a server
			// again.
			startBackend();
		}
	}

	@Test
	public void restoresLoggedInUserAndNightMode() {
		RuntimeEnvironment.getApplication().getSharedPreferences(SPInfo.USER, 0).edit().putBoolean("islogin", true)
				.putString("uid", "1").putString("users", "test").putString("password", "123456").commit();
		RuntimeEnvironment.getApplication().getSharedPreferences(SPInfo.SETUP, 0).edit().putBoolean("islight", true).commit();
		AppStart a = start(AppStart.class);
		assertEquals("test", UserInfo.getUser().getUsers());
		assertEquals("123456", UserInfo.getUser().getPassword());
		assertTrue(SetupTest.dimmed(a));
		a.removeNightMode();
	}
}
