/*
 * Drives the events screen against the test backend. One test loads the whole list, opens the
 * event at position 2 and follows its detail page through to a dial intent. The other test loads
 * the list online first, so it is cached, then stops the backend and expects the same three
 * events. events() returns only after the end-of-list footer text appears, so every page has
 * arrived before rows are read.
 */
package com.seltatro.nanchuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.URLS;

import org.junit.Test;

public class ExerciseTest extends AppTest {

	private static ListView events() throws Exception {
		ListView list = (ListView) start(ExerciseActivity.class).findViewById(R.id.exercise_listview);
		// Waiting for the footer text rather than for a row count covers lists of any length.
		await(() -> ServicesTest.rows(list).contains("没有更多数据了"));
		return list;
	}

	@Test
	public void eventsListToTheEndAndAnEventOpensWithItsDialButton() throws Exception {
		ListView list = events();
		String shown = ServicesTest.rows(list);
		assertTrue(shown, shown.contains("金佛山徒步大会报名") && shown.contains("广场消夏文艺晚会"));
		// The adapter counts two rows that are not events, so an adapter count of 5 leaves 3
		// events.
		assertEquals(3, list.getAdapter().getCount() - 2);
		list.performItemClick(null, 2, 0);
		Intent i = nextStarted();
		assertTrue(i.getBooleanExtra("exercise", false));
		assertEquals("502", ((News) i.getSerializableExtra("news")).getNid());
		NewsDetail d = start(NewsDetail.class, i);
		// The detail page loads the activity URL with mode=0 and the event's id, 502, taken from
		// the intent.
		assertEquals(URLS.ACTIVITY_DETAIL + "?mode=0&id=502", shadowOf((WebView) d.findViewById(R.id.detail_webview)).getLastLoadedUrl());
		assertEquals(View.GONE, d.findViewById(R.id.write_linear).getVisibility());
		Button phone = (Button) d.findViewById(R.id.phone_btn);
		assertEquals(View.VISIBLE, phone.getVisibility());
		assertEquals("一键拨打：023-71402222", phone.getText().toString());
		phone.performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:023-71402222", dial.getDataString());
	}

	@Test
	public void offlineEventsComeFromTheCache() throws Exception {
		// Loading online first is what puts the events into the cache that the offline run reads.
		events();
		stopBackend();
		try {
			ListView list = (ListView) start(ExerciseActivity.class).findViewById(R.id.exercise_listview);
			await(() -> ServicesTest.rows(list).contains("少儿书画比赛"));
			assertEquals(3, list.getAdapter().getCount() - 2);
		} finally {
			startBackend();
		}
	}
}
