/*
 * Reads the saved font size from the SETUP preferences under fontsize, defaulting to normal,
 * checks the matching radio button and shows itself. Picking a button saves the size and, when a
 * WebView was given, passes the size to the page's resetFont script. It then closes the dialog.
 */
package com.seltatro.nanchuan.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.common.FontSize;
import com.seltatro.nanchuan.common.SPInfo;

/** 选择字体大小的对话框：保存到设置，并应用到给出的网页 */
public class CustomProgressFontDialog extends Dialog implements RadioGroup.OnCheckedChangeListener {
	private WebView webView;
	private SharedPreferences sp;

	public CustomProgressFontDialog(Context context) {
		this(context, null);
	}

	public CustomProgressFontDialog(Context context, WebView webView) {
		super(context);
		this.webView = webView;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_progress_font_dialog);
		sp = context.getSharedPreferences(SPInfo.SETUP, Context.MODE_PRIVATE);
		String size = sp.getString("fontsize", FontSize.normal);
		RadioGroup group = (RadioGroup) findViewById(R.id.widget_font_group);
		// Any stored value other than small or large checks the normal button.
		group.check(size.equals(FontSize.small) ? R.id.widget_font_small
				: size.equals(FontSize.large) ? R.id.widget_font_large : R.id.widget_font_normal);
		// The listener is attached after the initial check, so preselecting the button does not
		// save, run the script or dismiss.
		group.setOnCheckedChangeListener(this);
		show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String size = checkedId == R.id.widget_font_small ? FontSize.small
				: checkedId == R.id.widget_font_large ? FontSize.large : FontSize.normal;
		// commit writes synchronously, so the new size is stored before the dialog closes.
		sp.edit().putString("fontsize", size).commit();
		if (webView != null) {
			webView.loadUrl("javascript:resetFont(" + size + ")");
		}
		dismiss();
	}
}
