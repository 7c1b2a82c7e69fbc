/*
 * Starts TravelActivity and checks three things in order. Its forum WebView loads the mobile forum
 * page. Clicking the market button moves the pager to page 1, whose list shows poll titles and
 * deadlines. Tapping a poll row opens NewsVoteList with that poll's News.
 */
package com.seltatro.nanchuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.News;

import org.junit.Test;

public class TravelTest extends AppTest {

	@Test
	public void forumTabLoadsItsPageAndPollTabListsVotes() throws Exception {
		TravelActivity t = start(TravelActivity.class);
		WebView forum = (WebView) t.findViewById(R.id.bianming_webview);
		assertEquals("http://forum.example/forum.php?mobile=yes", shadowOf(forum).getLastLoadedUrl());
		t.findViewById(R.id.travel_market_btn).performClick();
		assertEquals(1, ((ViewPager) t.findViewById(R.id.travel_viewpager)).getCurrentItem());
		ListView polls = (ListView) t.findViewById(R.id.news_listview);
		// Waits for the end-of-data row so that every poll row is loaded before the list text is
		// read.
		await(() -> ServicesTest.rows(polls).contains("没有更多数据了"));
		String rows = ServicesTest.rows(polls);
		assertTrue(rows, rows.contains("中央公园命名投票") && rows.contains("民生实事项目投票") && rows.contains("截止日期：2015-06-20"));
		// Position 2 must be the poll whose nid is 302, as the next assertions check.
		polls.performItemClick(null, 2, 0);
		Intent vote = nextStarted();
		assertEquals(NewsVoteList.class.getName(), vote.getComponent().getClassName());
		assertEquals("302", ((News) vote.getSerializableExtra("news")).getNid());
	}
}
