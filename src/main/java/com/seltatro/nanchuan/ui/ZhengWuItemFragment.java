/*
 * Shows the News items of one News_Type category as a list that supports pull-to-refresh and
 * load-more. When the view is first created, the list is filled from the cached page-0 copy and
 * then refreshed from the server at once. loadData builds the request from the category id and a
 * zero-based page number, parses the JSON reply into News objects, and replaces or appends them in
 * newsData, the list the adapter displays. It then writes the whole list to the app cache and
 * calls complate to reset the list's loading indicators. setParams has to be called before the
 * view is created, because nt.getId() is read when building URLs and cache keys.
 */
package com.seltatro.nanchuan.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.adapter.ListViewNewsAdapter;
import com.seltatro.nanchuan.app.AppContext;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.bean.News_Type;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.util.BitmapsUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.NetworkUtils;
import com.seltatro.nanchuan.widget.CustomLoadProgress;
import com.seltatro.nanchuan.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ZhengWuItemFragment extends Fragment {
	/**
	 * Shared with the adapter, which shows this list directly, so every change must be followed by
	 * notifyDataSetChanged (done in complate and firstReadCache).
	 */
	private List<News> newsData = new ArrayList<News>();
	private News_Type nt = new News_Type();
	private XListView mListView;
	private ListViewNewsAdapter mNewsAdapter;
	/**
	 * Zero-based index of the next page for load-more; the server page requested is pageNo + 1.
	 */
	private int pageNo;
	private boolean isload;
	private View contextView;
	private AppContext appContext;
	private BitmapsUtils bitmap;
	private LayoutInflater inflater;
	private CustomLoadProgress progress;

	public void setParams(News_Type nt, boolean load) {
		this.nt = nt;
		this.isload = load;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) this.getActivity().getApplication();
		bitmap = new BitmapsUtils(getActivity().getBaseContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		initControls(container);
		return contextView;
	}

	/**
	 * The null check lets a recreated view reuse the existing layout, listeners and data, so the
	 * first load runs only once per fragment instance.
	 */
	public void initControls(ViewGroup container) {
		if (contextView == null) {
			contextView = inflater.inflate(R.layout.newslist, container, false);
			
			progress = new CustomLoadProgress(getActivity(), inflater, contextView, CustomLoadProgress.CIRCLE);
			progress.setContentShown(true, false);

			mListView = (XListView) contextView.findViewById(R.id.news_listview);
			mNewsAdapter = new ListViewNewsAdapter(getActivity(), newsData,
					R.layout.newslist_item);
			mListView.setPullLoadEnable(true);
			mListView.setPullRefreshEnable(true);
			mListView.setAdapter(mNewsAdapter);
			// Only the page-0 key is ever read back, so the cache restores whatever full list was
			// last saved under it.
			firstReadCache("news_" + nt.getId() + "_" + 0);
			mListView.setOnScrollListener(new PauseOnScrollListener(bitmap
					.getBitmap(), false, true));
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
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 does nothing; any later position maps to newsData index position
					// - 1.
					if (position == 0)
						return;
					Intent intent = new Intent(getActivity(),
							ZhengWuDetail.class);
					intent.putExtra("news", newsData
							.get(position - 1));
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Refresh passes num 0 and load-more passes pageNo; for example, after a refresh pageNo is 1,
	 * so load-more requests pager.pageNumber=2, and only on success does pageNo become 2, so a
	 * failed load-more retries the same page.
	 */
	public void loadData(int num, final int state) {
		final String key = "news_" + nt.getId() + "_" + num;
		// Set before the request so that a load-more issued while the refresh is pending already
		// targets the next page.
		if (state == XListView.Refresh) pageNo = num + 1;
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			HTTPUtils.getInstance(getActivity())
					.getHttp()
					.send(HttpRequest.HttpMethod.GET,
							URLS.ZHENGWU_LIST
									+ "?fid=" + nt.getId() + "&pager.pageNumber=" + (num + 1),
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										List<News> temp = new ArrayList<News>();
										JSONObject jo = new JSONObject(responseInfo.result);
										int code = jo.getInt("status");
										
										// A status of 0 means success; any other status on
										// load-more leaves temp empty, and the code below then
										// treats that as the end of the list.
										if(code == 0)
										{
											mListView.setPullLoadEnable(true);
											pageNo = num + 1;// 加载成功后才翻页
											JSONArray ja = jo.getJSONArray("content");
											for(int i = 0;i < ja.length();i ++)
											{
												JSONObject data = ja.getJSONObject(i);
												News news = new News();
												news.setNid(data.getString("id"));
												news.setTitle(data.getString("title"));
												// The reply gives a path that is appended to
												// URLS.HOST to form the full image URL.
												news.setListImg(URLS.HOST + data.getString("listImg"));
												news.setGuideRead(data.getString("guideRead"));
												// Keeps only the text before the first space of
												// pubTime.
												news.setNewsDate(data.getString("pubTime").split(" ")[0]);
												news.setComments(data.getString("comments"));
												news.setCommentsCount(data.getString("commentsCount"));
												// optString returns an empty string for a missing
												// key, so vote is set only when the field is present
												// and non-empty; the same holds for voteCount below.
												if(data.optString("vote") != null && !data.optString("vote").equals(""))
												{
													news.setVote(data.getString("vote"));
												}
												if(data.optString("voteCount") != null && !data.optString("voteCount").equals(""))
												{
													news.setVoteCount(data.getString("voteCount"));
												}
												news.setSource("gov");
												temp.add(news);
											}
										} else if (state == XListView.Refresh) {
											// 刷新失败时保留当前列表和缓存
											complate(false);
											return;
										}
										// A refresh replaces the list with the new page; a
										// load-more appends to it.
										if (state == XListView.Refresh)
										{
											newsData.clear();
											newsData.addAll(temp);
										} else if (state == XListView.LoadMore)
										{
											newsData.addAll(temp);
										}
										// A page shorter than URLS.PAGESIZE, including an empty
										// one, is taken as the last page, and load-more is
										// switched off until the next successful reply turns it
										// back on.
										if(temp.size() == 0 || temp.size() < URLS.PAGESIZE)
										{
											mListView.setPullLoadEnable(false);
											mListView.noData();
										}
										temp.clear();
	
										// The whole accumulated list is saved, not only this page,
										// under the key built from num.
										appContext.saveObject((Serializable)newsData, key);
										complate(true);
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(
												appContext,
												"加载数据失败!",
												Toast.LENGTH_SHORT).show();
										complate(false);
									}
								}

								@Override
								public void onFailure(HttpException error,String msg) {
									Toast.makeText(appContext,"网络或者数据异常!",Toast.LENGTH_SHORT).show();
									complate(false);
								}
							});
		} else {
			complate(false);
			Toast.makeText(getActivity().getApplicationContext(),"连接网络失败!", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("unchecked")
	private void readcache(String key) {
		List<News> nlist = (List<News>) appContext.readObject(key);
		if (nlist != null) {
			newsData.addAll(nlist);
		}
	}

	/**
	 * Cached items are shown before the network reply arrives; the refresh then clears and
	 * replaces them only if it succeeds.
	 */
	private void firstReadCache(String key) {
		readcache(key);
		mNewsAdapter.notifyDataSetChanged();
		loadData(0, XListView.Refresh);
	}

	/**
	 * Every path of loadData ends here, so the pull header and footer always stop spinning; the
	 * empty-state message appears only when no cached or loaded items exist.
	 */
	private void complate(boolean state) {
		mNewsAdapter.notifyDataSetChanged();
		mListView.stopRefresh(state);
		mListView.stopLoadMore();
		if(newsData.size() == 0)
		{
			progress.empty("暂无数据!");
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
