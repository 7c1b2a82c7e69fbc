/*
 * Inflates an overlay from custom_load_progress and adds it as root's last child, so it draws over
 * root's earlier children; root must be a ViewGroup or the cast fails. setContentShown hides or
 * shows the whole overlay, optionally fading it, and resets it to the circle. empty shows a text
 * message in place of the circle.
 */
package com.seltatro.nanchuan.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.seltatro.nanchuan.R;

/** 盖在root（RelativeLayout或FrameLayout）内容上的加载圆圈，内容显示后隐藏，也可显示提示文字 */
public class CustomLoadProgress {
	public static final int CIRCLE = 0;

	private Context context;
	private View view;
	private View circle;
	private TextView text;

	public CustomLoadProgress(Context context, LayoutInflater inflater, View root, int style) {
		this.context = context;
		// Inflating against root with attachToRoot false gives the overlay layout params of root's
		// type; it is then added once, below.
		view = inflater.inflate(R.layout.custom_load_progress, (ViewGroup) root, false);
		circle = view.findViewById(R.id.widget_load_circle);
		text = (TextView) view.findViewById(R.id.widget_load_text);
		((ViewGroup) root).addView(view);
	}

	/** shown为true时隐藏加载圆圈、显示内容，false时显示加载圆圈 */
	public void setContentShown(boolean shown, boolean animate) {
		if (animate) {
			view.startAnimation(AnimationUtils.loadAnimation(context,
					shown ? android.R.anim.fade_out : android.R.anim.fade_in));
		}
		view.setVisibility(shown ? View.GONE : View.VISIBLE);
		circle.setVisibility(View.VISIBLE);
		text.setVisibility(View.GONE);
	}

	/** 显示提示文字代替加载圆圈 */
	public void empty(String msg) {
		// Clears any fade started by setContentShown, so a running animation does not act on the
		// message now being shown.
		view.clearAnimation();
		view.setVisibility(View.VISIBLE);
		circle.setVisibility(View.GONE);
		text.setText(msg);
		text.setVisibility(View.VISIBLE);
	}
}
