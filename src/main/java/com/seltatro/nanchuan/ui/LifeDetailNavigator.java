/*
 * Builds a BNavigator from this screen and its intent extras and shows that navigator's view as
 * the whole content.
 */
package com.seltatro.nanchuan.ui;

import android.os.Bundle;

import com.baidu.navisdk.ui.routeguide.BNavigator;

/** 导航界面：显示导航给出的路线 */
public class LifeDetailNavigator extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new BNavigator(this, getIntent().getExtras()).getView());
	}
}
