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

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTest {

	private Intent runSplash() throws Exception {
		start(AppStart.class);
		advance(2100);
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
}
