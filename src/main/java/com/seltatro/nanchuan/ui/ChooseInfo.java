/*
 * Lets the user pick one category and returns it to the caller. For TYPE_HUDONG it loads the
 * category list from the server and shows each name in a ListView. Tapping a row sends that row's
 * id and title back through setResult(RESULT_OK) and closes the screen. Any other type loads
 * nothing, so the spinner stays.
 */
package com.seltatro.nanchuan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.widget.CustomLoadProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择信息类型
 */
public class ChooseInfo extends BaseActivity {
	/**
	 * Matches the default of the "type" extra, so a caller that omits the extra gets this
	 * behaviour.
	 */
	public static int TYPE_HUDONG = 0;
	private RelativeLayout root_relat;
	private CustomLoadProgress load_progress;
	private ListView choose_listview;
	private int type;
	/**
	 * Each map holds "title" and "id"; the adapter shows only "title", and the same list backs the
	 * click handler.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private View customView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooseinfo);
		type = getIntent().getIntExtra("type", 0);
		initActionBar();
		initControls();
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		ActionBar bar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		if (type == TYPE_HUDONG) {
			ActionBarUtils.setActionBarProperty(ChooseInfo.this, bar, customView, "选择类型");
		}
	}

	private void initControls() {
		root_relat = (RelativeLayout) findViewById(R.id.root_relat);
		load_progress = new CustomLoadProgress(getBaseContext(), getLayoutInflater(), root_relat, CustomLoadProgress.CIRCLE);
		load_progress.setContentShown(false, true);
		choose_listview = (ListView) findViewById(R.id.choose_listview);
		choose_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
				// The position indexes list directly, because the adapter wraps this same list in
				// the same order.
				Map<String, String> map = list.get(postion);
				Intent intent = new Intent();
				intent.putExtra("id", map.get("id"));
				intent.putExtra("title", map.get("title"));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

		});
		if (type == TYPE_HUDONG) {
			HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.GET, URLS.HUDONG_CATEGORY, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						// Any other status leaves the loading circle showing and the list empty.
						if (jo.getInt("status") == 0) {
							JSONArray ja = jo.getJSONArray("content");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject data = ja.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("title", data.getString("name"));
								map.put("id", data.getString("id"));
								list.add(map);
							}
							SimpleAdapter yhAdapter = new SimpleAdapter(getBaseContext(), list, R.layout.chooseinfo_item, new String[] { "title" }, new int[] { R.id.title });
							choose_listview.setAdapter(yhAdapter);
							yhAdapter.notifyDataSetChanged();
							// A successful reply with no categories shows the "暂无数据!" message
							// instead of an empty list.
							if (list.size() == 0) {
								load_progress.empty("暂无数据!");
							} else {
								load_progress.setContentShown(true, true);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
						// Shows the exception's own message, which may be null when the exception
						// carries none.
						load_progress.empty(e.getMessage());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Shows the library's failure message in place of the list.
					load_progress.empty(msg);
				}
			});
		}
	}
}
