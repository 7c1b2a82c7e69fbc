/*
 * Replaces the action bar's title, home and logo with a full-size custom view and sets its
 * background. It then writes the title into that view and makes its back button finish the given
 * activity.
 */
package com.seltatro.nanchuan.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.seltatro.nanchuan.R;

/** 自定义标题栏(custombar)：标题、返回按钮 */
public class ActionBarUtils {

	public static void setActionBarProperty(final Activity activity, ActionBar bar, View customView, String title) {
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayUseLogoEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		// customView must contain title_text and back_btn, or the lookups below return null and
		// the calls on them fail.
		bar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		bar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.actionbar_bg));
		((TextView) customView.findViewById(R.id.title_text)).setText(title);
		customView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
