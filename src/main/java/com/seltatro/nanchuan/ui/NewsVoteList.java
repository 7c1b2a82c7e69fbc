/*
 * Shows one news item's vote and submits the user's choices. onCreate reads the News passed under
 * the "news" extra and sets up the action bar. initControls then binds the views and starts
 * loadData, which fetches the vote detail by the news id, parses it into a single Vote in vlist,
 * and fills the adapter and the deadline and participant-count headers. onClick collects the
 * option ids from each vote's choose list into one comma-separated string and posts it with the
 * vote id. On status 0 it opens NewsVoteResultList with the same News and finishes; while vlist is
 * empty, onClick has no ids and posts nothing.
 */
package com.seltatro.nanchuan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.adapter.ListViewNewsVoteAdapter;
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
 * @ClassName: NewsVoteList.java 资讯投票列表
 */
public class NewsVoteList extends BaseActivity implements View.OnClickListener {

    /************************ 变量定义 ********************************/
    private View rootView;

    /**
     * Holds the votes parsed by loadData. The adapter is given this same list, so adding to it and
     * calling notifyDataSetChanged is how rows appear; each load adds at most one Vote.
     */
    private List<Vote> vlist = new ArrayList<Vote>();

    private ListViewNewsVoteAdapter voteAdapter;

    private ListView vListView;

    private Button enter_btn;

    /**
     * Read from the "news" extra. Its nid selects the vote to load and its type picks the body
     * parameter name on submit; a missing extra fails when loadData calls getNid.
     */
    private News news;

    private TextView time_text, num_text;

