/*
 * Tests the nearby-places screens and the place and travel comment screens against the test
 * backend. It covers the place list's type filter, sort orders and end of list, and categories
 * arriving while their popup is open. On the detail page it checks the gallery, dialling, comments
 * and favourites, and that location updates stop only on destroy. It also checks the messages
 * shown offline or with the backend down, and comment posting and paging. place() and withLid()
 * build the extras the screens read; pick() opens one of the list's popups through private fields
 * and taps a row.
 */
package com.seltatro.nanchuan.ui;

import static com.seltatro.nanchuan.ui.GovTest.field;
import static com.seltatro.nanchuan.ui.GovTest.get;
import static com.seltatro.nanchuan.ui.GovTest.intent;
import static com.seltatro.nanchuan.ui.GovTest.menu;
import static com.seltatro.nanchuan.ui.GovTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.Life;
import com.seltatro.nanchuan.bean.LvYou;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.SPInfo;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.widget.XListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LifeTest extends AppTest {

	static News place(String id) {
		News n = new News();
		n.setNid(id);
		return n;
	}

	/** Life and LvYou carry their id in a field the app only reads. */
	private static <T> T withLid(T bean, String id) throws Exception {
		// getDeclaredField finds lid only when the bean's own class declares it, not a superclass.
		java.lang.reflect.Field f = bean.getClass().getDeclaredField("lid");
		f.setAccessible(true);
		f.set(bean, id);
		return bean;
	}

	private static void pick(LifeList a, String pop, int linear, int position) throws Exception {
		a.findViewById(linear).performClick();
		// The popup and its list are private fields whose names differ only by suffix, for example
		// type_pop and type_listview, so the list's name is derived from the popup's.
		assertTrue(((PopupWindow) field(a, pop)).isShowing());
		((ListView) field(a, pop.replace("_pop", "_listview"))).performItemClick(null, position, 0);
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void listFiltersOrdersPagesAndOpensPlace() throws Exception {
		LifeList a = start(LifeList.class);
		ListView lv = (ListView) a.findViewById(R.id.life_listview);
		await(() -> texts(lv).contains("老街豆花饭") && texts(lv).contains("星光影城"));
		// The end-of-list text as the final row shows that the list loaded every page.
		assertTrue(texts(lv).endsWith("没有更多数据了\n"));
		// Type row 3 is expected to show only hotels, and the type label then reads 酒店.
		pick(a, "type_pop", R.id.life_type_linear, 3);
		await(() -> texts(lv).contains("南川宾馆") && !texts(lv).contains("老街豆花饭"));
		assertEquals("酒店", ((TextView) a.findViewById(R.id.type_text)).getText().toString());
		pick(a, "order_pop", R.id.life_desc_linear, 2);
		// The first name is checked with indexOf >= 0, so an absent name, -1, cannot satisfy the
		// less-than.
		await(() -> texts(lv).indexOf("山间民宿") >= 0 && texts(lv).indexOf("山间民宿") < texts(lv).indexOf("南川宾馆"));
		pick(a, "order_pop", R.id.life_desc_linear, 3);
		// Order row 3 must reverse the order that row 2 produced.
		await(() -> texts(lv).indexOf("南川宾馆") >= 0 && texts(lv).indexOf("南川宾馆") < texts(lv).indexOf("山间民宿"));
		// After sorting, 南川宾馆 shows a per-person price of 220 and 0 comments, and the list still
		// ends with the end text.
		assertTrue(texts(lv).contains("人均:220\n评论:0") && texts(lv).endsWith("没有更多数据了\n"));
		lv.performItemClick(null, 1, 0);
		Intent open = nextStarted();
		assertEquals(LifeDetail.class.getName(), open.getComponent().getClassName());
		// Under the last sort order the row at position 1 is place 403.
		assertEquals("403", ((News) open.getSerializableExtra("news")).getNid());
	}

	@Test
	public void categoriesArrivingWhileTheirPopupIsOpenAreShown() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// Starting offline leaves the categories unloaded. The popup is opened first, and only
		// then is the network restored and a refresh forced, so the categories arrive while the
		// popup is showing.
		shadowOf(cm).setActiveNetworkInfo(null);
		LifeList a = start(LifeList.class);
		a.findViewById(R.id.life_type_linear).performClick();
		shadowOf(cm).setActiveNetworkInfo(online);
		((XListView) a.findViewById(R.id.life_listview)).onfresh();
		ListView types = field(a, "type_listview");
		await(() -> texts(types).contains("酒店"));
	}

	@Test
	public void detailGalleryDialCommentsAndFavouriteOfTypeAround() throws Exception {
		login();
		RuntimeEnvironment.getApplication().getSharedPreferences(SPInfo.USER, 0).edit().putBoolean("islogin", true).commit();
		LifeDetail d = start(LifeDetail.class, intent(LifeDetail.class, "news", place("401")));
		await(() -> texts(d).contains("老街豆花饭"));
		// The leading 2 matches the two images passed to the gallery below.
		assertTrue(texts(d).contains("2\n老街豆花饭\n人均: 25 元\n地址：\n南川区东街18号\n电话：\n023-71410001\n简介\n三十年老店，豆花细嫩，蘸水地道。\n特色\n豆花饭、烧白"));

		d.findViewById(R.id.img).performClick();
		Intent gallery = nextStarted();
		assertEquals(LifeDetailImage.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, ((List<?>) gallery.getSerializableExtra("imagelist")).size());
		// The gallery opens on its first image, so its counter reads 1/2.
		assertTrue(texts(start(LifeDetailImage.class, gallery)).contains("1/2"));

		d.findViewById(R.id.phone_linear).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:023-71410001", dial.getDataString());

		d.findViewById(R.id.comments_btn).performClick();
		Intent comments = nextStarted();
		assertEquals(NewsCommentList.class.getName(), comments.getComponent().getClassName());
		assertEquals("401", ((News) comments.getSerializableExtra("news")).getNid());
		menu(d, R.id.write_linear);
		Intent write = nextStarted();
		assertEquals(WriteNewsComment.class.getName(), write.getComponent().getClassName());
		// The write-comment intent carries the place's name, 老街豆花饭, from the loaded detail.
		assertEquals("老街豆花饭", ((News) write.getSerializableExtra("news")).getName());

		menu(d, R.id.shouchang_linear);
		await(() -> "云端收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The server list for member 1 and type around must contain cid 401.
		assertTrue(get(URLS.COLLECT_LIST + "?memberId=1&type=around").contains("\"cid\":\"401\""));
	}

	@Test
	public void localFavouriteKeepsThePictureAndBackLeavesLocationAlone() throws Exception {
		// The controller is kept so that destroy can be called explicitly at the end.
		ActivityController<LifeDetail> c = Robolectric.buildActivity(LifeDetail.class, intent(LifeDetail.class, "news", place("401"))).setup();
		LifeDetail d = c.get();
		await(() -> texts(d).contains("老街豆花饭"));
		menu(d, R.id.shouchang_linear);
		// No login has happened in this test, so the favourite is stored locally.
		assertEquals("本地收藏成功!", ShadowToast.getTextOfLatestToast());
		ListView lv = (ListView) start(CollectListActivity.class).findViewById(R.id.news_listview);
		lv.performItemClick(null, 1, 0);
		// The local favourite opened from the list carries the place's gallery image URL as its
		// list image.
		assertEquals(URLS.HOST + "/img/gallery451.png", ((News) nextStarted().getSerializableExtra("news")).getListImg());
		d.finish();
		// finish() alone must start no other screen.
		assertNull(nextStarted());
		LocationManager lm = (LocationManager) d.getSystemService(Context.LOCATION_SERVICE);
		// After finish, one GPS request is still registered; only destroy() removes it.
		assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		c.destroy();
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void detailOfflineOrFailingShowsMessage() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		LifeDetail off = start(LifeDetail.class, intent(LifeDetail.class, "news", place("401")));
		// The offline text is asserted without waiting, since it must show as soon as the screen
		// starts.
		assertTrue(texts(off).contains("无网络!"));
		shadowOf(cm).setActiveNetworkInfo(online);
		stopBackend();
		try {
			LifeDetail d = start(LifeDetail.class, intent(LifeDetail.class, "news", place("401")));
			TextView msg = (TextView) d.findViewById(R.id.widget_load_text);
			await(() -> msg.isShown());
			assertFalse(texts(d).contains("老街豆花饭"));
			// Only the substring Connect is checked, so the test does not depend on the exact
			// wording of the error.
			assertTrue(msg.getText().toString(), msg.getText().toString().contains("Connect"));
		} finally {
			startBackend();
		}
	}

	@Test
	public void placeAndTravelCommentsPosted() throws Exception {
		Life life = withLid(new Life(), "401");
		Life_CommentList list = start(Life_CommentList.class, intent(Life_CommentList.class, "life", life));
		await(() -> texts(list).contains("味道正宗，价格实惠。"));
		login();
		list.findViewById(R.id.write_linear).performClick();
		Intent write = nextStarted();
		assertEquals(WriteLifeComment.class.getName(), write.getComponent().getClassName());
		WriteLifeComment w = start(WriteLifeComment.class, write);
		submit(w, "");
		assertEquals("请输入内容后提交!", ShadowToast.getTextOfLatestToast());
		submit(w, "环境干净，上菜很快");
		await(w::isFinishing);
		Life_CommentList after = start(Life_CommentList.class, intent(Life_CommentList.class, "life", life));
		await(() -> texts(after).contains("环境干净，上菜很快"));

		// Eleven comments on place 402 reach beyond the first page, so comment 11 shows at once
		// and comment 1 needs a load-more.
		for (int i = 1; i <= 11; i++) get(URLS.LIFE_COMMENT_ADD + "?aroundId=402&userid=1&username=test&content=" + java.net.URLEncoder.encode("分页评论" + i, "UTF-8"));
		ListView paged = (ListView) start(Life_CommentList.class, intent(Life_CommentList.class, "life", withLid(new Life(), "402"))).findViewById(R.id.comment_listview);
		await(() -> ServicesTest.rows(paged).contains("分页评论11"));
		HudongTest.loadMoreOfflineThenOnline(paged);
		// The trailing newline keeps comments 10 and 11 from matching comment 1.
		await(() -> ServicesTest.rows(paged).contains("分页评论1\n"));

		// Travel comments go through their own writer, keyed by an LvYou whose lid is 1201.
		WriteLvYouComment t = start(WriteLvYouComment.class, intent(WriteLvYouComment.class, "lvyou", withLid(new LvYou(), "1201")));
		submit(t, "");
		assertEquals("请输入内容后提交!", ShadowToast.getTextOfLatestToast());
		submit(t, "金佛山风景很美");
		await(t::isFinishing);
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		String stored = get(URLS.LVYOU_COMMENT_ADD + "?tourId=1201");
		// The backend reply for tour 1201 must hold the new text under the username test.
		assertTrue(stored, stored.contains("金佛山风景很美") && stored.contains("\"username\":\"test\""));
	}
}
