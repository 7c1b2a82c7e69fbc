/*
 * Checks favourites on the news, government and nearby detail screens in two modes. Logged out,
 * each toggle is stored locally and reports local success. Logged in, it goes to the server, and
 * the favourites list opens each row with the detail class for its type. toggle() drives one
 * detail screen's menu and waits for both the label and the toast, so each step completes before
 * the next begins. Each collects() call starts a new favourites screen, which reflects the most
 * recent toggle.
 */
package com.seltatro.nanchuan.ui;

import static com.seltatro.nanchuan.ui.NewsTest.count;
import static com.seltatro.nanchuan.ui.NewsTest.footer;
import static com.seltatro.nanchuan.ui.NewsTest.item;
import static com.seltatro.nanchuan.ui.NewsTest.rows;
import static com.seltatro.nanchuan.ui.NewsTest.shown;
import static com.seltatro.nanchuan.ui.NewsTest.signIn;
import static com.seltatro.nanchuan.ui.NewsTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.URLS;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends AppTest {
	private static final News NEWS = item("101", "南川新城区中央公园正式开园", "南川日报");
	private static final News GOV = item("201", "2015年民生实事项目征求意见", "gov");
	private static final News AROUND = item("401", "老街豆花饭", null);

	/** Opens the item's detail screen and its menu, awaits the favourite check, then taps favourite. */
	private static void toggle(Class<? extends Activity> cls, News n, String before, String toast) throws Exception {
		Activity a = start(cls, with(cls, n));
		a.findViewById(R.id.function_btn).performClick();
		TextView label = (TextView) shown(R.id.shouchang_text);
		// The tap waits until the label shows the expected starting state, which the favourite
		// check sets.
		await(() -> label.getText().toString().equals(before));
		shown(R.id.shouchang_linear).performClick();
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// The label flips: a start of 收藏 must end as 取消收藏, and any other start must end as 收藏.
		assertEquals(before.equals("收藏") ? "取消收藏" : "收藏", label.getText().toString());
		// Three toggles in a row produce the same toast text, so without a reset the next await
		// would pass at once.
		ShadowToast.reset();
	}

	private static ListView collects() {
		return (ListView) start(CollectListActivity.class).findViewById(R.id.news_listview);
	}

	@Test
	public void loggedOutFavouritesAreKeptInTheLocalDatabase() throws Exception {
		CollectListActivity empty = start(CollectListActivity.class);
		assertTrue(texts(empty).contains("暂无收藏数据"));
		toggle(NewsDetail.class, NEWS, "收藏", "本地收藏成功!");
		toggle(ZhengWuDetail.class, GOV, "收藏", "本地收藏成功!");
		toggle(LifeDetail.class, AROUND, "收藏", "本地收藏成功!");
		String rows = rows(collects());
		assertTrue(rows, rows.contains(NEWS.getTitle()) && rows.contains(GOV.getTitle()) && rows.contains(AROUND.getTitle()));
		toggle(NewsDetail.class, NEWS, "取消收藏", "取消本地收藏成功!");
		toggle(ZhengWuDetail.class, GOV, "取消收藏", "取消本地收藏成功!");
		toggle(LifeDetail.class, AROUND, "取消收藏", "取消本地收藏成功!");
		assertEquals(0, count(collects()));
	}

	@Test
	public void loggedInFavouritesAreKeptOnTheServerAndOpenByType() throws Exception {
		signIn();
		toggle(NewsDetail.class, NEWS, "收藏", "云端收藏成功!");
		toggle(ZhengWuDetail.class, GOV, "收藏", "云端收藏成功!");
		toggle(LifeDetail.class, AROUND, "收藏", "云端收藏成功!");
		ListView lv = collects();
		await(() -> count(lv) == 3);
		// Rows come back newest first, so the nearby item added last sits at position 1 and the
		// news item added first at position 3.
		Class<?>[] opens = { LifeDetail.class, ZhengWuDetail.class, NewsDetail.class };
		for (int i = 0; i < 3; i++) {
			lv.performItemClick(null, i + 1, 0);
			assertEquals(opens[i].getName(), nextStarted().getComponent().getClassName());
		}
		toggle(NewsDetail.class, NEWS, "取消收藏", "取消云端收藏成功!");
		ListView after = collects();
		await(() -> count(after) == 2);
		assertTrue(!rows(after).contains(NEWS.getTitle()) && rows(after).contains(GOV.getTitle()));

		// Nine more favourites are added straight through the backend, giving 2 + 9 = 11 rows, one
		// more than the first page of 10.
		for (int i = 1; i <= 9; i++) GovTest.get(URLS.SHOUCHANG_ADD + "?memberId=1&type=news&title=fav" + i + "&cid=" + (600 + i));
		ListView paged = collects();
		await(() -> count(paged) == 10);
		// One footer tap fetches the single remaining row, after which the footer shows the end
		// text.
		footer(paged).performClick();
		await(() -> count(paged) == 11 && texts(footer(paged)).equals("没有更多数据了\n"));
		assertTrue(rows(paged).contains("fav9") && rows(paged).contains(AROUND.getTitle()));
	}
}
