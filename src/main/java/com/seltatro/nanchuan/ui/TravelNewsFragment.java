/*
 * Fragment that loads a fixed page into a WebView with JavaScript, zoom controls and a wide
 * viewport. Images are blocked when the ColumValue no-photo setting is on. A progress bar follows
 * the load and is hidden once it reaches 100.
 */
package com.seltatro.nanchuan.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.Search;
import com.seltatro.nanchuan.common.ColumValue;
import com.seltatro.nanchuan.widget.CustomHorizontalProgressBar;

/**
 * 阳关连线部分显示界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class TravelNewsFragment extends Fragment {

	private WebView bianming_webView;

	private Search bm;
	
	private ColumValue colum;
	
	private CustomHorizontalProgressBar load_progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made in onCreate, which runs before onCreateView, so initWebView can read the no-photo
		// setting.
		colum = new ColumValue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bianmingdetail, container, false);
		initWebView(view);
		return view;
	}

	private void initWebView(View view) {
		load_progressBar=(CustomHorizontalProgressBar)view.findViewById(R.id.load_progress);
		bianming_webView=(WebView)view.findViewById(R.id.bianming_webview);
		bianming_webView.getSettings().setJavaScriptEnabled(true);
		bianming_webView.getSettings().setSupportZoom(true);
		bianming_webView.getSettings().setBuiltInZoomControls(true);
		bianming_webView.getSettings().setUseWideViewPort(true);
		// The same setting drives both calls: when true, network images are blocked and
		// auto-loading is off; when false, both allow images.
		bianming_webView.getSettings().setBlockNetworkImage(colum.getIsNoPhoto());
		bianming_webView.getSettings().setLoadsImagesAutomatically(!colum.getIsNoPhoto());
		String url="http://forum.example/forum.php?mobile=yes";
		bianming_webView.loadUrl(url);
		bianming_webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				load_progressBar.setProgress(newProgress);
				// At 100 the load is done; the bar is hidden and this code never shows it again.
				if(newProgress==100){
					load_progressBar.setVisibility(View.GONE);
				}
			}
		});
	}
}
