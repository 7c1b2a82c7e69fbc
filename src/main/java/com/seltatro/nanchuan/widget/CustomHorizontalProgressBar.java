/*
 * A ProgressBar whose both constructors pass the platform's horizontal style as the default style
 * attribute, for use from code and XML.
 */
package com.seltatro.nanchuan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** 水平进度条 */
public class CustomHorizontalProgressBar extends ProgressBar {

	public CustomHorizontalProgressBar(Context context) {
		this(context, null);
	}

	public CustomHorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
