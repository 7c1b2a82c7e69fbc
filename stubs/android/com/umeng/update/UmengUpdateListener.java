/* Stand-in for Umeng update's UmengUpdateListener: gets an UpdateStatus on the main thread. */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
