/*
 * Shows a comment form for the Life item passed in the "life" intent extra and posts the typed
 * text to URLS.LIFE_COMMENT_ADD. onCreate inflates the layout before setActionBar and initControls
 * run, so the view lookups can find their views. onClick checks the text, builds POST body fields
 * from the item id and the current user's fields, and sends them. The anonymous callback disables
 * the submit button while the request runs and re-enables it on every outcome. A JSON reply with
 * status 0 shows the server's msg and closes the screen; anything else relabels the button to ask
 * for resubmission.
 */
package com.seltatro.nanchuan.ui;

import android.os.Bundle;
import android.view.View;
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
import com.seltatro.nanchuan.bean.Life;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.StringUtils;

import org.json.JSONObject;

/**
 * @Description: 写评论
 */
public class WriteLifeComment extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Its getLid value is sent as aroundId, so the activity needs the "life" extra to be present.
	 */
	private Life life;
	private View customView;
	private EditText comment_edit;
	private Button submit_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writecomment);
		// The cast succeeds only if the extra was stored as a Life; another Serializable type
		// throws ClassCastException here.
		life = (Life) getIntent().getSerializableExtra("life");
		setActionBar();
		initControls();
	}

	/**
	 * 设置自定义ActionBar
	 * 
	 * @return void
	 */
	private void setActionBar() {
		ActionBar bar = getSupportActionBar();
		// Inflated with a null parent, then handed to ActionBarUtils along with the title text.
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(this, bar, customView, "写评论 ");
	}

	/**
	 * 初始化界面控件
	 * 
	 * @return void
	 */
	private void initControls() {
		// These lookups work only after setContentView has run in onCreate; called earlier they
		// would return null.
		comment_edit = (EditText) findViewById(R.id.comment_edit);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
	}

	/**
	 * 按钮点击监听事件
	 * 
	 * @return void
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			String content = comment_edit.getText().toString();
			// Input that StringUtils.isEmpty rejects ends the click with a toast, and no request
			// is sent.
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入内容后提交!", Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("aroundId", life.getLid());
			rp.addBodyParameter("userid", UserInfo.getUser().getUid());
			rp.addBodyParameter("username", UserInfo.getUser().getUsers());
			rp.addBodyParameter("content", content);
			// Every submission sends the same fixed string "0.1", since the form has no score
			// input.
			rp.addBodyParameter("score", "0.1");
			HTTPUtils
					.getInstance(getBaseContext())
					.getHttp()
					.send(HttpRequest.HttpMethod.POST, URLS.LIFE_COMMENT_ADD, rp,
							new RequestCallBack<String>() {
								// A disabled button takes no clicks, so repeated taps cannot send
								// a second request while this one is pending.
								@Override
								public void onStart() {
									super.onStart();
									submit_btn.setEnabled(false);
									submit_btn.setText("提交中..");
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										JSONObject jo = new JSONObject(
												responseInfo.result);
										// getInt throws when "status" is missing or not numeric,
										// and a body that is not JSON throws in the constructor;
										// both fall into the catch below.
										int state = jo.getInt("status");
										if (state == 0) {
											Toast.makeText(getBaseContext(),
													jo.getString("msg"),
													Toast.LENGTH_SHORT).show();
											// finish only asks the activity to close, so the
											// setText after it and the finally block still run on
											// the existing views.
											finish();
											submit_btn.setText("提交成功!");
										} else {
											submit_btn.setText("提交失败,请重新提交");
										}
									} catch (Exception e) {
										submit_btn.setText("提交失败,请重新提交");
									} finally {
										// Runs after success, a non-zero status or a parse error,
										// so the button is clickable again in each case.
										submit_btn.setEnabled(true);
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// Transport and HTTP errors get the same label as a rejected
									// status, and the button is re-enabled for a retry.
									submit_btn.setText("提交失败,请重新提交");
									submit_btn.setEnabled(true);
								}
							});
			break;
		default:
			break;
		}
	}
}
