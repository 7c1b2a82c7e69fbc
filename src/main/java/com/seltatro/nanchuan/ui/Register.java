/*
 * Collects registration details, checks them locally and posts them to the server. onClick
 * validates in a fixed order and stops at the first rule that fails, with a toast. The rules are:
 * all six fields filled, a password of at least 6 characters, both passwords equal, a valid email
 * format, and a phone of 11 characters that parses as a number. Only when all pass does it send
 * userName, password, email, name and phone. The request callbacks hide the keyboard, lock the
 * button while the request runs, report the outcome on the button and in toasts, and close the
 * screen on success.
 */
package com.seltatro.nanchuan.ui;

import android.content.Context;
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
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.StringUtils;

import org.json.JSONObject;

public class Register extends BaseActivity implements View.OnClickListener { // 注册用户

    /************************** 变量定义 */
    private EditText username_edit, password1_edit, password2_edit, name_edit, email_edit, phone_edit;

    private Button register_btn;

    /**
     * Fetched in onCreate and used when the request starts, to hide the soft keyboard.
     */
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setActionBar();
        initControls();
    }

    private View customView;

    //设置ActionBar
    private void setActionBar() { // 设置ACTIONBAR样式、事件
        ActionBar bar = getSupportActionBar();
        customView = getLayoutInflater().inflate(R.layout.custombar, null);
        ActionBarUtils.setActionBarProperty(this, bar, customView, "注册");
    }

    private void initControls() {

        username_edit = (EditText) findViewById(R.id.username);
        password1_edit = (EditText) findViewById(R.id.password1);
        password2_edit = (EditText) findViewById(R.id.password2);
        name_edit = (EditText) findViewById(R.id.name);
        email_edit = (EditText) findViewById(R.id.email);
        phone_edit = (EditText) findViewById(R.id.phone);

        register_btn = (Button) findViewById(R.id.enter_btn);
        // The button's id is enter_btn, which is the only case onClick acts on.
        register_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) { // 事件处理
        switch (v.getId()) {
            case R.id.enter_btn:
                // 验证
                String username = username_edit.getText().toString().trim();
                String password1 = password1_edit.getText().toString();
                String password2 = password2_edit.getText().toString();
                String name = name_edit.getText().toString();
                String email = email_edit.getText().toString().trim();
                String phone = phone_edit.getText().toString().trim();
                // Any empty field stops here, before any of the later rules is checked.
                if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password1) || StringUtils.isEmpty(password2) || StringUtils.isEmpty(name) || StringUtils.isEmpty(email) || StringUtils.isEmpty(phone)) {
                    Toast.makeText(this.getBaseContext(), "请完善信息后提交!", Toast.LENGTH_SHORT).show();
                } else if (password1.length() < 6) {
                    Toast.makeText(this.getBaseContext(), "密码不能少于6位数!", Toast.LENGTH_SHORT).show();
                } else if (!password1.equals(password2)) {
                    Toast.makeText(this.getBaseContext(), "两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
                } else if (!StringUtils.isEmail(email)) {
                    Toast.makeText(this.getBaseContext(), "邮箱格式错误!", Toast.LENGTH_SHORT).show();
                } else if (phone.length() != 11) {
                    Toast.makeText(this.getBaseContext(), "手机号码为11位数字!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Long.parseLong(phone);
                    } catch (Exception e) {
                        Toast.makeText(this.getBaseContext(), "手机号码为11为数字", Toast.LENGTH_SHORT).show();
                        // This break leaves the switch, so no request is built for a non-numeric
                        // phone.
                        break;
                    }

                    // Only password1 is sent; password2 is used only for the match check.
                    RequestParams rp = new RequestParams();
                    rp.addBodyParameter("userName", username);
                    rp.addBodyParameter("password", password1);
                    rp.addBodyParameter("email", email);
                    rp.addBodyParameter("name", name);
                    rp.addBodyParameter("phone", phone);

                    HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, URLS.REGISTER, rp, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            // Runs when the request begins: it hides the keyboard tied to the
                            // phone field's window and locks the button so a second tap cannot
                            // post again.
                            super.onStart();
                            imm.hideSoftInputFromWindow(phone_edit.getWindowToken(), 0); // 隐藏键盘
                            register_btn.setText("提交中...");
                            register_btn.setEnabled(false);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            try {
                                JSONObject jo = new JSONObject(responseInfo.result);
                                int state = jo.getInt("status");
                                // Status 0 means registration succeeded: the screen finishes and
                                // the toast is shown through the base context. Any other status
                                // shows the server's msg and leaves the form open for
                                // resubmission.
                                if (state == 0) {
                                    register_btn.setText("注册成功!");
                                    finish();
                                    Toast.makeText(getBaseContext(), "注册成功,请登录!", Toast.LENGTH_SHORT).show();
                                } else {
                                    register_btn.setText("注册失败,请重新提交!");
                                    Toast.makeText(getBaseContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A response that is not JSON or has no status is treated as a
                                // failure, shown only on the button and with no toast.
                                register_btn.setText("注册失败,请重新提交!");
                            } finally {
                                // Re-enables the button on every onSuccess outcome, including
                                // after finish.
                                register_btn.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // On a network failure, the button shows the failure text and is
                            // enabled again, with no toast.
                            register_btn.setText("注册失败,请重新提交!");
                            register_btn.setEnabled(true);
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

}
