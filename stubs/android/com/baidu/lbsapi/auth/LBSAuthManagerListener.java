/* Stand-in for Baidu LBS's LBSAuthManagerListener: the key check answer (0 = accepted). */
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {

	void onAuthResult(int status, String msg);
}
