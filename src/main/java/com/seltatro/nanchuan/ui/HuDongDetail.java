/*
 * Shows one interaction post and its reply: the HuDong passed in the "hudong" extra gives the id
 * for a GET to URLS.HUDONG_DETAIL, and the JSON reply fills the title, content, category and date.
 * Up to three images, under keys img1 to img3, are added to img_linear as 70dp thumbnails and
 * collected as full URLs in imageList. Each thumbnail's click hands that list and a fixed position
 * to HuDongDetailImage. A second status field inside content chooses between showing the first
 * reply and a no-reply panel. onCreate must inflate the layout and run initControls before
 * loadData, since the callbacks use those views.
 */
package com.seltatro.nanchuan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.HuDong;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.BitmapsUtils;
import com.seltatro.nanchuan.util.DisplayUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.NetworkUtils;
import com.seltatro.nanchuan.widget.CustomLoadProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuDongDetail extends BaseActivity {
	
	private RelativeLayout root_relat;
	private CustomLoadProgress load_progress;
	private View customView;
	/**
	 * Image loader wrapper; the loading and failed images both use day_item_default, and both are
	 * set in onCreate before any display call.
	 */
	private BitmapsUtils bitmap;
	
	private HuDong hd;
	private TextView title_text,content_text,time_text;
	private LinearLayout img_linear;
	
	private LinearLayout havedata_linear,nodata_linear;
	private TextView hh_time_text,hh_content_text;
	
	/**
	 * Shared by all thumbnail click listeners and passed whole, so the viewer gets every image URL
	 * added so far.
	 */
	private List<String> imageList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		bitmap = new BitmapsUtils(this);
		bitmap.getBitmap().configDefaultLoadingImage(R.drawable.day_item_default);
		bitmap.getBitmap().configDefaultLoadFailedImage(R.drawable.day_item_default);
		// Read before setContentView; its getHid value is the only input to the request.
		hd = (HuDong) getIntent().getSerializableExtra("hudong");
		setContentView(R.layout.hudongdetail);
		
		// 设置actionBar的属性
		setActionBar();
		// 包含视图
		initControls();
		// 加载数据
		loadData();
	}

	public void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(
				HuDongDetail.this, actionBar,
				customView, // customView 必须一起设置,
				"互动详情");
	}

	private void initControls() {
		root_relat = (RelativeLayout) findViewById(R.id.root_relat);
		title_text = (TextView) findViewById(R.id.wt_title);
		content_text = (TextView) findViewById(R.id.wt_content);
		time_text = (TextView) findViewById(R.id.wt_time);
		img_linear = (LinearLayout) findViewById(R.id.wt_img_linear);
		havedata_linear = (LinearLayout) findViewById(R.id.havedata_linear);
		nodata_linear = (LinearLayout) findViewById(R.id.nodata_linear);
		hh_content_text = (TextView) findViewById(R.id.hh_content);
		hh_time_text = (TextView) findViewById(R.id.hh_time);
		
		// Content stays hidden behind the progress widget until a reply has been processed.
		load_progress = new CustomLoadProgress(getBaseContext(), getLayoutInflater(),
				root_relat, CustomLoadProgress.CIRCLE);
		load_progress.setContentShown(false, true);
	}

	private void loadData() {
		if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
			HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.GET,
							URLS.HUDONG_DETAIL + "?id=" + hd.getHid(),
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										JSONObject jo = new JSONObject(responseInfo.result);
										// When the outer status is not 0 nothing is filled in, but
										// the content is still shown after this if.
										if(jo.getInt("status") == 0){
											// jo is reassigned to the content object, so every
											// later getString and the second status check read
											// from content, not from the outer reply.
											jo = jo.getJSONObject("content");
											title_text.setText(Html.fromHtml(jo.getString("title")));
											content_text.setText(Html.fromHtml(jo.getString("content")));
											// Joins the category name and the date with " | ", and
											// keeps only the part of createDate before its first
											// space.
											time_text.setText(jo.getJSONObject("category").getString("name")+" | "+jo.getString("createDate").split(" ")[0]);
											// getString renders a JSON null as "null", so both a
											// null value and the literal string skip this
											// thumbnail.
											if (!jo.getString("img1").equals("null")) {
												img_linear.setVisibility(View.VISIBLE);
												final ImageView img1 = new ImageView(getBaseContext());
												img_linear.addView(img1);
												// 70 dp is converted to pixels for the device
												// density, while the margins of 5 are raw pixels.
												LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
														DisplayUtils.dip2px(70,getBaseContext()),
														DisplayUtils.dip2px(70,getBaseContext()));
												lparams1.setMargins(5, 5, 5, 5);
												img1.setLayoutParams(lparams1);
												img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
												// The image path is relative and gets URLS.HOST in
												// front, both for display and for the list.
												bitmap.getBitmap().display(
														img1,
														URLS.HOST
																+ jo.getString("img1"));
												imageList.add(URLS.HOST+jo.getString("img1"));
												img1.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														Intent intent = new Intent(getBaseContext(),HuDongDetailImage.class);
														intent.putExtra("imagelist", (Serializable)imageList);
														// Fixed position 0 for img1; img2 and img3 pass 1
														// and 2 in the same way.
														intent.putExtra("num", 0);
														startActivity(intent);
													}
												});
											}
											if (!jo.getString("img2").equals("null")) {
												img_linear.setVisibility(View.VISIBLE);
												final ImageView img2 = new ImageView(getBaseContext());
												img_linear.addView(img2);
												LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
														DisplayUtils.dip2px(70,
																getBaseContext()),
														DisplayUtils.dip2px(70,
																getBaseContext()));
												lparams1.setMargins(5, 5, 5, 5);
												img2.setLayoutParams(lparams1);
												img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
												bitmap.getBitmap().display(
														img2,
														URLS.HOST
																+ jo.getString("img2"));
												imageList.add(URLS.HOST+jo.getString("img2"));
												img2.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														Intent intent = new Intent(getBaseContext(),HuDongDetailImage.class);
														intent.putExtra("imagelist", (Serializable)imageList);
														intent.putExtra("num", 1);
														startActivity(intent);
													}
												});
											}
											if (!jo.getString("img3").equals("null")) {
												img_linear.setVisibility(View.VISIBLE);
												final ImageView img3 = new ImageView(getBaseContext());
												img_linear.addView(img3);
												LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
														DisplayUtils.dip2px(70,
																getBaseContext()),
														DisplayUtils.dip2px(70,
																getBaseContext()));
												lparams1.setMargins(5, 5, 5, 5);
												img3.setLayoutParams(lparams1);
												img3.setScaleType(ImageView.ScaleType.CENTER_CROP);
												bitmap.getBitmap().display(
														img3,
														URLS.HOST
																+ jo.getString("img3"));
												imageList.add(URLS.HOST+jo.getString("img3"));
												img3.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														Intent intent = new Intent(getBaseContext(),HuDongDetailImage.class);
														intent.putExtra("imagelist", (Serializable)imageList);
														intent.putExtra("num", 2);
														startActivity(intent);
													}
												});
											}
											
											// A status of 1 inside content selects the reply view
											// and reads only the first element of replylist; an
											// empty replylist throws and lands in the catch.
											if(jo.getInt("status") == 1){
												havedata_linear.setVisibility(View.VISIBLE);
												nodata_linear.setVisibility(View.GONE);
												JSONArray ja = jo.getJSONArray("replylist");
												JSONObject hh  = ja.getJSONObject(0);
												hh_content_text.setText(Html.fromHtml(hh.getString("content")));
												// Same date trimming as above: only the text before
												// the first space of createDate is shown.
												hh_time_text.setText("回复时间: "+hh.getString("createDate").split(" ")[0]);
											}else{
												havedata_linear.setVisibility(View.GONE);
												nodata_linear.setVisibility(View.VISIBLE);
											}
											
										}
										// Reached both when the outer status is 0 and when it is
										// anything else.
										load_progress.setContentShown(true,
												true);
									} catch (Exception e) {
										e.printStackTrace();
										// Any JSON error, including a missing img key or category,
										// keeps whatever views were already set and switches to
										// the empty state.
										load_progress.empty("加载数据失败!");
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// Content is shown first and then replaced by the empty-state
									// message, the same as in the no-network branch.
									load_progress.setContentShown(true, true);
									load_progress.empty("加载数据失败!");
								}
							});
		} else {
			load_progress.setContentShown(true, true);
			load_progress.empty("加载数据失败!");
		}
	}
}
