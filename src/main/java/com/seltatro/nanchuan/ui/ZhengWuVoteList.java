/*
 * Shows the votes attached to a News item passed in the intent and submits the user's choices in
 * one batch. onCreate sets the action bar, then initControls binds the views and starts loadData.
 * loadData fetches the votes by govId, fills vlist (which the adapter shares) and swaps the
 * progress overlay for the list or a message. onClick turns every vote's chosen options into one
 * batchIds string and posts it. On success it opens ZhengWuVoteResultList for the same News and
 * closes this screen. The News extra must be present, since both requests read its id.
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

//投票的list
public class ZhengWuVoteList extends BaseActivity implements View.OnClickListener {
	private ListView vListView;

	/**
	 * Backing list handed to the adapter by reference, so votes added here appear after
	 * notifyDataSetChanged; onClick also walks it to read each vote's chosen options.
	 */
	private List<Vote> vlist = new ArrayList<Vote>();

	private ListViewNewsVoteAdapter voteAdapter;

	private News news;

	private TextView time_text, num_text;

	private Button enter_btn;

	private View customView;

	// 读取状态
	private CustomLoadProgress loadProgress;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsvotelist);
		// Read before initControls, because loadData builds its URL from this object's id.
		news = (News) getIntent().getSerializableExtra("news");
		setActionBar();
		initControls();
	}

	private void setActionBar() {
		ActionBar actionBar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(this, actionBar,
				customView, "投票");
	}

	private void initControls() {
		rootView = (RelativeLayout) findViewById(R.id.root_relat);
		loadProgress = new CustomLoadProgress(this, getLayoutInflater(),
				rootView, CustomLoadProgress.CIRCLE);
		// Hides the list behind a loading circle until loadData's callback either shows it or
		// replaces it with a message.
		loadProgress.setContentShown(false, true);
		vListView = (ListView) findViewById(R.id.vote_listview);
		voteAdapter = new ListViewNewsVoteAdapter(getBaseContext(),
				this, vlist, R.layout.newsvotelist_item);
		vListView.setAdapter(voteAdapter);
		time_text = (TextView) findViewById(R.id.time);
		num_text = (TextView) findViewById(R.id.num);
		enter_btn = (Button) findViewById(R.id.enter_btn);
		enter_btn.setOnClickListener(this);
		loadData();
	}

	/**
	 * Each entry of the response's content array becomes a Vote holding its options; votes are
	 * appended to vlist without clearing it, which holds because this runs once per screen.
	 */
	private void loadData() {
		HTTPUtils.getInstance(this)
				.getHttp()
				.send(HttpRequest.HttpMethod.GET,
						URLS.ZHENGWU_VOTE_LIST + "?govId=" + news.getNid(),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {

									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									int state = jsonObject.getInt("status");
									// Any status other than 0 adds nothing, so control falls
									// through to the empty message below.
									if (state == 0) {
										JSONArray voteArray = jsonObject
												.getJSONArray("content");
										for (int i = 0; i < voteArray
												.length(); i++) {
											JSONObject jsonVote = voteArray
													.getJSONObject(i);
											Vote vote = new Vote();
											vote.setId(jsonVote
													.getString("id"));
											vote.setTitle(jsonVote
													.getString("title"));
											vote.setContents(jsonVote
													.getString("contents"));
											vote.setStartTime(jsonVote
													.getString("startTime"));
											vote.setEndTime(jsonVote
													.getString("endTime"));
											vote.setType(jsonVote
													.getString("type"));
											vote.setCountNum(jsonVote
													.getString("countNum"));
											JSONArray jl = jsonVote
													.getJSONArray("list");
											for (int j = 0; j < jl.length(); j++) {
												JSONObject jobj = jl
														.getJSONObject(j);
												VoteOptions op = new VoteOptions();
												op.setCount(jobj
														.getString("count"));
												op.setOptionContent(jobj
														.getString("optionContent"));
												op.setId(jobj.getString("id"));
												// The server sends optionIcon as a path, made
												// absolute here by prefixing the host.
												op.setOptionIcon(URLS.HOST
														+ jobj.getString("optionIcon"));
												vote.getVlist().add(op);
											}
											vlist.add(vote);
										}
									}
									// The deadline and the participant count come from the first
									// vote only.
									if (vlist.size() > 0) {
										time_text.setText("截止日期:"
												+ vlist.get(0).getEndTime());
										num_text.setText(vlist.get(0)
												.getCountNum() + "人参与投票");
										voteAdapter.notifyDataSetChanged();
										loadProgress
												.setContentShown(true, true);
									} else {
										loadProgress.empty("暂无数据!");
									}
								} catch (Exception e) {
									// A malformed or incomplete response shows the parser's
									// message in place of the list.
									loadProgress.empty(e.getMessage());
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								loadProgress.empty(msg);
							}
						});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter_btn:
			// batch collects one segment per vote, joined by commas; s is rebuilt for each vote.
			String batch = "", s = "";
			for (Vote vt : vlist) {
				// Each segment is voteId-optionId@optionId, so vote 5 with options 7 and 9 chosen
				// gives 5-7@9, and with vote 6 choosing 3 the full batch becomes 5-7@9,6-3.
				s = vt.getId() + "-";
				boolean ischoose = false;
				for (VoteOptions p : vt.getChooselist()) {
					ischoose = true;
					s += p.getId() + "@";
				}
				// Any vote with no chosen option stops the whole submit with a toast, so a partial
				// batch is never sent.
				if (!ischoose) {
					Toast.makeText(getBaseContext(), "每个投票项都必须投!",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Drops the trailing @ left by the option loop.
					s = s.substring(0, s.length() - 1);
					batch += s + ",";
				}
			}
			// An empty vlist leaves batch empty, and then nothing is posted.
			if (!batch.equals("")) {
				// Drops the trailing comma after the last segment.
				batch = batch.substring(0, batch.length() - 1);
				RequestParams params = new RequestParams();
				params.addBodyParameter("batchIds", batch);
				params.addBodyParameter("govId", news.getNid());
				// Disabled while the post is in flight so it cannot be sent twice; both callbacks
				// enable it again.
				enter_btn.setEnabled(false);
				HTTPUtils.getInstance(this)
						.getHttp()
						.send(HttpRequest.HttpMethod.POST, URLS.ZHENGWU_VOTE_ADDBATCH,
								params, new RequestCallBack<String>() {
									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {

										try {
											JSONObject jsonObject = new JSONObject(
													responseInfo.result);
											int state = jsonObject
													.getInt("status");
											// Status 0 means the votes were accepted: the server's
											// msg is shown and the results screen replaces this
											// one.
											if (state == 0) {
												Toast.makeText(
														getBaseContext(),
														jsonObject
																.getString("msg"),
														Toast.LENGTH_SHORT)
														.show();
												Intent newsIntent = new Intent(
														ZhengWuVoteList.this,
														ZhengWuVoteResultList.class);
												newsIntent.putExtra("news",
														news);
												startActivity(newsIntent);
												ZhengWuVoteList.this.finish();
											} else {
												// For any other status the server's msg is shown and
												// the user stays here to change choices and retry.
												Toast.makeText(
														getBaseContext(),
														jsonObject
																.getString("msg"),
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (Exception e) {

											// An unreadable reply is reported as a failed vote
											// rather than left silent.
											Toast.makeText(
													getBaseContext(),
													"投票失败!",
													Toast.LENGTH_SHORT).show();
										} finally {
											enter_btn.setEnabled(true);
										}

									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										Toast.makeText(getBaseContext(),
												"投票失败!", Toast.LENGTH_SHORT)
												.show();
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
