/*
 * Builds the settings screen: it wires each row to one click handler, keeps the push and
 * night-mode switches in the SETUP preferences file, and shows or hides account rows depending on
 * whether UserInfo holds a user. onCreate must load the preferences before initControls, because
 * initControls reads them to set the switches. onClick opens other screens, clears caches, checks
 * for updates or logs out. onResume runs the same logged-in check each time the screen returns, so
 * the rows change after a login made on another screen.
 */
package com.seltatro.nanchuan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.HttpUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.app.AppContext;
import com.seltatro.nanchuan.common.ColumValue;
import com.seltatro.nanchuan.common.FilePath;
import com.seltatro.nanchuan.common.SPInfo;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.BitmapsUtils;
import com.seltatro.nanchuan.util.FileUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.widget.CustomProgressFontDialog;

public class Setup extends BaseActivity implements View.OnClickListener {

	private AppContext appContext;
	private LinearLayout login_linear, updatepwd_linear, shouchang_linear,
			clear_linear, aboutus_linear, font_linear;
	private Button loginout_btn;
	private TextView login_text;
	private ImageView pwd_line, sc_line;
	private LinearLayout version_linear, fankui_linear;
	private ImageView fankui_img;
	private CheckBox push_checkbox, night_checkbox;
	private SharedPreferences sp;
	private View customView;
	private BitmapsUtils bitmap;
	private ColumValue colum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		appContext = (AppContext) getApplication();
		// Must run before initControls, which reads "ispush" and "islight" from this preferences
		// file.
		sp=getSharedPreferences(SPInfo.SETUP, Context.MODE_PRIVATE);
		colum=new ColumValue(this);
		bitmap=new BitmapsUtils(this);
		setActionBar();
		initControls();
	}

	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(this, mActionBar, customView, "设置");
	}

	public void initControls() {
		login_linear = (LinearLayout) findViewById(R.id.login_linear);
		updatepwd_linear = (LinearLayout) findViewById(R.id.updatepwd_linear);
		shouchang_linear = (LinearLayout) findViewById(R.id.shouchang_linear);
		clear_linear = (LinearLayout) findViewById(R.id.clear_linear);
		aboutus_linear = (LinearLayout) findViewById(R.id.aboutus_linear);
		pwd_line = (ImageView) findViewById(R.id.pwd_line);
		sc_line = (ImageView) findViewById(R.id.sc_line);
		version_linear = (LinearLayout) findViewById(R.id.version_linear);
		font_linear = (LinearLayout) findViewById(R.id.font_linear);
		push_checkbox=(CheckBox) findViewById(R.id.push_check);
		night_checkbox=(CheckBox) findViewById(R.id.night_check);
		loginout_btn = (Button) findViewById(R.id.loginout_btn);
		login_text = (TextView) findViewById(R.id.login_text);
		fankui_linear = (LinearLayout) findViewById(R.id.fankui_linear);
		fankui_img = (ImageView) findViewById(R.id.fankui_img);
		fankui_linear.setOnClickListener(this);
		loginout_btn.setOnClickListener(this);
		login_linear.setOnClickListener(this);
		updatepwd_linear.setOnClickListener(this);
		shouchang_linear.setOnClickListener(this);
		clear_linear.setOnClickListener(this);
		aboutus_linear.setOnClickListener(this);
		version_linear.setOnClickListener(this);
		font_linear.setOnClickListener(this);
		// A missing "ispush" key counts as on, so push starts enabled on first run; the box is set
		// before its listener is attached, so opening the screen does not call JPush or show a
		// toast.
		if (sp.getBoolean("ispush", true)) {
			push_checkbox.setChecked(true);
		} else {
			push_checkbox.setChecked(false);
		}
		// A missing "islight" key counts as off; it is restored before the listener below is
		// attached, so night mode is not re-applied when the screen opens.
		if (sp.getBoolean("islight", false)) {
			night_checkbox.setChecked(true);
		} else {
			night_checkbox.setChecked(false);
		}
		push_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stores the switch state and turns JPush on or off to match, so the saved flag
				// and the push service stay in step; commit writes synchronously.
				SharedPreferences.Editor editor=sp.edit();
				if (isChecked) {
					editor.putBoolean("ispush", true);
					JPushInterface.resumePush(getApplicationContext());
					Toast.makeText(getApplicationContext(), "已可接收推送信息!",
							Toast.LENGTH_SHORT).show();
				} else {
					editor.putBoolean("ispush", false);
					JPushInterface.stopPush(getApplicationContext());
					Toast.makeText(getApplicationContext(), "已关闭推送信息!",
							Toast.LENGTH_SHORT).show();
				}
				editor.commit();
			}
		});
		night_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor=sp.edit();
				// The preference is written only after the night-mode view has been added or
				// removed, and it is read back by initControls the next time the screen opens.
				if (isChecked) {
					addNightMode();
					editor.putBoolean("islight", true);
				} else {
					removeNightMode();
					editor.putBoolean("islight", false);
				}
				editor.commit();
			}
		});
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouchang_linear:
			Intent sc = new Intent(this, CollectListActivity.class);
			startActivity(sc);
			break;
		case R.id.font_linear:
			new CustomProgressFontDialog(this);
			break;
		case R.id.login_linear:
			// When a user is already logged in, tapping this row does nothing; the greeting text
			// is shown there instead.
			if (UserInfo.getUser() == null) {
				Intent login_intent = new Intent(this, Login.class);
				startActivity(login_intent);
			}
			break;
		case R.id.updatepwd_linear:
			Intent intent = new Intent(this, UpdatePwd.class);
			startActivity(intent);
			break;
		case R.id.version_linear:
			// Auto popup is off, so the listener below decides what to show for each status.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case UpdateStatus.Yes:
						// Any exception from showing the dialog or a toast in a callback is
						// ignored; status codes other than these four are silently dropped.
						try {
							UmengUpdateAgent.showUpdateDialog(Setup.this,
									updateInfo);
						} catch (Exception e) {
						}
						break;
					case UpdateStatus.No:
						try {
							Toast.makeText(Setup.this, "版本已经最新了!",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
						break;
					case UpdateStatus.NoneWifi:
						try {
							Toast.makeText(Setup.this, "没有wifi连接， 只在wifi下更新",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
						break;
					case UpdateStatus.Timeout:
						try {
							Toast.makeText(Setup.this, "连接超时!",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
						break;
					}

				}
			});
			break;
		case R.id.fankui_linear:
			Intent fankui = new Intent(this, WriteNewsComment.class);
			fankui.putExtra("isFankui", true);
			startActivity(fankui);
			break;
		case R.id.clear_linear:
			HTTPUtils.getInstance(Setup.this).getHttp();
			// Empties the xUtils HTTP cache, the bitmap cache and the app cache, then deletes the
			// upload and photo folders; the success toast is shown whatever the outcome.
			HttpUtils.sHttpCache.clear();
			bitmap.getBitmap().clearCache();
			appContext.clearAppCache();
			FileUtils.deleteDirectory(FilePath.UPLOADPATH);
			FileUtils.deleteDirectory(FilePath.PHOTOPATH);
			Toast.makeText(this, "清除缓存成功!", Toast.LENGTH_SHORT).show();
			break;
		case R.id.aboutus_linear:
			Intent aboutus = new Intent(this, Aboutus.class);
			startActivity(aboutus);
			break;
		case R.id.loginout_btn:

			// Logging out clears the shared user, so the null check in onResume and the login
			// row's click both treat the app as logged out from here on.
			UserInfo.setUser(null);
			login_text.setText("登录/注册");
			loginout_btn.setVisibility(View.GONE);
			updatepwd_linear.setVisibility(View.GONE);
			fankui_linear.setVisibility(View.GONE);
			fankui_img.setVisibility(View.GONE);
			colum.setIsLogin(false);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-evaluated on every resume, so returning from Login with a user set reveals the
		// password, feedback and logout rows.
		if (UserInfo.getUser() == null) {
			updatepwd_linear.setVisibility(View.GONE);
			login_linear.setVisibility(View.VISIBLE);
			pwd_line.setVisibility(View.GONE);
			loginout_btn.setVisibility(View.GONE);
			fankui_linear.setVisibility(View.GONE);
			fankui_img.setVisibility(View.GONE);
		} else {
			fankui_linear.setVisibility(View.VISIBLE);
			fankui_img.setVisibility(View.VISIBLE);
			updatepwd_linear.setVisibility(View.VISIBLE);
			pwd_line.setVisibility(View.VISIBLE);
			loginout_btn.setVisibility(View.VISIBLE);
			// Greets the user with the name from getUsers().
			login_text.setText("欢迎你," + UserInfo.getUser().getUsers());
		}
	}
}
