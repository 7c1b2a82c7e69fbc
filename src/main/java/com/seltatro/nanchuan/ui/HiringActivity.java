/*
 * Shows one hiring post: the id from the "hiring" intent extra is appended to URLS.ZHAOGONG_DETAIL
 * as an id query parameter, and the JSON reply fills six text views. onCreate must call findViews
 * before init, because init starts the request and the callbacks write into the views and the
 * progress widget created there. The progress widget keeps the content hidden until a status-0
 * reply has been rendered. Every failure path, including no network, shows a toast and puts the
 * widget into its empty state with a load-failed message.
 */
package com.seltatro.nanchuan.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.NetworkUtils;
import com.seltatro.nanchuan.widget.CustomLoadProgress;

import org.json.JSONObject;

public class HiringActivity extends BaseActivity {
	
	private Context context;
	private View customView;// ActionBar的customView

	/**
	 * Replaced in init by the intent extra; the empty default is only what the field holds before
	 * that.
	 */
	private String nid = "";

	private TextView hiringJobTv;
	private TextView hiringTimeTv;
	private TextView hiringRangeTv;
	private TextView hiringCompanyTv;
	private TextView hiringNumTv;
	private TextView hiringContentTv;

	private RelativeLayout rootView;
	private CustomLoadProgress load_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hiring_layout);
		context = this;
		findViews();
		init();
		setActionBar();
	}

	private void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(
				HiringActivity.this,
				actionBar,
				customView, // customView 必须一起设置,
				"招工信息");
		// Makes the custom action bar view focusable and gives it focus when the screen opens.
		customView.setFocusable(true);
		customView.setFocusableInTouchMode(true);
		customView.requestFocus();
	}

	private void findViews() {
		hiringJobTv = (TextView) findViewById(R.id.hiring_job_tv);
		hiringTimeTv = (TextView) findViewById(R.id.hiring_time_tv);
		hiringRangeTv = (TextView) findViewById(R.id.hiring_range_tv);
		hiringCompanyTv = (TextView) findViewById(R.id.hiring_company_tv);
		hiringNumTv = (TextView) findViewById(R.id.hiring_person_num_tv);
		hiringContentTv = (TextView) findViewById(R.id.hiring_content_tv);

		rootView = (RelativeLayout) findViewById(R.id.hiring_liner);
		load_progress = new CustomLoadProgress(HiringActivity.this,
				getLayoutInflater(), rootView, CustomLoadProgress.CIRCLE);
		// Content starts hidden and is shown only in the success branch of loadData.
		load_progress.setContentShown(false, true);
	}

	private void init() {
		nid = getIntent().getStringExtra("hiring");
		loadData();
	}

	public void loadData() {
		// Checked before sending, so without a connection no request is made and the failure state
		// appears at once.
		if (NetworkUtils.isNetworkAvailable(context)) {
			HTTPUtils.getInstance(context).getHttp()
					.send(HttpRequest.HttpMethod.GET, URLS.ZHAOGONG_DETAIL + "?id=" + nid,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										JSONObject jo = new JSONObject(
												responseInfo.result);
										int status = jo.getInt("status");
										// Only status 0 fills the views; a missing key in content
										// throws and falls to the catch, which leaves any earlier
										// setText results in place but shows the empty state.
										if (status == 0) {
											JSONObject data = jo
													.getJSONObject("content");
											hiringJobTv.setText(data
													.getString("job"));
											// Keeps only the text before the first space, so a
											// value of the form "day time" shows just the day
											// part.
											hiringTimeTv.setText(data
													.getString("createDate")
													.split(" ")[0]);
											hiringCompanyTv.setText(data
													.getString("company"));
											// Unit suffixes are appended to the raw strings: a
											// range of "3000-5000" shows as "3000-5000元/月" and a
											// num of "5" shows as "5人".
											hiringRangeTv.setText(data
													.getString("range")
													+ "元/月");
											hiringNumTv.setText(data
													.getString("num") + "人");
											// The HTML is rendered and then flattened to plain
											// text, and every occurrence of the "岗位职责:" label
											// followed by a newline is removed.
											hiringContentTv.setText(Html
													.fromHtml(
															data.getString("contents"))
													.toString()
													.replace("岗位职责:\n", ""));

											load_progress.setContentShown(true,
													true);
										} else {
											Toast.makeText(context,
													"请求数据失败，请重试！",
													Toast.LENGTH_SHORT).show();
											load_progress.empty("加载数据失败!");
										}
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(
												context.getApplicationContext(),
												"加载数据失败!",
												Toast.LENGTH_SHORT).show();
										load_progress.empty("加载数据失败!");
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									Toast.makeText(
											context.getApplicationContext(),
											"网络或者数据异常!",
											Toast.LENGTH_SHORT).show();
									load_progress.empty("加载数据失败!");
								}

							});
		} else {
			Toast.makeText(context, "连接网络失败!", Toast.LENGTH_SHORT).show();
			load_progress.empty("加载数据失败!");
		}
	}

}
