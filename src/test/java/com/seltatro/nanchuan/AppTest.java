package com.seltatro.nanchuan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltatro.nanchuan.bean.User;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.util.DBUtils;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the tests: a fresh backend replacement per test class on one local port, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		System.setProperty("http.keepAlive", "false");
		HttpServer old = (HttpServer) System.getProperties().get("backend.server");
		int port = 0;
		if (old != null) {
			port = old.getAddress().getPort();
			old.stop(0);
		}
		HttpServer s = backend.BackendServer.start(port);
		System.getProperties().put("backend.server", s);
		System.setProperty("backend.url", "http://localhost:" + s.getAddress().getPort());
	}

	/** Stops the backend so that requests fail; the next test class starts it again. */
	protected static void stopBackend() {
		((HttpServer) System.getProperties().get("backend.server")).stop(0);
	}

	/** Logs out, and drops the favourites database handle that belongs to this test's application. */
	@After
	public void logout() throws Exception {
		UserInfo.setUser(null);
		java.lang.reflect.Field db = DBUtils.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
	}

	/** Runs the main looper (not the clock) until the condition holds, while requests run on their threads. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(25);
		}
		assertTrue("condition not met in time", condition.call());
	}

	/** Lets pending requests answer: runs the looper for a while. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	protected static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The seeded user of the backend replacement, as the app keeps it after logging in. */
	protected static User login() {
		User u = new User();
		u.setUid("1");
		u.setUsers("test");
		u.setPassword("123456");
		u.setUserKey(seededUserKey());
		UserInfo.setUser(u);
		return u;
	}

	private static String seededUserKey() {
		try {
			String json = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/backend/data.json")), "UTF-8");
			return new org.json.JSONObject(json).getJSONArray("users").getJSONObject(0).getString("userKey");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** All texts shown under a view, joined by newlines. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	protected static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
