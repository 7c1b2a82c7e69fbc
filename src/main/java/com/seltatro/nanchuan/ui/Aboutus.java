/*
 * Shows the app's label and version name on the about screen, under a custom action bar with the
 * about title.
 */
package com.seltatro.nanchuan.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.util.ActionBarUtils;

/** 关于我们：程序名称和版本号 */
public class Aboutus extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		ActionBarUtils.setActionBarProperty(this, getSupportActionBar(),
				getLayoutInflater().inflate(R.layout.custombar, null), "关于我们");
		PackageManager pm = getPackageManager();
		((TextView) findViewById(R.id.aboutus_name)).setText(getApplicationInfo().loadLabel(pm));
		try {
			// Flags 0 asks only for basic package info, which includes versionName; if the lookup
			// fails, the version field keeps its layout text and the trace is printed.
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.aboutus_version)).setText("版本：" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
