/*
 * Holds only a merchant id, with a getter and no setter.
 */
package com.seltatro.nanchuan.bean;

import java.io.Serializable;

/** 周边商家 */
public class Life implements Serializable {
	private String lid;

	public String getLid() {
		return lid;
	}
}
