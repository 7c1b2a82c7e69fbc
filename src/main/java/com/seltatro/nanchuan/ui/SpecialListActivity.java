/*
 * Shows a paged, pull-to-refresh list that holds either vote items for the News passed in the
 * "news" extra (when the "vote" extra is true) or hiring items. On open it first fills the list
 * from the cache for page 0, then requests page 0 again. Refresh reloads page 0 and load-more asks
 * for pageNo. Each response is parsed into News objects, which either replace or extend newsData;
 * the whole list is saved to the cache, and complate redraws the adapter and stops the list's
 * progress indicators.
 */
package com.seltatro.nanchuan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.adapter.ListViewNewsAdapter;
import com.seltatro.nanchuan.app.AppContext;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.BitmapsUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.NetworkUtils;
import com.seltatro.nanchuan.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialListActivity extends BaseActivity{
	private List<News> newsData = new ArrayList<News>();
	private ListViewNewsAdapter mNewsAdapter;
	private XListView mListView;
	/**
	 * Replaced by the intent's News only for vote lists; for hiring lists this default object
	 * still supplies the nid used in cache keys.
	 */
	private News news = new News();
	private boolean isVote;// 是否是投票列表
	/**
	 * Zero-based index of the next page to fetch; the server's page numbers are one-based, so page
	 * 1 is sent for index 0.
	 */
	private int pageNo;
	private View customView;
	private Context context;

	
	AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is skipped and rows are offset by one, so tapping position 3 opens
			// newsData.get(2).
			if (position != 0) {
				Intent intent = new Intent();
				if (isVote) {
					intent.setClass(context, NewsVoteList.class);
					intent.putExtra("news", newsData.get(position - 1));
				} else {
					intent.setClass(context, HiringActivity.class);
					// Hiring detail gets only the item id, while the vote list gets the whole
					// News.
					intent.putExtra("hiring", newsData.get(position - 1).getNid());
				}
				startActivity(intent);
			}
		}
	};
	private BitmapsUtils bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslist);
		context=this;
		bitmap=new BitmapsUtils(getBaseContext());
		isVote = getIntent().getBooleanExtra("vote", false);
		if (isVote) {
			news = (News) getIntent().getSerializableExtra("news");
		}
		setActionBar();
		initControls();
	}

	public void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		if(isVote){
			ActionBarUtils.setActionBarProperty(this, mActionBar, customView, "投票");
		}else{
			ActionBarUtils.setActionBarProperty(this, mActionBar, customView, "招工信息");
		}
	}

	private void initControls() {
		mListView = (XListView) findViewById(R.id.news_listview);
		mNewsAdapter = new ListViewNewsAdapter(this, newsData,
				R.layout.hudong_list_item_layout);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setAdapter(mNewsAdapter);
		// Uses the same key format that loadData(0, ...) writes, so the last saved list appears
		// before the network answers.
		firstReadCache("news_" + news.getNid() + "_0");
		mListView.setOnScrollListener(new PauseOnScrollListener(bitmap.getBitmap(),false, true));// 快速滑动时暂停加载图片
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
		mListView.setOnItemClickListener(itemClick);
	}

	public void loadData(final int num, final int state) {
		// For nid "5" and num 2 the key is "news_5_2"; the whole accumulated list is saved under
		// it, but only the "_0" key is read back on open.
		final String cacheKey = "news_" + news.getNid() + "_" + num;
		// Set before the request, so a load-more started during a refresh already asks for index 1
		// (server page 2).
		if (state == XListView.Refresh) pageNo = num + 1;
		String url = URLS.ZHAOGONG_LIST + "?pager.pageNumber=" + (num + 1);
		if (isVote) {
			url = URLS.NEWS_VOTE_LIST + "?cid=" + news.getNid() + "&pager.pageNumber=" + (num + 1);
		}
		if (NetworkUtils.isNetworkAvailable(context)) {
			HTTPUtils.getInstance(context).getHttp()
					.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								List<News> temp = new ArrayList<News>();
								JSONObject jo = new JSONObject(responseInfo.result);
								// A non-zero status leaves temp empty: a refresh then clears the
								// list, and the size check below turns off load-more.
								if (jo.getInt("status") == 0) {
									mListView.setPullLoadEnable(true);
									// pageNo moves on only after a successful page, so a failed
									// load-more retries the same index.
									pageNo = num + 1;// 加载成功后才翻页
									JSONArray ja = jo.getJSONArray("content");
									for (int i = 0; i < ja.length(); i++) {
										JSONObject data = ja.getJSONObject(i);
										News news = new News();
										news.setNid(data.getString("id"));
										if (isVote) {// 投票
											news.setTitle(data.getString("title"));
											news.setStartTime("开始：" + data.getString("startTime"));
											news.setType(data.getInt("type"));
											news.setCountNum(data.getInt("countNum"));
											news.setNewsDate("截至："+data.getString("endTime"));
										} else {
											// 招工
											news.setNewsDate(data.getString("createDate").split(" ")[0]);
											news.setTitle(data.getString("job"));
											news.setGuideRead(data.getString("company"));
											news.setStartTime(data.getString("range"));
										}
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
								// A page shorter than URLS.PAGESIZE is treated as the last one, so
								// load-more is turned off and the list shows its no-data state.
								if (temp.size() == 0 || temp.size() < URLS.PAGESIZE) {
									mListView.setPullLoadEnable(false);
									mListView.noData();
								}
								// Safe to clear, because newsData has already copied the
								// references from temp.
								temp.clear();
								// 保存缓存
								((AppContext) getApplication()).saveObject(
										(Serializable) newsData, cacheKey);
								complate(true);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(
										context.getApplicationContext(),
										"加载数据失败!", Toast.LENGTH_SHORT)
										.show();
								complate(false);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(
									context.getApplicationContext(),
									"网络或者数据异常!", Toast.LENGTH_SHORT)
									.show();
							complate(false);
						}
					});
		} else {
			// With no network, no request is made; the indicators are stopped so the pull gesture
			// does not hang.
			complate(false);
			Toast.makeText(context, "连接网络失败!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 读取缓存
	 * 
	 * @param cacheKey
	 */
	private void readcache(String cacheKey) {
		@SuppressWarnings("unchecked")
		List<News> nlist = (List<News>) ((AppContext) getApplication())
				.readObject(cacheKey);
		// A null result, such as on first run, leaves the list empty.
		if (nlist != null) {
			newsData.addAll(nlist);
		}
	}

	/**
	 * Cached rows are shown first, then a refresh replaces them once the network answers.
	 */
	private void firstReadCache(String cacheKey) {
		readcache(cacheKey);
		mNewsAdapter.notifyDataSetChanged();
		loadData(0, XListView.Refresh);
	}

	/**
	 * The success flag is passed to stopRefresh; load-more is stopped in every case.
	 */
	private void complate(boolean state) {
		mNewsAdapter.notifyDataSetChanged();
		mListView.stopRefresh(state);
		mListView.stopLoadMore();
	}
}
