/*
 * Holds one poll option: id, vote count, text and icon, all strings with a getter and setter. The
 * count stays a string, so a caller must parse it before adding votes.
 */
package com.seltatro.nanchuan.bean;

import java.io.Serializable;

/** 投票选项 */
public class VoteOptions implements Serializable {
	private String id;
	private String count;
	private String optionContent;
	private String optionIcon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getOptionContent() {
		return optionContent;
	}

	public void setOptionContent(String optionContent) {
		this.optionContent = optionContent;
	}

	public String getOptionIcon() {
		return optionIcon;
	}

	public void setOptionIcon(String optionIcon) {
		this.optionIcon = optionIcon;
	}
}
