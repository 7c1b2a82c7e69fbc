/*
 * Covers route navigation. A GPS fix is seeded through the shadow LocationManager, LifeDetail's
 * address row must launch LifeDetailNavigator, and the navigator's text and BNMapController style
 * mode are checked under the day and night qualifiers. The last test redirects System.out while
 * Main starts with an empty news list. It checks that a key-check failure message is printed and
 * that the activity does not finish.
 */
package com.seltatro.nanchuan.ui;

import static com.seltatro.nanchuan.ui.GovTest.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.News;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class NavigatorTest extends AppTest {

	@Test
	public void addressOpensNavigatorWithRouteFromLocation() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(107.1);
		here.setLatitude(29.2);
		// The provider is enabled and given a last known location. The start point (107.1, 29.2)
		// expected in the route text comes from this fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		LifeDetail d = start(LifeDetail.class, intent(LifeDetail.class, "news", LifeTest.place("401")));
		await(() -> texts(d).contains("南川区东街18号"));
		d.findViewById(R.id.addr_linear).performClick();
		Intent nav = nextStarted();
		assertEquals(LifeDetailNavigator.class.getName(), nav.getComponent().getClassName());
		String route = texts(start(LifeDetailNavigator.class, nav));
		// The rendered route is the assertion message, so a failure shows what the screen actually
		// held.
		assertTrue(route, route.contains("起点: 我的位置 (107.1, 29.2)\n终点: 南川区东街18号 (107.099, 29.157)\n日间模式"));
		// Style mode 2 goes with the day-mode text here, and 3 goes with night mode in the next
		// test.
		assertEquals(2, BNMapController.getInstance().getStyleMode());
	}

	@Test
	@Config(qualifiers = "night")
	public void navigatorFollowsNightMode() {
		// Only names are put in the bundle, no coordinates, and the destination renders as (0.0,
		// 0.0).
		Bundle route = new Bundle();
		route.putString("start_name", "我的位置");
		route.putString("end_name", "南川宾馆");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LifeDetailNavigator.class).putExtras(route);
		assertTrue(texts(start(LifeDetailNavigator.class, i)).contains("终点: 南川宾馆 (0.0, 0.0)\n夜间模式"));
		assertEquals(3, BNMapController.getInstance().getStyleMode());
	}

	@Test
	public void mainReportsRefusedKeyCheckAndStays() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// Autoflush is on and the charset is UTF-8, so the captured bytes decode with the same
		// charset in the check below.
		System.setOut(new PrintStream(seen, true, "UTF-8"));
		Main m;
		try {
			m = start(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("news_list", new ArrayList<News>()));
			settle();
		} finally {
			// Restoring in finally keeps a failed start from leaving System.out redirected for
			// later tests.
			System.setOut(out);
		}
		assertTrue(seen.toString("UTF-8").contains("key校验失败, 此环境无法进行key校验"));
		assertFalse(m.isFinishing());
	}
}
