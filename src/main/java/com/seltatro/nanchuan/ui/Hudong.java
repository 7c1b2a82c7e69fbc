/*
 * Hosts two tabbed post lists: all posts and the current user's posts. Each tab is an XListView
 * with its own backing list, adapter and page counter. onCreate builds the action bar, whose write
 * button opens WriteHuDong or a login prompt. initControls then wires both lists and fills the
 * all-posts list from cache before refreshing it from the server. loadData fetches one page as
 * JSON, parses it into HuDong rows, replaces or extends the backing list, caches it through
 * AppContext and stops the list's pull indicators. The my-posts list is first loaded only when a
 * logged-in user taps its tab.
 */
package com.seltatro.nanchuan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.adapter.ListViewHuDongAdapter;
import com.seltatro.nanchuan.app.AppContext;
import com.seltatro.nanchuan.bean.HuDong;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.NetworkUtils;
import com.seltatro.nanchuan.widget.CustomAlertDialog;
import com.seltatro.nanchuan.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Title: Hudong
 * @Package com.seltatro.nanchuan.ui
 * @Description: 主界面下“互动”界面（主要用于选择全部或者用户等类型）
 */
public class Hudong extends BaseActivity implements View.OnClickListener{
	/**
	 * 全部帖子
	 */
	public static int ALL_TS=1;
	/**
	 * 我的帖子
	 */
	public static int MY_TS=2;
	
    // 全部帖子
	private RelativeLayout all_ts_relat;
	private ImageView all_ts_line;
	private TextView all_ts_text;
	// 我的帖子
	private RelativeLayout my_ts_relat;
	private ImageView my_ts_line;
	private TextView my_ts_text;
	
