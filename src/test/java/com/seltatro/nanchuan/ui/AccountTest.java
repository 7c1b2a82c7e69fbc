/*
 * Tests the account screens (Login, Register, FindPassword1 and FindPassword2, UpdatePwd and
 * Setup's log out) against the backend replacement and its seeded user test with password 123456.
 * Each screen is driven by typing into its EditTexts and tapping buttons. submit returns the toast
 * that follows, whether a local check raises it at once or it comes after the server answers. A
 * screen opened by another is started from the intent that screen recorded.
 */
package com.seltatro.nanchuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.seltatro.nanchuan.AppTest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.User;
import com.seltatro.nanchuan.common.SPInfo;
import com.seltatro.nanchuan.common.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/** Some tests change the seeded user's password: every test gets a fresh backend. */
	@After
	public void freshBackend() throws Exception {
		// startBackend stops the running server and starts another on the same port, so the
		// backend.url already given to the app stays valid.
		startBackend();
	}

	private static SharedPreferences userPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SPInfo.USER, 0);
	}

	/** Types texts into the fields (id, text, id, text, ...). */
	private static void type(Activity a, Object... idText) {
		// Arguments are read two at a time, so they must alternate an Integer id and a String
		// text; a wrong type throws ClassCastException.
		for (int i = 0; i < idText.length; i += 2) ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the button and returns the toast it leads to (at once or after the server's answer). */
	private static String submit(Activity a, int button) throws Exception {
		// Clearing the toasts first makes the await wait for a toast from this tap, not one left
		// over from an earlier step.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String logIn(String user, String password) throws Exception {
		Login l = start(Login.class);
		type(l, R.id.login_user_edit, user, R.id.login_key_edit, password);
		return submit(l, R.id.login_btn);
	}

	@Test
	public void loginRemembersPasswordAndFillsFieldsOnReturn() throws Exception {
		Login l = start(Login.class);
		type(l, R.id.login_user_edit, "test", R.id.login_key_edit, "123456");
		l.findViewById(R.id.check_pwd).performClick();
		assertEquals("登录成功!", submit(l, R.id.login_btn));
		// A successful login finishes the Login screen.
		assertTrue(l.isFinishing());
		assertEquals("test", UserInfo.getUser().getUsers());
		assertTrue(userPrefs().getBoolean("islogin", false));
		l = start(Login.class);
		assertEquals("test", text(l, R.id.login_user_edit));
		assertEquals("123456", text(l, R.id.login_key_edit));
		assertTrue(((CheckBox) l.findViewById(R.id.check_pwd)).isChecked());
		// Clicking the box again turns remembering off, so after this login the next Login screen
		// shows an empty password field.
		l.findViewById(R.id.check_pwd).performClick();
		submit(l, R.id.login_btn);
		assertEquals("", text(start(Login.class), R.id.login_key_edit));
	}

	@Test
	public void loginChecksFieldsAndShowsTheServersMessage() throws Exception {
		// The first two cases fail on empty fields. The other two send a request and show the
		// answers for a wrong password and for an unknown user.
		assertEquals("请输入登陆账号", logIn("", "123456"));
		assertEquals("请输入登陆密码", logIn("test", ""));
		assertEquals("密码错误!", logIn("test", "654321"));
		assertEquals("用户不存在!", logIn("nobody", "123456"));
		// No failed attempt leaves a user logged in.
		assertNull(UserInfo.getUser());
	}

	private static Register register() {
		Login l = start(Login.class);
		l.findViewById(R.id.register_btn).performClick();
		// The register button only records the intent to start Register; the test builds the
		// activity from that intent.
		return start(Register.class, nextStarted());
	}

	@Test
	public void registerChecksFields() throws Exception {
		Register r = register();
		assertEquals("请完善信息后提交!", submit(r, R.id.enter_btn));
		// Each step fixes one field, so the messages show the order of the checks: all fields
		// filled, a password of at least 6 characters, matching passwords, email format, a phone
		// of 11 characters, a phone of digits only, and finally the server's duplicate check on
		// the name test.
		type(r, R.id.username, "test", R.id.password1, "12345", R.id.password2, "12345", R.id.name, "王五", R.id.email, "wang", R.id.phone, "1390000");
		assertEquals("密码不能少于6位数!", submit(r, R.id.enter_btn));
		type(r, R.id.password1, "123456");
		assertEquals("两次输入的密码不一致!", submit(r, R.id.enter_btn));
		type(r, R.id.password2, "123456");
		assertEquals("邮箱格式错误!", submit(r, R.id.enter_btn));
		type(r, R.id.email, "wang@example.com");
		assertEquals("手机号码为11位数字!", submit(r, R.id.enter_btn));
		type(r, R.id.phone, "1390000000a");
		assertEquals("手机号码为11为数字", submit(r, R.id.enter_btn));
		type(r, R.id.phone, "13900000002");
		assertEquals("用户名已存在!", submit(r, R.id.enter_btn));
		// A rejected registration keeps the screen open.
		assertFalse(r.isFinishing());
	}

	@Test
	public void registerThenLogInWithTheNewAccount() throws Exception {
		Register r = register();
		// lisi is not taken, so the server accepts it and the login below can use it.
		type(r, R.id.username, "lisi", R.id.password1, "abc123", R.id.password2, "abc123", R.id.name, "李四", R.id.email, "li@example.com", R.id.phone, "13900000001");
		assertEquals("注册成功,请登录!", submit(r, R.id.enter_btn));
		assertTrue(r.isFinishing());
		assertEquals("登录成功!", logIn("lisi", "abc123"));
		assertEquals("李四", UserInfo.getUser().getName());
	}

	@Test
	public void findPassword1ChecksFields() throws Exception {
		FindPassword1 f = start(FindPassword1.class);
		assertEquals("请完善信息后提交!", submit(f, R.id.enter_btn));
		type(f, R.id.username, "test", R.id.name, "张三", R.id.email, "test", R.id.phone, "1380000000");
		assertEquals("邮箱格式错误!", submit(f, R.id.enter_btn));
		type(f, R.id.email, "test@example.com");
		assertEquals("手机号码为11位数字!", submit(f, R.id.enter_btn));
		type(f, R.id.phone, "1380000000x");
		assertEquals("手机号码为11为数字", submit(f, R.id.enter_btn));
		type(f, R.id.phone, "13800000001");
		f.findViewById(R.id.enter_btn).performClick();
		// A failed check shows on the button's text rather than in a toast, so the test waits on
		// that text.
		await(() -> text(f, R.id.enter_btn).equals("信息验证失败,请重新提交!"));
		assertFalse(f.isFinishing());
	}

	@Test
	public void findPassword2ChecksFields() throws Exception {
		User u = new User();
		u.setUid("1");
		// The server does not accept this user key, so the reset fails and 654321 is refused at
		// the login below.
		u.setUserKey("stale");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FindPassword2.class).putExtra("user", u);
		FindPassword2 f = start(FindPassword2.class, i);
		assertEquals("请完善信息后提交!", submit(f, R.id.enter_btn));
		type(f, R.id.password1, "12345", R.id.password2, "12345");
		assertEquals("密码不能少于6位数!", submit(f, R.id.enter_btn));
		type(f, R.id.password1, "654321");
		assertEquals("两次输入的密码不一致!", submit(f, R.id.enter_btn));
		type(f, R.id.password2, "654321");
		f.findViewById(R.id.enter_btn).performClick();
		await(() -> text(f, R.id.enter_btn).equals("重置密码失败,请重新提交!"));
		assertEquals("密码错误!", logIn("test", "654321"));
	}

	@Test
	public void findPasswordThenLogInWithTheNewPassword() throws Exception {
		Login l = start(Login.class);
		l.findViewById(R.id.findpwd_btn).performClick();
		FindPassword1 f1 = start(FindPassword1.class, nextStarted());
		type(f1, R.id.username, "test", R.id.name, "张三", R.id.email, "test@example.com", R.id.phone, "13800000000");
		assertEquals("信息验证成功,请重置密码!", submit(f1, R.id.enter_btn));
		// FindPassword2 is built from the intent FindPassword1 recorded after its successful
		// check, not from a hand-made one.
		FindPassword2 f2 = start(FindPassword2.class, nextStarted());
		type(f2, R.id.password1, "654321", R.id.password2, "654321");
		assertEquals("重置密码成功,请登录!", submit(f2, R.id.enter_btn));
		assertTrue(f2.isFinishing());
		// A successful reset removes any saved password from the user preferences.
		assertFalse(userPrefs().contains("password"));
		assertEquals("密码错误!", logIn("test", "123456"));
		assertEquals("登录成功!", logIn("test", "654321"));
	}

	@Test
	public void updatePwdChecksFields() throws Exception {
		// login() puts the seeded user with password 123456 into UserInfo without a request.
		login();
		UpdatePwd u = start(UpdatePwd.class);
		assertEquals("请完善信息后提交!", submit(u, R.id.enter_btn));
		type(u, R.id.oldpwd, "111111", R.id.newpwd1, "abc", R.id.newpwd2, "abc");
		assertEquals("密码不能少于6位数!", submit(u, R.id.enter_btn));
		type(u, R.id.newpwd1, "abcdef");
		assertEquals("两次输入的密码不一致!", submit(u, R.id.enter_btn));
		type(u, R.id.newpwd2, "abcdef");
		// All local checks pass here, and the old password 111111 does not match the seeded
		// 123456.
		assertEquals("原密码错误!", submit(u, R.id.enter_btn));
	}

	@Test
	public void updatePwdSavesTheNewPassword() throws Exception {
		login();
		Setup s = start(Setup.class);
		s.findViewById(R.id.updatepwd_linear).performClick();
		UpdatePwd u = start(UpdatePwd.class, nextStarted());
		type(u, R.id.oldpwd, "123456", R.id.newpwd1, "abcdef", R.id.newpwd2, "abcdef");
		assertEquals("修改密码成功!", submit(u, R.id.enter_btn));
		// A successful change updates both the in-memory user and the saved password.
		assertEquals("abcdef", UserInfo.getUser().getPassword());
		assertEquals("abcdef", userPrefs().getString("password", ""));
		assertEquals("登录成功!", logIn("test", "abcdef"));
	}

	@Test
	public void logOutFromSetup() {
		// islogin is set first so the test can see logging out clear it.
		userPrefs().edit().putBoolean("islogin", true).commit();
		login();
		Setup s = start(Setup.class);
		assertEquals("欢迎你,test", text(s, R.id.login_text));
		// Logging out clears the user and the flag and resets the header of this same Setup screen
		// without restarting it.
		s.findViewById(R.id.loginout_btn).performClick();
		assertNull(UserInfo.getUser());
		assertFalse(userPrefs().getBoolean("islogin", true));
		assertEquals("登录/注册", text(s, R.id.login_text));
		assertEquals(View.GONE, s.findViewById(R.id.loginout_btn).getVisibility());
	}
}
