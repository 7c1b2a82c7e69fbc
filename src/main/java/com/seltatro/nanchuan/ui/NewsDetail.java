/*
 * Shows one news item in a WebView, or an activity item when the intent flag "exercise" is set,
 * loading it from a detail address built from the item's nid. An action-bar button toggles a popup
 * menu with rows for sharing, bookmarking, font size and voting. onCreate reads the intent extras
 * first, because the action bar, the controls and the WebView setup all branch on isExercise or
 * read news. The bookmark state is held in isshouchang and mirrored in the menu's icon and label.
 * isShouChang fills it at start from the server or from the local database, and each bookmark tap
 * flips it the same way. isshare records that the share board was opened, so that Back closes that
 * board before it leaves the screen.
 */
package com.seltatro.nanchuan.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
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
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.ColumValue;
import com.seltatro.nanchuan.common.FontSize;
import com.seltatro.nanchuan.common.SPInfo;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.util.DBUtils;
import com.seltatro.nanchuan.util.DisplayUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.widget.CustomAlertDialog;
import com.seltatro.nanchuan.widget.CustomHorizontalProgressBar;
import com.seltatro.nanchuan.widget.CustomProgressFontDialog;

import org.json.JSONObject;

public class NewsDetail extends BaseActivity implements View.OnClickListener {

	private RelativeLayout detail_relat;
	private WebView detail_webView;
	private News news;
	private boolean isExercise;
	/**
	 * Base detail address. initWebView and the share text both append "?mode=0&id=" and the nid to
	 * it, so it must be switched in onCreate before initWebView runs for exercise items to load
	 * the activity page.
	 */
	private String url=URLS.NEWS_DETAIL;//默认是新闻详情地址，exercise时为活动详情地址
	private CustomHorizontalProgressBar load_progressBar;
	
	private View customView;
	
	private View menu_layout;
	private PopupWindow menu;
	
	private LinearLayout write_linear;
	private LinearLayout fenxiang_linear;
	private LinearLayout shouchang_linear;
	private LinearLayout font_linear;
	private LinearLayout vote_linear;
	
	private ImageView shouchang_img;
	private TextView shouchang_text;
	
	/**
	 * True when the current item is bookmarked, locally or on the server. It decides whether the
	 * next bookmark tap deletes or saves, and must stay in step with shouchang_img and
	 * shouchang_text.
	 */
	private boolean isshouchang=false;
	
	/**
	 * Font size read from the SETUP preferences, or FontSize.normal when absent. It is passed
	 * as-is into the page's resetFont script call once loading finishes.
	 */
	private String fontsize;
	
	private SharedPreferences sp;
	private ColumValue colum;
	
