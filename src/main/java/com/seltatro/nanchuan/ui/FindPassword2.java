/*
 * Second step of password recovery: reads a new password twice, checks it locally, and posts it
 * with the user's id and a derived ak value to URLS.FINDPWD02. The User object comes from the
 * intent extra "user" in onCreate and supplies both the id and the key for the request, so
 * onCreate must run before any click. While the request is in flight the submit button is disabled
 * and relabelled, and each callback path enables it again. On a status of 0 the saved password in
 * the SPInfo.USER preferences is cleared and the screen closes.
 */
package com.seltatro.nanchuan.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.User;
import com.seltatro.nanchuan.common.SPInfo;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.StringUtils;

import org.json.JSONObject;

/**
 * 找回密码 第二页
 */
public class FindPassword2 extends BaseActivity implements View.OnClickListener {

	private View customView;
	private InputMethodManager imm;
	private Button enter_btn;
	private EditText password1_edit, password2_edit;

	/**
	 * Set from the "user" intent extra in onCreate and read only when the request is built.
	 */
	private User user;
	/**
	 * Private preferences file SPInfo.USER, edited only after a successful reset.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.findpwd2);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		user = (User) getIntent().getSerializableExtra("user");
		sp = getSharedPreferences(SPInfo.USER, MODE_PRIVATE);

		// 设置actionBar的属性
		setActionBar();
		// 初始化各控件
		initControls();
	}

	private void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(
				FindPassword2.this,
				actionBar,
				customView, // customView 必须一起设置,
				"找回密码,第二步");
	}

	private void initControls() {
		enter_btn = (Button) findViewById(R.id.enter_btn);
		password1_edit = (EditText) findViewById(R.id.password1);
		password2_edit = (EditText) findViewById(R.id.password2);
		enter_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter_btn: // 提交
			String password1 = password1_edit.getText().toString();
			String password2 = password2_edit.getText().toString();
			// The checks run in order and the first failing one wins: "abc12" in both fields
			// passes the empty check but fails the length check, while "abc123" and "abc124" get
			// through to the mismatch check.
			if (StringUtils.isEmpty(password1) || StringUtils.isEmpty(password2)) {
				Toast.makeText(getBaseContext(), "请完善信息后提交!",
						Toast.LENGTH_SHORT).show();
			} else if (password1.length() < 6) {
				Toast.makeText(getBaseContext(), "密码不能少于6位数!",
						Toast.LENGTH_SHORT).show();
			} else if (!password1.equals(password2)) {
				Toast.makeText(getBaseContext(), "两次输入的密码不一致!",
						Toast.LENGTH_SHORT).show();
			} else {

				// Only reached when both fields are non-empty, at least six characters long and
				// identical, so password1 stands for both.
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("id", user.getUid());// 用户id
				rp.addBodyParameter("password", password1);// 重置密码
				// ak is computed by UserInfo.getSn from the user key, the user id and the new
				// password, so it has to be rebuilt whenever any of these changes.
				rp.addBodyParameter("ak", UserInfo.getSn(user.getUserKey(), user.getUid(), password1));
				HTTPUtils.getInstance(FindPassword2.this).getHttp()
						.send(HttpRequest.HttpMethod.POST, URLS.FINDPWD02, rp,
								new RequestCallBack<String>() {

									@Override
									public void onStart() {
										super.onStart();
										// The keyboard is hidden and the button disabled before
										// any response arrives, which blocks a second submit of
										// the same request.
										imm.hideSoftInputFromWindow(password1_edit.getWindowToken(),
												0);
										enter_btn.setText("提交中...");
										enter_btn.setEnabled(false);
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										try {
											JSONObject jb = new JSONObject(
													responseInfo.result);
											int status = jb.getInt("status");
											// Any status other than 0 counts as failure, and a
											// body that isn't JSON or has no "status" key lands in
											// the catch instead.
											if (status == 0) {
												// 重置成功，清除记住的旧密码并关闭页面
												SharedPreferences.Editor editor = sp.edit();
												// Clearing ismemory and removing the saved password
												// stop the old password from being read back from
												// preferences, and commit writes synchronously
												// before finish.
												editor.putBoolean("ismemory", false);
												editor.remove("password");
												editor.commit();
												enter_btn
														.setText("重置密码成功!");
												finish();
												Toast.makeText(getBaseContext(), "重置密码成功,请登录!",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												enter_btn
														.setText("重置密码失败,请重新提交!");
											}

										} catch (Exception e) {
											e.printStackTrace();
											enter_btn.setText("重置密码失败,请重新提交!");
										} finally {
											// Runs after success, a non-zero status and parse
											// errors alike, so the button is never left disabled;
											// on success the activity is already finishing.
											enter_btn.setEnabled(true);
										}

									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										// Transport failures get the same retry label as a
										// non-zero status.
										enter_btn.setText("重置密码失败,请重新提交!");
										enter_btn.setEnabled(true);
									}
								});

			}
			break;
		}
	}

}
