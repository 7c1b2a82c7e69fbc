/*
 * Shows the results of a news item's vote without allowing a submit. It loads the same vote-detail
 * response as the voting screen for the News passed under the "news" extra and parses it into one
 * Vote in vlist. It hands that list to the result adapter and fills the deadline and
 * participant-count headers from it. It reuses the voting layout and hides its submit button, so
 * nothing is posted from this screen.
 */
package com.seltatro.nanchuan.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.adapter.ListViewNewsVoteResultAdapter;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.bean.Vote;
import com.seltatro.nanchuan.bean.VoteOptions;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.widget.CustomLoadProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: NewsVoteResultList.java 资讯投票结果列表
 */
public class NewsVoteResultList extends BaseActivity {
    /************************ 变量定义 ********************************/
    private View root_relat;

    private CustomLoadProgress loadProgress;

    /**
     * Shared with the result adapter. loadData adds at most one Vote and then notifies the
     * adapter.
     */
    private List<Vote> vlist = new ArrayList<Vote>();

    private ListViewNewsVoteResultAdapter voteAdapter;

    private ListView vListView;

    private Button enter_btn;

    private News news;

    private TextView time_text, num_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the voting screen; initControls hides the submit button in it.
        setContentView(R.layout.newsvotelist);
        news = (News) getIntent().getSerializableExtra("news");
        /************************ 初始化HTTP */
        http = new HttpUtils();
        http.configDefaultHttpCacheExpiry(0);
        /************************ 初始化Control */
        setActionBar();
        initControls();
    }

    //ActionBar
    private View customView;

    private void setActionBar() {
        ActionBar bar = getSupportActionBar();
        customView = getLayoutInflater().inflate(R.layout.custombar, null);
        ActionBarUtils.setActionBarProperty(this, bar, customView, "投票结果");
    }

    private void initControls() {

        root_relat = (RelativeLayout) this.findViewById(R.id.root_relat);
        loadProgress = new CustomLoadProgress(this, getLayoutInflater(), root_relat, CustomLoadProgress.CIRCLE);
        // Called first with false. loadData later switches it to shown on success or calls
        // empty(...) on every failure path.
        loadProgress.setContentShown(false, true);

        vListView = (ListView) this.findViewById(R.id.vote_listview);
        // Uses the result adapter over the shared vlist, with the same row layout as the voting
        // list.
        voteAdapter = new ListViewNewsVoteResultAdapter(this.getBaseContext(), this, vlist, R.layout.newsvotelist_item);
        vListView.setAdapter(voteAdapter);
        time_text = (TextView) this.findViewById(R.id.time);
        num_text = (TextView) this.findViewById(R.id.num);
        enter_btn = (Button) this.findViewById(R.id.enter_btn);
        enter_btn.setVisibility(View.GONE); // 隐藏确定投票按钮

        loadData();
    }

    private void loadData() {
        // Requests VOTE_DETAIL with the news id through the shared HTTPUtils client, e.g. nid 12
        // gives ?id=12.
        HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.GET, URLS.VOTE_DETAIL + "?id=" + news.getNid(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    int state = jo.getInt("status");
                    // Only status 0 is parsed. Other statuses leave vlist empty and reach the
                    // "暂无数据!" branch.
                    if (state == 0) {
                        JSONObject jc = jo.getJSONObject("content");
                        Vote vote = new Vote();
                        vote.setId(jc.getString("id"));
                        vote.setTitle(jc.getString("title"));
                        vote.setContents(jc.getString("contents"));
                        vote.setStartTime(jc.getString("startTime"));
                        vote.setEndTime(jc.getString("endTime"));
                        vote.setType(jc.getString("type"));
                        // An empty countNum is stored as "0", so the header reads "0人参与投票" rather
                        // than just "人参与投票".
                        if (jc.getString("countNum") != null && !jc.getString("countNum").equals("")) {
                            vote.setCountNum(jc.getString("countNum"));
                        } else {
                            vote.setCountNum("0");
                        }

                        JSONArray jl = jc.getJSONArray("list");
                        for (int j = 0; j < jl.length(); j++) {
                            JSONObject jd = jl.getJSONObject(j);
                            VoteOptions vo = new VoteOptions();
                            vo.setCount(jd.getString("count"));
                            vo.setOptionContent(jd.getString("optionContent"));
                            vo.setId(jd.getString("id"));
                            // Each option's icon path is prefixed with URLS.HOST.
                            vo.setOptionIcon((URLS.HOST) + jd.getString("optionIcon"));
                            vote.getVlist().add(vo);
                        }
                        vlist.add(vote);
                    }
                    // The headers read the first vote, which is the only one this response adds.
                    if (vlist.size() > 0) {
                        time_text.setText("截止日期:" + vlist.get(0).getEndTime());
                        num_text.setText(vlist.get(0).getCountNum() + "人参与投票");
                        voteAdapter.notifyDataSetChanged();

                        loadProgress.setContentShown(true, true);
                    } else {
                        loadProgress.empty("暂无数据!");
                    }
                } catch (Exception e) {
                    // Missing keys or malformed JSON end up here, and the exception message
                    // becomes the empty-state text.
                    e.printStackTrace();
                    loadProgress.empty(e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a network error, the library's message is shown in place of the list.
                loadProgress.empty(msg);
            }
        });
    }

    private HttpUtils http;

}