	/**
	 * Set when the share board is opened and cleared by the next Back press, which then only
	 * dismisses the board.
	 */
	private boolean isshare;
	
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.newsdetail);
		// Every later step dereferences news, so the launching intent must carry a News under
		// "news".
		news = (News) getIntent().getSerializableExtra("news");
		isExercise=getIntent().getBooleanExtra("exercise", false);
		// This must run before setActionBar, initControls and initWebView, which all read
		// isExercise or url.
		if(isExercise){
			url=URLS.ACTIVITY_DETAIL;
		}
		sp=getSharedPreferences(SPInfo.SETUP, MODE_PRIVATE);
		colum=new ColumValue(this);
		fontsize=sp.getString("fontsize", FontSize.normal);
		setActionBar();
		initWebView();
		initControls();
		// initMenu must come before isShouChang, whose local branch and callbacks write to
		// shouchang_img and shouchang_text, which are only looked up in initMenu.
		initMenu();
		isShouChang();
	}

	/**
	 * Replaces the stock title and logo with a custom layout holding the back, comments and menu
	 * buttons, all routed to this activity's onClick. For exercise items the comments and menu
	 * buttons are hidden, so the popup menu cannot be opened.
	 */
	public void setActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		customView = getLayoutInflater().inflate(
				R.layout.actionbar_custom_detail, null);
		ab.setCustomView(customView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		ab.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.actionbar_bg));
		
		Button back_btn=(Button) customView.findViewById(R.id.back_btn);
		Button comments_btn=(Button) customView.findViewById(R.id.comments_btn);
		Button function_btn=(Button) customView.findViewById(R.id.function_btn);
		
		back_btn.setOnClickListener(this);
		comments_btn.setOnClickListener(this);
		function_btn.setOnClickListener(this);
		
		if(isExercise){
			comments_btn.setVisibility(View.GONE);
			function_btn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * For exercise items the write-comment bar is swapped for a dial button labelled with the
	 * item's phone number.
	 */
	private void initControls(){
		write_linear=(LinearLayout) findViewById(R.id.write_linear);
		write_linear.setOnClickListener(this);
		if(isExercise){
			write_linear.setVisibility(View.GONE);
			Button phoneBtn=(Button) findViewById(R.id.phone_btn);
			phoneBtn.setVisibility(View.VISIBLE);
			phoneBtn.setText("一键拨打："+news.getPhone());
		}
	}

	/**
	 * Images from the network stay blocked until onPageFinished, so the text shows before images
	 * download. Load progress drives the bar until 100 hides it.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebView() {
		load_progressBar=(CustomHorizontalProgressBar) findViewById(R.id.load_progress);
		
		detail_relat = (RelativeLayout) findViewById(R.id.detail_relat);
		detail_webView = (WebView) findViewById(R.id.detail_webview);
		detail_webView.getSettings().setJavaScriptEnabled(true);//设置js可用
		detail_webView.getSettings().setSupportZoom(true);//支持变焦
		detail_webView.getSettings().setBlockNetworkImage(true);//阻塞网络图片的加载，页面加载完成后在WebViewClient中设置为false
		// With nid "42", the requested address is url followed by "?mode=0&id=42".
		detail_webView.loadUrl(url+"?mode=0&id="+ news.getNid());
		
		// Any touch on the content area closes the popup menu. Returning false leaves the event
		// unconsumed, so scrolling and taps still reach the views below.
		detail_relat.setOnTouchListener(new View.OnTouchListener() {
			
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
		
		detail_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				load_progressBar.setProgress(newProgress);
				if (newProgress == 100) {//当加载完成后，隐藏进度条
					load_progressBar.setVisibility(View.GONE);
				}
			}
		});
		detail_webView.setWebViewClient(new WebViewClient() {
	            @Override
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                // This runs after each finished page and calls the page's own resetFont
	                // function with the saved size, e.g. "javascript:resetFont(16)" for a stored
	                // "16". The value is inserted unquoted.
	                detail_webView.loadUrl("javascript:resetFont("+fontsize+")");
	                // Re-enables the image loading that was blocked in initWebView.
	                detail_webView.getSettings().setBlockNetworkImage(false);
	            }
		});
	}

	/**
	 * One click handler for the action-bar buttons, the write-comment bar, the dial button and the
	 * four popup menu rows, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.comments_btn://评论列表
			Intent c_intent = new Intent(this, NewsCommentList.class);
			c_intent.putExtra("news", news);
			startActivity(c_intent);
			break;
		case R.id.function_btn:
			show();
			break;
		case R.id.write_linear://写评论
			if (!colum.getIsLogin()) {// 如果未登录
				final CustomAlertDialog cad=new CustomAlertDialog(this);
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
						Intent intent=new Intent(NewsDetail.this, Login.class);
						startActivity(intent);
						cad.dismiss();
					}
				});
			} else {
				Intent intent = new Intent(this, WriteNewsComment.class);
				intent.putExtra("news", news);
				startActivity(intent);
				overridePendingTransition(R.anim.push_down_in, R.anim.none);
			}
			break;
		case R.id.fenxiang_linear:// 分享
			// content is the title, two spaces, then the same detail address the WebView loaded;
			// targetUrl is that address alone.
			String content = news.getTitle() + "  "+url+"?mode=0&id=" + news.getNid();
			String targetUrl=url+"?mode=0&id=" + news.getNid();
			// Registers QQ, WeChat, WeChat Moments, SMS and email handlers and sets one share
			// content per platform, all with the same text, title, list image and link, then opens
			// the share board. All of this repeats on every tap.
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE);
			UMQQSsoHandler qqSsoHandler=new UMQQSsoHandler(NewsDetail.this,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqSsoHandler.addToSocialSDK();
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(content);
			qqShareContent.setTitle(news.getTitle());
			qqShareContent.setShareImage(new UMImage(NewsDetail.this, news.getListImg()));
			qqShareContent.setTargetUrl(targetUrl);
			mController.setShareMedia(qqShareContent);

			// 微信
			String appID =  URLS.WXAPPID;
			String appSecret = URLS.WXAPPSECRET;
			// 添加微信平台
			UMWXHandler wxHandler = new UMWXHandler(NewsDetail.this, appID, appSecret);
			wxHandler.addToSocialSDK();
			// 支持微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(NewsDetail.this, appID, appSecret);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			//短信
			SmsHandler smsHandler = new SmsHandler();
			smsHandler.addToSocialSDK();
			//email
			EmailHandler emailHandler=new EmailHandler();
			emailHandler.addToSocialSDK();
			
			// 微信分享内容
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(content);
			weixinContent.setTitle(news.getTitle());
			weixinContent.setTargetUrl(targetUrl);
			weixinContent.setShareImage(new UMImage(getBaseContext(),  news.getListImg()));
			mController.setShareMedia(weixinContent);
			
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(content);
			circleMedia.setTitle(news.getTitle());
			circleMedia.setShareImage(new UMImage(getBaseContext(), news.getListImg()));
			circleMedia.setTargetUrl(targetUrl);
			mController.setShareMedia(circleMedia);

			mController.setShareContent(content);
			mController.openShare(this, false);
			// Lets onKeyDown close the board on the next Back press instead of leaving the screen.
			isshare=true;
			menu.dismiss();
			break;
		case R.id.shouchang_linear://收藏
			// When not logged in, the bookmark is kept in the local News table keyed by nid. The
			// icon, label and flag change only when the database call returns without throwing,
			// since an exception jumps straight to the catch and leaves the menu open.
			if (!colum.getIsLogin()) {
				try {
					if(isshouchang){//存在本地收藏,取消收藏
						// Deletes every row whose nid matches.
						DBUtils.getInstance(this).dbu.delete(News.class, WhereBuilder.b("nid", "=", news.getNid()));
						shouchang_img.setImageResource(R.drawable.shouchang);
						shouchang_text.setText("收藏");
						isshouchang=false;
						menu.dismiss();
						Toast.makeText(getBaseContext(), "取消本地收藏成功!", Toast.LENGTH_SHORT).show();
					}else{//未收藏，进行本地收藏
						// Stores the whole News object as a row.
						DBUtils.getInstance(this).dbu.save(news);
						shouchang_img.setImageResource(R.drawable.shouchang_yes);
						shouchang_text.setText("取消收藏");
						isshouchang=true;
						menu.dismiss();
						Toast.makeText(getBaseContext(), "本地收藏成功!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// When logged in, the request body carries cid (the nid) and memberId. The icon,
				// label and flag change only when the server's JSON has status 0; any other
				// status, a parse error or a failure leaves them and the menu unchanged.
				if(isshouchang){//云端取消收藏
					RequestParams rp=new RequestParams();
					rp.addBodyParameter("cid", news.getNid());
					rp.addBodyParameter("memberId", UserInfo.getUser().getUid());
					HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.POST, URLS.SHOUCHANG_DELETE, rp, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jo=new JSONObject(responseInfo.result);
								if(jo.getInt("status")==0){
									shouchang_img.setImageResource(R.drawable.shouchang);
									shouchang_text.setText("收藏");
									isshouchang=false;
									menu.dismiss();
									Toast.makeText(getBaseContext(), "取消云端收藏成功!", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
				}else{//进行云端收藏
					RequestParams rp=new RequestParams();
					rp.addBodyParameter("cid", news.getNid());
					rp.addBodyParameter("memberId", UserInfo.getUser().getUid());
					// The add request also sends type "news" and the title, which the delete
					// request does not.
					rp.addBodyParameter("type", "news");
					rp.addBodyParameter("title", news.getTitle());
					HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.POST, URLS.SHOUCHANG_ADD, rp, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jo=new JSONObject(responseInfo.result);
								if(jo.getInt("status")==0){
									shouchang_img.setImageResource(R.drawable.shouchang_yes);
									shouchang_text.setText("取消收藏");
									isshouchang=true;
									menu.dismiss();
									Toast.makeText(getBaseContext(), "云端收藏成功!", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							Log.i("tag", "failure----->"+msg);
						}
					});
				}
			}
			break;
		case R.id.phone_btn://拨打电话
			Intent phone=new Intent();
			phone.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			phone.setData(Uri.parse("tel:"+news.getPhone()));
			startActivity(phone);
			break;
		case R.id.font_linear://设置字体大小
			// The dialog receives the WebView so it can change the page's font directly.
			new CustomProgressFontDialog(this, detail_webView);
			menu.dismiss();
			break;
		case R.id.vote_linear://投票
			if(!colum.getIsLogin()){
				final CustomAlertDialog cad=new CustomAlertDialog(this);
				cad.setTitle("提示");
				cad.setMessage("登录后才能投票!");
				cad.setLeftButton("取消", new CustomAlertDialog.MyDialogInt() {
					
					@Override
					public void onClick(View view) {
						cad.dismiss();
					}
				});
				cad.setRightButton("去登录", new CustomAlertDialog.MyDialogInt() {
					
					@Override
					public void onClick(View view) {
						Intent intent=new Intent(NewsDetail.this, Login.class);
						startActivity(intent);
						cad.dismiss();
					}
				});
			}else{
				// Voting needs a non-null vote value other than "0". Only "1" opens
				// SpecialListActivity in vote mode. Any other value, such as "2", does nothing,
				// and null or "0" shows the not-allowed toast. The menu closes in every case.
				if(news!=null&&news.getVote()!=null&&!news.getVote().equals("0")){//新闻带投票属性
					if(news.getVote().equals("1")){//投票类型为1
						Intent vote=new Intent(this, SpecialListActivity.class);
						vote.putExtra("vote", true);
						vote.putExtra("news", news);
						startActivity(vote);
					}
				}else{
					Toast.makeText(this, "该新闻暂时不允许投票!", Toast.LENGTH_SHORT).show();
				}
			}
			menu.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * This runs once from onCreate. The server branch sets the flag asynchronously, so until the
	 * response arrives isshouchang stays false and the menu shows the unbookmarked icon; a failed
	 * request leaves it that way.
	 */
	private void isShouChang(){//检测是否已收藏，已登录查找云端，未登录查找本地
		if(UserInfo.getUser()!=null){//账户登录
			RequestParams rp=new RequestParams();
			rp.addBodyParameter("cid", news.getNid());
			rp.addBodyParameter("memberId", UserInfo.getUser().getUid());
			HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, URLS.SHOUCHANG_FIND, rp, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject result=new JSONObject(responseInfo.result);
						// Status 0 from SHOUCHANG_FIND means bookmarked; any other status means
						// not.
						if(result.getInt("status")==0){
							isshouchang=true;
							shouchang_img.setImageResource(R.drawable.shouchang_yes);
							shouchang_text.setText("取消收藏");
						}else{
							isshouchang=false;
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
		}else{//本地收藏
			try {
				// findFirst yields null when no row matches the nid, which is the unbookmarked
				// case below.
				News sc=DBUtils.getInstance(this).dbu.findFirst(Selector.from(News.class).where("nid", "=", news.getNid()));
				if(sc!=null){//存在收藏
					isshouchang=true;
					shouchang_img.setImageResource(R.drawable.shouchang_yes);
					shouchang_text.setText("取消收藏");
				}else{//未收藏
					isshouchang=false;
					shouchang_img.setImageResource(R.drawable.shouchang);
					shouchang_text.setText("收藏");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the popup once per activity, 140 by 170 dp converted to pixels, and wires its four
	 * rows to onClick. The bookmark icon and label views are kept in fields for later updates.
	 */
	private void initMenu(){
		menu_layout=getLayoutInflater().inflate(R.layout.newsdetail_menu, null);
		menu=new PopupWindow(menu_layout, DisplayUtils.dip2px(140, this), DisplayUtils.dip2px(170, this));
		
		fenxiang_linear=(LinearLayout) menu_layout.findViewById(R.id.fenxiang_linear);
		shouchang_linear=(LinearLayout) menu_layout.findViewById(R.id.shouchang_linear);
		font_linear=(LinearLayout) menu_layout.findViewById(R.id.font_linear);
		vote_linear=(LinearLayout) menu_layout.findViewById(R.id.vote_linear);
		shouchang_img=(ImageView) menu_layout.findViewById(R.id.shouchang_img);
		shouchang_text=(TextView) menu_layout.findViewById(R.id.shouchang_text);
		
		fenxiang_linear.setOnClickListener(this);
		shouchang_linear.setOnClickListener(this);
		font_linear.setOnClickListener(this);
		vote_linear.setOnClickListener(this);
	}
	
	/**
	 * Toggles the popup: it opens below the function_linear view with no offset, or closes if
	 * already showing.
	 */
	private void show(){
		if(menu.isShowing()){
			menu.dismiss();
		}else{
			menu.showAsDropDown(findViewById(R.id.function_linear), 0, 0);
		}
	}
	
	/**
	 * Back first closes an open share board and returns false without leaving. A later Back goes
	 * to the superclass, which normally finishes the activity. Any other key returns false without
	 * reaching the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isshare){
				isshare=false;
				mController.dismissShareBoard();
				return false;
			}else{
				super.onKeyDown(keyCode, event);
				return true;
			}
		}
		return false;
	}

}
