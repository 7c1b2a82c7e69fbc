/*
 * Password change screen that checks three fields on the device and then posts the new password to
 * URLS.FINDPWD02. The post carries the user id and an ak signature from UserInfo.getSn. When the
 * reply has status 0, the new password and the returned userKey are written to the SPInfo.USER
 * preferences and to UserInfo, and the screen closes. The button is disabled while the request is
 * in flight and re-enabled on every outcome.
 */
package com.seltatro.nanchuan.ui;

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
import com.seltatro.nanchuan.common.SPInfo;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.StringUtils;

import org.json.JSONObject;

public class UpdatePwd extends BaseActivity implements View.OnClickListener{
	
	private Button update_btn;
	private EditText oldpwd_edit, newpwd1_edit, newpwd2_edit;
	private InputMethodManager imm;
	/**
	 * Preferences file SPInfo.USER, where a successful change stores the new password and userKey.
	 */
	private SharedPreferences sp;
	private View customView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepwd);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		sp = getSharedPreferences(SPInfo.USER, MODE_PRIVATE);
		setActionBar();
		initControls();
	}
	
	private void setActionBar(){
		ActionBar bar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(this, bar, customView, "修改密码");
	}
	
	private void initControls(){
		update_btn = (Button) findViewById(R.id.enter_btn);
		oldpwd_edit = (EditText) findViewById(R.id.oldpwd);
		newpwd1_edit = (EditText) findViewById(R.id.newpwd1);
		newpwd2_edit = (EditText) findViewById(R.id.newpwd2);
		update_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter_btn:
			// Final because the request callback reads it after onClick has returned.
			final String password1 = newpwd1_edit.getText().toString();
			String password2 = newpwd2_edit.getText().toString();
			String oldpwd = oldpwd_edit.getText().toString();
			// All three fields must be non-empty; the checks below then run in order, and each
			// failure shows a toast and breaks out of the switch before any request.
			if(!StringUtils.isEmpty(password1) && !StringUtils.isEmpty(password2) && !StringUtils.isEmpty(oldpwd)){
				// Only the new password's length is checked: "abc12" has 5 characters and is
				// rejected.
				if(password1.length()<6){
					Toast.makeText(getBaseContext(), "密码不能少于6位数!", Toast.LENGTH_SHORT).show();
					break;
				}
				if(!password1.equals(password2)){
					Toast.makeText(getBaseContext(), "两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
					break;
				}
				// The old password is compared with the copy cached in UserInfo, not with the
				// server.
				if(!oldpwd.equals(UserInfo.getUser().getPassword())){
					Toast.makeText(getBaseContext(), "原密码错误!", Toast.LENGTH_SHORT).show();
					break;
				}
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("id", UserInfo.getUser().getUid());
				rp.addBodyParameter("password", password1);
				// Signed with the current userKey, uid and new password, before the server returns
				// a new key.
				rp.addBodyParameter("ak", UserInfo.getSn(UserInfo.getUser().getUserKey(), UserInfo.getUser().getUid(), password1));
				HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, URLS.FINDPWD02, rp , new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						super.onStart();
						imm.hideSoftInputFromWindow(newpwd1_edit.getWindowToken(), 0);
						update_btn.setText("提交中...");
						// Disabled so no second submit goes out while one is pending; onFailure or
						// the finally block in onSuccess enables it again.
						update_btn.setEnabled(false);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							// Expects {"status":0,"content":[{"userKey":...}]}; any other status
							// shows the failure text, and missing fields throw into the catch.
							if(jo.getInt("status") == 0){
								JSONObject data = jo.getJSONArray("content").getJSONObject(0);
								// Stored both here and in UserInfo, so later requests and later
								// launches use the new password and key.
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("password", password1);
								editor.putString("userKey", data.getString("userKey"));
								editor.commit();
								UserInfo.getUser().setUserKey(data.getString("userKey"));
								UserInfo.getUser().setPassword(password1);
								update_btn.setText("修改密码成功!");
								finish();
								Toast.makeText(getBaseContext(), "修改密码成功!", Toast.LENGTH_SHORT).show();
							}else{
								update_btn.setText("修改密码失败,请重新提交!");
							}
						} catch (Exception e) {
							e.printStackTrace();
							update_btn.setText("修改密码失败,请重新提交!");
						}finally{
							// Runs on every path through onSuccess, including after finish().
							update_btn.setEnabled(true);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						update_btn.setText("修改密码失败,请重新提交!");
						update_btn.setEnabled(true);
					}
				});
			}else{
				Toast.makeText(getBaseContext(), "请完善信息后提交!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
