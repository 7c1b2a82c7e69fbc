/*
 * Lists activities in a pull-to-refresh list, fetched page by page from URLS.ACTIVITY_LIST, and
 * keeps the list in the app cache under CacheKey.EXERCISE_LIST. loadData turns a page into News
 * items and either replaces (refresh) or extends (load-more) the shared list, then saves that list
 * to the cache. When the request fails, the reply cannot be parsed, or there is no network, it
 * reads the cache into the list instead. loadFinish closes out every attempt, and a tap opens
 * NewsDetail marked as an activity.
 */
package com.seltatro.nanchuan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.adapter.ListViewExerciseAdapter;
import com.seltatro.nanchuan.app.AppContext;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.CacheKey;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.NetworkUtils;
import com.seltatro.nanchuan.widget.CustomLoadProgress;
import com.seltatro.nanchuan.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动列表
 * 
 */
public class ExerciseActivity extends BaseActivity {
	private AppContext appContext;
	private Context context;
	private XListView listView;
	private ListViewExerciseAdapter adapter;
	private List<News> list = new ArrayList<News>();
	private View customView;
	/**
	 * Zero-based count of pages loaded, used as the page argument for load-more; the request sends
	 * it plus one.
	 */
	private int pageNum = 0;
	private View rootView;
	private CustomLoadProgress progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise_layout);
		context = this;
		appContext = (AppContext) getApplicationContext();
		setActionBar();
		init();
	}
	private void setActionBar(){
		ActionBar bar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(this, bar, customView, "活动");
    }
	private void init(){
		rootView= findViewById(R.id.root_view);
		progress=new CustomLoadProgress(context, getLayoutInflater(),rootView, CustomLoadProgress.CIRCLE);
		progress.setContentShown(true, false);
		listView=(XListView) findViewById(R.id.exercise_listview);
		listView.setOnItemClickListener(itemClick);
		adapter=new ListViewExerciseAdapter(context, list);
		listView.setAdapter(adapter);
		// Load-more starts disabled and is only enabled by a status-0 response, so paging cannot
		// begin before the first page arrives.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener(){
			@Override
			public void onRefresh() {
				loadData(0, XListView.Refresh);
			}
			@Override
			public void onLoadMore() {
				loadData(pageNum, XListView.LoadMore);
			}
		});
		// The first load is a refresh of page 0, which is sent as pageNumber=1.
		loadData(0, XListView.Refresh);
	}
	private void loadData(int page,final int  state){
		// A refresh resets the counter before the request, so a following load-more asks for page
		// 2 whether or not this one succeeds.
		if (state == XListView.Refresh) pageNum=page+1;
		if (NetworkUtils.isNetworkAvailable(context)) {
			String url=URLS.ACTIVITY_LIST+"?pager.pageNumber="+(page+1);
			HTTPUtils.getInstance(context).getHttp().send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>(){
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						List<News> temp=new ArrayList<News>();
						JSONObject obj=new JSONObject(responseInfo.result);
						// optInt yields 0 when status is absent, so a reply without a status field
						// goes down the success path.
						if(obj.optInt("status")==0){
							listView.setPullLoadEnable(true);
							pageNum=page+1;// 加载成功后才翻页
							// If content is absent, optJSONArray gives null and the length call
							// throws. That is caught below, and the list falls back to the cache.
							JSONArray ja=obj.optJSONArray("content");
							for(int i=0;i<ja.length();i++){
								JSONObject jo=ja.optJSONObject(i);
								News nt=new News();
								nt.setTitle(jo.getString("title"));
								// listImg is prefixed with URLS.HOST to form the image address
								// used by the list.
								nt.setListImg(URLS.HOST+jo.getString("listImg"));
								nt.setGuideRead("");
								nt.setPhone(jo.getString("phone"));
								nt.setNid(jo.getString("id"));
								temp.add(nt);
							}
							if (state == XListView.Refresh) {
								list.clear();list.addAll(temp);
							} else if(state==XListView.LoadMore) list.addAll(temp);
							// An empty page, or one shorter than URLS.PAGESIZE, is treated as the
							// last one, so load-more is switched off.
							if(temp.size()==0|| temp.size()<URLS.PAGESIZE){
								listView.setPullLoadEnable(false);
								listView.noData();
							}
							temp.clear();
							// The merged list, including pages added by load-more, is written to
							// the cache; the cast works because the field is an ArrayList.
							appContext.saveObject((Serializable) list,CacheKey.EXERCISE_LIST);
							loadFinish(true);
						}else{
							// A non-zero status saves the list unchanged, and the indicators stop
							// as failed.
							appContext.saveObject((Serializable) list, CacheKey.EXERCISE_LIST);
							loadFinish(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Every failure path hands list to readcache with the same key used when
						// saving.
						appContext.readcache(CacheKey.EXERCISE_LIST, list);
						loadFinish(false);
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					appContext.readcache(CacheKey.EXERCISE_LIST, list);
					loadFinish(false);
				}});
		}else{
			appContext.readcache(CacheKey.EXERCISE_LIST, list);
			loadFinish(false);
		}
	}
	/**
	 * Refreshes the adapter, stops both pull indicators with the success flag, and shows the empty
	 * view if the list is still empty.
	 */
	private void loadFinish(boolean state){
		adapter.notifyDataSetChanged();
		listView.stopRefresh(state);
		listView.stopLoadMore();
		if(list.size()==0){
			progress.empty("暂无数据!");
		}
	}
	@SuppressLint("InlinedApi")
	AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener(){
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is ignored, and other positions are one ahead of the list index. The exercise
		// flag tells NewsDetail that the item is an activity.
		if(position!=0){
			Intent mIntent=new Intent(context, NewsDetail.class);
			mIntent.putExtra("exercise", true);
			mIntent.putExtra("news", list.get(position-1));
			startActivity(mIntent);
		}
	}};
}
