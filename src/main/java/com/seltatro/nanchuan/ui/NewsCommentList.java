/*
 * Shows the paged comments of one news item, which arrives in the intent extra "news". At start
 * the list is filled from a locally saved copy and the list view's auto pull is called. The
 * XListView refresh and load-more callbacks both go through loadData, which fetches one page over
 * HTTP and parses the JSON into Comment objects. It then replaces or extends the shared clist and
 * saves clist back to the local store. pageNo tracks the next zero-based page to request. Tapping
 * the write area either asks the user to log in or opens the comment editor, and every resume
 * reloads the first page.
 */
package com.seltatro.nanchuan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.adapter.ListViewCommentAdapter;
import com.seltatro.nanchuan.app.AppContext;
import com.seltatro.nanchuan.bean.Comment;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.NetworkUtils;
import com.seltatro.nanchuan.util.StringUtils;
import com.seltatro.nanchuan.widget.CustomAlertDialog;
import com.seltatro.nanchuan.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCommentList extends BaseActivity implements
        View.OnClickListener {

    /**
     * Backing list shared by the adapter, the cache reader and loadData; the adapter only redraws
     * after notifyDataSetChanged, which complate and firstReadCache call after changing it.
     */
    private List<Comment> clist = new ArrayList<Comment>();
    private News news;
    private XListView mListView;
    private ListViewCommentAdapter mAdpater;
    private View customView;
    private AppContext appContext;
    private LinearLayout write_linear;
    /**
     * Zero-based index of the next page for load-more; the server is asked for pageNo + 1.
     */
    private int pageNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) this.getApplication();
        setContentView(R.layout.news_commentlist);
        // news is used without a null check in initControls and loadData, so the starting intent
        // must carry a News under "news".
        news = (News) this.getIntent().getSerializableExtra("news");
        setActionBar();
        initControls();
    }

    private void setActionBar() {
        ActionBar bar = getSupportActionBar();
        customView = this.getLayoutInflater().inflate(R.layout.custombar, null);
        ActionBarUtils.setActionBarProperty(this, bar, customView, "评论列表 ");
    }

    private void initControls() {
        write_linear = (LinearLayout) this.findViewById(R.id.write_linear);
        mListView = (XListView) this.findViewById(R.id.comment_listview);
        mAdpater = new ListViewCommentAdapter(this, clist,
                R.layout.news_commentlist_item);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setAdapter(mAdpater);
        write_linear.setOnClickListener(this);
        // 读取缓存，第一次加载本地缓存数据
        firstReadCache("comment_" + news.getNid() + "_0");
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
    }

    /**
     * num is the zero-based page and handle picks replace (Refresh) or append (LoadMore). Example:
     * a refresh calls loadData(0, Refresh), which sets pageNo to 1. The next load-more calls
     * loadData(1, LoadMore), which asks for pager.pageNumber=2 and on success sets pageNo to 2.
     */
    public void loadData(final int num, final int handle) {
        final String key = "comment_" + news.getNid() + "_" + num;
        // Set before the request, so a refresh resets paging to page 1 even if the request then
        // fails.
        if (handle == XListView.Refresh) pageNo = num + 1;
        if (NetworkUtils.isNetworkAvailable(this)) {
            HTTPUtils.getInstance(this)
                    .getHttp()
                    .send(HttpRequest.HttpMethod.GET,
                            URLS.NEWS_COMMENT_LIST + "?cid=" + news.getNid()
                                    + "&pager.pageNumber=" + (num + 1),
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> responseInfo) {
                                    try {
                                        Log.i("tag",
                                                "comment-------->"
                                                        + responseInfo.result);
                                        List<Comment> temp = new ArrayList<Comment>();
                                        JSONObject jo = new JSONObject(
                                                responseInfo.result);
                                        // With a non-zero status temp stays empty; a refresh then
                                        // empties clist, and the size check below turns load-more
                                        // off.
                                        if (jo.getInt("status") == 0) {
                                            mListView.setPullLoadEnable(true);
                                            pageNo = num + 1;// 加载成功后才翻页
                                            JSONArray ja = jo
                                                    .getJSONArray("content");
                                            for (int i = 0; i < ja.length(); i++) {
                                                JSONObject data = ja
                                                        .getJSONObject(i);
                                                Comment cm = new Comment();
                                                cm.setContent(data
                                                        .getString("content"));
                                                // The creation date is turned into display text by
                                                // StringUtils.friendly_time before storing, so
                                                // cached comments keep the text formed when they
                                                // were loaded.
                                                cm.setTime(StringUtils
                                                        .friendly_time(data
                                                                .getString("createDate")));
                                                // The user name comes from the nested member object;
                                                // if member or users is absent, a JSONException is
                                                // raised and handled by the catch below as a failed
                                                // load.
                                                cm.setUsername(data
                                                        .getJSONObject("member")
                                                        .getString("users"));
                                                temp.add(cm);
                                            }
                                        }
                                        if (handle == XListView.Refresh) {
                                            clist.clear();
                                            clist.addAll(temp);
                                        } else if (handle == XListView.LoadMore) {
                                            clist.addAll(temp);
                                        }
                                        // A page shorter than URLS.PAGESIZE is taken as the last
                                        // one, so pulling for more is switched off and the list
                                        // shows its no-data state.
                                        if (temp.size() == 0
                                                || temp.size() < URLS.PAGESIZE) {
                                            mListView.setPullLoadEnable(false);
                                            mListView.noData();
                                        }
                                        // Safe to clear because addAll has already copied temp's
                                        // elements into clist.
                                        temp.clear();
                                        // The whole accumulated list is stored under this page's
                                        // key, so the entry for page n holds pages 0 to n; the
                                        // cast relies on clist being an ArrayList.
                                        appContext.saveObject(
                                                (Serializable) clist, key);
                                        // complate runs on every outcome so that the refresh and
                                        // load-more indicators stop.
                                        complate(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(),
                                                "加载数据失败!", Toast.LENGTH_SHORT)
                                                .show();
                                        // Any parse or field error lands here, after clist may
                                        // already have been changed.
                                        complate(false);
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error,
                                        String msg) {
                                    Toast.makeText(getApplicationContext(),
                                            "网络或者数据异常!", Toast.LENGTH_SHORT)
                                            .show();
                                    complate(false);
                                }
                            });
        } else {
            // With no network no request is sent, and the indicators are stopped with a failed
            // state.
            complate(false);
            Toast.makeText(getApplicationContext(), "连接网络失败!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // 第一次从本地读取
    private void firstReadCache(final String key) {
        // readcache appends rather than replaces; it is called once, while clist is still empty.
        readcache(key);
        mAdpater.notifyDataSetChanged();
        // 第一次进入时自动刷新数据
        mListView.autoPull();
    }

    private void readcache(String key) {
        @SuppressWarnings("unchecked")
        List<Comment> nlist = (List<Comment>) appContext.readObject(key);
        // A null result leaves the list as it is.
        if (nlist != null)
            clist.addAll(nlist);
    }

    /**
     * Notifies the adapter first, then stops both indicators whichever operation ran; state is
     * passed only to stopRefresh.
     */
    private void complate(boolean state) {
        mAdpater.notifyDataSetChanged();
        mListView.stopRefresh(state);
        mListView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.write_linear:
            // Without a logged-in user, a dialog is built whose right button opens Login and whose
            // left button just dismisses it.
            if (UserInfo.getUser() == null) {
                final CustomAlertDialog cad = new CustomAlertDialog(this);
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
                        Intent intent = new Intent(getBaseContext(),
                                Login.class);
                        startActivity(intent);
                        cad.dismiss();
                    }
                });
            } else {
                // A logged-in user goes to the editor with the same news item.
                Intent intent = new Intent(this, WriteNewsComment.class);
                intent.putExtra("news", news);
                startActivity(intent);
                overridePendingTransition(R.anim.push_down_in,
                        R.anim.none);
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first page is requested here in addition
        // to the autoPull in firstReadCache. Returning from the editor reloads page 0 and resets
        // pageNo to 1.
        loadData(0, XListView.Refresh);
    }

}
