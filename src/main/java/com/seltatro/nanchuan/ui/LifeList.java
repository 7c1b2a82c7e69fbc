/*
 * Shows a paged list of nearby places fetched from the server, with two dropdown popups that
 * filter the list by category and sort it by average spend. Every load goes through loadData,
 * which appends the chosen category and sort fragments to the page URL and parses the JSON into
 * News items. It then replaces or extends lifeList and caches the result. The category popup's
 * entries come from the same response, so the first successful load also fills ltList. Tapping a
 * place opens LifeDetail, and choosing a filter or sort restarts from page one with a refresh.
 */
package com.seltatro.nanchuan.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.adapter.ListViewLifeAdapter;
import com.seltatro.nanchuan.adapter.ListViewLifeOrderAdapter;
import com.seltatro.nanchuan.adapter.ListViewLifeTypeAdapter;
import com.seltatro.nanchuan.app.AppContext;
import com.seltatro.nanchuan.bean.Life_Order;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.bean.News_Type;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.util.NetworkUtils;
import com.seltatro.nanchuan.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeList extends BaseActivity implements View.OnClickListener {
	private AppContext appContext;
	private XListView life_listview;
	private ListViewLifeAdapter life_adapter;

	private List<News> lifeList = new ArrayList<News>();
	private List<News_Type> ltList = new ArrayList<News_Type>();
	private List<Life_Order> loList = new ArrayList<Life_Order>();

	private LinearLayout life_type_linear;
	private LinearLayout life_desc_linear;
	private TextView type_text;
	private TextView order_text;

	/**
	 * Index of the last page loaded, which load-more passes as num; e.g. after a refresh from 0 it
	 * is 1, so load-more requests pageNumber 2.
	 */
	private int pageNo;

	private View type_layout;
	private PopupWindow type_pop;
	private XListView type_listview;
	private ListViewLifeTypeAdapter lt_adapter;

	private View order_layout;
	private PopupWindow order_pop;
	private XListView order_listview;
	private ListViewLifeOrderAdapter lo_adapter;

	/**
	 * Query fragments appended verbatim to the list URL: empty means no filter, otherwise they
	 * start with '&', such as '&categoryId=…' or the sort parameters built in initOrderPop.
	 */
	private String life_type = "";
	private String life_order = "";
	private View customView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.life);
		setActionBar();
		initControls();
		// initControls already starts the first request, and its success handler calls lt_adapter,
		// so the type popup and its adapter must exist before a response is handled.
		initTypePop();
		initOrderPop();
	}

	public void setActionBar() {
		ActionBar bar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(this, bar, customView, "周边");
	}

	private void initControls() {
		type_text = (TextView) findViewById(R.id.type_text);
		order_text = (TextView) findViewById(R.id.order_text);
		life_type_linear = (LinearLayout) findViewById(R.id.life_type_linear);
		life_desc_linear = (LinearLayout) findViewById(R.id.life_desc_linear);
		life_listview = (XListView) findViewById(R.id.life_listview);
		life_adapter = new ListViewLifeAdapter(this, lifeList,
				R.layout.lifelist_item, life_listview);
		life_listview.setPullLoadEnable(true);
		life_listview.setPullRefreshEnable(true);
		life_listview.setAdapter(life_adapter);
		// Shows cached page 0 at once, then shows the pull indicator and starts a refresh. The
		// adapter must already be bound to lifeList.
		firstReadCache("life_0");

		life_type_linear.setOnClickListener(this);
		life_desc_linear.setOnClickListener(this);

		life_listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadData(0, XListView.Refresh, life_type, life_order);

			}

			@Override
			public void onLoadMore() {
				// pageNo is the last loaded page, so this asks for the next one: with pageNo 1 the
				// URL gets pageNumber 2.
				loadData(pageNo, XListView.LoadMore, life_type, life_order);
			}
		});

		life_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the list header
				if (position != 0) {
					News life = lifeList.get(position - 1);
					Intent intent = new Intent(LifeList.this, LifeDetail.class);
					intent.putExtra("news", life);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Requests server page num+1 (num is 0-based) with the given filter fragments and merges the
	 * result by state: Refresh replaces lifeList and LoadMore appends. Every outcome, whether
	 * success, parse error, HTTP failure or no network, ends by stopping both pull indicators.
	 */
	public void loadData(int num, final int state, String life_type,
			String life_desc) {
		// The cache key depends only on the page index, not on the current filter or sort.
		final String key = "life_" + num;
		// Refresh sets pageNo up front, while load-more only advances it in onSuccess, so a failed
		// load-more retries the same page.
		if (state == XListView.Refresh) pageNo = num + 1;
		if (NetworkUtils
				.isNetworkAvailable(this)) {

			HTTPUtils.getInstance(this).getHttp()
					.send(HttpRequest.HttpMethod.GET,
							URLS.LIFE_LIST + "?pager.pageNumber=" + (num + 1)
									+ life_type + life_desc,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										List<News> temp = new ArrayList<News>();
										JSONObject jo = new JSONObject(
												responseInfo.result);
										// A non-zero status leaves temp empty, so a refresh then
										// clears the list and load-more is disabled below.
										if (jo.getInt("status") == 0) {
											life_listview
													.setPullLoadEnable(true);
											pageNo = num + 1;// 加载成功后才翻页
											JSONArray cja = jo
													.optJSONArray("categorylist");
											// The category array is optional in the response. When
											// present, ltList is rebuilt with an 'all' entry with
											// an empty tid at index 0, which the type popup maps
											// to no filter.
											if (cja != null) {
												ltList.clear();
												News_Type all = new News_Type();
												all.setName("全部");
												all.setTid("");
												ltList.add(all);
												for (int i = 0; i < cja
														.length(); i++) {
													JSONObject data = cja
															.getJSONObject(i);
													News_Type lt = new News_Type();
													lt.setTid(data
															.getString("id"));
													lt.setName(data
															.getString("name"));
													ltList.add(lt);
												}
												lt_adapter.notifyDataSetChanged();
											}
											JSONArray ja = jo
													.getJSONArray("content");
											for (int i = 0; i < ja.length(); i++) {
												JSONObject data = ja
														.getJSONObject(i);
												News life = new News();
												life.setNid(data
														.getString("id"));
												life.setName(data
														.getString("name"));
												life.setSummary(data
														.getString("aboutus"));
												// logoImg is prefixed with URLS.HOST to form the
												// image address. capita and commentsCount are stored
												// with their display labels already attached.
												life.setLogoImg(URLS.HOST
														+ data.getString("logoImg"));
												life.setCapita("人均:"
														+ data.getString("capita"));
												life.setCommentsCount("评论:"
														+ data.getString("commentsCount"));
												temp.add(life);
											}
										}
										if (state == XListView.Refresh) {
											lifeList.clear();
											lifeList.addAll(temp);
										} else if (state == XListView.LoadMore) {
											lifeList.addAll(temp);
										}
										// A page shorter than URLS.PAGESIZE is treated as the last
										// one, which turns off load-more and shows the no-data
										// footer.
										if (temp.size() == 0
												|| temp.size() < URLS.PAGESIZE) {
											life_listview
													.setPullLoadEnable(false);
											life_listview.noData();
										}
										temp.clear();
										// The whole accumulated list, not just this page, is saved
										// under the key for page num.
										appContext.saveObject(
												(Serializable) lifeList, key);
										life_adapter.notifyDataSetChanged();
										life_listview.stopLoadMore();
										life_listview.stopRefresh(true);
									} catch (Exception e) {
										// A missing field or malformed JSON lands here, leaving
										// lifeList unchanged and marking the refresh as failed.
										e.printStackTrace();
										Toast.makeText(LifeList.this, "加载数据失败!",
												Toast.LENGTH_SHORT)
												.show();
										life_adapter.notifyDataSetChanged();
										life_listview.stopLoadMore();
										life_listview.stopRefresh(false);
									}

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									Toast.makeText(LifeList.this, "网络或者数据异常!",
											Toast.LENGTH_SHORT).show();
									life_adapter.notifyDataSetChanged();
									life_listview.stopLoadMore();
									life_listview.stopRefresh(false);
								}

							});
		} else {
			// With no network, no request is sent. The indicators are stopped and the current list
			// stays on screen.
			life_adapter.notifyDataSetChanged();
			life_listview.stopLoadMore();
			life_listview.stopRefresh(false);
			Toast.makeText(LifeList.this, "连接网络失败!", Toast.LENGTH_SHORT)
					.show();
		}

	}

	private void firstReadCache(String key) {
		readcache(key);
		life_adapter.notifyDataSetChanged();
		life_listview.autoPull();
		loadData(0, XListView.Refresh, life_type, life_order);
	}

	@SuppressWarnings("unchecked")
	private void readcache(String key) {
		// A null result means nothing is cached, and the list then stays empty until the first
		// response.
		List<News> nlist = (List<News>) appContext.readObject(key);
		if (nlist != null) {
			lifeList.addAll(nlist);
		}

	}

	private void initTypePop() {
		type_layout = getLayoutInflater()
				.inflate(R.layout.lifelist_pop, null);
		type_pop = new PopupWindow(type_layout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A background is set alongside the outside-touchable and focusable flags so that the
		// popup closes on an outside tap.
		type_pop.setBackgroundDrawable(new BitmapDrawable());
		type_pop.setOutsideTouchable(true);
		type_pop.setFocusable(true);
		type_listview = (XListView) type_layout
				.findViewById(R.id.life_type_listview);
		// Pull actions are off, and clicks below still skip position 0, so ltList entry i sits at
		// position i+1.
		type_listview.setPullLoadEnable(false);
		type_listview.setPullRefreshEnable(false);
		lt_adapter = new ListViewLifeTypeAdapter(this, ltList,
				R.layout.lifelist_pop_item);
		type_listview.setAdapter(lt_adapter);

		type_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position != 0) {
					News_Type lt = ltList.get(position - 1);
					// The 'all' entry's empty tid clears the category filter. Any other entry
					// becomes '&categoryId=<tid>'.
					if (lt.getTid().equals("")) {
						life_type = "";
					} else {
						life_type = "&categoryId="
								+ ltList.get(position - 1).getTid();
					}

					type_text.setText(lt.getName());
					type_pop.dismiss();
					// A new category restarts from page 0 with a refresh and keeps the current
					// sort.
					life_listview.autoPull();
					loadData(0, XListView.Refresh, life_type, life_order);
				}
			}
		});
	}

	private void initOrderPop() {

		// These are fixed sort choices whose tid is the URL fragment itself. It is empty for the
		// server's default order.
		Life_Order all = new Life_Order();
		all.setTid("");
		all.setName("默认排序");

		Life_Order lo1 = new Life_Order();
		lo1.setTid("&pager.orderBy=capita&order=asc");
		lo1.setName("人均消费由低到高");

		Life_Order lo2 = new Life_Order();
		lo2.setTid("&pager.orderBy=capita&order=desc");
		lo2.setName("人均消费由高到低");

		loList.add(all);
		loList.add(lo1);
		loList.add(lo2);

		order_layout = getLayoutInflater()
				.inflate(R.layout.lifelist_pop, null);
		order_pop = new PopupWindow(order_layout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		order_pop.setBackgroundDrawable(new BitmapDrawable());
		order_pop.setOutsideTouchable(true);
		order_pop.setFocusable(true);
		// This list is inflated separately from the type popup, so the shared id
		// life_type_listview resolves to this popup's own list.
		order_listview = (XListView) order_layout
				.findViewById(R.id.life_type_listview);
		order_listview.setPullLoadEnable(false);
		order_listview.setPullRefreshEnable(false);
		lo_adapter = new ListViewLifeOrderAdapter(this, loList,
				R.layout.lifelist_pop_item);
		order_listview.setAdapter(lo_adapter);

		order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position != 0) {
					Life_Order lo = loList.get(position - 1);
					// An empty tid already is the empty fragment, so in both branches life_order
					// ends up equal to the chosen tid.
					if (lo.getTid().equals("")) {
						life_order = "";
					} else {
						life_order = loList.get(position - 1).getTid();
					}

					order_text.setText(lo.getName());
					order_pop.dismiss();
					life_listview.autoPull();
					loadData(0, XListView.Refresh, life_type, life_order);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.life_type_linear:
			if (type_pop.isShowing()) {
				type_pop.dismiss();
			} else {
				type_pop.showAsDropDown(findViewById(R.id.life_type_linear), 0,
						0);
			}
			break;
		case R.id.life_desc_linear:
			if (order_pop.isShowing()) {
				order_pop.dismiss();
			} else {
				order_pop.showAsDropDown(findViewById(R.id.life_desc_linear), 0,
						0);
			}
			break;

		}
	}
}
