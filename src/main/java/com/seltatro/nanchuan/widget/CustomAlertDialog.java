/*
 * Shows a title-less dialog from the custom_alert_dialog layout as soon as it is constructed, so
 * callers fill the title, the message and the two buttons while it is already on screen. Each
 * button setter sets the text and the click listener. Nothing here dismisses the dialog on a
 * click, so a listener has to call dismiss itself.
 */
package com.seltatro.nanchuan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seltatro.nanchuan.R;

/** 提示对话框：标题、内容、左右两个按钮，创建后即显示 */
public class CustomAlertDialog extends Dialog {
	private TextView title, message;
	private Button left, right;

	public CustomAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_alert_dialog);
		title = (TextView) findViewById(R.id.widget_dialog_title);
		message = (TextView) findViewById(R.id.widget_dialog_message);
		left = (Button) findViewById(R.id.widget_dialog_left);
		right = (Button) findViewById(R.id.widget_dialog_right);
		show();
	}

	/**
	 * Overrides Dialog.setTitle to write into the layout's own title view, because the window
	 * title bar is turned off.
	 */
	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setLeftButton(String text, MyDialogInt listener) {
		left.setText(text);
		left.setOnClickListener(listener);
	}

	public void setRightButton(String text, MyDialogInt listener) {
		right.setText(text);
		right.setOnClickListener(listener);
	}

	/** 按钮点击时调用onClick(View) */
	public interface MyDialogInt extends View.OnClickListener {
	}
}
