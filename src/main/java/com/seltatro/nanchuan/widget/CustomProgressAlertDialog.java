/*
 * A title-less waiting dialog built from custom_progress_alert_dialog that shows itself on
 * construction; the caller dismisses it when the work ends.
 */
package com.seltatro.nanchuan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.seltatro.nanchuan.R;

/** 等待对话框，创建后即显示 */
public class CustomProgressAlertDialog extends Dialog {

	public CustomProgressAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress_alert_dialog);
		show();
	}
}
