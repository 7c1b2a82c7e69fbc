/*
 * The values are strings, not numbers, so they need no conversion to be placed in text.
 */
package com.seltatro.nanchuan.common;

/** 详情页 resetFont(size) 的字号(px) */
public class FontSize {
	public static final String small = "14";
	public static final String normal = "16";
	public static final String large = "20";
}
