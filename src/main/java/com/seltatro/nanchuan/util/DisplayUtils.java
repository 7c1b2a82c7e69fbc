/*
 * Converts dp to pixels by adding 0.5 and truncating; 10dp at density 1.5 gives 15.5, which
 * truncates to 15.
 */
package com.seltatro.nanchuan.util;

import android.content.Context;

public class DisplayUtils {

	public static int dip2px(float dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
