/*
 * Holds only a travel item id, with a getter and no setter.
 */
package com.seltatro.nanchuan.bean;

import java.io.Serializable;

/** 旅游 */
public class LvYou implements Serializable {
	private String lid;

	public String getLid() {
		return lid;
	}
}
