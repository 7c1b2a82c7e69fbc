/*
 * Tests the home screen, Main, under Robolectric. startMain builds head news and passes the list
 * as the "news_list" extra. The tests then check the carousel and its dots, the tile and settings
 * buttons, pull-to-refresh and leaving with two back presses. pull, tapHead and darkDot drive or
 * read the views. tapHead expects the click just before it to have launched NewsDetail, since it
 * reads the next started intent.
 */
package com.seltatro.nanchuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.News;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTest {

	/** Starts Main as AppStart does, with head news titled by the given names (ids 1, 2, ...). */
	public static Main startMain(String... titles) {
		List<News> l = new ArrayList<News>();
		for (String t : titles) {
			News n = new News();
			n.setSource("news");
			// The id is the list size before the add plus one, so ids follow title order: the
			// third title sees size 2 and gets "3".
			n.setNid(String.valueOf(l.size() + 1));
			n.setTitle(t);
			l.add(n);
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Main.class);
		// The cast selects putExtra(String, Serializable). It holds at run time because ArrayList
		// is Serializable.
		i.putExtra("news_list", (Serializable) l);
		return start(Main.class, i);
	}

	/** Pulls the home page down and lets go (its animation moves the clock: the carousel may scroll on). */
	public static void pull(Main m) {
		View v = m.findViewById(R.id.main_pull_refresh_scrollview);
		// Every event uses downTime and eventTime 0. Only the action and y change: the press is at
		// y 0, then 40 moves go to 800 in 20-pixel steps.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
		for (int y = 20; y <= 800; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	/** Taps the carousel and returns the news that NewsDetail is opened with. */
	private static News tapHead(Main m) {
		ViewPager p = (ViewPager) m.findViewById(R.id.pager);
		// Clicks the head image in the pager's first child view. The returned nid is checked
		// against the page the dots mark as current.
		p.getChildAt(0).findViewById(R.id.headimage).performClick();
		Intent i = nextStarted();
		assertEquals(NewsDetail.class.getName(), i.getComponent().getClassName());
		return (News) i.getSerializableExtra("news");
	}

	private static boolean darkDot(Main m, int i) {
		LinearLayout dots = (LinearLayout) m.findViewById(R.id.head_dd_linear);
		// Compares constant states rather than drawables, because getDrawable returns a new
		// Drawable each call, while drawables loaded from the same resource share one
		// ConstantState.
		return dots.getChildAt(i).getBackground().getConstantState() == m.getResources().getDrawable(R.drawable.dark_dot).getConstantState();
	}

	@Test
	public void carouselShowsHeadNewsWithDotsScrollsAndOpensTheTappedNews() throws Exception {
		Main m = startMain("头条甲", "头条乙", "头条丙");
		assertEquals(3, ((LinearLayout) m.findViewById(R.id.head_dd_linear)).getChildCount());
		assertTrue(texts(m).contains("头条甲"));
		assertTrue(darkDot(m, 0));
		assertEquals("1", tapHead(m).getNid());
		// Once 3000 ms have been advanced, the second dot must be dark and a tap must yield nid
		// "2", so one carousel step fits within that interval.
		advance(3000);
		assertTrue(darkDot(m, 1));
		assertFalse(darkDot(m, 0));
		assertEquals("2", tapHead(m).getNid());
	}

	@Test
	public void tilesAndSettingsButtonOpenTheirScreens() {
		Main m = startMain("头条");
		int[] ids = { R.id.main_news, R.id.main_gov, R.id.main_around, R.id.main_service, R.id.main_huodong, R.id.main_hudong, R.id.custom_btn };
		Class<?>[] screens = { NewsList.class, ZhengWuList.class, LifeList.class, BianMin.class, ExerciseActivity.class, Hudong.class, Setup.class };
		for (int i = 0; i < ids.length; i++) {
			m.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void pullToRefreshReloadsHeadNewsFromServer() throws Exception {
		Main m = startMain("旧头条");
		pull(m);
		await(() -> "刷新成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, ((LinearLayout) m.findViewById(R.id.head_dd_linear)).getChildCount());
		assertFalse(texts(m).contains("旧头条"));
		// After the refresh there are four head items. Because the pull animation moves the clock,
		// the carousel may rest on any of them, so only the nid pattern 101 to 104 is checked.
		assertTrue(tapHead(m).getNid().matches("10[1-4]"));
	}

	@Test
	public void backTwiceLeaves() {
		Main m = startMain("头条");
		// No clock advance separates the two presses. The first press only shows the prompt toast
		// and leaves the activity running.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m.isFinishing());
	}
}
