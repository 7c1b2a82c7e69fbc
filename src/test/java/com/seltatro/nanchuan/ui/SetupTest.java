/*
 * Tests the settings screen: night mode, the push switch, clearing the cache, the update check,
 * feedback and the entry rows. dimmed looks among the decor view's children for the night overlay,
 * identified by its colour. setup reads the SPInfo.SETUP preferences. Night mode is stored under
 * "islight" and must reach screens started afterwards, and finishing Main must remove it.
 */
package com.seltatro.nanchuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.app.AppContext;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.CacheKey;
import com.seltatro.nanchuan.common.SPInfo;
import com.seltatro.nanchuan.common.URLS;
import com.umeng.update.UmengUpdateAgent;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SetupTest extends AppTest {

	/** Whether the night-mode overlay covers the screen. */
	public static boolean dimmed(Activity a) {
		ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			View v = decor.getChildAt(i);
			// Only a child whose background is a ColorDrawable with exactly this ARGB colour
			// counts as the overlay.
			if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == 0x88000000) return true;
		}
		return false;
	}

	private static SharedPreferences setup() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SPInfo.SETUP, 0);
	}

	private static String opened(Activity a, int id) {
		a.findViewById(id).performClick();
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void nightModeDimsEveryScreenUntilSwitchedOffOrMainFinishes() {
		Setup s = start(Setup.class);
		CheckBox night = (CheckBox) s.findViewById(R.id.night_check);
		night.performClick();
		assertTrue(dimmed(s));
		// The default false means a true result proves night mode was stored as "islight" true.
		assertTrue(setup().getBoolean("islight", false));
		assertTrue(dimmed(start(Login.class)));
		night.performClick();
		assertFalse(dimmed(s));
		// The default here is true, so a false result proves the switch-off was stored.
		assertFalse(setup().getBoolean("islight", true));
		assertFalse(dimmed(start(Login.class)));
		night.performClick();
		Main m = MainTest.startMain("头条");
		assertTrue(dimmed(m));
		// Finishing Main removes the overlay from Main and from screens started later.
		m.finish();
		assertFalse(dimmed(m));
		assertFalse(dimmed(start(Login.class)));
	}

	@Test
	public void pushSwitchStopsAndResumesJPush() {
		Setup s = start(Setup.class);
		CheckBox push = (CheckBox) s.findViewById(R.id.push_check);
		assertTrue(push.isChecked());
		push.performClick();
		assertEquals("已关闭推送信息!", ShadowToast.getTextOfLatestToast());
		// Reads JPushInterface's static "stopped" field by reflection to confirm that pushing was
		// stopped.
		assertTrue((Boolean) ReflectionHelpers.getStaticField(JPushInterface.class, "stopped"));
		// A newly started Setup reads the stored state and shows the switch off.
		assertFalse(((CheckBox) start(Setup.class).findViewById(R.id.push_check)).isChecked());
		push.performClick();
		assertEquals("已可接收推送信息!", ShadowToast.getTextOfLatestToast());
		assertFalse((Boolean) ReflectionHelpers.getStaticField(JPushInterface.class, "stopped"));
		// The default false means a true result proves that resuming stored "ispush" true.
		assertTrue(setup().getBoolean("ispush", false));
	}

	@Test
	public void clearCacheDeletesCachedLists() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// Saves an empty list under NEWS_TYPE, so there is a cached entry for the clear to remove.
		app.saveObject(new ArrayList<News>(), CacheKey.NEWS_TYPE);
		start(Setup.class).findViewById(R.id.clear_linear).performClick();
		assertEquals("清除缓存成功!", ShadowToast.getTextOfLatestToast());
		assertNull(app.readObject(CacheKey.NEWS_TYPE));
	}

	@Test
	public void checkForUpdateShowsTheServersNewVersion() throws Exception {
		start(Setup.class).findViewById(R.id.version_linear).performClick();
		try {
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("发现新版本 1.1", d.getTitle().toString());
			assertTrue(d.getMessage().toString().contains("新增周边导航"));
		} finally {
			// Resets UmengUpdateAgent's static listener and auto-popup so the update check leaves
			// no state for other tests.
			UmengUpdateAgent.setUpdateListener(null);
			UmengUpdateAgent.setUpdateAutoPopup(true);
		}
	}

	@Test
	public void feedbackIsWrittenAsNewsCommentAndStored() throws Exception {
		login();
		Setup s = start(Setup.class);
		s.findViewById(R.id.fankui_linear).performClick();
		Intent i = nextStarted();
		// The feedback row marks its intent with isFankui, and WriteNewsComment is started with
		// that same intent.
		assertTrue(i.getBooleanExtra("isFankui", false));
		WriteNewsComment w = start(WriteNewsComment.class, i);
		((EditText) w.findViewById(R.id.comment_edit)).setText("希望增加公交查询");
		w.findViewById(R.id.submit_btn).performClick();
		await(w::isFinishing);
		assertEquals("感谢您的反馈!", ShadowToast.getTextOfLatestToast());
		// Queries URLS.FANKUI with the text URL-encoded as UTF-8. The reply must contain the text,
		// which shows the feedback was stored.
		try (InputStream in = new URL(URLS.FANKUI + "?adviceContent=" + URLEncoder.encode("希望增加公交查询", "UTF-8")).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("希望增加公交查询"));
		}
	}

	@Test
	public void entriesOpenLoginAboutAndFavourites() {
		Setup s = start(Setup.class);
		// This test calls no login(), and the feedback row is GONE.
		assertEquals(View.GONE, s.findViewById(R.id.fankui_linear).getVisibility());
		assertEquals(Login.class.getName(), opened(s, R.id.login_linear));
		assertEquals(Aboutus.class.getName(), opened(s, R.id.aboutus_linear));
		assertEquals(CollectListActivity.class.getName(), opened(s, R.id.shouchang_linear));
	}
}
