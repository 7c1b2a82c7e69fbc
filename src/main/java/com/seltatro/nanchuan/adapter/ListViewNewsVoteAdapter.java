/*
 * Renders each Vote as a freshly inflated row with its content text and a set of option controls:
 * checkboxes in check_linear when the type is "1", otherwise radio buttons in the radio group.
 * Each control's checked state comes from the vote's choose list, and the click listener writes
 * back into that same list, so selections survive a rebuild of the row.
 */
package com.seltatro.nanchuan.adapter;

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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.Vote;
import com.seltatro.nanchuan.bean.VoteOptions;

import java.util.List;

/**
 * 在线议政列表
 */
public class ListViewNewsVoteAdapter extends BaseAdapter {
	private List<Vote> listItems;
	private Context context;
	private LayoutInflater listContainer;
	private FragmentActivity activity;
	private BitmapUtils bu;
	private int resouce;
	public ListViewNewsVoteAdapter(Context context,FragmentActivity activity,List<Vote> list, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		resouce = resource;
		listItems = list;
		this.activity=activity;
		bu = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		// A new row is inflated on every call and the recycled view is ignored, so option controls
		// are added to empty containers and cannot pile up on an old row.
		ListItemView lv = new ListItemView();
		final Vote vote = listItems.get(position);
		View view = listContainer.inflate(resouce, null);
		ImageView img;
		/**多选
		 * @see 1
		 */
		if (vote.getType().equals("1")) {
			lv.content = (TextView) view.findViewById(R.id.content);
			lv.check_linear = (LinearLayout) view
					.findViewById(R.id.check_linear);
			lv.content.setText(Html.fromHtml(vote.getContents() + "(多选)"));
			lv.check_linear.setVisibility(View.VISIBLE);
			for (int i = 0; i < vote.getVlist().size(); i++) {
				View view1 = null;
				VoteOptions vo = vote.getVlist().get(i);
				// Inflating with the container as parent but attachToRoot false gives the checkbox
				// that container's layout params without adding it, so the addView below places it
				// exactly once.
				CheckBox cb = (CheckBox) listContainer.inflate(
						R.layout.newsvotelist_item_check, lv.check_linear,
						false);
				cb.setText(vote.getVlist().get(i).getOptionContent());
				cb.setOnClickListener(new BtnClickOnListener(vote, 1,vote.getVlist().get(i)));
				lv.check_linear.addView(cb);
				// The checked state is restored from the choose list, which relies on VoteOptions
				// equality. setChecked does not fire the click listener, so restoring state leaves
				// the list unchanged.
				cb.setChecked(vote.getChooselist().contains(vo));
				// An icon value that does not contain the text null counts as present. The option
				// text is then replaced by a numbered label, so index 2 becomes 选项3, and an image
				// view showing the icon is added right after the control.
				if (!(vo.getOptionIcon().contains("null"))) {
					view1 = listContainer.inflate(R.layout.newsvotelist_item_img,
							null);
					cb.setText("选项" + (i + 1));
					img = (ImageView) view1.findViewById(R.id.img);
					bu.display(img, vo.getOptionIcon());
					lv.check_linear.addView(view1);
				}
			}
		} else {
			/**
			 * 单选
			 * 
			 * @see 0
			 */
			lv.content = (TextView) view.findViewById(R.id.content);
			lv.radio = (RadioGroup) view.findViewById(R.id.radio);
			lv.content.setText(Html.fromHtml(vote.getContents() + "(单选)"));
			lv.radio.setVisibility(View.VISIBLE);
			for (int i = 0; i < vote.getVlist().size(); i++) {
				View view1 = null;
				RadioButton rb = (RadioButton) listContainer.inflate(
						R.layout.newsvotelist_item_radio, lv.radio, false);
				VoteOptions vo = vote.getVlist().get(i);
				rb.setText(vote.getVlist().get(i).getOptionContent());
				rb.setOnClickListener(new BtnClickOnListener(vote, 0,vote.getVlist().get(i)));
				// Image views go into the RadioGroup too; only the RadioButtons take part in its
				// one-checked rule.
				lv.radio.addView(rb);
				rb.setChecked(vote.getChooselist().contains(vo));
				if (!(vo.getOptionIcon().contains("null"))) {
					view1 = listContainer.inflate(R.layout.newsvotelist_item_img,
							null);
					rb.setText("选项" + (i + 1));
					img = (ImageView) view1.findViewById(R.id.img);
					bu.display(img, vo.getOptionIcon());
					lv.radio.addView(view1);
				}
			}
		}
		return view;
	}

	/**
	 * 选择点击事件
	 */
	class BtnClickOnListener implements View.OnClickListener {
		private Vote vote;
		private int type;
		private VoteOptions vo;

		public BtnClickOnListener(Vote vote, int type,VoteOptions vo) {
			this.vote = vote;
			this.type = type;
			this.vo=vo;
		}
		@Override
		public void onClick(View v) {
			/** checkbox */
			if (type == 1) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					boolean isadd=false;
					for (int i = 0; i < vote.getChooselist().size(); i++) {
						VoteOptions v1 = vote.getChooselist().get(i);
						if(v1.getId()==vo.getId()){
							isadd=true;
						}
					}
					if(!isadd){
						vote.getChooselist().add(vo);	
					}
				} else {
					for (int i = 0; i < vote.getChooselist().size(); i++) {
						VoteOptions v1 = vote.getChooselist().get(i);
						if(v1.getId()==vo.getId()){
							vote.getChooselist().remove(i);
						}
					}
				}
			} else {
				RadioButton rb = (RadioButton) v;
				// A radio selection replaces the whole choose list with this one option, so a
				// single-choice vote keeps at most one entry.
				if(rb.isChecked()){
					vote.getChooselist().clear();
					vote.getChooselist().add(vo);	
				}

			}
		}
	}

	static class ListItemView {
		public TextView content;
		public RadioGroup radio;
		public LinearLayout check_linear;
	}

}
