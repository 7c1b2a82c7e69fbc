/*
 * Checks StringUtils.friendly_time's wording by age and its handling of older dates and text that
 * is not a time, then checks isEmpty and isEmail on empty, blank and malformed input.
 */
package com.seltatro.nanchuan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class StringUtilsTest {

	/**
	 * Formats the time that many minutes plus one second ago in friendly_time's input format. The
	 * extra second keeps the age from falling short of the whole minute count: ago(5) is 5 min 1 s
	 * old and must read 5分钟前.
	 */
	private static String ago(long minutes) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000 - 1000));
	}

	@Test
	public void friendlyTimeByAge() {
		assertEquals("刚刚", StringUtils.friendly_time(ago(0)));
		assertEquals("5分钟前", StringUtils.friendly_time(ago(5)));
		assertEquals("3小时前", StringUtils.friendly_time(ago(3 * 60)));
		assertEquals("2天前", StringUtils.friendly_time(ago(2 * 24 * 60)));
		// A time older than the day-based wording is shown as its date part only.
		assertEquals("2015-06-20", StringUtils.friendly_time("2015-06-20 18:00:00"));
		assertEquals("昨天", StringUtils.friendly_time("昨天"));
	}

	@Test
	public void emptyAndEmailChecks() {
		assertTrue(StringUtils.isEmpty(null));
		// A string of spaces counts as empty.
		assertTrue(StringUtils.isEmpty("  "));
		assertFalse(StringUtils.isEmpty("评论"));
		assertTrue(StringUtils.isEmail("test@example.com"));
		assertFalse(StringUtils.isEmail("test@example"));
		assertFalse(StringUtils.isEmail("test.example.com"));
	}
}
