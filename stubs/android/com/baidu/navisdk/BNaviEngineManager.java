/* Stand-in for Baidu navigation's BNaviEngineManager: only its engine init listener. */
package com.baidu.navisdk;

public class BNaviEngineManager {

	public interface NaviEngineInitListener {

		void engineInitSuccess();

		void engineInitStart();

		void engineInitFail();
	}
}
