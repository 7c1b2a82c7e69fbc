/*
 * Displays the web page of one Search entry passed in under "bm". The entry's name becomes the
 * action bar title and its URL is loaded into a WebView that has JavaScript and zoom enabled. A
 * horizontal bar follows the load progress and disappears when the page is complete.
 */
package com.seltatro.nanchuan.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.Search;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.widget.CustomHorizontalProgressBar;

public class BianMinDetail extends BaseActivity {
    private WebView bianming_webView;
    private CustomHorizontalProgressBar load_progressBar;
    private Search bm;
    private View customView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bianmingdetail);
        // Must be read before setActionBar and initWebView, both of which dereference bm; starting
        // this screen without the extra fails.
        bm=(Search)getIntent().getSerializableExtra("bm");
        setActionBar();
        initWebView();
    }

    public void setActionBar(){
        ActionBar bar=getSupportActionBar();
        customView = getLayoutInflater().inflate(R.layout.custombar, null);
        ActionBarUtils.setActionBarProperty(BianMinDetail.this, bar, customView, bm.getName());
    }
    private void initWebView(){
        load_progressBar=(CustomHorizontalProgressBar)findViewById(R.id.load_progress);
        bianming_webView=(WebView)findViewById(R.id.bianming_webview);
        // Settings are applied before loadUrl so the first load already uses them.
        bianming_webView.getSettings().setJavaScriptEnabled(true);
        bianming_webView.getSettings().setSupportZoom(true);
        bianming_webView.getSettings().setBuiltInZoomControls(true);
        bianming_webView.getSettings().setUseWideViewPort(true);/*当加载的网页需要重新布局，比如说当用户请求了一个移动版的页面。*/
        bianming_webView.loadUrl(bm.getUrl());
        bianming_webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                load_progressBar.setProgress(newProgress);
                // The bar tracks progress 0-100 and is removed from the layout at 100 rather than
                // hidden, so it takes no space afterwards.
                if(newProgress==100){
                    load_progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
