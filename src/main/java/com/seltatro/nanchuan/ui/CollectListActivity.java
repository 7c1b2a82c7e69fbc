/*
 * Shows the user's collected news items in a pull-to-refresh list. When ColumValue reports a
 * login, every resume pages the list from URLS.COLLECT_LIST by member id, with refresh replacing
 * the list and load-more appending to it. Otherwise the list is read once from News rows in the
 * local database, and pulling is turned off. loadData changes newsData in place so the adapter
 * built in initContorls sees each page, while the logged-out path swaps in a new list and a new
 * adapter. A tapped item opens a detail screen chosen by its source type.
 */
package com.seltatro.nanchuan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.adapter.ListViewNewsAdapter;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.ColumValue;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.DBUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.NetworkUtils;
import com.seltatro.nanchuan.widget.CustomLoadProgress;
import com.seltatro.nanchuan.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectListActivity extends BaseActivity {
	private List<News> newsData = new ArrayList<News>();
	private XListView mListView;
	private ListViewNewsAdapter mNewsAdapter;
	private View customView;
	private Context context;
	private CustomLoadProgress load_progress;
	/**
	 * Zero-based count of pages loaded so far, passed to loadData on load-more. loadData sends it
	 * plus one, so after page 1 loads this holds 1 and the next load-more asks for pageNumber=2.
	 */
	private int pageNo = 0;
	private ColumValue colum;
	private RelativeLayout rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslist);
		this.context = this;
		colum = new ColumValue(context);
		setActionBar();
		initContorls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume rather than once in onCreate, so the list is rebuilt each time
		// the screen comes back to the foreground.
		refreshData();
	}

	public void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(this, mActionBar, customView, "我的收藏");
	}

	private void initContorls() {
		rootView = (RelativeLayout) findViewById(R.id.root_view);
		load_progress = new CustomLoadProgress(this, getLayoutInflater(),rootView, CustomLoadProgress.CIRCLE);
		load_progress.setContentShown(true, false);
		mListView = (XListView) findViewById(R.id.news_listview);
		// Logged-in users get the collect item layout; otherwise the plain news item layout, which
		// the logged-out branch of refreshData also uses.
		if (colum.getIsLogin())
			mNewsAdapter = new ListViewNewsAdapter(context, newsData,R.layout.collect_news_list_item);
		else
			mNewsAdapter = new ListViewNewsAdapter(context, newsData,R.layout.newslist_item);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setAdapter(mNewsAdapter);
		mListView.setOnItemClickListener(itemClick);
	}

	private void refreshData() {
		if (colum.getIsLogin()) {
			// autoPull shows the refresh indicator for this first request; the listener below is
			// set again on every resume.
			mListView.autoPull();
			loadData(0, XListView.Refresh);
			mListView.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					loadData(0, XListView.Refresh);
				}

				@Override
				public void onLoadMore() {
					loadData(pageNo, XListView.LoadMore);
				}
			});
		} else {
			try {
				// Logged out, collections come only from the local database. The result replaces
				// newsData, so a new adapter is built around it, and both pull actions are
				// switched off because there are no pages to fetch.
				newsData = DBUtils.getInstance(this).dbu.findAll(News.class);
				if (newsData != null) {
					mNewsAdapter = new ListViewNewsAdapter(context, newsData,R.layout.newslist_item);
					mListView.setAdapter(mNewsAdapter);
					mListView.setPullLoadEnable(false);
					mListView.setPullRefreshEnable(false);
				} else {
					load_progress.empty("暂无收藏数据");
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	public void loadData(int num, final int state) {
		// A refresh resets the page counter before the request goes out, so a later load-more asks
		// for page 2 even if this request fails.
		if (state == XListView.Refresh) pageNo = num + 1;
		// The server counts pages from one, hence num + 1: num 0 asks for pageNumber=1.
		String url = URLS.COLLECT_LIST+"?memberId="+UserInfo.getUser().getUid()+"&pager.pageNumber="+(num+1);
		if (NetworkUtils.isNetworkAvailable(context)) {
			HTTPUtils.getInstance(context).getHttp().send(HttpRequest.HttpMethod.GET,
					url, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								List<News> temp = new ArrayList<News>();
								JSONObject jo = new JSONObject(
										responseInfo.result);
								// Only status 0 fills temp. Any other status leaves it empty,
								// which a refresh turns into an empty list and which also switches
								// load-more off below.
								if (jo.getInt("status") == 0) {
									mListView.setPullLoadEnable(true);
									pageNo = num + 1;// 加载成功后才翻页
									JSONArray ja = jo.getJSONArray("content");
									for (int i = 0; i < ja.length(); i++) {
										JSONObject data = ja.getJSONObject(i);
										News news = new News();
										news.setNid(data.getString("cid"));
										news.setTitle(data.getString("title"));
										// Keeps only the text before the first space of
										// createDate, dropping any time part.
										news.setNewsDate(data.getString("createDate")
												.split(" ")[0]);
										// The type field is stored as the source and later picks
										// the detail screen in itemClick.
										news.setSource(data.getString("type"));
										temp.add(news);
									}
								}
								if (state == XListView.Refresh) {
									newsData.clear();
									newsData.addAll(temp);
								}

								else if (state == XListView.LoadMore) {
									newsData.addAll(temp);
								}
								// An empty page, or one shorter than URLS.PAGESIZE, is taken as
								// the last one. Load-more stays off until a later status-0
								// response turns it back on.
								if (temp.size() == 0
										|| temp.size() < URLS.PAGESIZE) {
									mListView.setPullLoadEnable(false);
									mListView.noData();
								}
								temp.clear();
								complate(true);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(context, "加载数据失败!",
										Toast.LENGTH_SHORT).show();
								complate(false);
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(context, "网络或者数据异常!",
									Toast.LENGTH_SHORT).show();
							complate(false);
						}
					});
		} else {
			// With no network no request is sent, and the indicators are stopped at once.
			complate(false);
			Toast.makeText(context, "连接网络失败!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Runs after every load attempt. It refreshes the adapter, ends both pull indicators (the flag
	 * tells stopRefresh whether the load succeeded) and shows the empty view when the list has no
	 * items.
	 */
	private void complate(boolean state) {
		mNewsAdapter.notifyDataSetChanged();
		mListView.stopRefresh(state);
		mListView.stopLoadMore();
		if (newsData.size() == 0) {
			load_progress.empty("暂无数据!");
		}
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Position 0 is ignored, and every other position is one ahead of its index in
			// newsData, so position 1 opens newsData.get(0).
			if (position != 0) {
				Class<?> cls = NewsDetail.class;
				String type = newsData.get(position - 1).getSource();
				// 'gov' opens ZhengWuDetail, 'around' opens LifeDetail, and any other source keeps
				// NewsDetail.
				if (type.equals("gov")) {
					cls = ZhengWuDetail.class;
				} else if (type.equals("around")) {
					cls = LifeDetail.class;
				}
				Intent intent = new Intent(CollectListActivity.this, cls);
				intent.putExtra("news", newsData.get(position - 1));
				startActivity(intent);
			}
		}
	};

}
