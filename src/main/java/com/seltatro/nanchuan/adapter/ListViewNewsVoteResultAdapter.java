/*
 * Renders each vote in a list row as its question text followed by one result bar per option,
 * showing the option's share of the vote total. getView builds every row from the Vote at that
 * position, then inflates and fills one result item per VoteOptions entry in the vote's list. That
 * item holds an optional icon, the option label, a bar whose width scales with the share, and a
 * percent label. BtnClickOnListener is a click handler that records choices in the vote's choose
 * list, as a set of options for check boxes or a single option for radio buttons.
 */
package com.seltatro.nanchuan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.Vote;
import com.seltatro.nanchuan.bean.VoteOptions;
import com.seltatro.nanchuan.util.DisplayUtils;

import java.text.NumberFormat;
import java.util.List;

public class ListViewNewsVoteResultAdapter extends BaseAdapter {
	private List<Vote> listItems;// 数据集合
	private LayoutInflater listContainer;

	/**
	 * Layout resource id inflated as the outer row; it must contain the content and result_linear
	 * views that getView looks up.
	 */
	private int resouce;
	private BitmapUtils bu;
	private Context context;
	private FragmentActivity activity;

	public ListViewNewsVoteResultAdapter(Context context,
			FragmentActivity activity, List<Vote> listItems, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.resouce = resource;
		this.listItems = listItems;
		this.activity = activity;
		bu = new BitmapUtils(context); // xutils的图片加载工具
	}

	@Override
	public int getCount() {
		// Row count follows the list size, while getItem and getItemId return fixed placeholders,
		// so callers cannot look up a row's Vote through the adapter.
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View cv, ViewGroup parent) {

		// A new row is inflated on every call and cv is ignored, so result bars are rebuilt from
		// scratch and never stack on a recycled row.
		ListItemView lv = new ListItemView();
		Vote vote = listItems.get(position);
		View view = listContainer.inflate(resouce, null);

		lv.content = (TextView) view.findViewById(R.id.content);
		lv.result_linear = (LinearLayout) view
				.findViewById(R.id.result_linear);
		lv.content.setText(Html.fromHtml(vote.getContents()));
		lv.result_linear.setVisibility(View.VISIBLE);
		for (int i = 0; i < vote.getVlist().size(); i++) {
			@SuppressWarnings("static-access")
			LinearLayout res = (LinearLayout) listContainer.inflate(
					R.layout.newsvotelist_item_result, lv.result_linear, false);
			TextView title = (TextView) res.findViewById(R.id.title_text);
			ImageView img = (ImageView) res.findViewById(R.id.img);
			TextView num = (TextView) res.findViewById(R.id.num_text);
			ImageView tp = (ImageView) res.findViewById(R.id.tp);
			// The icon view is made visible and loaded only when the icon string does not contain
			// "null"; otherwise it keeps its layout default.
			if (!vote.getVlist().get(i).getOptionIcon().contains("null")) {
				tp.setVisibility(View.VISIBLE);
				bu.display(tp, vote.getVlist().get(i).getOptionIcon());
			}
			title.setText(vote.getVlist().get(i).getOptionContent());
			if (vote.getVlist().get(i).getOptionContent().equals("null"))
				title.setVisibility(View.GONE);
			// Share as a truncated whole percent, scaled to at most 300 dp at 100%. For example, a
			// count of 25 out of 200 gives 12.5, then 12, then dip2px(36).
			int width = (int) (((Float.parseFloat(vote.getVlist().get(i)
					.getCount())) / Float.parseFloat(vote.getCountNum())) * 100);
			ViewGroup.LayoutParams lp = img.getLayoutParams();
			lp.width = DisplayUtils.dip2px((width * 3), context);
			// Bar colours cycle every four options by one-based index: 1 green, 2 red, 3 yellow, 4
			// blue, then 5 starts green again.
			if ((i + 1) % 4 == 1) {
				img.setBackgroundResource(R.drawable.biz_vote_green);
			} else if ((i + 1) % 4 == 2) {
				img.setBackgroundResource(R.drawable.biz_vote_red);
			} else if ((i + 1) % 4 == 3) {
				img.setBackgroundResource(R.drawable.biz_vote_yellow);
			} else if ((i + 1) % 4 == 0) {
				img.setBackgroundResource(R.drawable.biz_vote_bule);
			}
			img.setLayoutParams(lp);
			NumberFormat format = NumberFormat.getPercentInstance(); //建立百分比格式化用
			format.setMinimumFractionDigits(1); //百分比至少保留1位小数
			// Same ratio as the bar but unrounded, with the divisor floored at 1. For example, 25
			// of 200 gives 0.125, which formats as 12.5%.
			num.setText(
					format.format((Float.parseFloat(vote.getVlist().get(i)
					.getCount())) / Math.max(1, Float.parseFloat(vote.getCountNum()))));
			lv.result_linear.addView(res);
		}

		return view;
	}

	class BtnClickOnListener implements View.OnClickListener {
		private Vote vote;
		private int type;
		private VoteOptions vo;

		public BtnClickOnListener(Vote vote, int type, VoteOptions vo) {
			this.vote = vote;
			this.type = type;
			this.vo = vo;
		}

		@Override
		public void onClick(View v) {
			// Type 1 is multi-select. Checking adds vo only if no entry with the same id is
			// already present, and unchecking removes entries with that id.
			if (type == 1) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					boolean isadd = false;
					for (int i = 0; i < vote.getChooselist().size(); i++) {
						VoteOptions v1 = vote.getChooselist().get(i);
						if (v1.getId() == vo.getId()) {
							isadd = true;
						}
					}
					if (!isadd) {
						vote.getChooselist().add(vo);
					}
				} else {
					for (int i = 0; i < vote.getChooselist().size(); i++) {
						VoteOptions v1 = vote.getChooselist().get(i);
						if (v1.getId() == vo.getId()) {
							vote.getChooselist().remove(i);
						}
					}
				}
				for (VoteOptions vo : vote.getChooselist()) {
					System.out.println(vo.getId());
				}
			} else {
				// Any other type is single-select, so a checked radio button replaces the whole
				// choose list with vo alone.
				RadioButton rb = (RadioButton) v;
				if (rb.isChecked()) {
					vote.getChooselist().clear();
					vote.getChooselist().add(vo);
				}
			}

		}
	}

	/**
	 * Row view holder. Only content and result_linear are filled in getView, and the per-option
	 * views are looked up locally instead.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView content;
		public LinearLayout result_linear;
		public TextView title_text;
		public ImageView img;
		public TextView num_text;

	}
}
