/*
 * First step of password recovery: the user enters user name, real name, email and phone, which
 * are checked locally and then posted to URLS.FINDPWD01. On a status-0 reply the first record in
 * content becomes a User, which is handed to FindPassword2 while this screen closes. Any other
 * result keeps the user here with a failure message on the button. The submit button also serves
 * as the progress indicator and stays disabled while a request is running.
 */
package com.seltatro.nanchuan.ui;

import android.content.Context;
import android.content.Intent;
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
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.StringUtils;

import org.json.JSONObject;

public class FindPassword1 extends BaseActivity implements View.OnClickListener {

	private View customView;

	private EditText username_edit;
	private EditText name_edit;
	private EditText email_edit;
	private EditText phone_edit;

	private Button enter_btn;

	/**
	 * Used to hide the soft keyboard when a request starts.
	 */
	private InputMethodManager imm;

	/**
	 * Filled only from a status-0 reply and passed on to FindPassword2.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd1);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		setActionBar();
		initControls();
	}

	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(this, mActionBar, customView, "找回密码,第一步");
	}

	private void initControls() {
		username_edit = (EditText) findViewById(R.id.username);
		name_edit = (EditText) findViewById(R.id.name);
		email_edit = (EditText) findViewById(R.id.email);
		phone_edit = (EditText) findViewById(R.id.phone);
		
		enter_btn = (Button) findViewById(R.id.enter_btn);
		enter_btn.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter_btn:
			String username=username_edit.getText().toString();
			String name=name_edit.getText().toString();
			String email=email_edit.getText().toString();
			String phone=phone_edit.getText().toString();
			// Checks run in order, and only the first failure shows a toast: any empty field, then
			// email format, then phone length, then phone digits.
			if(StringUtils.isEmpty(username)||StringUtils.isEmpty(name)||StringUtils.isEmpty(email)||
					StringUtils.isEmpty(phone)){
				Toast.makeText(getBaseContext(), "请完善信息后提交!", Toast.LENGTH_SHORT).show();
			}else{
				if(!StringUtils.isEmail(email)){
					Toast.makeText(getBaseContext(), "邮箱格式错误!", Toast.LENGTH_SHORT).show();
				}else if(phone.length()!=11){
					Toast.makeText(getBaseContext(), "手机号码为11位数字!", Toast.LENGTH_SHORT).show();
				}else {
					try {
						// The parsed value is discarded; the call only checks that the phone is
						// numeric. A failure breaks out of the switch, so no request is sent.
						Long.parseLong(phone);
					} catch (Exception e) {
						Toast.makeText(getBaseContext(), "手机号码为11为数字", Toast.LENGTH_SHORT).show();
						break;
					}
					RequestParams rp=new RequestParams();
					rp.addBodyParameter("userName", username);
					rp.addBodyParameter("email", email);
					rp.addBodyParameter("name", name);
					rp.addBodyParameter("phone", phone);
					HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, URLS.FINDPWD01, rp, new RequestCallBack<String>(){
						@Override
						public void onStart() {
							super.onStart();
							imm.hideSoftInputFromWindow(phone_edit.getWindowToken(), 0);
							enter_btn.setText("提交中...");
							enter_btn.setEnabled(false);
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jo=new JSONObject(responseInfo.result);
								if(jo.getInt("status")==0){
									// Only the first element of content is used. A missing content
									// array or field throws and ends in the catch as a failed
									// check.
									JSONObject data=jo.getJSONArray("content").getJSONObject(0);										
									user=new User();
									user.setUid(data.getString("id"));
									user.setUsers(data.getString("users"));
									user.setEmail(data.getString("email"));
									user.setPhone(data.getString("phone"));
									user.setName(data.getString("name"));
									user.setScore(data.getString("score"));
									user.setUserKey(data.getString("userKey"));
									enter_btn.setText("信息验证成功!");
									// This screen finishes after starting step two, so going back
									// from step two skips it.
									Intent intent=new Intent(getBaseContext(), FindPassword2.class);
									intent.putExtra("user", user);
									startActivity(intent);
									Toast.makeText(getBaseContext(), "信息验证成功,请重置密码!", Toast.LENGTH_SHORT).show();
									finish();
								}else{
									enter_btn.setText("信息验证失败,请重新提交!");
								}
							} catch (Exception e) {
								e.printStackTrace();
								enter_btn.setText("信息验证失败,请重新提交!");
							}finally{
								enter_btn.setEnabled(true);
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							// A network failure shows the same message as a rejected check and
							// makes the button usable again.
							enter_btn.setText("信息验证失败,请重新提交!");
							enter_btn.setEnabled(true);
						}});
				}
			}
			break;

		default:
			break;
		}
	}

}
