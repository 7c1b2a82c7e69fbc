/*
 * Stand-in for Baidu navigation's BNavigator: no route guidance here. Its view shows the route's two ends
 * from the launchNavigator Bundle and the day/night mode, which DayNightObserver sets when the BNSubject it owns
 * reports the Activity's configuration (action 1, status 2 day / 3 night).
 */
package com.baidu.navisdk.ui.routeguide;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.comapi.base.BNSubject;

public class BNavigator {
	private final BNSubject subject = new BNSubject();
	private final LinearLayout view;
	private final TextView modeText;
	private boolean day = true;

	public BNavigator(Activity activity, Bundle route) {
		view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setPadding(20, 20, 20, 20);
		String[] ends = { "start", "起点", "end", "终点" };
		for (int i = 0; i < ends.length; i += 2) {
			TextView end = new TextView(activity);
			end.setText(ends[i + 1] + ": " + route.getString(ends[i] + "_name") + " (" + route.getDouble(ends[i] + "_lng")
					+ ", " + route.getDouble(ends[i] + "_lat") + ")");
			view.addView(end);
		}
		modeText = new TextView(activity);
		view.addView(modeText);
		subject.addObserver(new DayNightObserver(this));
		boolean night = (activity.getResources().getConfiguration().uiMode
				& Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
		subject.notifyObservers(1, night ? 3 : 2, null);
	}

	public View getView() {
		return view;
	}

	static void setDayMode(BNavigator navigator, boolean day) {
		navigator.day = day;
		navigator.modeText.setText(day ? "日间模式" : "夜间模式");
	}
}
