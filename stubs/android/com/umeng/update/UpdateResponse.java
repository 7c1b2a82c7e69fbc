/* Stand-in for Umeng update's UpdateResponse: the newer version's name and notes. */
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
}
