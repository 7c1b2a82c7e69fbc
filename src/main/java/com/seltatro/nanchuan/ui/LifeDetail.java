/*
 * Shows the detail page for one nearby place, using the News object passed in the intent extra
 * "news". onCreate first builds the action bar, views and popup menu. It then fetches the place's
 * JSON by nid and fills the views, the gallery URL list and the navigation end point. It also
 * starts a location client whose fixes supply the navigation start point. The popup menu shares
 * the place, toggles a favourite (in the local database or on the server) and opens the comment
 * writer. Its favourite controls are created in initMenu, which must run before isShouChang writes
 * to them.
 */
package com.seltatro.nanchuan.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.Life_Gallery;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.ColumValue;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.util.BitmapsUtils;
import com.seltatro.nanchuan.util.DBUtils;
import com.seltatro.nanchuan.util.DisplayUtils;
import com.seltatro.nanchuan.util.GpsUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.NetworkUtils;
import com.seltatro.nanchuan.widget.CustomAlertDialog;
import com.seltatro.nanchuan.widget.CustomLoadProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeDetail extends BaseActivity implements View.OnClickListener {

	/**
	 * The place passed in through the intent. loadData fills it in place, and the same object is
	 * handed to the comment screens and saved whole as a local favourite.
	 */
	private News news;

	private View customView; // actionBar

	private BitmapsUtils bitmap;
	private ColumValue colum;

	// 分享
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Set when the share board opens, so the next back press only closes the board instead of
	 * leaving the screen.
	 */
	private boolean isshare;

	// load
	private CustomLoadProgress load_progress;

	// controls
	private LinearLayout write_linear; // 菜单 写评论
	private RelativeLayout root_relat;
	private TextView name_text; // 名称
	private TextView capita_text; // 人均
	private TextView num_text; // 图片数
	private TextView addr_text; // 地址
	private TextView phone_text; // 电话
	private TextView aboutus_text; // 简介
	private TextView feature_text; // 特点
	private ImageView image_img;
	private LinearLayout addr_linear;
	private LinearLayout phone_linear;
	private RelativeLayout alert_relat;

	/**
	 * Full image URLs (HOST plus the server path) in gallery order, passed to LifeDetailImage with
	 * a start index of 0.
	 */
	private List<String> imageList = new ArrayList<String>();
	/**
	 * Mirrors the current favourite state and decides whether a menu tap adds or removes; set by
	 * isShouChang and by each successful toggle.
	 */
	private boolean isshouchang = false; // 是否收藏

	private LinearLayout fenxiang_linear;
	private LinearLayout shouchang_linear;
	private ImageView shouchang_img;
	private TextView shouchang_text;

	// popupwindow
	private View menu_layout;
	private PopupWindow menu;

	// 定位
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListenner();

	/**
	 * The start point comes from the latest location fix and the end point from the loaded detail;
	 * navigation needs both.
	 */
	private BNaviPoint mStartPoint = null;
	private BNaviPoint mEndPoint = null;

	/**
	 * gpsIsOpen records the GPS state at the first navigation tap, isfirst makes sure that capture
	 * happens once, and finish() reads both.
	 */
	private boolean gpsIsOpen = false;
	private boolean isfirst = true;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.life_detail);

		// Sets the source to "around"; loadData sets it again after a successful load.
		news = (News) getIntent().getSerializableExtra("news");
		news.setSource("around");
		bitmap = new BitmapsUtils(getBaseContext());
		colum = new ColumValue(this);

		setActionBar();
		initControls();
		initMenu();
		// Must follow initMenu, because both of its branches write to shouchang_img and
		// shouchang_text, which initMenu creates.
		isShouChang();

		// 定位
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 10000 ms span asks for repeated fixes about every ten seconds, and each one replaces
		// mStartPoint.
		option.setScanSpan(10000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public void setActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayShowCustomEnabled(true);

		customView = getLayoutInflater().inflate(R.layout.actionbar_custom_detail, null);
		ab.setCustomView(customView);
		ab.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.actionbar_bg));

		Button back_btn = (Button) customView.findViewById(R.id.back_btn);
		Button comments_btn = (Button) customView.findViewById(R.id.comments_btn);
		Button function_btn = (Button) customView.findViewById(R.id.function_btn);

		back_btn.setOnClickListener(this);
		comments_btn.setOnClickListener(this);
		function_btn.setOnClickListener(this);
	}

	private void initControls() {
		root_relat = (RelativeLayout) findViewById(R.id.root_relat);
		load_progress = new CustomLoadProgress(getBaseContext(), getLayoutInflater(), root_relat, CustomLoadProgress.CIRCLE);
		// Content stays hidden until loadData either reveals it or swaps in an empty-state
		// message.
		load_progress.setContentShown(false, true);

		name_text = (TextView) findViewById(R.id.name);
		capita_text = (TextView) findViewById(R.id.capita);
		num_text = (TextView) findViewById(R.id.num);
		addr_text = (TextView) findViewById(R.id.addr);
		phone_text = (TextView) findViewById(R.id.phone);
		aboutus_text = (TextView) findViewById(R.id.aboutus);
		feature_text = (TextView) findViewById(R.id.feature);
		image_img = (ImageView) findViewById(R.id.img);
		addr_linear = (LinearLayout) findViewById(R.id.addr_linear);
		phone_linear = (LinearLayout) findViewById(R.id.phone_linear);
		alert_relat = (RelativeLayout) findViewById(R.id.alert_relat);

		addr_linear.setOnClickListener(this);
		phone_linear.setOnClickListener(this);
		image_img.setOnClickListener(this);
		
		// Any touch on the alert area closes the popup menu. Returning false lets the touch still
		// reach the views underneath.
		alert_relat.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (menu.isShowing()) {
						menu.dismiss();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (menu.isShowing()) {
						menu.dismiss();
					}
					break;
				}

				return false;
			}
		});

		// The request starts here, so every view it fills must already be looked up above.
		loadData(news.getNid());
	}

	/**
	 * Sends GET to LIFE_DETAIL with the id as a query string; for id "42" the URL ends in
	 * "?id=42". A status of 0 means success, and only the first element of "content" is read.
	 */
	public void loadData(String id) {
		if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
			HTTPUtils.getInstance(getBaseContext()).getHttp()
					.send(HttpRequest.HttpMethod.GET, new StringBuilder(URLS.LIFE_DETAIL).append("?id=").append(id).toString(), new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jo = new JSONObject(responseInfo.result);
								if (jo.getInt("status") == 0) {
									JSONObject data = jo.getJSONArray("content").getJSONObject(0);
									news.setSource("around");
									news.setName(data.getString("name"));
									news.setTitle(data.getString("name"));
									news.setGuideRead(data.getString("aboutus"));
									// StartTime and NewsDate are stored with their Chinese labels
									// already attached, while capita is also stored bare for the
									// view below.
									news.setStartTime("人均：" + data.getString("capita"));
									news.setNewsDate("评论：" + data.getString("commentsCount"));

									news.setAddress(data.getString("address"));
									news.setPhone(data.getString("phone"));
									news.setAboutus(data.getString("aboutus"));
									news.setPointLng(data.getString("pointLng"));
									news.setPointLat(data.getString("pointLat"));
									news.setCapita(data.getString("capita"));
									news.setFeature(data.getString("feature"));

									// Each gallery path gets HOST prepended. The item whose
									// isSelect is "1" becomes the index and list image; if several
									// are marked, the last one wins, and if none is, the index
									// image passed in the intent is kept.
									JSONArray gay = data.getJSONArray("gallerylist");

									for (int i = 0; i < gay.length(); i++) {
										JSONObject ga = gay.getJSONObject(i);
										Life_Gallery lg = new Life_Gallery();
										lg.setGid(ga.getString("id"));
										lg.setPath(new StringBuilder(URLS.HOST).append(ga.getString("path")).toString());
										lg.setMemo(ga.getString("memo"));

										if (ga.getString("isSelect").equals("1")) {
											news.setIndexImage(lg.getPath());
											news.setListImg(lg.getPath());
										}

										// Entries are appended to the lists already on news and in
										// imageList, so a second load would add them again.
										news.getLgList().add(lg);
										imageList.add(lg.getPath());
									}

									name_text.setText(news.getName());
									capita_text.setText(new StringBuilder("人均: ").append(news.getCapita()).append(" 元").toString());
									// Shows the number of gallery entries, for example "3" for
									// three images.
									num_text.setText(new StringBuilder().append(news.getLgList().size()).toString());
									addr_text.setText(news.getAddress());
									phone_text.setText(news.getPhone());
									aboutus_text.setText(news.getAboutus());
									feature_text.setText(news.getFeature());
									
									// Longitude comes before latitude. A non-numeric coordinate
									// makes parseDouble throw, which the catch below reports as a
									// load failure.
									mEndPoint = new BNaviPoint(Double.parseDouble(news.getPointLng()), Double.parseDouble(news.getPointLat()), news.getAddress(), BNaviPoint.CoordinateType.GCJ02);

									// In no-photo mode the placeholder drawable is shown instead
									// of downloading the index image.
									if (!colum.getIsNoPhoto()) {
										bitmap.getBitmap().display(image_img, news.getIndexImage());
									} else {
										image_img.setImageDrawable(getResources().getDrawable(R.drawable.day_item_default));
									}

									load_progress.setContentShown(true, true);
								} else {
									load_progress.empty("对不起，加载失败!");
								}

							} catch (Exception e) {
								// A missing key, a bad JSON value or a bad coordinate all end here
								// and show the failure message.
								e.printStackTrace();
								load_progress.empty("对不起，加载失败!");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A transport failure shows the message from the HTTP library
							// directly.
							load_progress.empty(msg);
						}
					});
		} else {
			load_progress.empty("无网络!");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.comments_btn:
			// 评论列表
			Intent c_intent = new Intent(LifeDetail.this, NewsCommentList.class);
			c_intent.putExtra("news", news);
			startActivity(c_intent);
			break;
		case R.id.function_btn:
			show(); // 菜单
			break;

		case R.id.img:
			// The viewer opens only when photos are allowed and the gallery has at least one URL;
			// otherwise a toast explains why.
			if (!colum.getIsNoPhoto()) {
				if (imageList.size() > 0) {
					Intent img = new Intent(getBaseContext(), LifeDetailImage.class);
					img.putExtra("imagelist", (Serializable) imageList);
					img.putExtra("num", 0);
					startActivity(img);
				} else {
					toastMessage("暂无图片");
				}
			} else {
				toastMessage("您已开启无图模式！");
			}
			break;

		case R.id.write_linear:
			// 写评论
			if (UserInfo.getUser() == null) {
				final CustomAlertDialog cad = new CustomAlertDialog(LifeDetail.this);
				cad.setTitle("提示");
				cad.setMessage("登录后才能评论!");
				cad.setLeftButton("取消", new CustomAlertDialog.MyDialogInt() {
					@Override
					public void onClick(View view) {
						cad.dismiss();
					}
				});
				cad.setRightButton("去登录", new CustomAlertDialog.MyDialogInt() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getBaseContext(), Login.class);
						startActivity(intent);
						cad.dismiss();
					}
				});
			} else {
				Intent intent = new Intent(LifeDetail.this, WriteNewsComment.class);
				intent.putExtra("news", news);
				startActivity(intent);
				overridePendingTransition(R.anim.push_down_in, R.anim.none);
			}
			menu.dismiss();
			break;

		case R.id.addr_linear:
			// 跳转到导航
			if (mStartPoint == null || mEndPoint == null) {
				Toast.makeText(getBaseContext(), "未获取到坐标信息", Toast.LENGTH_SHORT).show();
			} else {
				// The GPS state is captured only on the first navigation tap, so later taps cannot
				// overwrite what finish() compares against.
				if (isfirst) {
					gpsIsOpen = GpsUtils.isOPen(getBaseContext());
					isfirst = false;
				}

				if (!GpsUtils.isOPen(getBaseContext())) {
					GpsUtils.openGPS(getBaseContext());
				}

				launchNavigator2();
			}
			break;

		case R.id.phone_linear:
			// 打电话
			Intent phone = new Intent();
			phone.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does not
			// place the call.
			phone.setData(Uri.parse("tel:" + news.getPhone()));
			startActivity(phone);
			break;

		case R.id.fenxiang_linear:
			// 分享
			String content = new StringBuilder().append(news.getName()).append("  ").append(URLS.LIEE_SHARE).append("?id=")
					.append(news.getNid()).append("&mode=0").toString();

			String targetUrl = new StringBuilder().append(URLS.LIEE_SHARE).append("?id=").append(news.getNid()).append("&mode=0")
					.toString();

			// Sets the order in which these platforms appear on the share board.
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE);

			// qq
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LifeDetail.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqSsoHandler.addToSocialSDK();

			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(content);
			qqShareContent.setTitle(news.getName());
			qqShareContent.setShareImage(new UMImage(LifeDetail.this, news.getLogoImg()));
			qqShareContent.setTargetUrl(targetUrl);
			// Each platform gets its own content object with the same text, title, logo image and
			// target URL.
			mController.setShareMedia(qqShareContent);

			// 微信
			String appID = URLS.WXAPPID;
			String appSecret = URLS.WXAPPSECRET;
			// 添加微信平台
			UMWXHandler wxHandler = new UMWXHandler(LifeDetail.this, appID, appSecret);
			wxHandler.addToSocialSDK();

			// 支持微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(LifeDetail.this, appID, appSecret);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();

			// 添加短信
			SmsHandler smsHandler = new SmsHandler();
			smsHandler.addToSocialSDK();

			// 添加email
			EmailHandler emailHandler = new EmailHandler();
			emailHandler.addToSocialSDK();

			WeiXinShareContent weixinContent = new WeiXinShareContent();
			// 设置分享文字
			weixinContent.setShareContent(content);
			weixinContent.setTitle(news.getName());
			weixinContent.setTargetUrl(targetUrl);
			weixinContent.setShareImage(new UMImage(getBaseContext(), news.getLogoImg()));
			mController.setShareMedia(weixinContent);

			// 支持微信朋友圈
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(content);
			circleMedia.setTitle(news.getName());
			circleMedia.setShareImage(new UMImage(getBaseContext(), news.getLogoImg()));
			circleMedia.setTargetUrl(targetUrl);
			mController.setShareMedia(circleMedia);

			mController.setShareContent(content);
			mController.openShare(this, false);

			// Marks the board as open for onKeyDown.
			isshare = true;
			menu.dismiss();
			break;

		case R.id.shouchang_linear:
			// 收藏，取消收藏
			if (!colum.getIsLogin()) {
				try {
					if (isshouchang) {
						// 本地取消收藏
						DBUtils.getInstance(this).dbu.delete(News.class, WhereBuilder.b("nid", "=", news.getNid()));

						shouchang_img.setImageResource(R.drawable.shouchang);
						shouchang_text.setText("收藏");
						isshouchang = false;

						menu.dismiss();
						Toast.makeText(getBaseContext(), "取消本地收藏成功!", Toast.LENGTH_SHORT).show();
					} else {
						// 加入收藏
						DBUtils.getInstance(this).dbu.save(news);

						shouchang_img.setImageResource(R.drawable.shouchang_yes);
						shouchang_text.setText("取消收藏");
						isshouchang = true;

						menu.dismiss();
						Toast.makeText(getBaseContext(), "本地收藏成功!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (isshouchang) {
					// 云端取消收藏
					RequestParams rp = new RequestParams();
					rp.addBodyParameter("cid", news.getNid());
					rp.addBodyParameter("memberId", UserInfo.getUser().getUid());

					HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.POST, URLS.SHOUCHANG_DELETE, rp, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jo = new JSONObject(responseInfo.result);
								// Only status 0 flips the state; any other status leaves the icon
								// and flag unchanged without a message.
								if (jo.getInt("status") == 0) {
									shouchang_img.setImageResource(R.drawable.shouchang);
									shouchang_text.setText("收藏");
									isshouchang = false;

									menu.dismiss();
									Toast.makeText(getBaseContext(), "取消云端收藏成功!", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getBaseContext(), "取消云端收藏失败!", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					// 加入云端收藏
					RequestParams rp = new RequestParams();
					rp.addBodyParameter("cid", news.getNid());
					rp.addBodyParameter("memberId", UserInfo.getUser().getUid());
					rp.addBodyParameter("type", "around");
					rp.addBodyParameter("title", news.getName());

					HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.POST, URLS.SHOUCHANG_ADD, rp, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jo = new JSONObject(responseInfo.result);
								// As with removal, the favourite is only shown as added after the
								// server answers with status 0.
								if (jo.getInt("status") == 0) {
									shouchang_img.setImageResource(R.drawable.shouchang_yes);
									shouchang_text.setText("取消收藏");
									isshouchang = true;

									menu.dismiss();
									Toast.makeText(getBaseContext(), "云端收藏成功!", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sets the initial favourite state. With a logged-in user it asks the server, where status 0
	 * means already favourited. Otherwise it looks for a local row with the same nid. A network
	 * failure leaves the default unfavourited state.
	 */
	private void isShouChang() {
		if (UserInfo.getUser() != null) {
			// 查询是否已收藏
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("cid", news.getNid());
			rp.addBodyParameter("memberId", UserInfo.getUser().getUid());

			HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, URLS.SHOUCHANG_FIND, rp, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						if (jo.getInt("status") == 0) {
							isshouchang = true;
							shouchang_img.setImageResource(R.drawable.shouchang_yes);
							shouchang_text.setText("取消收藏");
						} else {
							isshouchang = false;
							shouchang_img.setImageResource(R.drawable.shouchang);
							shouchang_text.setText("收藏");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		} else {
			// 本地
			try {
				News sc = DBUtils.getInstance(this).dbu.findFirst(Selector.from(News.class).where("nid", "=", news.getNid()));
				if (sc != null) {
					isshouchang = true;
					shouchang_img.setImageResource(R.drawable.shouchang_yes);
					shouchang_text.setText("取消收藏");
				} else {
					isshouchang = false;
					shouchang_img.setImageResource(R.drawable.shouchang);
					shouchang_text.setText("收藏");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles the popup, anchored directly below the function_linear view.
	 */
	private void show() {
		if (menu.isShowing()) {
			menu.dismiss();
		} else {
			menu.showAsDropDown(findViewById(R.id.function_linear), 0, 0);
		}
	}

	private void initMenu() {
		menu_layout = getLayoutInflater().inflate(R.layout.lifedetail_menu, null);
		// The popup is 140 by 125 dp, converted to pixels for this screen.
		menu = new PopupWindow(menu_layout, DisplayUtils.dip2px(140, this), DisplayUtils.dip2px(125, this));

		fenxiang_linear = (LinearLayout) menu_layout.findViewById(R.id.fenxiang_linear);
		shouchang_linear = (LinearLayout) menu_layout.findViewById(R.id.shouchang_linear);
		write_linear = (LinearLayout) menu_layout.findViewById(R.id.write_linear);

		shouchang_img = (ImageView) menu_layout.findViewById(R.id.shouchang_img);
		shouchang_text = (TextView) menu_layout.findViewById(R.id.shouchang_text);

		fenxiang_linear.setOnClickListener(this);
		shouchang_linear.setOnClickListener(this);
		write_linear.setOnClickListener(this);
	}

	// 返回键：分享面板打开时先关闭分享面板
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, an open share board is closed and false is returned. Otherwise the default back
		// handling runs and true is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isshare) {
				isshare = false;
				mController.dismissShareBoard();
			} else {
				super.onKeyDown(keyCode, event);
				return true;
			}
		}

		return false;

	}

	/**
	 * Hands both points to the navigation manager. Its callback forwards the configuration bundle
	 * to LifeDetailNavigator, and the downloader callback does nothing.
	 */
	private void launchNavigator2() {
		BaiduNaviManager.getInstance().launchNavigator(LifeDetail.this, mStartPoint, mEndPoint, 2,
				true,
				1, new BaiduNaviManager.OnStartNavigationListener() {

					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Intent intent = new Intent(LifeDetail.this, LifeDetailNavigator.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {
					}
				});
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Every non-null fix replaces the start point, tagged with the same GCJ02 type as
				// the end point.
				mStartPoint = new BNaviPoint(location.getLongitude(), location.getLatitude(), location.getAddrStr(), BNaviPoint.CoordinateType.GCJ02);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the location client before the base teardown so no more fixes arrive for this
		// screen.
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		
		// Runs only if the address row was tapped with both points known, which clears isfirst,
		// and GPS was recorded as off at that first tap; GpsUtils.openGPS is then called again.
		if (!isfirst && !gpsIsOpen) {
			GpsUtils.openGPS(getBaseContext());
		}
	}
}