    /************************  实例化公共全局变量  *******************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsvotelist);
        news = (News) getIntent().getSerializableExtra("news");
        /************************  初始化Control  *******************************/
        setActionBar(); // 设置ACTIONBAR样式、事件
        // Runs after setContentView because it looks up views from that layout and immediately
        // starts the network load.
        initControls(); // 初始化控件
    }

    //设置ActionBar
    private View customView;

    private void setActionBar() { // 设置ACTIONBAR
        ActionBar bar = getSupportActionBar();
        customView = getLayoutInflater().inflate(R.layout.custombar, null);
        ActionBarUtils.setActionBarProperty(this, bar, customView, "投票");
    }

    private CustomLoadProgress loadProgress;

    private void initControls() { // 初始化控件

        rootView = (RelativeLayout) this.findViewById(R.id.root_relat);
        loadProgress = new CustomLoadProgress(this, getLayoutInflater(), rootView, CustomLoadProgress.CIRCLE);
        // Called first with false. loadData later calls it with true on success or calls
        // empty(...) on every failure path.
        loadProgress.setContentShown(false, true);

        vListView = (ListView) this.findViewById(R.id.vote_listview);
        // The adapter gets both contexts and the shared vlist and renders each Vote with the
        // newsvotelist_item row.
        voteAdapter = new ListViewNewsVoteAdapter(this.getBaseContext(), this, vlist, R.layout.newsvotelist_item);
        vListView.setAdapter(voteAdapter);
        time_text = (TextView) this.findViewById(R.id.time);
        num_text = (TextView) this.findViewById(R.id.num);

        enter_btn = (Button) this.findViewById(R.id.enter_btn);
        enter_btn.setOnClickListener(this);

        loadData();
    }

    private void loadData() {
        // GET with the news id as the id query parameter, e.g. nid 12 requests VOTE_DETAIL?id=12.
        // The callbacks run after onCreate has already returned.
        HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.GET, URLS.VOTE_DETAIL + "?id=" + news.getNid(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    // Only status 0 is parsed. Any other status leaves vlist empty and falls
                    // through to the "暂无数据!" branch.
                    int state = jo.getInt("status");

                    if (state == 0) {
                        // Every field is read with getString or getJSONArray, which throw
                        // JSONException when a key is missing. That lands in the catch below,
                        // which shows the exception message.
                        JSONObject jc = jo.getJSONObject("content");
                        Vote vote = new Vote();
                        vote.setId(jc.getString("id"));
                        vote.setTitle(jc.getString("title"));
                        vote.setContents(jc.getString("contents"));
                        vote.setStartTime(jc.getString("startTime"));
                        vote.setEndTime(jc.getString("endTime"));
                        vote.setType(jc.getString("type"));
                        vote.setCountNum(jc.getString("countNum"));
                        JSONArray jl = jc.getJSONArray("list");
                        for (int j = 0; j < jl.length(); j++) {
                            JSONObject jd = jl.getJSONObject(j);
                            VoteOptions vo = new VoteOptions();
                            vo.setCount(jd.getString("count"));
                            vo.setOptionContent(jd.getString("optionContent"));
                            vo.setId(jd.getString("id"));
                            // The icon path from the response is prefixed with URLS.HOST to form
                            // the full address.
                            vo.setOptionIcon((URLS.HOST) + jd.getString("optionIcon"));
                            vote.getVlist().add(vo);
                        }
                        vlist.add(vote);
                    }
                    // The header texts come from the first vote only, since each response adds
                    // just one.
                    if (vlist.size() > 0) {
                        time_text.setText("截止日期:" + vlist.get(0).getEndTime());
                        num_text.setText(vlist.get(0).getCountNum() + "人参与投票");
                        // Refreshes the rows from the already filled shared list before the
                        // content is switched to shown.
                        voteAdapter.notifyDataSetChanged();

                        loadProgress.setContentShown(true, true);
                    } else {
                        loadProgress.empty("暂无数据!");
                    }
                } catch (Exception e) {
                    loadProgress.empty(e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadProgress.empty(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_btn:
                String batch = "";
                // Each vote adds its chosen option ids. E.g. chosen ids 3 and 7 give temp "3,7,",
                // which is trimmed to "3,7"; batch becomes "3,7," and gets its own final trim
                // below.
                for (Vote vt : vlist) {
                    String temp = "";
                    boolean ischoose = false;
                    for (VoteOptions vo : vt.getChooselist()) {
                        ischoose = true;
                        temp += vo.getId() + ",";
                    }
                    // A vote with no chosen options shows the toast, and this break leaves the
                    // loop over votes, not the switch. If that is the first vote, batch stays
                    // empty and nothing is sent.
                    if (!ischoose) {
                        Toast.makeText(this.getBaseContext(), "每个投票项都必须投!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    temp = temp.substring(0, temp.length() - 1); // 截取掉最后一个逗号
                    batch += temp + ",";
                }

                // An empty batch means no ids were collected, so no request is made.
                if (!batch.equals("")) {
                    batch = batch.substring(0, batch.length() - 1);

                    RequestParams rp = new RequestParams();
                    // News type 0 sends the ids under optionId and any other type under optionIds.
                    // The vote id is taken from the first vote.
                    if (news.getType() == 0) {
                        rp.addBodyParameter("optionId", batch);
                    } else {
                        rp.addBodyParameter("optionIds", batch);
                    }
                    rp.addBodyParameter("voteId", vlist.get(0).getId());

                    //确定提交
                    enter_btn.setEnabled(false);
                    // The button is disabled just before sending so repeat taps cannot post again.
                    // Both callbacks re-enable it.
                    HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, URLS.VOTE_ADD, rp, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject jo = new JSONObject(responseInfo.result);
                                int state = jo.getInt("status");
                                // On status 0 the server msg is shown and the results screen opens
                                // with the same News, so it loads the same vote; then this screen
                                // finishes. Otherwise only the msg is shown and the user can
                                // resubmit.
                                if (state == 0) {
                                    Toast.makeText(getBaseContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
                                    Intent result = new Intent(NewsVoteList.this, NewsVoteResultList.class);
                                    result.putExtra("news", news);
                                    startActivity(result);
                                    finish();
                                } else {
                                    Toast.makeText(getBaseContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getBaseContext(), "投票失败!", Toast.LENGTH_SHORT).show();
                            } finally {
                                // Runs on every onSuccess path, including after finish, so the
                                // button is usable again when the reply reports an error or cannot
                                // be parsed.
                                enter_btn.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(getBaseContext(), "投票失败!", Toast.LENGTH_SHORT).show();
                            enter_btn.setEnabled(true);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

}
