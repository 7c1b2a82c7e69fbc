/*
 * Presents a login form, posts the trimmed username and password to the login endpoint, and on a
 * zero status saves the returned profile to the user preferences. It then marks the session logged
 * in through ColumValue and UserInfo and closes the screen. onCreate opens the preferences and
 * wires the controls, and onResume refills the form from those same preferences, so what a
 * successful login writes is what the next visit shows. Text watchers swap each field's icon
 * depending on whether it is empty, and the register and find-password buttons just open other
 * screens.
 */
package com.seltatro.nanchuan.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.User;
import com.seltatro.nanchuan.common.ColumValue;
import com.seltatro.nanchuan.common.SPInfo;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.widget.CustomProgressAlertDialog;

import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener {
	
	private Button findpwd_btn;
	private Button register_btn;
	private CheckBox login_check_pwd;
	private EditText login_user_edit;
	private EditText login_key_edit;
	private Button login_btn;
	
	private LinearLayout loading;
	/**
	 * Opened in onCreate under SPInfo.USER, written only after the server accepts a login, and
	 * read back in onResume to prefill the form.
	 */
	private SharedPreferences sp;
	
	private ImageView login_user_img;
	private ImageView login_key_img;
	/**
	 * Used here only to flag the logged-in state once the server reports success.
	 */
	private ColumValue colum;
	private View customView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Must be set before onResume reads it, which holds because onCreate always runs first in
		// the activity lifecycle.
		sp = getSharedPreferences(SPInfo.USER, Context.MODE_PRIVATE);
		colum=new ColumValue(this);
		setActionBar();
		initControls();
	}
	
	private void setActionBar(){
		ActionBar actionBar=getSupportActionBar();
		customView=getLayoutInflater().inflate(R.layout.custombar,null);
		ActionBarUtils.setActionBarProperty(this, actionBar, customView, "登录");
	}
	
	private void initControls(){
		login_user_img=(ImageView)findViewById(R.id.login_user_img);
		login_key_img=(ImageView)findViewById(R.id.login_key_img);
		
		login_user_edit=(EditText)findViewById(R.id.login_user_edit);
		login_key_edit=(EditText)findViewById(R.id.login_key_edit);
		login_btn=(Button)findViewById(R.id.login_btn);
		loading=(LinearLayout)findViewById(R.id.loading);
		login_check_pwd=(CheckBox)findViewById(R.id.check_pwd);
		register_btn=(Button)findViewById(R.id.register_btn);
		findpwd_btn=(Button)findViewById(R.id.findpwd_btn);
		login_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		findpwd_btn.setOnClickListener(this);
		// Any non-empty text, including spaces, shows the highlighted key icon; clearing the field
		// restores the plain one, so the icon tracks the content after every edit.
		login_key_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!s.toString().equals("")){
					login_key_img.setImageResource(R.drawable.login_key_hightlighted);
				}else{
					login_key_img.setImageResource(R.drawable.login_key);
				}
			}
		});
		// Same rule as the password field: an empty username shows the plain icon, anything else
		// the highlighted one.
		login_user_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!s.toString().equals("")){
					login_user_img.setImageResource(R.drawable.login_user_hightlighted);
				}else{
					login_user_img.setImageResource(R.drawable.login_user);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Both values are trimmed, so input made only of spaces counts as empty and fails the
			// check below; the trimmed password is also the one saved.
			final String username=login_user_edit.getText().toString().trim();
			final String password=login_key_edit.getText().toString().trim();
			if(!username.equals("")&&!password.equals("")){
				try{
					RequestParams rp=new RequestParams();
					rp.addBodyParameter("userName", username);
					rp.addBodyParameter("password", password);
					final CustomProgressAlertDialog cad=new CustomProgressAlertDialog(this);
					// The request runs asynchronously; onStart disables the button and the
					// response handlers re-enable it, which blocks a second submit while one is in
					// flight.
					HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, URLS.LOGIN, rp, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							login_btn.setEnabled(false);
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try{
								JSONObject jo=new JSONObject(responseInfo.result);
								int state=jo.getInt("status");
								// Status 0 means success and only the first element of the content
								// array is read as the user record. Any other status shows the
								// server's msg text. getString throws if a listed key is missing,
								// which lands in the catch before commit, so a partial profile is
								// never saved.
								if(state==0){
									JSONObject data=jo.getJSONArray("content").getJSONObject(0);
									User user=new User();
									user.setUid(data.getString("id"));
									user.setUsers(data.getString("users"));
									user.setEmail(data.getString("email"));
									user.setPhone(data.getString("phone"));
									user.setName(data.getString("name"));
									user.setScore(data.getString("score"));
									user.setUserKey(data.getString("userKey"));
									user.setPassword(password);
									SharedPreferences.Editor editor=sp.edit();
									editor.putString("uid", user.getUid());
									editor.putString("users", user.getUsers());
									editor.putString("email", user.getEmail());
									editor.putString("name", user.getName());
									editor.putString("score", user.getScore());
									editor.putString("userKey", user.getUserKey());
									editor.putString("phone", user.getPhone());
									editor.putString("username", username);
									editor.putBoolean("islogin", true);
									colum.setIsLogin(true);
									// The checkbox decides whether the password stays in
									// preferences: checked stores it with ismemory true, unchecked
									// removes it with ismemory false, and onResume uses exactly
									// that flag to refill or blank the field.
									if(login_check_pwd.isChecked()){
										editor.putString("password", password);
										editor.putBoolean("ismemory", true);
									}else{
										editor.remove("password");
										editor.putBoolean("ismemory", false);
									}
									// commit writes synchronously, so the values are in place
									// before finish closes the screen and any other screen reads
									// them.
									editor.commit();
									UserInfo.setUser(user);
									finish();
									Toast.makeText(getApplicationContext(), "登录成功!", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(getApplicationContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							}catch(Exception e){
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
							}finally{
								loading.setVisibility(View.GONE);
								login_btn.setEnabled(true);
							cad.dismiss();
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							loading.setVisibility(View.GONE);
							login_btn.setEnabled(true);
						}
					});
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "登陆失败!", Toast.LENGTH_SHORT).show();
					loading.setVisibility(View.GONE);
					login_btn.setEnabled(true);
				}
			}else{
				// Reports only the first missing field: when both are empty, only the username
				// prompt appears.
				if(username.trim().equals("")){
					Toast.makeText(getApplicationContext(), "请输入登陆账号", Toast.LENGTH_SHORT).show();
				}else if(password.trim().equals("")){
					Toast.makeText(getApplicationContext(), "请输入登陆密码", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.register_btn:
			Intent reg=new Intent(this, Register.class);
			startActivity(reg);
			break;
			
		case R.id.findpwd_btn:
			Intent findpwd=new Intent(this, FindPassword1.class);
			startActivity(findpwd);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Prefills the last stored username and puts the cursor after its final character; the
		// icon is set here too so it matches the filled field.
		if(!sp.getString("username", "").equals("")){
			login_user_edit.setText(sp.getString("username", ""));
			login_user_edit.setSelection(sp.getString("username", "").length());
			login_user_img.setImageResource(R.drawable.login_user_hightlighted);
		}
		// With ismemory false the password field is blanked on every resume, so text typed before
		// leaving for another screen is cleared on return.
		if(sp.getBoolean("ismemory", false)){
			login_check_pwd.setChecked(true);
			login_key_edit.setText(sp.getString("password", ""));
			login_key_edit.setSelection(sp.getString("password", "").length());
			login_key_img.setImageResource(R.drawable.login_key_hightlighted);
		}else{
			login_check_pwd.setChecked(false);
			login_key_edit.setText("");
			login_key_edit.setSelection(0);
			login_key_img.setImageResource(R.drawable.login_key);
		}
	}
}