	/**
	 * The all_ and my_ fields form two parallel sets (list view, backing list, adapter, page
	 * counter). loadData receives them as parameters, so the same code serves both tabs.
	 */
	private XListView all_listView,my_listView;
	private List<HuDong> all_list=new ArrayList<HuDong>();
	private List<HuDong> my_list=new ArrayList<HuDong>();
	private ListViewHuDongAdapter all_adapter,my_adapter;
	private AppContext appContext;
	/**
	 * The value each tab's onLoadMore passes to loadData, which requests pageNo+1 and stores
	 * pageNo+1 here after a status-0 response. After a refresh it holds 1, so the next load-more
	 * requests server page 2 and leaves 2.
	 */
	private int all_pageNo,my_pageNo;
	private View customView;
	// 我的帖子在第一次单击后加载数据
	private boolean my_first_load=true;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext=(AppContext)getApplication();
		setContentView(R.layout.hudong);
		setActionBar();
		initControls();
	}
	
	private void setActionBar() {
		ActionBar bar=getSupportActionBar();
		customView=getLayoutInflater().inflate(R.layout.custombar, null);
		RelativeLayout relat=(RelativeLayout)customView.findViewById(R.id.right_relative);
		relat.setVisibility(View.VISIBLE);
		Button right_btn=(Button)customView.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.write_btn);
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting needs a logged-in user; without one a dialog offers to open Login
				// instead of WriteHuDong.
				if(UserInfo.getUser()==null){
					final CustomAlertDialog cad=new CustomAlertDialog(Hudong.this);
					cad.setTitle("提示");
					cad.setMessage("只有登录用户才能发布信息哦!");
					cad.setLeftButton("取消", new CustomAlertDialog.MyDialogInt() {
						@Override
						public void onClick(View view) {
							cad.dismiss();		
						}
					});
					cad.setRightButton("去登录",new CustomAlertDialog.MyDialogInt() {
						@Override
						public void onClick(View view) {
							Intent intent=new Intent(Hudong.this, Login.class);
							startActivity(intent);
							cad.dismiss();
						}
					});
				}else{
					Intent intent=new Intent(Hudong.this, WriteHuDong.class);
					startActivity(intent);
				}
				
			}
		});
		ActionBarUtils.setActionBarProperty(this, bar, customView, "互动");
	}


	public void initControls(){
		//全部帖子
		all_ts_relat=(RelativeLayout)findViewById(R.id.all_ts_relat);
		all_ts_line=(ImageView)findViewById(R.id.all_ts_line);
		// 我的帖子
		my_ts_relat=(RelativeLayout)findViewById(R.id.my_ts_relat);
		my_ts_line=(ImageView)findViewById(R.id.my_ts_line);
		
		all_ts_text=(TextView)findViewById(R.id.all_ts_text);
		my_ts_text=(TextView)findViewById(R.id.my_ts_text);
		
		all_listView=(XListView)findViewById(R.id.all_ts_listview);
		my_listView=(XListView)findViewById(R.id.my_ts_listview);
		
		// setAdapter
		all_adapter=new ListViewHuDongAdapter(getBaseContext(), all_list,
        		R.layout.hudonglist_item);
		my_adapter=new ListViewHuDongAdapter(getBaseContext(), my_list,
        		R.layout.hudonglist_item);
		all_listView.setAdapter(all_adapter);
		my_listView.setAdapter(my_adapter);
		// 默认可用“加载更多”和“刷新”
		all_listView.setPullLoadEnable(true);
		all_listView.setPullRefreshEnable(true);
		
		my_listView.setPullLoadEnable(true);
		my_listView.setPullLoadEnable(true);
		
		// Shows cached all-posts rows at once and starts a refresh. The my-posts tab is not loaded
		// here because its request needs a logged-in user.
		firstReadCache("all_ts_0", all_list, all_listView, all_adapter, ALL_TS);
		
		//默认设为全部帖子
		setBtn(ALL_TS);
		all_listView.setVisibility(View.VISIBLE);
		my_listView.setVisibility(View.GONE);
		
		all_ts_relat.setOnClickListener(this);
		my_ts_relat.setOnClickListener(this);
		
		all_listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh always restarts from pageNo 0, which is server page 1.
				loadData(0, XListView.Refresh, ALL_TS, all_listView, all_list, all_adapter);
			}

			@Override
			public void onLoadMore() {
				loadData(all_pageNo, XListView.LoadMore, ALL_TS, all_listView, 
						all_list, all_adapter);
			}
		});
		my_listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				loadData(0, XListView.Refresh, MY_TS, my_listView, my_list, my_adapter);
			}
			
			@Override
			public void onLoadMore() {
				loadData(my_pageNo, XListView.LoadMore, MY_TS, my_listView, my_list, my_adapter);
			}
		});
		
		all_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(Hudong.this,HuDongDetail.class);
				// The list position runs one ahead of the data index, so position 1 opens all_list
				// element 0.
				intent.putExtra("hudong", all_list.get(position-1));
				startActivity(intent);
			}
		});
		my_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(Hudong.this,HuDongDetail.class);
				intent.putExtra("hudong", my_list.get(position-1));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 加载数据，数据来源于网络
	 * @param pageNo  请求数据的页码（刷新为第0页）
	 * @param action  查询方式（刷新和加载更多）
	 * @param type    加载的数据是菜单中的哪一项
	 * @param mListView  当前的列表View
	 * @param mList   当前View的item数据
	 * @param mAdapter   当前View的item的Adapter
	 */
	public void loadData(int pageNo,final int action,final int type,
			final XListView mListView,final List<HuDong> mList,
			final ListViewHuDongAdapter mAdapter){
		// type chooses the cache prefix, URL and page counter. Any type other than ALL_TS takes
		// the my-posts branch, which calls UserInfo.getUser().getUid() and so needs a logged-in
		// user.
		String type_str;
		String url;
		if(type==ALL_TS){
			type_str="all_ts_";
			// On refresh the counter is reset to 1 before the request is sent, whatever page the
			// list had reached.
			if(action==XListView.Refresh) all_pageNo=pageNo+1;
			url=URLS.HUDONG_LIST+"?pager.pageNumber="+(pageNo+1);
		}
		else{
			type_str="my_ts_";
			if(action==XListView.Refresh) my_pageNo=pageNo+1;
			url=URLS.HUDONG_LIST+"?pager.pageNumber="+(pageNo+1)+"&userid="+UserInfo.getUser().getUid();
		}
		// The cache key is the prefix plus the requested pageNo. A refresh writes "all_ts_0" or
		// "my_ts_0", the keys firstReadCache reads back; load-more writes under later keys such as
		// "all_ts_1".
		final String key=type_str+pageNo;
		// 下载网络数据
		if (NetworkUtils.isNetworkAvailable(this)) {
			HTTPUtils.getInstance(Hudong.this).getHttp()
			.send(HttpRequest.HttpMethod.GET,url,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							try {
								List<HuDong> temp=new ArrayList<HuDong>();
								JSONObject jo=new JSONObject(responseInfo.result);
								int status=jo.getInt("status");
								// Rows are parsed only for status 0. Any other status leaves temp
								// empty, and that empty result still goes through the list update
								// below.
								if(status==0){
									mListView.setPullLoadEnable(true);
									// 加载成功后才翻页
									if(type==ALL_TS) all_pageNo=pageNo+1; else my_pageNo=pageNo+1;
									JSONArray ja=jo.getJSONArray("content");
									for(int i=0;i<ja.length();i++){
										JSONObject data=ja.getJSONObject(i);
										HuDong hd=new HuDong();
										hd.setHid(data.getString("id"));
										hd.setTitle(data.getString("title"));
										JSONObject category=data.getJSONObject("category");
										hd.setType(category.getString("name"));
										hd.setStatus(data.getString("status"));
										String time=data.getString("createDate");
										// Keeps only the part of createDate before its first
										// space.
										hd.setTime(time.split(" ")[0]);
										temp.add(hd);
									}
									
								}
								// Refresh replaces the whole list with this page, while load-more
								// appends it. With a non-zero status a refresh therefore empties
								// the list.
								if (action == XListView.Refresh) {
								    mList.clear();
								    mList.addAll(temp);					
								} else if (action == XListView.LoadMore) {					
								    mList.addAll(temp);					
								}
								// Fewer rows than URLS.PAGESIZE are taken as the last page, so
								// load-more is switched off. It is switched back on at the start
								// of the next status-0 response.
								if (temp.size() == 0 ||temp.size()<URLS.PAGESIZE) {
							        mListView.setPullLoadEnable(false);
							        mListView.noData();
								}
							    // temp is emptied after its rows were copied into mList. The
							    // saveObject call that follows stores the whole accumulated mList,
							    // not just this page, under key.
							    temp.clear();
							    // 缓存当前列表数据到本地
								appContext.saveObject((Serializable) mList, key);
								
								// Every path (success, parse error, HTTP failure, no network) ends
								// by notifying the adapter and stopping both pull indicators.
								// stopRefresh receives true only on this success path.
								mAdapter.notifyDataSetChanged();
								mListView.stopLoadMore();
								mListView.stopRefresh(true);
							}catch (Exception e) {
								// An exception while parsing leaves mList unchanged, because rows
								// are copied from temp only after the loop. The page counter may
								// already have advanced at that point.
								e.printStackTrace();
								Toast.makeText(Hudong.this, "加载数据失败!", Toast.LENGTH_SHORT)
								.show();
								mAdapter.notifyDataSetChanged();
								mListView.stopLoadMore();
								mListView.stopRefresh(false);
							}
						}
						
						@Override
						public void onFailure(HttpException error,
								String msg) {
							Toast.makeText(Hudong.this, "网络或者数据异常!", Toast.LENGTH_SHORT)
							.show();
							mAdapter.notifyDataSetChanged();
							mListView.stopLoadMore();
							mListView.stopRefresh(false);
						}
					});
		}else {
			// With no network no request is made, and the list keeps its current rows.
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
			mListView.stopRefresh(false);
			Toast.makeText(this, "连接网络失败!", Toast.LENGTH_SHORT)
			.show();
		}
	}
    
	@SuppressWarnings("unchecked")
	private void readcache(String key,final List<HuDong> mList){
		// Cached rows are appended without clearing, so reading the same cache twice into one list
		// duplicates them. A missing cache (null) adds nothing.
		List<HuDong> nlist=(List<HuDong>) appContext.readObject(key);	
		if(nlist != null){
			mList.addAll(nlist);
		}
	}
	
	/**
	 * 第一次进入Hudong时，先读取缓存
	 * @param key  缓存key
	 * @param mList 当前View的item数据
	 * @param mListView 当前的列表View
	 * @param mAdapter 当前View的item的Adapter
	 * @param type  加载的数据是菜单中的哪一项
	 */
	private void firstReadCache(String key,final List<HuDong> mList,
		final XListView mListView,final ListViewHuDongAdapter mAdapter,
		final int type){
		// 读取缓存
		readcache(key, mList);
		// Notifying before the request makes the cached rows visible while the refresh runs. A
		// successful refresh then replaces them through loadData's Refresh branch; after a failure
		// they stay.
		mAdapter.notifyDataSetChanged();	
		// The refresh below chooses its fields by type alone and ignores mList, mListView and
		// mAdapter. A type other than ALL_TS or MY_TS starts no request.
		mListView.onfresh();
		// 下载网络数据
		if(type==ALL_TS)
			loadData(0, XListView.Refresh, ALL_TS, all_listView, all_list, all_adapter);
		else if(type==MY_TS)
			loadData(0, XListView.Refresh, MY_TS, my_listView, my_list, my_adapter);
	}
	
	/**
	 * 切换选中标签的下划线和文字颜色
	 * @param type
	 */
	private void setBtn(int type){
		// Only ALL_TS and MY_TS change anything. The chosen tab gets a visible underline and black
		// text, the other a hidden line and R.color.hudong_nav_name_nor.
		if(type==ALL_TS){
			all_ts_line.setVisibility(View.VISIBLE);
			my_ts_line.setVisibility(View.GONE);
			all_ts_text.setTextColor(getResources().getColor(R.color.black));
			my_ts_text.setTextColor(getResources().getColor(R.color.hudong_nav_name_nor));
		}
		else if(type==MY_TS){
			my_ts_line.setVisibility(View.VISIBLE);
			all_ts_line.setVisibility(View.GONE);
			my_ts_text.setTextColor(getResources().getColor(R.color.black));
			all_ts_text.setTextColor(getResources().getColor(R.color.hudong_nav_name_nor));
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_ts_relat:
			setBtn(ALL_TS);
			all_listView.setVisibility(View.VISIBLE);
			my_listView.setVisibility(View.GONE);
			break;
		case R.id.my_ts_relat:
			// The my-posts tab opens only for a logged-in user, which loadData's MY_TS branch
			// needs for the userid parameter.
			if(UserInfo.getUser()==null){
				final CustomAlertDialog cad=new CustomAlertDialog(Hudong.this);
				cad.setTitle("提示");
				cad.setMessage("只有登录后才能查看!");
				cad.setLeftButton("取消",new CustomAlertDialog.MyDialogInt() {			
					@Override
					public void onClick(View view) {
						cad.dismiss();			
					}
				});
				cad.setRightButton("去登录",new CustomAlertDialog.MyDialogInt() {			
					@Override
					public void onClick(View view) {
						Intent intent=new Intent(Hudong.this, Login.class);
						startActivity(intent);	
						cad.dismiss();
					}
				});
			}else{ 
				// 是第一次单击“我的帖子”，从缓存读取，并进行网络请求
				if(my_first_load==true)
				{
					// my_first_load makes the cache read and the initial refresh happen once.
					// Repeating readcache would append the cached rows again.
					firstReadCache("my_ts_0", 
							my_list, my_listView, my_adapter, MY_TS);
					my_first_load=false;		
				}
				setBtn(MY_TS);
				all_listView.setVisibility(View.GONE);
				my_listView.setVisibility(View.VISIBLE);		
			}
			
			break;

		default:
			break;
		}
	}
}
