/*
 * Fetches a list of hotline entries, keeps them in type_list and turns taps into dial, mail or
 * in-app web actions. On a successful parse the list is cached under CacheKey.CALL_PHONE. A
 * network failure or parse error falls back to that cache, or shows an empty message when there is
 * none. Each click case scans type_list for the first entry whose name or type contains a keyword,
 * then builds its Intent from that entry's content.
 */
package com.seltatro.nanchuan.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.app.AppContext;
import com.seltatro.nanchuan.bean.News_Type;
import com.seltatro.nanchuan.bean.Search;
import com.seltatro.nanchuan.common.CacheKey;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.widget.CustomLoadProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallPhoneActivity extends BaseActivity{

	private Context context;
	private View customView;
	private AppContext appContext;
	private View rootView;
	private CustomLoadProgress load_progress;
	/**
	 * Each entry's content holds the phone number, URL or mail address that onClick uses; name and
	 * type are the fields the keyword search looks at.
	 */
	private List<News_Type> type_list;            //行政事业单位热线的集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myphone_item_layout);
		context = this;
		appContext = (AppContext) getApplicationContext();
		setActionBar();             //  调用自定义的ActionBar
		// The request callbacks use type_list and load_progress, which are created in findViews
		// after this call.
		loadNewsType();
	    findViews();
	    init();
	}
	
	
	//  自定义 ActionBar
		private void setActionBar() {
			ActionBar bar = getSupportActionBar();
			customView = getLayoutInflater().inflate(R.layout.custombar,null);
			ActionBarUtils.setActionBarProperty(CallPhoneActivity.this, bar, customView, "热线");
		}

	
	private void findViews() {
		rootView = (RelativeLayout)findViewById(R.id.root_view);
		load_progress = new CustomLoadProgress(this, getLayoutInflater(), rootView, CustomLoadProgress.CIRCLE);
		load_progress.setContentShown(false, true);
		type_list = new ArrayList<News_Type>();

	}

	private void init() {

	}
	
	// 获取号码列表的信息
	private void loadNewsType() {
		HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.GET, URLS.HOTLINE_LIST, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.i("tag", "result----->" + responseInfo.result);
					JSONArray ja = new JSONObject(responseInfo.result).getJSONArray("content");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject data = ja.getJSONObject(i);
						News_Type nt = new News_Type();
						nt.setId(data.getString("id"));
						nt.setType(data.getString("type"));
						nt.setContent(data.getString("content"));
						// iconImg arrives relative and is made absolute by prefixing URLS.HOST.
						nt.setIconImg(URLS.HOST + data.getString("iconImg"));
						nt.setName(data.getString("name"));
						type_list.add(nt);
					}
					load_progress.setContentShown(true, true);
					appContext.saveObject((Serializable)type_list, CacheKey.CALL_PHONE); 
				} catch (Exception e) {
					e.printStackTrace();
					// Entries parsed before the exception stay in the list unless a cache exists,
					// because readcache clears the list before copying the cache in.
					readcache(CacheKey.CALL_PHONE);
					Log.i("tag", "caths------->" + e);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				readcache(CacheKey.CALL_PHONE);                  //   调用读取缓存的方法
				Log.i("tag", "failure-------->");
			}
		});
	}
	
	// 读取缓存的方法
	private void readcache(String key) {
		List<News_Type> nl = (List<News_Type>)appContext.readObject(key);
		if(nl != null){
			load_progress.setContentShown(true, true);
			type_list.clear();
			type_list.addAll(nl);
		}else{
			load_progress.empty("数据加载失败");
		}
	}
	
	public void onClick(View view){
		switch (view.getId()) {  
		case R.id.phone_call:
			// With no entry named like a phone, the dialer opens with the bare "tel:" URI and no
			// number.
			Uri mUri = Uri.parse("tel:");
			for(int i = 0 ; i < type_list.size() ; i++){
				if(type_list.get(i).getName().contains("电话")){
					mUri = Uri.parse("tel:"+type_list.get(i).getContent());
					break;
				}
			}
			Intent intent = new Intent(Intent.ACTION_DIAL, mUri);
			startActivity(intent);
			break;
		case R.id.phone_email:
            // If no entry's type contains "url", the Search is passed on with URL and name unset.
            Search search = new Search();
            for(int i = 0; i < type_list.size(); i ++){
                if(type_list.get(i).getType().contains("url")){
                    search.setUrl(type_list.get(i).getContent());
                    search.setName(type_list.get(i).getName());
                    break;
                }
            }
            Intent email = new Intent(this,BianMinDetail.class);
            email.putExtra("bm",search);
            startActivity(email);
			break;
		// Like the first case, an unmatched search leaves number1 empty and dials "tel:" alone.
		case R.id.phone_xingzheng:
			String number1 = "";
			for(int i = 0 ; i < type_list.size() ; i++){
				if(type_list.get(i).getName().contains("行政")){
					number1 = type_list.get(i).getContent();
					break;
				}
			}
			Intent xingzheng = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number1));
			startActivity(xingzheng);
			break;
		case R.id.phone_baoliao:
			// An unmatched search produces "mailto:" with no address.
			String email1 ="";
			for(int i = 0 ; i < type_list.size() ; i++){
				if(type_list.get(i).getName().contains("新闻")){
					email1 = type_list.get(i).getContent();
					break;
				}
			}
			Uri uri = Uri.parse("mailto:" + email1);
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(emailIntent);
			break;
		default:
			break;
		}
	}
}
