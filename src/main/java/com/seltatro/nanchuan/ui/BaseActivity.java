/*
 * Base class for the app's screens that gives a short toast helper and a night overlay. The night
 * flag is static, so switching it on one screen reaches every other screen the next time that
 * screen resumes. Each screen keeps its own overlay view, and onResume brings that view into line
 * with the shared flag.
 */
package com.seltatro.nanchuan.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/** 所有界面的基类：提示信息和夜间模式遮罩 */
public class BaseActivity extends SherlockFragmentActivity {
	// 夜间模式开关，所有界面共用，直到关闭或退出程序
	private static boolean night;
	private View nightView;

	public void toastMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void addNightMode() {
		night = true;
		applyNightMode();
	}

	public void removeNightMode() {
		night = false;
		applyNightMode();
	}

	// 在当前界面上加上或去掉半透明黑色遮罩
	private void applyNightMode() {
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		// The null checks keep at most one overlay per screen, so repeated calls add or remove
		// nothing extra.
		if (night && nightView == null) {
			nightView = new View(this);
			nightView.setBackgroundColor(0x88000000);
			decor.addView(nightView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else if (!night && nightView != null) {
			decor.removeView(nightView);
			nightView = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyNightMode();
	}
}
